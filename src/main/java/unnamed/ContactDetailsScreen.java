package unnamed;

import Common.Main;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Wizytowka z katalogu publicznego.
 */
public final class ContactDetailsScreen extends TextPanel implements CommandListener {
	private Command backCommand = new Command("Powr\u00f3t", Command.BACK, 2);

	public ContactDetailsScreen(int uin, String first, String last, String nick, String from) {
		super("Wizyt\u00f3wka");
		addText("Numer GG:", 8, 1);
		addText(Integer.toString(uin), 0, 1);
		addText("Imi\u0119:", 8, 1);
		addText(first, 0, 1);
		addText("Nazwisko:", 8, 1);
		addText(last, 0, 1);
		addText("Pseudonim:", 8, 1);
		addText(nick, 0, 1);
		addText("Miejscowo\u015b\u0107:", 8, 1);
		addText(from, 0, 1);
		addCommand(backCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == backCommand)
			Main.getInstance().getScreenManager().goBack();
	}
}
