/*
 * Declares the presenter an image page container drives: page binding and shape-creation
 * callbacks, plus loading, context attachment, presenting and lifecycle hooks.
 */
package com.belrazo.binder.ui.page.image;

import android.content.Context;

import app.callback.ShapeCreationCallback;
import com.belrazo.binder.ui.page.PageBinder;

public interface ImagePagePresenter extends PageBinder<ImageElementView>, ShapeCreationCallback {
    void startLoading();

    void attachContext(Context context);

    void startPresenting();

    void onStart();

    void onPause();

    void onResume();
}
