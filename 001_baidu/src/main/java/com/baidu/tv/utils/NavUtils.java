/*
 * Loads, refreshes and checks the launcher's navigation cards, and also holds assorted device
 * helpers. loadNavItems reads nav/nav.json under the app files directory and decodes each entry's
 * images from nav/. If that yields nothing, it falls back to a channel-specific asset JSON, then
 * to plain nav.json, taking images from assets. startNavCheck runs NavUpdateThread, which saves
 * newer JSON to the download directory and notifies a handler. refreshNav then replaces nav/ with
 * a copy of that directory for the next load. The remaining methods hash strings, install APKs,
 * build a hotspot SSID and read the app version.
 */
package com.baidu.tv.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;

import com.baidu.tv.bdlauncher.CardItem;
import com.baidu.tv.bdlauncher.MiniLauncherApplication;
import com.baidu.tv.hardware.DeviceModelManager;
import com.baidu.tv.hardware.MacAddressHelper;
import com.baidu.vslib.utils.AppEnvironment;
import com.netcom.libap.WifiAp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppContext;
import unnamed.BitmapUtil;
import unnamed.DeviceModels;
import unnamed.ErrorReporter;
import com.nostra13.universalimageloader.core.ImageLoader;

public class NavUtils {

	private static final String TAG = "MiniLauncher";

	public static SparseArray<CardItem> loadNavItems() {

		AppContext context = MiniLauncherApplication.getAppContext();
		SparseArray<CardItem> sparseArray = null;
		String jsonData = readLocalNav();
		Logger.info(TAG, "====data/data/ jsonData=" + jsonData);
		// Flag 1 takes the images from files in nav/. One missing image empties the whole result,
		// which triggers the asset fallback below.
		sparseArray = parseNavJson(jsonData, 1);
		Logger.info(TAG, "local sparseArray size " + sparseArray.size());
		if (sparseArray.size() == 0) {// data/data/为空 取Assets
			// Inserts the trimmed channel before the extension; with channel "abc", "nav.json"
			// becomes "nav_abc.json".
			int dotIndex = "nav.json".indexOf(".");
			String fileName = "nav.json".substring(0, dotIndex) + "_"
					+ AppEnvironment.channel.trim() + "nav.json".substring(dotIndex);
			jsonData = AssetPackageUtil.readAssetText(context, fileName);
			// readAssetText returns "" when the asset is missing, which is the case this test
			// catches.
			if (StringUtils.isEmpty(jsonData)) {
				Logger.error(TAG, "--------------file_" + fileName
						+ " is not exists !-----");
				jsonData = AssetPackageUtil
						.readAssetText(context, "nav.json");
			}
			Logger.info(TAG, "====assets ===jsonData=" + jsonData);
			// Flag 0 decodes the images from assets, opening each JSON path as an asset name.
			sparseArray = parseNavJson(jsonData, 0);
			Logger.info(TAG, "assets  sparseArray size " + sparseArray.size());
		}
		return sparseArray;
	}

