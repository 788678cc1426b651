/*
 * Rebuilds an App from a Parcel for Android's Parcelable machinery. createFromParcel and newArray
 * only forward to readApp and createAppArray.
 */
package com.baidu.vslib.advanced.download;

import android.os.Parcel;
import android.os.Parcelable;

class AppCreator implements Parcelable.Creator {

        @Override
        public Object createFromParcel(Parcel parcel) {
            return readApp(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            return createAppArray(size);
        }

        /**
         * Reads the fields strictly in sequence, because a Parcel carries no field names. The
         * order and type of each read must match the writing side exactly, or every later field is
         * misread.
         */
        public App readApp(Parcel parcel) {
            App app = new App();
            app.name = parcel.readString();
            app.downloadPath = parcel.readString();
            app.id = parcel.readString();
            app.resId = parcel.readString();
            app.iconPath = parcel.readString();
            app.rating = parcel.readInt();
            app.bPackage = parcel.readInt();
            app.size = parcel.readLong();
            app.categoryBrief = parcel.readString();
            app.downloadCount = parcel.readLong();
            app.marketId = parcel.readString();
            app.marketName = parcel.readString();
            app.categoryCode = parcel.readString();
            app.mAPKMd5 = parcel.readString();
            app.mCategory = parcel.readString();
            app.mCurrentBytes = parcel.readLong();
            app.mDescription = parcel.readString();
            app.mDownloadCount = parcel.readLong();
            app.mDownloadStatus = parcel.readInt();
            app.mDownloadUrl = parcel.readString();
            app.mExtraFlag = parcel.readInt();
            app.mIconUrl = parcel.readString();
            app.mLanguage = parcel.readString();
            app.mPkgName = parcel.readString();
            app.mRankReason = parcel.readString();
            // Each optional part is preceded by an int flag. Zero means nothing was written, so
            // the field keeps whatever App's constructor gave it and no further bytes are read for
            // it.
            if (0 != parcel.readInt()) {
                app.mDetail = App.AppDetail.CREATOR.createFromParcel(parcel);
            }
            if (0 != parcel.readInt()) {
                // Recommended apps are read with App.CREATOR into the existing mRecommendApp list,
                // so an App can nest other Apps.
                parcel.readTypedList(app.mRecommendApp, App.CREATOR);
            }
            if (0 != parcel.readInt()) {
                parcel.readTypedList(app.mFlagLabel, App.AppFlagLabel.CREATOR);
            }
            // mShortDes follows the three flagged parts, so it is read correctly only if each flag
            // matched what came after it.
            app.mShortDes = parcel.readString();
            return app;
        }

        /**
         * Returns an empty array of the requested length, for Parcel's typed-array reading.
         */
        public App[] createAppArray(int size) {
            return new App[size];
        }
    }
