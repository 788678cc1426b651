package com.baidu.tv.bdlauncher;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import stub.server.FileServer;

/**
 * Starts the launcher as the device would: MainActvity in MiniLauncherApplication, its fixed
 * server host pointed at the server stand-in (serving the folder named by the system property
 * server.dir, else an empty one). Prints the texts on screen and saves target/start-screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land")
public class Start {

	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String dir = System.getProperty("server.dir");
		// Without server.dir, every request meets an empty folder.
		FileServer server = new FileServer(dir != null ? new File(dir) : Files.createTempDirectory("server").toFile());
		server.proxyHttp();
		try {
			MainActvity activity = Robolectric.buildActivity(MainActvity.class).setup().get();
			// Lets the nav and update checks answer.
			for (int i = 0; i < 100; i++) {
				// About 2 s in total: 100 rounds of 20 ms, idling the main looper each time.
				Thread.sleep(20);
				shadowOf(getMainLooper()).idle();
			}

			View root = activity.getWindow().getDecorView();
			print(root);
			// Relies on setup() having laid out the window. createBitmap throws if the width or
			// height is 0.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			// The path is relative to the working directory. The target folder must exist, or
			// FileOutputStream throws.
			File file = new File("target/start-screenshot.png");
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Screenshot: " + file.getAbsolutePath());
		} finally {
			// The server is stopped even when a step above throws.
			server.stop();
		}
	}

	/**
	 * Walks the views depth first in child order. Only shown TextViews are printed, and that
	 * includes buttons.
	 */
	private static void print(View view) {
		if (view instanceof TextView && view.isShown()) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
