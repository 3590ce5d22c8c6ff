/**
 * Constants for the billiard table.
 */
public interface TableConstants {
    /**
     * State codes run from 0 to 5 in steps of one. The speed codes below reuse 1 and 2, so the two
     * sets cannot be told apart by value alone.
     */
    public static final int STATE_IDLE      = 0;
    public static final int STATE_AIMING    = 1;
    public static final int STATE_SHOOTING  = 2;
    public static final int STATE_ROLLING   = 3;
    public static final int STATE_POCKETED  = 4;
    public static final int STATE_FINISHED  = 5;

    public static final double MAX_FORCE    = 200.0;
    public static final double MIN_FORCE    = 50.0;
    public static final double FRICTION_THRESHOLD = 20.0;

    public static final double TABLE_LENGTH = 400.0;

    public static final int SPEED_SLOW      = 1;
    public static final int SPEED_FAST      = 2;

    public static final double EPSILON      = 1e-7;

    /**
     * 5000 ms, that is five seconds.
     */
    public static final long TIMEOUT_MS     = 5000L;

    public static final int FRAME_RATE      = 30;
}
