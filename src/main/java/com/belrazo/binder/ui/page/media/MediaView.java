package com.belrazo.binder.ui.page.media;

import com.belrazo.binder.ui.page.PageControl;

public interface MediaView extends PageControl {

    /**
     * Show the full media view.
     * @param fileName the streaming url
     * @param title the title of  file
     */
    void openFile(String fileName, String title);

    /**
     * Show the full video view.
     * @param url The url video url.
     */
    void openUrl(String url);

}
