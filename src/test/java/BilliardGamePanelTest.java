/*
 * Drives a real GameCommandHandler as the host would, with a RecordingChat recording sent lines
 * and a GroupFrame holding the table. setUp builds the table from an "i" line and tearDown stops
 * it. Table commands run on the table's queue thread, so tests poll with RecordingChat.waitFor
 * before asserting. Some tests feed the canvas and cue stats mouse events directly.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import base.GroupFrame;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The table's commands and the player's shot, through GameCommandHandler as the host drives it.
 */
public class BilliardGamePanelTest {
    private final RecordingChat chat = new RecordingChat();
    private final GroupFrame frame = new GroupFrame();
    private final GameCommandHandler module = new GameCommandHandler();
    private BilliardGamePanel table;

    @Before
    public void setUp() throws InterruptedException {
        module.init(chat, frame, "billiards");
        // The six coordinates become three balls, the last at -1,-1 and so off the table.
        module.receive(RecordingChat.line("i", "t1", 2, 0, 100, 165, 150, 165, -1, -1));
        table = (BilliardGamePanel) frame.getComponent(0);
        // The balls are set by the queue thread, not by receive, so setUp waits for them.
        RecordingChat.waitFor(() -> table.simulator.getBalls().length == 3);
    }

    @After
    public void tearDown() {
        module.stopTable();
        frame.dispose();
    }

