/*
 * Lets the user choose a status, a description and a friends-only flag, then applies them through
 * the engine. The constructor preselects the option that matches engine.state, using the reverse
 * of the mapping in commandAction. On save, the chosen index and whether the description is empty
 * together pick one of eight status numbers for engine.setStatus. Back leaves through goBack,
 * while save keeps the form on screen.
 */
package unnamed;

import Common.Main;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.TextField;

public final class StatusForm extends Form implements CommandListener {
    private Main app = Main.getInstance();
    private ScreenManager screenManager = app.getScreenManager();
    private Engine engine = app.getEngine();
    private Command backCommand = new Command("Powr\u00f3t", Command.BACK, 2);
    private Command saveCommand = new Command("Ustaw", Command.OK, 1);
    private TextField descriptionField;
    private ChoiceGroup statusGroup;
    private ChoiceGroup friendsGroup;
    private Image[] statusIcons;

    public StatusForm() {
        super("Ustawianie statusu");
        addCommand(backCommand);
        addCommand(saveCommand);
        setCommandListener(this);
        // If any image fails to load, all four entries are set to null, so the options are added
        // without icons, including those that did load.
        statusIcons = new Image[4];

        try {
            statusIcons[0] = Image.createImage("/Resources/s1m.png");
            statusIcons[1] = Image.createImage("/Resources/s3m.png");
            statusIcons[2] = Image.createImage("/Resources/s5m.png");
            statusIcons[3] = Image.createImage("/Resources/s0m.png");
        } catch (Exception e) {
            for (int i = 0; i < 4; i++) {
                statusIcons[i] = null;
            }
        }

        // The field starts with the engine's current description and accepts at most 70 chars.
        descriptionField = new TextField("Opis:", engine.description, 70, TextField.ANY);
        statusGroup = new ChoiceGroup("Status:", Choice.EXCLUSIVE);
        statusGroup.append("Dost\u0119pny", statusIcons[0]);
        statusGroup.append("Zaraz wracam", statusIcons[1]);
        statusGroup.append("Niewidoczny", statusIcons[2]);
        statusGroup.append("Niedost\u0119pny", statusIcons[3]);

        // States 1 and 21 select index 3, states 2 and 4 select 0, states 3 and 5 select 1, and
        // states 20 and 22 select 2. Any other state leaves the group's default selection.
        switch (engine.state) {
            case 1:
                statusGroup.setSelectedIndex(3, true);
                break;
            case 21:
                statusGroup.setSelectedIndex(3, true);
                break;
            case 2:
                statusGroup.setSelectedIndex(0, true);
                break;
            case 20:
                statusGroup.setSelectedIndex(2, true);
                break;
            case 22:
                statusGroup.setSelectedIndex(2, true);
                break;
            case 3:
                statusGroup.setSelectedIndex(1, true);
                break;
            case 5:
                statusGroup.setSelectedIndex(1, true);
                break;
            case 4:
                statusGroup.setSelectedIndex(0, true);
                break;
        }

        friendsGroup = new ChoiceGroup("", Choice.MULTIPLE);
        friendsGroup.append("Tylko dla znajomych", null);
        if (app.friends) {
            friendsGroup.setSelectedIndex(0, true);
        }

        append(statusGroup);
        append(friendsGroup);
        // A 100 by 15 spacer separates the choices from the description field.
        append(new Spacer(100, 15));
        append(descriptionField);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            //Wroc do poprzedniego ekranu
            screenManager.goBack();
        } else if (c == saveCommand) {
            int status;
            String description;
            description = descriptionField.getString();

            // Each option maps to two numbers, one with a description and one without. For
            // example, index 1 with text gives 5 and with no text gives 3. Any index past 2 falls
            // into the last branch.
            if (statusGroup.getSelectedIndex() == 0) {
                if (description.length() > 0) {
                    status = 4;
                } else {
                    status = 2;
                }
            } else if (statusGroup.getSelectedIndex() == 1) {
                if (description.length() > 0) {
                    status = 5;
                } else {
                    status = 3;
                }
            } else if (statusGroup.getSelectedIndex() == 2) {
                if (description.length() > 0) {
                    status = 22;
                } else {
                    status = 20;
                }
            } else {
                if (description.length() > 0) {
                    status = 21;
                } else {
                    status = 1;
                }
            }

            // The flag is stored on the app before engine.setStatus runs, so any read of it during
            // that call sees the new value.
            app.friends = friendsGroup.isSelected(0);
            engine.setStatus(status, description);
        }
    }
}
