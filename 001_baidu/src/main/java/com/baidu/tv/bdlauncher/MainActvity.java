/*
 * The launcher's home screen: a title bar, the cards of the nav list and an overlay that redraws
 * the focused card. onCreate wires click, focus and Enter-key listeners to the cards, loads the
 * cards from NavUtils, registers a receiver for the update and download broadcasts, starts the nav
 * check and asks for a self-update. A click opens the card's app when it is installed; otherwise
 * it downloads the card's APK into StoragePaths.apkDir and shows a progress dialog. downloadDialog
 * holds whichever dialog was shown last, either the update notice or the download progress.
 */
package com.baidu.tv.bdlauncher;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.tv.bdlauncher.widget.CardsLayout;
import com.baidu.tv.bdlauncher.widget.CustomDialog;
import com.baidu.tv.bdlauncher.widget.FocusChangedView;
import com.baidu.tv.bdlauncher.widget.TitleBar;
import com.baidu.tv.utils.AssetPackageUtil;
import com.baidu.tv.utils.NavUtils;
import com.baidu.vslib.download.DownloadInfo;
import com.baidu.vslib.download.DownloadManager;
import com.baidu.vslib.update.UpdateConfig;
import com.baidu.vslib.update.UpdateManager;

import java.util.List;

import unnamed.StoragePaths;

/**
 * The home screen: title bar, the eight cards of the nav list and the focus overlay.
 */
public class MainActvity extends Activity {

	/**
	 * Holds the latest dialog from either show method; each new dialog replaces the reference.
	 */
	CustomDialog downloadDialog;
	View mainLayout;
	/**
	 * Only the focus listener writes this, when a card gains focus.
	 */
	int lastFocusedViewId;
	/**
	 * Set on each download that openCard starts, for example "com.example.tv.music" becomes
	 * "com.example.tv.music.apk".
	 */
	String apkFileName;

	/** The launcher's own update, as UpdateBroadcastReceiver and UpdateInstallListener expect it. */
	final UpdateConfig updateConfig = new UpdateConfig() {
		@Override
		public String getVersionKey() {
			return "MiniLauncher";
		}

		@Override
		public String getFileName() {
			return "TV-MiniLauncher.apk";
		}

		@Override
		public String getAppName() {
			return "Tv-MiniLauncher";
		}
	};

