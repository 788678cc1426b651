/*
 * A background thread that fetches the online nav list for the current channel. When that differs
 * from the local nav.json, it clears the image loader's disk cache, saves the new JSON to the
 * download directory and posts message 1001 with its icon paths to the handler.
 */
package com.baidu.tv.utils;

import android.os.Handler;
import android.text.TextUtils;

import com.baidu.vslib.utils.AppEnvironment;

import java.util.List;

import unnamed.DeviceModels;
import unnamed.HttpUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

class NavUpdateThread extends Thread {

	private final Handler handler;

	NavUpdateThread(Handler handler) {
		super();
		this.handler = handler;
	}

	@Override
	public void run() {

		String url = "http://app.video.launcher.example/third/Apps/?channel=%s";
		url = String.format(url, AppEnvironment.channel);
		// Both timeouts are 10,000 ms. An empty or null reply ends the thread with nothing
		// changed.
		String jsonData = HttpUtil.get(url, 10000, 10000);
		if (TextUtils.isEmpty(jsonData)) {
			return;
		}
		boolean isEquals = NavUtils.readLocalNav().trim()
				.equals(jsonData.trim());
		Logger.info(TAG, "checkOnLineNav isEquals " + isEquals);
		if (!isEquals) { // 更新
			ImageLoader.getInstance().clearDiscCache();
			List<String> list = NavUtils.parseNavIcons(jsonData);
			// parseNavIcons returns two paths per entry, or an empty list if any entry lacks one,
			// so 16 means exactly 8 complete entries. Any other count leaves the saved JSON alone
			// and posts nothing.
			if (list.size() == 16) {
				FileUtil.writeFile(DeviceModels.navDownloadDir	+ "nav.json", jsonData);
				handler.sendMessage(handler.obtainMessage(1001, list));
			}
		}

	}
	
	 private static final String TAG = "MiniLauncher";

}
