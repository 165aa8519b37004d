/*
 * Maps a numeric page type to a new page view built with the given context. Several type values
 * share one view class. A type with no case returns null, so callers must check the result.
 */
package com.belrazo.binder.ui.page;

import android.content.Context;

import com.belrazo.binder.ui.page.image.ImagePageContainer;
import com.belrazo.binder.ui.page.media.MediaPage;
import com.belrazo.binder.ui.page.web.WebPage;
import com.belrazo.meetsdk.screenshare.ScreenSharePageView;

/**
 * Default page factory
 *
 */
public class DefaultPageFactory extends PageFactory {
    @Override
    public PageView createPage(Context context, int pageType) {
        PageView pageView = null;
        // For example, type 60 falls through to the web page branch, while type 5 matches no case
        // and leaves pageView null.
        switch (pageType) {
            case 0:
            case 10:
            case 50:
            case 90:
                pageView = new ImagePageContainer(context);
                break;
            case 20:
            case 60:
                pageView = new WebPage(context);
                break;
            case 30:
            case 40:
            case 70:
                pageView = new MediaPage(context);
                break;
            case 80:
                pageView = new ScreenSharePageView(context);
                break;
        }

        return pageView;
    }
}
