/*
 * Parses packets from the server by id and turns each into calls on the engine or the screen
 * manager. handlePacket copies the packet's text into receivedData, and each handler then consumes
 * it from the front through readUInt32, readUInt16 and readChar. So the order of reads in a
 * handler must match the packet's field order. A short packet makes a reader throw, and the
 * handler passes that message with a tag to showConnectionError, which disconnects and shows an
 * alert. Text fields go through decodeChar one char at a time.
 */
package unnamed;

import Common.Main;

public final class PacketHandler {
    //Container zawierajacy obiekt glowny aplikacji
    public Main app = Main.getInstance();
    
    //Odniesienie do zarzadzcy ekranow
    public ScreenManager screenManager = app.getScreenManager();
    
    //Odniesienie do silnika protokolu
    public Engine engine = app.getEngine();
    
    //Dane otrzymane od serwera
    public StringBuffer receivedData;

    /**
     * Every parse failure in the handlers ends here. The engine is put back to status 1 through
     * disconnect before the alert is shown.
     */
    public final void showConnectionError(String message) {
        disconnect();
        screenManager.showError("B\u0142\u0105d po\u0142\u0105czenia!", message);
    }

     /**
      * receivedData is replaced on every call, so anything a handler left unread from the previous
      * packet is dropped here.
      */
     public final void handlePacket(PacketBuffer packet) {
        //Pobierz ID pakietu
        int packetId = packet.packetId;
        
        //Pobierz tresc pakietu
        receivedData = new StringBuffer(packet.getData());

        //Reaguj zaleznie od typu pakietu
        switch (packetId) {
            //Ziarno logowania
            case 1:
                handleSeed();
                break;

            //Zmiana statusu znajomego
            case 2:
                handleShortStatus();
                break;

            //Zalogowano poprawnie
            case 3:
                handleLoginOk();
                break;

            // Ids 3 and 20 both run the same login path.
            case 20:
                handleLoginOk();
                break;

            //Katalog publiczny
            case 14:
                handleCatalog();
                break;

            //Status znajomego
            case 23:
                handleStatus();
                break;

            //Wiadomosc
            case 10:
                handleMessage();
                break;

            //Lista kontaktow
            case 24:
                handleContactList();
                break;

            //Rozlaczenie przez serwer
            case 11:
                // The text depends on the engine state at the moment the packet arrives: states 1
                // and 21 get the second message, and any other state gets the first.
                if (engine.state != 1 && engine.state != 21) {
                    showConnectionError("Serwer GG si\u0119 roz\u0142\u0105czy\u0142...");
                } else {
                    showConnectionError("Wyst\u0105pi\u0142 b\u0142\u0105d podczas logowania...\n\nZbyt wiele pr\u00f3b logowania z b\u0142\u0119dnym has\u0142em - spr\u00f3buj ponownie za chwil\u0119.");
                }
                break;

            //Nie zalogowano
            case 9:
                showConnectionError("Wyst\u0105pi\u0142 b\u0142\u0105d podczas logowania...\n\nSprawd\u017a czy login i has\u0142o zosta\u0142y poprawnie wpisane.");
                break;

            // Unlike the parse failures, an unknown id only shows an alert and does not call
            // disconnect, so the engine state is left as it was.
            default:
                screenManager.showError("B\u0142\u0105d!", "Otrzymano niezrozumialy pakiet... (" + packetId + ")");
                break;
        }
    }

    public final void disconnect() {
        // Status 1 with an empty description is the same state that the status form's last option
        // with no text produces.
        engine.setStatus(1, "");
    }

    private void handleSeed() {
        long seed;
        try {
            // A packet shorter than 4 chars ends in showConnectionError, and onSeed is never
            // called.
            seed = readUInt32();
        } catch (Exception e) {
            showConnectionError(e.getMessage() + " [seed]");
            return;
        }
        engine.onSeed(seed);
    }

    private void handleLoginOk() {
        // The roster is shown and the phone vibrates for 1500 ms before the engine is told, so the
        // roster is on screen when onLoggedIn and startPing run.
        screenManager.showRoster();
        screenManager.vibrate(1500);
        engine.onLoggedIn();
        engine.startPing();
    }

