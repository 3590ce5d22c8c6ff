// Stand-in for the group-chat host's text panel, of which the module uses the trend drawing.
package base;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

public class TextPanel {
    /** Fills the area width by height with a vertical gradient from top to bottom. */
    public static void drawTrend(Graphics g, int width, int height, Color top, Color bottom) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setPaint(new GradientPaint(0, 0, top, 0, height, bottom));
        g2.fillRect(0, 0, width, height);
    }
}
