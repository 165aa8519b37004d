package com.belrazo.binder.ui.annotation.pageview.layer;

import android.graphics.Matrix;

/**
 * Layer stacked over a page that may take gestures and keys; each handler returns whether it
 * consumed the event.
 */
public interface TouchLayer {
    /**
     * return true if handled this event
     */
    boolean handleScale(float scaleFactor, float pivotX, float pivotY, float deltaSF);

    /**
     * return true if handled this event
     */
    boolean handleScroll(float distanceX, float distanceY);

    /**
     * return true if handled this event
     */
    boolean toggleZoom(float pivotX, float pivotY);

    /**
     * return true if handled this event
     */
    boolean handleKey(int keyCode);

    /**
     * return true if the user touch at this location may modify this layer
     */
    boolean canTouchAt(float x, float y);

    void deactivate();

    void activate();

    /**
     * Page size in page units, before any view matrix is applied.
     */
    void setPageSize(float pw, float ph);


    /**
     * Receives the page-to-view matrix. The sender may reuse and change the same object after the
     * call.
     */
    interface MatrixListener {
        void onMatrixChanged(Matrix m);
    }
}
