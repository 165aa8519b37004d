/*
 * Routes touch gestures on a page to its stacked layers. handleTouch feeds events to the scale and
 * rotation detectors, each gated by its flag, while dispatchGestureTouch feeds the scroll and tap
 * detector only when no pinch is running. The scale, rotation, scroll and tap callbacks walk the
 * layers list in order and stop at the first layer that reports it handled the event, so list
 * order sets priority. The shared scale field accumulates pinch factors and is resynced from a
 * BackgroundImageLayer after it handles a pinch or double tap. Every layer is deactivated for the
 * length of a pinch.
 */
package com.belrazo.binder.ui.annotation.pageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import com.belrazo.binder.ui.annotation.pageview.common.RotationGestureDetector;
import com.belrazo.binder.ui.annotation.pageview.layer.BackgroundImageLayer;
import com.belrazo.binder.ui.annotation.pageview.layer.TouchLayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 负责页面多层之间的手势派发
 */
public abstract class AnnotationPageView extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener, RotationGestureDetector.RotationListener {

    /**
     * When true, double taps skip every BackgroundImageLayer, so zoom toggling falls through to
     * later layers.
     */
    protected boolean editing = false;
    private ScaleGestureDetector scaleDetector;
    private RotationGestureDetector rotationDetector;
    private GestureDetector gestureDetector;

    /**
     * Raw list whose elements are cast to TouchLayer in every callback; any other element type
     * throws ClassCastException when an event arrives.
     */
    protected List layers = new ArrayList();
    /**
     * Read on every event by handleTouch, so it can be flipped mid-gesture.
     */
    protected boolean scaleEnabled = true;
    protected boolean rotationEnabled = true;
    /**
     * Running product of pinch factors across gestures. A BackgroundImageLayer with a positive scale
     * overrides it, so the view follows that layer's value.
     */
    private float scale = 1;

    public AnnotationPageView(Context context) {
        super(context);
        initDetectors();
    }

    public AnnotationPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initDetectors();
    }

    public AnnotationPageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initDetectors();
    }

    public AnnotationPageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.initDetectors();
    }

    /**
     * Called from every constructor; handleTouch and dispatchGestureTouch use the detectors
     * without null checks, so they must exist before the first event.
     */
    protected void initDetectors() {
        scaleDetector = new ScaleGestureDetector(this.getContext(), this);
        rotationDetector = new RotationGestureDetector(this);
        gestureDetector = new GestureDetector(this.getContext(), new PageGestureListener());
    }

    /**
     * 将触摸事件交给缩放和旋转检测器处理
     */
    public boolean handleTouch(MotionEvent event){
        // Only the pinch and rotation detectors are fed here; scroll and taps need a separate call
        // to dispatchGestureTouch.
        if(scaleEnabled){
            scaleDetector.onTouchEvent(event);
        }
        if(rotationEnabled){
            rotationDetector.handleTouchEvent(event);
        }
        // Reports the event as consumed even when both detectors are disabled.
        return true;
    }

    protected void dispatchGestureTouch(MotionEvent event){
        // Keeping pinch events out of the gesture detector stops a two-finger zoom from also
        // firing scroll or tap handlers.
        if(!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scaleFactor = detector.getScaleFactor();
        // Returning true below makes the detector measure each factor against the previous event,
        // so multiplying gives the running total: scale 2.0 with factor 1.1 becomes 2.2.
        scale *= scaleFactor;
        for(Object l : layers){
            TouchLayer layer = (TouchLayer)l;
            if(layer.handleScale(scale, detector.getFocusX(), detector.getFocusY(), scaleDetector.getScaleFactor())){
                // A layer scale of zero or less leaves the running product as it is.
                if(layer instanceof BackgroundImageLayer && ((BackgroundImageLayer) layer).scale > 0){
                    scale = ((BackgroundImageLayer) layer).scale;
                }
                return true;
            }
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Layers are deactivated at pinch start and reactivated in onScaleEnd, so each begin must
        // be matched by an end.
        for(Object l : layers){
            ((TouchLayer)l).deactivate();
        }
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        for(Object l : layers){
            ((TouchLayer)l).activate();
        }
    }

    @Override
    public void onRotationChanged(RotationGestureDetector detector) {
        float rotation = detector.getRotationAngle();
        for(Object l : layers){
            // The angle is the per-move change in degrees, truncated toward zero by the int cast:
            // 3.7 becomes 3 and -0.9 becomes 0.
            if(((TouchLayer)l).handleKey((int)rotation)){
                return;
            }
        }
    }

    public boolean isEditing() {
        return editing;
    }

    private class PageGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            for(Object l : layers) {
                // GestureDetector reports previous minus current position, so negating gives
                // finger movement: a 10 px drag to the right arrives as +10.
                if (((TouchLayer)l).handleScroll(-distanceX, -distanceY)){
                    break;
                }
            }

            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            for(Object l : layers){
                TouchLayer layer = (TouchLayer)l;
                // While editing, the background cannot toggle zoom and the next layer gets the
                // tap.
                if(editing && layer instanceof BackgroundImageLayer){
                    continue;
                }
                if(layer.toggleZoom(e.getX(), e.getY())){
                    // Same resync as in onScale, so the next pinch multiplies from the zoom level
                    // the double tap set.
                    if(layer instanceof BackgroundImageLayer && ((BackgroundImageLayer) layer).scale > 0){
                        scale = ((BackgroundImageLayer) layer).scale;
                    }
                    break;
                }
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            for(Object l : layers) {
                // The first layer that accepts the point ends the search; the result is not
                // otherwise used.
                if (((TouchLayer)l).canTouchAt(e.getX(), e.getY())) {
                    break;
                }
            }

            return true;
        }
    }
}
