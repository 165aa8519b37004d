/*
 * Hosts one page view inside a fragment. onCreate rebuilds a page or file entity from the
 * parcelable argument. onCreateView reads that entity's page type and asks the shared page factory
 * for a matching view. Later lifecycle callbacks are forwarded to that view. The view and the page
 * controller are only used when non-null, so a failed lookup leaves just an empty root layout.
 * Undo and redo queries are answered by the view and default to false.
 */
package com.belrazo.binder.ui.page;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.ui.pager.PagerFileEntity;
import com.belrazo.binder.ui.pager.PagerPageEntity;

import binder.entity.EntityBase;
import binder.entity.FirstPageEntity;
import binder.entity.Page;

public class PageFragment extends Fragment implements PageHost {
    private static final String TAG = "PageFragment";

    public PageView pageView;
    private EntityBase pageSource;
    private PageController pageController;

    private View createRootView() {
        RelativeLayout rootView = new RelativeLayout(getContext());
        rootView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        // Type 1 is the fallback when the entity is neither kind or a file has no first page. The
        // default factory has no case for 1, so no view is created then.
        int type = 1;
        if (pageSource instanceof Page) {
            Log.i(TAG, "createRootView(), it is a page.");
            type = ((Page)pageSource).getPageType();
        } else if (pageSource instanceof FirstPageEntity) {
            Log.i(TAG, "createRootView(), it is a file.");
            // A file entity takes its type from its first page, if it has one.
            Page p = ((FirstPageEntity) pageSource).getFirstPage();
            if (p != null) {
                type = p.getPageType();
            }
        }
        Log.i(TAG, "createRootView(), page type = " + type);
        pageView = createPageView(type);
        if (pageView == null) {
            Log.e(TAG, "createRootView mPageContainer is null!");
        } else {
            // Passing null turns off progress reporting, and the source entity is kept as the
            // view's tag.
            pageView.setPageControl(null);
            pageView.setTag(pageSource);
            rootView.addView(pageView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = this.getArguments();
        // getArguments is dereferenced without a check, so arguments must be set. An entity of any
        // other class leaves pageSource null, so createRootView falls back to type 1.
        Parcelable pageableEntity = args.getParcelable("entity");
        if (pageableEntity instanceof PagerFileEntity) {
            FirstPageEntity fileEntity = new FirstPageEntity();
            pageSource = fileEntity;
            fileEntity.setItemId(((PagerFileEntity) pageableEntity).getItemId());
            // Only the item and object ids are copied across; other entity fields keep their
            // defaults.
            pageSource.setObjectId(((PagerFileEntity) pageableEntity).getObjectId());
        } else if (pageableEntity instanceof PagerPageEntity) {
            Page page = new Page();
            pageSource = page;
            page.setItemId(((PagerPageEntity)pageableEntity).getItemId());
            pageSource.setObjectId(((PagerPageEntity)pageableEntity).getObjectId());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // This runs after onCreateView, so the view created there can restore its saved state.
        // savedInstanceState is null on a first start.
        super.onActivityCreated(savedInstanceState);
        // restore the page state
        if (pageView != null)
            pageView.restoreState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pageView != null)
            pageView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pageView != null)
            pageView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is nulled after cleanup, so a second onDestroy skips it.
        if (pageController != null) {
            pageController.cleanup();
            pageController = null;
        }
        if (pageView != null)
            pageView.onDestroy();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createRootView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The controller is attached only once the view exists, and onDestroyView detaches it
        // again.
        if (pageController != null) {
            pageController.attach(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (pageController != null) {
            pageController.detach();
        }

        Log.w(TAG, "onDestroyView");
    }

    public boolean canUndo() {
        if (pageView != null) {
            return pageView.canUndo();
        }
        return false;
    }

    public boolean canRedo() {
        if (pageView != null) {
            return pageView.canRedo();
        }
        return false;
    }

    /**
     * Subclasses may override this to pick views another way. The default asks the shared factory,
     * which can return null.
     */
    protected PageView createPageView(int pageType) {
        return PageFactoryProvider.getFactory().createPage(getContext(), pageType);
    }
}
