/*
 * Reacts to download events only for tasks whose category code matches the ROM category; null
 * infos and other categories are ignored. Each progress update is broadcast to a dialog receiver
 * and written as a number into progress.ini beside the saved file. A successful task is handed to
 * RomDownloadManager.installRom and then removed. The listener is created and registered through
 * RomDownloadManager, whose init must run for these callbacks to arrive; installRom later
 * overwrites the same progress.ini with status words, so readers see numbers during the download
 * and words afterwards.
 */
package com.baidu.vslib.download;

import android.content.Intent;

import com.baidu.vslib.advanced.download.DownloadListener;
import com.baidu.vslib.advanced.download.DownloadManager2;
import com.baidu.vslib.advanced.download.DownloadResInfo;
import com.baidu.vslib.advanced.download.DownloadStatus;
import com.baidu.vslib.utils.DebugLog;
import com.baidu.vslib.utils.FileStringUtils;

import java.io.File;
import java.io.IOException;

import unnamed.AppContext;

class RomDownloadListener implements DownloadListener {
	
	/**
	 * Returns false in every case, because finish is only ever assigned false.
	 */
	@Override
	public boolean onProgressUpdated(DownloadResInfo downloadInfo) {
		DebugLog.debug("ROMDownloadManager" + " onNotifyProgress");
		boolean finish = false;
		
		if(downloadInfo != null && "BaiduCasterDevice".equals(downloadInfo.getCategoryCode())){
			
			int progress = downloadInfo.getProgressPercent();
			DebugLog.debug("Download", "progress : " + progress);
			// Only percentages in 0..100 are broadcast; a value such as -1 skips the intent but
			// still gets written to progress.ini below.
			if(progress >= 0 && progress <= 100){
				Intent intent = new Intent("com.baidu.vslib.download.download_dialog_minilauncher.update_dialog_progressbar");
				intent.putExtra("com.baidu.vslib.download.intent_extra.downloadInfo_id", downloadInfo.getTaskId());
				intent.putExtra("com.baidu.vslib.download.intent_extra.rate", downloadInfo.getDownloadedBytes());
				intent.putExtra("com.baidu.vslib.download.intent_extra.percent", progress);
				intent.putExtra("com.baidu.vslib.download.intent_extra.downloadInfo_type", "BaiduCasterDevice");
				AppContext.getContext().sendBroadcast(intent);
			}
			
			String path = downloadInfo.getSavedPath();
			// The file sits in the folder of the saved download, the same file installRom later
			// fills with status strings.
			File progressFile = new File(new File(path).getParent(), "progress.ini");

			// Starts true so an existing file is simply overwritten; only a refused or failed
			// create skips the write.
			boolean stateCreate = true;
			if(!progressFile.exists()){
				try {
					stateCreate = progressFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					stateCreate = false;
				}

			}
			if(stateCreate){
				try {
					FileStringUtils.writeStringToFile(progressFile, progress + "");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// While the shared manager instance reports play state, the ROM task is paused on
			// every progress update it sends.
			if(RomDownloadManager.getInstance().getPlayState()){
				DownloadManager2.pauseTaskByKey(RomDownloadManager.downloadApp);
			}


			finish = false;
		}
		return finish;
	}

	@Override
	public boolean onTaskStateChanged(DownloadResInfo downloadInfo, boolean stateChangedOnly) {
		DebugLog.debug("ROMDownloadManager" + " onNotifyDataChanged :" + (downloadInfo != null ? downloadInfo.getState() : "dri = null"));
		boolean success = false;

		if(downloadInfo == null || !"BaiduCasterDevice".equals(downloadInfo.getCategoryCode())) {
			return success;
		}

		int state = downloadInfo.getState();

		// The package name field of the info is passed as installRom's expected MD5, and removal
		// here passes false, unlike the true used after an MD5 mismatch.
		if(DownloadStatus.isSuccess(state)){
			RomDownloadManager.installRom(downloadInfo.getPackageName(), downloadInfo.getSavedPath());
			DownloadManager2.removeTaskByKey(downloadInfo.getResource(), false);
			success = true;

		}

		return success;
	}

	@Override
	public void onAllTasksCleared() {

	}
}
