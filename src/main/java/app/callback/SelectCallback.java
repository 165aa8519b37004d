package app.callback;

import android.graphics.RectF;

import app.svg.SvgElement;

/**
 * Selection requests of the tools and layers.
 */
public interface SelectCallback {
    /** Selects the element at the point; false when there is none. */
    boolean selectElementAt(float x, float y);

    /** Selects every element inside the rectangle. */
    void selectElementsInRect(RectF rect);

    /** An element was picked (double tap) for editing. */
    void onSelected(SvgElement element);

    /** Refreshes the selection after the model changed; true when an element stays selected. */
    boolean refreshSelection();
}
