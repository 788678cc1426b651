package com.baidu.vslib.download;

/**
 * Watches one download: DownloadInfo hands every progress value it is given on to its manager,
 * when one is attached.
 */
public interface ManageDownloadInfo {

    /**
     * Receives every value DownloadInfo is given, in the units DownloadInfo uses.
     */
    public void setProgress(int progress);
}
