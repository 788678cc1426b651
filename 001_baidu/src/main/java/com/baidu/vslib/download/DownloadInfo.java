/*
 * Describes one apk download: where it comes from and where it goes, its size and progress, the
 * notification and task for it, and the UpdateInfo built from the caller's config and listener.
 * DownloadManager keys it by getId in its static map, and the dialog, receiver and listeners reach
 * the task and UI settings through it. The started flag decides whether DownloadManager shows a
 * notification for it.
 */
package com.baidu.vslib.download;

import android.app.Notification;

import com.baidu.vslib.update.UpdateConfig;
import com.baidu.vslib.update.UpdateInfo;
import com.baidu.vslib.update.UpdateListener;

public class DownloadInfo {
	private int id;
	private String apkPath;
	private int fileSize;
	private String savePath;
	private Notification notification;
	private DownloadTask task;
	private Boolean started;
	private int progress = 0;
	private UpdateInfo updateInfo;
	private String key;
	private int lastProgress = 0;
	private ManageDownloadInfo manager;
	private TaskType taskType = TaskType.NORMAL;
	private String tag;

	public DownloadInfo(String apkPath, int fileSize, String savePath, UpdateConfig updateConfig,
			UpdateListener updateListener) {
		// The id comes from hashApkName, so two paths that share the text before their first
		// ".apk" get the same id.
		this.id = DownloadManager.hashApkName(apkPath);
		this.apkPath = apkPath;
		this.fileSize = fileSize;
		this.savePath = savePath;
		updateInfo = new UpdateInfo(updateConfig, updateListener);
		// Starts true; DownloadManager creates and shows a notification only when this is false
		// and no manager is set.
		this.started = true;
		this.key = apkPath;
	}

	public int getId() {
		return id;
	}

	public String getApkPath() {
		return apkPath;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int size) {
		fileSize = size;
	}

	public String getSavePath() {
		return savePath;
	}

	public UpdateInfo getUpdateInfo() {
		return updateInfo;
	}

	public Notification getNotification() {
		return notification;
	}

	public void setNotification(Notification notification) {
		this.notification = notification;
	}

	public DownloadTask getTask() {
		return task;
	}

	public void setTask(DownloadTask task) {
		this.task = task;
	}

	public Boolean getStarted() {
		return started;
	}

	public void setStarted(Boolean started) {
		this.started = started;
	}

	/**
	 * The value is also forwarded to manager when one is set.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		if (manager != null) {
			manager.setProgress(progress);
		}
	}

	public void setLastProgress(int progress) {
		this.lastProgress = progress;
	}

	public ManageDownloadInfo getManager() {
		return manager;
	}

	public TaskType getTaskType() {
		return taskType;
	}

	public String getTag()
	{
		return tag;
	}

	public void setTag(String tag)
	{
		this.tag = tag;
	}

	public enum TaskType
	{	
		// 下载类型-升级
		UPDATE,
		// 下载类型-依赖
		ATTACHED,
		// 下载类型-正常
		NORMAL;
	}
}
