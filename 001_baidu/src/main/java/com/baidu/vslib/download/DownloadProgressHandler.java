/*
 * Redraws the dialog's size and percent text from its progress bar whenever DownloadDialog posts
 * message 0.
 */
package com.baidu.vslib.download;

import android.os.Handler;
import android.os.Message;

import com.baidu.vslib.utils.MiscUtils;

import java.lang.ref.WeakReference;

class DownloadProgressHandler extends Handler
{
    /**
     * A weak reference lets a finished dialog be collected even while a message is pending.
     */
    private final WeakReference<DownloadDialog> dialogRef;

    public DownloadProgressHandler(DownloadDialog downloadDialog)
    {
        this.dialogRef = new WeakReference<DownloadDialog>(downloadDialog);
    }

    @Override
    public void handleMessage(Message message)
    {
        super.handleMessage(message);
        DownloadDialog dialog = this.dialogRef.get();
        if (dialog == null)
        {
            return;
        }
        int progress = dialog.progressBar.getProgress();
        int max = dialog.progressBar.getMax();
        // The 1 and 2 are minimum widths, not argument indexes, so the arguments are used in
        // order.
        dialog.numberText.setText(String.format("%1s/%2s", MiscUtils.formatSize(progress),
                MiscUtils.formatSize(max)));
        // For example, progress 512 of 2048 gives 25%.
        int percent = (int) ((double) progress / max * 100.0D);
        dialog.percentText.setText(percent + "%");
    }
}
