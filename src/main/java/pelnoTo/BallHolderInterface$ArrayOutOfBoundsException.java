/*
 * Unchecked exception type with no members beyond those of RuntimeException.
 */
package pelnoTo;

public class BallHolderInterface$ArrayOutOfBoundsException
    extends RuntimeException
{ }
