/*
 * Exercises TableSimulator on a small layout with one cushion along y 0 from x 50 to 350 and one
 * pocket at (380, 100). Shots append double-array events to a shared vector: index 1 holds the
 * kind and indices 2 and 3 hold two indices. Kind 5 marks state changes, and the tests trigger
 * kinds 1 to 4 through a ball contact, the cushion's span, the space just past the cushion's end,
 * and the pocket. Other tests cover serialization, non-destructive runs, aimed paths, scoring,
 * friction propagation and shot timings.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.StringTokenizer;
import java.util.Vector;

import org.junit.Test;

/**
 * TableSimulator as its callers use it, on a stretch of table with one cushion and one pocket.
 */
public class TableSimulatorTest {
    private final TableSimulator table = new TableSimulator();
    private final Vector events = new Vector();

    static BilliardBall ball(double x, double y) {
        // The first argument is 9.5. In the scoring test, a ball at y 9.5 sits exactly that far
        // from the cushion line at y 0.
        BilliardBall ball = new BilliardBall(9.5, java.awt.Color.red, null, null, null);
        ball.setPosition(DoubleVector.parse(x + "," + y));
        ball.setActive(true);
        return ball;
    }

    private void lay(BilliardBall... balls) {
        // Every call replaces the cushions, pocket and balls, so a test can lay out a fresh table
        // between shots.
        table.setCushions(new Cushion[] { new Cushion(50, 0, 350, 0) });
        table.setHoles(new Pocket[] { new Pocket(380, 100, 19) });
        table.setBalls(balls);
        // Elasticity takes the default roll friction and table friction takes the default slide
        // friction. Each setter passes its value on to every ball.
        table.setElasticity(BilliardBall.DEFAULT_ROLL_FRICTION);
        table.setTableFriction(BilliardBall.DEFAULT_SLIDE_FRICTION);
    }

    /** Simulates the shot and returns the first event that is not a state change. */
    private int[] firstImpact(int ball, double speed, String direction) {
        // The first entry must be a kind 5 record. Entries that are not double arrays are skipped
        // along with kind 5.
        table.simulateShot(ball, speed, DoubleVector.parse(direction), events, false);
        assertEquals(5, (int) ((double[]) events.firstElement())[1]);
        for (Object entry : events) {
            if (!(entry instanceof double[]) || (int) ((double[]) entry)[1] == 5) continue;
            double[] event = (double[]) entry;
            return new int[] { (int) event[1], (int) event[2], (int) event[3] };
        }
        throw new AssertionError("no impact");
    }

    @Test
    public void simulateShotRecordsEachKindOfEvent() {
        lay(ball(100, 100), ball(150, 100));
        // Ball 0 at (100, 100) shot right at 60 hits ball 1 at (150, 100), giving kind 1 with
        // indices 0 and 1. Ball 1 ends beyond x 150.
        assertArrayEquals(new int[] { 1, 0, 1 }, firstImpact(0, 60, "1,0"));
        assertTrue(table.getBalls()[1].getPosition().getValues()[0] > 150);
        lay(ball(200, 50));
        // A ball at (200, 50) moving up meets the cushion inside its span from x 50 to 350, giving
        // kind 2.
        assertArrayEquals(new int[] { 2, 0, 0 }, firstImpact(0, 100, "0,-1"));
        lay(ball(45, 50));
        // At x 45 the ball is just left of the cushion's end at x 50 yet within 9.5 of it, giving
        // kind 3.
        assertArrayEquals(new int[] { 3, 0, 0 }, firstImpact(0, 100, "0,-1"));
        lay(ball(100, 100), ball(300, 100));
        // Ball 1 rolling right from (300, 100) reaches the pocket at (380, 100), giving kind 4
        // with ball 1 and pocket 0. The ball is then inactive.
        assertArrayEquals(new int[] { 4, 1, 0 }, firstImpact(1, 60, "1,0"));
        assertFalse(table.getBalls()[1].isActive());
    }

    @Test
    public void serializeWritesTheImpactsAndTheFinalPositions() {
        lay(ball(100, 100), ball(300, 100));
        table.simulateShot(1, 60, DoubleVector.parse("1,0"), events, false);
        // The text is the prefix, the number of impacts (1), each impact as kind and indices
        // (4,1,0), then each ball's final x,y, with -1,-1 for the pocketed ball. tokenize gives
        // the same fields without the prefix: 1 followed by 7 more.
        assertEquals("p,1,4,1,0,100.0,100.0,-1,-1", table.serialize("p", ",", events));
        StringTokenizer tokens = table.tokenize(events, ",");
        assertEquals("1", tokens.nextToken());
        assertEquals(7, tokens.countTokens());
    }

