/*
 * Controls which screen the MIDlet displays and where the back action leads. Every show method
 * goes through showScreen, which stops the loading animation when the progress screen is replaced,
 * runs System.gc and sets the display. currentScreen holds the place goBack returns to. Most show
 * methods set it to null, meaning "return to the roster", while the add-contact, edit-contact and
 * chat screens store themselves. commandAction handles the back, reset, lock and unlock commands
 * for every screen that registers this object as its listener. It also carries the connect checks,
 * message and chat opening, vibration and sound.
 */
package unnamed;

import Common.Main;

import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class ScreenManager implements CommandListener {

    /**
     * A null value, or a screen that is already visible, sends goBack to the roster.
     */
    private Displayable currentScreen = null;
    private Command backCommand;
    private Command resetCommand;
    private Command blockCommand;
    private Command unblockCommand;
    private Main app = Main.getInstance();
    /**
     * The roster is created once and reused, so its selection (selectedText) survives switching
     * screens.
     */
    private SmileyScreen roster = new SmileyScreen(this);
    /**
     * Holds the screen from the latest showProgress call. showScreen compares the current display
     * against it to decide whether to stop the animation.
     */
    private LoadingScreen progressScreen;
    private AddContactForm addContactForm;
    private ContactEditForm contactEditForm;
    private ConversationListForm conversationsScreen;
    private ChatScreen activeChat;

    public ScreenManager() {
        // One set of command objects is shared by all screens built here, and commandAction
        // matches them by identity.
        backCommand = new Command("Powr\u00f3t", Command.BACK, 2);
        resetCommand = new Command("Resetuj", Command.OK, 3);
        blockCommand = new Command("Zablokuj", Command.OK, 1);
        unblockCommand = new Command("Odblokuj", Command.OK, 1);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            goBack();
        } else if (c == resetCommand) {
            // Both counters are zeroed before the statistics panel is rebuilt, so the new panel
            // shows 0 kB.
            app.getConnection().receivedBytes = 0;
            app.getConnection().sentBytes = 0;
            showStatistics();
        } else if (c == blockCommand) {
            // The flag is set on the app and the roster is locked before the roster is
            // redisplayed.
            app.zablokowany = true;
            roster.lock();
            showRoster();
        } else if (c == unblockCommand) {
            app.zablokowany = false;
            roster.unlock();
            showRoster();
        }
    }

    private void showScreen(Displayable dispScreen) {

        // The current display is checked before it is replaced, because after setCurrent the
        // progress screen can no longer be detected.
        if (app.getDisplay().getCurrent() == progressScreen) {
            LoadingScreen.stopAnimation();
        }

        System.gc();
        app.getDisplay().setCurrent(dispScreen);
    }

    public final void showError(String title, String text) {
        Alert alert;
        alert = new Alert(title, text, null, AlertType.ERROR);
        // The alert stays until the user picks back. That goes through goBack, so after an error
        // the user returns to currentScreen or the roster.
        alert.setTimeout(Alert.FOREVER);
        alert.addCommand(backCommand);
        alert.setCommandListener(this);
        showScreen(alert);

        vibrate(1000);
    }

    public final void showRoster() {
        // Clearing currentScreen makes a later goBack land on the roster. The roster's status is
        // taken from the engine state before the refresh.
        currentScreen = null;
        roster.setStatus(app.getEngine().state);
        roster.refresh();
        showScreen(roster);
    }

    public final void showMainMenu() {
        MainMenu mainMenu = new MainMenu();
        currentScreen = null;
        showScreen(mainMenu);
    }

    public final void showContactMenu() {
        ContactMenu contactMenu = new ContactMenu();
        currentScreen = null;
        showScreen(contactMenu);
    }

    public final void showStatusForm() {
        StatusForm statusScreen = new StatusForm();
        currentScreen = null;
        showScreen(statusScreen);
    }

    public final void showConversations() {
        conversationsScreen = new ConversationListForm();
        currentScreen = null;
        showScreen(conversationsScreen);
    }

    public final void showStatistics() {
        TextPanel screen = new TextPanel("Statystyki");
        screen.addText("Odebrano:", Font.SIZE_SMALL, Font.STYLE_BOLD);
        // Integer division rounds down, e.g. 1500 bytes shows as 1 kB and 1023 bytes as 0 kB.
        screen.addText(Integer.toString(app.getConnection().receivedBytes / 1024) + " kB", Font.SIZE_MEDIUM, Font.STYLE_BOLD);
        screen.addText("", Font.SIZE_MEDIUM, Font.STYLE_BOLD);
        screen.addText("Wys\u0142ano:", Font.SIZE_SMALL, Font.STYLE_BOLD);
        screen.addText(Integer.toString(app.getConnection().sentBytes / 1024) + " kB", Font.SIZE_MEDIUM, Font.STYLE_BOLD);
        screen.addText("", Font.SIZE_MEDIUM, Font.STYLE_BOLD);
        screen.addText("Podane liczby s\u0105 orientacyjne i mog\u0105 r\u00f3\u017cni\u0107 si\u0119 od rzeczywistej ilo\u015bci danych wys\u0142anych i odebranych przez telefon.", Font.SIZE_SMALL, Font.STYLE_PLAIN);
        currentScreen = null;
        screen.addCommand(backCommand);
        screen.addCommand(resetCommand);
        screen.setCommandListener(this);
        showScreen(screen);
    }

    public final void showOptions() {
        OptionsForm optionsForm = new OptionsForm();
        currentScreen = null;
        showScreen(optionsForm);
    }

    public final void showAbout() {
        TextPanel aboutScreen = new TextPanel("About");
        aboutScreen.addText("Made by:", Font.SIZE_SMALL, Font.STYLE_BOLD);
        aboutScreen.addText("AppDev", Font.SIZE_MEDIUM, Font.STYLE_BOLD);
        aboutScreen.addText("", Font.SIZE_SMALL, Font.STYLE_BOLD);
        aboutScreen.addText("e-mail:", Font.SIZE_SMALL, Font.STYLE_BOLD);
        aboutScreen.addText("appdev@mail.example", Font.SIZE_MEDIUM, Font.STYLE_BOLD);
        aboutScreen.addText("", Font.SIZE_SMALL, Font.STYLE_BOLD);
        aboutScreen.addText("Wersja", Font.SIZE_SMALL, Font.STYLE_BOLD);
        aboutScreen.addText("0.98 beta", Font.SIZE_MEDIUM, Font.STYLE_BOLD);
        currentScreen = null;
        aboutScreen.addCommand(backCommand);
        aboutScreen.setCommandListener(this);
        showScreen(aboutScreen);
    }

    public final void goBack() {
        // For a chat, showChatForm is used instead of showScreen so that the chat is refreshed and
        // set as activeChat again.
        if (currentScreen == null || currentScreen.isShown()) {
            showRoster();
        } else if (currentScreen == activeChat) {
            showChatForm(activeChat);
        } else {
            showScreen(currentScreen);
        }
        // onBack runs after every branch, including when the roster was shown.
        app.getEngine().onBack();
    }

    public final void exitApp() {
        // destroyApp runs before notifyDestroyed so that the app's cleanup happens before the
        // MIDlet reports it has ended.
        app.destroyApp(true);
        app.notifyDestroyed();
    }

    public final void startConnect() {
        // The checks run in order: login and password first, then server, then ping. For example,
        // with all fields filled and ping 5, only the ping error appears and no connection is
        // attempted.
        if (app.login.length() != 0 && app.haslo.length() != 0) {
            if (app.server.length() == 0) {
                showError("B\u0142\u0105d!", "Uzupe\u0142nij serwer GG, z kt\u00f3rym aplikacja ma si\u0119 po\u0142\u0105czy\u0107...\n\nPrzyk\u0142adowe adresy serwer\u00f3w:\n217.17.45.146\n217.17.45.151\n217.17.45.144\n217.17.45.153\n91.197.13.19");
            } else if (app.ping < 10) {
                showError("B\u0142\u0105d!", "Ping nie mo\u017ce byc mniejszy niz 10s...");
            } else {
                doConnect();
            }
        } else {
            showError("B\u0142\u0105d!", "Uzupe\u0142nij login i has\u0142o...");
        }
    }

    private void doConnect() {
        // The progress screen is shown first. If connect throws, the error alert replaces it, and
        // showScreen stops the animation because the progress screen is current.
        showProgress("Trwa \u0142\u0105czenie...");
        try {
            app.getConnection().connect(app.getListener());
        } catch (Exception e) {
            showError("B\u0142\u0105d po\u0142\u0105czenia!", e.toString());
        }
    }

    public final void showProgress(String caption) {
        progressScreen = new LoadingScreen(caption);
        showScreen(progressScreen);
        // The animation starts only after the screen has been set on the display.
        progressScreen.startAnimation();
    }

    public final void openChat() {
        ChatScreen chatScreen;
        // The selected roster name is turned into an id for the chat lookup. When no chat exists
        // yet, a new message box is opened through writeMessage, which requires a login.
        chatScreen = app.getRozmowy().findChat(app.getKontakty().getIdByName(roster.selectedText));
        if (chatScreen == null) {
            writeMessage(app.getKontakty().getIdByName(roster.selectedText), roster.selectedText);
        } else {
            showChatForm(chatScreen);
        }
    }

    public final void writeMessage(int uin, String displayName) {
        //Sprawdz, czy uzytkownik zalogowany
        if (app.getConnection().loggedIn) {
            showScreen(new MessageSendBox(uin, displayName));
        } else {
            showError("B\u0142\u0105d!", "Przed wys\u0142aniem wiadomo\u015bci musisz si\u0119 zalogowa\u0107...");
        }
    }

    public final void showAddContact(int uin) {
        addContactForm = new AddContactForm(uin);
        // Storing the form lets goBack return to it, for example after an error alert shown while
        // the form is open.
        currentScreen = addContactForm;
        showScreen(addContactForm);
    }

    public final void showContactEdit() {
        contactEditForm = new ContactEditForm(roster.selectedText);
        // Remembered for goBack, like showAddContact.
        currentScreen = contactEditForm;
        showScreen(contactEditForm);
    }

    public final void removeContact() {
        app.getKontakty().remove(roster.selectedText);
        // The selection is cleared before the roster is redisplayed, so it no longer names the
        // removed contact.
        roster.clearSelection();
        showRoster();
    }

    public final void refreshRoster() {
        roster.refresh();
    }

    public final void refreshActiveChat() {
        // Both refresh methods do nothing until the matching screen has been opened once.
        if (activeChat != null) {
            activeChat.refresh();
        }
    }

    public final void refreshConversations() {
        if (conversationsScreen != null) {
            conversationsScreen.reload();
        }
    }

    public final void showChatForm(ChatScreen chatScreen) {
        // The chat becomes the target of refreshActiveChat and of goBack until another chat is
        // shown.
        activeChat = chatScreen;
        activeChat.refresh();
        currentScreen = activeChat;
        showScreen(activeChat);
    }

    public final void vibrate(int duration) {
        // Vibration happens only when the app's vibrate setting is on, and the same check applies
        // to the alerts from showError.
        if (app.vibrate) {
            app.getDisplay().vibrate(duration);
        }
    }

    public final void playSound() {
        // Any failure to load or start the sound is swallowed, so the caller goes on without
        // sound.
        if (app.sound) {
            try {
                InputStream sound = getClass().getResourceAsStream("/Resources/msg.wav");
                Player player = Manager.createPlayer(sound, "audio/X-wav");
                // Each player is closed when its sound ends, so it gives back what it holds.
                player.addPlayerListener(new PlayerListener() {
                    public void playerUpdate(Player p, String event, Object data) {
                        if (PlayerListener.END_OF_MEDIA.equals(event)) {
                            p.close();
                        }
                    }
                });
                player.start();
            } catch (Exception e) {
            }
        }
    }

    public final void requestContactInfo() {
        // The contact is the one currently selected on the roster, looked up by its displayed
        // name.
        app.getEngine().requestContactInfo(app.getKontakty().getIdByName(roster.selectedText));
    }

    public final void showDetails(int uin, String first, String last, String nick, String from) {
        ContactDetailsScreen details;
        details = new ContactDetailsScreen(uin, first, last, nick, from);
        currentScreen = null;
        showScreen(details);
    }

    public final void showContactDescription() {
        TextPanel descriptionForm = new TextPanel(roster.selectedText + " - " + "opis");
        // The panel title and text both come from the roster's selected name.
        descriptionForm.addText(app.getKontakty().getDescription(roster.selectedText), Font.SIZE_MEDIUM, Font.STYLE_PLAIN);
        currentScreen = null;
        descriptionForm.addCommand(backCommand);
        descriptionForm.setCommandListener(this);
        showScreen(descriptionForm);
    }

    public final String getSelectedUser() {
        return roster.selectedText;
    }

    public final void showDataProgress() {
        // This progress screen is a local and carries the back command, so the user can leave it
        // while data is being fetched.
        LoadingScreen progress = new LoadingScreen("Pobieranie danych...");
        progress.addCommand(backCommand);
        progress.setCommandListener(this);
        showScreen(progress);
        progress.startAnimation();
    }

    public final void showLockPrompt() {
        // The lock and unlock prompts differ only in their text and in which of blockCommand or
        // unblockCommand they offer. Back returns through goBack.
        TextPanel lockDialog = new TextPanel("Blokoada klaw.");
        lockDialog.addText("Zablokowa\u0107 klawiatur\u0119?", Font.SIZE_MEDIUM, Font.STYLE_PLAIN);
        currentScreen = null;
        lockDialog.addCommand(backCommand);
        lockDialog.addCommand(blockCommand);
        lockDialog.setCommandListener(this);
        showScreen(lockDialog);
    }

    public final void showUnlockPrompt() {
        TextPanel lockDialog = new TextPanel("Blokoada klaw.");
        lockDialog.addText("Odblokowa\u0107 klawiatur\u0119?", Font.SIZE_MEDIUM, Font.STYLE_PLAIN);
        currentScreen = null;
        lockDialog.addCommand(backCommand);
        lockDialog.addCommand(unblockCommand);
        lockDialog.setCommandListener(this);
        showScreen(lockDialog);
    }
}
