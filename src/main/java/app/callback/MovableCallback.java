package app.callback;

import app.svg.TextArea;

/**
 * Edits that move content in or out of the page.
 */
public interface MovableCallback {
    /** Opens the text editor on the area. */
    void openTextEditor(TextArea element);

    /** Erases the element under the point. */
    void eraseElementAt(float x, float y);
}