    private void handleContactList() {
        // Records are read back to back until the data is used up. A failure partway through stops
        // the loop, but contacts from earlier records have already gone to updateContact.
        while (receivedData.length() > 0) {
            StringBuffer contactDescription = new StringBuffer();
            char userStatus;
            int uin;

            try {
                // Only the low 24 bits are kept, e.g. 0x12345678 becomes 0x00345678.
                uin = (int) (readUInt32() & 0x00FFFFFF);
                userStatus = readChar();
                // After the uin and status, 13 more chars (4+2+1+1+4+1) are read and discarded to
                // reach the next field.
                readUInt32();
                readUInt16();
                readChar();
                readChar();
                readUInt32();

                readChar();

                // Only status values 0x15, 0x04 and 0x05 carry a description. For any other value
                // the record ends after the fixed fields and an empty string is passed on.
                if ((userStatus == 0x15) || (userStatus == 0x04) || (userStatus == 0x05)) {
                    // The length is one raw char and is used as a count. A count larger than what
                    // remains makes readChar throw, which aborts the whole list.
                    char descriptionLength = readChar();

                    for (int i = 0; i < descriptionLength; i++) {
                        contactDescription.append(decodeChar(readChar()));
                    }
                }
            } catch (Exception e) {
                showConnectionError(e.getMessage() + " [get_lista]");
                return;
            }

            engine.updateContact(uin, userStatus, contactDescription.toString());
        }
    }

    private void handleStatus() {
        StringBuffer contactDescription = new StringBuffer();
        char userStatus;
        int uin;

        try {
            uin = (int) (readUInt32() & 0x00FFFFFF);
            userStatus = readChar();
            readUInt32();
            readUInt16();
            readChar();
            readChar();
            readUInt32();
            readChar();

            if ((userStatus == 0x15) || (userStatus == 0x04) || (userStatus == 0x05)) {
                // Here the description has no length prefix and takes every remaining char of the
                // packet.
                while (receivedData.length() > 0) {
                    contactDescription.append(decodeChar(readChar()));
                }
            }
        } catch (Exception e) {
            showConnectionError(e.getMessage() + " [get_stat]");
            return;
        }

        engine.updateContact(uin, userStatus, contactDescription.toString());
    }

    private void handleShortStatus() {
        StringBuffer contactDescription = new StringBuffer();
        char userStatus;
        int uin;

        try {
            // The short form has only the uin and status before the optional description, with
            // none of the skipped fields that handleStatus reads.
            uin = (int) (readUInt32() & 0x00FFFFFF);
            userStatus = readChar();

            if ((userStatus == 0x15) || (userStatus == 0x04) || (userStatus == 0x05)) {
                while (receivedData.length() > 0) {
                    contactDescription.append(decodeChar(readChar()));
                }
            }
        } catch (Exception e) {
            showConnectionError(e.getMessage() + " [get_stat_not]");
            return;
        }

        engine.updateContact(uin, userStatus, contactDescription.toString());
    }

