/*
 * Holds the catalogue metadata and the live download state of one downloadable item, and is
 * serializable so it can be stored or passed whole. Catalogue fields such as market, category,
 * rating and icons sit beside progress fields such as status, byte counts, saved path and download
 * id. A bit set in otherFlag records network origin and errors. The resource id is built lazily
 * through ResourceKey.buildKey and then cached, and three ResourceKey accessors are answered from
 * name, label and fingerprint.
 */
package com.baidu.vslib.advanced.download;

import android.text.TextUtils;

import java.io.Serializable;

public abstract class BaseResource extends ResourceKey implements Serializable {
    /**
     * Fixed stream id; changing it makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 4276048938910854832L;
    protected String categoryBrief;
    /**
     * Starts as "Apk"; InfoHelpers picks the external save directory by comparing this with
     * "Video" and "ThirdApp".
     */
    protected String categoryCode = "Apk";
    protected String downLoadFrom;
    protected long downloadCount;
    protected String downloadPath;
    protected String extra1;
    protected String extra2;
    protected String extra3;
    protected String fingerprint;
    protected String iconPath;
    protected String id;
    protected String label;
    protected String largeIconPath;
    protected long lastModifTime;
    protected String mExtName;
    private String mFromPCFileType;
    public int mId;
    protected String marketId;
    protected String marketName;
    protected String name;
    protected int bPackage;
    protected int rating;
    /**
     * Null until getResId fills it or setResId stores a value.
     */
    protected String resId = null;
    protected long size;

    protected int mDownloadStatus = -2;

    /**
     * Set together with size by setTotalBytes.
     */
    protected long mTotalBytes;

    protected long mCurrentBytes;

    protected String mSavedPath = "";

    protected long mDownloadId;

    // Cleared when the download is removed.
    protected boolean active = true;

    // Bit 0 marks a resource fetched from the network, bit 2 marks an error.
    protected long otherFlag = 0;

    /**
     * Starts at -1; no method in this class writes it.
     */
    public long orignalSize = -1;

    public String from = "";
    public int currentStep = 0;
    public boolean firstTimeFromNetwork = false;
    public int mErrorType = 0;
    public int reDownloadTimeForInstall = 0;

    public String getExtName() {
        return mExtName;
    }

    public String getExtra1() {
        return this.extra1;
    }

    public void setExtra1(String extra1) {
        this.extra1 = extra1;
    }

    public String getExtra2() {
        return this.extra2;
    }

    public void setExtra2(String extra2) {
        this.extra2 = extra2;
    }

    public String getExtra3() {
        return this.extra3;
    }

    public void setExtra3(String extra3) {
        this.extra3 = extra3;
    }

    public boolean isFromNetwork() {
        // Tests bit 0 only, so the error bit (value 4) does not affect the result.
        return (this.otherFlag & 1) != 0;
    }

    public long getOtherFlag() {
        return this.otherFlag;
    }

    public void addErrorFlags(int errType) {
        // Sets bit 2 (value 4) in otherFlag and ORs errType into mErrorType, so earlier error
        // types are kept; types 1 then 2 leave mErrorType at 3.
        this.otherFlag |= 4;
        this.mErrorType |= errType;
    }

    public void setFlagFromNetwork(boolean fromNetwork) {
        if (fromNetwork) {
            this.otherFlag |= 1;
        } else {
            // -2 is all ones except bit 0, so only the network bit is cleared and the error bit
            // survives.
            this.otherFlag &= -2;
        }
    }

    public int getDownloadStatus() {
        return this.mDownloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.mDownloadStatus = downloadStatus;
    }

    public String getSavedPath() {
        return this.mSavedPath;
    }

    public void setSavedPath(String savedPath) {
        this.mSavedPath = savedPath;
    }

    public void setOtherFlag(long otherFlag) {
        // -1 counts as "no value" and is ignored, keeping the current flags; any other value
        // replaces every bit at once.
        if (-1 != otherFlag) {
            this.otherFlag = otherFlag;
        }
    }

    public String getMarketName() {
        return this.marketName;
    }

    public void setMarketName(String marketName) {
        this.marketName = marketName;
    }

    public String getMarketId() {
        return this.marketId;
    }

    public void setMarketId(String marketId) {
        this.marketId = marketId;
    }

    public void setPackageCode(int packageCode) {
        this.bPackage = packageCode;
    }

    public int getPackageCode() {
        return this.bPackage;
    }

    public String getResId() {
        // A null or empty id triggers buildKey(this) and the result is cached, so later field
        // changes are not reflected; setResId(null) or an empty string makes the next call rebuild
        // it.
        if (TextUtils.isEmpty(this.resId)) {
            this.resId = buildKey(this);
        }
        return this.resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * InfoHelpers uses this value as the base file name for special-market resources.
     */
    @Override
    public String getPackageName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getAlternateName() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String getVariant() {
        return this.fingerprint;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public long getSize() {
        return this.size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setTotalBytes(long receivedBytes) {
        // Also overwrites size, so getSize reports this total once it is called.
        this.mTotalBytes = receivedBytes;
        this.size = receivedBytes;
    }

    public void setCurrentBytes(long receivedBytes) {
        this.mCurrentBytes = receivedBytes;
    }

    public long getTotalBytes() {
        return this.mTotalBytes;
    }

    public String getCategoryCode() {
        return this.categoryCode;
    }

    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }

    public long getLastModifTime() {
        return this.lastModifTime;
    }

    public void setLastModifTime(long lastModifTime) {
        this.lastModifTime = lastModifTime;
    }

    public String getDownloadPath() {
        return this.downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public long getDownloadId() {
        return this.mDownloadId;
    }

    public void setDownloadId(long downloadId) {
        this.mDownloadId = downloadId;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getIconPath() {
        return this.iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public int getRating() {
        return this.rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getCategoryBrief() {
        return this.categoryBrief;
    }

    public void setCategoryBrief(String categoryBrief) {
        this.categoryBrief = categoryBrief;
    }

    public long getDownloadCount() {
        return this.downloadCount;
    }

    public void setDownloadCount(long downloadCount) {
        this.downloadCount = downloadCount;
    }

    public boolean hasSpecialMarketId() {
        // True only for the exact strings "-1" or "-2"; a null marketId gives false. Together with
        // a non-empty extension name it makes InfoHelpers name the saved file after the package.
        return this.marketId != null && (this.marketId.equals("-1") || this.marketId.equals("-2"));
    }
}
