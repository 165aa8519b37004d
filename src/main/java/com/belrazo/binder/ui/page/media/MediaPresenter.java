package com.belrazo.binder.ui.page.media;

import com.belrazo.binder.ui.page.PageBinder;

public interface MediaPresenter extends PageBinder<MediaView> {

    /**
     * Preform to play the media content.
     */
    void play();
}
