/*
 * Handles the broadcasts the download and update library sends for the launcher, choosing by
 * action string. A progress broadcast updates the download dialog's bar and label. A finish
 * broadcast closes the dialog and installs an apk chosen by the download type. An upgrade-check
 * result opens the update notice, and a download error shows a toast and closes the dialog. A
 * stopped download is only logged. All of these share the activity's downloadDialog field and test
 * it for null first, because the dialog can already be gone.
 */
package com.baidu.tv.bdlauncher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.tv.utils.Logger;
import com.baidu.tv.utils.NavUtils;
import com.baidu.vslib.update.UpdateManager;
import com.baidu.vslib.utils.ToastUtils;

import java.io.File;

import unnamed.StoragePaths;

public class UpdateBroadcastReceiver extends BroadcastReceiver {

	final MainActvity activity;
	
	public UpdateBroadcastReceiver(MainActvity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.baidu.vslib.download.download_dialog_minilauncher.update_dialog_progressbar".equals(action)) {

			// A missing percent extra reads as 0.
			int percent = intent.getIntExtra("com.baidu.vslib.download.intent_extra.percent", 0);
			Logger.info("MiniLauncher", "INTENT_EXTRA_DOWNLOADINFO_PERCENT " + 
					intent.getStringExtra("com.baidu.vslib.download.intent_extra.downloadInfo_type") + " " + percent);
			
			if (activity.downloadDialog != null) {
				//update the progressBar
				ProgressBar progressBar = (ProgressBar) activity.downloadDialog.findViewById(R.id.progress);
				progressBar.setProgress(percent);
				TextView textView = (TextView) activity.downloadDialog.findViewById(R.id.progress_tv);
				// The format's doubled percent sign prints a literal one, so 42 shows as "42%".
				textView.setText(String.format("%d%%", percent));
			}		
		} else if ("com.baidu.vslib.download.download_dialog_minilauncher.finish_dialog".equals(action)) {
			String type = intent.getStringExtra("com.baidu.vslib.download.intent_extra.downloadInfo_type");
			Logger.info("MiniLauncher", "ACTION_DOWNLOAD_DIALOG_FINISH " + type);

			if (activity.downloadDialog != null) {
				activity.downloadDialog.dismiss();
				// Nulling after dismiss keeps later progress broadcasts away from the closed
				// dialog.
				activity.downloadDialog = null;
			}
			
			// The launcher's own update is installed from the update directory under a fixed name.
			// The "BaiduCasterDevice" type installs nothing. Any other type installs the
			// activity's current apkFileName from the apk directory.
			if ("Tv-MiniLauncher".equals(type)) {
				File dstApkFile = new File(StoragePaths.updateDir, "TV-MiniLauncher.apk");
				NavUtils.installApk(dstApkFile);
			} else if (!"BaiduCasterDevice".equals(type)) {
				File dstApkFile = new File(StoragePaths.apkDir, activity.apkFileName);
				NavUtils.installApk(dstApkFile);
			}
		} else if ("com.baidu.vslib.upgrade_check_result_minilauncher".equals(action)) {
			final String result = intent.getStringExtra("result");
			Logger.info("MiniLauncher", "ACTION_UPGRADE_CHECK_RESULT " + result);
			
			// An update already on disk opens the notice with no download URL and true. A newer
			// version passes its URL and false.
			if (UpdateManager.CheckVersionState.ALREADY_DOWNLOADED.name().equals(result)) {
				final String updateJson = intent.getStringExtra("updateJson");
				Logger.info("MiniLauncher", "ALREADY_DOWNLOADED updateJson " + updateJson);
				activity.showUpdateNoticeDialog(updateJson, null, true);
			} else if (UpdateManager.CheckVersionState.NEWER_VERSION_FOUND.name().equals(result)) {
				final String updateJson = intent.getStringExtra("updateJson");
				final String downloadUrl = intent.getStringExtra("downloadUrl");
				activity.showUpdateNoticeDialog(updateJson, downloadUrl, false);
			} else if (UpdateManager.CheckVersionState.ALREADY_UP_TO_DATE.name().equals(result)) {
				
			} else if (UpdateManager.CheckVersionState.ERROR_CHECK_VERSION.name().equals(result)) {
				
			}
		} else if ("com.baidu.vslib.download.download_dialog_minilauncher.download_error".equals(action)) {
			Logger.info("MiniLauncher", "ACTION_DOWNLOAD_ERROR");
			ToastUtils.showToast(activity, activity.getString(R.string.download_failed));

			if (activity.downloadDialog != null) {
				activity.downloadDialog.dismiss();
				// The reference is cleared after dismissing, as in the finish branch.
				activity.downloadDialog = null;
			}
		} else if ("com.baidu.vslib.download.download_dialog_minilauncher.download_stopped".equals(action)) {
			Logger.info("MiniLauncher", "ACTION_DOWNLOAD_STOPPED");
		}
		
	}
	
}
