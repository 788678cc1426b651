/*
 * Answers the update notice's confirm button. When the update apk is already on disk, it installs
 * it from the update directory. Otherwise it starts downloading the apk from downloadUrl into that
 * directory, tags the download with the update JSON, and shows a progress dialog.
 */
package com.baidu.tv.bdlauncher;

import android.content.DialogInterface;

import com.baidu.tv.utils.NavUtils;
import com.baidu.vslib.download.DownloadInfo;
import com.baidu.vslib.download.DownloadManager;

import java.io.File;

import unnamed.StoragePaths;

class UpdateInstallListener implements DialogInterface.OnClickListener {
	
	final MainActvity activity;
	private final boolean downloaded;
	private final String downloadUrl;
	private final String updateJson;
	
	UpdateInstallListener(MainActvity activity, boolean downloaded, String downloadUrl, String updateJson) {
		this.activity = activity;
		this.downloaded = downloaded;
		this.downloadUrl = downloadUrl;
		this.updateJson = updateJson;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The notice is being closed, so the activity's dialog reference is dropped before a new
		// dialog may be set.
		activity.downloadDialog = null;
		if (downloaded) {
			File dstApkFile = new File(StoragePaths.updateDir, "TV-MiniLauncher.apk");
			NavUtils.installApk(dstApkFile);
		} else {
			DownloadInfo downloadInfo = new DownloadInfo(downloadUrl, 0, StoragePaths.updateDir, activity.updateConfig, null);
			downloadInfo.setTag(updateJson);

			DownloadManager.getInstance(activity).startDownload(downloadInfo);
			
			// The progress dialog gets an id computed from the same URL through
			// DownloadManager.hashApkName, which ties it to this download.
			int downloadId = DownloadManager.hashApkName(downloadUrl);
			activity.showDownLoadProgressDialog("TV-MiniLauncher.apk", downloadId);
		}
	}
	
}
