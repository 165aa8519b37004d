package com.belrazo.binder.ui.page;

import binder.entity.Page;

/**
 * A presenter of one page: bound to its page, then to the view that shows it; unbind and cleanup
 * take no arguments.
 */
public interface PageBinder<V> {
    public void bindPage(Page page);

    public void attachView(V view);

    public void unbind();

    public void cleanup();
}
