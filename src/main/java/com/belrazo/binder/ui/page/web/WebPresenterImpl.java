/*
 * Loads a web page's content into a WebContentView. bindPage stores the page and creates a
 * PageElementRepository that reports changes back here, then subscribes to them. attachView stores
 * the view and loads the content. For type 60 the page url is shown directly. For type 20
 * properties load asynchronously with progress, and the result goes to loadDocument. Of the change
 * callbacks, only onPageUpdated acts: it loads the content again. detachView cleans up the
 * repository and drops the view.
 */
package com.belrazo.binder.ui.page.web;

import app.board.PageElementRepository;
import app.board.RemoteApi;
import binder.entity.EntityBase;
import binder.entity.Page;

import java.util.List;

public class WebPresenterImpl implements WebPresenter, RemoteApi.ListOperations {

    private WebContentView view;
    private Page pageItem;
    private RemoteApi loader;

    private void loadContent() {
        if (pageItem != null) {
            switch (pageItem.getPageType()) {
                case 60:
                    view.showContent(pageItem.getUrl(), true);
                    break;
                case 20:
                    // Every load callback checks the view, because detachView may have cleared it
                    // before the load ends.
                    if (view != null) {
                        view.showProgress();
                    }
                    pageItem.loadPropertiesAsync(new EntityBase.PropertyListener() {

                        @Override
                        public void onValue(String key, String val) {
                            if (view != null) {
                                view.hideProgress();
                                view.loadDocument(val);
                            }
                        }

                        @Override
                        public void onProgress(String key, long current, long all) {
                            if (view != null)
                                view.updateProgress((int) current, (int) all);
                        }

                        @Override
                        public void onError(String key, int val, String error) {
                            if (view != null)
                                view.hideProgress();
                        }
                    });
                    break;
            }
        }
    }

    @Override
    public void bindPage(Page page) {
        this.pageItem = page;
            // Each bind creates a new repository with this as its listener; the subscription is
            // what delivers onPageUpdated later.
            loader = new PageElementRepository();
            loader.bindPage(pageItem, this);
        // need to subscribe to get change after download
        loader.subscribePage();
    }

    @Override
    public void attachView(WebContentView view) {
        this.view = view;
        loadContent();
    }

    @Override
    public void detachView() {
        // After detach the repository is gone until the next bindPage creates one.
        if (loader != null) {
            loader.cleanup();
            loader = null;
        }
        this.view = null;
    }

    @Override
    public void onElementsAdded(List added) {

    }

    @Override
    public void onElementsUpdated(List updated) {

    }

    @Override
    public void onElementsDeleted(List removed) {

    }

    @Override
    public void onPositionCommentsAdded(List comments) {

    }

    @Override
    public void onPositionCommentsUpdated(List comments) {

    }

    @Override
    public void onPositionCommentsDeleted(List comments) {

    }

    @Override
    public void onPageVectorUpdated() {

    }

    @Override
    public void onPageDeleted() {

    }

    /**
     * Reloading goes through loadContent, so for type 20 the document loads again with progress
     * shown.
     */
    @Override
    public void onPageUpdated() {
        // Need reload content
        loadContent();
    }

}
