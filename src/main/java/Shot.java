/**
 * A shot's values, read by TableSimulator.rollingTimeFor and slidingTimeFor.
 */
public interface Shot {
    /**
     * Returns the value with the given index.
     */
    public double getValue(int index);
}
