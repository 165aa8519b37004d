/*
 * Carries a pager item's object id and item id across a Bundle as a Parcelable, for
 * BinderPagerAdapter to hand to each PageFragment. Both ids are fixed at construction and may be
 * null.
 */
package com.belrazo.binder.ui.pager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The ids of a page, as a pager item's fragment gets them in its arguments.
 */
public class PagerPageEntity implements Parcelable {
    private final String objectId;
    private final String itemId;

    public PagerPageEntity(String objectId, String itemId) {
        this.objectId = objectId;
        this.itemId = itemId;
    }

    protected PagerPageEntity(Parcel in) {
        // Reads objectId first, then itemId, matching the order writeToParcel writes them;
        // swapping either side would swap the two ids.
        this(in.readString(), in.readString());
    }

    public String getObjectId() {
        return objectId;
    }

    public String getItemId() {
        return itemId;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(objectId);
        dest.writeString(itemId);
    }

    /**
     * Unparcelling uses this CREATOR to build a plain page entity.
     */
    public static final Creator<PagerPageEntity> CREATOR = new Creator<PagerPageEntity>() {
        @Override
        public PagerPageEntity createFromParcel(Parcel in) {
            return new PagerPageEntity(in);
        }

        @Override
        public PagerPageEntity[] newArray(int size) {
            return new PagerPageEntity[size];
        }
    };
}
