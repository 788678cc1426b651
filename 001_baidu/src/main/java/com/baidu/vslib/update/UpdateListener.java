package com.baidu.vslib.update;

/**
 * Supplied by the app that starts a download: the texts and the resource ids of its notification
 * and of its progress dialog, which UpdateInfo copies when it is built.
 */
public interface UpdateListener {

    /**
     * The strings are shown to the user. The ints are resource ids of the app's own layouts, views
     * and style.
     */
    public String getStartNotification();

    public String getToastNetworkError();

    public String getToastIOError();

    public int getNotificationIconId();

    public int getNotificationLayoutId();

    public int getNotificationFileNameId();

    public int getNotificationProgressId();

    public int getNotificationRateId();

    /**
     * The dialog ids must name views inside the layout getDialogLayoutId returns.
     */
    public int getDialogLayoutId();

    public int getDialogProgressId();

    public int getDialogProgressPercentId();

    public int getDialogProgressNumberId();

    public int getDialogButtonHideId();

    public int getDialogButtonCancelId();

    public int getDialogStyleId();

    public int getDialogDefaultLayoutId();

    public int getDialogPositiveButtonId();

    public int getDialogNegativeButtonId();

    public int getDialogContentId();

    public int getDialogTitleId();

    public String getDialogTitle();
}
