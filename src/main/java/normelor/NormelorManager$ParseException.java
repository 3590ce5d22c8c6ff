/*
 * Unchecked exception type; it declares nothing beyond what RuntimeException provides.
 */
package normelor;

public class NormelorManager$ParseException
    extends RuntimeException
{ }
