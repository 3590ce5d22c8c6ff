/*
 * Unchecked exception type with no members, caught throughout DoubleVector's methods.
 */
package pelnoTo;

public class PhysicalVector$ArrayOutOfBoundsException
    extends RuntimeException
{ }
