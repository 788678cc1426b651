package com.baidu.vslib.utils;

import android.os.Environment;

/**
 * Device settings the download code asks about.
 */
public class SettingsManager {

    private static SettingsManager instance;

    private SettingsManager() {
    }

    /**
     * Synchronized, so threads that call it at the same time share one instance.
     */
    public synchronized static SettingsManager getInstance() {
        if (instance == null) {
            instance = new SettingsManager();
        }
        return instance;
    }

    /**
     * True when the external storage is mounted for reading and writing.
     */
    public boolean isExternalMediaMounted() {
        // Storage mounted read-only gives a different state, so it counts as not mounted.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
