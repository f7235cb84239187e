/*
 * Shows one public-directory card: five label and value pairs for the number, first name, last
 * name, nickname and city, with a back command that returns to the previous screen.
 */
package unnamed;

import Common.Main;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;

/**
 * Wizytowka z katalogu publicznego.
 */
public final class ContactDetailsScreen extends TextPanel implements CommandListener {
	private Command backCommand = new Command("Powr\u00f3t", Command.BACK, 2);

	public ContactDetailsScreen(int uin, String first, String last, String nick, String from) {
		super("Wizyt\u00f3wka");
		// Each label is small bold and each value medium bold, in this fixed order; the card test
		// reads the text in exactly this sequence.
		addText("Numer GG:", Font.SIZE_SMALL, Font.STYLE_BOLD);
		addText(Integer.toString(uin), Font.SIZE_MEDIUM, Font.STYLE_BOLD);
		addText("Imi\u0119:", Font.SIZE_SMALL, Font.STYLE_BOLD);
		addText(first, Font.SIZE_MEDIUM, Font.STYLE_BOLD);
		addText("Nazwisko:", Font.SIZE_SMALL, Font.STYLE_BOLD);
		addText(last, Font.SIZE_MEDIUM, Font.STYLE_BOLD);
		addText("Pseudonim:", Font.SIZE_SMALL, Font.STYLE_BOLD);
		addText(nick, Font.SIZE_MEDIUM, Font.STYLE_BOLD);
		addText("Miejscowo\u015b\u0107:", Font.SIZE_SMALL, Font.STYLE_BOLD);
		addText(from, Font.SIZE_MEDIUM, Font.STYLE_BOLD);
		addCommand(backCommand);
		setCommandListener(this);
	}

	/**
	 * Back is the only command attached here, so any other command is ignored.
	 */
	public final void commandAction(Command c, Displayable d) {
		if (c == backCommand)
			Main.getInstance().getScreenManager().goBack();
	}
}
