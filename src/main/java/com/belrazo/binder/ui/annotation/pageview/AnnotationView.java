/*
 * Shows one annotatable page as a stack of layers: a background image, an SVG layer holding stored
 * elements, a draw layer for the element being edited, a text-editor overlay and a
 * position-comment layer, with four margin views over the area outside the page. The background
 * layer broadcasts its transform matrix to the other layers and to this view, which keeps the
 * inverse for coordinate mapping, resizes the margins and publishes the page's on-screen bounds to
 * DrawStyle. Selecting an element hides it in the SVG layer and hands it to the draw layer.
 * finishDrawing puts it back, stores it and reports it to the model callback. setPageSize must
 * come before showBackground, because the latter derives the laid-out size from the page size.
 */
package com.belrazo.binder.ui.annotation.pageview;

import app.annotation.DrawStyle;
import app.annotation.TextTagData;
import app.annotation.ToolType;
import app.callback.DrawCallback;
import app.callback.MovableCallback;
import app.callback.SelectCallback;
import app.callback.ShapeCreationCallback;
import com.belrazo.binder.ui.page.PageControl;
import binder.entity.Person;
import app.gesture.MatrixListener;
import app.gesture.PointMoveListener;
import app.board.CompletionListener;
import app.svg.AudioBubble;
import app.svg.CheckboxSign;
import app.svg.SvgElement;
import app.svg.SvgImage;
import app.svg.TextArea;
import app.svg.TextLabel;
import undo.UndoRedoManager;
import util.ValueUtils;

import com.belrazo.binder.ui.annotation.pageview.common.AnnotationStyleTarget;
import com.belrazo.binder.ui.annotation.pageview.common.BaseImageLayer;
import com.belrazo.binder.ui.annotation.pageview.layer.BackgroundImageLayer;
import com.belrazo.binder.ui.annotation.pageview.layer.DrawLayer;
import com.belrazo.binder.ui.annotation.pageview.layer.PositionCommentLayer;
import com.belrazo.binder.ui.annotation.pageview.layer.SvgLayer;
import com.belrazo.binder.ui.annotation.pageview.layer.TextLayer;
import com.belrazo.binder.ui.annotation.pageview.layer.TouchLayer;
import com.belrazo.util.Log;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.lang.ref.SoftReference;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Acts as the callback target for its own layers: select callbacks from the SVG and draw layers,
 * draw and movable callbacks from the draw layer and overlay, and matrix updates from the
 * background layer.
 */
