package com.belrazo.binder.ui.page;

import binder.entity.Page;

/**
 * Takes a page or any data object; unbind and cleanup take no arguments.
 */
public interface PageBinder {
    public void bindPage(Page page);

    public void bindData(Object data);

    public void unbind();

    public void cleanup();
}
