/*
 * Preloads a list of image URLs one at a time through the shared ImageLoader with disk caching.
 * Each successful load starts the next, so the loads run strictly in sequence. After the image at
 * index 15 completes, it refreshes navigation through the activity's handler and asks the activity
 * to load its cards. A failed load or a null bitmap stops the loader, which ends the chain without
 * reaching loadCards. The caller starts the chain with one call to loadNextImage.
 */
package com.baidu.tv.bdlauncher;

import android.graphics.Bitmap;
import android.view.View;

import com.baidu.tv.utils.Logger;
import com.baidu.tv.utils.NavUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

class ImagePreloader implements com.nostra13.universalimageloader.core.assist.ImageLoadingListener {

	final MainActvity activity;
	
	private DisplayImageOptions displayOptions;
	
	private List<String> imageUrls;
	
	private int imageIndex;
	
	public ImagePreloader(MainActvity activity, List<String> imageUrls) {
		this.activity = activity;
		
		// Starting at -1 lets the pre-increment in loadNextImage fetch index 0 first.
		this.imageIndex = -1;
		this.imageUrls = imageUrls;
		Logger.info("MiniLauncher", "imageList size " + imageUrls.size());
		// Images are cached on disk and decoded with integer sample scaling. This is a preload, so
		// no view is given.
		displayOptions = new DisplayImageOptions.Builder().cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	}

	public void loadNextImage() {
		// The list must hold the index reached here; the chain ends at index 15, so it reads at
		// most 16 entries.
		String imageUrl = imageUrls.get(++imageIndex);
		Logger.info("MiniLauncher", "loadImage " + imageIndex + " " + imageUrl);
		ImageLoader.getInstance().loadImage(imageUrl, displayOptions, this);
	}
	
	@Override
	public void onLoadingStarted(String imageUri, View view) {	
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		Logger.info("MiniLauncher", "onLoadingFailed " + imageIndex + " " + imageUri);
		ImageLoader.getInstance().stop();
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
		Logger.info("MiniLauncher", "onLoadingComplete " + imageIndex + " " + imageUri);
		if (bitmap == null) {
			ImageLoader.getInstance().stop();
		} else {
			// Index 15 is the sixteenth image. For a 16-entry list, indices 0 to 15 load in turn
			// and then the cards are built.
			if (imageIndex == 15) {
				NavUtils.refreshNav(activity.handler);
				activity.loadCards();
			} else {
				loadNextImage();
			}
		}		
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}
	
}
