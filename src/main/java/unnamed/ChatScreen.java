package unnamed;

import Common.Main;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/// Ekran z oknem rozmowy. Wyświetla całą rozmowę.
public final class ChatScreen extends BaseCanvas implements CommandListener {

    /** Komenda powrót (Ekran Chat) */
    private Command backCommand = new Command("Powrót", Command.BACK, 0);   /// Powrót
    /** Komenda napisz wiadomość (Ekran Chat)*/
    private Command writeCommand = new Command("Napisz wiadomość", Command.OK, 1);   /// Napisz wiadomość
    /** Komenda wyczyść (Ekran Chat) */
    private Command clearCommand = new Command("Wyczysc", Command.OK, 4);   /// Wyczysc
    
    /** Komenda zakończ (Ekran Chat) */
    private Command closeCommand = new Command("Zakończ", Command.OK, 5);   /// Zakończ
    
    /** Komenda Dodaj do listy kontaktów (Ekran Chat) */
    private Command addContactCommand = new Command("Dodaj kontakt", Command.OK, 3);   /// Dodaj kontakt
    
    /** Komenda Wizytówka (Ekran Chat) */
    private Command cardCommand = new Command("Wizytówka", Command.OK, 2);   /// Wizytówka
    
    /// Instancja ScreenManagera (Ekran Chat)
    private ScreenManager screenManager = Main.getInstance().getScreenManager();

    /** Tablica wiadomości */
    private Vector messages;

    /** Aktualnie wyświetlana linia wiadomości */
    private MessageLine line;

    /** Wysokość fontu czcionki (font type 0, style 1, size 0)*/
    private int boldHeight;

    /** Wysokość fontu czcionki (font type 0, style 0, size 8)*/
    private int normalHeight;

    /** Wysokość treści (tekstu wiadomości) w pixelach */
    private int messageHeight;

    /** Aktualna pozycja przewijania w pixelach (wysunięcie tekstu za górną krawędź) */
    private int scrollPos;

    /** Aktualna liczba linii wiadomości w oknie */
    private int linenum;

    /** Koordynat Y rysowania */
    private int y;

    /** Nr UIN z którym wyświetlana jest rozmowa */
    private int uin;

    /** Nazwa kontaktu przypisana do danego nr GG */
    private String name;

    /** Nazwa tytułu na belce ekranu */
    private String title;

    /** Nazwa nadawcy wiadomości */
    private String sender;

    /** Nazwa nadawcy poprzedniej linii */
    private String prevsender;

    /** Treść wiadomości */
    private String text;

    /** Kolor tła */
    private int background;
    /** Kolor zaznaczonego tła (dotyczy linii ze stringiem "Ja"). */
    private int select;
    /** Kolor tytułu na belce */
    private int header;
    /** Kolor tekstu wiadomości */
    private int color;
    /** Kolor belki na górze (tło) */
    private int bar;
    /** Kolor 3D pionowego scrolla (tło wewnętrzne) */
    private int scrollInner;
    /** Kolor 3D pionowego scrolla (droga i suwak) */
    private int scrollTrack;
    
    
    /** Tworzy obiekt ChatScreen
        @param uin Numer GG rozmówcy
    */
    public ChatScreen(int uin) {
        
        // Komendy
        addCommand(backCommand);
        // The card and add-contact commands are not added here; refresh() adds or removes them
        // depending on whether the uin is in the contact book.
        addCommand(writeCommand);
        addCommand(clearCommand);
        addCommand(closeCommand);
        setCommandListener(this);
        
        // Wysokości czcionek
        boldHeight = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM).getHeight();
        // These heights must match the fonts paint() selects (small plain for text, medium bold
        // for headers), or messageHeight drifts from what is drawn.
        normalHeight = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
        
        // Inicjacja podstawowych zmiennych
        messages = new Vector();
        scrollPos = 0;
        linenum = 0;
        messageHeight = 0;
        y = 0;
        sender = "";
        prevsender = "";
        text = "";
        
        // Kolory
        background = 0xEEEEEE;
        select = 0xDDDDDD;
        header = 0xAAAAAA;
        color = 0x333333;
        bar = 0x50;
        scrollTrack = 0x555555;
        scrollInner = 0xCCCCCC;
        
        // Zapamiętujemy nr GG rozmówcy
        this.uin = uin;
        
        // Ustawiamy kontakt
        name = Main.getInstance().getKontakty().getName(this.uin);
        
        // Jeśli nie istnieje żaden kontakt z tym numerem GG to wstawiamy puste pole.
        if (name==null) name = "";
        
