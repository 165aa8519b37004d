package app.board;

import binder.entity.Page;
import binder.entity.PendingResource;
import binder.entity.Resource;

import java.util.List;

/**
 * Remote access to one bound page. Every call except bindPage, subscribePage and cleanup reports
 * back through a CompletionListener, and none returns a value.
 */
public interface RemoteApi {
    void bindPage(Page page, ListOperations listener);

    void subscribePage();

    void retrieveElements(CompletionListener callback);

    void retrievePositionComments(CompletionListener callback);

    void deleteElement(Resource element, CompletionListener callback);

    /**
     * The List parameters are raw, so element types are not checked at compile time.
     */
    void updateSignatureElementResources(Resource element, String svgTag, List resourceNames, List resourcePaths,
                                         CompletionListener callback);

    void deleteSignatureElements(List elements, CompletionListener callback);

    void unassignSignatureElement(Resource element, CompletionListener callback);

    void signElementOffline(PendingResource element, String svgTag, String resourceName, String resourcePath,
                            CompletionListener callback);

    void signElement(PendingResource element, String svgTag, String resourceName, String resourcePath,
                     CompletionListener callback);

    void updateElement(Resource element, String svgTag, List resourceNames, List resourcePaths,
                       CompletionListener callback);

    public void cleanup();

    /**
     * Changes of the bound page: its elements and position comments as they are added, updated
     * and deleted, and events of the page itself.
     */
    public interface ListOperations {
        void onElementsAdded(List elements);

        void onElementsUpdated(List elements);

        void onElementsDeleted(List elements);

        void onPositionCommentsAdded(List comments);

        void onPositionCommentsUpdated(List comments);

        void onPositionCommentsDeleted(List comments);

        void onPageVectorUpdated();

        void onPageUpdated();

        void onPageDeleted();
    }
}
