/*
 * Keeps the in-memory table of download tasks, the thread pools that run them and the set of
 * listeners, and routes changes through small helper Runnables. init starts three executors and an
 * InitTask that loads the table from DownloadResDatabase; until that table is set, isInitialized
 * is false and many methods return early or report zero. Starting a download queues a
 * StartDownloadTask on the single-thread downloadExecutor, which registers the task and hands a
 * DownloadWorkerTask to parallelExecutor. Progress, finish and listener events are posted to
 * mainHandler, and most access to the table and listener set synchronizes on those objects.
 */
package com.baidu.vslib.advanced.download;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.vslib.utils.AppPrefs;
import com.baidu.vslib.utils.DebugLog;
import com.baidu.vslib.utils.DeviceUtils;
import com.baidu.vslib.utils.StorageVolumes;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.AppContext;

public class DownloadManager2 {
    static final String TAG = DownloadManager2.class.getSimpleName();
    /**
     * countTaskLimit compares this cap with the number of stored tasks in any state, not only
     * running ones.
     */
    public static int maxConcurrentDownloads = 500;
    public static int maxStoredTasks = 400;
    public static long bytesPerMegabyte = 1024 * 1024;
    /**
     * Keyed by each task's resource. It stays null until InitTask fills it from the database, and
     * isInitialized checks exactly that.
     */
    static LinkedHashMap<ResourceKey, DownloadResInfo> downloadTasks = null;
    static Context context = null;
    /**
     * Each pool has an unbounded LinkedBlockingQueue, so it never grows past its core size: one,
     * one and two threads. downloadExecutor therefore runs StartDownloadTasks one at a time.
     */
    static ThreadPoolExecutor downloadExecutor, extraExecutor, parallelExecutor;
    static HashSet<DownloadListener> listeners = new HashSet<DownloadListener>();
    /**
     * Built with the no-argument constructor when the class loads, so it uses the Looper of the
     * thread that first touches DownloadManager2.
     */
    public static final Handler mainHandler = new Handler();
    /**
     * Stays null until the first nextTaskId call, which seeds it from the table.
     */
    private static AtomicInteger idGenerator = null;
    /**
     * FinishTask increments this on each success, and updateNotification reads it.
     */
    static int completedCount = 0;
    /**
     * Together with installFailCount and pendingCount, read in updateNotification; a zero value
     * leads to the matching notification being cancelled.
     */
    private static AtomicInteger installSuccessCount = new AtomicInteger(0);
    private static AtomicInteger installFailCount = new AtomicInteger(0);
    private static AtomicInteger pendingCount = new AtomicInteger(0);
    static Boolean restarting = false;
    /**
     * A single shared instance that InitTask submits to extraExecutor after loading the table.
     */
    static Runnable restartTask = new RestartDownloadsTask();

	private static final AtomicInteger counter = new AtomicInteger(0);
    
    /**
     * Posts a ProgressNotifyTask so the progress write and the listener callbacks run on
     * mainHandler's thread, not on the download thread.
     */
    public static void notifyProgress(ResourceKey task, int downloadedBytes) {
        if (!isInitialized()) {
            return;
        }
        DebugLog.debug(TAG, "downloading bytes " + downloadedBytes + " for " + task.getResourceId());
        mainHandler.post(new ProgressNotifyTask(task, downloadedBytes));
    }

    /**
     * Writes the task to the database directly on the calling thread, without notifying listeners.
     */
    public static void saveTask(DownloadResInfo task) {
        DownloadResDatabase.getInstance(context).updateDownload(task);
    }
    
    /**
     * onlyStateChanged is not passed on; FinishTask always dispatches with stateChanged true.
     */
    public static void notifyFinished(final ResourceKey task, final boolean onlyStateChanged) {
        if (!isInitialized()) {
            return;
        }
        mainHandler.post(new FinishTask(task));
    }

    /**
     * ListenerNotifyTask calls onTaskStateChanged on each listener. Unlike dispatchToListeners, it
     * keeps listeners that return true.
     */
    public static void notifyListeners(final DownloadResInfo taskInfo, final boolean stateChanged) {
        if (!isInitialized()) {
            return;
        }
        mainHandler.post(new ListenerNotifyTask(taskInfo, stateChanged));
    }

