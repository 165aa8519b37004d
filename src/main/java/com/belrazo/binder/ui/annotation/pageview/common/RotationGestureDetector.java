/*
 * Follows two pointer IDs through a touch stream and, on each two-finger move, reports how far the
 * line between them turned since the previous move. handleTouchEvent needs every event of the
 * gesture in order. DOWN records the first pointer. A POINTER_DOWN that makes exactly two pointers
 * records the second and snapshots both positions. MOVE computes the angle, refreshes the snapshot
 * and notifies the listener, while POINTER_UP and UP clear IDs. The angle is a per-move delta, not
 * a total since the gesture began.
 */
package com.belrazo.binder.ui.annotation.pageview.common;

import android.view.MotionEvent;

public class RotationGestureDetector {

    /**
     * -1 means no pointer is tracked; MOVE reports nothing unless both IDs are set.
     */
    private int firstPointerId;
    private int secondPointerId;
    private float prevFirstX;
    private float prevFirstY;
    private float prevSecondX;
    private float prevSecondY;
    /**
     * Degrees in [-180, 180], replaced on each qualifying move.
     */
    private float rotationAngle;
    private RotationListener listener;

    public interface RotationListener {
        public void onRotationChanged(RotationGestureDetector detector);
    }

    public RotationGestureDetector(RotationListener listener) {
        super();
        this.listener = listener;
        firstPointerId = -1;
        secondPointerId = -1;
    }

    private float angleBetween(float oldFirstX, float oldFirstY, float oldSecondX, float oldSecondY,
                               float firstX, float firstY, float secondX, float secondY) {
        // The result is the old direction minus the new, so a growing atan2 angle yields a
        // negative value; Java's % keeps the sign, and the two checks wrap 350 to -10.
        float angle1 = (float)Math.atan2((oldFirstY - oldSecondY), (oldFirstX - oldSecondX));
        float angle2 = (float)Math.atan2((firstY - secondY), (firstX - secondX));
        float angle = ((float)Math.toDegrees(angle1 - angle2)) % 360;
        if (angle < -180.f) angle += 360.0f;
        if (angle > 180.f) angle -= 360.0f;
        return angle;
    }

    public float getRotationAngle() {
        return rotationAngle;
    }

    public boolean handleTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                firstPointerId = event.getPointerId(event.getActionIndex());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the finger that makes exactly two pointers is tracked; a third finger is
                // ignored.
                if (event.getPointerCount() != 2) {
                    break;
                }
                secondPointerId = event.getPointerId(event.getActionIndex());
                // If DOWN was never seen and the new pointer has ID 1, the other finger is assumed
                // to be ID 0.
                if (firstPointerId == -1 && event.getPointerCount() == 2 && secondPointerId == 1) {
                    firstPointerId = 0;
                }
                if (firstPointerId != -1 && secondPointerId != -1) {
                    // An unknown ID gives findPointerIndex -1, which getX rejects with an
                    // exception; the catch clears that ID so MOVE skips the gesture.
                    try {
                        prevFirstX = event.getX(event.findPointerIndex(firstPointerId));
                        prevFirstY = event.getY(event.findPointerIndex(firstPointerId));
                    } catch (Exception e) {
                        firstPointerId = -1;
                    }
                    try {
                        prevSecondX = event.getX(event.findPointerIndex(secondPointerId));
                        prevSecondY = event.getY(event.findPointerIndex(secondPointerId));
                    } catch (Exception e) {
                        secondPointerId = -1;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves with one or three or more fingers leave the angle and snapshot unchanged.
                if (event.getPointerCount() != 2) {
                    break;
                }
                if (firstPointerId != -1 && secondPointerId != -1) {
                    float firstX = event.getX(event.findPointerIndex(firstPointerId));
                    float firstY = event.getY(event.findPointerIndex(firstPointerId));
                    float secondX = event.getX(event.findPointerIndex(secondPointerId));
                    float secondY = event.getY(event.findPointerIndex(secondPointerId));
                    // Arguments are passed second-first, so the vector runs from the first pointer
                    // to the second: first at (0,0) and second moving from (10,0) to (0,10) gives
                    // 0 - 90 = -90.
                    rotationAngle = angleBetween(prevSecondX, prevSecondY, prevFirstX, prevFirstY, secondX, secondY, firstX, firstY);
                    // Refreshing the snapshot makes the next angle relative to this move.
                    prevSecondX = secondX;
                    prevSecondY = secondY;
                    prevFirstX = firstX;
                    prevFirstY = firstY;
                    if (listener != null) {
                        listener.onRotationChanged(this);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // If the first finger lifts, the remaining one becomes first; the second slot is
                // cleared either way, so rotation stops until another finger goes down.
                if (event.getPointerId(event.getActionIndex()) == firstPointerId) {
                    firstPointerId = secondPointerId;
                }
                secondPointerId = -1;
                break;
            case MotionEvent.ACTION_UP:
                firstPointerId = -1;
                break;
        }
        return true;
    }
}
