/*
 * Draws a marker for each position comment over a page and lets the current user drag their own
 * markers. Each annotation's page coordinates are mapped to layer pixels through the matrix from
 * onMatrixChanged, and nothing is drawn until that matrix arrives. Every render clears the layer
 * and rebuilds all markers, plus an optional pending marker at pendingX/pendingY for a comment
 * being created. Drag state and touch-down coordinates live in the outer layer and are shared by
 * every marker's listener. On release, a drag either shifts the pending coordinates or reports
 * clamped page coordinates through PositionCommentDragListener.
 */
package com.belrazo.binder.ui.annotation.pageview.layer;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import binder.entity.Annotation;
import com.belrazo.binder.ui.page.PageControl;
import view.PositionIndicatorView;
import util.DensityUtils;
import com.belrazo.util.Log;

import java.util.List;

/**
 * Shows position comment markers on a page and lets them be dragged.
 */

public class PositionCommentLayer extends FrameLayout implements TouchLayer, TouchLayer.MatrixListener {

    private static final String TAG = "PositionCommentLayer";

    /**
     * Maps page coordinates to layer pixels; it stays null until onMatrixChanged runs, and
     * renderComments returns early while it is null.
     */
    private Matrix matrix;
    private Context context;
    private boolean ready = false;
    /**
     * Holds the last list passed to renderComments, so a matrix change or a create request can
     * redraw the same markers.
     */
    private List positionComments;
    /**
     * Page-coordinate position of the marker for a new comment; the render check requires both
     * pendingX and pendingY to be above zero, so a value of zero in either one hides that marker.
     */
    private float pendingX;
    private float pendingY;
    /**
     * Marker size in pixels, taken from 40dp; half of it is subtracted from the mapped point so
     * each marker is centred on its position.
     */
    private int markerSize;

    private static final int DRAG_STATE_START = 0;
    private static final int DRAG_STATE_DRAGGING = 1;

    // record the coordinate of the ACTION_DOWN event
    private int touchDownX = 0;
    private int touchDownY = 0;

    /**
     * Offset of the latest move from the touch-down point, in the marker's own coordinates; it is
     * reset on ACTION_DOWN.
     */
    private int dragDeltaX = 0;
    private int dragDeltaY = 0;
    /**
     * Screen coordinates at touch-down; the raw distance to the release point gives the total drag
     * even though layout() has moved the marker in the meantime.
     */
    private float rawDownX = 0;
    private float rawDownY = 0;

    /**
     * Page size in page units; it builds pageBounds and, with the mapped page height, gives the
     * zoom scale used on release.
     */
    private float pageWidth;
    private float pageHeight;
    /**
     * The page rectangle mapped onto this layer; it bounds markers during a drag, and its height
     * divided by pageHeight is the scale.
     */
    private RectF pageBounds = new RectF();
    private boolean previewMode = false;
    private int dragState = DRAG_STATE_START;

    @Override
    public void deactivate() {
    }

    @Override
    public void activate() {
    }

    @Override
    public void setPageSize(float width, float height) {
        this.pageWidth = width;
        this.pageHeight = height;

    }

    @Override
    public boolean canTouchAt(float x, float y) {
        // Always false, so the layer claims no touches itself; only marker views handle touch
        // through their own listeners.
        return false;
    }

    public void setPageControl(PageControl pcontrol) {

    }

    @Override
    public boolean toggleZoom(float x, float y) {
        return false;
    }

    @Override
    public boolean handleScroll(float dx, float dy) {

        return false;
    }

    @Override
    public boolean handleScale(float scaleFactor, float pivotX, float pivotY, float deltaSF) {

        return false;
    }

    @Override
    public boolean handleKey(int keyCode) {

        return false;
    }

    @Override
    public void onMatrixChanged(Matrix matrix) {
        // Stores the new matrix and recomputes pageBounds, then posts a redraw so markers are
        // rebuilt after this callback returns, with the pending marker allowed.
        this.matrix = matrix;
        this.matrix.mapRect(pageBounds, new RectF(0, 0, pageWidth, pageHeight));
        this.post(new Runnable() {
            @Override
            public void run() {
                renderComments(positionComments, true);
            }
        });

    }

    public PositionCommentLayer(Context context) {
        super(context);
        this.context = context;
        markerSize = DensityUtils.dpToPx(context, 40.0F);
    }

    /**
     * Clearing pendingX and pendingY means the pending marker is not drawn for this list.
     */
    public void showPositionComments(List positionComments) {
        Log.i(TAG, "showPositionComments() called with: positionComments = {}", positionComments);
        pendingX = 0;
        pendingY = 0;
        renderComments(positionComments, false);
    }

