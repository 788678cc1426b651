/*
 * Downloads one update package on an AsyncTask worker thread: it streams the URL from a
 * DownloadInfo into a file under its save path and broadcasts the file size and throttled
 * progress. doInBackground runs download, which maps socket and host failures to NETWORK_ERROR and
 * other failures to BROWSER_DOWNLOAD. onPostExecute then passes that state to finishDownload on
 * the main thread. When the info reports not started, finishDownload installs the APK, defers the
 * install while a dialog is showing, or opens the URL in a browser. Otherwise a completed file
 * with a tag is checked against the tag's md5 and copied into the update directory. Both paths
 * then clear this task's entries from the static DownloadManager and UpdateManager maps.
 */
package com.baidu.vslib.download;

import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.baidu.vslib.update.UpdateInfo;
import com.baidu.vslib.update.UpdateManager;
import com.baidu.vslib.utils.DebugLog;
import com.baidu.vslib.utils.DeviceUtils;
import com.baidu.vslib.utils.FileStringUtils;
import com.baidu.vslib.utils.Md5Utils;
import com.baidu.vslib.utils.MiscUtils;
import com.netcom.libap.WifiAp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLConnection;
import java.net.UnknownHostException;

import org.json.JSONObject;

import unnamed.StoragePaths;
import unnamed.UpdateApi;

public class DownloadTask extends AsyncTask<DownloadInfo, Integer, DownloadManager.DownloadVersionState> {
    private DownloadInfo downloadInfo = null;
    private String downloadUrl = null;
    /**
     * Set from outside to stop the transfer. It is checked once per chunk and reset to false when
     * honored, and the task then returns DOWNLOAD_STOPPED.
     */
    public boolean cancelled = false;
    public boolean enabled = true;
    /**
     * Expected total length in bytes. A value of 0 from DownloadInfo means it is taken from the
     * connection's Content-Length.
     */
    private int fileSize = 0;
    /**
     * Holds the byte count from the last progress report, not from every read.
     */
    public int downloadedBytes = 0;
    final DownloadManager downloadManager;
    private UpdateInfo updateInfo = null;
    private Notification notification = null;

