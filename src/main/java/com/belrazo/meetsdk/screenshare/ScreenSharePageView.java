/*
 * Shows shared-screen attendee views alongside an annotation layer and keeps the first attendee
 * view scaled and panned with that layer. Attendee views added to this page are routed into an
 * inner container. On attach, the page size comes from a Page stored as the view's tag. On
 * measure, the container size gives a fit scale, and the first attendee child becomes the content
 * view. The annotation view's matrix callback then moves that content view, while a touch listener
 * sends each touch to a pointer indicator, to the annotation view or to a click. Tool and color
 * are mirrored locally so touch handling can read them.
 */
package com.belrazo.meetsdk.screenshare;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belrazo.binder.ui.annotation.pageview.AnnotationPageView;
import com.belrazo.binder.ui.annotation.pageview.AnnotationView;
import com.belrazo.binder.ui.page.PageView;
import com.belrazo.core.R;
import com.belrazo.mxds.MXDSAttendeeView;
import com.belrazo.util.Log;

import app.annotation.DrawStyle;
import app.annotation.TextTagData;
import app.annotation.ToolType;
import app.board.CompletionListener;
import app.callback.ShapeCreationCallback;
import com.belrazo.binder.ui.page.PageControl;
import binder.entity.Page;
import geometry.Size;
import app.gesture.MatrixListener;
import app.gesture.PointMoveListener;
import session.SessionManager;

import java.util.List;

public class ScreenSharePageView extends PageView {
    private static final String TAG = ScreenSharePageView.class.getSimpleName();

    /**
     * Found by id in setupGestures; most tool, color and page-control setters forward to it.
     */
    private AnnotationView annotationView;
    /**
     * Holds every MXDSAttendeeView added through addView, separate from the page's own children.
     */
    private ViewGroup attendeeContainer;

    /**
     * First child of attendeeContainer, re-read on every measure. While it is null, touches are
     * swallowed and matrix changes are ignored.
     */
    private View contentView;
    /**
     * pageSize stays 0 by 0 until a Page tag is read on attach. containerSize is rewritten by both
     * onMeasure and onLayout.
     */
    private Size pageSize = new Size(0, 0), containerSize = new Size(0, 0);

    private Handler handler = new Handler();

    private ToolState toolState = new ToolState();

    /**
     * Last tool and color passed to setAnnotationTool and setColor, read back by touchListener.
     */
    private class ToolState {
        boolean pending = false;
        private ToolType tool;
        private int color;

        ToolType getTool() {
            return tool;
        }

        int getColor() {
            return color;
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_ds_page;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The real bounds replace the measured spec size, so the centering offsets in
        // matrixCallback use the final layout size.
        containerSize.width = right - left;
        containerSize.height = bottom - top;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // MeasureSpec.getSize returns the spec's size whatever its mode, so this is the offered
        // size rather than a chosen one.
        containerSize.width = MeasureSpec.getSize(widthMeasureSpec);
        containerSize.height = MeasureSpec.getSize(heightMeasureSpec);

        // Example: a 1080 by 1920 container and a 1920 by 1080 page give min(0.5625, 1.78) =
        // 0.5625. If pageSize is still 0 by 0, the scale is 1.
        zoomScale = computeScale(containerSize, pageSize);
        contentView = attendeeContainer.getChildAt(0);
    }

