/*
 * Robolectric tests of the home screen, run against ServedLauncher, which supplies CARDS, TITLES
 * and serverDir. They check the title bar's clock, version and network icons, the cards built from
 * the asset nav and the model-dependent third bottom panel. They also check that a downloaded nav
 * replaces the asset one only when all its images exist. Further tests cover the enlarged and
 * shrinking focus overlays, and clicks that launch an installed app or download, install or fail.
 */
package com.baidu.tv.bdlauncher;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.tv.bdlauncher.widget.CardsLayout;
import com.baidu.tv.bdlauncher.widget.IntPair;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;

import unnamed.StoragePaths;

/**
 * Native graphics mode gives decoded and captured bitmaps real pixels for color() to read. The
 * qualifiers lay the screen out as landscape, 1280 by 720 dp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land")
public class MainActvityTest extends ServedLauncher {



	/**
	 * setup() takes the activity through create, start and resume; idling the main looper then
	 * runs any work posted to it before the test asserts.
	 */
	private static MainActvity start() {
		MainActvity activity = Robolectric.buildActivity(MainActvity.class).setup().get();
		shadowOf(getMainLooper()).idle();
		return activity;
	}

	/**
	 * Reads the top-left pixel of the card's bitmap. The cast fails unless the card is an
	 * ImageView holding a BitmapDrawable.
	 */
	private static int color(View card) {
		return ((BitmapDrawable) ((ImageView) card).getDrawable()).getBitmap().getPixel(0, 0);
	}

	/** The eight cards show the given colours, the bottom ones the given titles. */
	private static void assertCards(MainActvity activity, int[] colors, String[] titles) {
		// All eight cards are checked, but only cards 3 to 7 have titles, so TITLES[0] belongs to
		// card 3.
		for (int i = 0; i < 8; i++) {
			assertEquals("card " + i, colors[i], color(activity.findViewById(CARDS[i])));
		}
		for (int i = 3; i < 8; i++) {
			assertEquals(titles[i], ((TextView) activity.findViewById(TITLES[i - 3])).getText().toString());
		}
	}

	/**
	 * The resource id that the wifi icon's current drawable was created from.
	 */
	private static int wifiIconResId(MainActvity activity) {
		return shadowOf(((ImageView) activity.findViewById(R.id.wifi_signal)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * A negative type means no active network. Sending the connectivity broadcast and idling lets
	 * the title bar react before the assertions.
	 */
	private static void setNetwork(MainActvity activity, int type) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void homeScreenShowsTitleBarAndTheCardsOfTheNavList() throws Exception {
		// The minute may roll over between reading the clock and starting the activity, so either
		// minute is accepted.
		String before = new SimpleDateFormat("HH:mm").format(new Date());
		MainActvity activity = start();
		String clock = ((TextView) activity.findViewById(R.id.time_clock)).getText().toString();
		assertTrue(clock, clock.equals(before) || clock.equals(new SimpleDateFormat("HH:mm").format(new Date())));
		assertEquals("版本 1.0.0", ((TextView) activity.findViewById(R.id.version)).getText().toString());

		// At 50 percent signal, wifi shows the low icon, ethernet shows the high icon and no
		// network shows the not-connected icon.
		ShadowWifiManager.setSignalLevelInPercent(0.5f);
		setNetwork(activity, ConnectivityManager.TYPE_WIFI);
		assertEquals(R.drawable.cast_wifi_connected_low, wifiIconResId(activity));
		setNetwork(activity, ConnectivityManager.TYPE_ETHERNET);
		assertEquals(R.drawable.cast_wifi_connected_high, wifiIconResId(activity));
		setNetwork(activity, -1);
		assertEquals(R.drawable.cast_wifi_not_connect, wifiIconResId(activity));

		// The asset nav.json: its small icons are the cards; no caption for this model, no third panel.
		JSONArray nav = new JSONArray(new String(readAsset(activity, "nav.json"), "UTF-8"));
		int[] colors = new int[8];
		String[] titles = new String[8];
		// Each card's expected colour is the first pixel of its small_icon asset, and its expected
		// title comes from the nav entry.
		for (int i = 0; i < 8; i++) {
			byte[] png = readAsset(activity, nav.getJSONObject(i).getString("small_icon"));
			colors[i] = BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(0, 0);
			titles[i] = nav.getJSONObject(i).getString("title");
		}
		assertCards(activity, colors, titles);
		assertEquals(View.GONE, activity.findViewById(R.id.cards_bottom_panel_3).getVisibility());
		// With panel 3 gone, moving right from bottom card 2 goes straight to card 4.
		assertEquals(R.id.card_bottom_image_4, activity.findViewById(R.id.card_bottom_image_2).getNextFocusRightId());

		// A model listed in DeviceModels.modelCaptions makes a new activity show the third panel.
		ShadowBuild.setModel("B-300");
		assertEquals(View.VISIBLE, start().findViewById(R.id.cards_bottom_panel_3).getVisibility());
	}

	/**
	 * Returns the whole asset as bytes.
	 */
	private static byte[] readAsset(MainActvity activity, String name) throws Exception {
		InputStream in = activity.getAssets().open(name);
		byte[] data = new byte[in.available()];
		in.read(data);
		in.close();
		return data;
	}

	@Test
	public void downloadedNavIsShownOnlyWhenAllItsImagesAreThere() throws Exception {
		// The folder this test writes the downloaded nav and its images into.
		File navDir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "nav");
		JSONArray nav = new JSONArray();
		int[] colors = new int[8];
		String[] titles = new String[8];
		for (int i = 0; i < 8; i++) {
			// Each card gets its own red channel: card 0 is 0xFF1F0040 and card 7 is 0x1F*8 =
			// 0xF8, giving 0xFFF80040.
			colors[i] = 0xFF000000 | (0x1F * (i + 1)) << 16 | 0x40;
			titles[i] = "Card " + i;
			nav.put(new JSONObject().put("title", titles[i]).put("package_name", "com.example.p" + i)
					.put("app_url", "http://app.video.launcher.example/apk/p" + i + ".apk")
					.put("big_icon", "http://app.video.launcher.example/img/big" + i + ".png")
					.put("small_icon", "http://app.video.launcher.example/img/small" + i + ".png"));
			// Image files are named after the last part of their URL, such as big0.png for
			// .../img/big0.png.
			writePng(new File(navDir, "big" + i + ".png"), 0xFF000000);
			writePng(new File(navDir, "small" + i + ".png"), colors[i]);
		}
		Files.write(new File(navDir, "nav.json").toPath(), nav.toString().getBytes("UTF-8"));
		// All sixteen images and nav.json are present, so the downloaded nav is shown.
		assertCards(start(), colors, titles);

		// One image missing: the asset nav is shown instead.
		assertTrue(new File(navDir, "small3.png").delete());
		MainActvity activity = start();
		// The first title of the asset nav shows that the asset nav was used.
		assertEquals("应用管理", ((TextView) activity.findViewById(TITLES[0])).getText().toString());
	}

	/**
	 * An overlay holds one image copy whose centre pixel matches the card, sized from the table
	 * and centred on the card. For example, a card centred at x=400 with width 300 gives
	 * leftMargin 400-150 = 250.
	 */
	private static void assertOverlay(ViewGroup overlay, View card, IntPair size) {
		assertEquals(1, overlay.getChildCount());
		Bitmap copy = ((BitmapDrawable) ((ImageView) overlay.getChildAt(0)).getDrawable()).getBitmap();
		assertEquals(color(card), copy.getPixel(copy.getWidth() / 2, copy.getHeight() / 2));
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) overlay.getLayoutParams();
		Rect rect = new Rect();
		card.getGlobalVisibleRect(rect);
		assertEquals(size.first, params.width);
		assertEquals(size.second, params.height);
		assertEquals(rect.centerX() - size.first / 2, params.leftMargin);
		assertEquals(rect.centerY() - size.second / 2, params.topMargin);
	}

	@Test
	public void focusedCardIsEnlargedAndTheCardLeftShrinks() {
		MainActvity activity = start();
		View first = activity.findViewById(CARDS[2]);
		View second = activity.findViewById(CARDS[3]);
		// Focus starts on card 2 and then moves to card 3, so card 2 loses focus and shrinks while
		// card 3 is enlarged.
		first.requestFocusFromTouch(); // a TV is not in touch mode
		second.requestFocus();
		ViewGroup focusView = (ViewGroup) activity.findViewById(R.id.focus_view);
		// Child 0 of the focus view is the shrink overlay and child 1 is the focused card's
		// overlay.
		ViewGroup shrinkOverlay = (ViewGroup) focusView.getChildAt(0);
		assertOverlay((ViewGroup) focusView.getChildAt(1), second, CardsLayout.focusedCardSizes.get(3));
		assertOverlay(shrinkOverlay, first, CardsLayout.unfocusedCardSizes.get(2));
		// Confirms that the focused size really is larger than the unfocused one for the same
		// card.
		assertTrue(CardsLayout.focusedCardSizes.get(3).first > CardsLayout.unfocusedCardSizes.get(3).first);
		shadowOf(getMainLooper()).idle(); // the shrinking ends and its copy goes
		assertEquals(0, shrinkOverlay.getChildCount());
	}

	/** Runs the main looper until the download dialog has closed. */
	private static void waitForDialogClosed(MainActvity activity) throws Exception {
		// Waits at most 3000 times 10 ms, about 30 seconds. The sleep gives the download thread
		// time to run, and idling delivers its broadcasts to the dialog.
		for (int i = 0; i < 3000 && activity.downloadDialog != null; i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
		assertNull(activity.downloadDialog);
	}

	@Test
	public void clickOpensAnInstalledAppElseDownloadsAndInstallsIt() throws Exception {
		String video = "com.example.tv.video";
		// Registers the package with a launcher activity so that getLaunchIntentForPackage finds
		// it.
		PackageInfo info = new PackageInfo();
		info.packageName = video;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName(video, video + ".Main");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);
		MainActvity activity = start();
		// Card 0 of the asset nav is this package, so the click starts its main activity rather
		// than a download.
		activity.findViewById(CARDS[0]).performClick();
		assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());

		// Not installed: OK on the card downloads its app_url with the progress dialog, then asks to install.
		byte[] apk = new byte[8000];
		// A fixed seed gives the same 8000 bytes on every run, to compare against the downloaded
		// file.
		new Random(1).nextBytes(apk);
		new File(serverDir, "apk").mkdirs();
		// Card 1's app_url is served from this path.
		Files.write(new File(serverDir, "apk/music.apk").toPath(), apk);
		// An Enter key-down goes through EnterKeyListener and opens the card like a click.
		activity.findViewById(CARDS[1]).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertTrue(activity.downloadDialog.isShowing());
		ProgressBar bar = (ProgressBar) activity.downloadDialog.findViewById(R.id.progress);
		TextView percent = (TextView) activity.downloadDialog.findViewById(R.id.progress_tv);
		waitForDialogClosed(activity);
		// The bar moved, and the percent text shows the same value.
		assertTrue(bar.getProgress() > 0);
		assertEquals(bar.getProgress() + "%", percent.getText().toString());
		// The APK is saved in apkDir under its package name plus ".apk".
		File file = new File(StoragePaths.apkDir, "com.example.tv.music.apk");
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		// The install intent is started through the application, with the APK's file URI and the
		// package-archive MIME type.
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(file), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());

		// The server has no APK for this card: the dialog closes with download_failed, nothing installs.
		activity.findViewById(CARDS[2]).performClick();
		waitForDialogClosed(activity);
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
		// After the failure, no install activity was started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
