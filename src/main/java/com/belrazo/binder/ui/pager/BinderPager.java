/*
 * A ViewPager of PageFragment pages that owns a PagerController and decides when a touch becomes a
 * page swipe. Construction sizes the edge bands and installs a BinderPagerAdapter and a
 * DefaultPagerController. Attaching to a window attaches the controller and registers on the event
 * bus; detaching cleans the controller up, drops it and unregisters. Interception refuses swipes
 * while switching is disabled or the current page can undo or redo, takes taps in the left and
 * right edge bands, and otherwise takes a single-finger drag once it passes the system touch slop.
 * mChangedByCode records whether the last page change came from code or from a touch.
 */
package com.belrazo.binder.ui.pager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import binder.entity.EntityBase;

import bus.BusEvent;
import bus.BusProvider;

import java.util.List;

import util.DensityUtils;

public class BinderPager extends ViewPager implements CorePager {
    private static final String LOG_TAG = "BinderPager";

    public void setOnCorePagerListener(OnCorePagerListener onCorePagerListener) {
    }

    /**
     * Boolean value indicates if the page selection is triggered by yourself or by user touch.
     */
    private boolean mChangedByCode = true;

    /**
     * Created in init and created again on re-attach; it is null between a detach and the next
     * attach.
     */
    protected PagerController mPagerController;

    /**
     * Position of the last intercepted ACTION_DOWN in view pixels, reset to 0,0 on ACTION_UP; drag
     * distance is measured from it.
     */
    private Point mLastTouchPoint = new Point();
    /**
     * When false, onInterceptTouchEvent never takes events, so touches reach the page and no swipe
     * starts here.
     */
    private boolean mPageSwitchEnabled = true;

    /**
     * Holds dp only until init replaces it with pixels. For example, 25dp at density 2.0 becomes
     * 50px.
     */
    private int mEdgeSlop = 25; // default 25dp
    /**
     * Start of the right edge band in px, set by init to screen width minus mEdgeSlop; a down with
     * x beyond it counts as an edge tap. For example, 1080px wide with a 75px slop gives 1005.
     */
    private int mRightEdge = 0;

    public BinderPager(Context context) {
        super(context);
        init(context);
    }

    public BinderPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public interface OnPageContainerListener {
    }

    public void setOnPageContainerListener(OnPageContainerListener listener) {
    }

    /**
     * Paired with unregisterEventBus through the attach and detach callbacks, so the bus holds
     * this view only while it is in a window.
     */
    protected void registerEventBus() {
        BusProvider.getBus().register(this);
    }

    protected void unregisterEventBus() {
        BusProvider.getBus().unregister(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The controller attaches first, so its reset and any data request happen before this view
        // starts receiving bus events.
        attachController();
        registerEventBus();
    }

    public void attachController() {
        // Detach nulls the controller, so a view re-attached after a detach gets a new one.
        if (mPagerController == null) {
            createController();
        }
        if (mPagerController != null) {
            getTag();
            mPagerController.attach(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // cleanup runs before detach so the controller releases its helpers while it still holds
        // this view; nulling it makes the next attach build a new controller.
        if (mPagerController != null) {
            mPagerController.cleanup();
            mPagerController.detach();
            mPagerController = null;
        }

        // Balances the registration made in onAttachedToWindow.
        unregisterEventBus();
        super.onDetachedFromWindow();
    }

    @Subscribe
    public void onSubscribeEvent(BusEvent busEvent) {
        // The switch has no cases, so every event type falls to default and is ignored.
        switch (busEvent.getType()) {
            default:
                break;
        }
    }

    public void markUserTouch() {
        // Called on each intercepted ACTION_DOWN, so a page change after a touch counts as the
        // user's until code sets the page again.
        mChangedByCode = false;
    }

    public void setPageSwitchEnabled(boolean enabled) {
        mPageSwitchEnabled = enabled;
    }

    @Override
    public void onCorePagerReset() {
        //do nothing
    }

    @Override
    public void setListItems(List pages) {
        Log.d(LOG_TAG, "setListItems pages=" + pages);
        ((BinderPagerAdapter) getAdapter()).setItems(pages);
    }

    @Override
    public void jumpTo(EntityBase entityBase) {
        Log.d(LOG_TAG, "jumpTo page=" + entityBase);
        // The cast needs the adapter installed by init; any other adapter type throws
        // ClassCastException.
        int index = ((BinderPagerAdapter) getAdapter()).indexOf(entityBase);
        // An entity that is not in the list, null among them, leaves the current page.
        if (index >= 0) {
            setCurrentItem(index);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getAdapter() != null && getAdapter().getCount() == 0) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            }
        }
        try {
            // An IllegalArgumentException from ViewPager is printed and the event is still
            // reported as consumed by returning true.
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }

        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With no primary fragment nothing is intercepted and the page gets every event.
        if(getPrimaryFragment() == null)
            return false;
        // A page with undo or redo available keeps all touches. Each check calls
        // getPrimaryFragment again, and each call logs.
        if (!mPageSwitchEnabled || ((PageFragment) getPrimaryFragment()).canUndo() || ((PageFragment) getPrimaryFragment()).canRedo())
            return false;

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            markUserTouch();
            mLastTouchPoint.x = (int) ev.getX();
            mLastTouchPoint.y = (int) ev.getY();

            // edge taps
            if (mLastTouchPoint.x < mEdgeSlop || mLastTouchPoint.x > mRightEdge)
                return !handleEdgeTouch();
        }

        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Cleared so a move without a fresh down is measured from x=0.
            mLastTouchPoint.x = 0;
            mLastTouchPoint.y = 0;
        }

