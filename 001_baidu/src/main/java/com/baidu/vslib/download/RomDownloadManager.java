/*
 * Verifies a finished ROM download against an expected MD5, moves it to an update location and
 * arranges a recovery boot, reporting each stage through progress.ini and a finish broadcast. A
 * static initializer builds the shared App key and listener, and init must run before downloads so
 * the listener is registered. installRom writes check_md5, then either check_md5_ok and
 * installUpdate, or check_md5_error, task removal and a failed-finish broadcast. installUpdate
 * picks one of two routes by Build.MODEL, and onRenameSuccess then records status_rename_ok and
 * broadcasts success.
 */
package com.baidu.vslib.download;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.baidu.vslib.advanced.download.App;
import com.baidu.vslib.advanced.download.DownloadListener;
import com.baidu.vslib.advanced.download.DownloadManager2;
import com.baidu.vslib.utils.DebugLog;
import com.baidu.vslib.utils.DeviceUtils;
import com.baidu.vslib.utils.FileStringUtils;
import com.baidu.vslib.utils.Md5Utils;
import com.baidu.vslib.utils.MiscUtils;
import com.netcom.libap.WifiAp;

import java.io.File;

import unnamed.AppContext;
import unnamed.RecoveryUtils;

public class RomDownloadManager {
	private static Context appContext;
	/**
	 * Task key shared with RomDownloadListener for pausing and with installRom for removal; its
	 * category code matches the one the listener filters on.
	 */
	static App downloadApp = null;
	private static final String TAG = "ROMDownloadManager";
	private boolean playState = false;
	private static DownloadListener downloadListener;
	/**
	 * Created lazily without synchronization; the only state an instance carries is playState.
	 */
	private static RomDownloadManager instance = null;

	private RomDownloadManager() {
	}

	public static RomDownloadManager getInstance() {
		if (instance == null) {
			instance = new RomDownloadManager();
		}
		return instance;
	}

	public boolean getPlayState() {
		DebugLog.debug(TAG + " getPlayState:" + playState);
		return playState;
	}

	static {
		// Runs at class load, so the key and listener exist before init or any other static call
		// uses them.
		downloadApp = new App();
		downloadApp.setCategoryCode("BaiduCasterDevice");
		downloadListener = new RomDownloadListener();
	}

	public static void init() {
		DownloadManager2.init(AppContext.getContext());
		DownloadManager2.addListener(downloadListener);
	}

	// The models whose update goes to /cache (see installUpdate) hand recovery the file there.
	private static boolean useCacheDir = "B-202".equals(Build.MODEL) || "B-203".equals(Build.MODEL) || "B-300".equals(Build.MODEL);