    @Test
    public void runSimulationLeavesTheTableAsItWas() {
        BilliardBall cueBall = ball(100, 100);
        lay(cueBall, ball(150, 100));
        cueBall.setMotion(60, 0, DoubleVector.parse("1,0"));
        cueBall.setState(BilliardBall.SLIDE);
        // runSimulation records more than three events but leaves the balls as they were: the same
        // objects, ball 0 at (100, 100) with speed 60, and ball 1 at (150, 100).
        table.runSimulation(events);
        assertTrue(events.size() > 3);
        assertSame(cueBall, table.getBalls()[0]);
        assertArrayEquals(new double[] { 100, 100 }, cueBall.getPosition().getValues(), 0);
        assertEquals(60, cueBall.getSpeed(), 0);
        assertArrayEquals(new double[] { 150, 100 }, table.getBalls()[1].getPosition().getValues(), 0);
    }

    @Test
    public void simulateAimedShotGivesThePathToTheFirstContactOrStop() {
        lay(ball(100, 150), ball(200, 150));
        // Ball 0 meets ball 1 when its centre reaches 200 − 2 × 9.5 = 181. That is the last of two
        // recorded points, and hitting something returns false.
        assertFalse(table.simulateAimedShot(0, 200, 0, DoubleVector.parse("1,0"), events, false));
        assertEquals(2, events.size());
        assertEquals(181, ((double[]) events.lastElement())[0], 1e-4);

        lay(ball(100, 150));
        // Alone and at 20, ball 0 stops between x 100 and 150. The call returns true, and the last
        // point equals the ball's stored position.
        assertTrue(table.simulateAimedShot(0, 20, 0, DoubleVector.parse("1,0"), events, false));
        double[] stop = (double[]) events.lastElement();
        assertArrayEquals(table.getBalls()[0].getPosition().getValues(), stop, 0);
        assertTrue(stop[0] > 100 && stop[0] < 150);
    }

    @Test
    public void simulateAimedShotHandsAPocketedBallToTheListener() {
        Vector pocketed = new Vector();
        int[] repaints = { 0 };
        table.setListener((pocket, ball) -> pocketed.add(ball));
        table.setView(() -> repaints[0]++);
        lay(ball(300, 100));
        // With the last argument true, the pocketed ball is handed to the listener once and the
        // view repaints once. The call still returns false.
        assertFalse(table.simulateAimedShot(0, 60, 0, DoubleVector.parse("1,0"), events, true));
        assertEquals(1, pocketed.size());
        assertSame(table.getBalls()[0], pocketed.firstElement());
        assertEquals(1, repaints[0]);
    }

    /** Applies the given impact of ball 0 moving right at the speed and returns its score. */
    private int score(int shotType, double speed) {
        // For type 2 the ball moves toward y 0, and the target is index 0, the only cushion.
        // Otherwise it moves right toward ball 1.
        table.getBalls()[0].setMotion(speed, speed, DoubleVector.parse(shotType == 2 ? "0,-1" : "1,0"));
        table.getBalls()[0].setState(BilliardBall.ROLL);
        table.setShotType(shotType);
        table.setBallIndex(0);
        table.setTargetIndex(shotType == 2 ? 0 : 1);
        return table.recordEvent(events);
    }

    @Test
    public void recordEventScoresBallAndCushionImpacts() {
        lay(ball(100, 100), ball(120, 100));
        // Scores fall with speed. For a ball impact, 500 scores 2, 100 scores 1 and 10 scores 0.
        // For the cushion, 200 scores 1 and 40 scores 0.
        assertEquals(2, score(1, 500));
        lay(ball(100, 100), ball(120, 100));
        assertEquals(1, score(1, 100));
        lay(ball(100, 100), ball(120, 100));
        assertEquals(0, score(1, 10));
        // After three recordEvent calls the shared vector holds 6 entries.
        assertEquals(6, events.size());

        lay(ball(200, 9.5));
        assertEquals(1, score(2, 200));
        lay(ball(200, 9.5));
        assertEquals(0, score(2, 40));
    }

    @Test
    public void elasticityAndTableFrictionReachEveryBall() {
        BilliardBall first = ball(0, 0), last = ball(50, 0);
        // The null slot in the middle does not stop the values from reaching the balls on both
        // sides.
        table.setBalls(new BilliardBall[] { first, null, last });
        table.setElasticity(5);
        table.setTableFriction(7);
        for (BilliardBall ball : new BilliardBall[] { first, last }) {
            assertEquals(5, ball.getRollFriction(), 0);
            assertEquals(7, ball.getSlideFriction(), 0);
        }
    }

    @Test
    public void rollingAndSlidingTimesForAShot() {
        lay();
        // The shot gives 50 for index 2 and 0 for every other index. With lay's default frictions,
        // this yields about 103.86 rolling time and 15.29 sliding time.
        Shot shot = index -> index == 2 ? 50 : 0;
        assertEquals(103.86, table.rollingTimeFor(shot), 0.01);
        assertEquals(15.29, table.slidingTimeFor(shot), 0.01);
    }
}
