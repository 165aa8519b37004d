/*
 * Base page view that turns touch input into zoom, rotation, tap and long-press handling, and
 * draws a laser-pointer spot while that annotation tool is active. onTouchEvent sends each event
 * either to the laser pointer or through the scale, rotation and general gesture detectors, in
 * that order. Single taps are posted on the shared event bus and their coordinates are remembered.
 * Subclasses supply the layout resource and override the many empty hooks for drawing, undo,
 * lifecycle and state restore.
 */
package com.belrazo.binder.ui.page;

import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.annotation.TextTagData;
import app.annotation.ToolType;
import bus.BusEvent;
import bus.BusProvider;
import com.belrazo.binder.ui.annotation.pageview.common.RotationGestureDetector;
import com.belrazo.core.R;
import com.belrazo.util.Log;
import com.belrazo.binder.ui.page.PageControl;
import binder.entity.FirstPageEntity;
import binder.entity.Page;

public abstract class PageView extends FrameLayout implements
        ScaleGestureDetector.OnScaleGestureListener, RotationGestureDetector.RotationListener {
    protected GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    /**
     * Multiplied by each scale step's factor, so 1.0 means no zoom; nothing here resets or clamps
     * it.
     */
    protected float zoomScale = 1.0f;
    protected boolean scaleEnabled = true, annotationEnabled = true;

    /**
     * Coordinates of the last confirmed single tap, truncated to int.
     */
    protected int lastTouchX;
    protected int lastTouchY;

    private RotationGestureDetector touchHandler;

    protected ToolType annotationTool;

    protected Page page;

    /**
     * The laser spot view and its layout params are created lazily on first show. The offsets are
     * half the spot size, so the spot is centred on the touch point.
     */
    private FrameLayout.LayoutParams mLaserPointerLayoutParams;

    private ImageView mLaserPointerView;
    private float mLaserOffsetX;
    private float mLaserOffsetY;

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        };

        public void onLongPress(MotionEvent e) {
            // Long presses are forwarded only while the view is long-clickable, which
            // setupGestures turns on.
            if (PageView.this.isLongClickable()) {
                PageView.this.handleLongPress(e);
            }
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            handleDoubleTap();

            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            // A confirmed single tap fires only after the double-tap timeout has passed, so a
            // double tap does not also post a tap event.
            postTapEvent(event);

            return true;
        }
    }

    private void postTapEvent(MotionEvent event) {
        lastTouchX = (int) event.getX();
        lastTouchY = (int) event.getY();

        // The tap is posted with this view as its source and the raw motion event attached.
        final BusEvent freeframeEvent = BusEvent.create(this, 501, event);
        BusProvider.getBus().post(freeframeEvent);
    }

    private void showLaserPointer(float x, float y) {
        float density = PageView.this.getResources().getDisplayMetrics().density;
        // Example: at density 2.0 the spot is 30 px square and each offset is 15 px, so a touch at
        // (100, 80) gives margins of (85, 65).
        int spotSize = (int) (15 * density);
        if (mLaserPointerView == null) {
            mLaserPointerView = new ImageView(PageView.this.getContext());
            mLaserPointerView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mLaserPointerView.setImageResource(R.drawable.annotation_laserpointer);
            mLaserPointerLayoutParams = new FrameLayout.LayoutParams(spotSize, spotSize);
            mLaserOffsetX = spotSize / 2;
            mLaserOffsetY = spotSize / 2;
            mLaserPointerLayoutParams.leftMargin = (int) (x - mLaserOffsetX);
            mLaserPointerLayoutParams.topMargin = (int) (y - mLaserOffsetY);
            addView(mLaserPointerView, mLaserPointerLayoutParams);
        }

        // The spot is made visible, its margins are updated in place, and the params are set again
        // so it lays out at the new point. bringToFront keeps it above sibling views.
        mLaserPointerView.setVisibility(View.VISIBLE);
        ((FrameLayout.LayoutParams) mLaserPointerView.getLayoutParams()).leftMargin = (int) (x - mLaserOffsetX);
        ((FrameLayout.LayoutParams) mLaserPointerView.getLayoutParams()).topMargin = (int) (y - mLaserOffsetY);
        mLaserPointerView.setLayoutParams(mLaserPointerView.getLayoutParams());
        mLaserPointerView.bringToFront();
        mLaserPointerView.invalidate();
    }

    private void moveLaserPointer(String id, float x, float y) {
        // The point is passed on with needTransform false. The base updateLaserPointers is empty,
        // so subclasses decide what to do with it.
        float[] point = new float[] {x, y};
        updateLaserPointers(point, false);
    }

    private void setupGestures() {
        // Calls the superclass setter directly to enable long-clicking. A layout resource of 0
        // means nothing is inflated.
        super.setLongClickable(true);
        if (getLayoutRes() != 0)
            LayoutInflater.from(getContext()).inflate(getLayoutRes(), this, true);

        // This view is the listener for both the scale and rotation callbacks.
        scaleDetector = new ScaleGestureDetector(getContext(), this);
        touchHandler = new RotationGestureDetector(this);
        gestureDetector = new GestureDetector(getContext(), new GestureListener());
    }

    public PageView(Context context) {
        super(context);
        setupGestures();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the laser pointer is the tool, every event is consumed and no other gesture is
        // detected. Down and move events reposition the spot, and up events leave it where it was.
        if (annotationTool == ToolType.LaserPointer) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                showLaserPointer(event.getX(), event.getY());
                if (page != null) {
                    String docId = page.getItemId();
                    moveLaserPointer(docId, event.getX(), event.getY());
                }
            }
            return true;
        } else {
            // Scale detection runs first so that detectGeneralGesture can skip tap and scroll
            // detection while a pinch is in progress.
            if (scaleEnabled)
                scaleDetector.onTouchEvent(event);

            // first, check for drawing gestures
            if (annotationEnabled)
                touchHandler.handleTouchEvent(event);

            // finally, check for general gestures
            detectGeneralGesture(event);
            return true;
        }
    }

    protected void detectGeneralGesture(MotionEvent event) {
        if (!scaleDetector.isInProgress()) {
            // pass the touch event to the gesture detector
            Log.d("brad", "detectGeneralGesture: " + event);
            gestureDetector.onTouchEvent(event);
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Example: scale factors of 1.1 and then 1.2 leave zoomScale at 1.32.
        zoomScale *= detector.getScaleFactor();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {}

    @Override
    public void onRotationChanged(RotationGestureDetector rotationGestureDetector) {

    }

    public void setPrimary(final boolean isPrimary) {

    }

    public String getCurrentElementId() {
        return null;
    }

    /**
     * handles long presses of the page, extending classes will override this
     * 
     * @param e the motion event object
     */
    protected void handleLongPress(MotionEvent e) {}

    /**
     * handles double tap of the page, extending classes will override this
     */
    protected void handleDoubleTap() {}

    /**
     * whether allow to undo
     * 
     * @return true if allow to undo
     */
    public boolean canUndo() {
        return false;
    }

    /**
     * whether allow to redo
     * 
     * @return true if allow to redo
     */
    public boolean canRedo() {
        return false;
    }

    /**
     * get layout res
     * 
     * @return layout resource id
     */
    protected abstract int getLayoutRes();

    public ToolType getAnnotationTool() {
        return annotationTool;
    }

    /**
     * @param annotationTool the annotationTool to set
     */
    public void setAnnotationTool(ToolType annotationTool) {
        this.annotationTool = annotationTool;

        // Choosing the laser pointer shows the spot at getX plus half the width and getY plus half
        // the height. Any other tool hides it.
        if (annotationTool != ToolType.LaserPointer)
            this.hideLaserPointer();
        else { // show the laser pointer initially at the center of the
               // annotation view
            showLaserPointer(PageView.this.getX() + PageView.this.getWidth() / 2,
                    PageView.this.getY() + PageView.this.getHeight() / 2);
        }
    }

    public void hideLaserPointer() {
        if (mLaserPointerView != null) {
            // GONE keeps the spot view for reuse, so showing it again only updates its margins.
            mLaserPointerView.setVisibility(View.GONE);
            mLaserPointerView.invalidate();
        }
    }

    public void setStrokeWidth(final float w) {}

    public void setColor(int color) {}

    protected void updateLaserPointers(float[] points, boolean needTransform) {}

    public void setPositionCommentEnable(final boolean enable) {}

    public void setPageControl(PageControl pageControl) {}

    public void setTextTagData(TextTagData textTagData) {}

    public void restoreState(Bundle savedInstanceState) {}

    public void onResume() {

    }

    public void onPause() {

    }

    public void onDestroy() {

    }

    public void setValidatingPassword(FirstPageEntity fileEntity) {

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The layout request is posted to run after the current size-change pass instead of being
        // made inside it.
        this.post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

}
