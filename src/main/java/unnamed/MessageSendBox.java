/*
 * Shows a text box where the user writes a message to one contact number. Send hands the typed
 * text and that number to the engine, Clean empties the box, and Back returns to the previous
 * screen.
 */
package unnamed;

import Common.Main;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

// ekran wysylania wiadomosci
public final class MessageSendBox extends TextBox implements CommandListener
{	
	private ScreenManager screenManager;
	
	private Command cBack = new Command("Powrót", Command.BACK, 0);
	private Command cSend = new Command("Wyślij", Command.SCREEN, 1);
	private Command cClean = new Command("Wyczysc", Command.SCREEN, 2);
	/**
	 * Contact number the message goes to, set once by the constructor.
	 */
	private int uin;
	public MessageSendBox(int uin, String name)
	{
		// At most 1024 characters.
		super(name, "", 1024, TextField.ANY);
		screenManager = Main.getInstance().getScreenManager();
		addCommand(cBack);
		addCommand(cSend);
		addCommand(cClean);
		setCommandListener(this);
		this.uin = uin;
	}

	
	// obsluguj komendy
	public final void commandAction(Command c, Displayable d)
     	{
		if (c == cBack)
		{
			screenManager.goBack();
			return;
		}
		if (c == cSend)
		{
			// jezeli wiadomosc nie zawiera tekstu, nie wysylaj jej
			if (this.getString().length() == 0)
			  {
				// An empty box sends nothing, so Send then acts like Back.
				screenManager.goBack();
				return;
			  }
			
			// No screen change follows, so the box stays open after sending.
			Main.getInstance().getEngine().sendMessage(uin, this.getString());
		}

		if (c == cClean)
		{
			// wyczysc zawartosc
			this.setString("");
		}
	}
}
