/*
 * Pairs a bitmap with a rotation in degrees and derives the size and matrix needed to draw it
 * turned. The rotated width and height swap the bitmap's sides on odd quarter turns, and
 * getRotationMatrix uses them so the turned image lands in a box starting at the origin.
 */
package com.belrazo.binder.ui.annotation.pageview.common;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class RotatableBitmap {

    private Bitmap bitmap;
    private int rotation;

    public RotatableBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.rotation = 0;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getRotation() {
        return rotation;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Matrix getRotationMatrix() {
        Matrix mtx = new Matrix();
        if (rotation != 0) {
            // Moves the center to the origin, rotates, then moves it to the rotated box center:
            // 200x100 at 90 degrees shifts by (-100,-50) and then by (50,100), filling 0..100 by
            // 0..200.
            mtx.preTranslate(-(bitmap.getWidth() / 2), -(bitmap.getHeight() / 2));
            mtx.postRotate(rotation);
            mtx.postTranslate(this.getRotatedWidth() / 2, this.getRotatedHeight() / 2);
        }
        return mtx;
    }

    public boolean isQuarterTurn() {
        // Integer division truncates: 90 and 270 give odd quotients (true), 180 gives 2 (false),
        // -90 gives -1 (true), 45 gives 0 (false).
        return ((rotation / 90) % 2 != 0);
    }

    public int getRotatedHeight() {
        if (this.isQuarterTurn()) {
            return bitmap.getWidth();
        } else {
            return bitmap.getHeight();
        }
    }

    public int getRotatedWidth() {
        if (this.isQuarterTurn()) {
            return bitmap.getHeight();
        } else {
            return bitmap.getWidth();
        }
    }
}
