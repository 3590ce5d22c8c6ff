/*
 * Checks the stack of pocketed balls through its private items vector, which
 * BilliardGamePanelTest.stackOf reads by reflection, so every assertion sees the panel's own list.
 * The first test covers adding, removing by ball number and clearing. The second covers where an
 * added ball starts and how painting brings it to rest.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.util.Vector;

import org.junit.Test;

/**
 * BallStackPanel's stack of pocketed balls.
 */
public class BallStackPanelTest {
    private final BallStackPanel stack = new BallStackPanel(null, 30, 100, 9.5);
    private final Vector items = BilliardGamePanelTest.stackOf(stack);

    @Test
    public void ballsAreAddedAsCopiesAndRemovedByNumber() {
        BilliardBall three = TableSimulatorTest.ball(1, 2);
        // The stack is expected to hold a copy of the ball, not the ball itself, and the copy is
        // expected to be inactive.
        stack.addBall(3, three);
        stack.addBall(5, TableSimulatorTest.ball(1, 2));
        assertEquals(2, items.size());
        BilliardBall copy = (BilliardBall) items.firstElement();
        assertNotSame(three, copy);
        assertFalse(copy.isActive());
        // Removing a number that is not on the stack leaves both entries in place.
        stack.removeBall(9);
        assertEquals(2, items.size());
        stack.removeBall(3);
        assertEquals(1, items.size());
        // After ball 3 is removed, the one left is the entry for ball 5, not the first copy.
        assertNotSame(copy, items.firstElement());
        stack.clear();
        // The stack is fetched again rather than read through items, so the check holds whether
        // clear empties the old vector or installs a new one.
        assertEquals(0, BilliardGamePanelTest.stackOf(stack).size());
    }

    @Test
    public void aBallSettlesOneSpacingAboveTheBottom() {
        stack.setSpacing(4.5);
        Frame frame = new Frame();
        frame.add(stack);
        frame.pack();
        try {
            stack.setSize(30, 100);
            stack.addBall(1, TableSimulatorTest.ball(1, 2));
            BilliardBall ball = (BilliardBall) items.firstElement();
            // x is the middle of the 30-wide panel, 15; y starts 10 below its resting height of
            // 100 - 5 = 95, so at 105.
            assertArrayEquals(new double[] { 15, 100 - 5 + 10 }, ball.getPosition().getValues(), 0);
            BufferedImage image = new BufferedImage(30, 100, BufferedImage.TYPE_INT_RGB);
            // Only paint calls happen between the two position checks, so painting is what moves
            // the ball; twelve calls bring it to rest at 95.
            for (int i = 0; i < 12; i++) stack.paint(image.getGraphics());
            assertEquals(100 - 5, ball.getPosition().getValues()[1], 0);
        } finally {
            // The frame is disposed even when an assertion fails.
            frame.dispose();
        }
    }
}