	/**
	 * Builds a SparseArray keyed by array position, and optString turns any missing field into "".
	 * A JSONException, such as one from empty or malformed text, is printed, and the items added
	 * so far are returned.
	 */
	private static SparseArray<CardItem> parseNavJson(String jsonData, int flag) {
		SparseArray<CardItem> itemList = new SparseArray<CardItem>();
		String fileName = null;
		// Images are looked up in files/nav by file name only, the last segment of each JSON path.
		File navDir = new File(MiniLauncherApplication
				.getAppContext().getFilesDir(), "nav");
		JSONArray navArray = null;
		try {
			navArray = new JSONArray(jsonData);
		
			for (int i = 0; i < navArray.length(); i++) {
				JSONObject navOne = navArray.optJSONObject(i);
				String title = navOne.optString("title");
				String packageName = navOne.optString("package_name");
				String appUrl = navOne.optString("app_url");
				String imagePath = navOne.optString("big_icon");
				String iconPath = navOne.optString("small_icon");
				CardItem item = new CardItem(title, packageName, appUrl,
						imagePath, iconPath);
				// Any flag other than 0 or 1 leaves the items without images.
				switch (flag) {
				case 0:
					Bitmap bitmapImage = loadBitmap(imagePath);
					Bitmap bitmapIcon = loadBitmap(iconPath);
					// In both branches the big_icon bitmap goes to setIcon and the small_icon
					// bitmap goes to setImage.
					item.setIcon(bitmapImage);
					item.setImage(bitmapIcon);
					break;
				case 1:

					fileName = NavUtils.getFileName(imagePath);
					Bitmap bitmap = BitmapUtil.decodeFile(navDir
							+ "/" + fileName);
					// One missing or undecodable file discards every item, so an incomplete nav/
					// directory never yields a partial card set.
					if (bitmap == null) {
						return new SparseArray<CardItem>();
					}
					item.setIcon(bitmap);
					fileName = NavUtils.getFileName(iconPath);
					bitmap = BitmapUtil.decodeFile(navDir
							+ "/" + fileName);
					if (bitmap == null) {
						return new SparseArray<CardItem>();
					}
					item.setImage(bitmap);
					break;
				}

				// Keys are the JSON indices, so the cards keep their array order.
				itemList.put(i, item);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return itemList;
	}

	/**
	 * Opens the path as an asset name. It returns null on an IOException, and also when
	 * BitmapFactory cannot decode the stream.
	 */
	public static Bitmap loadBitmap(String imagePath) {
		Bitmap bitmap = null;
		AssetManager am = MiniLauncherApplication.getAppContext()
				.getResources().getAssets();

		// 加载图片
		InputStream is;
		try {
			is = am.open(imagePath);
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Returns the big and small icon paths interleaved, e.g. two entries give [big0, small0, big1,
	 * small1]. If any entry lacks either icon, the list is cleared and comes back empty, and text
	 * that is not a JSON array also gives an empty list.
	 */
	static List<String> parseNavIcons(String jsonData) {
		List<String> iconList = new ArrayList<String>();

		JSONArray navArray = null;
		try {
			navArray = new JSONArray(jsonData);
			int length = navArray.length();

			for (int i = 0; i < length; i++) {
				JSONObject navOne = navArray.optJSONObject(i);
				String bigIcon = navOne.optString("big_icon");
				String smallIcon = navOne.optString("small_icon");

				if (TextUtils.isEmpty(bigIcon) || TextUtils.isEmpty(smallIcon)) {
					iconList.clear();
					break;
				}
				iconList.add(bigIcon);
				iconList.add(smallIcon);
			}
		} catch (JSONException e) {
		}
		return iconList;
	}

	/**
	 * 
	 * 检查nav.json更新
	 */
	public static void startNavCheck(Handler handler) {
		// Returns at once. A result reaches the handler later as message 1001, and only when the
		// online data has changed.
		new NavUpdateThread(handler).start();
	}

	/**
	 * Returns the text after the last slash, e.g. "img/a/b.png" gives "b.png". A path with no
	 * slash comes back whole because lastIndexOf gives -1, and a null path returns "image".
	 */
	public static String getFileName(String path) {
		String name = "image";
		try {
			name = path.substring(path.lastIndexOf("/") + 1);
		} catch (Exception e) {
		}

		return name;
	}

	public static void refreshNav(Handler handler) {
		// 将下载的文件复制到nav目录
		File navDir = new File(MiniLauncherApplication
				.getAppContext().getFilesDir(), "nav");
		if (!navDir.exists()) {
			navDir.mkdir();
		}
		// deleteFile removes nav/ itself along with its contents, and copyFile recreates it when
		// the source is a directory. Copy exceptions are swallowed, leaving whatever had been
		// copied.
		FileUtil.deleteFile(navDir);
		try {
			NavUtils.copyFile(new File(DeviceModels.navDownloadDir), navDir);
			// The image loader's disk cache is cleared so that images cached before the refresh
			// are dropped.
			ImageLoader.getInstance().clearDiscCache();
		} catch (Exception e) {
		}
	}

	/**
	 * 递归删除文件
	 * 
	 * @param targetFile
	 */
	public static boolean deleteRecursively(File targetFile) {
		// Deletes every plain file in the tree but no directory, targetFile included, and always
		// returns true.
		File[] files = targetFile.listFiles();
		if (files != null) {
			for (File childFile : files) {
				if (childFile.isDirectory()) {
					deleteRecursively(childFile);
					continue;
				}
				childFile.delete();
			}
		}
		return true;
	}

	/**
	 * Copies src file to dst file. If the dst file does not exist, it is
	 * created
	 * */
	public static void copyFile(File src, File dst) throws IOException {

		// Directories are copied recursively, creating each destination directory that is missing.
		// Files are copied byte for byte and overwrite the destination.
		if (src.isDirectory()) {
			if (!dst.exists()) {
				dst.mkdir();
			}
			String[] files = src.list();
			for (String file : files) {
				// 构建源文件,目标文件
				File srcFile = new File(src, file);
				File dstFile = new File(dst, file);
				copyFile(srcFile, dstFile);
			}
			return;
		}

		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);

		// Transfer bytes from in to out
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}

	/**
	 * Returns "" when the file is missing, because FileUtil.readFile swallows the error.
	 */
	static String readLocalNav() {
		return FileUtil.readFile(MiniLauncherApplication
				.getAppContext().getFilesDir() + "/nav/nav.json");
	}

	/**
	 * 字符串hash成数字
	 * 
	 * @param str
	 * @return
	 */
	public static String hashToString(String str) {
		// Hashes the string's bytes, in the platform default charset, with MD5. It then reads the
		// 16-byte digest as a signed BigInteger, drops the sign and prints the value in base 36.
		byte[] hash = md5(str.getBytes());
		return new BigInteger(hash).abs().toString(36);// 创建数字字符串
	}

	/**
	 * MD5实现
	 * 
	 * @param buf
	 * @return byte[]
	 */
	private static byte[] md5(byte[] buf) {
		byte[] bytes = null;
		try {
			// MD5 is an algorithm every Java platform must provide. If the lookup still fails, the
			// error is reported and null is returned.
			MessageDigest msgDigest = MessageDigest.getInstance("MD5");
			msgDigest.update(buf);
			bytes = msgDigest.digest();
		} catch (NoSuchAlgorithmException ex) {
			ErrorReporter.report(ex);
		}
		return bytes;
	}

	/**
	 * Opens the system installer on the file using ACTION_VIEW with the APK MIME type. NEW_TASK is
	 * required because the activity is started from an application context, not an activity.
	 */
	public static void installApk(File targetAppFile) {
		Intent intent = new Intent();
		Uri uri = Uri.fromFile(targetAppFile);
		intent.setAction(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		MiniLauncherApplication.getAppContext().startActivity(intent);
	}

	/**
	 * 获取热点ssid，失败时返回wifi的mac地址
	 * 
	 * @return
	 */
	public static String getWifiApSsid() {
		String ssid;
		try {
			// On the two supported models the SSID is "BD-" plus the last six MAC hex digits, e.g.
			// "BD-DDEEFF". On other models the suffix comes from WifiAp.
			if (DeviceModelManager.getInstance().isSupportedModel()) {
				// 支持的机型上用mac地址后缀作为ssid
				ssid = "BD-"
						+ MacAddressHelper.getInstance().getMacSuffix(
								MiniLauncherApplication.getAppContext());
			} else {
				ssid = "BD-" + new WifiAp().getSsidSuffix();
			}
		} catch (Exception e) {
			Logger.error(TAG, "Exception ", e);
			ssid = WifiMacUtil.getWifiMac(MiniLauncherApplication
					.getAppContext());
		} catch (Error e) {
			Logger.error(TAG, "Error ", e);
			ssid = WifiMacUtil.getWifiMac(MiniLauncherApplication
					.getAppContext());
		}
		Logger.info(TAG, "getWifiApSsid " + ssid);
		return ssid;
	}
	
	/**
     * 获取app的版本号,如1.0.0
     * 
     * @return
     */
    public static String getAppVersionName() {
        // Returns the versionName from this app's own package info, or "" if the lookup throws
        // NameNotFoundException.
        Context context = MiniLauncherApplication.getAppContext();
        String packageName = context.getPackageName();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "";
    }

}