public class AnnotationView extends AnnotationPageView implements AnnotationStyleTarget, DrawCallback, SelectCallback,
        MovableCallback, TouchLayer.MatrixListener {

    private static final String TAG = "AnnotationView";

    private BackgroundImageLayer backgroundLayer;
    private SvgLayer svgLayer;
    private DrawLayer drawLayer;
    private TextLayer overlayLayer;
    private PositionCommentLayer commentLayer;
    /**
     * True from a pointer-down until the next ACTION_DOWN; while set, editing gestures are kept
     * away from the draw layer.
     */
    private boolean multiTouch = false;
    /**
     * Receives updateElement after a single finished element has been stored in the SVG layer; the
     * list path does not call it.
     */
    private ShapeCreationCallback modelCallback;
    /**
     * Keys 1, 2 and 3 map to the SVG, draw and overlay layers, filled once in initLayers.
     */
    private Map layerMap = new HashMap();
    /**
     * pageWidth and pageHeight are the unrotated page; viewWidth and viewHeight are swapped by
     * showBackground for rotations of 90 or 270 degrees.
     */
    private float pageWidth, pageHeight, viewWidth, viewHeight;
    private View leftMargin, topMargin, rightMargin, bottomMargin;
    /**
     * Null until the first onMatrixChanged, so getBitmapSizeForPDFRender needs a matrix change to
     * have happened first.
     */
    private Matrix matrix;
    /**
     * Kept as the inverse of matrix; it maps screen touches back to original bitmap coordinates.
     */
    private Matrix inverseMatrix = new Matrix();
    /**
     * Set only in permission mode 2 by showSelectedElement, and read back by getCurrentElementId
     * in that same mode.
     */
    private String lastElementId;
    private PointMoveListener eraseCallback = null;
    private MatrixListener matrixChangedCallback = null;

    /**
     * Soft references to background bitmaps handed to the background layer, so recycleBitmaps can
     * recycle any that are still reachable on detach.
     */
    private List bitmapRefs = new ArrayList();

    /**
     * Every constructor builds the same layer stack through initLayers.
     */
    public AnnotationView(Context context) {
        super(context);
        initLayers();
    }

    public AnnotationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayers();
    }

    public AnnotationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayers();
    }

    /**
     * The four-argument FrameLayout constructor exists only from API 21, hence the annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AnnotationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayers();
    }

    /**
     * With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and allocates no
     * pixels.
     */
    private void decodeBounds(String filename, BitmapFactory.Options opts) {
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, opts);
    }

    /**
     * Decodes at full resolution; running out of memory is logged and turned into a null result.
     */
    private static Bitmap decodeBitmap(String filename) {
        try {
            return BitmapFactory.decodeFile(filename);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "decodeFile()", e);
        }

        return null;
    }

    /**
     * Two passes: the first reads only the dimensions, the second decodes with a power-of-two
     * sample size chosen so the bitmap lands near maxWidth by maxHeight.
     */
    private static Bitmap decodeScaledBitmap(String filename, int maxWidth, int maxHeight,
            boolean shouldMutable) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);

        // For example, a 4000x3000 file with limits 1024x1024 yields 4 and decodes to 1000x750.
        int scaleFactor = calculateInSampleSize(options.outWidth, options.outHeight, maxWidth,
                maxHeight);

        // inJustDecodeBounds must be reset, or the second decode would again return no bitmap.
        options.inSampleSize = scaleFactor;
        options.inJustDecodeBounds = false;
        options.inMutable = shouldMutable;
        try {
            return BitmapFactory.decodeFile(filename, options);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "decodeFile()", e);
        }

        return null;
    }

    /**
     * Returns 1 when both sides already fit, so an 800x600 image is decoded unscaled; otherwise it
     * doubles, then doubles again by pixel budget, then may step back once.
     */
    private static int calculateInSampleSize(int outWidth, int outHeight, int maxWidth,
            int maxHeight) {
        int inSampleSize = 1;

        if (outHeight > maxHeight || outWidth > maxWidth) {

            final int halfHeight = outHeight / 2;
            final int halfWidth = outWidth / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > maxHeight
                    && (halfWidth / inSampleSize) > maxWidth) {
                inSampleSize *= 2;
            }

            // Tracing 4000x3000 against 1024x1024: the first loop stops at 2 because 1500/2 is not
            // above 1024, giving 6,000,000 here.
            long totalPixels = outWidth * outHeight / inSampleSize;

            // Anything more than 2x the requested pixels we'll sample down further
            final long totalReqPixelsCap = maxWidth * maxHeight * 2;

            // The cap is 2,097,152 for 1024x1024, so 6,000,000 halves twice to 1,500,000 and the
            // sample size reaches 8.
            while (totalPixels > totalReqPixelsCap) {
                inSampleSize *= 2;
                totalPixels /= 2;
            }

            // 1,500,000 is under 0.85 of the cap (about 1,782,579), so 8 steps back to 4.
            if (totalPixels <= 0.85 * totalReqPixelsCap) {
                inSampleSize /= 2;
            }

            // Keeps the result at least 1 for BitmapFactory.
            if (inSampleSize <= 0) {
                inSampleSize = 1;
            }
        }
        Log.d(TAG, "calculateInSampleSize(), inSampleSize=" + inSampleSize);
        return inSampleSize;
    }

    /**
     * A missing layer or a null or non-interactive element only ends the edit; nothing is stored
     * or reported.
     */
    private void notifyDrawFinished(SvgElement svgElement, CompletionListener callback) {
        Log.i(TAG, "onDrawFinished() called with: svgElement = {}, callback = {}", svgElement,
                callback);
        if (svgLayer == null || svgElement == null || !svgElement.isInteractive()) {
            endDrawing();
            return;
        }

        // Elements drawn fresh have no id yet; a random UUID gives the SVG layer and the model a
        // key to store them under.
        if (svgElement.getUniqueId() == null) {
            svgElement.setUniqueId(UUID.randomUUID().toString());
        }

        // The element was hidden in the SVG layer while the draw layer edited it; here it becomes
        // visible again before it is put back.
        svgElement.setHidden(false);
        svgLayer.resetElementMatrix(svgElement);
        svgLayer.putElement(svgElement);
        // The model gets the element's id, tag body and layer, with the caller's completion
        // listener passed through.
        if (modelCallback != null) {
            modelCallback.updateElement(svgElement.getUniqueId(), svgElement.getTagBody(),
                    svgElement.getLayer(), null, null, callback);
        }
        // Runs last, so the draw layer is cleared only after the SVG layer holds the element.
        endDrawing();
    }

    /**
     * Ends the edit in progress: the draw layer drops its element and the text editor closes.
     */
    private void endDrawing() {
        // Refresh comes before clear so the layer redraws before it drops the element.
        if (drawLayer != null) {
            drawLayer.refresh();
            drawLayer.clear();
        }
        if (overlayLayer != null) {
            overlayLayer.dismissEditor();
        }
    }

    /**
     * Single-element path with no completion listener.
     */
    private void notifySingleDrawFinished(SvgElement svgElement) {
        Log.d(TAG, "onDrawFinished() called with: svgElement = [" + svgElement + "]");
        notifyDrawFinished(svgElement, null);
    }

    /**
     * Unlike the single path, ids are not assigned and the model callback is not called; the whole
     * list, including null or non-interactive entries, goes to addSvgElements.
     */
    private void notifyListDrawFinished(List<SvgElement> list) {
        Log.d(TAG, "onDrawFinished() called with: svgElements = [" + list + "]");
        if (svgLayer == null) {
            endDrawing();

            return;
        }
        // just add the list
        for (SvgElement element : list) {
            if (element != null && element.isInteractive()) {
                element.setHidden(false);
                svgLayer.resetElementMatrix(element);
            }
        }

        svgLayer.addSvgElements(list);
        endDrawing();
    }

    /**
     * The element is hidden in the SVG layer so only the draw layer's editable copy shows;
     * notifyDrawFinished later unhides it.
     */
    private void showSelectedElement(SvgElement selectedElement) {
        if (selectedElement != null) {
            if (DrawStyle.getInstance().getPermissionMode() == 2) {
                lastElementId = selectedElement.getUniqueId();
            }
            // The hide runs with the undo manager's enabled flag set to true, and the flag is left
            // false afterwards whatever it was before.
            UndoRedoManager.getInstance().enabled = true;
            svgLayer.setElementHidden(selectedElement.getUniqueId(), true);
            UndoRedoManager.getInstance().enabled = false;
            drawLayer.editSelectedElement(selectedElement);
        }
    }

    /**
     * Negative widths come from a page that extends past the view edge; they are clamped to 0 so
     * the margin view collapses.
     */
    private void setViewWidth(View view, int width) {
        if (width < 0) {
            width = 0;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = width;
        view.setLayoutParams(lp);
        invalidate();
    }

    private void setViewHeight(View v, int h) {
        if (h < 0) {
            h = 0;
        }
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        lp.height = h;
        v.setLayoutParams(lp);
        invalidate();
    }

    /**
     * Recycles each tracked bitmap that has not been collected yet, empties the list, then clears
     * the draw layer and the background layer.
     */
    private void recycleBitmaps() {
        if (bitmapRefs.size() > 0) {
            for (SoftReference ref : (List<SoftReference>) bitmapRefs) {
                if (ref != null) {
                    Bitmap bitmap = (Bitmap) ref.get();
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
            }
            bitmapRefs.clear();
        }
        if (drawLayer != null) {
            drawLayer.clear();
        }
        if (backgroundLayer != null) {
            backgroundLayer.clearBitmap();
        }
    }

    /**
     * FrameLayout draws children in the order they are added, so the background is at the bottom,
     * then the SVG, draw, text and comment layers, and the margin views on top.
     */
    protected void initLayers() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        backgroundLayer = new BackgroundImageLayer(getContext());
        addView(backgroundLayer, params);

        svgLayer = new SvgLayer(getContext());
        addView(svgLayer, params);

        drawLayer = new DrawLayer(getContext());
        // The draw and text layers stay GONE until startAnnotation or openTextEditor shows them.
        drawLayer.setVisibility(View.GONE);
        addView(drawLayer, params);

        overlayLayer = new TextLayer(getContext());
        overlayLayer.setVisibility(View.GONE);
        addView(overlayLayer, params);

        commentLayer = new PositionCommentLayer(getContext());
        addView(commentLayer, params);

        // Views that fill the area outside the page on each side
        FrameLayout.LayoutParams left = new FrameLayout.LayoutParams(0, FrameLayout.LayoutParams.MATCH_PARENT);
        // The margins start at zero size; onMatrixChanged sizes them to the space around the
        // transformed page.
        left.gravity = Gravity.LEFT;
        FrameLayout.LayoutParams right = new FrameLayout.LayoutParams(0, FrameLayout.LayoutParams.MATCH_PARENT);
        right.gravity = Gravity.RIGHT;
        FrameLayout.LayoutParams top = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0);
        top.gravity = Gravity.TOP;
        FrameLayout.LayoutParams bottom = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                0);
        bottom.gravity = Gravity.BOTTOM;
        leftMargin = new View(getContext());
        addView(leftMargin, left);
        rightMargin = new View(getContext());
        addView(rightMargin, right);
        topMargin = new View(getContext());
        addView(topMargin, top);
        bottomMargin = new View(getContext());
        addView(bottomMargin, bottom);

        layerMap.put(1, svgLayer);
        layerMap.put(2, drawLayer);
        layerMap.put(3, overlayLayer);

        // Registering this view last means onMatrixChanged runs after the four layers have
        // received the same matrix.
        backgroundLayer.addMatrixListener(svgLayer);
        backgroundLayer.addMatrixListener(drawLayer);
        backgroundLayer.addMatrixListener(overlayLayer);
        backgroundLayer.addMatrixListener(commentLayer);
        backgroundLayer.addMatrixListener(this);

        // These layers receive setPageSize from setPageSize and showBackground.
        layers.add(drawLayer);
        layers.add(svgLayer);
        layers.add(backgroundLayer);
        layers.add(overlayLayer);
        if (commentLayer != null) {
            layers.add(commentLayer);
        }

        // Taps on stored elements and on the text overlay come back to onSelected.
        svgLayer.setSelectCallback(this);
        overlayLayer.setSelectCallback(this);
    }

    /**
     * ACTION_DOWN starts a gesture and clears multiTouch; a pointer-down action or action code 261
     * sets it for the rest of that gesture.
     */
    @Override
    public boolean handleTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            multiTouch = false;
        } else if (event.getAction() == MotionEvent.ACTION_POINTER_DOWN ||
                event.getAction() == 261) {
            multiTouch = true;
        }
        // While editing, gesture handling runs only once the draw layer is ready; single-finger
        // events go to the draw layer and its result is returned, and multi-finger events are
        // consumed.
        if (editing) {
            if (drawLayer.isReady()) {
                super.handleTouch(event);
                dispatchGestureTouch(event);
            }
            if (!multiTouch && drawLayer != null) {
                return drawLayer.handleTouch(event);
            } else {
                return true;
            }
        } else {
            // Outside editing the page always pans or zooms, and false leaves the event
            // unconsumed.
            super.handleTouch(event);
            dispatchGestureTouch(event);
            return false;
        }
    }

    /**
     * Only true has an effect; false leaves the SVG layer as it is.
     */
    public void setPrimary(boolean value) {
        if (value && svgLayer != null) {
            //notify to refresh the drawing view
            svgLayer.invalidate();
        }
    }

    /**
     * Maps the pairs in place: backward applies the current matrix, otherwise the inverse maps
     * screen points back to original bitmap coordinates; with no matrix yet, backward leaves
     * values unchanged.
     */
    public void mapPoints(float[] values, boolean backward) {
        if (matrix != null && backward) {
            matrix.mapPoints(values);
        }
        if (inverseMatrix != null && !backward) {
            inverseMatrix.mapPoints(values);
        }
    }

    /**
     * A 1000x800 view under a scale-2 matrix gives 2000x1600, with fractions truncated.
     */
    public int[] getBitmapSizeForPDFRender() {
        RectF rect = new RectF(0, 0, viewWidth, viewHeight);
        matrix.mapRect(rect);
        return new int[]{(int) rect.width(), (int) rect.height()};
    }

    /**
     * Resets the laid-out size to the unrotated page. showBackground swaps it for rotated pages.
     */
    public void setPageSize(float w, float h) {
        Log.d(TAG, "setPageSize: " + w + ", " + h);
        this.pageWidth = w;
        this.pageHeight = h;
        this.viewWidth = w;
        this.viewHeight = h;
        // Layers get the unrotated size here; showBackground replaces it with the rotated one.
        for (TouchLayer layer : (List<TouchLayer>) layers) {
            layer.setPageSize(viewWidth, viewHeight);
        }
    }

    /**
     * Arrow lines get the color as both stroke and fill; every other tool gets it as stroke, and
     * its fill is cleared with null.
     */
    public void setColor(int color) {
        if (drawLayer != null) {
            if (drawLayer.getShapeDrawTool() == ToolType.ArrowLine) {
                drawLayer.setFillColor(color);
                drawLayer.setStrokeColor(color);
            } else {
                drawLayer.setStrokeColor(color);
                drawLayer.setFillColor(null);
            }
        }
    }

    /**
     * An empty path gives a blank ARGB_8888 bitmap of the page size, or sets nothing while either
     * page dimension is 0; bitmaps set here are not added to bitmapRefs.
     */
    public void setBackgroundPath(String path) {
        if (TextUtils.isEmpty(path)) {
            if (pageWidth != 0 && pageHeight != 0) {
                Bitmap bitmap = Bitmap.createBitmap((int) pageWidth, (int) pageHeight,
                        Bitmap.Config.ARGB_8888);
                ((BaseImageLayer) backgroundLayer).setBitmap(bitmap, true);
            }
        } else {
            Bitmap bitmap = decodeScaledBitmap(path, 1024, 1024, true);
            ((BaseImageLayer) backgroundLayer).setBitmap(bitmap, true);
        }
    }

    /**
     * Any orientation that is not a multiple of 180 swaps width and height, so a 600x800 page at
     * 90 degrees is laid out as 800x600.
     */
    public void showBackground(String path, int orientation, boolean isGif, boolean isPdf) {
        Log.d(TAG, "showBackground() called with: path = [" + path + "], rotation = ["
                + orientation + "]], isGif = [" + isGif + "]");
        if (orientation % 180 != 0) {
            viewWidth = pageHeight;
            viewHeight = pageWidth;
        } else {
            viewWidth = pageWidth;
            viewHeight = pageHeight;
        }
        for (TouchLayer layer : (List<TouchLayer>) layers) {
            layer.setPageSize(viewWidth, viewHeight);
        }

        // The GIF path sets an ALPHA_8 placeholder at the downsampled size, such as 1000x750 for a
        // 4000x3000 file, then has Glide draw the image into the background layer at that size.
        if (isGif) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            decodeBounds(path, options);
            int width = options.outWidth;
            int height = options.outHeight;
            // If the bounds decode cannot read the file, the placeholder falls back to the
            // unrotated page size.
            if (width > 0 && height > 0) {
                int scaleFactor = calculateInSampleSize(width, height, 1024, 1024);
                width /= scaleFactor;
                height /= scaleFactor;
            } else {
                width = (int) pageWidth;
                height = (int) pageHeight;
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
            bitmapRefs.add(new SoftReference(bitmap));

            backgroundLayer.setBitmap(bitmap, true, orientation);

            //load the full image with Glide to draw
            loadBackgroundWithGlide(path, width, height);

        } else {
            Bitmap bitmap;
            // PDF pages decode at full resolution and hide the SVG and comment layers; other
            // images are capped near 1024x1024 and show both; the GIF path leaves their visibility
            // unchanged.
            if (isPdf) {
                bitmap = decodeBitmap(path);
                if (svgLayer != null) {
                    svgLayer.setVisibility(GONE);
                }
                if (commentLayer != null) {
                    commentLayer.setVisibility(GONE);
                }
            } else {
                bitmap = decodeScaledBitmap(path, 1024, 1024, true);
                if (svgLayer != null) {
                    svgLayer.setVisibility(VISIBLE);
                }
                if (commentLayer != null) {
                    commentLayer.setVisibility(VISIBLE);
                }
            }
            // A failed decode still adds a reference, which recycleBitmaps skips because it yields
            // null.
            bitmapRefs.add(new SoftReference(bitmap));

            backgroundLayer.setBitmap(bitmap, true, orientation);
        }

        //re-select the element after background loaded
        if (!TextUtils.isEmpty(getCurrentElementId()) && svgLayer != null) {
            showSelectedElement(svgLayer.getElementById(getCurrentElementId()));
        }
    }

    /**
     * Tracked so the bitmap is recycled when the view detaches.
     */
    public void addBackgroundBitmap(Bitmap bitmap) {
        bitmapRefs.add(new SoftReference(bitmap));
        ((BaseImageLayer) backgroundLayer).setBitmap(bitmap, true);
    }

    /**
     * The request is sized to the given width and height and skips Glide's memory cache.
     */
    public void loadBackgroundWithGlide(String path, int width, int height) {
        Glide.with(getContext())
                .load(path)
                .apply(RequestOptions.overrideOf(width, height)
                        .skipMemoryCache(true))
                .into(backgroundLayer);
    }

    public void addSvg(String id, int pageSvgLayer, String svg) {
        Log.i(TAG, "SVG CRUD: addSvg() called with: id = {}, elementType = {}, svgTag = {}", id,
                pageSvgLayer, svg);
        // Shown even if a PDF background hid the layer.
        svgLayer.setVisibility(VISIBLE);
        boolean newAdded = svgLayer.addSvgElement(id, pageSvgLayer, svg);
        Log.i(TAG, "addSvg: newAdded = {} id = {} svgTag = {}", newAdded, id, svg);

        // Auto-selection happens only for a newly added element on a sign-field layer other than
        // 90, and only in permission mode 2 or 4; selectElementById then pans it into view.
        if (newAdded) {
            if (ValueUtils.isSignFieldLayer(pageSvgLayer) && pageSvgLayer != 90) {
                if (DrawStyle.getInstance().getPermissionMode() == 2
                        || DrawStyle.getInstance().getPermissionMode() == 4) {
                    selectElementById(id);
                }
            }
        }
    }

    public void deleteSvg(String id) {
        Log.i(TAG, "SVG CRUD: deleteSvg() called with: id = {}", id);
        // Goes through removeSvgElement with true, whereas eraseElementAt uses removeSvg.
        svgLayer.removeSvgElement(id, true);
    }

    public void stopAnnotation(boolean applied) {
        Log.i(TAG, "stopAnnotation() called with: save = {}", applied);

        // Committing first stores the pending element before the draw layer is hidden.
        if (applied) {
            finishDrawing();
        }

        drawLayer.setVisibility(GONE);

        UndoRedoManager.getInstance().clear();

        // Resetting the flag makes the next startAnnotation register the draw layer callbacks
        // again.
        editing = false;
    }

    public void setShapeDrawTool(ToolType type) {
        Log.d(TAG, "setShapeDrawTool() called with: shapeDrawStyle = [" + type + "]");
        // The pending element is committed before the tool changes, so it keeps the tool it was
        // drawn with.
        finishDrawing();
        if (type != ToolType.None) {
            startAnnotation();
        } else {
            // No tool ends annotation mode, so the page pans, zooms and swipes again.
            stopAnnotation(true);
        }
        // Set after the mode switch, so even ToolType.None reaches the draw layer.
        drawLayer.setShapeDrawTool(type);
    }

    /**
     * The draw layer must hold a current element. With any tool but Select, the element's kind
     * decides what a second tap does; with Select the draw layer switches to the element's own
     * tool and edits it.
     */
    @Override
    public void editCurrentElement() {
        SvgElement element = drawLayer.getCurrentSvgElement();
        if (drawLayer.getShapeDrawTool() != ToolType.Select) {
            if (element.getKind() == ToolType.Text) {
                openTextEditor((TextArea) element);
            } else if (element.getKind() == ToolType.Signature) {
                return;
            } else if (element.getKind() == ToolType.AudioBubble) {
                return;
            } else if (element.getKind() == ToolType.Sign) {
                // a sign element is handled by its layer
                int layer = element.getLayer();
                // Layers 60 and 70 do nothing, 80 fills a TextLabel with today's date in the
                // default locale's format, 90 opens a TextArea in the text editor, 100 toggles a
                // CheckboxSign, and other layers do nothing.
                switch (layer) {
                case 60:
                case 70:
                    return;
                case 80: {
                    TextLabel label = (TextLabel) element;
                    label.setText(DateFormat.getDateInstance().format(new Date()));
                    drawLayer.invalidate();
                    return;
                }
                case 90: {
                    openTextEditor((TextArea) element);
                    break;
                }
                case 100: {
                    CheckboxSign sign = (CheckboxSign) element;
                    sign.setChecked(!sign.isChecked());
                    // Only the handle bounds are redrawn because only the checkbox state changed.
                    drawLayer.invalidate(element.getHandleBounds());
                    return;
                }
                default:
                    break;
                }
            }
            return;
        }
        drawLayer.setShapeDrawTool(element.getKind());
        drawLayer.editSelectedElement(element);
    }

    @Override
    public float getScale() {
        return svgLayer.getScale();
    }

    @Override
    public boolean isEditorOpen() {
        // openTextEditor sets the overlay VISIBLE, so this reports whether the text editor is
        // showing.
        return overlayLayer != null && overlayLayer.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setStrokeColor(Integer color) {
        if (drawLayer != null) {
            drawLayer.setStrokeColor(color);
        }
    }

    @Override
    public void setStrokeWidth(float width) {
        if (drawLayer != null) {
            drawLayer.setStrokeWidth(width);
        }
    }

    @Override
    public void setFillColor(Integer color) {
        if (drawLayer != null) {
            drawLayer.setFillColor(color);
        }
    }

    @Override
    public void setFontSize(float size) {
        if (drawLayer != null) {
            drawLayer.setFontSize(size);
        }
    }

    /**
     * The page control is also the undo listener; onDetachedFromWindow removes it again.
     */
    public void setPageControl(PageControl pageControl) {
        Log.w(TAG, "setPageControl pageControl=" + pageControl);

        drawLayer.setPageControl(pageControl);
        svgLayer.setPageControl(pageControl);
        overlayLayer.setPageControl(pageControl);
        commentLayer.setPageControl(pageControl);

        UndoRedoManager.getInstance().setUndoListener(pageControl);
    }

    public void setModelCallback(ShapeCreationCallback modelCallback) {
        // The same callback serves the SVG layer and notifyDrawFinished.
        this.modelCallback = modelCallback;
        svgLayer.setModelCallback(modelCallback);
    }

    public void setTextTagData(TextTagData data) {
        drawLayer.setTextTagData(data);
        // The overlay layout is refreshed only while an element is being edited.
        if (drawLayer.getCurrentSvgElement() != null) {
            refreshComments();
        }
    }

    public boolean hasBackground() {
        return backgroundLayer.isZoomed();
    }

    /**
     * A single current element takes precedence over a multi-selection; with neither, nothing runs
     * and endDrawing is not called.
     */
    @Override
    public void finishDrawing() {
        if (drawLayer.getCurrentSvgElement() != null) {
            notifySingleDrawFinished(drawLayer.getCurrentSvgElement());
        } else if (drawLayer.getCurrentSvgElements() != null && drawLayer.getCurrentSvgElements().size() > 0) {
            notifyListDrawFinished(drawLayer.getCurrentSvgElements());
        }
    }

    @Override
    public boolean selectElementAt(float x, float y) {
        // The hit test considers the current tool; a miss returns false and leaves any pending
        // edit untouched.
        SvgElement element = svgLayer.findElementAt(x, y, drawLayer.getShapeDrawTool());
        Log.d(TAG, "selectElementByXY: selected element is " + element);

        if (element == null) {
            return false;
        }

        // The pending edit is committed before the new element replaces it in the draw layer.
        finishDrawing();

        showSelectedElement(element);

        // check if font of element is different with current
        Person font = DrawStyle.getInstance().getUserById(element.getUniqueId());
        if (font != null && !font.equals(DrawStyle.getInstance().getCurrentUser())
                && DrawStyle.getInstance().getPermissionMode() == 1) {
            DrawStyle.getInstance().setCurrentUser(font);
        }

        return true;
    }

    /**
     * Unlike selectElementAt, the pending edit is not committed first; a null or empty result
     * changes nothing.
     */
    @Override
    public void selectElementsInRect(RectF rect) {
        List<SvgElement> elements = svgLayer.findElementsInRect(rect, drawLayer.getShapeDrawTool());
        if (elements == null || elements.isEmpty()) {

        } else {
            // All hits are hidden in the SVG layer with the undo flag set, then the draw layer
            // takes them as one selection.
            UndoRedoManager.getInstance().enabled = true;
            for (SvgElement svgElement : elements) {
                svgLayer.setElementHidden(svgElement.getUniqueId(), true);
            }
            UndoRedoManager.getInstance().enabled = false;
            drawLayer.selectElements(elements);
        }
    }

    @Override
    public void eraseElementAt(float downX, float downY) {
        // At most one element, the one findElementAt returns, is removed per call.
        SvgElement element = svgLayer.findElementAt(downX, downY, drawLayer.getShapeDrawTool());
        if (element != null) {
            svgLayer.removeSvg(element.getUniqueId());
        }

        // The eraser callback gets the point even when no element was hit. With a matrix of scale
        // 2 and x offset 100, a touch at (300, 200) is reported as (100, 100).
        if (eraseCallback != null) {
            float[] points = new float[]{downX, downY};
            mapPoints(points, false);// convert to original bitmap coordinates
            Log.d(TAG, "eraseElementByXY: " + downX + ", " + downY + " -> " + points[0] + ", " + points[1]);
            eraseCallback.onPointErased(points[0], points[1]);
        }
    }

    //selected the element from svgLayer and edit in drawLayer
    @Override
    public void onSelected(SvgElement element) {
        // Only the Select tool turns a tap into editing.
        if (drawLayer.getShapeDrawTool() != ToolType.Select) {
            return;
        }

        startAnnotation();

        // A pending single element is committed before the tapped one takes its place; unlike
        // showSelectedElement, lastElementId is not recorded.
        if (drawLayer.getCurrentSvgElement() != null) {
            finishDrawing();
        }

        svgLayer.setElementHidden(element.getUniqueId(), true);

        drawLayer.applyShapeTool(element.getKind(), true);
        drawLayer.editSelectedElement(element);
    }

    /**
     * Annotation mode: the draw layer shows and takes touches, with this view as its callbacks.
     */
    private void startAnnotation() {
        // Callbacks are registered only on the change into editing mode; editing is set true on
        // every call.
        if (!editing) {
            drawLayer.setVisibility(VISIBLE);
            drawLayer.setDrawCallback(this);
            drawLayer.setSelectCallback(this);
            drawLayer.setMovableCallback(this);
        }
        editing = true;
    }

    @Override
    public void openTextEditor(TextArea element) {
        // An existing element is hidden in the SVG layer and the draw layer made invisible while
        // the editor shows; a new text element without an id keeps the draw layer visible.
        if (element.getUniqueId() != null) {
            svgLayer.setElementHidden(element.getUniqueId(), true);
            drawLayer.setVisibility(View.INVISIBLE);
        }
        overlayLayer.setVisibility(VISIBLE);
        // The overlay reports its editing events to this view.
        overlayLayer.setDrawCallback(this);
        overlayLayer.openEditor(element);
    }

    /**
     * Works on the text overlay layer, not on commentLayer.
     */
    public void refreshComments() {
        overlayLayer.updateLayout();
    }

    @Override
    public void onMatrixChanged(Matrix matrix) {
        // The reference is stored as given, and the inverse is recomputed at once so mapPoints
        // stays consistent.
        this.matrix = matrix;
        matrix.invert(inverseMatrix);
        RectF dst = new RectF();
        // The page rectangle mapped to the screen sizes the margins; for example, in a 1080-wide
        // view with the page at 90..990, both side margins become 90.
        matrix.mapRect(dst, new RectF(0, 0, viewWidth, viewHeight));
        DrawStyle.getInstance().setBounds(dst);
        setViewWidth(leftMargin, (int) dst.left);
        setViewWidth(rightMargin, (int) (getWidth() - dst.right));
        setViewHeight(topMargin, (int) dst.top);
        setViewHeight(bottomMargin, (int) (getHeight() - dst.bottom));

        // The external listener receives the matrix only after the margins have been updated.
        if (matrixChangedCallback != null) {
            matrixChangedCallback.applyMatrix(matrix);
        }
    }

    /**
     * Uses the same test as finishDrawing, so true means finishDrawing would commit something.
     */
    public boolean hasCurrentElement() {
        return drawLayer != null && (drawLayer.getCurrentSvgElement() != null
                || (drawLayer.getCurrentSvgElements() != null
                && drawLayer.getCurrentSvgElements().size() > 0));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Bitmaps are recycled before the undo listener and history are cleared and the view is
        // detached.
        recycleBitmaps();
        UndoRedoManager.getInstance().setUndoListener(null);
        UndoRedoManager.getInstance().clear();
        super.onDetachedFromWindow();
    }

    /**
     * When the draw layer has no current element, lastElementId is the fallback, and only in the
     * permission mode where showSelectedElement records it.
     */
    public String getCurrentElementId() {
        if (drawLayer != null && drawLayer.getCurrentSvgElement() != null) {
            return drawLayer.getCurrentSvgElement().getUniqueId();
        } else if (DrawStyle.getInstance().getPermissionMode() == 2) {
            return lastElementId;
        }
        return null;
    }

    /**
     * Unknown ids only log a warning. Otherwise the page is panned so the element's screen bounds
     * fall inside the view's window rectangle, and the element is then shown for editing.
     */
    public void selectElementById(String id) {
        if (svgLayer != null) {
            SvgElement selectedElement = svgLayer.getElementById(id);
            if (selectedElement != null) {
                // Scroll to make this element fully visible
                RectF elementBounds = selectedElement.getScreenBounds();
                int[] location = new int[2];
                getLocationInWindow(location);
                RectF viewBounds = new RectF(location[0], location[1], location[0] + getWidth(), location[1] + getHeight());
                float dx = 0, dy = 0;
                // Right and bottom overflow are checked after left and top, so they win when the
                // element is larger than the view.
                if (elementBounds.left < viewBounds.left) {
                    dx = elementBounds.left - viewBounds.left;
                }
                if (elementBounds.top < viewBounds.top) {
                    dy = elementBounds.top - viewBounds.top;
                }
                if (elementBounds.right > viewBounds.right) {
                    dx = elementBounds.right - viewBounds.right;
                }
                if (elementBounds.bottom > viewBounds.bottom) {
                    dy = elementBounds.bottom - viewBounds.bottom;
                }
                if (dx != 0 || dy != 0) {
                    // The pan is opposite to the overflow: an element 50 pixels past the left edge
                    // gives dx -50 and moves the content 50 to the right.
                    backgroundLayer.panBy(-dx, -dy);
                }

                showSelectedElement(svgLayer.getElementById(id));
            } else {
                Log.w(TAG, "selectElementById: Can't select element by ID = {}", id);
            }
        }
    }

    /**
     * The SVG layer prepares the element's resource, and the loaded path is applied only to the
     * draw layer's copy when it has the same id and is an SvgImage.
     */
    public void loadResourceForElement(final String elementId) {
        if (svgLayer != null) {
            svgLayer.prepareElement(elementId, new CompletionListener() {
                public void applyLoadedPath(String path) {
                    // An empty path or a missing draw layer skips both the update and the redraw.
                    if (drawLayer == null || TextUtils.isEmpty(path)) {
                        return;
                    }
                    SvgElement element = drawLayer.getCurrentSvgElement();
                    if (element != null && elementId.equals(element.getUniqueId()) && element instanceof SvgImage) {
                        //apply new file to SvgImage in draw layer
                        ((SvgImage) element).setFilePath(path);
                        // Marks the image incomplete after its file path changes.
                        element.markIncomplete();
                    }
                    drawLayer.invalidate();
                }

                @Override
                public void onStatus(int status, String msg) {
                    // Failures are only logged; the element keeps its previous resource.
                    Log.e(TAG, "loadResourceForElement - onError() called with: errorCode = {}, message = {}", status, msg);
                }

                @Override
                public void onCompleted(Object filePath) {
                    // The completion value must be a String, or the cast fails.
                    applyLoadedPath((String) filePath);
                }
            });
        }
    }

    @Override
    public boolean refreshSelection() {
        // In permission mode 1 any current element counts as selected without checking the SVG
        // layer.
        if (DrawStyle.getInstance().getPermissionMode() == 1
                && drawLayer.getCurrentSvgElement() != null) {
            return true;
        }
        // Otherwise the selection stands while the layer still holds the element.
        SvgElement current = drawLayer.getCurrentSvgElement();
        return current != null && current.getUniqueId() != null
                && svgLayer.getElementById(current.getUniqueId()) != null;
    }

    /**
     * View.post queues the call on the UI thread, so it runs after the current pass and callers
     * need not be on that thread.
     */
    public void postCommentList(final List list) {
        if (commentLayer != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    commentLayer.showPositionComments(list);
                }
            });
        }
    }

    public void postCommentPosition(final float x, final float y) {
        if (commentLayer != null) {
            // Visibility is switched on at once, even after a PDF background hid the layer; only
            // showing the new comment is deferred.
            if (commentLayer.getVisibility() != VISIBLE) {
                commentLayer.setVisibility(View.VISIBLE);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    commentLayer.showCreatePositionComment(x, y);
                }
            });
        }
    }

    /**
     * Null stops eraseElementAt from reporting erased points.
     */
    public void setEraseCallback(PointMoveListener eraseCallback) {
        this.eraseCallback = eraseCallback;
    }

    /**
     * Called at the end of every onMatrixChanged with the new matrix.
     */
    public void setMatrixChangedCallback(MatrixListener matrixChangedCallback) {
        this.matrixChangedCallback = matrixChangedCallback;
    }

    public void setPositionCommentDragListener(PositionCommentLayer.PositionCommentDragListener listener) {
        // Ignored while there is no comment layer.
        if (commentLayer != null) {
            commentLayer.setPositionCommentDragListener(listener);
        }
    }

}
