/*
 * Checks BilliardBall's physics against hand-worked numbers, using balls from
 * TableSimulatorTest.ball. Rolling balls decelerate at 12.3 per second squared. Each time-to-event
 * method is solved against that deceleration. Bounces and collisions return the speed along the
 * line of impact. A last test checks DoubleVector's parsing and arithmetic.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * BilliardBall's motion, bounces, collisions and times to events, and DoubleVector's parsing.
 */
public class BilliardBallTest {

    /**
     * Sets speed and spin equal and the state to ROLL, so every test starts from pure rolling.
     */
    private static BilliardBall rolling(double x, double y, double speed, String direction) {
        BilliardBall ball = TableSimulatorTest.ball(x, y);
        ball.setMotion(speed, speed, DoubleVector.parse(direction));
        ball.setState(BilliardBall.ROLL);
        return ball;
    }

    @Test
    public void advanceMovesWithConstantDeceleration() {
        BilliardBall ball = rolling(0, 0, 100, "1,0");
        // After one second, speed 100 drops to 87.7, so the deceleration is 12.3. The distance is
        // 100 - 12.3 / 2 = 93.85, and spin stays equal to speed.
        ball.advance(1);
        assertArrayEquals(new double[] { 93.85, 0 }, ball.getPosition().getValues(), 1e-9);
        assertEquals(87.7, ball.getSpeed(), 1e-9);
        assertEquals(87.7, ball.getSpin(), 1e-9);
    }

    @Test
    public void timeToStateChangeForEachMotion() {
        BilliardBall ball = rolling(0, 0, 100, "1,0");
        // Rolling stops when 100 falls to zero at 12.3 per second, after 100 / 12.3 ≈ 8.13 s.
        assertEquals(100 / 12.3, ball.timeToStateChange(), 1e-9);
        assertEquals(BilliardBall.STOP, ball.lastEventType);
        ball.setMotion(100, 0, DoubleVector.parse("1,0"));
        ball.setState(BilliardBall.SLIDE);
        // A ball sliding at 100 with no spin takes about 0.1013 s to reach rolling.
        assertEquals(0.1013, ball.timeToStateChange(), 1e-4);
        assertEquals(BilliardBall.ROLL, ball.lastEventType);
        ball.setMotion(100, -10, DoubleVector.parse("1,0"));
        ball.setState(BilliardBall.ANTI_ACCELERATE);
        // With spin -10, the time is the spin's size over 123 × ROLL_SLIDE_RATIO.
        assertEquals(10 / (123 * BilliardBall.ROLL_SLIDE_RATIO), ball.timeToStateChange(), 1e-9);
        assertEquals(2, ball.lastEventType);
    }

    @Test
    public void updateStateFollowsSpeedAndSpin() {
        BilliardBall ball = TableSimulatorTest.ball(0, 0);
        // Each pair is speed and spin. Equal values give ROLL, lower spin SLIDE, negative spin
        // ANTI_ACCELERATE, higher spin ACCELERATE, and both zero STOP.
        double[][] motions = { { 5, 5 }, { 5, 2 }, { 5, -2 }, { 5, 8 }, { 0, 0 } };
        int[] states = { BilliardBall.ROLL, BilliardBall.SLIDE, BilliardBall.ANTI_ACCELERATE,
            BilliardBall.ACCELERATE, BilliardBall.STOP };
        for (int i = 0; i < states.length; i++) {
            ball.setMotion(motions[i][0], motions[i][1], DoubleVector.parse("1,0"));
            ball.updateState();
            assertEquals(states[i], ball.getState());
        }
    }

    @Test
    public void bounceOffLineReversesTheAcrossPartAndGivesItsSpeed() {
        BilliardBall ball = rolling(0, 0, 200, "1,0");
        // Head-on into a vertical cushion, the whole 200 is across the line. It is returned, the
        // direction flips to -1,0 and the speed is scaled by IMPACT_LOSS.
        assertEquals(200, ball.bounceOffLine(new Cushion(10, -50, 10, 50)), 1e-9);
        assertArrayEquals(new double[] { -1, 0 }, ball.getVelocityDirection().getValues(), 1e-9);
        assertEquals(200 * BilliardBall.IMPACT_LOSS, ball.getSpeed(), 1e-9);

        ball = rolling(0, 0, 100, "1,1");
        // At 45 degrees, only the across part, 100 / √2 ≈ 70.71, is returned. Only x reverses, so
        // the ball leaves moving left and still down.
        assertEquals(100 / Math.sqrt(2), ball.bounceOffLine(new Cushion(10, -50, 10, 50)), 1e-9);
        double[] direction = ball.getVelocityDirection().getValues();
        assertTrue(direction[0] < 0 && direction[1] > 0);

        ball = rolling(0, 0, 100, "1,0");
        // A point straight ahead takes the full 100 and sends the ball back along -1,0.
        assertEquals(100, ball.bounceOffPoint(DoubleVector.parse("9.5,0")), 1e-9);
        assertArrayEquals(new double[] { -1, 0 }, ball.getVelocityDirection().getValues(), 1e-9);
    }