    public void showCreatePositionComment(float x, float y) {
        Log.i(TAG, "showCreatePositionComment() called with: x = {}, y = {}", x, y);
        // Keeps the stored list and adds the pending marker at these page coordinates.
        pendingX = x;
        pendingY = y;
        renderComments(positionComments, true);
    }

    public void setPreviewMode(boolean previewMode) {
        this.previewMode = previewMode;
    }

    public void renderComments(List positionComments, boolean showPendingMarker) {
        // The list is stored before the matrix check, so a list received before the first matrix
        // is still drawn once the matrix arrives.
        this.positionComments = positionComments;
        if (matrix == null) {
            return;
        }
        // Markers are rebuilt from scratch on every call, which replaces any marker currently
        // being dragged.
        this.removeAllViews();
        if (positionComments != null) {
            for (Annotation positionComment : (List<Annotation>) positionComments) {
                Annotation annotation = positionComment;
                int x = annotation.getX();
                int y = annotation.getY();
                float[] points = new float[2];
                points[0] = x;
                points[1] = y;
                // mapPoints converts the page point to layer pixels in place.
                matrix.mapPoints(points);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // Example: with markerSize 120 px and a point mapped to (300, 500), the margins
                // are (240, 440), which centres the marker on the point.
                layoutParams.leftMargin = (int) (points[0] - markerSize / 2);
                layoutParams.topMargin = (int) (points[1] - markerSize / 2);
                layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                PositionIndicatorView markerView = new PositionIndicatorView(this.getContext(), annotation.getPositionCommentIndex());

                // Only the current user's markers can be dragged; other markers get a click
                // listener that does nothing, and in preview mode they get no listener at all.
                if (positionComment.getActor().isMyself()) {
                    // enable drag operation if this position comment is created by the current user
                    markerView.setOnTouchListener(new PositionCommentTouchListener(annotation, markerView, false));
                } else if (!previewMode) {
                    markerView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // taps on other users' comments are consumed without further action
                        }
                    });
                }
                this.addView(markerView, layoutParams);
            }
        }
        if (pendingX > 0 && pendingY > 0 && showPendingMarker) {
            float[] points = new float[2];
            points[0] = pendingX;
            points[1] = pendingY;
            matrix.mapPoints(points);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = (int) (points[0] - markerSize / 2);
            layoutParams.topMargin = (int) (points[1] - markerSize / 2);
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

            // The pending marker is built with index 0 and false, and its touch listener has no
            // annotation and runs in create mode.
            PositionIndicatorView markerView = new PositionIndicatorView(this.getContext(), 0, false);
            markerView.setOnTouchListener(new PositionCommentTouchListener(null, markerView, true));

            this.addView(markerView, layoutParams);
        }
        this.invalidate();
    }

    public interface PositionCommentDragListener {
        /** The user dragged one of their pins to (x, y) on the page. */
        void onPositionCommentMoved(Annotation comment, int x, int y);
    }

    /**
     * May be null; a drag release checks for null before notifying.
     */
    private PositionCommentDragListener dragListener;

    public void setPositionCommentDragListener(PositionCommentDragListener positionCommentDragListener) {
        dragListener = positionCommentDragListener;
    }

    // support to move the position comment on the page.
    class PositionCommentTouchListener implements OnTouchListener {

        /**
         * True only for the pending marker, whose comment is null.
         */
        private boolean createMode;
        private Annotation comment;
        private View commentView;

        public PositionCommentTouchListener(final Annotation comment, final View commentView, boolean createMode) {
            this.comment = comment;
            this.commentView = commentView;
            this.createMode = createMode;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Press finger on the view and move to the new position in the page

            int tempX = (int) event.getX();
            // getX/getY are relative to the marker; because layout() moves the marker on every
            // move, the offset from touchDownX is measured from its current position.
            int tempY = (int) event.getY();

            float layoutX;
            float layoutY;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    dragState = DRAG_STATE_START;

                    rawDownX = event.getRawX();
                    rawDownY = event.getRawY();

                    touchDownX = tempX;
                    touchDownY = tempY;
                    dragDeltaX = 0;
                    dragDeltaY = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // This tests the offset left by the previous move, before it is recomputed, so
                    // dragging starts on the move after one that went more than 2 px from
                    // touch-down.
                    if (Math.abs(dragDeltaX) > 2 || Math.abs(dragDeltaY) > 2) {
                        // the drag operation is not the same as a normal click
                        if (dragState != DRAG_STATE_DRAGGING) {
                            dragState = DRAG_STATE_DRAGGING;
                        }
                    }
                    // Stops the parent from intercepting the gesture (for example, to scroll)
                    // while the finger moves the marker.
                    v.getParent().requestDisallowInterceptTouchEvent(true);

                    dragDeltaX = tempX - touchDownX;
                    dragDeltaY = tempY - touchDownY;
                    layoutX = commentView.getLeft() + dragDeltaX;
                    layoutY = commentView.getTop() + dragDeltaY;
                    float right = commentView.getRight() + dragDeltaX;
                    float bottom = commentView.getBottom() + dragDeltaY;

                    // Keeps the marker's left/top edges and its 40dp box inside pageBounds.
                    // Example: with left bound 0 and a 120 px box, layoutX -30 becomes 0, and
                    // right (90) becomes 0 + 120 + 10 = 130.
                    if (layoutX <= pageBounds.left) {
                        // out of the left bound
                        layoutX = pageBounds.left;
                    }
                    if (right - DensityUtils.dpToPx(context, 40.0F) <= pageBounds.left) {
                        // out of the left bound
                        layoutX = pageBounds.left;
                        right = pageBounds.left + DensityUtils.dpToPx(context, 40.0F) + 10.0F;
                    }
                    if (right >= pageBounds.right) {
                        // out of the right bound
                        right = pageBounds.right;
                    }
                    if (layoutX + DensityUtils.dpToPx(context, 40.0F) > pageBounds.right) {
                        // out of the right bound
                        right = pageBounds.right;
                        layoutX = pageBounds.right - DensityUtils.dpToPx(context, 40.0F) - 10.0F;
                    }
                    if (layoutY <= pageBounds.top) {
                        // out of the top bound
                        layoutY = pageBounds.top;
                    }
                    if (bottom - DensityUtils.dpToPx(context, 40.0F) < pageBounds.top) {
                        // out of the top bound
                        layoutY = pageBounds.top;
                        bottom = pageBounds.top + DensityUtils.dpToPx(context, 40.0F) + 10.0F;
                    }
                    if (bottom >= pageBounds.bottom) {
                        // out of the bottom bound
                        bottom = pageBounds.bottom;
                    }
                    if (layoutY + DensityUtils.dpToPx(context, 40.0F) >= pageBounds.bottom) {
                        // out of the bottom bound
                        layoutY = pageBounds.bottom - DensityUtils.dpToPx(context, 40.0F) - 10.0F;
                        bottom = pageBounds.bottom;
                    }

                    // Moves the view directly without changing its layout params, so the next
                    // renderComments puts the marker back at its stored coordinates.
                    commentView.layout((int) layoutX, (int) layoutY, (int) right, (int) bottom);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    // A tap that never reached the dragging state reports nothing.
                    if (dragState == DRAG_STATE_DRAGGING) {
                        if (createMode) {
                            // Screen distance is turned into page units by dividing by the scale:
                            // with a mapped height of 2000 px and pageHeight 1000, the scale is 2,
                            // so a 100 px drag adds 50. The layer is not redrawn here.
                            pendingX += (event.getRawX() - rawDownX) / ((pageBounds.bottom - pageBounds.top) / pageHeight);
                            pendingY += (event.getRawY() - rawDownY) / ((pageBounds.bottom - pageBounds.top) / pageHeight);
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        } else if (comment != null) {
                            int x = comment.getX();
                            int y = comment.getY();

                            float[] points = new float[2];
                            points[0] = x;
                            points[1] = y;
                            matrix.mapPoints(points);

                            float scale = (pageBounds.bottom - pageBounds.top) / pageHeight;

                            // Half a marker in page units; with a 120 px marker and a scale of 2,
                            // this is 30.
                            int minEdge = (int) (markerSize / 2 / scale);

                            x = (int) (x + (event.getRawX() - rawDownX)/scale);
                            y = (int) (y + (event.getRawY() - rawDownY)/scale);

                            // Keeps the centre at least minEdge from each page edge; with
                            // pageWidth 1000 and minEdge 30, x ends up between 30 and 970.
                            if (x <= minEdge) {
                                x = minEdge;
                            }
                            if (x > pageWidth - minEdge) {
                                x = (int) pageWidth - minEdge;
                            }
                            if (y <= minEdge) {
                                y = minEdge;
                            }
                            if (y >= pageHeight - minEdge) {
                                y = (int) pageHeight - minEdge;
                            }
                            // The listener gets page coordinates; the annotation itself is not
                            // changed here, so the marker stays where it was dropped until the
                            // next render.
                            if (dragListener != null) {
                                dragListener.onPositionCommentMoved(comment, x, y);
                            }

                        }
                        dragState = DRAG_STATE_START;
                    }
                    break;
            }
            // Every event is consumed, so the marker keeps receiving the move and up events of its
            // gesture.
            return true;
        }
    }

}
