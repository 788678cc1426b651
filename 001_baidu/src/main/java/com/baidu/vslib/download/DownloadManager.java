/*
 * Starts apk downloads, tracks them and drives their notifications. The single instance is created
 * on the first getInstance call with a context. startDownloadWithIntent checks the static map for
 * an existing download of the same id, checks the network, optionally builds and shows a
 * notification, runs a DownloadTask on a shared pool and then records the info. The task's enabled
 * flag follows the notification: showNotification sets it and cancelDownload clears it. The class
 * also installs a finished apk and broadcasts error and stop events to the dialog side.
 */
package com.baidu.vslib.download;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import com.baidu.vslib.update.UpdateInfo;
import com.baidu.vslib.update.UpdateManager;
import com.baidu.vslib.utils.MiscUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import unnamed.AppContext;

/**
 * 下载管理
 */
public class DownloadManager {
	Context context;
	NotificationManager notificationManager;
	/**
	 * Created on the first getInstance call with a non-null context; contexts passed later are
	 * ignored.
	 */
	private static DownloadManager instance;
	@SuppressLint("UseSparseArrays")
	static Map<Integer, DownloadInfo> downloadInfos = new HashMap<Integer, DownloadInfo>();
	static boolean dialogVisible = false;
	static boolean installPending = false;
	static String pendingInstallPath = "";
    private static final ThreadFactory threadFactory = new DownloadThreadFactory();
    /**
     * Three core threads, a queue of 10 and at most 128 threads idling out after one second; with
     * 3 tasks running and 10 queued, the 14th starts a fourth thread.
     */
    private static final Executor executor = new ThreadPoolExecutor(3, 128, 1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(10), threadFactory);

	private DownloadManager(Context context) {
		if (context != null) {
			this.context = context;
		}
	}

	/**
	 * Returns null when no instance exists yet and context is null.
	 */
	public static DownloadManager getInstance(Context context) {
		if (DownloadManager.instance == null) {
			if (context != null) {
				DownloadManager.instance = new DownloadManager(context);
			}
		}
		return DownloadManager.instance;
	}

	/**
	 * 通过意图进行下载
	 */
	@SuppressLint("InlinedApi")
	public void startDownloadWithIntent(DownloadInfo downloadInfo, Intent intent) {
		/* 正在下载的apk */
		if (isDownloading(downloadInfo.getId())) {
			// An already tracked id: when the caller's info is not started and the stored one is,
			// the stored info is switched to not started and gets a notification; otherwise a
			// toast is shown.
			if (!downloadInfo.getStarted()) {
				if (isStarted(downloadInfo.getId())) {
					DownloadInfo di = downloadInfos.get(downloadInfo.getId());
					di.setStarted(false);
					createNotification(di, intent);
					showNotification(di);
				} else {
					MiscUtils.showToast(context, "已经在下载了");
				}
			}
			// Returns whether or not anything was shown, so the same id is never downloaded twice
			// at once.
			return;
		}
		if (!MiscUtils.isNetworkAvailable(context)) {
			MiscUtils.showToast(context, downloadInfo.getUpdateInfo().toastNetworkError);
			return;
		}
		// A notification is built only for a download that is not started and has no manager.
		if (!downloadInfo.getStarted() && (downloadInfo.getManager() == null)) {
			createNotification(downloadInfo, intent);
			showNotification(downloadInfo);
		}
		// 正式下载
		DownloadTask downloadTask = new DownloadTask(this);
        // On API 11 and later the task runs on the shared pool above; earlier versions use
        // execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            downloadTask.executeOnExecutor(executor, downloadInfo);
        } else {
            downloadTask.execute(downloadInfo);
        }