        // A single-finger move is taken once it is at least the system touch slop away
        // horizontally from the down point; vertical travel is not checked. With a 16px slop and a
        // down at x=100, a move to x=110 stays with the page and a move to x=120 is intercepted.
        // This branch returns without calling super, so ViewPager's own interception never sees
        // these moves.
        if (ev.getAction() == MotionEvent.ACTION_MOVE && canDragPage() && ev.getPointerCount() == 1) {
            final ViewConfiguration configuration = ViewConfiguration.get(getContext());
            int touchSlop = configuration.getScaledTouchSlop();
            Point newTouchPoint = new Point((int) ev.getX(), (int) ev.getY());
            if (Math.abs(newTouchPoint.x - mLastTouchPoint.x) < touchSlop)
                return false;
            return true;
        }
        try {
            // Other actions go to ViewPager. An IllegalArgumentException or
            // ArrayIndexOutOfBoundsException from it is printed, and the event is left with the
            // child.
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Returning false makes onInterceptTouchEvent take the edge tap; overrides return true to
     * leave it to the page.
     */
    protected boolean handleEdgeTouch() {
        BinderPagerAdapter adapter = (BinderPagerAdapter) getAdapter();
        int index = getCurrentItem();
        return false;
    }

    /**
     * Gate for drag interception; returning false lets moves fall through to ViewPager's own
     * interception.
     */
    protected boolean canDragPage() {
        BinderPagerAdapter adapter = (BinderPagerAdapter) getAdapter();
        int index = getCurrentItem();
        return true;
    }

    /**
     * Logs on every call; onInterceptTouchEvent calls it up to three times per event.
     */
    protected PageFragment getPrimaryFragment() {
        Log.d(LOG_TAG, "getPrimaryFragment ");
        return ((BinderPagerAdapter) getAdapter()).getPrimaryFragment();
    }

    @Override
    public void setCurrentItem(int position) {
        Log.d(LOG_TAG, "setCurrentItem position=" + position);

        // The flag is set after super, so page-selection listeners that ViewPager calls
        // synchronously still see the previous value; the two-argument form sets it first.
        super.setCurrentItem(position);
        // changed by code
        mChangedByCode = true;
    }

    /**
     * If you don't use this API, the default mChangedByCode is true.
     */
    public void setCurrentItem(int position, boolean changedByCode) {
        // This signature matches ViewPager's setCurrentItem(int, boolean smoothScroll), so it
        // replaces that method. The boolean is read only as the flag, and scrolling follows the
        // one-argument default.
        Log.d(LOG_TAG, "setCurrentItem position=" + position + " changedByCode=" + changedByCode);

        mChangedByCode = changedByCode;
        super.setCurrentItem(position);
    }

    protected void init(Context context) {
        Log.d(LOG_TAG, "init(context) ");
        // Screen width in dp is converted back to px to get the page width that the right edge is
        // measured from.
        int pageSizeInPx = dpToPx(context, getScreenWidthDp(context));
        // Converted before mRightEdge is computed, because that subtraction needs the pixel value.
        mEdgeSlop = dpToPx(context, mEdgeSlop);
        mRightEdge = pageSizeInPx - mEdgeSlop;
        // The host is a FragmentActivity: the pages are its fragments.
        setAdapter(new BinderPagerAdapter(((FragmentActivity) context).getSupportFragmentManager()));
        // The first controller is built here; onAttachedToWindow attaches it.
        createController();
    }

    protected void createController() {
        mPagerController = new DefaultPagerController();
    }

    protected int getScreenWidthDp(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // widthPixels divided by densityDpi/160; for example, 1080px at 480dpi gives 1080 / 3.0 =
        // 360dp.
        float dp = metrics.widthPixels / (getDensityDpi(context) / 160f);
        return (int) dp;
    }

    protected int getDensityDpi(Context context) {
        if(context == null)
            return 0;
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return metrics.densityDpi;
    }

    protected int dpToPx(Context context, float dpValue) {
        return DensityUtils.dpToPx(context, dpValue);
    }

}