        // With no contact name the title holds only the number part; refresh() rebuilds it once a
        // name appears.
        title = name + " (#" + Integer.toString(this.uin) + ")";  /// (#
        }
    

    
    
/** Dodaje nową wiadomość do buforu rozmowy */
public final void addMessage(int number, String msg) {
        
        // Dzielimy linię na mniejsze w przypadku jeśli będzie ona za szeroka.
        String line = "";
        // lineWidth sums the pixel widths of the characters since lastline, the start index of the
        // piece not yet stored.
        int lineWidth = 0;
        int lastline = 0;
        
        // Do końca wiadomości szukamy nowych miejsc łamania linii
        int c = 0;
        // Each stored piece becomes one MessageLine. messageHeight grows by normalHeight when the
        // previous stored line has the same uin, otherwise by boldHeight + 5 + normalHeight. With
        // boldHeight 16 and normalHeight 12, a new sender's first line adds 33 and each further
        // line adds 12.
        while (c < msg.length()) {
            char ch = msg.charAt(c);
            
            // Jeśli napotkamy znak nowej linii to łamiemy tutaj wiadomość na dwie
            if (ch == '\n') {
                
                // Dodajemy podczęść wiadomości do tablicy linii
                c++;  // opuszczamy znak LF
                // c already points past the LF, so the substring includes it and trim() drops it
                // together with any surrounding spaces.
                line = msg.substring(lastline, c).trim();
                this.line = new MessageLine(this, number, line);
                messages.addElement(this.line);
                linenum++;
                
                
                // Wysokość zależy od nadawcy poprzedniej linii
                if (linenum >= 2) {
                    // linenum was already incremented, so linenum-2 is the line stored just before
                    // this one.
                    this.line = (MessageLine) messages.elementAt(linenum-2);
                    if (this.line.uin == number) {
                        // Ta sama osoba
                        messageHeight = messageHeight + normalHeight;
                    }
                    else {
                        // Różne osoby
                        messageHeight = messageHeight + boldHeight + 5 + normalHeight;
                    }
                }
                else {
                    // Pierwsza linia
                    messageHeight = messageHeight + boldHeight + 5 + normalHeight;
                }
                
                // Przesuwamy index oznaczający początek linii
                lastline=c;
                // Zerujemy długość
                lineWidth = 0;
                }
            
            
            // Pobieramy szerokość znaku oraz sprawdzamy czy ciąg znaków nie przekroczył rozmiarów
            lineWidth = lineWidth + Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).charWidth(ch);
            
            // Czy szerokość linii nie przekroczyła dopuszczalnej szerokości
            if (lineWidth > (this.width-20)) {
                // Linia za długa, szukamy miejsca podziału
                
                // Tworzymy zmienną pomocniczą
                int cut = c;
                
                // Cofamy się z c do momentu napotkania spacji, kropki, myślnika lub ukośnika
                while (cut>lastline) {
                    // Cofamy się idąc wstecz
                    cut--;
                    
                    // No break character after lastline: the cut is made at c-1, so the next piece
                    // starts with the last two characters scanned.
                    if (cut == lastline) {
                        // Nie znaleźliśmy żadnego miejsca za którym ten wiersz można podzielić
                        cut = c-1;
                        break;
                        }

                    else if (msg.charAt(cut) == ' ' || msg.charAt(cut) == '.' || msg.charAt(cut) == '-' || msg.charAt(cut) == '/') {
                        // Znaleźliśmy miejsce
                        break;
                        }
                    }
                
                // Dodajemy podczęść wiadomości do tablicy linii
                line = msg.substring(lastline, cut).trim();
                // The break character at cut opens the next piece. trim() drops it there if it is
                // a space; a '.', '-' or '/' stays at the start of the next line.
                this.line = new MessageLine(this, number, line);
                messages.addElement(this.line);
                linenum++;
                
                // Wysokość zależy od nadawcy poprzedniej linii
                if (linenum >= 2) {

                    this.line = (MessageLine) messages.elementAt(linenum-2);
                    if (this.line.uin == number) {
                        // Ta sama osoba
                        messageHeight = messageHeight + normalHeight;
                        }
                    else {
                        // Różne osoby
                        messageHeight = messageHeight + boldHeight + 5 + normalHeight;
                        }
                    }
                else {
                    // Pierwsza linia
                    messageHeight = messageHeight + boldHeight + 5 + normalHeight;
                    }
                
                // Przesuwamy index oznaczający początek wiersza do miejsca przecięcia
                lastline=cut;
                // Kontynuujemy sprawdzanie od miejsca przecięcia
                c = cut;
                // Zerujemy długość
                lineWidth = 0;
                }
            // After a cut, c was set to cut, so this increment resumes scanning just past the cut
            // point. Characters between the cut and the old c are measured again for the next
            // piece.
            c++;
            }
        
        // Pozostałość wiadomości (indeks może wyjść poza koniec, gdy wiadomość kończy się znakiem nowej linii)
        line = msg.substring(lastline, Math.min(c, msg.length())).trim();
        // The remainder is always stored, so an empty message still adds one empty line and its
        // height.
        this.line = new MessageLine(this, number, line);
        messages.addElement(this.line);
        linenum++;
        
        // Wysokość zależy od nadawcy poprzedniej linii
        if (linenum >= 2) {
            // Same sender rule as above: the height depends on the uin of the previous stored
            // line.
            this.line = (MessageLine) messages.elementAt(linenum-2);
            if (this.line.uin == number) {
                // Ta sama osoba
                messageHeight = messageHeight + normalHeight;
                }
            else {
                // Różne osoby
                messageHeight = messageHeight + boldHeight + 5 + normalHeight;
                }
            }
        else {
            // Pierwsza linia
            messageHeight = messageHeight + boldHeight + 5 + normalHeight;
            }
        }    
    




    
