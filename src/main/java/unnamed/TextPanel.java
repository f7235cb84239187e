package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/* 
 * Base class for objects that render an popup window with given text
 * in it.
 * 
*/
public class TextPanel extends BaseCanvas
{	
	// dodatkowe info
	private Vector lines;
        private TextLine currentLine;
	private String title;		// tytul boxa
	// wysokosc boxa
	private int panelHeight;
	private int lineCount;
	private int visibleCount;
	private int scrollInset;
	private int lineHeight;		// rozmiar czcionki
        // ktora linia tekstu jest obecnie wyswietlana jako 1sza (jest to potrzebne dla mozliwosci
	//  scrolowania tekstu w gore i w dol 
	private int scrollOffset;

	private int textColor;
	private int panelColor;
	private int titleColor;

	// constructor
	public TextPanel(String title)
	{
		super();

		lines = new Vector();
		scrollOffset = 0;
		lineCount = 0;
                visibleCount=0;
		// Line heights use this bold medium font, whatever font addText is given.
		lineHeight = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM).getHeight();
		// Title row plus 24 pixels of padding; paint subtracts the same 24 when centring the text.
		panelHeight = lineHeight + 24;

		panelColor = 0x006699ff;
		textColor = 0x00333333;
		titleColor = 0x000000a0;

		this.title = title;
	}

	// end constructor


	public final void addText(String text, int font_size, int font_style)
	{
		// Appends to lines and keeps growing panelHeight, so repeated calls stack blocks of text.
		int len = 0;
		int start = 0;		// poczatek biezacej linii
		int k = 0;
		int j = 0;
		char ch;
		for (k = 0; k < text.length(); k++)
		{
			ch = text.charAt(k);
			len += Font.getFont(Font.FACE_SYSTEM, font_style, font_size).charWidth(ch);
			if (len > width - 35)
			{
				// cofnij sie do najblizszego miejsca podzialu; jezeli go nie ma, tnij przed biezacym znakiem
				j = k;
				// Back k up to a space, '.', '-' or '/' after start, which ends the line, else to
				// j-1, before which the line is cut; the for loop then measures the text after it.
				while (k > start)
				{
					k--;
					if (k == start)
					{
						k = j - 1;
						break;
					}
					if (text.charAt(k) == ' ' || text.charAt(k) == '.' || text.charAt(k) == '-' || text.charAt(k) == '/')
						break;
				}
				currentLine = new TextLine(this, text.substring(start, k + 1).trim(), font_size, font_style);
                                lines.addElement(currentLine);

				// The panel stops growing at height - 15; lines past that are not counted as
				// visible and are reached by scrolling.
				panelHeight += lineHeight;
				if (panelHeight > height - 15)
					panelHeight = height - 15;
				else
					visibleCount++;
				start = k + 1;
				len = 0;
			}
		}
                // The tail after the last break is always added, so empty text still gives one
                // line.
                currentLine = new TextLine(this, text.substring(start, k).trim(), font_size, font_style);
                lines.addElement(currentLine);

		panelHeight += lineHeight;
		if (panelHeight > height - 15)
                {
			panelHeight = height - 15;
                
                }
		else
			visibleCount++;

		lineCount = lines.size();

		if (lineCount > visibleCount)
                {
			scrollInset = 6;
                
                }
		else
                {
			scrollInset = 0;
                
                }
	}

	public void paint(Graphics g)
	{
		int i;
		int panel_y = (height - panelHeight) / 2;
		int text_y = panel_y + 2 + 12 + lineHeight;

		graphics = g;

		// clear screen
		setColor(0x00ffffff);
		clearBackground();

		// rysuj ramke
		// drop shadow
		setColor(0x00666666);
		graphics.fillRoundRect(5, panel_y + 5, width - 15, panelHeight, 30, 30);
		// panel
		setColor(panelColor);
		graphics.fillRoundRect(10, panel_y, width - 15, panelHeight, 30, 30);
		setColor(0); // czarne obramowanie
		graphics.drawRoundRect(10, panel_y, width - 15, panelHeight, 30, 30);

		setColor(titleColor);
		setFont(Font.SIZE_MEDIUM, Font.STYLE_BOLD);

		// narysuj tytul
		graphics.drawString(title, width / 2 + 3, panel_y + 2, Graphics.HCENTER | Graphics.TOP);
		setColor(0);
		// linia pod tytulem
		graphics.drawLine(10, panel_y + 2 + lineHeight + 2, width - 5, panel_y + 2 + lineHeight + 2);


		// narysuj tekst
		for (i = 0; i < visibleCount; i++)
		{
			// Centres the lines in the leftover space: lineHeight 15 and three fitting lines give
			// panelHeight 84 and offset (84-24-15-45)/2 = 0.
			int line_y = text_y + (i * (lineHeight)) + ((panelHeight - 24 - lineHeight) - (visibleCount * lineHeight)) / 2;

			currentLine = (TextLine) (lines.elementAt(i + scrollOffset));

			setFont(currentLine.fontSize, currentLine.fontStyle);
			setColor(textColor);
			graphics.drawString(currentLine.text.trim(), width / 2 + 3 - scrollInset, line_y, Graphics.HCENTER | Graphics.TOP);
		}

		// narysuj pasek scrolowania
		if (scrollInset > 0)
		{
			setColor(0);

			graphics.drawLine(width - 14, text_y, width - 14, (height - panelHeight) / 2 + panelHeight - 15);

			// The divisor is positive because scrollInset is non-zero only when lineCount >
			// visibleCount.
			graphics.fillArc(width - 18, text_y + (((height - panelHeight) / 2 + panelHeight - 42 - lineHeight) * (scrollOffset)) / (lineCount - visibleCount), 8, 8, 0, 360);
		}

	}

        public void keyPressed(int keyCode)
	{
		if (keyCode == Canvas.KEY_NUM6 || keyCode == Canvas.KEY_NUM8)
			scroll(1);

		if (keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.KEY_NUM4)
			scroll(-1);

		if (keyCode == -1 || keyCode == -3)		// up / left arrow
			scroll(-1);

		if (keyCode == -2 || keyCode == -4)		// down / right arrow
			scroll(1);
	}

	private void scroll(int v)
	{
		// Clamp to 0..lineCount - visibleCount, which also keeps paint's elementAt in range; 10
		// lines with 6 visible allow offsets 0 to 4.
		scrollOffset += v;
		if (scrollOffset < 0)
			scrollOffset = 0;

		if (scrollOffset > lineCount - visibleCount)
			scrollOffset = lineCount - visibleCount;

		repaint();
	}

}
