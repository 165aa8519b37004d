package app.callback;

/**
 * What a tool asks of the view that shows its drawing.
 */
public interface DrawCallback {
    /** Commits the element being edited and clears the selection. */
    void finishDrawing();

    /** Starts editing the current element in place (text, date label, checkbox ...). */
    void editCurrentElement();

    float getScale();

    /** True while the text editor is open. */
    boolean isEditorOpen();
}
