package com.baidu.vslib.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;

import java.util.Locale;
import java.util.UUID;

import unnamed.AppContext;

/**
 * App environments will not be changed at runtime.
 * 
 */
public class AppEnvironment {

    /** root directory */
    public static final String rootDir = Environment.getExternalStorageDirectory() + "/";
    
    /** directory where everything in voice search lib will be put in under */
    public static final String baiduDir = rootDir + "Baidu/";
    
    /** directory where all related files for the app should be put in under */
    public static final String vslibDir = baiduDir + getShortAppId() + "/";
    
    /**
     * Paths below are fixed when the class loads, so they depend on the app id and external
     * storage at that moment.
     */
    public static final String logDir = vslibDir + "Log/";
    
    
    //////////////////////////////////////////////////////////////////////////////////////////////
    /// COMMON INFORMATION
    public static final String commonDir = baiduDir + "Common/";
    /**
     * Shared by all apps under the Common directory rather than the per-app directory.
     */
    public static final String uuidFile  = commonDir + ".uuid";

    //////////////////////////////////////////////////////////////////////////////////////////////
    /// VERSION
    public static final int versionCode;
    public static final String versionName;
    public static final int incrementalVersion;    // ROM version information
    public static final int casterVersionCode;
    
    //////////////////////////////////////////////////////////////////////////////////////////////
    /// CHANNEL
    public static final String channel;
    
    //////////////////////////////////////////////////////////////////////////////////////////////
    /// LANGUAGE
    public static final String language;
    
    
    static {
        // Defaults used when any lookup below fails; later fields keep these defaults once an
        // earlier step throws.
        int   code = 1;
        String name = "1.0.0";
        String channelId = "woheni";
        int  incremental = 1;
        int  casterCode = 1;
        
        // If the instance is null, getBaseContext throws inside the try and every field keeps its
        // default.
        AppContext app = AppContext.getInstance();
        try {
            Context ctx = app.getBaseContext();
            
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            
            // version information
            code = packageInfo.versionCode;
            name = packageInfo.versionName;
            
            //channel information
            channelId = ChannelReader.getChannel(ctx);
            
            // ROM version
            String version = Build.VERSION.INCREMENTAL;
            // A non-numeric incremental build string leaves incremental at 1 and goes on to the
            // caster version lookup.
            try {
                incremental = Integer.parseInt(version);
            } catch (NumberFormatException e) {
            }
            
            // Throws when that package is not installed, leaving casterCode at its default.
            packageInfo = ctx.getPackageManager().getPackageInfo("com.baidu.casterupdate", 0);
            casterCode = packageInfo.versionCode;
        } catch (Exception e) {
        }
        // Fields are assigned once after the try so each final field is set on every path.
        versionCode = code;
        versionName = name;
        incrementalVersion = incremental;
        casterVersionCode = casterCode;
        channel = channelId;
        language = Locale.getDefault().getLanguage();
        
    }

    
    /**
     * Gets a short string to represent the current app: its app ID, its package name
     * when the app ID is empty, or the first 8 chars of a random UUID without app context.
     */
    private static String getShortAppId() {
        // Runs during static initialisation of vslibDir, before the static block.
        AppContext appContext = AppContext.getInstance();
        final String appId;
        if( appContext != null ) {
            Context ctx = appContext.getBaseContext();

            appId = appContext.getAppId();
            // An empty app id falls back to the package name.
            if( MiscUtils.isEmpty(appId) ) {
                return ctx.getPackageName();
            }
        } else {
            // Without an app context a random id is used, so the directory changes between process
            // runs.
            appId = UUID.randomUUID().toString();
            if( appId != null && appId.length() > 8 ) {
                return appId.substring(0, 8);
            }
        }
        
        return appId;
    }
}