	/**
	 * A card's tag is its index into cardItems, so a click opens the item at that position of the
	 * current list.
	 */
	final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			openCard(cardItems.get((Integer) v.getTag()));
		}
	};

	/**
	 * Created while the activity is constructed on the main thread, so it handles messages there.
	 * Message 1001 carries a list of strings, which an ImagePreloader loads starting with the next
	 * image.
	 */
	final Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1001) {
				new ImagePreloader(MainActvity.this, (List<String>) msg.obj).loadNextImage();
			}
		}
	};

	/**
	 * When a card gains focus, its bitmap is shown at the focused size for its index. When it
	 * loses focus, the same bitmap is shown at the unfocused size with false, which lets the copy
	 * shrink back over the card.
	 */
	private final View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// The tag must be an Integer; a missing tag makes the unboxing throw.
			int index = (Integer) v.getTag();
			// Captured before the branch so that both cases draw the card as it looks right now.
			Bitmap bitmap = FocusChangedView.captureViewBitmap(v);
			if (hasFocus) {
				lastFocusedViewId = v.getId();
				focusView.showOverlay(bitmap, v, CardsLayout.focusedCardSizes.get(index), true);
			} else {
				focusView.showOverlay(bitmap, v, CardsLayout.unfocusedCardSizes.get(index), false);
			}
		}
	};

	private SparseArray<CardItem> cardItems;
	private TitleBar titleBar;
	private CardsLayout cardsLayout;
	private FocusChangedView focusView;
	private BroadcastReceiver updateReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mainLayout = findViewById(R.id.main_layout);
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		focusView = (FocusChangedView) findViewById(R.id.focus_view);
		cardsLayout = (CardsLayout) findViewById(R.id.cards_layout);
		cardsLayout.setOnClickListener(clickListener);
		cardsLayout.setOnFocusChangeListener(focusListener);
		// Every card image listed in card_image_arr gets an Enter-key listener. The array must be
		// recycled only after all the ids have been read.
		TypedArray cardArr = getResources().obtainTypedArray(R.array.card_image_arr);
		for (int i = 0; i < cardArr.length(); i++) {
			findViewById(cardArr.getResourceId(i, 0)).setOnKeyListener(new EnterKeyListener(this));
		}
		cardArr.recycle();
		// The cards are loaded after the listeners are in place, so the cards already have them.
		loadCards();

		// The five actions cover progress, finish, check result, error and stop of the launcher's
		// own download. The receiver is unregistered in onDestroy, so it lives as long as the
		// activity.
		updateReceiver = new UpdateBroadcastReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.baidu.vslib.download.download_dialog_minilauncher.update_dialog_progressbar");
		filter.addAction("com.baidu.vslib.download.download_dialog_minilauncher.finish_dialog");
		filter.addAction("com.baidu.vslib.upgrade_check_result_minilauncher");
		filter.addAction("com.baidu.vslib.download.download_dialog_minilauncher.download_error");
		filter.addAction("com.baidu.vslib.download.download_dialog_minilauncher.download_stopped");
		registerReceiver(updateReceiver, filter);

		// The nav check reports back through the handler, and so runs its results on the main
		// thread.
		NavUtils.startNavCheck(handler);
		UpdateManager.checkUpdate(this, updateConfig);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The title bar listens only between onResume and onPause. A new FocusRestoreListener is
		// added on each resume.
		titleBar.startListening();
		mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new FocusRestoreListener(this));
	}

	@Override
	protected void onPause() {
		titleBar.stopListening();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(updateReceiver);
		super.onDestroy();
	}

	/** Shows the cards of the saved nav list. */
	void loadCards() {
		// Replaces the list that the click listener indexes into, so the card tags now refer to
		// this new list.
		cardItems = NavUtils.loadNavItems();
		cardsLayout.setCardData(cardItems);
	}

	/** Opens the card's app when it is installed, else downloads it with the progress dialog. */
	private void openCard(CardItem card) {
		final String packageName = card.getPackageName();
		// An installed app with no launch intent starts nothing, yet still returns without
		// downloading.
		if (AssetPackageUtil.isPackageInstalled(this, packageName)) {
			Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
			if (launchIntent != null) {
				startActivity(launchIntent);
			}
			return;
		}
		apkFileName = packageName + ".apk";
		final String fileName = apkFileName;
		// The APK's config has an empty version key, the file name built above and the package
		// name as its app name.
		UpdateConfig apkConfig = new UpdateConfig() {
			@Override
			public String getVersionKey() {
				return "";
			}

			@Override
			public String getFileName() {
				return fileName;
			}

			@Override
			public String getAppName() {
				return packageName;
			}
		};
		// Downloads the card's app_url into apkDir under that file name.
		DownloadInfo downloadInfo = new DownloadInfo(card.getAppUrl(), 0, StoragePaths.apkDir, apkConfig, null);
		DownloadManager.getInstance(this).startDownload(downloadInfo);
		// The download id lets the dialog's cancel listener stop this download.
		showDownLoadProgressDialog(apkFileName, downloadInfo.getId());
	}

	/**
	 * The positive button installs or downloads, depending on whether the update is already
	 * downloaded; the negative button dismisses the dialog.
	 */
	void showUpdateNoticeDialog(String updateJson, String downloadUrl, boolean downloaded) {
		downloadDialog = new CustomDialog(this).setAlertTitle(R.string.update_title)
				.setMessage(getString(R.string.update_message))
				.setPositiveButton(R.string.update_now, new UpdateInstallListener(this, downloaded, downloadUrl, updateJson))
				.setNegativeButton(R.string.update_later, new DialogDismissListener(this));
		downloadDialog.show();
	}

	void showDownLoadProgressDialog(String fileName, int downloadId) {
		// Inflated with no parent because the dialog hosts this view.
		View progressView = LayoutInflater.from(this).inflate(R.layout.download_progress, null);
		downloadDialog = new CustomDialog(this).setAlertTitle(getString(R.string.downloading, fileName))
				.setCustomView(progressView);
		downloadDialog.setOnCancelListener(new DownloadCancelListener(this, downloadId));
		downloadDialog.show();
	}

}
