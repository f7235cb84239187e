/*
 * Logs this phone in as 1001 and checks each job against a server reached through the Phone
 * helpers. Peer clients log in with other numbers to send messages, report statuses and receive
 * ours. The Before step adds contact 1002 only if it is missing, resets the status and friends
 * flag and closes both chats. The After step logs out with status 1. loggedIn waits until the
 * connection is marked logged in and the roster is showing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.util.Vector;

import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import Common.Main;

/** The jobs that talk to the server, against the stand-in; 1001 is this phone, 1002 and 1003 are peers. */
public class OnlineJobsTest {
    Main app;
    Peer peer;

    @Before
    public void janekOnTheList() throws Exception {
        app = online();
        if (app.getKontakty().getName(1002) == null) addContact("1002", "Janek");
        app.status = 2;
        app.friends = false;
        app.getRozmowy().closeChat(1002);
        app.getRozmowy().closeChat(1003);
    }

    void loggedIn() throws Exception {
        login("haslo");
        waitFor("login", () -> app.getConnection().loggedIn && screen() instanceof SmileyScreen);
    }

    @After
    public void logOut() throws Exception {
        if (app.getConnection().connected) app.getEngine().setStatus(1, "");
        if (peer != null) peer.close();
    }

    @Test
    public void newServerLooksUpTheAddress() throws Exception {
        app.server = "";
        menu(3);
        command("Nowy serwer");
        // Looking up a new server fills app.server and returns to the options form.
        waitFor("the address", () -> "127.0.0.1".equals(app.server) && screen() instanceof OptionsForm);

        HttpClient client = new HttpClient();
        String[][] headers = {{"Set-Cookie", "sid=1; path=/"}, {"Set-Cookie", "lang=pl"}};
        Object reply = java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {javax.microedition.io.HttpConnection.class},
                (proxy, method, args) -> (int) args[0] < headers.length ? headers[(int) args[0]][method.getName().equals("getHeaderFieldKey") ? 0 : 1] : null);
        assertEquals(true, call(client, HttpClient.class, "storeCookies", reply));
        // Each cookie keeps only its name=value part ending with ';', so the path attribute is
        // dropped.
        assertEquals("sid=1;lang=pl;", field(client, HttpClient.class, "cookies"));
    }

    @Test
    public void loginChecksItsSettingsAndThePassword() throws Exception {
        login("");
        assertEquals("Uzupe\u0142nij login i has\u0142o...", alert());
        app.haslo = "haslo";
        app.server = "";
        menu(0);
        // An empty server is checked only after login and password are filled in.
        assertTrue(alert().startsWith("Uzupe\u0142nij serwer GG"));
        app.server = "127.0.0.1";
        app.ping = 9;
        menu(0);
        // A ping below 10 seconds is refused before any connection is made.
        assertEquals("Ping nie mo\u017ce byc mniejszy niz 10s...", alert());
        login("zle");
        waitFor("the login alert", () -> screen() instanceof javax.microedition.lcdui.Alert);
        assertTrue(alert().endsWith("Sprawd\u017a czy login i has\u0142o zosta\u0142y poprawnie wpisane."));
        // A wrong password leaves the connection closed.
        assertFalse(app.getConnection().connected);
        loggedIn();
        assertEquals(2, app.getEngine().state);
        // After login the engine state is the chosen status 2, and the roster shows the own face
        // at index 1.
        assertEquals(1, field(screen(), SmileyScreen.class, "faceIndex")); // the own face: available
    }

    @Test
    public void contactsShowTheStatusesTheServerReports() throws Exception {
        loggedIn();
        peer = new Peer(1002, "tajne", 4);
        peer.status(5, "Zaraz b\u0119d\u0119");
        // A status change with a description arrives from the peer and is stored together with its
        // text.
        waitFor("busy", () -> app.getKontakty().getStatus(1002) == 5);
        assertEquals("Zaraz b\u0119d\u0119", app.getKontakty().getDescription("Janek"));
        peer.close();
        // When the peer disconnects, the contact drops back to status 1.
        waitFor("gone", () -> app.getKontakty().getStatus(1002) == 1);
        peer = new Peer(1002, "tajne", 4);
        app.getEngine().setStatus(1, "");
        loggedIn(); // the contact list reply brings the status of who is already there
        waitFor("listed", () -> app.getKontakty().getStatus(1002) == 4);
    }

    @Test
    public void aMessageIsSentAndShownUnderJa() throws Exception {
        loggedIn();
        peer = new Peer(1002, "tajne", 2);
        select("Janek");
        key(-5);
        ((TextBox) screen()).setString("Cze\u015b\u0107!");
        command("Wy\u015blij");
        // The peer receives packet 10; its first field is the sender number, and the text starts
        // 16 bytes in.
        PacketBuffer message = peer.expect(10);
        assertEquals(1001, Peer.uint32(message, 0));
        assertEquals("Cze\u015b\u0107!", PacketHandlerTest.decode(message.getData().substring(16)));
        ChatScreen chat = (ChatScreen) screen();
        // The own line is stored under the own number 1001.
        assertEquals(1001, ((MessageLine) ((Vector) field(chat, ChatScreen.class, "messages")).lastElement()).uin);
    }

    @Test
    public void aMessageArrivesUnreadAndConversationsAreKept() throws Exception {
        app.sound = true;
        loggedIn();
        peer = new Peer(1002, "tajne", 2);
        for (int i = 0; i < 30; i++) peer.message(1001, "Linia " + i);
        // Thirty messages from one peer still count as one unread conversation.
        waitFor("the chat", () -> app.getRozmowy().findChat(1002) != null && app.getRozmowy().getUnreadCount() == 1);
        ChatScreen chat = app.getRozmowy().findChat(1002);
        waitFor("all lines", () -> ((Vector) field(chat, ChatScreen.class, "messages")).size() == 30);

        menu(1); // Rozmowy
        paint();
        command("Poka\u017c");
        assertTrue(screen() == chat);
        // Showing the chat from the conversation list clears its unread flag.
        assertEquals(0, app.getRozmowy().getUnreadCount());
        peer.message(1001, "Jeszcze");
        waitFor("the line", () -> ((Vector) field(chat, ChatScreen.class, "messages")).size() == 31);
        assertEquals(0, app.getRozmowy().getUnreadCount()); // the chat is on screen
        int end = (Integer) field(chat, ChatScreen.class, "scrollPos");
        key(-1);
        // Key -1 scrolls up from the end.
        assertTrue((Integer) field(chat, ChatScreen.class, "scrollPos") < end);
        command("Wyczysc");
        assertEquals(0, ((Vector) field(chat, ChatScreen.class, "messages")).size());
        command("Napisz wiadomo\u015b\u0107");
        assertTrue(screen() instanceof MessageSendBox);
        command("Powr\u00f3t");
        assertTrue(screen() == chat);
        command("Zako\u0144cz");
        assertTrue(screen() instanceof ConversationListForm);
        // Ending the chat removes it from the store and returns to the conversation list.
        assertNull(app.getRozmowy().findChat(1002));
        paint();
        key(-5); // the list is empty now
        assertTrue(screen() instanceof ConversationListForm);
    }

    @Test
    public void ownStatusGoesToThoseWhoListUs() throws Exception {
        peer = new Peer(1002, "tajne", 2, 1001);
        loggedIn();
        peer.assertStatus(1001, 2);
        key('*');
        choose("Status:", 1, true);
        type("Opis:", "Zaraz");
        command("Ustaw");
        // A description with the second status choice gives status 5; the peer sees each change.
        peer.assertStatus(1001, 5);
        assertEquals(5, app.getEngine().state);
        key('*');
        choose("Tylko dla znajomych", 0, true);
        type("Opis:", "");
        command("Ustaw");
        peer.assertStatus(1001, 3); // 1002 is on our list
        key('*');
        choose("Status:", 3, true);
        command("Ustaw");
        peer.assertStatus(1001, 1);
        assertFalse(app.getConnection().connected);
        // Choosing the fourth status sends status 1, disconnects and resets contact statuses to 1.
        assertEquals(1, app.getKontakty().getStatus(1002));
    }

    @Test
    public void theCardComesFromThePublicDirectory() throws Exception {
        loggedIn();
        select("Janek");
        command("Kontakt");
        key(-2);
        key(-2);
        // Three steps down the contact menu reach the card entry.
        key(-2);
        key(-5); // Wizyt\u00f3wka
        waitFor("the card", () -> screen() instanceof ContactDetailsScreen);
        assertTrue(text().contains("1002\nImi\u0119:\nJan\nNazwisko:\nKowalski\nPseudonim:\njanek\nMiejscowo\u015b\u0107:\nGda\u0144sk"));
        command("Powr\u00f3t");
        app.getEngine().requestContactInfo(1999);
        waitFor("the empty card", () -> screen() instanceof ContactDetailsScreen);
        // A number with no directory data gives a card with empty fields.
        assertTrue(text().startsWith("Numer GG:\n1999\nImi\u0119:\n\n"));
    }

    @Test
    public void aStrangersChatOffersTheCardAndAdding() throws Exception {
        loggedIn();
        peer = new Peer(1003, "qwerty", 2);
        peer.message(1001, "Kim jeste\u015b?");
        waitFor("the chat", () -> app.getRozmowy().findChat(1003) != null);
        app.getScreenManager().showChatForm(app.getRozmowy().findChat(1003));
        command("Wizyt\u00f3wka");
        waitFor("the card", () -> screen() instanceof ContactDetailsScreen);
        assertTrue(text().contains("Wi\u015bniewska"));
        app.getScreenManager().showChatForm(app.getRozmowy().findChat(1003));
        command("Dodaj kontakt");
        // Adding from a stranger's chat pre-fills the add form with the sender's number.
        assertEquals("1003", ((javax.microedition.lcdui.TextField) item("Numer GG")).getString());
        type("Nazwa kontaktu", "Ewa");
        command("Dodaj");
        assertEquals("Ewa", app.getKontakty().getName(1003));
        // After adding, the new contact's status arrives from the server.
        waitFor("her status", () -> app.getKontakty().getStatus(1003) == 2);
        // Removed so the contact does not remain for later tests.
        app.getKontakty().remove("Ewa");
    }

    @Test
    public void aNewPingValueTakesEffectWhileConnected() throws Exception {
        loggedIn();
        int sent = app.getConnection().sentBytes;
        menu(3);
        type("Ping", "1");
        command("Zapisz");
        // Each ping is an 8-byte header with no data, so 16 more bytes means two pings at the new
        // one-second period.
        waitFor("two pings", () -> app.getConnection().sentBytes >= sent + 16);
    }

    @Test
    public void aDisconnectByTheServerShowsAnAlert() throws Exception {
        loggedIn();
        peer = new Peer(1001, "haslo", 2); // the same user logs in elsewhere
        waitFor("the alert", () -> screen() instanceof javax.microedition.lcdui.Alert);
        assertEquals("Serwer GG si\u0119 roz\u0142\u0105czy\u0142...", alert());
        assertFalse(app.getConnection().connected);
        // The server's disconnect shows its alert, closes the connection and sets the own state
        // back to 1.
        assertEquals(1, app.getEngine().state);
    }
}
