package unnamed;

import Common.Main;

/// Menu kontaktów
/** Menu z opcjami dotyczącymi kontaktów */
public final class ContactMenu extends BaseMenu {
    
    /** Tworzy obiekt ContactMenu */
    public ContactMenu() {
        // Item order fixes the indices activate() tests: 0 chat, 1 edit, 2 remove, 3 card, then
        // description, then add new.
        super();
        
        // Jeśli lista kontaktów nie jest pusta to pokazujemy opcje dotyczące wybranego kontaktu
        if (Main.getInstance().getKontakty().getCount() > 0) {
            
            // Czy użytkownik ma opis
            if (Main.getInstance().getKontakty().getDescription(screenManager.getSelectedUser()).length() > 0) {
                // Użytkownik ma opis
                addItem("Rozmowa");
                // "Pokaż opis" sits at index 4 only when the selected contact has a description;
                // otherwise "Dodaj nowy" takes index 4.
                addItem("Edytuj");
                addItem("Usuń");
                addItem("Wizytówka");
                /// Edytuj   /// Usuń   /// Wizytówka   
                addItem("Pokaż opis");
                /// Pokaż opis           
                }
            else {     
                // Użytkownik nie ma opisu
                addItem("Rozmowa");
                addItem("Edytuj");
                addItem("Usuń");
                /// Edytuj   /// Usuń
                addItem("Wizytówka");
                /// Wizytówka   
                }
            }
        // Dopisujemy opcje zawsze dostępne
        addItem("Dodaj nowy");
        /// Dodaj nowy
        
        super.title = "Kontakty";
        /// Kontakty
    }
    
    
    /** Zdarzenie wywoływane gdy użytkownik zaakceptuje opcję */
    public final void activate() {
        
        // Obsługa zdarzeń pozycji menu
        
        // Pokaż pozycje tylko dla istniejących kontaktów
        if (Main.getInstance().getKontakty().getCount() > 0) {
            
            // Rozmowa
            if (selectedIndex == 0) {
                // Pokaż rozmowę
                screenManager.openChat();
                return;
                }
            
            // Edytuj
            if (selectedIndex == 1) {
                screenManager.showContactEdit();
                return;
                }
            
            // Usuń
            if (selectedIndex == 2) {
                // Usuń kontakt
                screenManager.removeContact();
                return;
                }
            
            // Wizytówka
            if (selectedIndex == 3) {
                // Pobierz wizytówkę kontaktu
                screenManager.requestContactInfo();
                return;
                }
            
            // Opis
            if (selectedIndex == 4) {
            
                // Sprawdzamy czy kontakt ma opis
                if (Main.getInstance().getKontakty().getDescription(screenManager.getSelectedUser()).length() > 0) {
                    // Pokaż opis
                    screenManager.showContactDescription();
                    // The description is checked again, so index 4 follows the item layout built
                    // with or without it.
                    return;
                    }
                else {
                    // Dodaj kontakt
                    screenManager.showAddContact(0);
                    // With a description, "Dodaj nowy" is index 5 and falls through to the call
                    // below. With an empty list it is the only item.
                    return;
                    }
                }
            
            // Dopisz nowy
            screenManager.showAddContact(0);
            }
        else {
            
            // Dopisz nowy
            screenManager.showAddContact(0);
            }
        }
}
