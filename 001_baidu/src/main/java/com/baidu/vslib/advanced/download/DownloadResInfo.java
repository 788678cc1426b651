/*
 * Holds the state of one download task. Descriptive fields are public, while the status, sizes and
 * saved path are read and written through the attached BaseResource, so most accessors need
 * resource set first. The byte count lives in an AtomicLong for use across threads, and network
 * availability is captured once when the object is built. DownloadMonitor sets the start size and
 * state here, and DownloadWriter sets state 192 when it is created.
 */
package com.baidu.vslib.advanced.download;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.vslib.utils.NetworkMonitor;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class DownloadResInfo
{
    private static final String DESCRIPTION_EMPTY = "";

    private static final String TAG = "DownloadResInfo";

    /**
     * 资源id
     */
    public String resourceId;

    /**
     * 资源名称
     */
    public String resourceName;

    /**
     * 资源url
     */
    public String resourceUrl;

    /**
     * 资源icon
     */
    public String iconUrl;

    /**
     * 文件名
     */
    public String fileName;

    /**
     * 保存路径
     */
    public String savePath;

    /**
     * 文件类型
     */
    public String mimeType;

    /**
     * 包名
     */
    public String packageName;

    /**
     * 版本
     */
    public String version;

    /**
     * 文件md5
     */
    public String md5;

    /**
     * 文件索引
     */
    public int fileIndex;

    /**
     * 标识是否正在运行
     */
    public AtomicBoolean running = new AtomicBoolean(false);

    /**
     * 任务的开始时间
     */
    public long startTime = System.currentTimeMillis();

    /**
     * 任务最近一次活跃时间
     */
    public long lastActiveTime = System.currentTimeMillis();

    public int threadCount;
    public int connectionCount;

    private int blockCount = 1;

    /**
     * 任务设定的优先级
     */
    public int priority;

    /**
     * 标识任务是否已完成
     */
    public boolean finished = false;

    /**
     * 任务id
     */
    public int taskId;

    /**
     * 记录download manager中该任务的错误码
     */
    public int errorCode = -1;

    private final String description = DESCRIPTION_EMPTY;

    /**
     * Atomic so readers on other threads see the latest count without locking.
     */
    private final AtomicLong downloadedBytes = new AtomicLong(0);

    private long speed = 0;

    private long totalSize = 0;

    /**
     * Set once in the constructor: 0 when offline and 1 otherwise; isNetworkUsable accepts 1, 2
     * and 3.
     */
    public int networkType;

    public boolean paused;
    public int retryCount;
    public int control;

    private List<DownloadBlock> blocks = null;

    public DownloadResInfo()
    {
        this.blocks = null;
        if (NetworkMonitor.getInstance().isOffline())
        {
            this.networkType = 0;
        }
        else
        {
            this.networkType = 1;
        }
    }

    public void setStartSize(long size)
    {
        this.mStartSize = size;
    }

    public long getStartSize()
    {
        return this.mStartSize;
    }

    /**
     * 是否能够重试此任务
     */
    public boolean isRetryable()
    {
        // True for 192 and 197, which DownloadStatus.isStarted counts as started, and for 190, the
        // state markWaiting sets.
        return DownloadStatus.isStarted(this.getState()) || 190 == this.getState();
    }

    /**
     * 将此任务标识为正在等待相关资源
     */
    public void markWaiting()
    {
        // State 493 is left unchanged; any other state becomes 190.
        if (this.getState() != 493)
        {
            this.setState(190);
        }
    }

    public void setState(int state)
    {
        // 当前状态为491时不接受193
        if ((state == 193)
                && (this.resource.getDownloadStatus() == 491))
            return;
        // Every value other than the refused 193 is passed straight to the resource, with no check
        // of its range.
        this.resource.setDownloadStatus(state);
    }

    public int getState()
    {
        return this.resource.getDownloadStatus();
    }

    /**
     * 开始下载
     *
     * @param startSize 从startSize 开始下载
     */
    public void startDownload(Context context, long startSize)
    {
        // The resource and the local counter both start from startSize, so a resumed download
        // reports the bytes it already has.
        resource.setCurrentBytes(startSize);
        this.downloadedBytes.set(startSize);
        updateProgressTime(context);
    }

    public void setTotalSize(long size)
    {
        this.totalSize = size;
    }

    public void setSpeed(long speed)
    {
        this.speed = speed;
    }

    private void updateProgressTime(Context context)
    {

        long currentTime = System.currentTimeMillis();
        // The method ends with lastDownloadedSize equal to the current count and lastUpdateTime
        // equal to now.
        long downloadedBytes = this.getDownloadedBytes();
        if (this.lastDownloadedSize == 0)
        {
            this.lastDownloadedSize = this.getDownloadedBytes();
        }
        this.lastUpdateTime = currentTime;
        this.lastDownloadedSize = downloadedBytes;
    }

    public long getDownloadedBytes()
    {
        return this.downloadedBytes.get();
    }

    public void setDownloadedBytes(long value)
    {

        // orignalSize is captured once, the first time it is still -1.
        if (this.resource.orignalSize == -1)
            this.resource.orignalSize = this.resource.getSize();
        this.downloadedBytes.set(value);
    }

    public long getResourceSize()
    {
        return this.resource.getSize();
    }

    /**
     * Returns 0 unless the size is over 100 bytes and more than 1% is done; for example, 250 of
     * 1000 bytes gives 250 / (1000 / 100) = 25, while 5 of 1000 gives 0.
     */
    public int getProgressPercent()
    {
        return ((100L < this.getResourceSize()) && (this.getResourceSize() * 0.01 < this.getDownloadedBytes()))?((int) (this
                .getDownloadedBytes() / (this.getResourceSize() / 100))):0;
    }

    private long lastUpdateTime;
    private long lastDownloadedSize;

    public String getDownloadPath()
    {
        // Falls back to the empty string when resource or its download path is null.
        return (this.resource != null) && (this.resource.getDownloadPath() != null)?this.resource.getDownloadPath():DESCRIPTION_EMPTY;
    }

    public String getCategoryCode()
    {
        return this.resource.getCategoryCode();
    }

    public String getSavedPath()
    {
        return this.resource.getSavedPath();
    }

    /**
     * Uses the same empty-string fallback as getDownloadPath; getCategoryCode and getSavedPath
     * have no such guard.
     */
    public String getPackageName()
    {
        return (this.resource != null) && (this.resource.getPackageName() != null)?this.resource.getPackageName():DESCRIPTION_EMPTY;
    }

    /**
     * The task is saved again only when the new path is non-empty and differs, ignoring case, from
     * a non-null old path.
     */
    public void setSavedPath(String newPath)
    {
        // The new path is stored even when the save below is skipped, for example when oldPath was
        // null.
        String oldPath = this.resource.getSavedPath();
        this.resource.setSavedPath(newPath);
        if ((!TextUtils.isEmpty(newPath)) && (oldPath != null) && (!oldPath.equalsIgnoreCase(newPath)))
        {
            // 路径有变化需要重新保存
            DownloadManager2.saveTask(this);
        }
    }
    
    /**
     * DownloadingResource持有的Resource对象
     */
    public BaseResource resource;

    /**
     * Always returns the empty string.
     */
    @Override
    public String toString()
    {
        return DESCRIPTION_EMPTY;
    }

    /**
     * Always 1, whatever context is passed.
     */
    public int getMaxConcurrency(Context context)
    {
        return 1;
    }

    public String getErrorMessage(int error)
    {
        String errMsg = "";
        // Codes 2 through 6 have their own messages; any other value, including negatives, gets
        // the generic connectivity message.
        switch (error)
        {
            case 2:
                errMsg = "no network connection available";
                break;
            case 3:
                errMsg = "download size exceeds limit for mobile network";
                break;
            case 4:
                errMsg = "download size exceeds recommended limit for mobile network";
                break;
            case 5:
                errMsg = "download cannot use the current network connection because it is roaming";
                break;
            case 6:
                errMsg = "download was requested to not use the current network type";
                break;
            default:
                errMsg = "unknown error with network connectivity";
                break;
        }
        return errMsg;
    }

    public boolean isNetworkUsable()
    {
        return (networkType == 1)
                || (networkType == 3)
                || (networkType == 2);
    }

    /**
     * Set by DownloadMonitor from the matched thread's startSize before that thread is resumed.
     */
    private long mStartSize;

    public void setBlocks(List<DownloadBlock> blocks)
    {
        this.blocks = blocks;
    }

    public List<DownloadBlock> getBlocks()
    {
        return this.blocks;
    }

    public BaseResource getResource()
    {
        return resource;
    }

    public int getTaskId()
    {
        return taskId;
    }
}
