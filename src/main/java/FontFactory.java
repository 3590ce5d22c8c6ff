import java.awt.Font;

/**
 * Fonts for the panels' text.
 */
public class FontFactory {
    /**
     * Returns the font of the given style and size in a plain family.
     */
    public static Font getFont(boolean bold, boolean italic, int size) {
        return new Font(Font.SANS_SERIF,
            (bold ? Font.BOLD : Font.PLAIN) | (italic ? Font.ITALIC : Font.PLAIN), size);
    }
}
