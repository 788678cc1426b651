package com.baidu.tv.bdlauncher;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;


/**
 * KeptImageView shadows every ImageView in these tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land", shadows = NavUpdateTest.KeptImageView.class)
public class NavUpdateTest extends ServedLauncher {

	/**
	 * The image loader's loadImage holds its stand-in ImageView only weakly and cancels the load
	 * when a GC takes it (ImagePreloader then waits for good); this keeps those views so a GC
	 * during the test can't stop the preload.
	 */
	@Implements(ImageView.class)
	public static class KeptImageView extends ShadowView {
		/**
		 * Static, so the kept views stay reachable for the rest of the run.
		 */
		static final List<View> views = new ArrayList<View>();

		@Implementation
		protected void setScaleType(ImageView.ScaleType type) {
			views.add(realView);
			// Goes through the reflector to the framework method, because calling
			// realView.setScaleType would land back in this shadow.
			reflector(ImageViewReflector.class, realView).setScaleType(type);
		}
	}

	@ForType(ImageView.class)
	interface ImageViewReflector {
		@Direct
		void setScaleType(ImageView.ScaleType type);
	}

	/** The first bottom card's title in the asset nav.json. */
	private static final String OLD = "应用管理";
	private static final String HOST = "http://app.video.launcher.example";


	/**
	 * Green-channel colours, e.g. i = 0 gives 0xFF001F80 and i = 7 gives 0xFF00F880, so each card
	 * can be told apart.
	 */
	private static int smallColor(int i) {
		return 0xFF000000 | (0x1F * (i + 1)) << 8 | 0x80;
	}

	/** Serves a list of eight entries titled "New i" and its sixteen images. */
	private JSONArray serveNav() throws Exception {
		JSONArray nav = new JSONArray();
		for (int i = 0; i < 8; i++) {
			nav.put(new JSONObject().put("title", "New " + i).put("package_name", "com.example.n" + i)
					.put("app_url", HOST + "/apk/n" + i + ".apk")
					.put("big_icon", HOST + "/img/big" + i + ".png")
					.put("small_icon", HOST + "/img/small" + i + ".png"));
			// Big images are all one grey. Only the small ones are checked against the cards.
			writePng(new File(serverDir, "img/big" + i + ".png"), 0xFF101010);
			writePng(new File(serverDir, "img/small" + i + ".png"), smallColor(i));
		}
		return nav;
	}

	private void writeIndex(JSONArray nav) throws Exception {
		// The launcher asks for /third/Apps/, and the answer is this index.json.
		new File(serverDir, "third/Apps").mkdirs();
		Files.write(new File(serverDir, "third/Apps/index.json").toPath(), nav.toString().getBytes("UTF-8"));
	}

	private static String title(MainActvity activity, int i) {
		return ((TextView) activity.findViewById(TITLES[i])).getText().toString();
	}

	/** Starts the launcher and runs its main looper until path was asked for and the first bottom title is title. */
	private MainActvity startAndWaitFor(String path, String title) throws Exception {
		MainActvity activity = Robolectric.buildActivity(MainActvity.class).setup().get();
		// This wait ends at the 30 s cap even if the title never matches, and only the request is
		// asserted. The extra 30 rounds, about 300 ms, let a late change to the cards show before
		// the checks.
		for (int i = 0; i < 3000 && !(server.requests.contains(path) && title(activity, 0).equals(title)); i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
		for (int i = 0; i < 30; i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
		assertTrue(path, server.requests.contains(path));
		return activity;
	}

	@Test
	public void newListFromServerBecomesTheCardsOnceItsImagesAreIn() throws Exception {
		writeIndex(serveNav());
		// The first three entries fill the top cards, so the first bottom title becomes New 3.
		MainActvity activity = startAndWaitFor("/img/small7.png", "New 3");
		for (int i = 0; i < 8; i++) {
			ImageView card = (ImageView) activity.findViewById(CARDS[i]);
			assertEquals("card " + i, smallColor(i), ((BitmapDrawable) card.getDrawable()).getBitmap().getPixel(0, 0));
		}
		for (int i = 0; i < 5; i++) {
			assertEquals("New " + (i + 3), title(activity, i));
		}
	}

	@Test
	public void incompleteListOrFailedImageKeepsTheOldCards() throws Exception {
		// One entry without small_icon: nothing is saved or fetched.
		JSONArray nav = serveNav();
		// One entry without small_icon rejects the whole list: no image is asked for and the old
		// cards stay.
		nav.getJSONObject(5).remove("small_icon");
		writeIndex(nav);
		MainActvity activity = startAndWaitFor("/third/Apps/", OLD);
		assertEquals(OLD, title(activity, 0));
		assertFalse(server.requests.contains("/img/big0.png"));

		// A complete list whose fourth small image is missing: the preload stops there.
		writeIndex(serveNav());
		new File(serverDir, "img/small3.png").delete();
		// Images are fetched entry by entry, so with small3 missing the images of entry 4 are
		// never asked for.
		activity = startAndWaitFor("/img/small3.png", OLD);
		assertEquals(OLD, title(activity, 0));
		assertFalse(server.requests.contains("/img/big4.png"));
	}
}
