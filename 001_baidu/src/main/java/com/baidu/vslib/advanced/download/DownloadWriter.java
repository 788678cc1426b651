/*
 * Per-download write state: the target and temp paths, the url, the output stream and counters.
 * Creating one ties it to its task and moves the task to state 192, which DownloadStatus.isStarted
 * counts as started; setResourceState passes other states through to the task.
 */
package com.baidu.vslib.advanced.download;

import java.io.FileOutputStream;

/**
 * 下载文件书写类
 *
 */
class DownloadWriter {
    /**
     * 下载文件大小
     */
    public long totalSize;
    public String errorMessage;
    /**
     * 下载文件名
     */
    public String fileName;
    /**
     * 下载文件路径
     */
    public String path;
    public String url;
    /**
     * 下载输出流
     */
    public FileOutputStream outputStream;
    public int downloadedCount = 0;
    public int chunkCount = 0;
    public int stateCode = 0;

    public boolean canWrite;

    public String tempPath;

    public DownloadResInfo task;

    public DownloadWriter(DownloadResInfo task, String url) {

        // -1 marks the total size as not yet known.
        this.totalSize = -1;
        this.errorMessage = "";
        // The temp path is derived from the task's resourceName and not from the url.
        this.tempPath = DownloadThread.tempPathFor(task.resourceName);
        this.fileName = url;
        this.url = url;
        // canWrite is overwritten on the next line and always ends up false.
        this.canWrite = url.equalsIgnoreCase(task.resource.getDownloadPath());
        this.canWrite = false;
        // The final path comes from the task's resource, so task.resource must be set before a
        // writer is built.
        this.path = task.getSavedPath();
        this.task = task;
        this.task.setState(192);
    }

    public void setResourceState(int status) {
        task.setState(status);
    }
}
