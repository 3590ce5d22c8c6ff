import static org.junit.Assert.assertTrue;

import base.GroupChat;

import java.util.Arrays;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * A chat that keeps the lines the module puts and the place it moves to, for the tests.
 */
class RecordingChat extends GroupChat {
    final Vector<String> lines = new Vector<>();
    Object location;
    boolean unique;

    @Override
    public void put(String line) {
        lines.add(line);
    }

    @Override
    public void moveToUniquePosition(Object location, boolean unique) {
        this.location = location;
        this.unique = unique;
    }

    /** Waits up to 10 seconds for the condition, which must then hold. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) Thread.sleep(25);
        assertTrue(condition.getAsBoolean());
    }

    /** Joins fields with NUL into one line. */
    static String line(Object... fields) {
        return Arrays.stream(fields).map(String::valueOf).collect(Collectors.joining("\0"));
    }
}
