package com.belrazo.binder.ui.page;

import android.content.Context;

/**
 * Makes the view of a page by its page type; null for a type it does not show.
 */
public abstract class PageFactory {
    public abstract PageView createPage(Context context, int pageType);
}
