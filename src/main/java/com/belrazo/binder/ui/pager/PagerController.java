/*
 * Lifecycle a pager drives on its controller: attach when shown, then cleanup and detach on
 * removal.
 */
package com.belrazo.binder.ui.pager;

public interface PagerController {
    void cleanup();

    void attach(CorePager corePager);

    void detach();
}
