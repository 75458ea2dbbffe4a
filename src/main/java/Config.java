/*
 * Holds the text area's colors and font in static fields that stay null until init runs, which
 * sets black on white and fills in defaults.
 */
import java.awt.Color;
import java.awt.Font;

class Config {
    private static Color textAreaFG;
    private static Color textAreaBG;
    private static Font textAreaFont;

    public static void init(String fontName, int fontSize) {
        textAreaFG = Color.black;
        textAreaBG = Color.white;
	fontName = (fontName == null ? "Serif" : fontName);
	// A size of zero or less falls back to 14, so init(null, 0) gives plain 14-point Serif.
	fontSize = (fontSize > 0 ? fontSize : 14);
        textAreaFont = new Font(fontName, Font.PLAIN, fontSize);
    }

    public final static Color getTextAreaFG() { return textAreaFG; }
    public final static Color getTextAreaBG() { return textAreaBG; }
    public final static Font getTextAreaFont() { return textAreaFont; }
}