    @Test
    public void collideWithPassesTheMotionAlongTheLineOfCentres() {
        BilliardBall cueBall = rolling(0, 0, 100, "1,0"), target = TableSimulatorTest.ball(19, 0);
        // The target gets 100 × (1 + 0.7) / 2 = 85 along the line of centres, leaving the cue ball
        // under 15.
        assertEquals(100, cueBall.collideWith(target, 0.7), 1e-9);
        assertArrayEquals(new double[] { 1, 0 }, target.getVelocityDirection().getValues(), 1e-9);
        assertEquals(85, target.getSpeed(), 1e-9);
        assertTrue(cueBall.getSpeed() < 15);

        cueBall = rolling(0, 0, 100, "1,0");
        target = TableSimulatorTest.ball(40, 0);
        // With the target 40 away, the call returns 0 and the cue ball's speed reads 0 afterwards.
        assertEquals(0, cueBall.collideWith(target, 0.7), 0);
        assertEquals(0, cueBall.getSpeed(), 0);
    }

    @Test
    public void timesToCollisionCushionPointAndPocket() {
        BilliardBall ball = rolling(0, 0, 100, "1,0");
        // Contact comes when the moving centre reaches 31, that is 19 short of the target at 50.
        double t = ball.timeToCollision(TableSimulatorTest.ball(50, 0), 10);
        assertEquals(31, ball.positionAt(t)[0], 1e-6);
        // A time limit of half the contact time, or a target behind the ball, gives infinity.
        assertEquals(Double.POSITIVE_INFINITY, ball.timeToCollision(TableSimulatorTest.ball(50, 0), t / 2), 0);
        assertEquals(Double.POSITIVE_INFINITY, ball.timeToCollision(TableSimulatorTest.ball(-50, 0), 10), 0);

        // The centre travels 90.5 toward the cushion at x 100. The time is the smaller root of
        // 100t - 12.3t²/2 = 90.5.
        double toLine = (100 - Math.sqrt(100 * 100 - 2 * 12.3 * 90.5)) / 12.3;
        assertEquals(toLine, ball.timeToLine(new Cushion(100, -50, 100, 50)), 1e-9);
        // A cushion parallel to the motion is never reached.
        assertEquals(Double.POSITIVE_INFINITY, ball.timeToLine(new Cushion(0, 20, 100, 20)), 0);
        assertEquals(ball.timeToLine(new Cushion(100, -50, 100, 50)),
            ball.timeToPoint(DoubleVector.parse("100,0")), 1e-6);
        // The centre reaches the edge of a pocket of radius 20 centred at 100 after travelling 80.
        double toPocket = (100 - Math.sqrt(100 * 100 - 2 * 12.3 * 80)) / 12.3;
        assertEquals(toPocket, ball.timeToCircle(new Pocket(100, 0, 20)), 1e-9);
    }

    @Test
    public void doubleVectorParsesAndRejectsMismatchedSizes() {
        // A non-numeric field reads as 0, and an empty field between commas is skipped.
        assertArrayEquals(new double[] { 3, 0 }, DoubleVector.parse("3,x").getValues(), 0);
        assertArrayEquals(new double[] { 1, 2 }, DoubleVector.parse("1,,2").getValues(), 0);
        assertArrayEquals(new double[] { -1, -1 }, DoubleVector.parse("-1,-1").getValues(), 0);
        // Subtracting vectors of different sizes gives null.
        assertNull(DoubleVector.parse("1,2").minus(DoubleVector.parse("1,2,3")));
        assertArrayEquals(new double[] { 6, 8 },
            DoubleVector.parse("3,4").normalize(10).getValues(), 1e-9);
        assertArrayEquals(new double[] { 0, 1 },
            DoubleVector.parse("1,0").perpendicular().getValues(), 0);
    }
}
