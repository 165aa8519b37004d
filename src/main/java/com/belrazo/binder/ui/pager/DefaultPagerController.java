/*
 * Drives a CorePager. attach binds the view, tells it to reset and, when a data source with a
 * non-empty item id is set, asks the sync callback for that item with no completion listener.
 * detach only drops the view, while cleanup separately releases the helper objects. BinderPager
 * calls cleanup, then detach, and then discards the controller. The protected fields let
 * subclasses supply the loader, data source and sync callback.
 */
package com.belrazo.binder.ui.pager;

import android.text.TextUtils;
import com.belrazo.util.Log;

import binder.entity.EntityBase;
import binder.entity.SimpleEntity;

import app.board.Cleanable;
import app.board.CompletionListener;
import app.board.DataCallback;
import app.board.Disposable;
import app.board.Releasable;
import app.board.Resettable;
import app.board.Stoppable;

public class DefaultPagerController implements PagerController{
    private static final String LOG_TAG = "DefaultPagerController";

    protected CorePager mView;
    protected Stoppable mPageLoader;
    protected SimpleEntity mPageDataSource;
    protected DataCallback mSyncController;
    protected EntityBase mCurrentPage;

    private boolean mActive = true;

    private Cleanable mCallbackHolder;
    private Resettable mStateTracker;
    private Releasable mRequestHandler;
    private Disposable mNotifier;

    @Override
    public void cleanup() {
        Log.w(LOG_TAG, "cleanup");
        if (this.mPageLoader != null) {
            this.mPageLoader.cleanup();
            this.mPageLoader = null;
        }

        if (this.mRequestHandler != null) {
            this.mRequestHandler.cleanup();
            this.mRequestHandler = null;
        }

        if (this.mNotifier != null) {
            this.mNotifier.cleanup();
            this.mNotifier = null;
        }

        if (this.mCallbackHolder != null) {
            this.mCallbackHolder.cleanup();
            this.mCallbackHolder = null;
        }

        if (this.mSyncController != null) {
            this.mSyncController.cleanup();
            this.mSyncController = null;
        }

        if (this.mStateTracker != null) {
            this.mStateTracker.cleanup();
            this.mStateTracker = null;
        }

    }

    @Override
    public void attach(CorePager corePager) {
        this.mView = corePager;
        // The view is told to reset on every attach, before any data request.
        this.mView.onCorePagerReset();
        // Without a data source nothing is requested. mSyncController must be non-null whenever
        // the id is not empty.
        if (this.mPageDataSource != null && !TextUtils.isEmpty(this.mPageDataSource.getItemId())) {
            this.mSyncController.requestData(this.mPageDataSource.getItemId(), (CompletionListener) null);
        }

    }

    @Override
    public void detach() {
        // Only the view reference is dropped; helpers stay until cleanup.
        this.mView = null;
    }

}
