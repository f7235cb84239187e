/*
 * Drives the app through the Phone helpers with no server. Each test starts from an empty contact
 * list and checks screens, alerts and what a fresh ContactBook or loadSettings reads back from
 * storage. Key codes -1 and -2 move the cursor and -5 selects, while menu and command pick entries
 * by index or label.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;

import org.junit.Before;
import org.junit.Test;

import Common.Main;

/** The jobs that need no server: start, settings, contacts, statistics, about, keypad lock. */
public class OfflineJobsTest {
    Main app;

    @Before
    public void emptyContactList() throws Exception {
        app = start();
        ContactBook contacts = app.getKontakty();
        // Ids are fetched again each round because every removal shortens the list; the first id's
        // name is removed until none are left.
        while (contacts.getCount() > 0) {
            int[] ids = new int[contacts.getCount()];
            contacts.fillIds(ids);
            contacts.remove(contacts.getName(ids[0]));
        }
    }

    @Test
    public void startShowsTheSavedContactsOnTheRoster() throws Exception {
        addContact("1002", "Janek");
        addContact("1003", "Ewa");
        assertTrue(screen() instanceof SmileyScreen);
        // what the next start reads from the record store
        ContactBook saved = new ContactBook();
        assertEquals(2, saved.getCount());
        assertEquals("Janek", saved.getName(1002));
        // sorted by name; the cursor wraps at both ends
        SmileyScreen roster = (SmileyScreen) paint();
        assertEquals("Ewa", roster.selectedText);
        // Sorted by name, the first entry starts selected; two steps forward wrap back to it and
        // one step back wraps to the last.
        key(-2);
        assertEquals("Janek", ((SmileyScreen) paint()).selectedText);
        key(-2);
        assertEquals("Ewa", ((SmileyScreen) paint()).selectedText);
        key(-1);
        assertEquals("Janek", ((SmileyScreen) paint()).selectedText);
    }

    @Test
    public void settingsAreSavedAndReadBack() throws Exception {
        menu(3);
        type("Numer GG", "1001");
        type("Has\u0142o", "haslo");
        type("Adres serwera", "127.0.0.1");
        type("Ping", "30");
        choose("Wibracje", 0, true);
        choose("D\u017awi\u0119k", 1, true);
        choose("Pocz\u0105tkowy status", 1, true);
        choose("Tylko dla znajomych", 0, true);
        command("Zapisz");
        assertTrue(screen() instanceof SmileyScreen);

        // Clearing the fields first makes the reflective loadSettings call prove that each value
        // came from storage.
        app.login = app.haslo = app.server = "";
        app.ping = 0;
        call(app, Main.class, "loadSettings");
        assertEquals("1001", app.login);
        assertEquals("haslo", app.haslo);
        assertEquals("127.0.0.1", app.server);
        assertEquals(30, app.ping);
        assertTrue(app.vibrate);
        assertFalse(app.sound);
        // Choosing the second initial status stores status 3.
        assertEquals(3, app.status);
        assertTrue(app.friends);

        menu(3);
        type("Ping", "");
        command("Zapisz"); // an empty ping keeps the one in use
        assertTrue(screen() instanceof SmileyScreen);
        call(app, Main.class, "loadSettings");
        assertEquals(30, app.ping);
    }

