package unnamed;

// klasa przechowujaca pojedyncza linie tekstu wraz z parametrami czcionki
public final class TextLine
{
	/**
	 * Text is stored as given; TextPanel passes it trimmed and trims it again when drawing.
	 */
	public String text;
	public int fontStyle;
	public int fontSize;
        
	public TextLine(TextPanel parent, String t, int fontSize, int fontStyle)
	{	
		text = t;

		this.fontStyle = fontStyle;
		this.fontSize = fontSize;
	}
}