    private void handleMessage() {
        StringBuffer messageData = new StringBuffer();
        int uin;
        int messageTime;

        try {
            uin = (int) (readUInt32() & 0x00FFFFFF);

            readUInt32();
            // The cast to int makes any time value of 2^31 or more negative.
            messageTime = (int) readUInt32();

            //Pomin wiadomosci z klasa 0x10
            if ((int) (readUInt32() & 0x000000F0) == 0x00000010) {
                // The class mask keeps bits 4 to 7. For example 0x18 & 0xF0 = 0x10 is dropped
                // without calling receiveMessage, while 0x28 gives 0x20 and is delivered.
                return;
            }

            char charData;

            while (receivedData.length() > 0) {
                charData = decodeChar(readChar());

                // decodeChar passes 0 through unchanged, so a zero char ends the text and any
                // chars after it stay unread.
                if (charData > 0) {
                    messageData.append(charData);
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            showConnectionError(e.getMessage() + " [recv msg]");
            return;
        }

        engine.receiveMessage(uin, messageData.toString(), messageTime);
    }

    private void handleCatalog() {
        StringBuffer catalog = new StringBuffer();
        int uin;
        char catalogType;

        try {
            catalogType = readChar();

            switch (catalogType) {
                case 0x06:
                    // The busy and invalid-data alerts appear only while catalogUin is nonzero.
                    // Otherwise these replies are ignored without notice.
                    if (app.getEngine().catalogUin != 0) {
                        screenManager.showError("B\u0142\u0105d!", "Serwer GG jest zaj\u0119ty...\n\nSpr\u00f3buj za chwil\u0119 ponowi\u0107 zapytanie.");
                    }
                    break;

                case 0x05:
                    uin = (int) readUInt32();
                    // A reply for a different uin is ignored and its text is left unread.
                    if (uin == app.getEngine().catalogUin) {
                        while (receivedData.length() > 0) {
                            catalog.append(decodeChar(readChar()));
                        }

                        engine.receiveCatalog(catalog.toString());
                    }
                    break;

                default:
                    if (app.getEngine().catalogUin != 0) {
                        screenManager.showError("B\u0142\u0105d!", "Otrzymano nieprawid\u0142owe dane...");
                    }
                    break;
            }
        } catch (Exception e) {
            // No return is needed here because nothing follows the try block.
            showConnectionError(e.getMessage() + " [get_katalog]");
        }
    }

    /**
     * Takes 4 chars from the front, or throws and consumes nothing when fewer remain. The byte
     * order is handled by ByteCodec.
     */
    private long readUInt32() throws Exception {
        long value;

        char[] buffer = new char[4];

        // The length is checked before anything is copied, so a failed read leaves receivedData
        // unchanged.
        if (receivedData.length() >= 4) {
            receivedData.getChars(0, 4, buffer, 0);
            receivedData.delete(0, 4);
            value = ByteCodec.reverseLong(ByteCodec.bytesToLong(buffer));
        } else {
            throw new Exception("Wyst\u0105pi\u0142 b\u0142\u0105d podczas interpretacji polece\u0144...");
        }

        return value;
    }

    private int readUInt16() throws Exception {
        char[] buffer = new char[2];
        int value;

        // This follows the same pattern as readUInt32 for 2 chars: all or nothing, then ByteCodec
        // for byte order.
        if (receivedData.length() >= 2) {
            receivedData.getChars(0, 2, buffer, 0);
            receivedData.delete(0, 2);
            value = ByteCodec.reverseShort(ByteCodec.bytesToShort(buffer));
        } else {
            throw new Exception("Wyst\u0105pi\u0142 b\u0142\u0105d podczas interpretacji polece\u0144...");
        }

        return value;
    }

    private char readChar() throws Exception {
        char value;

        // One char is removed from the front. An empty buffer throws the same message as the other
        // readers.
        if (receivedData.length() >= 1) {
            value = receivedData.charAt(0);
            receivedData.deleteCharAt(0);
        } else {
            throw new Exception("Wyst\u0105pi\u0142 b\u0142\u0105d podczas interpretacji polece\u0144...");
        }

        return value;
    }

    /**
     * Eighteen specific single-byte values are replaced by the chars in the table, and every other
     * char, including 0, is returned unchanged. It has package access and is static, so it needs
     * no handler state.
     */
    static char decodeChar(char character) {
        switch (character) {
            case 0xA5:
                return 0x0104;
            case 0xC6:
                return 0x0106;
            case 0xCA:
                return 0x0118;
            case 0xA3:
                return 0x0141;
            case 0xD1:
                return 0x0143;
            case 0xD3:
                return 0x00D3;
            case 0x8C:
                return 0x015A;
            case 0x8F:
                return 0x0179;
            case 0xAF:
                return 0x017B;
            case 0xB9:
                return 0x0105;
            case 0xE6:
                return 0x0107;
            case 0xEA:
                return 0x0119;
            case 0xB3:
                return 0x0142;
            case 0xF1:
                return 0x0144;
            case 0xF3:
                return 0x00F3;
            case 0x9C:
                return 0x015B;
            case 0x9F:
                return 0x017A;
            case 0xBF:
                return 0x017C;
            default:
                return character;
        }
    }
}
