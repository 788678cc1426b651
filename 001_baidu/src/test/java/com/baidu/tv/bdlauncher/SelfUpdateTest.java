package com.baidu.tv.bdlauncher;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class SelfUpdateTest extends ServedLauncher {

	/**
	 * Where the download ends up; the install intent and the byte comparison both read this path.
	 */
	private static final File APK = new File(StoragePaths.updateDir, "TV-MiniLauncher.apk");

	private final byte[] apk = new byte[6000];

	@Before
	public void setUp() throws Exception {
		// The fixed seed gives the same 6000 bytes every run, so the served file and the digest
		// computed in the first test always agree; it is served at the path appurl names.
		new Random(2).nextBytes(apk);
		new File(serverDir, "apk").mkdirs();
		Files.write(new File(serverDir, "apk/TV-MiniLauncher.apk").toPath(), apk);
	}

	/** Serves the launcher's update info with retcode 1. */
	private void serveUpdate(int buildId, String md5) throws Exception {
		File dir = new File(serverDir, "update/Tv-MiniLauncher");
		dir.mkdirs();
		JSONObject info = new JSONObject().put("retcode", "1").put("buildid", String.valueOf(buildId))
				.put("appurl", "http://app.video.launcher.example/apk/TV-MiniLauncher.apk").put("md5", md5);
		Files.write(new File(dir, "index.json").toPath(), info.toString().getBytes("UTF-8"));
	}

	private static void waitFor(BooleanSupplier done) throws Exception {
		// Polls up to 3000 times, 10 ms apart (about 30 s), idling the main looper each round so
		// callbacks posted by background work run; the assertion after the loop fails the test on
		// timeout.
		for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** Starts the launcher and waits for its update check's answer. */
	private static MainActvity start() throws Exception {
		// Clears earlier broadcasts so that, on a second start within one test, the wait below
		// needs this start's own check result.
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		MainActvity activity = Robolectric.buildActivity(MainActvity.class).setup().get();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.baidu.vslib.upgrade_check_result_minilauncher".equals(i.getAction())));
		// One more idle, so whatever the result posted has run before callers read downloadDialog.
		shadowOf(getMainLooper()).idle();
		return activity;
	}

	/** Accepts the update notice; waits until the progress dialog, if any, has closed. */
	private static void accept(MainActvity activity) throws Exception {
		assertEquals(activity.getString(R.string.update_message),
				((TextView) activity.downloadDialog.findViewById(R.id.message)).getText().toString());
		// The right button accepts; waiting for downloadDialog to become null covers both a notice
		// that closes at once and a download shown with a progress dialog.
		activity.downloadDialog.findViewById(R.id.button_right).performClick();
		waitFor(() -> activity.downloadDialog == null);
	}

	private static void assertInstallAsked() {
		// getNextStartedActivity takes the intent off the queue, so each call checks a newly
		// started activity.
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(APK), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void newerBuildIsDownloadedCheckedAndInstalledThenInstalledAtOnce() throws Exception {
		// BigInteger with signum 1 reads the digest as positive and %032x pads it to 32 lowercase
		// hex digits, so a digest starting with byte 0x0a prints as "0a…" and not "a…".
		serveUpdate(2, String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk))));
		MainActvity activity = start();
		accept(activity);
		assertTrue(server.requests.contains("/apk/TV-MiniLauncher.apk"));
		assertInstallAsked();
		// Kept with its update info, so the next check finds it and its notice installs it at once.
		File info = new File(StoragePaths.updateDir + String.valueOf("TV-MiniLauncher.apk".hashCode()));
		waitFor(() -> info.exists() && APK.length() == apk.length); // copied and moved by shell commands
		assertArrayEquals(apk, Files.readAllBytes(APK.toPath()));
		// Clearing the log lets the last assertion see only the second start's requests.
		server.requests.clear();
		accept(start());
		assertInstallAsked();
		assertFalse(server.requests.contains("/apk/TV-MiniLauncher.apk"));
	}

	@Test
	public void wrongMd5GivesTheDownloadErrorAndAnUpToDateBuildShowsNothing() throws Exception {
		serveUpdate(3, "00000000000000000000000000000000");
		accept(start());
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
		// No install intent was started and no APK was left behind.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(APK.exists());

		serveUpdate(1, "00000000000000000000000000000000"); // the app's own version code
		assertNull(start().downloadDialog);
	}
}
