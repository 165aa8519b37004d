/*
 * Marks a pager item as a file's first page. It keeps the same two ids and the same parcel layout
 * as PagerPageEntity, but has its own CREATOR, so an unparcelled item stays a PagerFileEntity.
 */
package com.belrazo.binder.ui.pager;

import android.os.Parcel;

/**
 * The ids of a file, whose first page a pager item shows.
 */
public class PagerFileEntity extends PagerPageEntity {
    public PagerFileEntity(String objectId, String itemId) {
        super(objectId, itemId);
    }

    /**
     * Reads the two strings in the order the parent wrote them.
     */
    protected PagerFileEntity(Parcel in) {
        super(in);
    }

    /**
     * Unparcelling uses this CREATOR.
     */
    public static final Creator<PagerFileEntity> CREATOR = new Creator<PagerFileEntity>() {
        @Override
        public PagerFileEntity createFromParcel(Parcel in) {
            return new PagerFileEntity(in);
        }

        @Override
        public PagerFileEntity[] newArray(int size) {
            return new PagerFileEntity[size];
        }
    };
}
