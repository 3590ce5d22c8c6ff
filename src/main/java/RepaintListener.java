/**
 * Declares a single no-argument repaint callback for implementers to supply.
 */
public interface RepaintListener
{
	public abstract void repaint();
}