    public DownloadTask(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Only the first DownloadInfo is used; any further arguments are ignored.
     */
    protected DownloadManager.DownloadVersionState download(DownloadInfo... downloadInfo) {
        this.downloadInfo = downloadInfo[0];
        this.downloadUrl = this.downloadInfo.getApkPath();
        this.updateInfo = this.downloadInfo.getUpdateInfo();
        this.notification = this.downloadInfo.getNotification();
        DebugLog.debug("Update Log : " + this.downloadInfo.getUpdateInfo().appName + "开始下载");
        // The notification is optional; without one, progress is reported only through broadcasts.
        if (this.notification != null) {
            this.notification.contentView.setTextViewText(this.updateInfo.notificationFileNameId, this.updateInfo.applicationName);
            this.downloadManager.notificationManager.notify(this.downloadInfo.getId(), this.notification);
        }
        this.fileSize = this.downloadInfo.getFileSize();
        FileOutputStream fileOutputStream = null;
        InputStream inputStream = null;
        File file = new File(this.downloadInfo.getSavePath(), this.updateInfo.fileName);
        DebugLog.debug("DLNA Update: file path = " + file.getAbsolutePath());
        // Starts as success and is overwritten only by a catch block, the cancel check or the
        // cleanup in finally.
        DownloadManager.DownloadVersionState downloadVersionState = DownloadManager.DownloadVersionState.DOWNLOAD_COMPLETED;
        try {
            // Leaves an empty file at the target: missing parent directories are created, or a
            // previous copy is deleted first.
            if (!file.exists()) {
                (new File(this.downloadInfo.getSavePath())).mkdirs();
            } else {
                file.delete();
            }

            file.createNewFile();
            URLConnection httpURLConnection = UpdateApi.openConnection(this.downloadUrl);
            // When the size is unknown, it is read from the connection, broadcast to listeners and
            // written back into the shared downloadInfos entry, so later readers of that entry see
            // the real size.
            if (this.fileSize == 0) {
                this.fileSize = httpURLConnection.getContentLength();
                Intent intent = new Intent("com.baidu.vslib.download.download_dialog_minilauncher.set_file_size");
                intent.putExtra("com.baidu.vslib.download.intent_extra.file_size", this.fileSize);
                intent.putExtra("com.baidu.vslib.download.intent_extra.downloadInfo_id", this.downloadInfo.getId());
                this.downloadManager.context.sendBroadcast(intent);
                DownloadManager.downloadInfos.get(this.downloadInfo.getId()).setFileSize(this.fileSize);
            }

            httpURLConnection.connect();
            inputStream = httpURLConnection.getInputStream();
            fileOutputStream = new FileOutputStream(file);
            DeviceUtils.setFilePermissions(this.downloadManager.context, file);
            byte[] buf = new byte[1024];
            long readBytes = 0L;
            int percent = 0;
            long lastReportTime = 0L;

            while (true) {
                int count = inputStream.read(buf);
                if (count < 0) {
                    break;
                }

                // Cancellation is seen only after a read returns data, so a read that stalls
                // delays it, and the chunk just read is not written.
                if (this.cancelled) {
                    downloadVersionState = DownloadManager.DownloadVersionState.DOWNLOAD_STOPPED;
                    this.cancelled = false;
                    break;
                }

                readBytes += count;
                // report progress at most once per second and only when the percentage grows
                if ((int) (100L * readBytes / this.fileSize) > percent && System.currentTimeMillis() - lastReportTime > 1000L) {
                    lastReportTime = System.currentTimeMillis();
                    // Example: with fileSize 2,000,000 and readBytes 50,000, 100 * 50000 / 2000000
                    // = 2, so 2 is reported if it beats the last percent and more than a second
                    // has passed.
                    percent = (int) (100L * readBytes / this.fileSize);
                    this.downloadedBytes = (int) (this.fileSize * readBytes / this.fileSize);
                    this.downloadInfo.setProgress(percent);
                    this.downloadInfo.setLastProgress(this.downloadedBytes);
                    this.publishProgress(this.downloadedBytes, percent);
                }
                // Each chunk is written after the progress check, so a report can run slightly
                // ahead of the bytes on disk.
                fileOutputStream.write(buf, 0, count);
            }
        } catch (SocketException e) {
            DebugLog.debug("Update Log : error -- " + e.getMessage());
            downloadVersionState = DownloadManager.DownloadVersionState.NETWORK_ERROR;
        } catch (UnknownHostException e) {
            DebugLog.debug("Update Log : error -- " + e.getMessage());
            downloadVersionState = DownloadManager.DownloadVersionState.NETWORK_ERROR;
        } catch (SocketTimeoutException e) {
            DebugLog.debug("Update Log : error -- " + e.getMessage());
            downloadVersionState = DownloadManager.DownloadVersionState.NETWORK_ERROR;
        } catch (IOException e) {
            DebugLog.debug("Update Log : error -- " + e.getMessage());
            downloadVersionState = DownloadManager.DownloadVersionState.BROWSER_DOWNLOAD;
        } catch (Exception e) {
            DebugLog.debug("Update Log : error -- " + e.getMessage());
            downloadVersionState = DownloadManager.DownloadVersionState.BROWSER_DOWNLOAD;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                // If no output stream was ever opened, a success state is not reported; it becomes
                // NETWORK_ERROR.
                if (fileOutputStream == null) {
                    if (downloadVersionState == DownloadManager.DownloadVersionState.DOWNLOAD_COMPLETED) {
                        downloadVersionState = DownloadManager.DownloadVersionState.NETWORK_ERROR;
                    }
                } else {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                }
                // Runs after the stream is closed, so the flushed bytes are synced to storage
                // before the result is returned.
                RomDownloadManager.syncDisk();
            } catch (Exception e) {
                DebugLog.debug("Update Log : error -- " + e.getMessage());
                // A failure while closing or syncing overrides any earlier state with IO_ERROR.
                downloadVersionState = DownloadManager.DownloadVersionState.IO_ERROR;
            }
        }

        return downloadVersionState;
    }

    @Override
    protected DownloadManager.DownloadVersionState doInBackground(DownloadInfo... params) {
        return download(params);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        updateProgress(values);
    }

    /**
     * values[0] is the downloaded byte count and values[1] the percent, in the order download
     * passes them to publishProgress.
     */
    protected void updateProgress(Integer... values) {
        super.onProgressUpdate(values);
        Intent intent = new Intent("com.baidu.vslib.download.download_dialog_minilauncher.update_dialog_progressbar");
        intent.putExtra("com.baidu.vslib.download.intent_extra.downloadInfo_id", this.downloadInfo.getId());
        intent.putExtra("com.baidu.vslib.download.intent_extra.rate", values[0]);
        intent.putExtra("com.baidu.vslib.download.intent_extra.percent", values[1]);
        intent.putExtra("com.baidu.vslib.download.intent_extra.downloadInfo_type", this.downloadInfo.getUpdateInfo().appName);
        this.downloadManager.context.sendBroadcast(intent);
    }

