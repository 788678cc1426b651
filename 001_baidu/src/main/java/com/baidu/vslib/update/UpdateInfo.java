/*
 * Serializable snapshot of update settings: the names come from an UpdateConfig, and the
 * notification and dialog texts and resource ids come from an UpdateListener. Either source may be
 * null, and its fields then keep their defaults of empty strings and zero ids. Values are read
 * once in the constructor, so later changes on the config or listener do not reach an existing
 * instance. applicationName and notificationIconDrawable are not set by the constructor and stay
 * at their defaults.
 */
package com.baidu.vslib.update;

import java.io.Serializable;

public class UpdateInfo implements Serializable {
    /**
     * A fixed serial id lets stored instances deserialize after compatible changes to the fields.
     */
    private static final long serialVersionUID = -4593508783440829692L;
    public String appName = "";
    public String fileName = "";
    public String applicationName = "";
    public String startNotification = "";
    public String toastNetworkError = "";
    public String toastIOError = "";
    public String dialogTitle = "";
    /**
     * Zero marks an id that was never supplied, which is the value left when no listener is given.
     */
    public int notificationIconId = 0;
    public int notificationLayoutId = 0;
    public int notificationFileNameId = 0;
    public int notificationProgressId = 0;
    public int notificationRateId = 0;
    public int notificationIconDrawable = 0;
    public int dialogLayoutId = 0;
    public int dialogProgressId = 0;
    public int dialogProgressPercentId = 0;
    public int dialogProgressNumberId = 0;
    public int dialogButtonHideId = 0;
    public int dialogButtonCancelId = 0;
    public int dialogStyleId = 0;
    public int dialogDefaultLayoutId = 0;
    public int dialogPositiveButtonId = 0;
    public int dialogNegativeButtonId = 0;
    public int dialogTitleId = 0;
    public int dialogMessageId = 0;
    public int dialogContentId = 0;

    public UpdateInfo(UpdateConfig updateConfig, UpdateListener l) {
        if (updateConfig != null) {
            appName = updateConfig.getAppName();
            fileName = updateConfig.getFileName();
        }
        if (l != null) {
            startNotification = l.getStartNotification();
            toastNetworkError = l.getToastNetworkError();
            toastIOError = l.getToastIOError();
            notificationIconId = l.getNotificationIconId();
            notificationLayoutId = l.getNotificationLayoutId();
            notificationFileNameId = l.getNotificationFileNameId();
            notificationProgressId = l.getNotificationProgressId();
            notificationRateId = l.getNotificationRateId();
            dialogLayoutId = l.getDialogLayoutId();
            dialogProgressId = l.getDialogProgressId();
            dialogProgressPercentId = l.getDialogProgressPercentId();
            dialogProgressNumberId = l.getDialogProgressNumberId();
            dialogButtonHideId = l.getDialogButtonHideId();
            dialogButtonCancelId = l.getDialogButtonCancelId();
            dialogStyleId = l.getDialogStyleId();
            dialogDefaultLayoutId = l.getDialogDefaultLayoutId();
            dialogPositiveButtonId = l.getDialogPositiveButtonId();
            dialogNegativeButtonId = l.getDialogNegativeButtonId();
            dialogContentId = l.getDialogContentId();
            dialogMessageId = l.getDialogContentId();
            dialogTitleId = l.getDialogTitleId();
            dialogTitle = l.getDialogTitle();
        }

    }

}
