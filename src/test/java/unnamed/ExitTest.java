/*
 * Checks that the exit menu entry reports status 1 to a peer listing this phone, closes the
 * connection and ends the MIDlet, whose context then disappears.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static unnamed.Phone.*;

import org.junit.Test;

import Common.Main;

public class ExitTest {
    @Test
    public void exitGoesNotAvailableDisconnectsAndEnds() throws Exception {
        Main app = online();
        app.status = 2;
        Peer peer = new Peer(1002, "tajne", 2, 1001);
        login("haslo");
        waitFor("login", () -> app.getConnection().loggedIn);
        peer.assertStatus(1001, 2);
        menu(5); // Wyj\u015bcie
        peer.assertStatus(1001, 1);
        assertFalse(app.getConnection().connected);
        waitFor("the end", () -> org.microemu.MIDletBridge.getMIDletContext(app) == null);
        peer.close();
    }
}
