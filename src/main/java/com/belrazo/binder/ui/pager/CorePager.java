/*
 * Methods a pager view offers its controller: a reset notice, replacing its page list, and jumping
 * to an entity's page.
 */
package com.belrazo.binder.ui.pager;

import binder.entity.EntityBase;

import java.util.List;

public interface CorePager {
    void onCorePagerReset();

    void setListItems(List pages);

    void jumpTo(EntityBase page);

    public interface OnCorePagerListener {
    }
}
