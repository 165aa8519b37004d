/*
 * Attaches to a page host, later detaches, then releases its resources in cleanup.
 */
package com.belrazo.binder.ui.page;

public interface PageController {
    public void attach(PageHost host);

    public void detach();

    public void cleanup();
}
