package com.baidu.vslib.advanced.download;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.vslib.utils.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one task's URL over HTTP for its DownloadMonitor. It asks for the bytes after those
 * already in the task's file (a Range request). Once the response headers are in, it chooses the
 * file if the task has none, reports the starting progress, reports to the monitor and waits there
 * for resumeDownload(), then writes the body through a DownloadWriter until the end or until the
 * task leaves the started states (paused or removed).
 */
class DownloadThread extends Thread {
    private static final String TAG = "DownloadThread";

    private final Context context;
    private final DownloadMonitor monitor;
    private final DownloadResInfo task;
    private final String url;
    private final Object resumeLock = new Object();
    /**
     * Guarded by resumeLock. Once set, it stays true, so a resumeDownload that comes before
     * awaitResume still lets the thread go on.
     */
    private boolean resumed = false;

    /**
     * The offset the request starts from: the length of the task's file, or 0.
     */
    long startSize;

    DownloadThread(Context context, DownloadMonitor monitor, DownloadResInfo task, String url) {
        this.context = context;
        this.monitor = monitor;
        this.task = task;
        this.url = url;
    }

    /**
     * The name a download of the named resource has while it is incomplete.
     */
    static String tempPathFor(String resourceName) {
        return resourceName + ".tmp";
    }

    /**
     * Lets the thread go on from onThreadReady to writing the body.
     */
    void resumeDownload() {
        synchronized (resumeLock) {
            resumed = true;
            resumeLock.notifyAll();
        }
    }

    private void awaitResume() throws InterruptedException {
        synchronized (resumeLock) {
            // The loop re-checks the flag, so a wakeup without resumeDownload does not let the
            // thread go on.
            while (!resumed) {
                resumeLock.wait();
            }
        }
    }

    @Override
    public void run() {
        // 200 once the whole body is written, else an error code; stopped means paused or
        // removed, whose state stays.
        int state = 495;
        boolean stopped = false;
        long downloaded = 0;
        HttpURLConnection connection = null;
        DownloadWriter writer = null;
        try {
            String path = task.getSavedPath();
            File file = TextUtils.isEmpty(path) ? null : new File(path);
            // For example, a file of 1000 bytes gives startSize 1000 and the header "Range:
            // bytes=1000-".
            startSize = (file != null && file.exists()) ? file.length() : 0;
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            if (startSize > 0) {
                connection.setRequestProperty("Range", "bytes=" + startSize + "-");
            }
            int code = connection.getResponseCode();
            // Any other answer, such as 404, becomes the task's state as it stands.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                DebugLog.error(TAG, "HTTP " + code + " for " + url);
                state = code;
                return;
            }
            if (code == HttpURLConnection.HTTP_OK) {
                // The server sends the whole file, so it is written again from the start.
                startSize = 0;
            }
            String lengthHeader = connection.getHeaderField("Content-Length");
            // -1 means no Content-Length; then no total is set and no completeness check is made.
            long length = lengthHeader != null ? Long.parseLong(lengthHeader.trim()) : -1;
            if (file == null) {
                path = InfoHelpers.generateSaveFile(task.resource, context, url, task.fileName,
                        connection.getHeaderField("Content-Disposition"),
                        connection.getHeaderField("Content-Location"), connection.getContentType(),
                        task.networkType, length);
                task.setSavedPath(path);
            }
            if (length >= 0) {
                // The header counts only the bytes sent: 1000 already on disk plus 4000 sent gives
                // a total of 5000.
                task.resource.setTotalBytes(startSize + length);
            }
            // The size is known now: the bytes already there are reported as the starting progress.
            DownloadManager2.notifyProgress(task.resource, (int) startSize);

            monitor.onThreadReady(url, this);
            awaitResume();
            // The monitor sets 491 when it resumes a thread it waited for; any other state that is
            // not a started one means the task was paused or removed meanwhile.
            if (!DownloadStatus.isStarted(task.getState()) && task.getState() != 491) {
                stopped = true;
                return;
            }
            downloaded = startSize;
            writer = new DownloadWriter(task, url);
            if (length >= 0) {
                writer.totalSize = startSize + length;
            }
            // The writer appends only when resuming; after a 200, startSize is 0 and the file is
            // written from the start.
            writer.outputStream = new FileOutputStream(writer.path, startSize > 0);
            InputStream in = connection.getInputStream();
            byte[] buf = new byte[8192];
            long lastNotify = 0;
            int len;
            while ((len = in.read(buf)) != -1) {
                // Checked before each write, so a pause or removal drops the chunk just read.
                if (!DownloadStatus.isStarted(task.getState())) {
                    stopped = true;
                    break;
                }
                writer.outputStream.write(buf, 0, len);
                writer.downloadedCount += len;
                downloaded += len;
                // progress at most once a second; the last count is reported at the end
                if (System.currentTimeMillis() - lastNotify >= 1000) {
                    lastNotify = System.currentTimeMillis();
                    DownloadManager2.notifyProgress(task.resource, (int) downloaded);
                }
            }
            in.close();
            // A body shorter than the total keeps state 495, so the task is not marked complete.
            if (!stopped && writer.totalSize >= 0 && downloaded < writer.totalSize) {
                DebugLog.error(TAG, "incomplete: " + downloaded + " of " + writer.totalSize);
            } else if (!stopped) {
                state = 200;
            }
        } catch (InfoHelpers.GenerateSaveFileError e) {
            DebugLog.error(TAG, e.mMessage);
            state = e.mStatus;
        } catch (IOException e) {
            DebugLog.error(TAG, e.toString());
        } catch (InterruptedException e) {
            // An interrupt while waiting for the monitor counts as a stop, so the task's state is
            // left alone.
            stopped = true;
        } finally {
            if (writer != null && writer.outputStream != null) {
                try {
                    writer.outputStream.close();
                } catch (IOException e) {
                    // A failed close sets 492 even after a complete body.
                    state = 492;
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
            // A stopped task keeps the state its pause or removal set.
            if (!stopped) {
                task.setState(state);
            }
            task.running.set(false);
            if (writer != null) {
                DownloadManager2.notifyProgress(task.resource, (int) downloaded);
            }
            // Every exit, whether done, failed or stopped, reports the end and wakes the monitor,
            // so the monitor never waits on this thread after it ends.
            DownloadManager2.notifyFinished(task.resource, true);
            monitor.markFinished();
            monitor.wakeUp();
        }
    }
}
