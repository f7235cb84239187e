/*
 * Gives Canvas subclasses the canvas size, captured once at construction, and helpers for colour,
 * system font and full-area fill. These draw through graphics, which a subclass must set first.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class BaseCanvas extends Canvas {
	
	public Graphics graphics;
	public int width;
	public int height;
	
	public BaseCanvas() {
		width = this.getWidth();
		height = this.getHeight();
	}

	public final void setColor(int rgb){
		graphics.setColor(rgb);
	}
	
	public final void clearBackground(){
		graphics.fillRect(0,0,width,height);
	}
	
	public final void setFont(int size, int style){
		graphics.setFont(Font.getFont(Font.FACE_SYSTEM, style, size));
	}
}
