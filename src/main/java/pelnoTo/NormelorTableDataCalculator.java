/*
 * Holds an unchecked exception type with no fields; unlike java.io.IOException, it needs no throws
 * clause.
 */
package pelnoTo;

public class NormelorTableDataCalculator {
    public static class IOException
        extends RuntimeException
    { }
}
