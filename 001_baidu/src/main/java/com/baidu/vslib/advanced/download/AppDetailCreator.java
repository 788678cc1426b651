/*
 * Rebuilds an App.AppDetail from a Parcel in a fixed field order. App's reader reaches this data
 * through App.AppDetail.CREATOR when the detail flag is nonzero.
 */
package com.baidu.vslib.advanced.download;

import android.os.Parcel;
import android.os.Parcelable;

class AppDetailCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readAppDetail(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return createAppDetailArray(size);
    }

    public App.AppDetail readAppDetail(Parcel parcel) {
        App.AppDetail detail = new App.AppDetail();
        detail.title = parcel.readString();
        detail.summary = parcel.readString();
        detail.iconUrl = parcel.readString();
        // readStringArray fills the array already held in detail.screenshots. That array must
        // exist and have the length that was written.
        parcel.readStringArray(detail.screenshots);
        detail.rating = parcel.readInt();
        detail.ratingCount = parcel.readInt();
        detail.developer = parcel.readString();
        detail.website = parcel.readString();
        detail.email = parcel.readString();
        detail.phone = parcel.readString();
        detail.address = parcel.readString();
        return detail;
    }

    public App.AppDetail[] createAppDetailArray(int size) {
        return new App.AppDetail[size];
    }
}
