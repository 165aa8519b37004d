package com.belrazo.binder.ui.page.web;

import binder.entity.Page;

public interface WebPresenter {

    /**
     * Bind Web page to Web page view
     * @param page the web page.
     */
    void bindPage(Page page);

    /**
     * Attach the Web page content view
     * @param view the web content view.
     */
    void attachView(WebContentView view);

    /**
     * Detach the Web page content view.
     */
    void detachView();
}
