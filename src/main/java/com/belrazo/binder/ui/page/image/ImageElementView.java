/*
 * Defines the calls the image presenter makes on its page screen: element list changes, image
 * display with rotation and an original-or-background flag, progress and loading state, comments,
 * messages and network status, with isNetworkAvailable as the one query back.
 */
package com.belrazo.binder.ui.page.image;

import com.belrazo.binder.ui.page.PageControl;

import binder.entity.Resource;

import java.util.List;

public interface ImageElementView extends PageControl {

    void showEmptyState();

    void showElements(List<Resource> elements);

    void addElements(List<Resource> elements);

    void updateElements(List<Resource> elements);

    void removeElements(List<Resource> elements);

    void showImage(String path, int rotation, boolean isGif, boolean isOriginal);

    void setLoadingIndicator(boolean active);

    void showMessage(String message);

    void showNetworkUnavailable();

    void showErrorMessage();

    boolean isNetworkAvailable();

    void showComments(List comments);

}