/** Metoda rysująca ekran rozmowy
    @param g Kontekst graficzny
    */    
public final void paint(Graphics g) {
        
    // Przypisujemy kontekst graficzny
    graphics = g;
    
    // Tło
    setColor(background);
    // Wypełniamy
    clearBackground();
    
    // Przetwarzamy wiadomości
    y = boldHeight + 5 - scrollPos;
    // Resetting prevsender on every paint makes the first line always draw a sender header.
    prevsender = "";
    // Lines are laid out top-down from the bottom of the title bar, shifted up by scrollPos. The
    // loop stops once y passes the bottom edge. Lines above the top are still walked to keep y
    // right, but the y > 0 checks skip drawing them.
    for (int i=0; (i<linenum) && (y<=height); i++) {
        
        // Pobierz wiadomość z tablicy
        line = (MessageLine) messages.elementAt(i);
        
        // Ustawiamy nazwę nadawcy
        if (line.uin == Integer.parseInt(Main.getInstance().login)) {
            // Ja
            sender = "Ja";
            }
        else {
            // Pobierz nick
            sender = Main.getInstance().getKontakty().getName(line.uin);
                // Senders outside the contact book are shown by number, in the same "(#uin)" form
                // as the title.
                if (sender == null) {
                    sender = "(#" + Integer.toString(line.uin) + ")";  /// (#
                    }
        }
        
        // Pobierz treść
        text = line.text;
        
        // Jeśli nadawca ten sam co w poprzedniej linii to nie rysujemy ponownie jego nazwy.
        if (sender.equals(prevsender)) {
            // Ten sam nadawca
            y = y + normalHeight;
            
            // Ustawiamy czcionkę
            setFont(Font.SIZE_SMALL, Font.STYLE_PLAIN);
            
            // Kolor
            setColor(color);
            
            // Rysujemy treść
            if (y > 0) {
                // Wiersz znajduje się wewnątrz widocznego ekranu
                if (sender.equals("Ja")) {
                    // Own lines get a highlight band 2 px taller than the text line.
                    setColor(select);
                    g.fillRect(0, y, width, normalHeight+2);
                    setColor(color);
                    }
                // Tekst wiadomości
                g.drawString(text, 8, y, Graphics.LEFT | Graphics.TOP);
                }
            
        }
        else {
            // Różni nadawcy
            if (prevsender.length()!=0) {
                // y first moves past the previous sender's last text line. The first header skips
                // this, because y already starts below the bar.
                y = y + normalHeight;
                }
            // The 5 px gap before each header matches the + 5 added per sender change in
            // addMessage().
            y = y + 5;
            
            // Ustawiamy czcionkę
            setFont(Font.SIZE_MEDIUM, Font.STYLE_BOLD);
            
            // Kolor
            setColor(0x000000);
            
            // Rysujemy nagłówek wiadomości
            if ((y > 0)) {
                // Wiersz znajduje się wewnątrz widocznego ekranu
                if (sender.equals("Ja")) {
                    setColor(select);
                    // The header band reaches 2 px above and 2 px below the bold text.
                    g.fillRect(0, y-2, width, boldHeight+4);
                    }
                setColor(color);
                g.drawString(sender, 3, y, Graphics.LEFT | Graphics.TOP);
                }
            
            // Rysujemy treść
            y = y + boldHeight;
            
            // Ustawiamy czcionkę
            setFont(Font.SIZE_SMALL, Font.STYLE_PLAIN);
            
            setColor(color);
            
            if ((y > 0)) {
                // Wiersz znajduje się wewnątrz widocznego ekranu
                if (sender.equals("Ja")) {
                    setColor(select);
                    g.fillRect(0, y, width, normalHeight+2);
                    setColor(color);
                    }
                g.drawString(text, 8, y, Graphics.LEFT | Graphics.TOP);
                }
        }
            
        // Przepisz z aktualnej do poprzedniej wiadomości
        prevsender = sender;
    }
    
    
    // Belka na górze
    setColor(bar);
    // The bar is drawn after the messages, so lines scrolled above it are covered.
    g.fillRect(0, 0, width, boldHeight + 5);
    // Rysujemy tło pod belką
    setColor(background);
    // Clears a 5 px strip just under the separator line, so text never touches it.
    g.fillRect(0, boldHeight+6, width, 5);
    
    // Tytuł
    setColor(header);
    // Ustawiamy czcionkę
    setFont(Font.SIZE_MEDIUM, Font.STYLE_BOLD);
    // x is width/2 because the title is anchored at its horizontal centre.
    g.drawString(title, (this.width/2), 2, Graphics.TOP | Graphics.HCENTER);
    
    // Linia oddzielająca napis
    setColor(0x000000);
    g.drawLine(0, boldHeight+5, width, boldHeight+5);
    
    
    // Ramka
    setColor(background);
    // A 5 px strip at the bottom is painted over any text as a margin.
    g.fillRect(0, (this.height-5), this.width, 5);
    
    // Scrollbar
    if (messageHeight > this.height) {
        // Wysokość suwaka
        int size = ((this.height-14-boldHeight)*this.height)/messageHeight;
        // The slider length is the track length scaled by the visible fraction. With height 200,
        // boldHeight 16 and messageHeight 400 it is (200-14-16)*200/400 = 85. It is kept at 1 at
        // least so it stays visible.
        if (size == 0)
            size = 1;
        // Pozycja Y suwaka
        int sliderY = 10+boldHeight + ((this.height-size-14-boldHeight)*scrollPos)/(messageHeight-this.height+5+10+boldHeight);
            
        // Rysujemy ramkę
        // Droga
        setColor(scrollTrack);
        g.fillRect((this.width-10), 7+boldHeight, 9, this.height-5-3-boldHeight);
        // Tło wewnętrzne
        setColor(scrollInner);
        // The inner area is inset 2 px on each side of the track.
        g.fillRect((this.width-8), 7+2+boldHeight, 5, this.height-5-7-boldHeight);
        // Suwak
        setColor(scrollTrack);
        // The slider is drawn last, on top of the inner area.
        g.fillRect((this.width-7), sliderY, 3, size);            
        }
    }
    
   
    
