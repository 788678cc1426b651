package com.baidu.vslib.advanced.download;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.baidu.tv.bdlauncher.MainActvity;
import com.baidu.vslib.download.RomDownloadManager;
import com.baidu.vslib.utils.Md5Utils;
import com.netcom.libap.WifiAp;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import stub.server.FileServer;

/**
 * The ROM update: downloads saved in the database start again when the launcher starts, are
 * fetched from the server stand-in, and are md5-checked before the image is handed to recovery.
 */
@RunWith(RobolectricTestRunner.class)
public class RomDownloadTest {
    /**
     * Broadcast actions the download sends. sent() matches them by action.
     */
    private static final String FINISH = "com.baidu.vslib.download.download_dialog_minilauncher.finish_dialog";
    private static final String PROGRESS = "com.baidu.vslib.download.download_dialog_minilauncher.update_dialog_progressbar";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * 200 KiB is 204800 bytes, large enough that 5000 saved bytes give a small, non-zero percent.
     */
    private final byte[] image = new byte[200 * 1024];
    private FileServer server;

    @Before
    public void serveImage() throws Exception {
        new Random(7).nextBytes(image);
        File rom = new File(folder.getRoot(), "rom/update.zip");
        rom.getParentFile().mkdirs();
        Files.write(rom.toPath(), image);
        server = new FileServer(folder.getRoot());
        server.proxyHttp();
        // Clears the variables WifiAp keeps, so a recovery flag set by one test can't show up in
        // the next.
        WifiAp.env.clear();
        // Free-space figures for the cache folder, where the image is saved.
        ShadowStatFs.registerStats(app.getCacheDir(), 100000, 100000, 100000);
        // The start the application made has loaded the (empty) database and restarted nothing.
        await(new Callable<Boolean>() {
            public Boolean call() {
                // At least one completed extra-executor task marks that the database load has run.
                return DownloadManager2.isInitialized() && DownloadManager2.extraExecutor.getCompletedTaskCount() > 0;
            }
        });
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void stoppedDownloadResumesAndGoesToRecovery() throws Exception {
        // A former run stopped with an error after the first bytes.
        File saved = new File(app.getCacheDir(), "update.zip.tmp");
        // The first 5000 bytes of the image, as a partial file left by an earlier run.
        Files.write(saved.toPath(), Arrays.copyOf(image, 5000));
        // save keeps the md5 in the name field. 5000 is the count of bytes already fetched.
        App rom = save(1, Md5Utils.md5File(new File(folder.getRoot(), "rom/update.zip")), saved.getPath(), 495, 5000);

        Intent finish = restartAndAwaitFinish();

        // Only the rest is asked for, from byte 5000, and the server records the request with its
        // range.
        assertEquals(Arrays.asList("/rom/update.zip bytes=5000-"), romRequests());
        // Progress is reported from the saved bytes on; the md5 of the whole image matches.
        Intent progress = sent(PROGRESS).get(0);
        // The rate starts from the 5000 saved bytes.
        assertEquals(5000, progress.getLongExtra("com.baidu.vslib.download.intent_extra.rate", -1));
        // 5000 * 100 / 204800 = 2.44, truncated to 2.
        assertEquals(2, progress.getIntExtra("com.baidu.vslib.download.intent_extra.percent", -1));
        assertEquals("check_md5_ok", new String(Files.readAllBytes(new File(app.getCacheDir(), "progress.ini").toPath())));
        // Recovery is asked for only after the md5 has matched.
        assertEquals("1", WifiAp.env.get("ubootenv.var.bootrecovery"));
        assertTrue(finish.getBooleanExtra("com.baidu.vslib.download.intent_extra.download_finish_result", false));
        // A finished download leaves neither a task nor a database row.
        assertNull(DownloadManager2.findTask(rom));
        assertTrue(DownloadResDatabase.getInstance(app).queryDownloads().isEmpty());
    }

    @Test
    public void imageWithOtherMd5IsRemoved() throws Exception {
        // Waiting to start, with no file yet: the download chooses one in the cache folder.
        App rom = save(1, "00000000000000000000000000000000", "", 189, 0);

        // There are no saved bytes, so the request carries no range.
        Intent finish = restartAndAwaitFinish();

        assertEquals(Arrays.asList("/rom/update.zip"), romRequests());
        assertEquals("check_md5_error", new String(Files.readAllBytes(new File(app.getCacheDir(), "progress.ini").toPath())));
        // After check_md5_error recovery is not asked for, but the task and row are removed all
        // the same.
        assertNull(WifiAp.env.get("ubootenv.var.bootrecovery"));
        assertEquals(false, finish.getBooleanExtra("com.baidu.vslib.download.intent_extra.download_finish_result", true));
        assertNull(DownloadManager2.findTask(rom));
        assertTrue(DownloadResDatabase.getInstance(app).queryDownloads().isEmpty());
    }

    @Test
    public void pausedDownloadsResumeFromTheirOwnFragments() throws Exception {
        // Two paused downloads whose fetched fragments were saved: each counts only its own.
        File file = new File(app.getCacheDir(), "paused.tmp");
        // An empty shared file, so the downloaded counts can come only from the saved fragments.
        Files.write(file.toPath(), new byte[0]);
        // 1000 + 2000 gives 3000 for the first download, and the second has 4000.
        App first = save(2, "first", file.getPath(), 193, 0, 1000, 2000);
        App second = save(3, "second", file.getPath(), 193, 0, 4000);

        restart();

        long firstBytes = DownloadManager2.findTask(first).getDownloadedBytes();
        long secondBytes = DownloadManager2.findTask(second).getDownloadedBytes();
        // Removed here so the database is empty for the next test.
        DownloadManager2.removeTaskByKey(first, false);
        DownloadManager2.removeTaskByKey(second, false);
        assertTrue(DownloadResDatabase.getInstance(app).queryDownloads().isEmpty());
        assertEquals(3000, firstBytes);
        assertEquals(4000, secondBytes);
    }

    /**
     * Saves a ROM download, and the fragments of it already fetched, the way the download manager
     * keeps them.
     */
    private App save(int id, String md5, String savedPath, int state, long bytes, long... fragments) {
        App rom = new App();
        rom.setCategoryCode("BaiduCasterDevice");
        rom.setName(md5);
        rom.setDownloadPath("http://rom.launcher.example/rom/update.zip");
        rom.setSavedPath(savedPath);
        rom.setDownloadStatus(state);
        DownloadResInfo info = new DownloadResInfo();
        info.resource = rom;
        info.taskId = id;
        info.networkType = 1;
        info.startDownload(app, bytes);
        DownloadResDatabase.getInstance(app).insertDownload(info);
        for (long size : fragments) {
            DownloadBlock block = new DownloadBlock();
            // Fragments are tagged with getStartSize() of their download, as set by startDownload.
            block.setDownloadId(info.getStartSize());
            block.setDownloadedSize(size);
            DownloadResDatabase.getInstance(app).insertFragment(block);
        }
        return rom;
    }

    /**
     * The launcher's process starts again: the download manager forgets what it had loaded, and
     * the ROM download manager is started as the launcher does.
     */
    private void restart() throws Exception {
        // Clearing these statics makes the manager behave as in a new process, and init() then
        // loads the database again.
        DownloadManager2.context = null;
        DownloadManager2.downloadTasks = null;
        RomDownloadManager.init();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return DownloadManager2.isInitialized();
            }
        });
    }

    /**
     * After a restart with the home screen up, which takes the finish too: it closes the download
     * dialog and asks to install nothing.
     */
    private Intent restartAndAwaitFinish() throws Exception {
        // The home screen is up first so that it is there to take the finish broadcast.
        Robolectric.buildActivity(MainActvity.class).setup();
        restart();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !sent(FINISH).isEmpty();
            }
        });
        // Runs the activity's handling of the finish before checking that nothing was started.
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        return sent(FINISH).get(0);
    }

    /** What was asked of the server for the ROM, beside the home screen's own checks. */
    private List<String> romRequests() {
        List<String> rom = new ArrayList<String>();
        for (String request : server.requests) {
            // Keeps only /rom/ paths, leaving out the home screen's own nav and update requests.
            if (request.startsWith("/rom/")) {
                rom.add(request);
            }
        }
        return rom;
    }

    private List<Intent> sent(String action) {
        List<Intent> found = new ArrayList<Intent>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // A 30 s deadline that fails with "timed out" instead of hanging. Each round idles before
        // it sleeps.
        long end = System.currentTimeMillis() + 30000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
