/*
 * Throws ClassCastException for any non-null argument; returns quietly only for null.
 */
package com.belrazo.binder.ui.pager;

public abstract class PagerAdapterGuard {
    public static void ensureNull(Object pagerAdapter){
        if(pagerAdapter != null){
            throw new ClassCastException();
        }
    }
}
