package unnamed;

import Common.Main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// klasa "szuflady" z niedawnymi rozmowami
public final class ConversationListForm extends BaseCanvas implements CommandListener
{	
	private ScreenManager screenManager;
	private ConversationStore conversations;

	private Command cBack = new Command("Powrót", Command.BACK, 0);
	private Command cShow = new Command("Pokaż", Command.SCREEN, 1);
	private Command cClose = new Command("Zakończ", Command.SCREEN, 2);

	// obiekty zawierajace liste rozmow
	private SmileyGrid listContent;

	// rysowane ikony
	private Image offlineIcon, onlineIcon;

	private int lineHeight;
	private int textColor;
	private int titleColor;

	private String selectedName;

	public ConversationListForm()
	{
		super();

		screenManager = Main.getInstance().getScreenManager();
		conversations = Main.getInstance().getRozmowy();

		addCommand(cBack);	
		setCommandListener(this);

		// wczytaj ikony
		try
		{
			// If either icon fails to load, both stay null and entries receive null icons.
			onlineIcon = Image.createImage("/Resources/m1m.png");
			offlineIcon = Image.createImage("/Resources/m0m.png");
		}
                 catch (Exception e)
		{
			offlineIcon = null;
			onlineIcon = null;
		}
		// stworz siatke
		listContent = new SmileyGrid();
		listContent.setMode(0);

		lineHeight = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM).getHeight();
		
		selectedName = "";

		textColor = 0x00aaaaaa;
		titleColor = 0x00000050;

		// Called last because reload uses the grid, icons and commands set up above.
		reload();
	}

	
	
	public final void paint(Graphics g)
	{
		super.graphics = g;

		setColor(0x00000000);
		clearBackground();

		// panel tytulowy...
		// wypelnienie...
		setColor(titleColor);
		graphics.fillRect(0, 0, width, lineHeight + 5);
		// tekst...
		setColor(textColor);
		setFont(Font.SIZE_MEDIUM, Font.STYLE_BOLD);
		graphics.drawString("Rozmowy", width / 2, 2, Graphics.HCENTER | Graphics.TOP);
		setColor(0);
		// ... i podkreslenie
		graphics.drawLine(0, lineHeight + 5, width, lineHeight + 5);

		// draw returns the name under the cursor; commands act on the name from the last
		// paint, which is empty before the first one.
		selectedName = listContent.draw(graphics, 0, lineHeight + 6, width, height - lineHeight - 6);
	}
	
	
	public final void commandAction(Command c, Displayable d)
	{
		if (c == cBack)
		{
			screenManager.goBack();
			return;
		}
		if (c == cShow)
			openSelected();

		if (c == cClose)
		{
			int id = -1;

			// A negative id means the name is not in the contact book, so it has the "[#uid]" form
			// built by reload; substring(2, length-1) turns "[#12345]" into 12345.
			id = Main.getInstance().getKontakty().getIdByName(selectedName);

			// nazwa w formacie "[#uid]" dla osob spoza listy kontaktow
			if (id < 0)
				id = Integer.parseInt(selectedName.substring(2, selectedName.length() - 1));

			conversations.closeChat(id);

			// Rebuilding also drops cShow and cClose once the last conversation is removed.
			reload();
		}
	}

	
	public final void keyPressed(int keyCode)
	{
		// Right and down move forward, up and left move back, select or 5 opens.
		if (keyCode == -4 || keyCode == Canvas.KEY_NUM6)
		{
			listContent.move(1);
			repaint();
		}
		
		if (keyCode == -1 || keyCode == Canvas.KEY_NUM2)
		{
			listContent.move(-1);
			repaint();
		}
		
		if (keyCode==-2 || keyCode==Canvas.KEY_NUM8)
		{
			listContent.move(1);
			repaint();
		}
		
		if (keyCode==-3 || keyCode==Canvas.KEY_NUM4)
		{
			listContent.move(-1);
			repaint();
		}
		if (keyCode == -5 || keyCode == Canvas.KEY_NUM5)
			openSelected();
	}

	public final void reload()
	{
		int i, j;

		// pobierz uidy osób, z którymi uzie rozmawiał
		int[] uids = new int[conversations.conversationCount()];

		conversations.fillIds(uids);
		listContent.clear();

		for (i = 0; i < uids.length; i++)
		{
			String name;

			name = Main.getInstance().getKontakty().getName(uids[i]);

			if (name == null)
				name = "[#" + uids[i] + "]";

			if (conversations.isOnline(uids[i]))
				listContent.add(onlineIcon, name);
			else
                                listContent.add(offlineIcon, name);
		}

		// cShow and cClose are offered only while a conversation exists; re-adding a command
		// already present has no effect in MIDP.
		if (uids.length > 0)
		{
			addCommand(cShow);
			addCommand(cClose);
		} 
                else
		{
			removeCommand(cShow);
			removeCommand(cClose);
		}

		repaint();
	}

	private void openSelected()
	{
		ChatScreen screen;
		int id = -1;

		// An empty list has no name to open.
		if (selectedName.length() == 0)
			return;

		// Same name-to-number lookup as for cClose.
		id = Main.getInstance().getKontakty().getIdByName(selectedName);

		// nazwa w formacie "[#uid]" dla osob spoza listy kontaktow
		if (id < 0)
			id = Integer.parseInt(selectedName.substring(2, selectedName.length() - 1));

		screen = conversations.findChat(id);

		if (screen != null)
		{
			screenManager.showChatForm(screen);
			// Marked read only when the chat screen was found.
			conversations.markRead(id);
		} 
                else
			screenManager.showError("Błąd!", "Nie można znaleźć rozmowy...("+id+")");
	}

}