    @Override
    public void addView(View child, int index) {
        // Attendee views go into the inner container, where the first one becomes contentView on
        // the next measure. Any other view is added to the page itself.
        if (child instanceof MXDSAttendeeView) {
            attendeeContainer.addView(child, index);
        } else {
            super.addView(child, index);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof MXDSAttendeeView) {
            attendeeContainer.addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    @Override
    public void removeView(View view) {
        if (view instanceof MXDSAttendeeView) {
            attendeeContainer.removeView(view);
        } else {
            super.removeView(view);
        }
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        // Clears the attendee views as well, since super.removeAllViews only reaches this view's
        // direct children.
        attendeeContainer.removeAllViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        SessionManager.getInstance().getSession();
        Log.d(TAG, "onAttachedToWindow: SessionProvider null");
        // The size is read only once, while both dimensions are still 0. A tag that is not a Page
        // leaves them at 0, so a later attach tries again.
        if (pageSize.width == 0 && pageSize.height == 0) {
            Object tag = super.getTag();
            if (tag == null) {
                Log.d(TAG, "onAttachedToWindow: tag is null");
                return;
            } else if (tag instanceof Page) {
                page = (Page) tag;
                Log.d(TAG, "Page width = " + page.getWidth() + ", height = " + page.getHeight());
                // The shared screen is laid out at the page's size.
                pageSize.width = (int) page.getWidth();
                pageSize.height = (int) page.getHeight();
            } else {
                Log.d(TAG, "onAttachedToWindow: not BinderPage");
            }

            // Reached when the tag is not null even if it is not a Page; page then keeps whatever
            // value it already had.
            if (annotationView != null) {
                if (page != null) {
                    annotationView.setPageSize(page.getWidth(), page.getHeight());
                }
                annotationView.setBackgroundPath("");
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        SessionManager.getInstance().getSession();
        Log.d(TAG, "onDetachedFromWindow: SessionProvider null");

        // Annotation is stopped every time the view leaves the window.
        annotationView.stopAnnotation(true);
    }

    /**
     * Returns the smaller ratio, so the whole page fits inside the container. Sizes of 1 or less
     * return 1, which also avoids dividing by zero.
     */
    private float computeScale(Size container, Size content) {
        if (content.width <= 1 || content.height <= 1) {
            return 1;
        }

        float widthRatio = 1f * container.width / content.width;
        float heightRatio = 1f * container.height / content.height;
        return widthRatio > heightRatio ? heightRatio : widthRatio;
    }

    public ScreenSharePageView(Context context) {
        super(context);
        super.setBackgroundColor(0xff333333);
        // Runs after super(context); if either id lookup fails, the matching field stays null and
        // later calls on it throw.
        this.setupGestures();
    }

    /**
     * Model updates are only logged. Each non-null listener is completed at once with null.
     */
    private ShapeCreationCallback modelCallback = new ShapeCreationCallback() {
        @Override
        public void updateElement(String id, String svgTag, int elementType, final List resourceNames, final List resourcePaths, final CompletionListener listener) {
            Log.d(TAG, "MxDSPageContainerView: updateElement, id=" + id + ", svgTag=" + svgTag + "type=" + elementType);
            if (listener != null) {
                listener.onCompleted(null);
            }
        }

        @Override
        public void deleteElement(String id, int type, final CompletionListener listener) {
            Log.d(TAG, "MxDSPageContainerView: deleteElement, id=" + id + "type=" + type);
            if (listener != null) {
                listener.onCompleted(null);
            }
        }

        @Override
        public void fetchResourcePath(String id, String resourceName, CompletionListener listener) {
            Log.d(TAG, "MxDSPageContainerView: getResourcePath, id=" + id + "type=" + resourceName);
            if (listener != null) {
                listener.onCompleted(null);
            }
        }
    };

    /**
     * Installed as the erase callback; it only logs each erased point.
     */
    private PointMoveListener eraseCallback = new PointMoveListener() {
        @Override
        public void onPointErased(final float x, final float y) {
            Log.d(TAG, "onPointErased: " + x + ", " + y);
            getMxScreenShareProvider();
        }
    };

    /**
     * Checked in order: no content consumes the touch, then the user pointer while editing, then
     * annotation handling, then a plain click.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (contentView == null) {
                return true;
            }

            // With the user pointer active while editing, the touch becomes an indicator at the
            // mapped point and never reaches annotationView.handleTouch.
            if (canUndo() && toolState.getTool() == ToolType.UserPointer) {
                float[] points = new float[2];
                points[0] = event.getX();
                points[1] = event.getY();
                // mapPoints rewrites the array in place, and the mapped values are truncated to
                // ints for the Point.
                annotationView.mapPoints(points, false);
                Point pt = new Point((int) points[0], (int) points[1]);
                sendIndicatorCommand(pt, toolState.getColor());
                return true;
            }

            boolean eventConsumed = annotationView.handleTouch(event);
            // A consumed touch only ends here while canUndo holds; otherwise the listener returns
            // performClick's result.
            if (canUndo() && eventConsumed) {
                return true;
            }
            return v.performClick();
        }
    };

    /**
     * Example with the numbers above and a fit matrix of scale 0.5625 and translation (0, 656.25):
     * offsetY = (1920 − 607.5) / 2 = 656.25, so contentView gets scale 1 and translation 0. Scale
     * is relative to zoomScale, and translation is relative to the centered position.
     */
    private MatrixListener matrixCallback = new MatrixListener() {
        @Override
        public void applyMatrix(Matrix matrix) {
            if (contentView == null) {
                return;
            }

            float[] m = new float[9];
            matrix.getValues(m);

            float scaleX = m[Matrix.MSCALE_X];
            float scaleY = m[Matrix.MSCALE_Y];

            // Offset of the centered page inside the container at the current scale
            float offsetX = (containerSize.width - pageSize.width * scaleX) / 2;
            float offsetY = (containerSize.height - pageSize.height * scaleY) / 2;

            // The {} placeholders are filled by Log.d's varargs overload.
            Log.d(TAG, "onMatrixChanged: {}, offset={}, {}", matrix, offsetX, offsetY);

            contentView.setScaleX(m[Matrix.MSCALE_X] / zoomScale);
            contentView.setScaleY(m[Matrix.MSCALE_Y] / zoomScale);
            contentView.setTranslationX(m[Matrix.MTRANS_X] - offsetX);
            contentView.setTranslationY(m[Matrix.MTRANS_Y] - offsetY);
        }
    };

    private void setupGestures() {
        attendeeContainer = (FrameLayout) super.findViewById(R.id.ds_attendee_container);
        annotationView = (AnnotationView) super.findViewById(R.id.ds_annotation_view);
        // These callbacks are only registered here, so annotationView must exist before any of
        // them can fire.
        annotationView.setEraseCallback(eraseCallback);
        annotationView.setModelCallback(modelCallback);
        annotationView.setMatrixChangedCallback(matrixCallback);
        this.setOnTouchListener(touchListener);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning false tells ScaleGestureDetector not to continue the gesture.
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    @Override
    public boolean canUndo() {
        // In permission mode 0, editing alone is enough. In any other mode, a current element is
        // also required. touchListener uses this as its gate.
        if (DrawStyle.getInstance().getPermissionMode() == 0) {
            return ((AnnotationPageView) annotationView).isEditing();
        }
        return ((AnnotationPageView) annotationView).isEditing() && annotationView.hasCurrentElement();
    }

    @Override
    public boolean canRedo() {
        return annotationView.hasBackground();
    }

    @Override
    public void setAnnotationTool(ToolType type) {
        Log.d(TAG, "setAnnotationTool: " + type);
        super.setAnnotationTool(type);
        toolState.tool = type;
        if (type != ToolType.LaserPointer) {
            annotationView.setShapeDrawTool(type);
        }
    }

    @Override
    public void setStrokeWidth(float size) {
        annotationView.setStrokeWidth(size);
    }

    @Override
    public void setColor(int color) {
        // Kept so sendIndicatorCommand can send the pointer color.
        toolState.color = color;
        annotationView.setColor(color);
    }

    @Override
    public void setPageControl(PageControl pc) {
        Log.w(TAG, "setPageControl pageControl=" + pc);
        super.setPageControl(pc);
        annotationView.setPageControl(pc);
    }

    @Override
    public void setTextTagData(TextTagData textTagData) {
        annotationView.setTextTagData(textTagData);
    }

    private MxScreenShareProvider getMxScreenShareProvider() {
        SessionManager.getInstance().getSession();
        return null;
    }

    @Override
    protected void updateLaserPointers(float[] data, boolean isUserPointer) {
        annotationView.mapPoints(data, isUserPointer);
    }

    private void sendIndicatorCommand(Point point, int color) {
        // Only logs the point and color here.
        Log.d(TAG, "sendIndicatorCommand: point={}, color={}", point, color);
        getMxScreenShareProvider();
    }

    @Override
    public void setPrimary(boolean isPrimary) {
        annotationView.setPrimary(isPrimary);
    }

    @Override
    public String getCurrentElementId() {
        if (annotationView != null) {
            return annotationView.getCurrentElementId();
        } else {
            return super.getCurrentElementId();
        }
    }
}
