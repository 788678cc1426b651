/*
 * An app resource that can travel in a Parcel. writeToParcel writes the inherited BaseResource
 * fields first, then the app's own fields, then the optional detail and the two lists, each behind
 * an int flag, and the short description last. AppCreator must read in exactly this order, so any
 * field added, removed or moved here needs the same change there. The nested AppDetail and
 * AppFlagLabel classes follow the same contract with their own creators.
 */
package com.baidu.vslib.advanced.download;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * An app to download: the resource the download database keeps in its app_downloads table. It is
 * written to a parcel in the order AppCreator reads it back.
 */
public class App extends BaseResource implements Parcelable {
    private static final long serialVersionUID = 1L;

    /**
     * The platform looks up this static CREATOR to rebuild an App from a parcel.
     */
    public static final Parcelable.Creator<App> CREATOR = new AppCreator();

    String mAPKMd5;
    String mCategory;
    String mDescription;
    long mDownloadCount;
    String mDownloadUrl;
    int mExtraFlag;
    String mIconUrl;
    String mLanguage;
    String mPkgName;
    String mRankReason;
    AppDetail mDetail;
    // The reader fills these lists in place, so they are never null.
    List<App> mRecommendApp = new ArrayList<App>();
    List<AppFlagLabel> mFlagLabel = new ArrayList<AppFlagLabel>();
    String mShortDes;
    private String mVersion;
    private int mVersionCode;

    @Override
    public String getResourceId() {
        // The same id that writeToParcel writes third.
        return this.id;
    }

    /**
     * Every app has type 0, the type that matches any other.
     */
    @Override
    public int getResourceType() {
        return 0;
    }

    @Override
    public String getVersion() {
        return this.mVersion;
    }

    public void setVersion(String version) {
        this.mVersion = version;
    }

    public int getVersionCode() {
        return this.mVersionCode;
    }

    public void setVersionCode(int versionCode) {
        this.mVersionCode = versionCode;
    }

    public String getApkMd5() {
        return this.mAPKMd5;
    }

    public void setApkMd5(String apkMd5) {
        this.mAPKMd5 = apkMd5;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the wire format: name first and mShortDes last, with the base-class
        // fields before the app's own.
        dest.writeString(name);
        dest.writeString(downloadPath);
        dest.writeString(id);
        dest.writeString(resId);
        dest.writeString(iconPath);
        dest.writeInt(rating);
        dest.writeInt(bPackage);
        dest.writeLong(size);
        dest.writeString(categoryBrief);
        dest.writeLong(downloadCount);
        dest.writeString(marketId);
        dest.writeString(marketName);
        dest.writeString(categoryCode);
        dest.writeString(mAPKMd5);
        dest.writeString(mCategory);
        dest.writeLong(mCurrentBytes);
        dest.writeString(mDescription);
        dest.writeLong(mDownloadCount);
        dest.writeInt(mDownloadStatus);
        dest.writeString(mDownloadUrl);
        dest.writeInt(mExtraFlag);
        dest.writeString(mIconUrl);
        dest.writeString(mLanguage);
        dest.writeString(mPkgName);
        dest.writeString(mRankReason);
        // A 1 or 0 flag comes first and the detail only when it is present, so the reader must
        // read the flag before deciding whether to read an AppDetail.
        dest.writeInt(mDetail != null ? 1 : 0);
        if (mDetail != null) {
            mDetail.writeToParcel(dest, flags);
        }
        // An empty list is written as flag 0 alone, which leaves the reader's list empty. A
        // non-empty list writes 1 and then the typed list, with each element written by its own
        // writeToParcel.
        dest.writeInt(mRecommendApp.isEmpty() ? 0 : 1);
        if (!mRecommendApp.isEmpty()) {
            dest.writeTypedList(mRecommendApp);
        }
        dest.writeInt(mFlagLabel.isEmpty() ? 0 : 1);
        if (!mFlagLabel.isEmpty()) {
            dest.writeTypedList(mFlagLabel);
        }
        // Comes after the optional parts, so the reader reaches it only once it has consumed them.
        dest.writeString(mShortDes);
    }

    /**
     * An app's details, written in the order AppDetailCreator reads them.
     */
    public static class AppDetail implements Parcelable {
        /**
         * Rebuilds an AppDetail in the order writeToParcel below uses.
         */
        public static final Parcelable.Creator<AppDetail> CREATOR = new AppDetailCreator();

        String title;
        String summary;
        String iconUrl;
        // The reader fills this array in place, so it has the length written: none by default.
        String[] screenshots = new String[0];
        int rating;
        int ratingCount;
        String developer;
        String website;
        String email;
        String phone;
        String address;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(summary);
            dest.writeString(iconUrl);
            // Writes the array length and then each string, so an empty array costs only its
            // length.
            dest.writeStringArray(screenshots);
            dest.writeInt(rating);
            dest.writeInt(ratingCount);
            dest.writeString(developer);
            dest.writeString(website);
            dest.writeString(email);
            dest.writeString(phone);
            dest.writeString(address);
        }
    }

    /**
     * A label shown on an app: its text and colour, written in the order AppFlagLabelCreator reads
     * them.
     */
    public static class AppFlagLabel implements Parcelable {
        /**
         * Rebuilds a label by reading the text and then the colour.
         */
        public static final Parcelable.Creator<AppFlagLabel> CREATOR = new AppFlagLabelCreator();

        String text;
        int color;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(text);
            dest.writeInt(color);
        }
    }
}
