package com.baidu.tv.bdlauncher;

import android.content.DialogInterface;

import com.baidu.tv.utils.NavUtils;
import com.baidu.vslib.download.DownloadInfo;
import com.baidu.vslib.download.DownloadManager;

import java.io.File;

import unnamed.StoragePaths;

class UpdateInstallListener implements DialogInterface.OnClickListener {
	
	final MainActvity activity;
	private final boolean installAfterDownload;
	private final String downloadUrl;
	private final String downloadType;
	
	UpdateInstallListener(MainActvity activity, boolean installAfterDownload, String downloadUrl, String downloadType) {
		this.activity = activity;
		this.installAfterDownload = installAfterDownload;
		this.downloadUrl = downloadUrl;
		this.downloadType = downloadType;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.downloadDialog = null;
		if (installAfterDownload) {
			File dstApkFile = new File(StoragePaths.updateDir, "TV-MiniLauncher.apk");
			NavUtils.installApk(dstApkFile);
		} else {
			DownloadInfo downloadInfo = new DownloadInfo(downloadUrl, 0, StoragePaths.updateDir, activity.downloadCategory, null);
			downloadInfo.setTag(downloadType);

			DownloadManager.getInstance(activity).startDownload(downloadInfo);
			
			int downloadId = DownloadManager.hashApkName(downloadUrl);
			activity.showDownLoadProgressDialog("TV-MiniLauncher.apk", downloadId);
		}
	}
	
}