/** Obsługa menu i przycisków funkcjonalnych
    @param c Wybrana komenda
    @param disp Instancja ekranu na ktorym nastąpiła komenda
*/
public final void commandAction(Command c, Displayable disp) {
    
    /// Powrót ///
    if (c == backCommand) {
        // Back always returns to the conversation list rather than to the previous screen.
        screenManager.showConversations();
        }
    
    /// Napisz wiadomość ///
    else if (c == writeCommand) {
        writeMessage();
        }
    
    /// Wyczysc ///
    else if (c == clearCommand) {
        // Oznaczamy rozmowę jako przeczytaną
        Main.getInstance().getRozmowy().markRead(uin);
        
        // Czyścimy dotychczasową rozmowę
        messages.removeAllElements();
        // With the height reset, scroll() does nothing until new messages again exceed the screen
        // height.
        messageHeight = 0;
        scrollPos = messageHeight - (height-5-10-boldHeight);
        // linenum must be reset together with the vector, since addMessage() and paint() index
        // messages by it.
        linenum = 0;
        
        // Odświeżamy ekran chatu
        repaint();
        }
    
    /// Zakończ (zamknij rozmowę) ///
    else if (c == closeCommand) {
        // Zamykamy rozmowę
        Main.getInstance().getRozmowy().closeChat(uin);
        // Powracamy na listę rozmów
        screenManager.showConversations();
        }    
        
    /// Wizytówka ///
    else if (c == cardCommand) {
        // This command is present only while the uin is outside the contact book; see refresh().
        Main.getInstance().getEngine().requestContactInfo(uin);
        }
        
    /// Dodaj do listy kontaktów ///
    else if (c == addContactCommand) {
        screenManager.showAddContact(uin);
    }
    
}    
   

    
    /** Przechwycenie wciśniętego przycisku klawiatury
    @param keyCode Kod przycisku na klawiaturze
    */
    public final void keyPressed(int keyCode) {                
        
        // Zdarzenia
        switch(keyCode) {
            
            // ENTER
            case Canvas.KEY_NUM5:
            // Both codes open the writing box, the same as the write command.
            case -5:
                writeMessage();
                break;
        
            // -1 and -3 scroll up and -2 and -4 scroll down, like 2/4 and 8/6 below.
            case -1:
                // Przewiń w górę
                scroll(-1);
                break;
            case -2:
                // Przewiń w dół
                scroll(1);
                break;
            case -3:
                // Przewiń w górę
                scroll(-1);
                break;
            case -4:
                // Przewiń w dół
                scroll(1);
                break;
            case Canvas.KEY_NUM4:
                // Przewiń w górę
                scroll(-1);
                break;
            case Canvas.KEY_NUM6:
                // Przewiń w dół
                scroll(1);
                break;
            case Canvas.KEY_NUM2:
                // Przewiń w górę
                scroll(-1);
                break;
            case Canvas.KEY_NUM8:
                // Przewiń w dół
                scroll(1);
                break;
            case Canvas.KEY_STAR:
                // Przewiń na początek
                scrollPos = 0;
                repaint();
                break;
            case Canvas.KEY_POUND:
                // Przewiń na koniec
                scrollPos = messageHeight - (height-5-10-boldHeight);
                repaint();
                break;
            }
    }
    
    
    
    /** Przesuwanie ekranu w wybraną stronę
    */
    private void scroll(int dir) {
        // Sprawdź czy jeszcze jest co przewijać
        if (messageHeight > this.height) {
            // Each step moves a quarter of the screen height; with height 200 that is 50 px.
            scrollPos = scrollPos + dir*height/4;
            // Clamped to between 0 and messageHeight minus the text area. With messageHeight 400,
            // height 200 and boldHeight 16, the maximum is 400 - 169 = 231.
            if (scrollPos < 0) scrollPos = 0;
            if (scrollPos > (messageHeight-(height-5-10-boldHeight))) scrollPos = messageHeight-(height-5-10-boldHeight);
            // Rysujemy ekran ponownie
            repaint();
            }
    }
    
    
    /** Otwiera okienko z wpisywaniem wiadomości
    */
    private void writeMessage() {
        String text;
        // An empty name means the uin had no contact when the screen was last refreshed, so the
        // number form is passed instead.
        if (name.length() == 0) {
            text = "(#" + Integer.toString(uin) + ")";  /// (#
            }
        else {
            text = name;
            }
        screenManager.writeMessage(uin, text);
        }
    
    
        
