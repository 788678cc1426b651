/*
 * Hide button handler: brings back the notification with the current percent, then closes the
 * dialog.
 */
package com.baidu.vslib.download;

import android.view.View;

class HideClickListener implements View.OnClickListener {
    final DownloadDialog dialog;

    HideClickListener(DownloadDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.downloadManager.showNotification(this.dialog.downloadInfo);
        this.dialog.downloadManager.updateNotificationProgress(
                this.dialog.downloadInfo,
                (int) (((double) dialog.progressBar.getProgress()
                        / (double) this.dialog.progressBar.getMax()) * 100));
        // finishDialog sets finishing, so onStop does not show the notification a second time.
        this.dialog.finishDialog();
    }
}
