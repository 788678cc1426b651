package com.baidu.applicationmanager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the application manager on a device with a few installed apps: ApplicationListActivty,
 * with the handle_type given as the system property of that name, if any. Prints the texts on
 * screen and saves target/start-screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
public class Start {

	@Test
	public void start() throws Exception {
		Apps.installLaunchers(12);
		Apps.install("com.example.home", Intent.CATEGORY_HOME, true);
		Apps.install("com.baidu.tv.bdlauncher", Intent.CATEGORY_HOME, true);

		// handle_type is null when the system property is not set, and Apps.start gets it
		// unchanged.
		View root = Apps.start(System.getProperty("handle_type")).get().getWindow().getDecorView();
		print(root);
		// The bitmap takes the decor view's laid-out size; createBitmap throws if the width or
		// height is zero, so layout must have run.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/start-screenshot.png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}

	private static void print(View view) {
		// isShown is false when this view or any ancestor is not visible, so texts on hidden parts
		// are not printed.
		if (view instanceof TextView && view.isShown()) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
