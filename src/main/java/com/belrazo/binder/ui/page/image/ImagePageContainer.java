/*
 * Hosts one image page as an Android view that joins an annotation view, an action layer and a
 * play button from its layout, and drives them through an ImagePagePresenter. On attach it takes
 * the page from the view tag, binds a fresh or existing presenter to it, hands over context and
 * view, then starts presenting. On detach it unbinds, cleans up and drops the presenter, so
 * presenter calls guarded by a null check do nothing until the next attach. The presenter reports
 * back through the ImageElementView methods, which turn resource lists into SVG shapes, set the
 * background and show progress, messages or comments. Touches are split between laser pointing,
 * annotation drawing and the base page view.
 */
package com.belrazo.binder.ui.page.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import app.annotation.DrawStyle;
import app.annotation.TextTagData;
import app.annotation.ToolType;
import binder.entity.EntityBase;
import binder.entity.FirstPageEntity;
import binder.entity.Page;
import binder.entity.Resource;
import com.belrazo.binder.ui.annotation.pageview.AnnotationPageView;
import com.belrazo.binder.ui.annotation.pageview.AnnotationView;
import com.belrazo.binder.ui.annotation.pageview.layer.PositionCommentLayer;
import com.belrazo.binder.ui.page.PageView;
import com.belrazo.binder.ui.page.layer.ActionLayer;
import com.belrazo.core.R;
import com.belrazo.util.Log;

import com.belrazo.binder.ui.page.PageControl;
import util.DensityUtils;

import java.util.Iterator;
import java.util.List;

public class ImagePageContainer extends PageView implements ImageElementView, View.OnClickListener {
    private static final String TAG = ImagePageContainer.class.getSimpleName();

    protected AnnotationView annotationView;

    private ActionLayer actionLayer;

    private ImagePagePresenter presenter;
    private ImageButton playButton;
    private Context context;
    /**
     * Gates position comments created by long press; handleLongPress reads it and
     * setPositionCommentEnable writes it.
     */
    private boolean positionCommentEnabled = true;

    /**
     * Margin in dp; clampPoint converts it to pixels through DensityUtils on every check.
     */
    private int edgeMargin = 20;

