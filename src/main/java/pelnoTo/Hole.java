/*
 * Holds an unchecked exception type, nested in Hole, that carries no fields or message.
 */
package pelnoTo;

public class Hole {
    public static class ArrayOutOfBoundsException
        extends RuntimeException
    { }
}
