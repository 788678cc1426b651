package com.baidu.tv.bdlauncher;

import android.graphics.Bitmap;
import android.view.View;

import com.baidu.tv.utils.Logger;
import com.baidu.tv.utils.NavUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import unnamed.BitmapLoader;
import unnamed.ImageOptions;
import unnamed.ImageOptionsBuilder;

class ImagePreloader implements com.nostra13.universalimageloader.core.assist.b {

	final MainActvity activity;
	
	private ImageOptions displayOptions;
	
	private List<String> imageUrls;
	
	private int imageIndex;
	
	public ImagePreloader(MainActvity activity, List<String> imageUrls) {
		this.activity = activity;
		
		this.imageIndex = -1;
		this.imageUrls = imageUrls;
		Logger.info("MiniLauncher", "imageList size " + imageUrls.size());
		displayOptions = new ImageOptionsBuilder().enableCache().setScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	}

	public void loadNextImage() {
		String imageUrl = imageUrls.get(++imageIndex);
		Logger.info("MiniLauncher", "loadImage " + imageIndex + " " + imageUrl);
		BitmapLoader.getInstance().loadImage(imageUrl, displayOptions, this);
	}
	
	@Override
	public void a(String imageUri, View view) {	
	}

	@Override
	public void a(String imageUri, View view, FailReason failReason) {
		Logger.info("MiniLauncher", "onLoadingFailed " + imageIndex + " " + imageUri);
		BitmapLoader.getInstance().stop();
	}

	@Override
	public void a(String imageUri, View view, Bitmap bitmap) {
		Logger.info("MiniLauncher", "onLoadingComplete " + imageIndex + " " + imageUri);
		if (bitmap == null) {
			BitmapLoader.getInstance().stop();
		} else {
			if (imageIndex == 15) {
				NavUtils.installApk(activity.pendingApkFile); 
			} else {
				loadNextImage();
			}
		}		
	}

	@Override
	public void b(String imageUri, View view) {
	}
	
}
