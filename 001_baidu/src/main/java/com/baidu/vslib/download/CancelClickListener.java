/*
 * Cancel button handler for DownloadDialog: marks the dialog's task as cancelled, then closes
 * through finishDialog so onStop does not show the notification again.
 */
package com.baidu.vslib.download;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final DownloadDialog dialog;

    CancelClickListener(DownloadDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.downloadInfo.getTask().cancelled = true;
        this.dialog.finishDialog();
    }
}
