package unnamed;

/// Klasa reprezentująca jedną linię treści wiadomości
public final class MessageLine {
    
    /** Numer GG nadawcy */
    public int uin;
    /** Linia tekstu - treść wiadomości */
    public String text;

/** Tworzy obiekt MessageLine
    @param uin Numer GG nadawcy
    @param text Linia tekstu - treść wiadomości
*/
public MessageLine(ChatScreen csc, int uin, String text) {
    // Fields are public and read directly by ChatScreen for grouping and drawing.
    this.uin = uin;
    this.text = text;
    }
}
