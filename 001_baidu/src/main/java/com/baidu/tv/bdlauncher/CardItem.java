/*
 * Holds one launcher card: the title, package name and app URL fixed at construction, plus icon
 * and image bitmaps that are attached afterwards. CardsLayout.setCardData reads the image and
 * title to fill its card views.
 */
package com.baidu.tv.bdlauncher;

import android.graphics.Bitmap;

public class CardItem {

	private String title;
	private String packageName;
	
	/**
	 * Both bitmaps stay null until their setters are called, so readers must allow for a card with
	 * no picture yet.
	 */
	private Bitmap icon;
	private Bitmap image;
	
	private String appUrl;	
	@SuppressWarnings("unused")
	private String bigIconPath;
	@SuppressWarnings("unused")
	private String smallIconPath;
	
	public CardItem(String title, String packageName, String appUrl, String bigIconPath, String smallIconPath) {
		this.title = title;
		this.packageName = packageName;
		this.appUrl = appUrl;
		this.bigIconPath = bigIconPath;
		this.smallIconPath = smallIconPath;
	}

	public String getTitle() {
		return title;
	}

	public String getPackageName() {
		return packageName;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	public String getAppUrl() {
		return appUrl;
	}
	
}
