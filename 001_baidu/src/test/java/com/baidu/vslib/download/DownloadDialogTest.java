/*
 * Drives the download dialog end to end against a local one-connection HTTP server that sends a
 * 2048-byte body in two halves, each released by a latch. The test starts a download through
 * DownloadManager, opens the dialog from the download's notification, and checks the progress at
 * the halfway point. It then hides the dialog back to the notification, reopens it, and cancels.
 * After the cancel it waits until the manager no longer reports the download, then checks that the
 * notification and file are gone. waitFor pumps the main looper so that work posted to the main
 * thread lands between checks.
 */
package com.baidu.vslib.download;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.tv.bdlauncher.R;
import com.baidu.vslib.update.UpdateConfig;
import com.baidu.vslib.update.UpdateListener;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadDialogTest {

	/** The caller's config and listener: the file name, the dialog's and notification's views. */
	private static Object caller() {
		// Keyed by interface method name; the handler looks each call up here by name alone,
		// whatever the arguments.
		final Map<String, Object> values = new HashMap<String, Object>();
		values.put("getAppName", "Demo");
		values.put("getFileName", "demo.apk");
		values.put("getDialogTitle", "Demo");
		values.put("getDialogLayoutId", R.layout.download_dialog);
		values.put("getDialogTitleId", R.id.download_title);
		values.put("getDialogProgressId", R.id.download_progress);
		values.put("getDialogProgressPercentId", R.id.download_percent);
		values.put("getDialogProgressNumberId", R.id.download_number);
		values.put("getDialogButtonHideId", R.id.download_hide);
		values.put("getDialogButtonCancelId", R.id.download_cancel);
		values.put("getNotificationLayoutId", R.layout.download_notification);
		values.put("getNotificationIconId", R.id.notification_icon);
		values.put("getNotificationFileNameId", R.id.notification_name);
		values.put("getNotificationProgressId", R.id.notification_progress);
		values.put("getNotificationRateId", R.id.notification_rate);
		// One proxy implements both interfaces, so the same object is passed as the config and as
		// the listener when the DownloadInfo is built.
		return Proxy.newProxyInstance(DownloadDialogTest.class.getClassLoader(),
				new Class<?>[] { UpdateConfig.class, UpdateListener.class }, (proxy, method, args) -> {
					Object value = values.get(method.getName());
					// A method not in the map gets 0 when it returns int and an empty string
					// otherwise.
					return value != null ? value : method.getReturnType() == int.class ? (Object) 0 : "";
				});
	}

	/** Opens the download's notification, which starts DownloadDialog. */
	private static DownloadDialog open(NotificationManager manager, int id) throws Exception {
		// Sending the notification's content PendingIntent acts as a tap; Robolectric records the
		// activity it starts on the application's shadow.
		shadowOf(manager).getNotification(id).contentIntent.send();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DownloadDialog.class.getName(), intent.getComponent().getClassName());
		// setup() takes the activity through create, start and resume so its views exist and can
		// be queried.
		return Robolectric.buildActivity(DownloadDialog.class, intent).setup().get();
	}

	/** Runs the main looper until done. */
	private static void waitFor(BooleanSupplier done) throws Exception {
		// At most 3000 rounds of 10 ms, about 30 seconds, before the final assertion fails.
		for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void dialogShowsProgressHidesToTheNotificationAndCancels() throws Exception {
		// A server that sends the first half of 2048 bytes, then the rest when let go.
		final CountDownLatch firstHalf = new CountDownLatch(1);
		final CountDownLatch rest = new CountDownLatch(1);
		// Port 0 picks a free port; the backlog of 1 and the loopback address fit the single
		// client.
		final ServerSocket serverSocket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (Socket socket = serverSocket.accept()) {
				// The request is read once and ignored; one read is enough to let the response
				// follow.
				socket.getInputStream().read(new byte[4096]);
				// The response waits for the test, so the dialog is open before any byte arrives.
				firstHalf.await();
				OutputStream out = socket.getOutputStream();
				// Arrays.copyOf pads the header with 1024 zero bytes, so the header and the first
				// half of the body go out in one write.
				byte[] head = "HTTP/1.0 200 OK\r\nContent-Length: 2048\r\n\r\n".getBytes("US-ASCII");
				out.write(Arrays.copyOf(head, head.length + 1024));
				out.flush();
				// The last 1024 bytes wait until after the cancel; if the client has gone by then,
				// the write fails and the catch swallows it.
				rest.await();
				out.write(new byte[1024]);
			} catch (Exception e) {
				// the client went away
			}
		}).start();

		Application app = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) app.getSystemService(NotificationManager.class);
		Object caller = caller();
		DownloadInfo info = new DownloadInfo("http://127.0.0.1:" + serverSocket.getLocalPort() + "/demo.apk", 0,
				app.getCacheDir() + "/", (UpdateConfig) caller, (UpdateListener) caller);
		info.setStarted(false);
		DownloadManager.getInstance(app).startDownload(info);

		// The info's id is also the id of its notification.
		DownloadDialog dialog = open(manager, info.getId());
		assertEquals(0, manager.getActiveNotifications().length); // hidden while the dialog shows
		assertEquals("Demo", ((TextView) dialog.findViewById(R.id.download_title)).getText().toString());
		ProgressBar bar = (ProgressBar) dialog.findViewById(R.id.download_progress);
		firstHalf.countDown();
		waitFor(() -> bar.getProgress() > 0);
		// 1024 of 2048 bytes gives 50%; at 1024 bytes per KB the counts read 1.00KB and 2.00KB.
		assertEquals(2048, bar.getMax());
		assertEquals(1024, bar.getProgress());
		assertEquals("50%", ((TextView) dialog.findViewById(R.id.download_percent)).getText().toString());
		assertEquals("1.00KB/2.00KB", ((TextView) dialog.findViewById(R.id.download_number)).getText().toString());

		// Hide: back to the notification, which shows the progress.
		dialog.findViewById(R.id.download_hide).performClick();
		assertTrue(dialog.isFinishing());
		Notification notification = shadowOf(manager).getNotification(info.getId());
		// contentView is a RemoteViews; applying it inflates real views whose text can be read.
		View shown = notification.contentView.apply(app, new FrameLayout(app));
		assertEquals("50%", ((TextView) shown.findViewById(R.id.notification_rate)).getText().toString());

		// Opened again from the notification, then cancelled: the download stops and is removed.
		dialog = open(manager, info.getId());
		// The reopened dialog already shows the 1024 bytes received, because the server is still
		// holding back the rest.
		assertEquals(1024, ((ProgressBar) dialog.findViewById(R.id.download_progress)).getProgress());
		dialog.findViewById(R.id.download_cancel).performClick();
		assertTrue(dialog.isFinishing());
		// Releasing the server ends its thread; the test then waits for the manager to drop the
		// download.
		rest.countDown();
		waitFor(() -> !DownloadManager.isDownloading(info.getId()));
		assertEquals(0, manager.getActiveNotifications().length);
		assertFalse(new File(app.getCacheDir(), "demo.apk").exists());
		// After the cancel, no further activity was started.
		assertNull(shadowOf(app).getNextStartedActivity());
		serverSocket.close();
	}
}
