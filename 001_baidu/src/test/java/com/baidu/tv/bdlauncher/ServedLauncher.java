package com.baidu.tv.bdlauncher;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowEnvironment;

import stub.server.FileServer;

/** What the launcher's tests share: mounted storage, the server stand-in on a fresh folder, the card ids. */
abstract class ServedLauncher {

	/**
	 * Three top cards, then five bottom ones. TITLES[i] belongs to CARDS[i + 3].
	 */
	static final int[] CARDS = { R.id.card_top_image_1, R.id.card_top_image_2, R.id.card_top_image_3,
			R.id.card_bottom_image_1, R.id.card_bottom_image_2, R.id.card_bottom_image_3,
			R.id.card_bottom_image_4, R.id.card_bottom_image_5 };
	static final int[] TITLES = { R.id.card_bottom_text_1, R.id.card_bottom_text_2,
			R.id.card_bottom_text_3, R.id.card_bottom_text_4, R.id.card_bottom_text_5 };

	/**
	 * A new empty folder for each test, removed after it.
	 */
	@Rule
	public TemporaryFolder serverFolder = new TemporaryFolder();
	File serverDir;
	FileServer server;

	@Before
	public void startServer() throws Exception {
		// Set before any activity starts, so the launcher finds external storage mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		serverDir = serverFolder.getRoot();
		server = new FileServer(serverDir);
		// Points the launcher's HTTP at this server, which records every request path in requests.
		server.proxyHttp();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** A small image of one colour, as the server hands out cards and nav pictures. */
	static void writePng(File file, int color) throws Exception {
		// 8x8 pixels of one colour, so both the top-left and the centre pixel give that colour,
		// and PNG keeps it exact.
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
