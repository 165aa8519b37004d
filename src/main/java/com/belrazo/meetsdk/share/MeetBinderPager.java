/*
 * Specializes BinderPager to use a ListPage controller and to register with the bus supplied by
 * BusProvider. onSubscribeEvent is re-declared with @Subscribe, so this class itself carries the
 * annotation Otto looks for; handling stays in the superclass.
 */
package com.belrazo.meetsdk.share;

import android.content.Context;
import android.util.AttributeSet;

import com.belrazo.binder.ui.pager.BinderPager;
import com.squareup.otto.Subscribe;

import bus.BusEvent;
import bus.BusProvider;
import pages.ListPage;

public class MeetBinderPager extends BinderPager {

    public MeetBinderPager(Context context) {
        super(context);
    }

    public MeetBinderPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void createController() {
        mPagerController = new ListPage();
    }

    @Override
    protected void registerEventBus() {
        // Registration must be paired with unregisterEventBus, or the bus keeps delivering events
        // to this pager.
        BusProvider.getBus().register(this);
    }

    @Override
    protected void unregisterEventBus() {
        BusProvider.getBus().unregister(this);
    }

    @Override
    @Subscribe
    public void onSubscribeEvent(BusEvent busEvent){
        super.onSubscribeEvent(busEvent);
    }
}
