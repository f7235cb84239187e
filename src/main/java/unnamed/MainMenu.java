package unnamed;

import Common.Main;

/** Menu główne programu */
public final class MainMenu extends BaseMenu {

/** Tworzy obiekt MainMenu */
public MainMenu() {
    // Item positions must match the case numbers in activate().
    super();
    
    // Zależnie od stanu programu, na item 0 wstawiamy "Status" lub "Zaloguj"
    if ((Main.getInstance().getEngine().state != 1) && (Main.getInstance().getEngine().state != 21)) {
        // Program jest zalogowany
        addItem("Status");
        /// Status
    }
    else {
        // Program nie jest zalogowany
        addItem("Zaloguj");
        /// Zaloguj
        }
    
    // Dopisujemy wszystkie kolejne pozycje menu
    addItem("Rozmowy");
    /// Rozmowy
    addItem("Statystyki");
    /// Statystyki
    addItem("Opcje");
    // "About" is index 4 and "Wyjście" index 5.
    addItem("About");
    addItem("Wyjście");
    /// Wyjście
    
    super.title = "Menu";
    /// Menu

    }
   
    
/** Zdarzenie wywoływane gdy użytkownik wybierze menu */
public final void activate() {
    // States 1 and 21 both count as not logged in. The test repeats the constructor's, so item 0
    // acts on the current state.
    switch (selectedIndex){
        // Status
        case 0:
            // Zależnie od stanu
            if ((Main.getInstance().getEngine().state != 1) && (Main.getInstance().getEngine().state != 21)) {
                // Program jest zalogowany, pokaż okienko ze statusem
                screenManager.showStatusForm();
            }
            else {
                // Program nie jest zalogowany, rozpocznij logowanie
                screenManager.startConnect();
                }
            break;
        // Rozmowy
        case 1:
            // Przejdź na ekran Rozmowy
            screenManager.showConversations();
            break;
        // Statystyki
        case 2:
            // Przejdź na ekran statystyk
            screenManager.showStatistics();
            break;
        // Opcje
        case 3:
            // Przejdź na ekran Opcje
            screenManager.showOptions();
            break;
        // About
        case 4:
            // Przejdź na ekran About
            screenManager.showAbout();
            break;
        // Wyjdź
        case 5:
            // Wywołaj wyjście
            screenManager.exitApp();
            break;
        }
    }
}
