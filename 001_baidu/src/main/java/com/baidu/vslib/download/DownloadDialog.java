/*
 * Activity that shows a download's progress in place of its notification. onCreate looks up the
 * DownloadInfo by the id in the intent, hides that download's notification, builds the views named
 * in its UpdateInfo and registers a receiver for progress, size and finish broadcasts. Progress
 * changes go through updateProgress or setMaxProgress, and each posts message 0 so
 * DownloadProgressHandler redraws the text. When the activity stops without finishDialog, the
 * notification comes back with the current percent. Hide, cancel, a full bar or a finish broadcast
 * all close it through finishDialog.
 */
package com.baidu.vslib.download;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.vslib.update.UpdateInfo;

public class DownloadDialog extends Activity {
    DownloadManager downloadManager;
    DownloadInfo downloadInfo;
    ProgressBar progressBar;
    TextView percentText;
    TextView numberText;
    private Intent intent;
    private BroadcastReceiver receiver;
    private Button hideButton;
    private Button cancelButton;
    private Handler handler;
    /**
     * Set only by finishDialog; onStop uses it to tell a closing dialog from one that is merely
     * leaving the screen.
     */
    private boolean finishing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent = getIntent();
        // Passing null never creates a manager; it returns the existing one or null.
        downloadManager = DownloadManager.getInstance(null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int downloadInfoId = intent.getIntExtra("com.baidu.vslib.download.intent_extra.downloadInfo_id", 0);
        if (downloadInfoId != 0 && downloadManager != null) {
            downloadInfo = downloadManager.getDownloadInfo(downloadInfoId);
        }
        // Covers a missing id, no manager and an unknown id; any notification with that id is
        // removed before closing.
        if (downloadInfo == null) {
            NotificationManager notiMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notiMgr.cancel(downloadInfoId);
            finishDialog();
        } else {
            UpdateInfo updateInfo = downloadInfo.getUpdateInfo();
            setContentView(updateInfo.dialogLayoutId);
            // Hides the notification and disables the task while this dialog shows progress.
            downloadManager.cancelDownload(downloadInfo);
            progressBar = (ProgressBar) findViewById(updateInfo.dialogProgressId);
            percentText = (TextView) findViewById(updateInfo.dialogProgressPercentId);
            numberText = (TextView) findViewById(updateInfo.dialogProgressNumberId);
            hideButton = (Button) findViewById(updateInfo.dialogButtonHideId);
            cancelButton = (Button) findViewById(updateInfo.dialogButtonCancelId);
            handler = new DownloadProgressHandler(this);
            TextView textview = (TextView) findViewById(updateInfo.dialogTitleId);
            textview.setText(updateInfo.dialogTitle);
            // A file size of 0 falls back to a maximum of 100, so the bar never has a zero
            // maximum.
            if (downloadInfo.getFileSize() == 0)
                setMaxProgress(100);
            else
                setMaxProgress(downloadInfo.getFileSize());
            updateProgress(downloadInfo.getTask().downloadedBytes);
            hideButton.setOnClickListener(new HideClickListener(this));
            cancelButton.setOnClickListener(new CancelClickListener(this));
            receiver = new DownloadProgressReceiver(this);
            // All of these broadcasts arrive here; DownloadProgressReceiver drops those carrying
            // another download's id.
            IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
            filter.addAction("com.baidu.vslib.download.download_dialog_minilauncher.update_dialog_progressbar");
            filter.addAction("com.baidu.vslib.download.download_dialog_minilauncher.finish_dialog");
            filter.addAction("com.baidu.vslib.download.download_dialog_minilauncher.set_file_size");
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        // receiver is null when onCreate finished early, so there is nothing to unregister then.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Restores the notification and its percent when the dialog leaves the screen without
        // finishDialog; for example, progress 300 of 1200 gives 25%.
        if (!finishing) {
            downloadManager.showNotification(downloadInfo);
            downloadManager
                    .updateNotificationProgress(downloadInfo, (int) (((double) progressBar.getProgress() / (double) progressBar.getMax()) * 100));
        }
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.baidu.mobstat.a.b(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.baidu.mobstat.a.a(this);
    }

    @Override
    public void onBackPressed() {
        // Calls finish directly, leaving finishing false, so onStop shows the notification again.
        finish();
    }

    public void updateProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
            sendProgressMessage();
            // Reaching the maximum closes the dialog through finishDialog.
            if (progress == progressBar.getMax()) {
                finishDialog();
            }
        }
    }

    final void setMaxProgress(int max) {
        if (progressBar != null) {
            progressBar.setMax(max);
            sendProgressMessage();
        }
    }

    private void sendProgressMessage() {
        // At most one message 0 is pending at a time, so rapid updates lead to one redraw; handler
        // is null until onCreate reaches its setup.
        if (handler == null || handler.hasMessages(0))
            return;
        handler.sendEmptyMessage(0);
    }

    final void finishDialog() {
        // Must be set before finish so that onStop skips the notification.
        finishing = true;
        finish();
    }

}
