package com.belrazo.binder.ui.page;

/**
 * Paging callbacks; onPageChanged reports a position together with the total count.
 */
public interface PageControl {
    public void onNext();
    public void onPrevious();
    public void onPageChanged(int position, int total);
    public void onTextChanged(String text);
}
