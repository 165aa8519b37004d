package app.gesture;

/**
 * Each call carries one point as float x and y, and nothing else.
 */
public interface PointMoveListener {
    public void onPointMoved(float x, float y);
}
