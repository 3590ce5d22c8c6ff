/*
 * Drives GameCommandHandler the way the host does: init registers it with a RecordingChat and a
 * GroupFrame, and receive feeds it NUL-separated lines from the server. System.out is swapped for
 * a buffer so the module's console reports can be searched, then restored in tearDown. Tables are
 * opened through openTable, and the checks read the frame's children, the lines the chat recorded
 * and the buffered console.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import base.GroupChat;
import base.GroupFrame;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The module as the host drives it: init, receive, stopTable and the calls back to the host.
 */
public class GameCommandHandlerTest {
    private final RecordingChat chat = new RecordingChat();
    private final GroupFrame frame = new GroupFrame();
    private final GameCommandHandler module = new GameCommandHandler();
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Holds the real System.out between setUp and tearDown.
     */
    private PrintStream console;

    @Before
    public void setUp() {
        console = System.out;
        // Autoflush makes each println reach the buffer at once. Redirecting before init also
        // captures anything printed during init.
        System.setOut(new PrintStream(out, true));
        module.init(chat, frame, "billiards");
    }

    @After
    public void tearDown() {
        // Runs after every test, including those that open no table.
        module.stopTable();
        frame.dispose();
        System.setOut(console);
    }

    private BilliardGamePanel openTable(Object... board) throws InterruptedException {
        // The line is "i", table id "t1", 2, 0, then the board as x,y pairs. For example,
        // openTable(100, 100) sends i, t1, 2, 0, 100, 100 joined by NUL.
        Object[] fields = new Object[4 + board.length];
        fields[0] = "i"; fields[1] = "t1"; fields[2] = 2; fields[3] = 0;
        System.arraycopy(board, 0, fields, 4, board.length);
        module.receive(RecordingChat.line(fields));
        BilliardGamePanel table = (BilliardGamePanel) frame.getComponent(0);
        // Polls until the simulator holds one ball per coordinate pair, since the balls may appear
        // after receive returns. Two coordinates give one ball.
        RecordingChat.waitFor(() -> table.simulator.getBalls().length == board.length / 2);
        return table;
    }

    @Test
    public void loadingAndInitRegisterTheModuleWithTheHost() {
        assertEquals("billiards", frame.getTitle());
        // The expected resource name is the three ResourceKeys parts concatenated. Only
        // loadResources adds to loadedResources.
        assertTrue(GroupChat.loadedResources.contains(GroupChat.decodeForObfuscatorBug(
            ResourceKeys.prefix + ResourceKeys.middle + ResourceKeys.suffix)));
    }

    @Test
    public void initLineOpensTheTableOnceAndAcknowledges() throws InterruptedException {
        BilliardGamePanel table = openTable(100, 100);
        assertSame(frame, table.getParent());
        // A second init line for t1 reloads the open panel's board with two balls instead of
        // adding a panel. The frame keeps one child, the original.
        openTable(100, 100, 200, 150);
        assertEquals(1, frame.getComponentCount());
        assertSame(table, frame.getComponent(0));
        // Each init line is answered with b, t1 and h joined by NUL, identically both times.
        assertEquals(RecordingChat.line("b", "t1", "h"), chat.lines.get(0));
        assertEquals(chat.lines.get(0), chat.lines.get(1));
    }

    @Test
    public void otherLinesGoToTheOpenTableOrAreReported() throws InterruptedException {
        // With no table open, a "c" line is only reported on the console.
        module.receive(RecordingChat.line("c", 0, "Ann", 1, 2, 3, 4, 5));
        assertTrue(out.toString().contains("ERROR: Received Command for nonexistent Billardtable."));
        BilliardGamePanel table = openTable(100, 100);
        // Once a table is open, the same line reaches it: its fifth number, 5, appears at index 4
        // of the panel's cue stats.
        module.receive(RecordingChat.line("c", 0, "Ann", 1, 2, 3, 4, 5));
        RecordingChat.waitFor(() -> table.cueStats.getValue(4) == 5);
    }

    @Test
    public void finishClosesTheTableAndForgetsIt() throws InterruptedException {
        BilliardGamePanel table = openTable(100, 100);
        module.receive("f");
        // After "f", both table threads must end within the join timeouts, and the panel must
        // leave the frame.
        table.thread.join(2000);
        table.canvas.thread.join(2000);
        assertFalse(table.thread.isAlive() || table.canvas.thread.isAlive());
        assertEquals(0, frame.getComponentCount());
        // A later "bd" line finds no table and is reported.
        module.receive(RecordingChat.line("bd", 100, 100));
        assertTrue(out.toString().contains("nonexistent Billardtable"));
    }

    @Test
    public void stopTableEndsBothThreadsWithoutForce() throws InterruptedException {
        BilliardGamePanel table = openTable(100, 100);
        module.stopTable();
        // stopRequests stays 0 and no "Killing" text is printed, yet both threads end within 500
        // ms.
        assertEquals(0, table.stopRequests);
        table.thread.join(500);
        table.canvas.thread.join(500);
        assertFalse(table.thread.isAlive() || table.canvas.thread.isAlive());
        assertFalse(out.toString().contains("Killing"));
    }

    @Test
    public void sendBroadcastsToTheTable() throws InterruptedException {
        openTable(100, 100);
        // send frames the text as a "b" line for t1, just like the init acknowledgement.
        module.send("x");
        assertEquals(RecordingChat.line("b", "t1", "x"), chat.lines.lastElement());
    }

    @Test
    public void loadImageGivesTheHostsImage() {
        java.awt.Image image = module.loadImage("pics/table/bar_ok0.gif");
        assertNotNull(image);
        assertEquals(8, image.getWidth(null));
    }

    @Test
    public void placeBallMovesToTheParsedLocation() {
        // The chat receives a location whose text is the given string, with the unique flag set.
        module.placeBall("room 7");
        assertEquals("room 7", chat.location.toString());
        assertTrue(chat.unique);
    }
}
