/*
 * Device helpers. They provide an identifier from the telephony service with the Wi-Fi MAC address
 * as fallback, and free space on a filesystem. They also run a command through sh and set file
 * modes through the android.os.FileUtils class, which is found by reflection. MiscUtils uses the
 * shell helper to copy and move files.
 */
package com.baidu.vslib.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class DeviceUtils {
	/**
	 * Falls back to the MAC address when the device ID is null or empty, and returns "" rather
	 * than null when neither is available.
	 */
	public static String getDeviceIdOrMac(Context context) {
		String deviceId = getDeviceId(context);
		if (FileStringUtils.isNullOrEmpty(deviceId)) {
			deviceId = getWifiMacAddress(context);
		}
		return deviceId == null ? "" : deviceId;
	}

	public static String getWifiMacAddress(Context context) {
		String MACAddress = "";
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// Without a Wi-Fi service, or without connection info below, the result is "".
		if (wifi == null) {
			return "";
		}
		WifiInfo info = wifi.getConnectionInfo();
		if (info != null) {
			MACAddress = info.getMacAddress();
		}
		return MACAddress;
	}

	public static long getAvailableBytes(String path) {
		File dir = new File(path);
		StatFs stats = new StatFs(dir.getPath());
		// avail is an int and blockSize a long, so the product is computed in long arithmetic. For
		// example, 100000 blocks of 4096 bytes gives 409600000.
		int avail = stats.getAvailableBlocks();
		long blockSize = stats.getBlockSize();
		return avail * blockSize;
	}

	public static String getDeviceId(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}

	/**
	 * Waits for the shell to exit, so that commands run one after another, then releases it; its
	 * output and exit code are ignored.
	 */
	public static void execShellCommand(String shellCommand) throws IOException {
		// Starts sh and feeds it the command and then "exit" on standard input. Closing the stream
		// ends the input, so the shell finishes after running the command.
		Process p = Runtime.getRuntime().exec("sh");
		DataOutputStream dos = new DataOutputStream(p.getOutputStream());
		dos.writeBytes(shellCommand + "\n");
		dos.writeBytes("exit\n");
		dos.flush();
		dos.close();
		try {
			p.waitFor();
		} catch (InterruptedException e) {
		}
		p.destroy();
	}

	public static void setFilePermissions(Context context, File dst) {
		final String DST_PATH = dst.getAbsolutePath();
		// Only files under the app's own files directory are changed; any other path returns at
		// once.
		if (!DST_PATH.startsWith(context.getFilesDir().getAbsolutePath())) {
			return;
		}

		// ORed together, these constants give the file read and write for owner and group and read
		// for others.
		String[] privStrs = { "S_IRUSR", "S_IWUSR", "S_IRGRP", "S_IWGRP",
				"S_IROTH", };
		try {
			Class fuClass = Class.forName("android.os.FileUtils");
			int perm = 0;
			for (String priv : privStrs) {
				Field f = fuClass.getDeclaredField(priv);
				int v = f.getInt(fuClass);
				perm |= v;
			}
			Method method = fuClass.getMethod("setPermissions", String.class,
					int.class, int.class, int.class);
			// setPermissions is static, so the class object passed as receiver is not used.
			method.invoke(fuClass, DST_PATH, perm, -1, -1);

			// The execute bits are added to the same mask, so the parent directory gets rwx for
			// owner and group and r-x for others.
			privStrs = new String[] { "S_IXUSR", "S_IXGRP", "S_IXOTH" };
			for (String priv : privStrs) {
				Field f = fuClass.getDeclaredField(priv);
				int v = f.getInt(fuClass);
				perm |= v;
			}
			method.invoke(fuClass, dst.getParentFile().getAbsolutePath(), perm,
					-1, -1);
		} catch (Exception e) {
		}
	}
}
