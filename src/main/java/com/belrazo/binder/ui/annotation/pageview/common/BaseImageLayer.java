package com.belrazo.binder.ui.annotation.pageview.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * An ImageView that shows a bitmap rotated by a multiple of 90 degrees, fitted to the view, then
 * zoomed and panned by displayMatrix. imageViewMatrix maps the rotated bitmap to the view; the
 * rotation itself is applied only to the image matrix.
 */
public class BaseImageLayer extends ImageView {
    /** The bitmap shown and its rotation. */
    protected RotatableBitmap callback = new RotatableBitmap(null);
    protected Matrix imageViewMatrix = new Matrix();
    /** Zoom and pan on top of the fitted image. */
    protected Matrix displayMatrix = new Matrix();
    /** The largest scale used to fit the image into the view. */
    protected float minZoom = 1f;
    protected float contentWidth;
    protected float contentHeight;

    public BaseImageLayer(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public void setBitmap(Bitmap bitmap, boolean setDefaultScale) {
        setBitmap(bitmap, setDefaultScale, 0);
    }

    public void setBitmap(Bitmap bitmap, boolean setDefaultScale, int degrees) {
        callback.setBitmap(bitmap);
        callback.setRotation(degrees);
        setImageBitmap(bitmap);
        if (setDefaultScale) {
            displayMatrix.reset();
        }
        applyMatrix();
    }

    public void clearBitmap() {
        callback.setBitmap(null);
        setImageBitmap(null);
    }

    /**
     * Zooms to scale (clamped between 1 and getMaxZoom) around the view point (px, py), then keeps
     * the image inside the view: centred on an axis where it fits, edge to edge where it does not.
     */
    public void scaleTo(float scale, float px, float py) {
        scale = Math.max(1f, Math.min(scale, getMaxZoom()));
        float delta = scale / getScale(displayMatrix);
        displayMatrix.postScale(delta, delta, px, py);
        RectF image = new RectF(0, 0, callback.getRotatedWidth(), callback.getRotatedHeight());
        computeImageViewMatrix().mapRect(image);
        displayMatrix.postTranslate(centerOffset(image.left, image.right, contentWidth),
                centerOffset(image.top, image.bottom, contentHeight));
        applyMatrix();
    }

    /** The shift that keeps the span [start, end] inside [0, size], centred when it fits. */
    private static float centerOffset(float start, float end, float size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        return start > 0 ? -start : Math.max(0, size - end);
    }

    public void panBy(float dx, float dy) {
        clampScroll(dx, dy);
    }

    /** Moves the image by the given distances; subclasses limit them first. */
    protected void clampScroll(float distanceX, float distanceY) {
        displayMatrix.postTranslate(distanceX, distanceY);
        applyMatrix();
    }

    protected float getMaxZoom() {
        return 4;
    }

    /** Rebuilds imageViewMatrix for the image shown; BackgroundImageLayer tells its listeners here. */
    protected Matrix getImageViewMatrix() {
        imageViewMatrix.set(computeImageViewMatrix());
        return imageViewMatrix;
    }

    /** The fit of the rotated bitmap into the view, then displayMatrix. */
    private Matrix computeImageViewMatrix() {
        Matrix matrix = new Matrix();
        Bitmap bitmap = callback.getBitmap();
        if (bitmap != null && contentWidth > 0 && contentHeight > 0) {
            fitImage(matrix, callback.getRotatedWidth(), callback.getRotatedHeight());
        }
        matrix.postConcat(displayMatrix);
        return matrix;
    }

    /** Fits a width x height image into the view: centred, scaled at most to minZoom. */
    protected void fitImage(Matrix matrix, float width, float height) {
        float fit = Math.min(Math.min(contentWidth / width, contentHeight / height), minZoom);
        matrix.postScale(fit, fit);
        matrix.postTranslate((contentWidth - width * fit) / 2, (contentHeight - height * fit) / 2);
    }

    protected float getValue(Matrix matrix, int index) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[index];
    }

    protected float getScale(Matrix matrix) {
        return getValue(matrix, Matrix.MSCALE_X);
    }

    private void applyMatrix() {
        Matrix matrix = new Matrix(getImageViewMatrix());
        if (callback.getBitmap() != null) {
            matrix.preConcat(callback.getRotationMatrix());
        }
        setImageMatrix(matrix);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        contentWidth = right - left;
        contentHeight = bottom - top;
        applyMatrix();
    }
}