    /**
     * The contains check means adding the same listener twice keeps one entry.
     */
    public static void addListener(DownloadListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
                Log.e("Add listener", "add listener");
                Log.e("Current Thread", "current thread:" + Thread.currentThread().getName() + ":" + Thread.currentThread().getId());
            }
        }
    }

    /**
     * Sets state 490 and control 2 and passes 0 bytes through startDownload. The task then leaves
     * the table and the database before its package file is deleted and listeners are told.
     */
    private static void removeTask(DownloadResInfo taskInfo, boolean deleteDownloadedPackages) {
        taskInfo.setState(490);
        taskInfo.resource.setActive(false);
        taskInfo.control = 2;
        taskInfo.startDownload(context, 0);
        // The path is read here because setSavedPath("") below runs before the file is deleted.
        String file = taskInfo.getSavedPath();
        taskInfo.setSavedPath("");
        synchronized (downloadTasks) {
            downloadTasks.remove(taskInfo.resource);
        }
        DownloadResDatabase.getInstance(context).deleteDownload(taskInfo);
        // With deleteDownloadedPackages false, the package stays on disk even though the task
        // record is gone.
        if (deleteDownloadedPackages && file != null) {
            File packageFile = new File(file);
            if (packageFile.exists()) {
                packageFile.delete();
            }
        }
        updateNotification();
        notifyListeners(taskInfo, true);
    }

    /**
     * Does nothing when no stored task matches the key under findTask's matching rules.
     */
    public static void removeTaskByKey(ResourceKey task, boolean deleteDownloadedPackages) {
        DownloadResInfo info = findTask(task);
        if(info!=null) {
            removeTask(info, deleteDownloadedPackages);
        }
    }

    /**
     * Tasks in a success state or in state 197 are left alone, and notifyFinished then saves the
     * task and dispatches the change.
     */
    private static void pauseTask(DownloadResInfo taskInfo) {
        if(DownloadStatus.isSuccess(taskInfo.getState()) || taskInfo.getState()==197) {
            return;
        }
        if(DownloadStatus.isStarted(taskInfo.getState())) {
            // A started task whose worker is running gets state 196; every other case gets 193.
            // All of them get control 1.
            if(taskInfo.running.get()) {
                taskInfo.control = 1;
                taskInfo.setState(196);
            } else {
                taskInfo.control = 1;
                taskInfo.setState(193);
            }
        } else {
            taskInfo.control = 1;
            taskInfo.setState(193);
        }
        notifyFinished(taskInfo.resource, false);
    }

    public static void pauseTaskByKey(ResourceKey task) {
        DownloadResInfo info = findTask(task);
        if(info!=null) {
            pauseTask(info);
        }
    }

    static boolean canStartNewTask(BlockingTask requestTask) {
        return countTaskLimit(requestTask);
    }

    /**
     * Refuses a new task once the table holds maxConcurrentDownloads entries; with the default
     * 500, the 501st distinct task is refused. On refusal it posts an EmptyTask and signals the
     * request, waking one thread waiting on requestTask.lock.
     */
    private static boolean countTaskLimit(BlockingTask requestTask) {
        if (getTaskCount() >= maxConcurrentDownloads) {
            mainHandler.post(new EmptyTask());
            requestTask.signal();
            return false;
        }
        return true;
    }

    /**
     * networkType holds checkSpaceFor's result, where 0 means the external destination had room.
     * For a state-192 task of 10 MiB with 4 MiB fetched, 6 MiB is added.
     */
    public static long getRemainingBytesForExternalTasks() {
        long ret = 0;
        synchronized(downloadTasks) {
            for(DownloadResInfo info : downloadTasks.values()) {
                if(info.getState()==192 && info.networkType==0) {
                    ret += (info.getResourceSize() - info.getDownloadedBytes());
                }
            }
        }
        return ret;
    }

    /**
     * Makes the same sum for state-192 tasks whose networkType is 1 or -1.
     */
    public static long getRemainingBytesForCacheTasks() {
        long ret = 0;
        synchronized(downloadTasks) {
            for(DownloadResInfo info : downloadTasks.values()) {
                if(info.getState()==192 && info.networkType!=0) {
                    ret += (info.getResourceSize() - info.getDownloadedBytes());
                }
            }
        }
        return ret;
    }

    /**
     * Returns 0 when the destination is 2 and the external free bytes exceed the pending external
     * bytes plus this resource's size. Returns 1 when the destination is 1 and cache space
     * likewise suffices, and -1 otherwise, including for any other destination. Example:
     * destination 1, 50000 KiB free, and 30 MiB pending plus a 10 MiB resource gives 41943040
     * bytes, or 40960 KiB, so the result is 1.
     */
    public static int checkSpaceFor(BaseResource task) {
        int destination = AppPrefs.getInstance(context).getDownloadDes(context);
        long availableSize = -1;
        int ret = -1;
        if(destination == 2) {
            availableSize = getExternalAvailableSpace(context);
            long pendingBytes = getRemainingBytesForExternalTasks();
            pendingBytes += task.getSize();
            if(availableSize > pendingBytes) {
                ret = 0;
            }
        }
        if(destination == 1) {
            availableSize = getAvailableCacheSpace(context);
            long pendingBytes = getRemainingBytesForCacheTasks();
            pendingBytes += task.getSize();
            // Cache space is in KiB, so the pending bytes are compared as KiB.
            if(availableSize > pendingBytes / 1024) {
                ret = 1;
            }
        }
        return ret;
    }

    /**
     * When not initialized, the call only starts init with the application context and the
     * resource is not queued, so callers must ask again after loading. prior selects priority 2
     * over 1, but the single-thread executor runs requests in submission order.
     */
    static void startDownloadInternal(BaseResource task, boolean keepFile, boolean prior) {
        DebugLog.debug(TAG, "startDownload1 in");
        if (!isInitialized()) {
            init(AppContext.getContext());
        } else {
            if (prior) {
                downloadExecutor.execute(new StartDownloadTask(task, keepFile, 2));
            } else {
                downloadExecutor.execute(new StartDownloadTask(task, keepFile, 1));
            }
        }
    }

    /**
     * Measures free space, in KiB, on the filesystem holding the cache directory's parent, and
     * returns 1024 when that path is empty or missing. Example: 1000 free blocks of 4096 bytes
     * give 4096000 / 1024 = 4000.
     */
    public static long getAvailableCacheSpace(Context context) {
        File cacheDir = context.getCacheDir();
        String cachePath = cacheDir.getParent();
        if(TextUtils.isEmpty(cachePath)) {
            return 1024;
        }
        File storage = new File(cachePath);
        if(!storage.exists()) {
            return 1024;
        }
        StatFs stat = new StatFs(cacheDir.getParent());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize / 1024;
    }

    /**
     * Returns the free bytes on the first path StorageVolumes lists, or -1 when it lists none.
     */
    public static long getExternalAvailableSpace(Context context) {
        ArrayList<String> paths = StorageVolumes.getInstance().getStoragePaths(true);
        if(paths==null || paths.size()==0) {
            return -1;
        }
        return DeviceUtils.getAvailableBytes(paths.get(0));
    }
    
    /**
     * StartDownloadTask calls this while already holding the table lock, and the lock is
     * reentrant. The first call returns one more than the highest stored taskId and seeds
     * idGenerator; later calls increment it. Example: stored ids 3 and 7 give 8, then 9; an empty
     * table gives 0.
     */
    static int nextTaskId() {
        synchronized(downloadTasks) {
            if (idGenerator == null) {
                int maxId = 0;
                for (DownloadResInfo task : downloadTasks.values()) {
                    if (task.taskId >= maxId) {
                        maxId = task.taskId + 1;
                    }
                }
                idGenerator = new AtomicInteger(maxId);
                return idGenerator.get();
            }
            return idGenerator.addAndGet(1);
        }
    }

    /**
     * Scans the table; a key matches by identity or by ResourceKey.isSameResourceAndName, and the
     * first match in insertion order wins. Returns null before initialization or for a null key.
     */
    public static DownloadResInfo findTask(ResourceKey task) {
        if (!isInitialized()) {
            return null;
        }
        if (task == null) {
            return null;
        }
        synchronized(downloadTasks) {
            for (ResourceKey key : downloadTasks.keySet()) {
                if (key == task || ResourceKey.isSameResourceAndName(task, key)) {
                    return downloadTasks.get(key);
                }
            }
            return null;
        }
    }

    /**
     * Refreshes notifications only when stateChanged is true, then hands the event to the
     * listeners.
     */
    static void dispatchTaskEvent(DownloadResInfo taskInfo, boolean stateChanged, int event) {
        if (stateChanged) {
            updateNotification();
        }
        if (taskInfo != null && context != null) {
            DownloadStatus.isSuccess(taskInfo.getState());
        }
        dispatchToListeners(taskInfo, stateChanged, event);
    }

    // event 0: task state changed, event 1: all tasks cleared
    private static void dispatchToListeners(DownloadResInfo taskInfo, boolean stateChanged,
            int event) {
        switch (event) {
            case 0:
                synchronized (listeners) {
                    // Listeners that return true are collected and removed after the loop, because
                    // removing from a HashSet while iterating it throws
                    // ConcurrentModificationException.
                    HashSet<DownloadListener> stale = new HashSet<DownloadListener>();
                    for (DownloadListener listener : listeners) {
                        if (listener.onTaskStateChanged(taskInfo, stateChanged)) {
                            stale.add(listener);
                        }
                    }
                    listeners.removeAll(stale);
                }
                break;
            case 1:
                synchronized (listeners) {
                    // Return values are ignored for this event, so no listener is removed.
                    for (DownloadListener listener : listeners) {
                        listener.onAllTasksCleared();
                    }
                }
                break;
        }
    }

    /**
     * Counts tasks whose state is started according to DownloadStatus, or is 190 or 189.
     * updateNotification cancels notification 120000 when this count is zero.
     */
    public static int countPendingTasks() {
        int count = 0;
        if (!isInitialized()) {
            return count;
        }
        synchronized(downloadTasks) {
            for (DownloadResInfo task : downloadTasks.values()) {
                int state = task.getState();
                if (DownloadStatus.isStarted(state) || state == 190 || state == 189) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Becomes true only once InitTask has set downloadTasks. init does that work on another
     * thread, so this is still false right after init returns.
     */
    public static boolean isInitialized() {
        return downloadTasks != null;
    }

    /**
     * Creates the executors and starts an InitTask on a new thread; the task table loads
     * asynchronously.
     */
    public static void init(Context ctx) {
        if (context == null) {
            downloadExecutor = new ThreadPoolExecutor(1, 1, 600, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
            extraExecutor = new ThreadPoolExecutor(1, 10, 600, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
            parallelExecutor = new ThreadPoolExecutor(2, 10, 600, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
            new Thread(new InitTask(ctx)).start();
        }
    }

    /**
     * Counts tasks in an error state according to DownloadStatus.isError; null entries are
     * skipped.
     */
    public static int countFailedTasks() {
        int count = 0;
        if (!isInitialized()) {
            return count;
        }
        synchronized(downloadTasks) {
            for (DownloadResInfo task : downloadTasks.values()) {
                if (task == null) {
                    continue;
                }
                if (DownloadStatus.isError(task.getState())) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Counts every stored task in any state; countTaskLimit compares this with
     * maxConcurrentDownloads.
     */
    public static int getTaskCount() {
        if (!isInitialized()) {
            return 0;
        }
        return downloadTasks.size();
    }

    // Cancels the notifications that have nothing left to show.
    private static void updateNotification() {
        // Needs context, so it may run only after InitTask has set it.
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        String notification = "";
        String tmp;

        if (completedCount != 0) {
            tmp = String.format("%d个游戏下载成功", completedCount);
            notification += tmp;

        }

        int failedCount = countFailedTasks();
        if (0 != failedCount) {
            tmp = String.format("%d个游戏下载失败", failedCount);
            if (notification.length() == 0) {
                notification += tmp;
            } else {
                notification += (",");
                notification += tmp;
            }
        }

        // The text ends up empty only when completedCount and the failed count are both zero, and
        // that is when 220000 is cancelled.
        if (notification.length() == 0) {
            nm.cancel(220000);
        }

        if (0 == countPendingTasks()) {
            nm.cancel(120000);
        }

        // 420000 depends on pendingCount, which is separate from countPendingTasks.
        if (pendingCount.get() == 0) {
            nm.cancel(420000);
        }

        String installNotification = "";
        if (0 != installSuccessCount.get()) {
            tmp = String.format("%d个游戏安装成功", installSuccessCount.get());

            installNotification += tmp;

        }

        if (0 != installFailCount.get()) {
            tmp = String.format("%d项个游戏安装失败", installFailCount.get());
            if (installNotification.length() == 0) {
                installNotification += tmp;
            } else {
                installNotification += (",");
                installNotification += tmp;
            }
        }

        // Likewise, 420001 is cancelled only when both install counters are zero.
        if (installNotification.length() == 0) {
            nm.cancel(420001);
        }
    }

	public static AtomicInteger getCounter() {
		return counter;
	}
}
