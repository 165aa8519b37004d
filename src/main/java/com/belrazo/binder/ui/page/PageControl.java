package com.belrazo.binder.ui.page;

/**
 * Loading progress of a page; updateProgress reports a position together with the total count.
 */
public interface PageControl {
    public void showProgress();
    public void hideProgress();
    public void updateProgress(int position, int total);
    public void onFileLoaded(String path);
}
