/*
 * The application object, built on AppContext. At start it points the image loader's disc cache at
 * the nav download folder and initialises RomDownloadManager.
 */
package com.baidu.tv.bdlauncher;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

import unnamed.AppContext;
import unnamed.DeviceModels;

public class MiniLauncherApplication extends AppContext {

	/**
	 * Returns the instance that AppContext.onCreate stores; it is null before that has run.
	 */
	public static AppContext getAppContext() {
		return getInstance();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Images the image loader fetches are kept in the nav download folder, named after their URL.
		File navDir = new File(DeviceModels.navDownloadDir);
		// Creates the folder before the cache uses it. The false result it gives when the folder
		// already exists is ignored.
		navDir.mkdirs();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.discCache(new UnlimitedDiscCache(navDir, new CacheFileNameGenerator(this)))
				.build();
		ImageLoader.getInstance().init(config);
		com.baidu.vslib.download.RomDownloadManager.init();
	}

}
