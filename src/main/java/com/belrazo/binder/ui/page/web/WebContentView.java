/*
 * Page control that shows web content from a url, a file or a document.
 */
package com.belrazo.binder.ui.page.web;

import com.belrazo.binder.ui.page.PageControl;

public interface WebContentView extends PageControl {
    void showContent(String url, boolean isUrl);

    void loadDocument(String url);
}
