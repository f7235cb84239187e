package unnamed;

import Common.Main;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.TextField;

/** Formularz ustawień programu */
public final class OptionsForm extends Form implements CommandListener {
    
    /** Instancja obiektu Main*/
    private Main main;
    
    /** Instancja ScreenManagera */
    private ScreenManager screenManager;

    /** Pole tekstowe z numerem GG */
    private TextField gadugadu;

    /** Pole tekstowe z hasłem */
    private TextField haslo;

    /** Pole tekstowe z adresem serwera */
    private TextField server;

    /** Pole tekstowe z odstępem czasowym ping */
    private TextField ping;
    
    /** Wybór wibracji */
    private ChoiceGroup vibra;
    
    /** Wybór dźwięku */
    private ChoiceGroup dzwiek;
    
    /** Wybór statusu */
    private ChoiceGroup stat;

    /** Wybór pokazywania opisów */
    private ChoiceGroup popis;

    /** Wybór pozwolenia tylko dla znajomych */
    private ChoiceGroup optfriend;

    /** Wybór przewijania do ostatniego tekstu */
    private ChoiceGroup przewijaj;
    
    /** Tabela obrazków ikonek statusów */
    private Image statusimg[];
    
    /** Komenda powrót */
    private Command back = new Command("Powrót", Command.BACK, 2);   /// Powrót
    /** Komenda zapisz */
    private Command save = new Command("Zapisz", Command.OK, 1);   /// Zapisz
    
