package app.callback;

import java.util.List;

import app.board.CompletionListener;

/**
 * The model side of an annotation view: it stores what the view creates and resolves resource
 * files. Each call reports back through its listener.
 */
public interface ShapeCreationCallback {
    /**
     * An element was drawn or changed: its temporary id, its svg tag, its layer code, and the
     * names and local paths of the resource files it uses.
     */
    void updateElement(String uniqueId, String svgTag, int layer, List<String> resourceNames,
                          List<String> resourcePaths, CompletionListener<Void> listener);

    /** An element of the given layer code was removed. */
    void deleteElement(String uniqueId, int layer, CompletionListener<Void> listener);

    /** Asks for the local path of an element's resource file; onCompleted gets the path. */
    void fetchResourcePath(String uniqueId, String resourceName, CompletionListener<String> listener);
}
