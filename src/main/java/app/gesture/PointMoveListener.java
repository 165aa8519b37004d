/*
 * Callback taking the x and y of each point reported as erased.
 */
package app.gesture;

public interface PointMoveListener {
    public void onPointErased(float x, float y);
}