    /** Komenda pobrania adresu serwera */
    private Command newserver = new Command("Nowy serwer", Command.OK, 2);   /// Nowy serwer
    
    
    /** Tworzy okno opcji
    */
    public OptionsForm() {
        
        // Tworzymy formularz
        super("Opcje");
        /// Opcje
        
        // Komendy
        addCommand(back);
        addCommand(save);
        
        // Dodajemy komendę pobierania adresu serwera jeśli nie jesteśmy połączeni
        if (Main.getInstance().getConnection().connected == false) {
            // The server lookup is offered only while disconnected, when the number field it reads
            // is on the form.
            addCommand(newserver);
            }
        
        // Komendy obsługiwane w formularzu
        setCommandListener(this);
        
        // Pobieramy instancję Main
        main = Main.getInstance();
        
        // Pobieramy instancję ScreenManagera
        screenManager = main.getScreenManager();
        
        // Ikonki statusów
        statusimg = new Image[3];
        // If any image fails, all three are nulled, so the status list shows text only rather than
        // a mix.
        try {
            // Wczytujemy ikonki statusów
            statusimg[0] = Image.createImage("/Resources/s1m.png");
            statusimg[1] = Image.createImage("/Resources/s3m.png");
            statusimg[2] = Image.createImage("/Resources/s5m.png");
            }
        catch (Exception F) {
            // Brak ikonek statusów
            for (int ii=0; ii<statusimg.length; ii++) {
                statusimg[ii] = null;
                }
            }
        
        // Pola edycyjne
        gadugadu = new TextField("Numer GG:               ", main.login, 9, TextField.NUMERIC);
        /// Numer GG:
        haslo = new TextField("Hasło:               ", main.haslo, 20, TextField.PASSWORD);
        /// Hasło:   
        server = new TextField("Adres serwera:       ", main.server, 15, TextField.ANY);
        /// Adres serwera:  
        ping = new TextField("Ping [s]: ", Integer.toString(main.ping), 3, TextField.NUMERIC);
        
        // Pole wibracji
        vibra = new ChoiceGroup("Wibracje", ChoiceGroup.EXCLUSIVE);
        vibra.append("Tak",null);
        vibra.append("Nie",null);
        // Both items are set so the EXCLUSIVE group matches the boolean. Index 0 means yes, and
        // save reads it back the same way.
        vibra.setSelectedIndex(0, main.vibrate);
        vibra.setSelectedIndex(1, !main.vibrate);
        
        // Pole dźwięku
        dzwiek = new ChoiceGroup("Dźwięk", ChoiceGroup.EXCLUSIVE);
        /// Dźwięk
        dzwiek.append("Tak",null);
        dzwiek.append("Nie",null);
        dzwiek.setSelectedIndex(0, main.sound);
        dzwiek.setSelectedIndex(1, !main.sound);
        
        // Pole pokazywania opisów
        popis = new ChoiceGroup("Pokazuj opis", ChoiceGroup.EXCLUSIVE);
        /// Pokazuj opis
        popis.append("Tak",null);
        popis.append("Nie",null);
        popis.setSelectedIndex(0, main.showopis);
        popis.setSelectedIndex(1, !main.showopis);
        
        // Pole przewijania przy nowej wiadomości
        przewijaj = new ChoiceGroup("Przewijaj gdy nowa wiadomość", ChoiceGroup.EXCLUSIVE);
        /// Przewijaj gdy nowa wiadomość
        przewijaj.append("Tak",null);
        przewijaj.append("Nie",null);
        przewijaj.setSelectedIndex(0, main.przewijaj);
        przewijaj.setSelectedIndex(1, !main.przewijaj);
        
        // Pole statusu
        stat = new ChoiceGroup("Początkowy status", ChoiceGroup.EXCLUSIVE);
        /// Początkowy status
        stat.append("Dostępny", statusimg[0]);
        /// Dostępny
        stat.append("Zaraz wracam", statusimg[1]);
        /// Zaraz wracam
        stat.append("Niewidoczny", statusimg[2]);
        /// Niewidoczny
        // Zależnie od aktualnego statusu zaznaczamy pozycję
        switch (main.status) {
            // Status codes 2, 3 and 20 map to items 0, 1 and 2; any other code leaves the group's
            // default choice. Save uses the same mapping, and anything but items 0 and 1 saves as
            // 20.
            case 2:
                stat.setSelectedIndex(0, true);
                break;
            case 3:
                stat.setSelectedIndex(1, true);
                break;
            case 20:
                stat.setSelectedIndex(2, true);
                break;
            }
        
        // Odbierz tylko od znajomych
        optfriend = new ChoiceGroup("", ChoiceGroup.MULTIPLE);
        optfriend.append("Tylko dla znajomych",null);
        /// Tylko dla znajomych
        optfriend.setSelectedIndex(0, main.friends);
        
        // Jeśli nie połączono dodajemy do formularza pola dostępne tylko przed połączeniem
        if (main.getConnection().connected == false) {
            // These fields appear only while disconnected, but save reads them all. While
            // connected they still hold the values loaded here, so those are written back
            // unchanged.
            append(gadugadu);
            append(haslo);
            append(new Spacer(100, 15));
            append(server);
            append(new Spacer(100, 15));
            append(stat);
            append(optfriend);
            append(new Spacer(100, 15));
            }
        append(popis);
        append(przewijaj);
        append(new Spacer(100, 15));
        // Ping is a NUMERIC field of at most 3 characters, in seconds.
        append(ping);
        append(new Spacer(100, 15));
        append(dzwiek);
        append(vibra);
        
        }
    
    
    /** Obsługa menu i przycisków funkcjonalnych
        @param c Wybrana komenda
        @param disp Instancja ekranu na ktorym nastąpiła komenda
    */
    public final void commandAction(Command c, Displayable disp) {
        
        /// Powrót do poprzedniego ekranu ///
        if (c == back) {
            // Going back discards all changes on the form.
            screenManager.goBack();
            return;
            }
        
        /// Zapisuje ustawienia ///
        if (c == save) {
                
            // Zapisujemy nowe wartości w pamięci programu
            main.login = gadugadu.getString();
            // Values are stored in memory before saveSettings(); if saving fails they stay changed
            // in memory.
            main.haslo = haslo.getString();
            main.server = server.getString();
            // An empty field, or a lone minus sign, keeps the ping in use.
            try {
                main.ping = Integer.parseInt(ping.getString());
                }
            catch (NumberFormatException e) {
                }
            
            // Wibracje
            if (vibra.getSelectedIndex() == 0) {
                main.vibrate = true;
            }
            else {
                main.vibrate = false;
            }
            
            // Dźwięk            
            if (dzwiek.getSelectedIndex() == 0) {
                main.sound = true;
            }
            else {
                main.sound = false;
            }
            
            // Pokazuj opis
            if (popis.getSelectedIndex() == 0) {
                main.showopis = true;
            }
            else {
                main.showopis = false;
            }
            
            // Przewijaj
            if (przewijaj.getSelectedIndex() == 0) {
                main.przewijaj = true;
            }
            else {
                main.przewijaj = false;
            }
           
            // Tylko dla znajomych
            main.friends = optfriend.isSelected(0);
            
            // Status
            if (stat.getSelectedIndex() == 0) {                
                main.status = 2;
            }
            else if (stat.getSelectedIndex() == 1) {
                main.status = 3;
            }
            else {
                main.status = 20;
            }
                        
            // Próba zapisu ustawień
            try {
                // On failure the method returns before applySettings() and before leaving, so the
                // form stays open.
                main.saveSettings();
                }
            catch (Exception e) {
                // Błąd podczas zapisywania ustawień...
                screenManager.showError("Błąd!", "Wystąpił błąd podczas zapisywania danych...\n\n" +e.toString());
                /// Błąd!   /// Wystąpił błąd podczas zapisywania danych...
                return;
                }
            
            // Jeśli połączono, to wysyłamy dane do serwera
            if (main.getConnection().connected == true) {
                // Settings are pushed to the engine only while connected.
                main.getEngine().applySettings();
                }

            // Powracamy do menu
            screenManager.showRoster();
            return;
            }
        
        // Pobierz adres serwera
        if (c == newserver) {
            
            // Jeśli puste (albo sam minus) to domyślny numer
            int fmNumber;
            if (gadugadu.getString().length() <= 0 || gadugadu.getString().equals("-")) {
                // An empty field or a lone minus sign uses a fixed fallback number for the lookup.
                // Nine digits always fit in an int.
                fmNumber = 12345;
                }
            else {
                fmNumber = Integer.parseInt(gadugadu.getString());
                }

            // Wątek pobierania adresu serwera
            Thread lookupThread;
            // The blocking HTTP fetch runs on its own thread so the UI event thread is not held
            // up.
            lookupThread = new Thread() {

                /** Pobierany adres serwera */
                private String address;
                
                /** Numer GG dla którego szukamy adresu serwera */
                private int uinnumber;
                
                /** Obiekt klasy HttpClient */
                private HttpClient hc;
                
                /** Inicjalizacja wątku
                */
                {
                    // The number is copied when the thread object is built, on the calling thread.
                    uinnumber = fmNumber;
                    
                    // Create HTTP Client
                    hc = new HttpClient();
                }
                
                public void run() {
                    // Łączymy się z serwerem
                    try {
                        address = hc.fetch("http://appmsg.gadu-gadu.pl/appsvc/appmsg2.asp", "fmnumber=" + Integer.toString(uinnumber), 0, 50);
                        }
                    catch(Exception e) {
                        // On failure main.server keeps its previous value.
                        screenManager.showError("Błąd połączenia!", e.toString());
                        return;
                        }
                    
                    // Wyciągamy adres serwera
                    int pos = address.indexOf(' ');
                    // The host is taken from after the first space up to the next colon, so "X
                    // host:port" gives "host". With no space, the whole reply is searched for the
                    // colon.
                    address = address.substring(pos + 1);
                    pos = address.indexOf(':');
                    address = address.substring(0, pos);
                    
                    // Wpisujemy
                    main.server = address;


                    // Powracamy do ekranu opcji
                    screenManager.showOptions();
                }

            };
            // Pokazujemy okienko paska postępu, zanim wątek może je zastąpić
            screenManager.showProgress("Pobieranie adresu...");

            // The progress screen is shown before start(), so the thread's later showOptions() or
            // showError() replaces it, not the reverse.
            lookupThread.start();
            }        
    }
    
}
