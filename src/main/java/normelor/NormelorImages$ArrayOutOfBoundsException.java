/*
 * Unchecked exception type with no members beyond those of RuntimeException.
 */
package normelor;

public class NormelorImages$ArrayOutOfBoundsException
    extends RuntimeException
{ }
