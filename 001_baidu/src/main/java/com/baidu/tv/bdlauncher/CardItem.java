package com.baidu.tv.bdlauncher;

import android.graphics.Bitmap;

public class CardItem {

	private String title;
	private String subtitle;
	
	private Bitmap icon;
	private Bitmap image;
	
	private String imageUrl;	
	@SuppressWarnings("unused")
	private String secondaryText;
	@SuppressWarnings("unused")
	private String linkUrl;
	
	public CardItem(String title, String subtitle, String imageUrl, String secondaryText, String linkUrl) {
		this.title = title;
		this.subtitle = subtitle;
		this.imageUrl = imageUrl;
		this.secondaryText = secondaryText;
		this.linkUrl = linkUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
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

	public String getImageUrl() {
		return imageUrl;
	}
	
}
