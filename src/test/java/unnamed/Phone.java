package unnamed;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import Common.Main;

/** The one MIDlet of the test JVM, started in MicroEmulator's Headless, and a user's hands on it. */
final class Phone {
    /**
     * One MIDlet serves every test in the JVM, so state such as contacts carries over between
     * tests.
     */
    static Main app;

    static synchronized Main start() throws Exception {
        if (app == null) {
            // Runs only once per JVM. Record stores are kept in memory.
            org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--quiet", "Common.Main"});
            // Waits at most 100 × 50 ms = 5 s for the MIDlet and its first screen.
            for (int i = 0; i < 100 && (Main.getInstance() == null || screen() == null); i++) Thread.sleep(50);
            app = Main.getInstance();
        }
        // Every test starts from the roster, whether or not the MIDlet was already running.
        app.getScreenManager().showRoster();
        return app;
    }

    static server.GgServer server;

    /** The MIDlet, with the server stand-in on 127.0.0.1 and the HTTP proxy pointed at it. */
    static synchronized Main online() throws Exception {
        // Created once. The ports are fixed, and 8074 is also the port Peer connects to.
        if (server == null) {
            server = new server.GgServer(8074, 18080, "stubs/server/users.txt");
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "18080");
        }
        return start();
    }

    /** Menu, Zaloguj as 1001 at the stand-in. */
    static void login(String password) throws Exception {
        app.login = "1001";
        app.haslo = password;
        app.server = "127.0.0.1";
        app.ping = 60;
        // Entry 0 of the roster menu is Zaloguj.
        menu(0);
    }

    /** The screen on display, once the events posted so far (a setCurrent among them) are done. */
    static Displayable screen() {
        // callSerially runs after the events already queued, so getCurrent sees a setCurrent
        // posted before this call. The wait ends after 5 s either way.
        final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        Display display = Display.getDisplay(Main.getInstance());
        display.callSerially(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        try {
            done.await(5, java.util.concurrent.TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        return display.getCurrent();
    }

    static Object call(Object target, Class type, String name, Object... args) throws Exception {
        // Only methods declared on type itself are searched, and the first one whose name and
        // argument count match is used.
        for (Method m : type.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Fires the command with this label on the current screen, as its soft key would. */
    static void command(String label) throws Exception {
        Displayable d = screen();
        // Reached reflectively because these members are not part of the public lcdui API.
        Vector commands = (Vector) call(d, Displayable.class, "getCommands");
        for (Object c : commands) {
            if (((Command) c).getLabel().equals(label)) {
                ((CommandListener) call(d, Displayable.class, "getCommandListener")).commandAction((Command) c, d);
                return;
            }
        }
        fail("no command " + label + " on " + d);
    }

    static void key(int code) throws Exception {
        call(screen(), Canvas.class, "keyPressed", code);
    }

    /** Paints the current canvas, as the phone does after each change; returns it. */
    static Canvas paint() throws Exception {
        Canvas c = (Canvas) screen();
        // Painting into an offscreen image updates state such as selectedText, which select reads.
        Image image = Image.createImage(c.getWidth(), c.getHeight());
        call(c, Canvas.class, "paint", image.getGraphics());
        return c;
    }

    /** The form's item whose label (or a ChoiceGroup's first entry) starts with this text. */
    static Item item(String label) {
        Form form = (Form) screen();
        for (int i = 0; i < form.size(); i++) {
            Item it = form.get(i);
            // A null label counts as empty, so an unlabelled ChoiceGroup is matched by its first
            // entry.
            String l = it.getLabel() == null ? "" : it.getLabel().trim();
            if (l.length() == 0 && it instanceof ChoiceGroup) l = ((ChoiceGroup) it).getString(0);
            if (l.startsWith(label)) return it;
        }
        throw new AssertionError("no field " + label);
    }

    static void type(String label, String text) {
        ((TextField) item(label)).setString(text);
    }

    static void choose(String label, int index, boolean on) {
        ((ChoiceGroup) item(label)).setSelectedIndex(index, on);
    }

    /** Moves the roster's cursor with the arrow key until this name is selected. */
    static void select(String name) throws Exception {
        app.getScreenManager().showRoster();
        // Gives up after 60 presses, and the assertion then fails with the name.
        for (int i = 0; i < 60 && !((SmileyScreen) paint()).selectedText.equals(name); i++) key(-2);
        assertTrue(name, ((SmileyScreen) screen()).selectedText.equals(name));
    }

    /** Kontakt, "Dodaj nowy" (the last entry), the form filled, Dodaj. */
    static void addContact(String number, String name) throws Exception {
        app.getScreenManager().showRoster();
        command("Kontakt");
        key(-1);
        key(-5);
        type("Numer GG", number);
        type("Nazwa kontaktu", name);
        command("Dodaj");
    }

    /** The text of the alert on display, which is then dismissed. */
    static String alert() throws Exception {
        // Fails unless an alert is on display.
        assertTrue("an alert is shown: " + screen(), screen() instanceof Alert);
        String text = ((Alert) screen()).getString();
        // Dismissing the alert leaves the screen beneath it for the next step.
        command("Powr\u00f3t");
        return text;
    }

    static Object field(Object target, Class type, String name) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    /** The lines of the current TextPanel (about, statistics, a card, a prompt). */
    static String text() throws Exception {
        StringBuffer out = new StringBuffer();
        for (Object line : (Vector) field(screen(), TextPanel.class, "lines")) out.append(((TextLine) line).text).append('\n');
        return out.toString();
    }

    /** Opens the roster's menu and selects the entry at this index. */
    static void menu(int index) throws Exception {
        command("Menu");
        for (int i = 0; i < index; i++) key(-2);
        key(-5);
    }

    static void waitFor(String what, java.util.concurrent.Callable<Boolean> check) throws Exception {
        // Polls every 25 ms for up to 5 s, then checks once more and fails, naming the screen on
        // display.
        for (int i = 0; i < 200; i++) {
            if (check.call()) return;
            Thread.sleep(25);
        }
        assertTrue("timed out waiting for " + what + " on " + screen(), check.call());
    }
}
