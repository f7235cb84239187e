package unnamed;

import Common.Main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SmileyScreen extends BaseCanvas implements CommandListener {
    private ScreenManager screenManager;
    // komendy
    private Command menuCommand;
    private Command contactCommand;
    // siatka kontaktów z buźkami
    private SmileyGrid smileyGrid;


    private Image logoImage;
    private Image messageImage;
    private Image[] smileImages;
    private Image[] mutedSmileImages;

    private int faceIndex; // twoja buźka
    private int unreadCount; // liczba nieprzeczytanych
    private int textWidth; // szerokość pola tekstowego
    public String selectedText;
    private String description; // opis wybranego kontaktu

    public SmileyScreen(ScreenManager screenManager) {
        this.screenManager = screenManager; // zapisuje referencje
        menuCommand = new Command("Menu", Command.SCREEN, 1);
        contactCommand = new Command("Kontakt", Command.BACK, 2);

        addCommand(menuCommand); // dodaj pozycje
        addCommand(contactCommand);
        setCommandListener(this); // obsłuż komendy.

        smileyGrid = new SmileyGrid();

        try {
            logoImage = Image.createImage("/Resources/logo.png");
            messageImage = Image.createImage("/Resources/msg.png");
        } catch (Exception ex) {
            logoImage = null;
            messageImage = null;
        }

        smileImages = new Image[8];

        try {
            smileImages[0] = Image.createImage("/Resources/s0.png"); // ładuje buźki
            smileImages[1] = Image.createImage("/Resources/s1.png");
            smileImages[2] = Image.createImage("/Resources/s2.png");
            smileImages[3] = Image.createImage("/Resources/s3.png");
            smileImages[4] = Image.createImage("/Resources/s4.png");
            smileImages[5] = Image.createImage("/Resources/s5.png");
            smileImages[6] = Image.createImage("/Resources/s6.png");
            smileImages[7] = Image.createImage("/Resources/s7.png");
        } catch (Exception ex) {
            for (int idx = 0; idx < 8; idx++) {
                // wyzeruj
                smileImages[idx] = null;
            }
        }

        mutedSmileImages = new Image[6];

        try {
            mutedSmileImages[0] = Image.createImage("/Resources/s0m.png");
            mutedSmileImages[1] = Image.createImage("/Resources/s1m.png");
            mutedSmileImages[2] = Image.createImage("/Resources/s2m.png");
            mutedSmileImages[3] = Image.createImage("/Resources/s3m.png");
            mutedSmileImages[4] = Image.createImage("/Resources/s4m.png");
            mutedSmileImages[5] = Image.createImage("/Resources/s7m.png");
        } catch (Exception ex) {
            for (int idx = 0; idx < 6; idx++) {
                mutedSmileImages[idx] = null; // wyzeruj
            }
        }

        faceIndex = 0;
        unreadCount = 0;
        // 63 pixels are kept off the text field width, around the own-face icon on the left and
        // the message icon on the right.
        textWidth = width - 63;
        selectedText = "";
        description = "";
    }

    public final void paint(Graphics g) {
        // Ustaw graphic
        super.graphics = g;

        setColor(0);
        clearBackground();
        g.setColor(0xFFFFFF); // białe
        g.fillRoundRect(0, 0, width, height, 30, 30); // prostokąt
        g.setColor(0x80);
        g.drawRoundRect(0, 0, width, height, 30, 30); // granice

        if (this.logoImage != null) { // wstaw logo
            g.drawImage(logoImage, width / 2, 5, Graphics.TOP
                    | Graphics.HCENTER); // rysuj od góry srodek
        } else {
            setFont(Font.SIZE_LARGE, Font.STYLE_BOLD);
            g.setColor(0x00);
            g.drawString("mSmile", width / 2, 10, Graphics.TOP | Graphics.HCENTER);
        }

        // The grid draws inside a margin of width/14 on each side (width - width/7 in total) and
        // returns the name of the selected contact, which is then used to look up its description.
        selectedText = smileyGrid.draw(g, width / 14, 35, width - (width / 7), height - 65); // rysuj

        if (Main.getInstance().showopis) {

            description = Main.getInstance().getKontakty().getDescription(
                    selectedText); // opis wybranego kontaktu
            setFont(Font.SIZE_SMALL, Font.STYLE_PLAIN);
            int lineHeight = g.getFont().getHeight(); // wysokość linii

            int lineIdx = 0; // numer linii
            int wordStart = 0; // początek linii
            int charIdx;
            int lineWidth = 0; // szerokość linii

            for (charIdx = 0; charIdx < description.length(); charIdx++) {
                char currentChar = description.charAt(charIdx);

                // Stops after the line whose top offset exceeds 30 pixels, so only the first few
                // lines of a long description are drawn and the rest is dropped.
                if (lineIdx * lineHeight > 30)
                    break;

                // The width is measured with the small system font, the same size setFont set
                // above, so the measure matches what drawString renders.
                lineWidth += Font.getFont(Font.FACE_SYSTEM,
                        Font.STYLE_PLAIN, Font.SIZE_SMALL).charWidth(
                        currentChar);

                if (lineWidth > textWidth)
                {
                    int wordEnd = charIdx;

                    // Szukaj spacji, kropki, myślnika lub ukośnika
                    while (charIdx > wordStart) { // idzie wstecz
                        // Reaching wordStart means no break character was found; the line is cut
                        // just before the character that overflowed, so each line gets at least
                        // one character.
                        if (--charIdx == wordStart) { // brak miejsca łamania
                            charIdx = wordEnd - 1; // tnij przed znakiem, który się nie zmieścił
                            break;
                        }

                        if ((description.charAt(charIdx) == ' ')
                                || (description.charAt(charIdx) == '.')
                                || (description.charAt(charIdx) == '-')
                                || (description.charAt(charIdx) == '/')) {
                            break;
                        }
                    }

                    // Rysuj linie
                    g.drawString(description.substring(wordStart, charIdx + 1)
                            .trim(), width / 2, height - 28 + (lineIdx * lineHeight), Graphics.HCENTER
                            | Graphics.TOP);
                    lineIdx++; // zwiększ numer lini
                    // The break character ends the drawn line (trim() drops a space), and the next
                    // line starts after it, measured from there by the loop.
                    wordStart = charIdx + 1;
                    lineWidth = 0; // znow od zera.
                }
            }

            // Rysuj ostatnia linie
            g.drawString(description.substring(wordStart, charIdx).trim(),
                    width / 2, height - 28 + (lineIdx * lineHeight), Graphics.HCENTER
                            | Graphics.TOP);
        }

        // faceIndex is always 0 to 7, since setStatus only writes values in that range, so it stays
        // inside the eight-element smileImages.
        if (smileImages[faceIndex] != null) {
            g.drawImage(smileImages[faceIndex], 8, height - 5, Graphics.BOTTOM |
                    Graphics.LEFT); // rysuj obraz w lewym dolnym rogu
        } else {
            setFont(Font.SIZE_LARGE, Font.STYLE_BOLD);
            g.setColor(0x00);
            g.drawString("?", 8, height - 5, Graphics.BOTTOM | Graphics.LEFT);
        }

        // messageImage is null if logo or msg.png failed to load; then no icon is drawn.
        if (unreadCount > 0 && messageImage != null) {
            g.drawImage(messageImage, width - 8, height - 5, Graphics.RIGHT
                    | Graphics.BOTTOM); // ikonka wiadomości
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == menuCommand) {
            screenManager.showMainMenu();
        } else if (command == contactCommand) {
            screenManager.showContactMenu();
        }
    }


    public final void keyPressed(int keyCode) {
       
        // While locked, only the '0' key does anything, and it opens the unlock prompt; every
        // other key is ignored.
        if (!Main.getInstance().zablokowany) {
            switch (keyCode) {
                // Up and left both move -1, and down and right both move +1, so the grid is
                // stepped through as one linear list.
                case -1: // up
                case Canvas.KEY_NUM2:
                    smileyGrid.move(-1);
                    repaint();
                    break;
                case -2: // down
                case Canvas.KEY_NUM6:
                    smileyGrid.move(1);
                    repaint();
                    break;
                case -3: // left
                case Canvas.KEY_NUM4:
                    smileyGrid.move(-1);
                    repaint();
                    break;
                case -4: // right
                case Canvas.KEY_NUM8:
                    smileyGrid.move(1);
                    repaint();
                    break;
                case Canvas.KEY_NUM5:
                case -5: // enter
                    screenManager.openChat(); // czatuj
                    break;
                case Canvas.KEY_STAR:
                    if (Main.getInstance().getConnection().connected) { // jeśli połączony
                        screenManager.showStatusForm();
                    }
                    break;
                case Canvas.KEY_POUND:
                    screenManager.showConversations(); // rozmowy
                    break;
                case Canvas.KEY_NUM0:
                    // With no break this falls through to an empty default, so it has no further
                    // effect.
                    screenManager.showLockPrompt(); // blokada
                default:
            }
        } else {
            // The same key as the lock key above, so one key both locks and unlocks.
            if (keyCode == Canvas.KEY_NUM0) { // jeśli zablokowany
                screenManager.showUnlockPrompt(); // odblokuj
            }
        }
    }

    /**
     * Maps a status code to a smileImages index; the order is not linear (3 maps to index 3, 4 to
     * index 2, 21 to index 7, 22 to index 6). Unknown codes leave the previous face in place but
     * still repaint.
     */
    public final void setStatus(int faceCode) {
        // zapisz twoja buzke
        switch (faceCode) {
            case 1:
                faceIndex = 0;
                break;
            case 2:
                faceIndex = 1;
                break;
            case 3:
                faceIndex = 3;
                break;
            case 4:
                faceIndex = 2;
                break;
            case 5:
                faceIndex = 4;
                break;
            case 20:
                faceIndex = 5;
                break;
            case 21:
                faceIndex = 7;
                break;
            case 22:
                faceIndex = 6;
                break;
        }
        repaint(); // przemaluj
    }

    /**
     * Rebuilds the grid from the contact book and refreshes the unread count used for the message
     * icon.
     */
    public final void refresh() {
        ContactBook contacts;
        int contactCount;
        int[] contactIds;

        contacts = Main.getInstance().getKontakty(); // zwraca manadżer kontaktów
        contactCount = contacts.getCount(); // pobiera rozmiar
        contactIds = new int[contactCount];
        contacts.fillIds(contactIds); // wypełnia identyfikatory

        smileyGrid.clear(); // czyści

        // najpierw kontakty o statusach 2-5, potem 1 i 21
        for (int contactIndex = 0; contactIndex < contactCount; contactIndex++) {
            String name = contacts.getName(contactIds[contactIndex]); // pobiera nazwę
            int status = contacts.getStatus(contactIds[contactIndex]);// pobiera status

            if (status == 2) {
                // mutedSmileImages holds statuses 1,2,4,3,5,21 at indexes 0 to 5, matching the
                // file order s0m..s4m, s7m, with indexes 2 and 3 crossed in the same way setStatus
                // crosses them.
                smileyGrid.add(mutedSmileImages[1], name);
                // zapisz obraz i nazwe
            } else if (status == 4) {
                smileyGrid.add(mutedSmileImages[2], name);
            } else if (status == 3) {
                smileyGrid.add(mutedSmileImages[3], name);
            } else if (status == 5) {
                smileyGrid.add(mutedSmileImages[4], name);
            }
        }

        for (int contactIndex = 0; contactIndex < contactCount; contactIndex++) {

            String name = contacts.getName(contactIds[contactIndex]);
            int status = contacts.getStatus(contactIds[contactIndex]);

            if (status == 1) {
                smileyGrid.add(mutedSmileImages[0], name);

            } else if (status == 21) {

                smileyGrid.add(mutedSmileImages[5], name);
            }
        }

        unreadCount = Main.getInstance().getRozmowy().getUnreadCount(); // liczba nieprzeczytanych
        repaint();
    }

    public final void clearSelection() {
        smileyGrid.reset();
    }

    /**
     * Commands can be removed and added again because the same Command objects are kept for the
     * life of the screen.
     */
    public final void lock() {
        removeCommand(menuCommand); // usuń komendy schowaj
        removeCommand(contactCommand);
    }

    public final void unlock() {
        addCommand(menuCommand);
        addCommand(contactCommand);
    }
}
