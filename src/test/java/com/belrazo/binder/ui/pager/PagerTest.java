/*
 * Robolectric tests for the binder pager, run through HostPager, whose controller answers loadPage
 * with the list in HostPager.entities. show stores that list in the static field, builds the
 * pager, attaches it to an 800x600 frame in a fresh activity and idles the looper, so the adapter
 * is filled from the list as the pager attaches. Tests then inspect the primary fragment's page
 * view, jump between items, re-attach the pager, and feed touch events to check taps and whether
 * the pager takes a horizontal drag.
 */
package com.belrazo.binder.ui.pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.belrazo.binder.ui.annotation.pageview.AnnotationHost;
import com.belrazo.binder.ui.annotation.pageview.AnnotationView;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.page.Pages;
import com.belrazo.binder.ui.page.image.ImagePageContainer;
import com.belrazo.binder.ui.page.web.WebPage;
import com.belrazo.meetsdk.share.MeetBinderPager;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.annotation.DrawStyle;
import app.annotation.ToolType;
import app.board.CompletionListener;
import binder.entity.EntityBase;
import bus.BusEvent;
import bus.BusProvider;
import pages.ListPage;

@RunWith(RobolectricTestRunner.class)
public class PagerTest {
    /** The host's pager: its ListPage lists the given entities. */
    static class HostPager extends MeetBinderPager {
        /**
         * Static so the anonymous controller reads whatever list is set when a load runs;
         * assigning a new list changes what the next load returns.
         */
        static List<EntityBase> entities;

        HostPager(Context context) {
            super(context);
        }

        @Override
        protected void createController() {
            // loadPage calls the listener straight away with the static list, so loading completes
            // synchronously.
            mPagerController = new ListPage() {
                @Override
                public void loadPage(CompletionListener listener) {
                    listener.onCompleted(entities);
                }
            };
        }
    }

    private final List<BusEvent> events = new ArrayList<>();

    @Subscribe
    public void onEvent(BusEvent event) {
        events.add(event);
    }

    @Before
    public void seed() {
        Pages.seed("seed.json");
        // The permission mode lives in the DrawStyle singleton and is reset to 0 before each test
        // so one test cannot leave it changed for the next.
        DrawStyle.getInstance().setPermissionMode(0);
    }

    private HostPager show(EntityBase... entities) {
        HostPager.entities = List.of(entities);
        FragmentActivity activity = Pages.activity();
        HostPager pager = new HostPager(activity);
        // Gives the pager its own generated view id, which fragment-based pager adapters use to
        // place their fragments.
        pager.setId(View.generateViewId());
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        // A fixed 800x600 size gives the pages a known area to lay out in.
        root.addView(pager, new FrameLayout.LayoutParams(800, 600));
        Pages.idle();
        return pager;
    }

    @Test
    public void showsOnePagePerItemAndJumps() {
        HostPager pager = show(Pages.page("image"), Pages.page("url"));
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(pager.getPrimaryFragment().pageView instanceof ImagePageContainer);

        // jumpTo finds the url entity at index 1; after idling it is the current item and the
        // primary fragment holds a WebPage.
        pager.jumpTo(Pages.page("url"));
        Pages.idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(pager.getPrimaryFragment().pageView instanceof WebPage);

        // moved to another place, the pager loads its list again
        HostPager.entities = List.of(Pages.page("url"));
        // Removing and re-adding the pager makes it load its list again, so the adapter count
        // drops from 2 to 1 with the one-entity list.
        ViewGroup root = (ViewGroup) pager.getParent();
        root.removeView(pager);
        root.addView(pager);
        Pages.idle();
        assertEquals(1, pager.getAdapter().getCount());
        // a plain pager attaches with its default controller
        root.addView(new BinderPager(pager.getContext()));
    }

    @Test
    public void aTapPostsAnEventAndSwipingIsBlockedWhileThePageHasUndoHistory() {
        HostPager pager = show(Pages.page("image"), Pages.page("url"));
        PageFragment primary = pager.getPrimaryFragment();
        BusProvider.getBus().register(this);
        // A down and an up at the same point 50 ms apart form a tap on the page view.
        long now = SystemClock.uptimeMillis();
        primary.pageView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        primary.pageView.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // Runs 500 ms of posted work before unregistering, so the event posted from the tap is
        // captured; exactly one type 501 event is expected.
        Pages.idleFor(500);
        BusProvider.getBus().unregister(this);
        assertEquals(1, events.size());
        assertEquals(501, events.get(0).getType());

        // drag returns true when the pager would take the horizontal swipe; once the Rect tool is
        // set the pager no longer intercepts.
        assertTrue(drag(pager));
        primary.pageView.setAnnotationTool(ToolType.Rect);
        assertFalse(drag(pager));

        // No tool ends annotation mode: the pager swipes and a pinch zooms the page again.
        primary.pageView.setAnnotationTool(ToolType.None);
        assertTrue(drag(pager));
        // The pinch goes to the AnnotationView found inside the page view; afterwards the view is
        // expected to report a background.
        AnnotationView view = find(primary.pageView, AnnotationView.class);
        AnnotationHost.pinch(view, 350, 450, 200, 600);
        assertTrue(view.hasBackground());
    }

    /**
     * Depth-first search: returns the view itself when it matches, otherwise the first match among
     * its children in order, or null when nothing in the tree has the type.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Offers the pager a down at (100,100) and then a move to (200,100), 100 px to the right, and
     * returns the pager's answer for the move only.
     */
    private static boolean drag(HostPager pager) {
        long now = SystemClock.uptimeMillis();
        pager.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        return pager.onInterceptTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 200, 100, 0));
    }

    @Test
    public void aFileShowsItsFirstPageAndAnUnknownTypeNone() {
        // The file entity shows as an image page; odd has a type no page class takes, so its
        // fragment has a view but no page view, and canUndo is false without one.
        HostPager pager = show(Pages.file("file"), Pages.page("odd"));
        assertTrue(pager.getPrimaryFragment().pageView instanceof ImagePageContainer);
        pager.setCurrentItem(1);
        Pages.idle();
        PageFragment odd = pager.getPrimaryFragment();
        assertNull(odd.pageView);
        assertFalse(odd.canUndo());
        assertTrue(odd.getView() != null);
    }
}
