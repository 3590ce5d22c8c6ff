/*
 * Exercises CueStatsPanel through its public calls. setCueStats feeds five values that getValue
 * reads back, getLabel maps an index to a string-table entry, and mouse presses become action
 * events for the listener set with setActionListener. Each test builds its own panel with fixed
 * arguments.
 */
import static org.junit.Assert.assertEquals;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import org.junit.Test;

/**
 * CueStatsPanel's values, labels and presses.
 */
public class CueStatsPanelTest {
    private final CueStatsPanel panel = new CueStatsPanel(241, 139, null, null);

    @Test
    public void valuesOutsideTheRangeAreKeptOut() {
        panel.setCueStats("Ann", null, new int[] { 10, 20, 30, 40, 50 }, 2, 3, null);
        // The second call mixes out-of-range values with the edge values 0 and 100. Index 0 keeps
        // 10 and index 1 keeps 20, while 0, 100 and 7 are taken, so the accepted range is 0 to 100
        // inclusive.
        panel.setCueStats("Ann", null, new int[] { -1, 101, 0, 100, 7 }, 2, 3, null);
        int[] expected = { 10, 20, 0, 100, 7 };
        for (int i = 0; i < expected.length; i++) assertEquals(expected[i], panel.getValue(i), 0);
    }

    @Test
    public void labelsComeFromTheStringTableOrGiveTheErrorText() {
        // Index 0 maps to entry 89 and index 4 to entry 93, so the five labels sit in consecutive
        // entries.
        assertEquals(StatLabels.get(89), panel.getLabel(0));
        assertEquals(StatLabels.get(93), panel.getLabel(4));
        // An index outside 0 to 4 gives an error text naming that index rather than throwing.
        assertEquals("ERROR: Cue property doesn't exist: 5", panel.getLabel(5));
        assertEquals("ERROR: Cue property doesn't exist: -1", panel.getLabel(-1));
    }

    @Test
    public void aPressGivesTheActionCommand() {
        Vector<ActionEvent> actions = new Vector<>();
        panel.setActionListener(actions::add);
        // The 2 and 3 passed here later lead every action command.
        panel.setCueStats("Ann", null, new int[5], 2, 3, null);
        // Each row is a button mask and a click count: a left single press, a right single press
        // and a left double press.
        int[][] presses = { { InputEvent.BUTTON1_MASK, 1 }, { InputEvent.BUTTON3_MASK, 1 },
            { InputEvent.BUTTON1_MASK, 2 } };
        for (int[] press : presses)
            panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, press[0], 5, 5,
                press[1], false));
        assertEquals(42 + 3, actions.get(0).getID());
        // The command joins 2, 3 and a letter with NUL: l for a left press, r for a right press, L
        // for a left double press.
        assertEquals("2\0003\000l", actions.get(0).getActionCommand());
        assertEquals("2\0003\000r", actions.get(1).getActionCommand());
        assertEquals("2\0003\000L", actions.get(2).getActionCommand());
    }
}
