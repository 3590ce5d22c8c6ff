/*
 * Unchecked exception type that adds no fields, constructors or methods.
 */
package pelnoTo;

public class Ball$ArrayOutOfBoundsException
    extends RuntimeException
{ }
