package com.belrazo.binder.ui.pager;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.belrazo.binder.ui.page.PageFragment;

import java.util.ArrayList;
import java.util.List;

import binder.entity.EntityBase;
import binder.entity.FirstPageEntity;

/**
 * The pages of a BinderPager: one PageFragment per entity of the list, which gets the entity's ids
 * as its "entity" argument (a file as PagerFileEntity, anything else as PagerPageEntity).
 */
public class BinderPagerAdapter extends FragmentStatePagerAdapter {
    private final List<EntityBase> items = new ArrayList<>();
    private PageFragment primaryFragment;

    public BinderPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void setItems(List pages) {
        items.clear();
        if (pages != null) {
            items.addAll(pages);
        }
        notifyDataSetChanged();
    }

    /** The position of the entity with the same ids, or -1. */
    public int indexOf(EntityBase entity) {
        return items.indexOf(entity);
    }

    public PageFragment getPrimaryFragment() {
        return primaryFragment;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        EntityBase entity = items.get(position);
        Bundle arguments = new Bundle();
        arguments.putParcelable("entity", entity instanceof FirstPageEntity
                ? new PagerFileEntity(entity.getObjectId(), entity.getItemId())
                : new PagerPageEntity(entity.getObjectId(), entity.getItemId()));
        PageFragment fragment = new PageFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /** A new list rebuilds every page. */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        primaryFragment = (PageFragment) object;
    }
}