    @Override
    protected void onPostExecute(DownloadManager.DownloadVersionState result) {
        finishDownload(result);
    }

    protected void finishDownload(DownloadManager.DownloadVersionState result) {
        boolean finishable = false;
        super.onPostExecute(result);
        Intent intent = new Intent("com.baidu.vslib.download.download_dialog_minilauncher.finish_dialog");
        intent.putExtra("com.baidu.vslib.download.intent_extra.downloadInfo_id", this.downloadInfo.getId());
        intent.putExtra("com.baidu.vslib.download.intent_extra.downloadInfo_type", this.downloadInfo.getUpdateInfo().appName);
        // A task that is not started drives installation directly. A started task instead verifies
        // its file or reports a stop or error to DownloadManager.
        if (!this.downloadInfo.getStarted()) {
            // On any failure the partial file is removed. For an ATTACHED task the dialog flag is
            // cleared, and any UPDATE install deferred while the dialog was up is now run.
            if (!result.equals(DownloadManager.DownloadVersionState.DOWNLOAD_COMPLETED)) {
                intent.putExtra("com.baidu.vslib.download.intent_extra.download_finish_result", false);
                File file = new File(this.downloadInfo.getSavePath(), this.updateInfo.fileName);
                if (file.exists()) {
                    file.delete();
                }

                if (this.downloadInfo.getTaskType() == DownloadInfo.TaskType.ATTACHED) {
                    DownloadManager.dialogVisible = false;
                    if (DownloadManager.installPending) {
                        this.downloadManager.installApk(DownloadManager.pendingInstallPath);
                        DownloadManager.installPending = false;
                        DownloadManager.pendingInstallPath = "";
                    }
                }
            }

            // BROWSER_DOWNLOAD falls back to letting the system open the package URL. The new-task
            // flag lets startActivity be called with a context that is not an Activity.
            if (result.equals(DownloadManager.DownloadVersionState.BROWSER_DOWNLOAD)) {
                Intent viewIntent = new Intent();
                viewIntent.setAction(Intent.ACTION_VIEW);
                viewIntent.setData(Uri.parse(this.downloadUrl));
                viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.downloadManager.context.startActivity(viewIntent);
            } else if (result.equals(DownloadManager.DownloadVersionState.DOWNLOAD_COMPLETED)) {
                String fullPath = this.downloadInfo.getSavePath() + this.updateInfo.fileName;
                intent.putExtra("com.baidu.vslib.download.intent_extra.download_finish_result", true);
                // An UPDATE finished while a dialog is visible only records its path. The ATTACHED
                // task that clears the dialog installs it later.
                if (this.downloadInfo.getTaskType() == DownloadInfo.TaskType.UPDATE) {
                    if (DownloadManager.dialogVisible) {
                        DownloadManager.installPending = true;
                        DownloadManager.pendingInstallPath = fullPath;
                    } else {
                        this.downloadManager.installApk(fullPath);
                    }
                } else if (this.downloadInfo.getTaskType() == DownloadInfo.TaskType.ATTACHED) {
                    // The deferred UPDATE package is installed before this ATTACHED package. The
                    // pending state is then reset so it is not installed twice.
                    DownloadManager.dialogVisible = false;
                    if (DownloadManager.installPending) {
                        this.downloadManager.installApk(DownloadManager.pendingInstallPath);
                        this.downloadManager.installApk(fullPath);
                        DownloadManager.installPending = false;
                        DownloadManager.pendingInstallPath = "";
                    } else {
                        this.downloadManager.installApk(fullPath);
                    }
                }
            }
        } else {
            // Without a tag nothing is verified, and finishable stays true, so the finish
            // broadcast is still sent.
            finishable = true;
            File downloadedFile = new File(this.downloadInfo.getSavePath() + this.updateInfo.fileName);
            if (result.equals(DownloadManager.DownloadVersionState.DOWNLOAD_COMPLETED)) {
                if (!TextUtils.isEmpty(this.downloadInfo.getTag())) {
                    finishable = verifyAndInstall(intent, downloadedFile);
                }
            } else if (result.equals(DownloadManager.DownloadVersionState.DOWNLOAD_STOPPED)) {
                this.downloadManager.onDownloadStopped(downloadedFile);
            } else {
                this.downloadManager.onDownloadError(downloadedFile);
            }
        }

        // Cleanup runs for every result, so the task no longer appears in the shared maps once it
        // ends.
        this.downloadManager.cancelNotification(this.downloadInfo.getId());
        if (DownloadManager.downloadInfos.containsKey(this.downloadInfo.getId())) {
            DownloadManager.downloadInfos.remove(this.downloadInfo.getId());
        }

        // UpdateManager.downloadFlags is keyed by the hashCode of the app name, not by the
        // download id.
        if (UpdateManager.downloadFlags.containsKey(this.downloadInfo.getUpdateInfo().appName.hashCode())) {
            UpdateManager.downloadFlags.remove(this.downloadInfo.getUpdateInfo().appName.hashCode());
        }

        // The finish broadcast goes out only for a completed download that also passed
        // verification when a tag was present. Failures send none.
        if (result.equals(DownloadManager.DownloadVersionState.DOWNLOAD_COMPLETED)
                && finishable) {
            this.downloadManager.context.sendBroadcast(intent);
        }
    }