	public static void installRom(String expectedMd5, String path) {
		DebugLog.debug(TAG + " installRom:" + expectedMd5 + "-" + path);
		// The hash is compared by calling equals on expectedMd5, so a null expected value throws
		// here rather than taking the mismatch branch.
		String localMd5 = Md5Utils.md5File(new File(path));

		DebugLog.debug("ROM Download get localMd5 = " + localMd5);

		// Same progress.ini the listener writes percentages into; from here on it holds status
		// strings instead.
		File progressFile = new File(new File(path).getParentFile(), "progress.ini");
		try {
			FileStringUtils.writeStringToFile(progressFile, "check_md5");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (expectedMd5.equals(localMd5)) {
			//md5校验通过
			try {
				FileStringUtils.writeStringToFile(progressFile, "check_md5_ok");
				DebugLog.debug("ROM Download", "check md5 ok");
			} catch (Exception e) {
				e.printStackTrace();
			}
			//文件移动到升级目录
			try {
				// Any exception from installUpdate sets status_rename_error, and in that case no
				// success broadcast is sent because onRenameSuccess runs only at the end of
				// installUpdate.
				installUpdate(path);
			} catch (Exception e) {
				try {
					FileStringUtils.writeStringToFile(progressFile, "status_rename_error");
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				e.printStackTrace();
			}
		} else {
			//md5校验失败
			DownloadManager2.removeTaskByKey(downloadApp, true);
			try {
				FileStringUtils.writeStringToFile(progressFile, "check_md5_error");
				DebugLog.debug("ROM Download", "check md5 error");
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 发送自定义广播消息
			Intent intent = new Intent("com.baidu.vslib.download.download_dialog_minilauncher.finish_dialog");
			// A false result tells the dialog receiver the check failed; onRenameSuccess sends the
			// same action with true.
			intent.putExtra("com.baidu.vslib.download.intent_extra.downloadInfo_type", "BaiduCasterDevice");
			intent.putExtra("com.baidu.vslib.download.intent_extra.download_finish_result", false);
			AppContext.getContext().sendBroadcast(intent);
		}
	}

	private static void onRenameSuccess(File progressFile) {
		try {
			FileStringUtils.writeStringToFile(progressFile, "status_rename_ok");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 发送自定义广播消息
		Intent intent = new Intent("com.baidu.vslib.download.download_dialog_minilauncher.finish_dialog");
		intent.putExtra("com.baidu.vslib.download.intent_extra.downloadInfo_type", "BaiduCasterDevice");
		intent.putExtra("com.baidu.vslib.download.intent_extra.download_finish_result", true);
		AppContext.getContext().sendBroadcast(intent);
	}

	/**
	 * 
	 * @param path 下载完成的文件，即srcFile
	 * @description 移动文件至升级目录（/update/update.zip 或 /cache/update.zip），
	 *              并设置下次启动进入recovery。
	 */
	public static void installUpdate(String path) {
		// getUpdateDir picks /cache for the three listed models and /update otherwise, matching
		// the branch below, so updateFile names the moved file.
		File updateDir = getUpdateDir();

		final File updateFile = new File(updateDir, "update.zip");
		boolean exeSysCmdForOrangePi = true;
		String model = Build.MODEL;
		// These three models take the /cache route with RecoveryUtils and a setRecoveryNextTime
		// broadcast; every other model uses /update and a boot environment flag.
		if ("B-202".equals(model) || "B-203".equals(model) || "B-300".equals(model)) {
			exeSysCmdForOrangePi = false;
		}

		if (exeSysCmdForOrangePi) {
			// The move is synced to disk before chmod and before the recovery flag is set, so the
			// flag is only raised once the file is stored.
			MiscUtils.moveFile(path, "/update/update.zip");
			syncDisk();
			try {
				DeviceUtils.execShellCommand("chmod 644 /update/update.zip");
			} catch (Exception e) {
				e.printStackTrace();
			}
			WifiAp.nativeset("ubootenv.var.bootrecovery", "1");
		} else {
			// Rename file to /cache
			MiscUtils.moveFile(path, "/cache/update.zip");
			try {
				DeviceUtils.execShellCommand("chmod 644 /cache/update.zip");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Filled lazily from AppContext the first time this route runs.
			if (appContext == null) {
				appContext = AppContext.getContext();
			}
			RecoveryUtils.installPackage(appContext, updateFile);
			syncDisk();

			Intent recoveryIntent;

			// B-202 and B-203 get one broadcast action and B-300 gets the other.
			if ("B-202".equals(model) || "B-203".equals(model)) {
				recoveryIntent = new Intent("com.mipt.setRecoveryNextTime");

			} else {
				recoveryIntent = new Intent("com.skyworthdigital.setRecoveryNextTime");
			}
			appContext.sendBroadcast(recoveryIntent);

		}
		// This progress.ini lies in the update directory chosen above, which is the download's own
		// folder only if the download was saved there.
		onRenameSuccess(new File(updateDir, "progress.ini"));

	}

	private static File getUpdateDir() {

		File file;

		if (useCacheDir) {
			file = new File("/cache");

		} else {
			file = new File("/update");
		}

		return file;
	}

	public static void syncDisk() {
		try {
			// Waits for sync to end; any failure, including a missing binary, is swallowed so
			// installation carries on.
			Runtime.getRuntime().exec("/system/bin/sync").waitFor();
		} catch (Throwable t) {
		}
	}
}
