package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import Common.Main;

/** The protocol rules the online jobs rest on: the server's packets as PacketHandler reads them. */
public class PacketHandlerTest {
    static final String POLISH = "\u0104\u0106\u0118\u0141\u0143\u00d3\u015a\u0179\u017b\u0105\u0107\u0119\u0142\u0144\u00f3\u015b\u017a\u017c";
    Main app;

    /** A packet as the server sends it: Integers as uint32, Characters as one byte, Strings byte by byte. */
    static void receive(int id, Object... fields) {
        PacketBuffer packet = new PacketBuffer();
        packet.packetId = id;
        for (Object f : fields) {
            if (f instanceof Integer) packet.writeUInt32(((Integer) f).intValue() & 0xffffffffL);
            else if (f instanceof Character) packet.writeChar(((Character) f).charValue());
            else for (char c : ((String) f).toCharArray()) packet.writeChar(Engine.encodeChar(c));
        }
        Main.getInstance().getListener().handlePacket(packet);
    }

    static final String SKIPPED = "\0\0\0\0\0\0\0\0\0\0\0\0\0"; // ip, port, version, image size, two more

    @Before
    public void twoContacts() throws Exception {
        app = start();
        if (app.getKontakty().getCount() == 0) {
            addContact("1002", "Janek");
            addContact("1003", "Ewa");
        }
    }

    @Test
    public void passwordHashMatchesTheWorkedValue() {
        assertEquals(0xaec83d6bL, Engine.hash("haslo", 0x12345678L));
    }

    @Test
    public void polishLettersTravelAsSingleBytesBothWays() throws Exception {
        for (char c : POLISH.toCharArray()) {
            char code = Engine.encodeChar(c);
            assertTrue(code >= 0x80 && code <= 0xff);
            assertEquals(c, PacketHandler.decodeChar(code));
        }
        assertEquals('a', Engine.encodeChar('a'));
        receive(10, 1002, 1, 0, 8, POLISH, '\0', "ignored");
        ChatScreen chat = app.getRozmowy().findChat(1002);
        assertEquals(POLISH, ((MessageLine) ((Vector) field(chat, ChatScreen.class, "messages")).lastElement()).text);
        app.getRozmowy().closeChat(1002);
    }

    @Test
    public void statusPacketsUpdateTheContacts() {
        ContactBook contacts = app.getKontakty();
        receive(23, 0x7f000000 | 1002, '\u0004', SKIPPED, "Zaj\u0119ty");
        assertEquals(4, contacts.getStatus(1002));
        assertEquals("Zaj\u0119ty", contacts.getDescription("Janek"));
        receive(2, 1002, '\u0003');
        assertEquals(3, contacts.getStatus(1002));
        assertEquals("", contacts.getDescription("Janek"));
        receive(24, 1002, '\u0015', SKIPPED, '\u0003', "Pa!", 1003, '\u0002', SKIPPED);
        assertEquals(21, contacts.getStatus(1002));
        assertEquals("Pa!", contacts.getDescription("Janek"));
        assertEquals(2, contacts.getStatus(1003));
        assertTrue(app.getRozmowy().isOnline(1003));
        assertFalse(app.getRozmowy().isOnline(1002));
    }

    @Test
    public void messagesOpenAChatUnlessTheyAreNotChat() {
        receive(10, 1003, 1, 0, 0x10, "system", '\0');
        assertNull(app.getRozmowy().findChat(1003));
        receive(10, 1003, 2, 0, 8, "Hej", '\0');
        assertNotNull(app.getRozmowy().findChat(1003));
        assertEquals(1, app.getRozmowy().getUnreadCount());
        app.getRozmowy().closeChat(1003);
    }

    @Test
    public void brokenAndUnknownPacketsShowAlerts() throws Exception {
        receive(1, '\1');
        assertTrue(alert().endsWith("[seed]"));
        app.getEngine().state = 2;
        receive(23, 1002);
        assertTrue(alert().startsWith("Wyst\u0105pi\u0142 b\u0142\u0105d podczas interpretacji polece\u0144... [get_stat]"));
        assertEquals(1, app.getEngine().state);
        receive(99);
        assertEquals("Otrzymano niezrozumialy pakiet... (99)", alert());
        receive(9);
        assertTrue(alert().endsWith("Sprawd\u017a czy login i has\u0142o zosta\u0142y poprawnie wpisane."));
        app.getEngine().state = 2;
        receive(11);
        assertEquals("Serwer GG si\u0119 roz\u0142\u0105czy\u0142...", alert());
        receive(11);
        assertTrue(alert().contains("Zbyt wiele pr\u00f3b logowania"));
    }

    @Test
    public void loginReplyTwentyLogsInLikeThree() throws Exception {
        app.status = 3;
        receive(20);
        assertTrue(app.getConnection().loggedIn);
        assertEquals(3, app.getEngine().state);
        assertTrue(screen() instanceof SmileyScreen);
        app.getConnection().loggedIn = false;
        app.getEngine().state = 1;
    }

    @Test
    public void catalogRepliesAreMatchedToThePendingQuery() throws Exception {
        app.getScreenManager().showRoster();
        receive(14, '\u0006');
        assertTrue(screen() instanceof SmileyScreen); // no query pending
        app.getEngine().requestContactInfo(1002);
        receive(14, '\u0005', 1003, "firstname\0Ewa\0");
        assertEquals(1002, app.getEngine().catalogUin); // another query's reply is dropped
        receive(14, '\u0006');
        assertTrue(alert().startsWith("Serwer GG jest zaj\u0119ty"));
        assertEquals(0, app.getEngine().catalogUin); // Powr\u00f3t drops the query
        app.getEngine().requestContactInfo(1002);
        receive(14, '\u0007');
        assertEquals("Otrzymano nieprawid\u0142owe dane...", alert());
        app.getEngine().requestContactInfo(1002);
        receive(14, '\u0005', 1002, "FmNumber\u00001002\0firstname\0Jan\0lastname\0Kowalski\0nickname\0janek\0city\0Gda\u0144sk\0");
        assertTrue(screen() instanceof ContactDetailsScreen);
        assertTrue(text().contains("Jan\nNazwisko:\nKowalski\nPseudonim:\njanek\nMiejscowo\u015b\u0107:\nGda\u0144sk"));
        assertEquals(0, app.getEngine().catalogUin);
    }

    static String decode(String bytes) {
        StringBuffer text = new StringBuffer();
        for (char c : bytes.toCharArray()) if (c != 0) text.append(PacketHandler.decodeChar(c));
        return text.toString();
    }
}
