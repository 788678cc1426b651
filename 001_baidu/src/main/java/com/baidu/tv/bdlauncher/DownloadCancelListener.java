/*
 * Reacts to a cancelled download dialog by dropping the activity's dialog reference and flagging
 * the matching download task as cancelled.
 */
package com.baidu.tv.bdlauncher;

import android.content.DialogInterface;

import com.baidu.vslib.download.DownloadInfo;
import com.baidu.vslib.download.DownloadManager;
import com.baidu.vslib.download.DownloadTask;

class DownloadCancelListener implements DialogInterface.OnCancelListener {

	final MainActvity activity;
	private final int downloadId;
	
	DownloadCancelListener(MainActvity activity, int downloadId) {
		this.activity = activity;
		this.downloadId = downloadId;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.downloadDialog = null;
		// An id of 0 means the dialog has no download behind it, so only the reference is cleared.
		if (downloadId != 0) {
			DownloadManager dlMgr = DownloadManager.getInstance(activity);
			DownloadInfo downloadInfo = dlMgr.getDownloadInfo(downloadId);
			// A download the manager no longer knows, or one without a task, has nothing to flag,
			// so the method returns quietly.
			if(downloadInfo == null) 
				return;
			
			DownloadTask downloadTask = downloadInfo.getTask();
			if(downloadTask == null)
				return;
			
			// Cancellation is signalled only through the task's public flag. The task is not
			// stopped directly here.
			downloadTask.cancelled = true;
		}
	}
	
}