    @Test
    public void contactsAreCheckedAddedEditedRemovedAndDescribed() throws Exception {
        addContact("", "Nikt");
        assertTrue(alert().startsWith("Wszystkie pola"));
        addContact("0", "Nikt");
        assertTrue(alert().startsWith("Wprowadzono nieprawid\u0142owy"));
        addContact("1002", "Janek");
        addContact("1002", "Drugi");
        assertTrue(alert().startsWith("Kontakt o podanym nr GG juz istnieje"));
        // One contact plus 49 more reaches the limit of 50, so the next add is refused and storage
        // still holds 50.
        for (int i = 1; i < 50; i++) addContact(Integer.toString(2000 + i), "K" + i);
        addContact("3000", "Nadmiar");
        assertTrue(alert().startsWith("Lista kontakt\u00f3w mo\u017ce zawiera\u0107 maksymalnie 50"));
        assertEquals(50, new ContactBook().getCount());

        select("Janek");
        command("Kontakt");
        key(-2);
        key(-5); // Edytuj
        // Changing the number on edit removes the record under the old one.
        type("Numer GG", "1004");
        type("Nazwa kontaktu", "Jan");
        command("Zapisz");
        ContactBook saved = new ContactBook();
        assertNull(saved.getName(1002));
        assertEquals("Jan", saved.getName(1004));

        app.getEngine().updateContact(1004, 4, "W pracy");
        select("Jan");
        command("Kontakt");
        key(-1);
        key(-1);
        key(-5); // Poka\u017c opis
        // The description set by updateContact is shown followed by a newline.
        assertEquals("W pracy\n", text());

        select("Jan");
        command("Kontakt");
        key(-2);
        key(-2);
        key(-5); // Usu\u0144
        assertTrue(screen() instanceof SmileyScreen);
        assertEquals(49, new ContactBook().getCount());
        assertEquals(-1, app.getKontakty().getIdByName("Jan"));

        // names equal to the stored ones, not the same objects
        app.getKontakty().renameEntry(2002, 2002, "K" + 2, "Kaja");
        app.getKontakty().remove("K" + 1);
        saved = new ContactBook();
        assertEquals("Kaja", saved.getName(2002));
        assertNull(saved.getName(2001));

        String polish = "\u015al\u0119\u017ca \u017b\u00f3\u0142\u0107 \u0141\u00f3d\u017a"; // 25 bytes in UTF
        addContact("1005", polish);
        // The name round-trips through storage intact; adding it to the 48 left after the removals
        // brings the count back to 49.
        assertEquals(polish, new ContactBook().getName(1005));
        assertEquals(49, new ContactBook().getCount());
        app.getKontakty().remove(polish);
        assertEquals(48, new ContactBook().getCount());
    }

    @Test
    public void statisticsShowAndResetTheCounters() throws Exception {
        app.getConnection().receivedBytes = 3 * 1024 + 100;
        app.getConnection().sentBytes = 1024;
        menu(2);
        // 3 × 1024 + 100 = 3172 bytes is shown as 3 kB, so the display drops the partial kilobyte.
        assertTrue(text().startsWith("Odebrano:\n3 kB\n\nWys\u0142ano:\n1 kB\n"));
        command("Resetuj");
        assertTrue(text().startsWith("Odebrano:\n0 kB\n\nWys\u0142ano:\n0 kB\n"));
        assertEquals(0, app.getConnection().receivedBytes);
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        menu(4);
        assertTrue(text().contains("Wersja\n0.98 beta"));
        command("Powr\u00f3t");
        assertTrue(screen() instanceof SmileyScreen);
    }

    @Test
    public void keyZeroLocksAndUnlocksTheKeypad() throws Exception {
        key('0');
        assertEquals("Zablokowa\u0107 klawiatur\u0119?\n", text());
        command("Zablokuj");
        Displayable roster = screen();
        assertTrue(app.zablokowany);
        // Locking removes every command from the roster, and unlocking restores its two.
        assertEquals(0, ((Vector) call(roster, Displayable.class, "getCommands")).size());
        key('#');
        key('*');
        // While the keypad is locked, the # and * keys change nothing and the roster stays on
        // screen.
        assertTrue(screen() == roster);
        key('0');
        command("Odblokuj");
        assertFalse(app.zablokowany);
        assertEquals(2, ((Vector) call(roster, Displayable.class, "getCommands")).size());
    }

    @Test
    public void aLoginWithNoServerShowsTheConnectionError() throws Exception {
        login("haslo");
        // With no server listening, the connection error text contains refused and the app returns
        // to the roster.
        assertTrue(alert().contains("refused"));
        assertTrue(screen() instanceof SmileyScreen);
    }
}
