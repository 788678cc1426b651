/*
 * Keeps vslib settings in a private SharedPreferences file named after the package plus
 * ".pref_vslib_info". Callers reach it through one softly held instance, which getInstance builds
 * again once the garbage collector clears it. The app user ID is cached in a field: getAppUid
 * fills it from the "app_uid" key, or creates and commits a random UUID when the stored value is
 * empty. The change listener clears that cache on an "app_uid" change so the next read reloads it.
 * Restart time and the download setting are read straight from the preferences on each call.
 */
package com.baidu.vslib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.SoftReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.UUID;

public class AppPrefs implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * A soft reference lets the instance be collected under memory pressure; the cached app UID
     * goes with it and is read again from the preferences by the next instance.
     */
    private static SoftReference<AppPrefs> instance = null;

    private final Context context;
    private final SharedPreferences prefs;
    private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private AppPrefs(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = getContext().getSharedPreferences(
                getContext().getPackageName() + ".pref_vslib_info", Context.MODE_PRIVATE);
        this.appUid = null;
    }

    /**
     * The context argument is used only when a new instance is built. Later calls get the existing
     * instance, whatever context they pass, until the soft reference is cleared.
     */
    public synchronized static AppPrefs getInstance(Context context) {
        AppPrefs inst = instance == null ? null : instance.get();
        if (inst == null) {
            synchronized (AppPrefs.class) {
                inst = instance == null ? null : instance.get();
                if (inst == null) {
                    inst = new AppPrefs(context);
                    instance = new SoftReference<AppPrefs>(inst);
                }
            }
        }
        return inst;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Reacts only to this instance's own preferences file and only to the app UID key.
        // Clearing the field makes the next getAppUid call reload the stored value.
        if (prefs == this.prefs) {
            if ("app_uid".equals(key)) {
                this.appUid = null;
            }
        }
    }

    // //////////////////////////////////////////////////////////////////////////////
    // SETTINGS

    private Context getContext() {
        return context;
    }

    private String appUid;

    /**
     * Gets the stored app user ID, creating and saving a random UUID when none is stored.
     */
    public String getAppUid() {
        // A null field means not yet loaded. A stored empty string is treated like a missing one:
        // a fresh UUID is saved at once, so later calls and later instances return that same ID.
        if (appUid == null) {
            this.appUid = prefs.getString("app_uid", null);
            if (MiscUtils.isEmpty(appUid)) {
                String uuid = UUID.randomUUID().toString();
                saveAppUid(uuid, true);
            }
        }
        return appUid;
    }

    /**
     * The cache is set first. With save false the value lives only in memory and is lost when this
     * instance is collected. commit writes synchronously before returning.
     */
    protected void saveAppUid(String uuid, boolean save) {
        this.appUid = uuid;
        if (save) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("app_uid", appUid);
            editor.commit();
        }
    }

    /**
     * last restart time in msecs, -1 if none was saved
     */
    public long getLastRestartMsecs() {
        return prefs.getLong("last_restart_msecs", -1L);
    }

    public void setLastRestartMsecs(long msec) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("last_restart_msecs", msec);
        editor.commit();
    }

    public int getDownloadDes(Context context) {
        // Defaults to 2 when the key has never been written.
        return prefs.getInt("download_des", 2);
    }
}
