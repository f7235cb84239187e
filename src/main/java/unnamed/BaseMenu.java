package unnamed;

import Common.Main;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// abstract class implementing a menu component
public abstract class BaseMenu extends BaseCanvas implements CommandListener
{

	public ScreenManager screenManager;

	private Command cOk = new Command("OK", Command.SCREEN, 1);
	private Command cBack = new Command("Powrót", Command.BACK, 2);

	private Vector items;
	public String title;			// tytul menu

	private int panelHeight;		// panelu w pikselach
	private int panelWidth;
	public int selectedIndex;		// indeks wybranego elementu
	private int firstVisible;		// indeks pierwszego widocznego elementu
	private int itemCount;		// liczba elementow w menu
	private int visibleCount;	// liczba pokazywanych item na ekranie

	// stylistyczne
	private int lineHeight;		// height of every line of text, fetched from the system font
	private int itemColor;
	private int selectedColor;
	private int panelColor;

	public BaseMenu()
	{
		super();

		screenManager = Main.getInstance().getScreenManager();

		addCommand(cOk);
		addCommand(cBack);

		setCommandListener(this);

		items = new Vector();
		selectedIndex = 0;
		firstVisible = 0;
		itemCount = 0;
		visibleCount=0;
		lineHeight = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM).getHeight();
		panelWidth = 0;
		// Title row and 35 pixels of padding; each item adds lineHeight + 2.
		panelHeight = 35 + lineHeight;

		panelColor = 0x00f3ffb9;
		itemColor = 0x002575a0;
		selectedColor = 0x00a5ff95;

		title = "MENU";
	}

	// dodawanie itemow do menu
	public final void addItem(String item_title)
	{
		int i;
		int w = 0;

		items.addElement(item_title);
		itemCount = items.size();

		// 60 pixels of padding plus the bold medium width of each character; the panel keeps the
		// widest item, capped at width - 10.
		w = 60;
		for (i = 0; i < item_title.length(); i++)
		{
			char ch;
			ch = item_title.charAt(i);
			w += Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM).charWidth(ch);
		}

		if (panelWidth < w)
			panelWidth = w;
		if (panelWidth > width - 10)
			panelWidth = width - 10;

		// powieksz okno menu
		panelHeight += lineHeight + 2;
		// Stops growing at height - 10; items past that are not counted as visible and are reached
		// by scrolling.
		if (panelHeight > height - 10)
			panelHeight = height - 10;
		else
			visibleCount++;
	}

	
	
	public void paint(Graphics g)
	{
		int i;
		// srodek ekranu
		int panel_x = (width / 2) - (panelWidth / 2);
		// The panel sits at the bottom of the screen with a 5 pixel margin.
		int panel_y = height - panelHeight - 5;

		graphics = g;

		// narysuj panel menu
		// narysuj cien
		setColor(0x00666666);
		graphics.fillRoundRect(panel_x-5, panel_y + 5, panelWidth, panelHeight, 30, 30);
		// menu
		setColor(panelColor);
		graphics.fillRoundRect(panel_x, panel_y, panelWidth, panelHeight, 30, 30);
		// obramowane (czarne)
		setColor(0);
		graphics.drawRoundRect(panel_x, panel_y, panelWidth, panelHeight, 30, 30);

		// narysuj tytul
		panel_y += 5;
		setFont(Font.SIZE_MEDIUM, Font.STYLE_BOLD);
		setColor(0);
		graphics.drawString(title, width / 2, panel_y, Graphics.HCENTER | Graphics.TOP);

		// linia pod tytulem
		setColor(0x00aaaaaa);
		graphics.drawLine(panel_x + 15, panel_y + 5 + lineHeight, panel_x + panelWidth - 15, panel_y + 5 + lineHeight);

		// narysuj items
		int items_y = panel_y + 10 + (lineHeight);
		// przewin widoczny fragment tak, by wybrany element byl widoczny
		if (selectedIndex > visibleCount - 1 && (selectedIndex - (visibleCount-1)) > firstVisible){
                    // firstVisible moves one step per paint, which is enough while the selection
                    // moves by one; wraps set firstVisible directly.
                    firstVisible++;
                }
		else if (selectedIndex < itemCount-visibleCount && firstVisible > selectedIndex){
                  firstVisible--;
                  
                    }
		for (i = 0; i < visibleCount; i++)
		{
			// Centres the items in the space left under the title, as TextPanel does for its
			// lines.
			int item_y = items_y+10 + (i * (lineHeight + 2) - 1) + ((panelHeight - 35 - lineHeight) - (visibleCount * (lineHeight + 2))) / 2;

			if (selectedIndex == firstVisible + i)
			{
				
				setColor(selectedColor);
				
				graphics.fillRoundRect(panel_x + 15, item_y, panelWidth - 30, lineHeight + 1, 30, 30);
			
				setColor(0);
				// narysuj tekst
				setFont(Font.SIZE_MEDIUM, Font.STYLE_BOLD);
				graphics.drawString((String) (items.elementAt(firstVisible + i)), width / 2, item_y, Graphics.HCENTER | Graphics.TOP);
			}

			else
			{
				setFont(Font.SIZE_SMALL, Font.STYLE_BOLD);
				setColor(itemColor);
				graphics.drawString((String) (items.elementAt(firstVisible + i)), width / 2, item_y+1, Graphics.HCENTER | Graphics.TOP);
			}
		}

			/// narysuj trojkaty mowiace o tym, ze mozna scrolowac liste wiadomosci w gore i w dol
			graphics.setColor(0);
			// Down arrow at the screen bottom while items remain below; up arrow beside the first
			// item while items lie above.
			if (firstVisible < itemCount - visibleCount)
				graphics.fillTriangle(width / 2 - 6, height - 16, width / 2 + 6, height - 16, width / 2, height - 10);
			if (firstVisible > 0)
				graphics.fillTriangle(width / 2 - 6, items_y + 6, width / 2 + 6, items_y + 6, width / 2, items_y);

	}

	
        public void commandAction(Command c, Displayable d)
	{
		if (c == cOk)
			activate();

		if (c == cBack)
			screenManager.goBack();
	}

		public void keyPressed(int keyCode)
	{
		// Up, left, 2 and 4 move back; down, right, 8 and 6 move forward.
		if (keyCode == -1 || keyCode == -3 || keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.KEY_NUM4)
		{
			moveSelection(-1);
		}

		if (keyCode == -2 || keyCode == -4 || keyCode == Canvas.KEY_NUM8 || keyCode == Canvas.KEY_NUM6)
		{
			moveSelection(1);
		}

		if (keyCode == -5 || keyCode == Canvas.KEY_NUM5)
			activate();
	}


	// podswietl nastepny/poprzedni item w menu
	private void moveSelection(int v)
	{
		// jezeli jestesmy na poczatku listy a mamy przesunac w gore, skok na koniec
		if (selectedIndex == 0 && v == -1)
		{
			selectedIndex = itemCount - 1;
			// Shows the last page so the wrapped selection is visible.
			firstVisible= itemCount-visibleCount;
		}

		
		else
		{
			//jezeli jestesmy na koncu listy a mamy przesunac w dol, skok na poczatek
			if (selectedIndex == itemCount-1  && v == 1)
			{
				selectedIndex = 0;firstVisible= 0;
			}
			
			else
				selectedIndex += v;
		}
		repaint();
	}

	/**
	 * Called by OK, the select key (-5) or key 5; subclasses read selectedIndex.
	 */
	public abstract void activate();

}
