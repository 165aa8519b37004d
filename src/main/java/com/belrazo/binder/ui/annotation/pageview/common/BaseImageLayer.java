package com.belrazo.binder.ui.annotation.pageview.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ImageView;

/**
 * An ImageView that shows a bitmap fitted to the view, rotated by a multiple of 90 degrees, then
 * zoomed and panned by displayMatrix. imageViewMatrix maps bitmap pixels to the view.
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

    /** Zooms to scale (clamped between 1 and getMaxZoom) around the view point (px, py). */
    public void scaleTo(float scale, float px, float py) {
        scale = Math.max(1f, Math.min(scale, getMaxZoom()));
        float delta = scale / getScale(displayMatrix);
        displayMatrix.postScale(delta, delta, px, py);
        clampScroll(0, 0);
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

    /**
     * Rotation, then the fit of the rotated bitmap into the view (centred, at most minZoom), then
     * displayMatrix.
     */
    protected Matrix getImageViewMatrix() {
        imageViewMatrix.reset();
        Bitmap bitmap = callback.getBitmap();
        if (bitmap != null && contentWidth > 0 && contentHeight > 0) {
            imageViewMatrix.set(callback.getRotationMatrix());
            float width = callback.getRotatedWidth();
            float height = callback.getRotatedHeight();
            float fit = Math.min(Math.min(contentWidth / width, contentHeight / height), minZoom);
            imageViewMatrix.postScale(fit, fit);
            imageViewMatrix.postTranslate((contentWidth - width * fit) / 2, (contentHeight - height * fit) / 2);
        }
        imageViewMatrix.postConcat(displayMatrix);
        return imageViewMatrix;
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
        setImageMatrix(new Matrix(getImageViewMatrix()));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        contentWidth = right - left;
        contentHeight = bottom - top;
        applyMatrix();
    }
}
