package app.board;

import binder.entity.Page;
import binder.entity.PendingResource;
import binder.entity.Resource;

import java.util.List;

/**
 * Every call except updatePage and refresh reports back through a CompletionListener, and none
 * returns a value.
 */
public interface RemoteApi {
    void updatePage(Page page, ListOperations listOps);

    void refresh();

    void loadAll(CompletionListener listener);

    void sync(CompletionListener listener);

    void removeResource(Resource resource, CompletionListener listener);

    /**
     * The List parameters are raw, so element types are not checked at compile time.
     */
    void updateResource(Resource resource, String type, List pages, List tags,
                        CompletionListener listener);

    void deleteItems(List pageIds,
                     CompletionListener listener);

    void createResource(
            Resource resource, String type, List pages, List tags,
            CompletionListener listener);

    void addResource(Resource resource, CompletionListener listener);

    void updatePendingResource(PendingResource pendingResource, String type, String listId,
                               String resourceId, CompletionListener listener);

    void createPendingResource(PendingResource pendingResource, String type, String listId,
                               String resourceId, CompletionListener listener);

    public void cleanup();

    /**
     * Nothing in this interface enforces an order between the item operations and commit or
     * rollback.
     */
    public interface ListOperations {
        public void addItems(List items);

        public void removeItems(List items);

        public void moveItems(List items);

        public void clearItems();

        public void commit();

        public void rollback();

        public void updateItems(List items);

        public void lockItems(List list);

        public void unlockItems(List list);
    }
}
