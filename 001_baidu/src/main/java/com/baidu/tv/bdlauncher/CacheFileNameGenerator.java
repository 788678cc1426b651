/*
 * Supplies Universal Image Loader with the disk-cache file name for each image URL, taking the
 * name from NavUtils.getFileName for that URL.
 */
package com.baidu.tv.bdlauncher;

import com.baidu.tv.utils.NavUtils;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

class CacheFileNameGenerator implements FileNameGenerator {

	final MiniLauncherApplication application;
	
	CacheFileNameGenerator(MiniLauncherApplication application) {
		this.application = application;
	}
	
	@Override
	public String generate(String imageUrl) {
		return NavUtils.getFileName(imageUrl); 
	}
	
}