/** Odświeża ekran rozmowy */
public final void refresh() {
    
    // Jeśli włączono przewijanie do nowych wiadomości, przewijamy na koniec
    if (Main.getInstance().przewijaj) {
        // Jumps to the end whatever the current position, each time the chat is refreshed.
        scrollPos = messageHeight - (height-5-10-boldHeight);
    }
    
    // Ustawiamy kontakt
    if (name.length() == 0) {
        // The name is looked up again only while it is empty. A contact added after the chat
        // opened shows up, but a name already set is not re-read.
        name = Main.getInstance().getKontakty().getName(uin);
        if (name==null) name = "";
        title = name + " (#" + Integer.toString(uin) + ")";  /// (#
    }
    
    
    // Komendy wizytówki i dodawania pokazujemy tylko dla osób spoza listy kontaktów
    if (Main.getInstance().getKontakty().getName(uin) == null) {
        // In MIDP, adding a command that is already present or removing an absent one has no
        // effect, so this can run on every refresh.
        addCommand(cardCommand);
        addCommand(addContactCommand);
    }
    else {
        removeCommand(cardCommand);
        removeCommand(addContactCommand);
    }
    
    // Czyścimy ikonkę w rozmowach
    if (isShown()) {
        // Only a visible chat is marked read, so messages arriving in the background keep their
        // unread mark.
        Main.getInstance().getRozmowy().markRead(uin);
        }
    // Odświeżamy okno rozmowy
    repaint();
    }
}
