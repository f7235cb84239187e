package unnamed;

import Common.Main;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/// Add New Contact
/// Formularz dodawania nowego kontaktu do listy.
public final class AddContactForm extends Form implements CommandListener {
    
    /** Instancja menadżera ekranów */
    private ScreenManager screenManager;

    /** Instancja listy kontaktów */
    private ContactBook contacts;

    /** Pole tekstowe z numerem GG kontaktu */
    private TextField gadugadu;

    /** Pole tekstowe z nazwą kontaktu */
    private TextField contactName;
        
    /** Komenda Powrót */
    private Command back = new Command("Powrót", Command.BACK, 2);   /// Powrót
    
    /** Komenda Dodaj */
    private Command add = new Command("Dodaj", Command.OK, 1);   /// Dodaj
    
    /** Numer GG kontaktu podany przez użytkownika */
    private String gg;
    
    
    /** Tworzy formularz AddContactForm
        @param uin Ewentualny wstępnie wprowadzony numer GG kontaktu
    */
    public AddContactForm(int uin) {
        // Tworzymy formularz
        super("Nowy kontakt");
        /// Nowy kontakt
        
        // Pobieramy instancje globalne
        screenManager = Main.getInstance().getScreenManager();   // ScreenManager
        // Both lookups go through the Main singleton, so this form can only be built once Main
        // holds its screen manager and contact book.
        contacts = Main.getInstance().getKontakty();   // Lista kontaktów
        
        // Menu
        addCommand(back);
        addCommand(add);
        setCommandListener(this);
        
        // Wstaw ewentualny nr GG kontaktu
        if (uin > 0) {
            // Only a positive uin prefills the number field; zero or a negative value leaves it
            // empty.
            gg = Integer.toString(uin);
            }
        else {
            gg = "";
            }
        
        // Pola danych
        gadugadu = new TextField("Numer GG:                ", gg, 9, TextField.NUMERIC);
        /// Numer GG:
        contactName = new TextField("Nazwa kontaktu:     ",  "", 20, TextField.ANY);
        /// Nazwa kontaktu:   
        
        append(gadugadu);
        // Append order puts the number field above the name field.
        append(contactName);
        }
    

    /** Obsługa menu i przycisków funkcjonalnych
    @param c Wybrana komenda
    @param disp Instancja ekranu na ktorym nastąpiła komenda
    */
    public final void commandAction(Command c, Displayable disp) {
        
        // Powrót
        if (c == back) {
            // Going back stores nothing; the typed data is discarded.
            screenManager.goBack();
            return;
            }
        
        // Dodaj
        if (c == add) {
            
            // Sprawdzamy czy są ustawione dane i czy poprawnie
            if (gadugadu.getString().length()==0 || contactName.getString().length()==0) {
                // Pola muszą zostać uzupełnione
                screenManager.showError("Błąd!", "Wszystkie pola muszą zostać uzupełnione...");
                /// Błąd!   /// Wszystkie pola muszą zostać uzupełnione...
                return;
            }
            
            // A NUMERIC field can still hold a lone minus sign, which parseInt would reject, so it
            // is tested first. The field takes at most 9 characters, so the largest value,
            // 999999999, fits in an int.
            if (gadugadu.getString().equals("-") || Integer.parseInt(gadugadu.getString()) <= 0) {
                // Nieprawidłowy nr GG
                screenManager.showError("Błąd!", "Wprowadzono nieprawidłowy nr GG...");
                /// Błąd!   /// Wprowadzono nieprawidłowy nr GG...
                return;
            }
            
            // Szukamy czy już nie mamy takiego kontaktu
            if (contacts.getName(Integer.parseInt(gadugadu.getString()))!=null){
                // Taki kontakt już istnieje
                screenManager.showError("Błąd!", "Kontakt o podanym nr GG juz istnieje...\n\n(" + contacts.getName(Integer.parseInt(gadugadu.getString())) + ")");
                /// Błąd!   /// Kontakt o podanym nr GG juz istnieje...
                return;
            }
            
            // Lista może zawierać maksymalnie 50 pozycji
            if (contacts.getCount() >= 50) {
                // The limit is tested after the duplicate check, so a duplicate number on a full
                // list gets the duplicate message.
                screenManager.showError("Błąd!", "Lista kontaktów może zawierać maksymalnie 50 pozycji...");
                /// Błąd!   /// Lista kontaktów może zawierać maksymalnie 50 pozycji...
                return;
            }
            
            // Próba dopisania kontaktu
            try {
                // Dodajemy kontakt na listę kontaktów
                contacts.addContact(Integer.parseInt(gadugadu.getString()), contactName.getString());
            }            
            catch (Exception e) {
                // Błąd podczas zapisywania kontaktu...
                Main.getInstance().getScreenManager().showError("Błąd!", "Wystąpił błąd podczas zapisywania kontaktu...\n\n" + e.toString());
                /// Błąd!   /// Wystąpił błąd podczas zapisywania kontaktu...
                return;
                }
            
            // Powracamy do Kontaktów
            screenManager.showRoster();
            // After a successful add the roster is shown instead of going back, so this form is
            // left behind.
            return;
            }
    }
}