    public ImagePageContainer(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Views are found by id, so the layout must hold top, annotation_view and btn_play; without
     * btn_play the listener call throws NullPointerException.
     */
    private void initViews(Context context) {
        this.context = context;
        actionLayer = (ActionLayer) findViewById(R.id.top);
        annotationView = (AnnotationView) findViewById(R.id.annotation_view);

        playButton = (ImageButton) findViewById(R.id.btn_play);
        playButton.setOnClickListener(this);

        presenter = new ImageElementPresenter();

        // The annotation view reports model changes to whichever presenter it was given, so this
        // call is repeated whenever onAttachedToWindow creates a new presenter.
        annotationView.setModelCallback(presenter);
    }

    // Keeps the point at least edgeMargin away from every edge of the page.
    private void clampPoint(float[] point, long width, long height) {
        // The checks run in order and later ones win. If the margin is 40 px on a 500 px wide
        // page, x=5 becomes 40 and x=495 becomes 460. On a page narrower than twice the margin,
        // the right-edge rule sets the final x.
        if (point[0] < DensityUtils.dpToPx(context, edgeMargin)) {
            point[0] = DensityUtils.dpToPx(context, edgeMargin);
        }
        if (point[1] < DensityUtils.dpToPx(context, edgeMargin)) {
            point[1] = DensityUtils.dpToPx(context, edgeMargin);
        }
        if ((width - point[0]) < DensityUtils.dpToPx(context, edgeMargin)) {
            point[0] = width - DensityUtils.dpToPx(context, edgeMargin);
        }
        if ((height - point[1]) < DensityUtils.dpToPx(context, edgeMargin)) {
            point[1] = height - DensityUtils.dpToPx(context, edgeMargin);
        }
    }

    /**
     * Always true here. It gates both startPresenting and showImage, so a subclass returning false
     * gets no background image and no presenting.
     */
    public boolean canAnnotate() {
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_image_page;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a Page or a FirstPageEntity tag sets the page; any other tag leaves the previous
        // page in place.
        Object o = getTag();
        if (o instanceof Page) {
            this.page = (Page) o;
        } else if (o instanceof FirstPageEntity) {
            this.page = ((FirstPageEntity) o).getFirstPage();
        }

        // A container attached again after a detach gets a new presenter.
        if (presenter == null) {
            presenter = new ImageElementPresenter();
            annotationView.setModelCallback(presenter);
        }
        if (page != null) {
            // The page is bound before the view is attached and presenting starts, so the
            // presenter already knows its page when it begins.
            presenter.bindPage(page);
        }
        if (annotationView != null && page != null) {
            annotationView.setPageSize(page.getWidth(), page.getHeight());
        }
        presenter.attachContext(context);
        presenter.attachView(this);
        if (canAnnotate())
            presenter.startPresenting();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The presenter is dropped on detach, so loadPage's null check turns later calls into
        // no-ops until the next attach.
        if (presenter != null) {
            presenter.unbind();
            presenter.cleanup();
            presenter = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Laser pointing skips the annotation view entirely and goes straight to the base page
        // handling.
        if (annotationTool == ToolType.LaserPointer) {
            return super.onTouchEvent(e);
        }

        // The annotation view sees the touch first, but the event is consumed here only while an
        // undoable edit exists.
        if (annotationView != null && annotationView.handleTouch(e)) {
            if (canUndo()) {
                return true; // intercept touch event if can undo
            }
        }

        // In permission mode 0 an undoable state swallows the touch even when the annotation view
        // did not handle it, which blocks the base view's click and drag.
        if (canUndo() && DrawStyle.getInstance().getPermissionMode() == 0) {
            return true; // disable click or drag when touch event is not intercepted
        }

        return super.onTouchEvent(e);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        int height = bottom - top;

        long degree = 0;
        if (page != null) {
            degree = page.getRotate() % 360;
        }
        if (degree != 0 && degree % 180 != 0) {
            int offsetX = (width - height) / 2;
            int offsetY = (height - width) / 2;
        }
        // The action layer always fills the whole container, whatever the page rotation.
        actionLayer.layout(0, 0, width, height);
    }

    @Override
    public void showProgress() {
        if (actionLayer != null) {
            actionLayer.showProgress();
        }
    }

    @Override
    public void hideProgress() {
        if (actionLayer != null) {
            actionLayer.hideProgress();
        }
    }

    @Override
    public void updateProgress(int current, int total) {
        if (actionLayer != null) {
            actionLayer.updateProgress(current, total);
        }
    }

    /**
     * An image page shows no text of its own.
     */
    @Override
    public void onFileLoaded(String path) {
    }

    @Override
    public void onResume() {
        if (presenter != null) {
            presenter.onResume();
        }
    }

    @Override
    public void onPause() {
        if (presenter != null) {
            presenter.onPause();
        }
    }

    @Override
    public void showEmptyState() {
        Log.i(TAG, "width==" + page.getWidth() + " ,height==" + page.getHeight());
        // The cast applies to the page width before the test, so a width of zero or less falls
        // back to 1024. An 0 by 600 page gives a white 1024 by 600 background. The page must be
        // non-null here.
        int width = (int) page.getWidth() > 0 ? (int) page.getWidth() : 1024;
        int height = (int) page.getHeight() > 0 ? (int) page.getHeight() : 1024;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        annotationView.addBackgroundBitmap(bitmap);

    }

    @Override
    public void showElements(List elements) {
        // The list is cast unchecked; an element that is not a Resource throws ClassCastException
        // inside the loop.
        for (Resource eachElement : (List<Resource>) elements) {
            annotationView.addSvg(eachElement.getItemId(), eachElement.getSvgTagType(), eachElement.getSvgTag());
        }
    }

    @Override
    public void addElements(List elements) {
        for (Resource eachElement : (List<Resource>) elements) {
            annotationView.addSvg(eachElement.getItemId(), eachElement.getSvgTagType(), eachElement.getSvgTag());
        }
    }

    @Override
    public void updateElements(List elements) {
        for (Resource eachElement : (List<Resource>) elements) {
            // An update is a delete followed by an add under the same item id, so the shape is
            // replaced rather than merged.
            annotationView.deleteSvg(eachElement.getItemId());
            annotationView.addSvg(eachElement.getItemId(), eachElement.getSvgTagType(), eachElement.getSvgTag());
        }
    }

    @Override
    public void removeElements(List elements) {
        Iterator iterator = elements.iterator();
        while (iterator.hasNext()) {
            EntityBase element = (Resource) iterator.next();
            annotationView.deleteSvg(element.getItemId());
        }
    }

    @Override
    public void showImage(String imageURI, int angle, boolean flipVertical, boolean revalidate) {
        if (canAnnotate())
            annotationView.showBackground(imageURI, angle, flipVertical, revalidate);
    }

    @Override
    public boolean canUndo() {
        // With permission mode 0, any editing state counts as undoable. Otherwise an edit also needs a
        // current element.
        if (DrawStyle.getInstance().getPermissionMode() == 0) {
            // The annotation view must be an AnnotationPageView for either branch; any other
            // subtype throws ClassCastException.
            return ((AnnotationPageView) annotationView).isEditing();
        }
        return ((AnnotationPageView) annotationView).isEditing() && annotationView.hasCurrentElement();
    }

    @Override
    public boolean canRedo() {
        return annotationView.hasBackground();
    }

    @Override
    public void setAnnotationTool(ToolType tool) {
        super.setAnnotationTool(tool);
        // The laser pointer is not passed on, so the annotation view keeps the shape tool it had
        // before.
        if (tool != ToolType.LaserPointer) {
            annotationView.setShapeDrawTool(tool);
        }
    }

    @Override
    public void setStrokeWidth(float width) {
        annotationView.setStrokeWidth(width);
    }

    @Override
    public void setColor(int color) {
        annotationView.setColor(color);
    }

    @Override
    public void setPageControl(PageControl pageControl) {
        Log.w("ImagePageContainer", "setPageControl pageControl=" + pageControl);
        super.setPageControl(pageControl);
        annotationView.setPageControl(pageControl);
    }


    @Override
    public void setTextTagData(TextTagData textTagData) {
        annotationView.setTextTagData(textTagData);
    }

    public void loadPage() {
        if (presenter != null) {
            presenter.startLoading();
        }
    }

    @Override
    protected void updateLaserPointers(float[] points, boolean mount) {
        // Points are mapped in place in the caller's array.
        annotationView.mapPoints(points, mount);
    }

    @Override
    public void setPrimary(boolean isPrimary) {
        annotationView.setPrimary(isPrimary);
    }


    @Override
    public void onClick(View view) {
        // Pressing play starts loading through the presenter and hides the button;
        // setLoadingIndicator can show it again. After a detach, loadPage does nothing, but the
        // button is still hidden.
        if (view.getId() == R.id.btn_play) {
            loadPage();
            playButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void setLoadingIndicator(boolean visible) {
        if (playButton != null) {
            if (visible)
                playButton.setVisibility(View.VISIBLE);
            else
                playButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void showMessage(String msg) {
        if (annotationView != null) {
            // The message string goes to the annotation view as a resource to load for an element,
            // not as visible text.
            annotationView.loadResourceForElement(msg);
        }
    }


    @Override
    public void showNetworkUnavailable() {
        Toast.makeText(getContext(), R.string.network_unavailable, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void showErrorMessage() {
        Toast.makeText(getContext(), R.string.error_message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // With no active network, getActiveNetworkInfo returns null and this reports unavailable.
        // Otherwise only the CONNECTED state counts; connecting or suspended states return false.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork == null)
            return false;

        boolean isConnected = activeNetwork.getState() == NetworkInfo.State.CONNECTED;
        return isConnected;
    }

    @Override
    public void showComments(List commentList) {
        Log.i(TAG, "showPositionComments() called with: positionComments = {}", commentList);
        annotationView.postCommentList(commentList);
    }

    @Override
    public String getCurrentElementId() {
        if (annotationView != null) {
            return annotationView.getCurrentElementId();
        }
        return super.getCurrentElementId();
    }


    @Override
    protected void handleLongPress(MotionEvent e) {
        // Long-press comments are only allowed in permission mode 0.
        if (DrawStyle.getInstance().getPermissionMode() != 0) {
            return;
        }
        if (annotationView != null && positionCommentEnabled) {
            float[] points = new float[2];
            points[0] = e.getX();
            points[1] = e.getY();

            // Maps the touch from view coordinates into page coordinates in place, with mount
            // false.
            annotationView.mapPoints(points, false);

            long pageWidth = page.getWidth();
            long pageHeight = page.getHeight();

            // At 90 or 270 degrees the page is shown sideways, so its bounds swap. An 800 by 600
            // page rotated 90 is tested as 600 wide and 800 high.
            if (page.getRotate() % 180 != 0) {// 90,270
                pageWidth = page.getHeight();
                pageHeight = page.getWidth();
            }

            // A press on or beyond a page edge is ignored. A press inside is pulled in to the edge
            // margin, so a press at x=3 is posted at the margin's pixel value.
            if (points[0] > 0 && points[0] < pageWidth && points[1] > 0 && points[1] < pageHeight) {
                clampPoint(points, pageWidth, pageHeight);
                annotationView.postCommentPosition(points[0], points[1]);
            }
        }
    }

    @Override
    public void setPositionCommentEnable(boolean enabled) {
        this.positionCommentEnabled = enabled;
    }

    /**
     * The listener is only set when the annotation view exists; otherwise it is dropped silently.
     */
    public void setPositionCommentDragListener(PositionCommentLayer.PositionCommentDragListener dragListener) {
        if (annotationView != null) {
            annotationView.setPositionCommentDragListener(dragListener);
        }
    }
}