		// No notification was shown in this case, so the task starts disabled.
		if (downloadInfo.getStarted() || (downloadInfo.getManager() != null))
        {
            downloadTask.enabled = false;
        }
		downloadInfo.setTask(downloadTask);
		// Registered only after the task is started, so a call that returned early above leaves
		// nothing behind.
		downloadInfos.put(downloadInfo.getId(), downloadInfo);
		UpdateManager.downloadFlags.put(downloadInfo.getUpdateInfo().appName.hashCode(), true);
	}

	/**
	 * 用指定activity进行下载
	 */
	public void startDownloadActivity(DownloadInfo downloadInfo, Class<?> clsz) {
		Intent intent = new Intent(context, clsz);

		// DownloadDialog.onCreate reads this id back to find the info.
		intent.putExtra("com.baidu.vslib.download.intent_extra.downloadInfo_id", downloadInfo.getId());
		startDownloadWithIntent(downloadInfo, intent);
	}

	public void startDownload(DownloadInfo downloadInfo) {
		startDownloadActivity(downloadInfo, DownloadDialog.class);
	}

	public static boolean isDownloading(int id) {
		if (DownloadManager.downloadInfos.containsKey(id)) {
			return true;
		}
		return false;
	}

	public static boolean isStarted(int id) {
		if (!DownloadManager.downloadInfos.containsKey(id)) {
			return false;
		}
		return DownloadManager.downloadInfos.get(id).getStarted();
	}

	/**
	 * notificationManager is created only in createNotification, so that method must have run
	 * before this one.
	 */
	protected void showNotification(DownloadInfo downloadInfo) {
		// id 与notification是一一对应的
		notificationManager.notify(downloadInfo.getId(), downloadInfo.getNotification());
		if (downloadInfo.getTask() != null)
        {
            downloadInfo.getTask().enabled = true;
        }
	}

	/*
	 * 取消显示下载信息
	 */
	public void cancelDownload(DownloadInfo downloadInfo) {
		// 取消通知
		cancelNotification(downloadInfo.getId());
		if (downloadInfo.getTask() != null)
        {
            downloadInfo.getTask().enabled = false;
        }
	}

	protected void createNotification(DownloadInfo downloadInfo, Intent intent) {
		UpdateInfo updateInfo = downloadInfo.getUpdateInfo();
		if (notificationManager == null) notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification;
		// Marked ongoing so the notification stays until it is cancelled by id.
		notification = new Notification(updateInfo.notificationIconDrawable,
				updateInfo.startNotification, System.currentTimeMillis());
		notification.flags |= Notification.FLAG_ONGOING_EVENT;

		RemoteViews notificationView;
		notificationView = new RemoteViews(context.getPackageName(), updateInfo.notificationLayoutId);
		notificationView.setImageViewResource(updateInfo.notificationIconId, updateInfo.notificationIconDrawable);

		notificationView.setTextViewText(updateInfo.notificationFileNameId, updateInfo.applicationName + "等待下载中");
		notification.contentView = notificationView;
		// Using the download id as the request code gives each download its own pending intent.
		notification.contentIntent = PendingIntent.getActivity(context, downloadInfo.getId(), intent, 0);
		downloadInfo.setNotification(notification);
	}

	final void cancelNotification(int id) {
		// Allows cancelling before any notification has ever been created.
		if (notificationManager != null) {
			this.notificationManager.cancel(id);
		}
	}

	public DownloadInfo getDownloadInfo(int downId) {
		if (downloadInfos.containsKey(downId)) {
			return downloadInfos.get(downId);
		}
		return null;
	}

	/**
	 * rate is a percent from 0 to 100 and drives both the text and the bar.
	 */
	protected void updateNotificationProgress(DownloadInfo downloadInfo, int rate) {
		Notification notification = downloadInfo.getNotification();
		UpdateInfo updateInfo = downloadInfo.getUpdateInfo();
		RemoteViews contentView = notification.contentView;
		contentView.setTextViewText(updateInfo.notificationRateId, rate + "%");
		contentView.setProgressBar(updateInfo.notificationProgressId, 100, rate, false);
		notificationManager.notify(downloadInfo.getId(), notification);
	}

	public static int hashApkName(String apkPath) {
		// Keeps the text before the first ".apk" and appends the suffix string; "dir/app.apk" and
		// "dir/app.apk?v=2" both hash "dir/app" plus that suffix.
		String[] apkPaths = apkPath.split("\\.apk");
		return (apkPaths[0] + "\\.apk").hashCode();
	}

	/**
	 * 安装apk
	 */
	void installApk(String filePath) {
		Uri uri = Uri.fromFile(new File(filePath));
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// NEW_TASK is needed because context is not necessarily an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/* 下载失败后的操作 */
	void onDownloadError(File file) {
		// The partial file is deleted before the dialog side is told.
		file.delete();
		Intent intent = new Intent();
		intent.setAction("com.baidu.vslib.download.download_dialog_minilauncher.download_error");
		AppContext.getContext().sendBroadcast(intent);
	}

	/* 取消下载后的操作 */
	void onDownloadStopped(File file) {
		// Same steps as onDownloadError, with the stopped action instead.
		file.delete();
		Intent intent = new Intent();
		intent.setAction("com.baidu.vslib.download.download_dialog_minilauncher.download_stopped");
		AppContext.getContext().sendBroadcast(intent);
	}

	/**
	 * 应用程序新版本下载结束时的状态.
	 */
	enum DownloadVersionState
	{
		/**
		 * 网络异常，如网络中断等.
		 */
		NETWORK_ERROR,

		/**
		 * IO操作异常，如读写文件失败等.
		 */
		IO_ERROR,

		/**
		 * 停止新版本下载.
		 */
		DOWNLOAD_STOPPED,

		/**
		 * 新版本下载完成.
		 */
		DOWNLOAD_COMPLETED,
		BROWSER_DOWNLOAD;
	}
}
