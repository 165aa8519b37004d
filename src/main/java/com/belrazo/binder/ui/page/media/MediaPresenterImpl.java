/*
 * Keeps the bound page, the attached view and the path of the loaded file. The first attach loads
 * the page's properties, caches the value and pushes it to the view. Later attaches reuse the
 * cached path at once. unbind drops the view so that load callbacks stop reaching it, and cleanup
 * clears the page and the cache so the next attach loads again.
 */
package com.belrazo.binder.ui.page.media;

import binder.entity.EntityBase;
import binder.entity.Page;

import org.apache.commons.lang3.StringUtils;

public class MediaPresenterImpl implements MediaPresenter {

    private Page pageItem;
    private MediaView view;
    private String loadedFile;

    @Override
    public void bindPage(Page page) {
        pageItem = page;
    }

    @Override
    public void attachView(MediaView view) {
        // A view can only be attached after bindPage has supplied a page.
        if (pageItem == null) {
            throw new IllegalStateException();
        }

        this.view = view;
        // A null or empty cache means nothing has loaded yet, so progress is shown and a load
        // begins.
        if (StringUtils.isEmpty(loadedFile)) {
            this.view.showProgress();
            pageItem.loadProperties(new EntityBase.PropertyListener() {

                @Override
                public void onValue(String key, String val) {
                    // The value is cached even when no view is attached, so a later attach shows
                    // it without loading again.
                    loadedFile = val;
                    if (MediaPresenterImpl.this.view != null) {
                        MediaPresenterImpl.this.view.hideProgress();
                        MediaPresenterImpl.this.view.onFileLoaded(val);
                    }
                }

                @Override
                public void onProgress(String key, long current, long all) {
                    if (MediaPresenterImpl.this.view != null)
                        MediaPresenterImpl.this.view.updateProgress((int) current, (int) all);
                }

                @Override
                public void onError(String key, int val, String error) {
                    if (MediaPresenterImpl.this.view != null)
                        MediaPresenterImpl.this.view.hideProgress();
                }
            });
        } else {
            this.view.onFileLoaded(loadedFile);
        }
    }

    @Override
    public void unbind() {
        view = null;
    }

    @Override
    public void cleanup() {
        pageItem = null;
        loadedFile = null;
    }

    @Override
    public void play() {
        if (pageItem != null) {
            String fileName = pageItem.getVectorUrl();
            // Types 30 and 70 open the file with the resource name as its title, type 40 opens the
            // url, and any other type does nothing.
            switch (pageItem.getPageType()) {
                case 30:
                case 70:
                    view.openFile(fileName, pageItem.getVectorResourceName());
                    break;
                case 40:
                    view.openUrl(fileName);
                    break;
            }
        }
    }

}
