/*
 * Rebuilds an App.AppFlagLabel, a text and an int color, from a Parcel. App's reader uses
 * App.AppFlagLabel.CREATOR to fill its mFlagLabel list.
 */
package com.baidu.vslib.advanced.download;

import android.os.Parcel;
import android.os.Parcelable;

class AppFlagLabelCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readAppFlagLabel(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return createAppFlagLabelArray(size);
    }

    /**
     * Text is read before color, so the writer must use the same order.
     */
    public App.AppFlagLabel readAppFlagLabel(Parcel parcel) {
        App.AppFlagLabel label = new App.AppFlagLabel();
        label.text = parcel.readString();
        label.color = parcel.readInt();
        return label;
    }

    public App.AppFlagLabel[] createAppFlagLabelArray(int size) {
        return new App.AppFlagLabel[size];
    }
}
