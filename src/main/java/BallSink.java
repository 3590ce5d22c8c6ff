/**
 * Accepts a ball together with a pocket number; BallStackPanel stacks a copy of each ball it
 * receives.
 */
public interface BallSink {
    public void addBall(int pocket, BilliardBall ballObject);
}
