package pelnoTo;

/**
 * Unchecked, so throwing it needs no throws clause anywhere.
 */
public class NormelorTableDataCalculator$IOException
    extends RuntimeException
{ }
