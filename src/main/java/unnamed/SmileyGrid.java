package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Siatka wybieralnych pozycji (ikona, nazwa). Tryb 0: jedna pozycja w wierszu, z ikona i nazwa
 * (lista rozmow); domyslnie buzki w siatce, z nazwa wybranej pozycji pod nimi (lista kontaktow).
 */
public final class SmileyGrid {
	private Vector icons;
	private Vector names;
	private int mode;		// 0 - wiersze, 1 - siatka
	private int selected;	// indeks wybranej pozycji
	private int firstRow;	// pierwszy widoczny wiersz

	public SmileyGrid() {
		icons = new Vector();
		names = new Vector();
		mode = 1;
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}

	public final void add(Image icon, String name) {
		icons.addElement(icon);
		names.addElement(name);
	}

	// The cursor is kept, so a rebuilt grid keeps its selection; draw clamps it.
	public final void clear() {
		icons.removeAllElements();
		names.removeAllElements();
	}

	public final void reset() {
		selected = 0;
		firstRow = 0;
	}

	// przesuwa kursor, z zawinieciem na obu koncach
	public final void move(int step) {
		int count = names.size();
		if (count > 0)
			selected = ((selected + step) % count + count) % count;
	}

	/**
	 * Rysuje siatke w prostokacie (x, y, w, h).
	 * @return nazwa wybranej pozycji (ten sam obiekt String, ktory dodano), "" gdy pusto
	 */
	public final String draw(Graphics g, int x, int y, int w, int h) {
		int count = names.size();
		if (count == 0)
			return "";
		// Clamps a cursor left past the end after clear and a shorter rebuild.
		if (selected >= count)
			selected = count - 1;

		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		g.setFont(font);
		int icon = 16;
		// The first icon sets the size of every cell, or 16 when it is null.
		if (icons.elementAt(0) != null)
			icon = ((Image) icons.elementAt(0)).getHeight();

		// wymiary komorki: wiersz na cala szerokosc albo kwadrat buzki
		int cols = 1;
		int cellW = w;
		int cellH = Math.max(icon, font.getHeight()) + 4;
		int nameH = 0;
		if (mode != 0) {
			cellW = icon + 8;
			cellH = icon + 8;
			// Example: w 128 and icon 16 give 24-pixel cells and 5 columns, centred with a 4-pixel
			// margin.
			cols = Math.max(1, w / cellW);
			nameH = font.getHeight() + 4;
		}
		// At least one row even when h is too small, so the selected item is still drawn.
		int rows = Math.max(1, (h - nameH) / cellH);

		// wybrana pozycja zawsze widoczna
		int row = selected / cols;
		// Scrolls only as far as needed to bring the selected row into view.
		if (row < firstRow)
			firstRow = row;
		if (row >= firstRow + rows)
			firstRow = row - rows + 1;

		int left = x + (w - cols * cellW) / 2;
		for (int i = firstRow * cols; i < count && i < (firstRow + rows) * cols; i++) {
			int cx = left + (i % cols) * cellW;
			int cy = y + (i / cols - firstRow) * cellH;
			Image image = (Image) icons.elementAt(i);
			if (i == selected) {
				g.setColor(0x00a5ff95);
				g.fillRoundRect(cx, cy, cellW, cellH, 10, 10);
			} else if (mode != 0) {
				g.setColor(0x00cccccc);
				g.drawRoundRect(cx + 1, cy + 1, cellW - 2, cellH - 2, 10, 10);
			}
			if (mode == 0) {
				if (image != null)
					g.drawImage(image, cx + 2, cy + cellH / 2, Graphics.LEFT | Graphics.VCENTER);
				g.setColor(i == selected ? 0 : 0x00aaaaaa);
				g.drawString((String) names.elementAt(i), cx + icon + 6, cy + 2, Graphics.LEFT | Graphics.TOP);
			} else if (image != null) {
				g.drawImage(image, cx + cellW / 2, cy + cellH / 2, Graphics.HCENTER | Graphics.VCENTER);
			}
		}

		String name = (String) names.elementAt(selected);
		if (mode != 0) {
			g.setColor(0);
			// In grid mode the name goes just below the last visible row.
			g.drawString(name, x + w / 2, y + rows * cellH + 2, Graphics.HCENTER | Graphics.TOP);
		}
		return name;
	}
}