    /** The balls on the ball stack. */
    static Vector stackOf(BallStackPanel stack) {
        // Reflection failures become an AssertionError, so the calling test fails instead of
        // erroring.
        try {
            Field items = BallStackPanel.class.getDeclaredField("items");
            items.setAccessible(true);
            return (Vector) items.get(stack);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private void mouse(java.awt.Component target, int id, int x, int y, int modifiers, int clicks) {
        target.dispatchEvent(new MouseEvent(target, id, System.currentTimeMillis(), modifiers, x, y,
            clicks, false));
    }

    /**
     * Prefixes the positions with "bd". It waits until both the ball count and the empty stack
     * show, because setBoard clears the stack only after setting the balls.
     */
    private void board(Object... positions) throws InterruptedException {
        Object[] fields = new Object[positions.length + 1];
        fields[0] = "bd";
        System.arraycopy(positions, 0, fields, 1, positions.length);
        module.receive(RecordingChat.line(fields));
        RecordingChat.waitFor(() -> table.simulator.getBalls().length == positions.length / 2
            && stackOf(table.ballStack).size() == 0);
    }

    @Test
    public void boardLaysOutTheBallsAndEmptiesTheStack() throws InterruptedException {
        // A ball is put on the stack first, so the check shows that bd empties it.
        table.ballStack.addBall(1, table.simulator.getBalls()[1]);
        board(200, 100, -1, -1);
        BilliardBall[] balls = table.simulator.getBalls();
        assertArrayEquals(new double[] {200, 100}, balls[0].getPosition().getValues(), 0);
        assertTrue(balls[0].isActive());
        // -1,-1 leaves ball 1 inactive.
        assertFalse(balls[1].isActive());
        // setBoard passes these defaults to the simulator, and each new ball is expected to report
        // them.
        assertEquals(BilliardBall.DEFAULT_ROLL_FRICTION, balls[0].getRollFriction(), 0);
        assertEquals(BilliardBall.DEFAULT_SLIDE_FRICTION, balls[0].getSlideFriction(), 0);
    }

    @Test
    public void movingTheMouseShowsThePathToTheFirstContact() {
        int b = BilliardGamePanel.BORDER;
        // The border is added because aimAt subtracts it. The pointer at 300,165 is level with the
        // cue ball at 100,165, so the path runs straight toward ball 1 at 150.
        mouse(table.canvas, MouseEvent.MOUSE_MOVED, 300 + b, 165 + b, 0, 0);
        Vector path = table.canvas.path;
        assertArrayEquals(new double[] {100, 165}, (double[]) path.firstElement(), 0);
        double[] contact = (double[]) path.lastElement();
        // The path stops two radii short of ball 1's centre, where the two balls touch.
        assertEquals(150 - 2 * table.simulator.getBallRadius(), contact[0], 0.01);
        BilliardBall cueBall = table.simulator.getBalls()[0];
        // aimAt restores the balls after simulating, so the cue ball is left unmoved.
        assertArrayEquals(new double[] {100, 165}, cueBall.getPosition().getValues(), 0);
        assertFalse(cueBall.isInMotion());
    }

    @Test
    public void holdingRaisesThePowerAndReleasingShoots() throws InterruptedException {
        int b = BilliardGamePanel.BORDER;
        mouse(table.canvas, MouseEvent.MOUSE_PRESSED, 300 + b, 165 + b, InputEvent.BUTTON1_MASK, 1);
        // The canvas thread raises the level with the seconds held, so 0.4 s lands mid-range.
        // After 1.4 s the level is expected to read exactly 1.0.
        Thread.sleep(400);
        double level = table.powerMeter.getLevel();
        assertTrue(level > 0.1 && level < 0.9);
        Thread.sleep(1000);
        assertEquals(1.0, table.powerMeter.getLevel(), 0);
        mouse(table.canvas, MouseEvent.MOUSE_RELEASED, 300 + b, 165 + b, InputEvent.BUTTON1_MASK, 1);
        // At level 1.0 the speed is MIN_FORCE + 1.0 × (MAX_FORCE - MIN_FORCE) = MAX_FORCE. The aim
        // from 100,165 to 300,165 is 200,0, and the handler adds "b" and "t1" in front of the
        // table's fields.
        assertEquals(RecordingChat.line("b", "t1", "s", 0, TableConstants.MAX_FORCE, 200.0, 0.0),
            chat.lines.lastElement());
        // The shot is also queued locally, so ball 1 starts moving.
        RecordingChat.waitFor(() -> table.simulator.getBalls()[1].isInMotion());
    }

    @Test
    public void aShotPlaysOverTimeAndEndsInTheSimulatorsFinalState() throws InterruptedException {
        // A separate simulator with the same cushions, pockets, ball copies and frictions runs the
        // same shot, giving the expected final positions and duration.
        TableSimulator expected = new TableSimulator();
        expected.setCushions(table.simulator.getCushions());
        expected.setHoles(table.simulator.getHoles());
        BilliardBall[] balls = table.simulator.getBalls().clone();
        for (int i = 0; i < balls.length; i++) balls[i] = balls[i].copy();
        expected.setBalls(balls);
        expected.setElasticity(BilliardBall.DEFAULT_ROLL_FRICTION);
        expected.setTableFriction(BilliardBall.DEFAULT_SLIDE_FRICTION);
        Vector events = new Vector();
        expected.simulateShot(0, 40, DoubleVector.parse("1,0"), events, false);
        double duration = 0;
        // Only double[] entries are events; the ball copies among them are skipped, as play skips
        // them.
        for (Object event : events) if (event instanceof double[]) duration += ((double[]) event)[0];

        long start = System.currentTimeMillis();
        module.receive(RecordingChat.line("s", 0, 40, 1, 0));
        RecordingChat.waitFor(() -> table.playing);
        RecordingChat.waitFor(() -> !table.playing);
        // play paces each event in real time, so the run takes at least the simulated seconds,
        // with 10% margin.
        assertTrue(System.currentTimeMillis() - start >= 900 * duration);
        // Only balls 0 and 1 are compared, since ball 2 is off the table.
        for (int i = 0; i < 2; i++)
            assertArrayEquals(expected.getBalls()[i].getPosition().getValues(),
                table.simulator.getBalls()[i].getPosition().getValues(), 0);
        assertTrue(table.simulator.getBalls()[1].getPosition().getValues()[0] > 150);
    }

    @Test
    public void aPocketedBallGoesOnTheStack() throws InterruptedException {
        board(100, 165, 620, 290);
        // Ball 1 itself is shot along 1,1. Once it is pocketed, play puts it on the stack and it
        // is left inactive.
        module.receive(RecordingChat.line("s", 1, 60, 1, 1));
        RecordingChat.waitFor(() -> stackOf(table.ballStack).size() == 1);
        assertEquals("1", ((BilliardBall) stackOf(table.ballStack).firstElement()).label);
        assertFalse(table.simulator.getBalls()[1].isActive());
    }

    @Test
    public void cueStatsShowAndAPressIsSent() throws InterruptedException {
        module.receive(RecordingChat.line("c", 1, "Bob", 10, 20, 30, 40, 50));
        // The stats are set on the queue thread, so the test waits for the last of the five
        // values.
        RecordingChat.waitFor(() -> table.cueStats.getValue(4) == 50);
        assertEquals(10, table.cueStats.getValue(0), 0);
        // A press fires the listener set in the table's constructor, which sends the action
        // command through the handler.
        mouse(table.cueStats, MouseEvent.MOUSE_PRESSED, 5, 5, InputEvent.BUTTON1_MASK, 1);
        assertEquals(RecordingChat.line("b", "t1", 1, 0, "l"), chat.lines.lastElement());
    }

    @Test
    public void anUnknownCommandIsReportedAndSkipped() throws InterruptedException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // The unknown-command report is expected on System.out, so output is captured and restored
        // in finally.
        System.setOut(new PrintStream(out, true));
        try {
            module.receive("zz");
            // The queue runs in order, so once this command has taken effect, "zz" has been
            // handled.
            module.receive(RecordingChat.line("c", 1, "Bob", 10, 20, 30, 40, 50));
            RecordingChat.waitFor(() -> table.cueStats.getValue(4) == 50);
        } finally {
            System.setOut(console);
        }
        assertTrue(out.toString().contains("zz"));
    }
}
