/*
 * Tests PowerMeter's level, its bounds and its frame flash. The meter comes from a module
 * initialised with a plain GroupChat and no frame. frameColor paints the meter into a 20 by 100
 * image and samples the pixel at x 0, y 50 to read the frame colour.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import base.GroupChat;

import java.awt.Color;
import java.awt.Frame;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * PowerMeter's level, bounds and flash.
 */
public class PowerMeterTest {
    private final PowerMeter meter = meter();

    private static PowerMeter meter() {
        GameCommandHandler main = new GameCommandHandler();
        main.init(new GroupChat(), null, "billiards");
        return new PowerMeter(main, 20, 100);
    }

    @Test
    public void levelIsCappedAtOne() {
        meter.setLevel(1.5);
        // Levels above 1 are cut to 1, and a level inside the range is kept exactly.
        assertEquals(1, meter.getLevel(), 0);
        meter.setLevel(0.25);
        assertEquals(0.25, meter.getLevel(), 0);
    }

    @Test
    public void boundsAreOrderedAndClampedAndGiveTheGaps() {
        meter.setLevel(0.5);
        // The bounds are passed high first. The gaps show the smaller bound minus the level (0.3 −
        // 0.5 = −0.2) and the level minus the larger bound (0.5 − 0.6 = −0.1).
        meter.setBounds(0.6, 0.3);
        assertEquals(0.3 - 0.5, meter.getUpperGap(), 1e-9);
        assertEquals(0.5 - 0.6, meter.getLowerGap(), 1e-9);
        // −0.5 and 2 are clamped to 0 and 1, giving gaps of −0.5 and −0.5.
        meter.setBounds(-0.5, 2);
        assertEquals(0 - 0.5, meter.getUpperGap(), 1e-9);
        assertEquals(0.5 - 1, meter.getLowerGap(), 1e-9);
    }

    private Color frameColor() {
        BufferedImage image = new BufferedImage(20, 100, BufferedImage.TYPE_INT_RGB);
        meter.paint(image.getGraphics());
        return new Color(image.getRGB(0, 50));
    }

    @Test
    public void theFrameFlashesAndFades() throws InterruptedException {
        Frame frame = new Frame();
        frame.add(meter);
        // pack makes the frame displayable before the meter is painted and flashed.
        frame.pack();
        try {
            meter.setSize(20, 100);
            assertEquals(Color.black, frameColor());
            meter.startFlash();
            // startFlash turns the frame colour to (250, 0, 0) at once.
            assertEquals(new Color(250, 0, 0), frameColor());
            meter.endFlash();
            // After endFlash the red fades over time instead of snapping back. 300 ms later it
            // lies strictly between 0 and 250.
            Thread.sleep(300);
            int red = frameColor().getRed();
            assertTrue(red > 0 && red < 250);
        } finally {
            // Disposing in finally releases the window even when an assertion fails.
            frame.dispose();
        }
    }
}
