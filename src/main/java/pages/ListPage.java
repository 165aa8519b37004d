/*
 * Page controller that loads a list when it is attached to a pager and shows it there. attach
 * stores and resets the pager, then calls reloadList, which passes loadPage a CompletionListener.
 * When a subclass completes with a List, the items go to the pager and it jumps to mCurrentPage.
 * cleanup runs any held loader task and drops it.
 */
package pages;

import com.belrazo.binder.ui.pager.CorePager;
import com.belrazo.binder.ui.pager.DefaultPagerController;
import com.belrazo.util.Log;

import app.board.BaseTask;
import app.board.CompletionListener;

import java.util.List;

/**
 * A {@link DefaultPagerController} implementation for list data. Subclasses override
 * {@link #loadPage(CompletionListener)} to load the list data.
 */
public class ListPage extends DefaultPagerController {

    final static String TAG = "ListPage";

    private BaseTask loader;

    @Override
    public void cleanup() {
        Log.d(TAG, "cleanup");
        super.cleanup();

        if (loader != null) {
            loader.run();
            loader = null;
        }
    }

    @Override
    public void attach(CorePager pager) {
        Log.d(TAG, "onViewCreate");
        // mView must be set before reloadList, because the completion callback writes the list to
        // it.
        this.mView = pager;
        pager.onCorePagerReset();
        reloadList();
    }

    public void loadPage(CompletionListener listener) {
        // implementation to be supplied by derived classes
        Log.d(TAG, "reload");
    }

    public void reloadList() {
        loadPage(new CompletionListener() {
            public void onListLoaded(List list) {
                mView.setListItems(list);
                Log.d(TAG, "reload() mOpenedPage=" + mCurrentPage);
                mView.jumpTo(mCurrentPage);
            }

            @Override
            public void onStatus(int stateId, String statusMsg) {

            }

            @Override
            public void onCompleted(Object result) {
                // The result is cast to List, so loadPage implementations must complete with a
                // List.
                onListLoaded((List) result);
            }
        });
    }


}