    /**
     * Reads the md5 field from the JSON tag and compares it with the digest of the downloaded
     * file. On a match the package is placed in the update directory and true is returned. A
     * mismatch, unparsable JSON, a missing md5 field or any I/O failure calls onDownloadError and
     * returns false.
     */
    private boolean verifyAndInstall(Intent intent, File updateFile) {
        DebugLog.debug("Update Log : " + this.updateInfo.appName + "下载完成，正在校验");
        intent.putExtra("com.baidu.vslib.download.intent_extra.download_finish_result", true);
        boolean copied = true;

        String md5FromServer;
        try {
            md5FromServer = new JSONObject(this.downloadInfo.getTag()).getString("md5");
            if (md5FromServer.equals(Md5Utils.md5File(updateFile))) {
                DebugLog.debug("Update Log : " + this.updateInfo.appName + "校验成功");
                File targetDirFile = new File(StoragePaths.updateDir);
                if (!targetDirFile.exists()) {
                    targetDirFile.mkdirs();
                }


                // This app name takes a separate path: it copies the package from a fixed source
                // path to /update/update.zip, sets its mode to 644 and calls WifiAp.nativeset with
                // a boot environment key. It then returns before any tag file is written.
                if ("BaiduCasterDevice".equals(this.downloadInfo.getUpdateInfo().appName)) {
                    MiscUtils.copyFile("/mnt/sdcard/baidu/BaiduCaster/Update/update.zip", "/update/update.zip");
                    DeviceUtils.execShellCommand("chmod 644 /update/update.zip");// 644 rw-r--r--
                    WifiAp.nativeset("ubootenv.var.bootrecovery", "1");
                    return copied;
                }

                // The package is first copied under a .temp name and only moved to its final name
                // after the tag file is prepared.
                File oldUpdateFile = new File(StoragePaths.updateDir + updateFile.getName() +
                        ".temp");
                MiscUtils.copyFile(updateFile.getAbsolutePath(), oldUpdateFile.getAbsolutePath());
                // Both tag-file names are derived from hashCodeString of the file name. Stale
                // copies are deleted, and the tag text is written to the temp directory and then
                // copied into the update directory.
                File currMd5 = new File(StoragePaths.tempDir + FileStringUtils.hashCodeString(this.updateInfo.fileName) + ".tmp");
                File cacheMd5File = new File(StoragePaths.updateDir + FileStringUtils.hashCodeString(this.updateInfo.fileName) + ".tmp");
                if (currMd5.exists()) {
                    currMd5.delete();
                }

                if (cacheMd5File.exists()) {
                    cacheMd5File.delete();
                }

                currMd5.createNewFile();
                FileStringUtils.writeStringToFile(currMd5, this.downloadInfo.getTag());
                MiscUtils.copyFile(currMd5.getAbsolutePath(), cacheMd5File.getAbsolutePath());
                // The package is moved into place first, then the tag file, which drops its .tmp
                // suffix so it sits beside the package under its hashed name.
                MiscUtils.moveFile(oldUpdateFile.getAbsolutePath(), StoragePaths.updateDir + updateFile.getName());
                MiscUtils.moveFile(cacheMd5File.getAbsolutePath(), StoragePaths.updateDir + FileStringUtils.hashCodeString(this.updateInfo.fileName));


            } else {
                this.downloadManager.onDownloadError(updateFile);
                DebugLog.debug("Update Log : " + this.updateInfo.appName + "MD5不匹配");
                copied = false;
            }
        } catch (Exception e) {
            this.downloadManager.onDownloadError(updateFile);
            DebugLog.debug("Update Log : " + this.updateInfo.appName + e.getMessage());
            copied = false;
        }

        return copied;
    }
}
