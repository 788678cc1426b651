/*
 * Copies an APK bundled in the app's assets to local storage and opens the system package
 * installer on it. It writes to the shared download directory when that exists or can be created,
 * is writable and has more than 3 MiB free. Otherwise it writes to the app's private files
 * directory, opened world-readable. The bytes go first to a name ending in _temp, which is then
 * renamed to the final name. Every exception is printed and swallowed, so callers get no signal
 * that the install failed.
 */
package com.baidu.tv.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import com.baidu.vslib.utils.DebugLog;
import com.baidu.vslib.utils.DeviceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import unnamed.StoragePaths;

@SuppressLint("WorldReadableFiles")
public class AssetAppInstaller {

    public static void installAssetApp(Context context, String appName) {

        DebugLog.debug("Assets App Installer : install assets app : " + appName);

        // temp file
        File tempFile;
        // new app file
        File newAppFile;

        InputStream appIs = null;
        FileOutputStream appOs = null;

        try {

            appIs = context.getResources().getAssets().open(appName);

            File appDir = new File(StoragePaths.appDownloadDir);
            if (!appDir.exists()) {
                appDir.mkdirs();
            }

            if (appDir.exists() && appDir.canWrite()
                    && (DeviceUtils.getAvailableBytes(appDir.getAbsolutePath()) > 3 * 1024 * 1024)) {

                String newAppName = appDir.getAbsolutePath() + "/" + appName;
                String tempAppName = newAppName + "_temp";
                tempFile = new File(tempAppName);
                // A temp file left over from an earlier run is removed, so the new copy starts
                // empty.
                if (tempFile.exists()) {
                    tempFile.delete();
                }

                appOs = new FileOutputStream(tempAppName);
                newAppFile = new File(newAppName);

            } else {

                String newAppName = context.getFilesDir().getPath() + "/" + appName;
                String tempAppName = newAppName + "_temp";
                tempFile = new File(tempAppName);
                if (tempFile.exists()) {
                    tempFile.delete();
                }

                // openFileOutput takes a bare name and resolves it inside getFilesDir, so this
                // opens exactly tempAppName from above. MODE_WORLD_READABLE lets the installer
                // read the private file.
                appOs = context.openFileOutput(appName + "_temp", Context.MODE_WORLD_READABLE);
                newAppFile = new File(newAppName);

            }

            int len = -1;
            byte[] buf = new byte[1024];
            while ((len = appIs.read(buf)) != -1) {
                appOs.write(buf, 0, len);
            }
            // Flushing pushes the buffered bytes into the temp file before it is renamed.
            appOs.flush();

            // Any existing copy under the final name is deleted before the temp file is renamed
            // onto it.
            if (newAppFile.exists()) {
                newAppFile.delete();
            }
            tempFile.renameTo(newAppFile);

            // Permissions are set on the final file before the install intent is fired.
            DeviceUtils.setFilePermissions(context, newAppFile);
            NavUtils.installApk(newAppFile);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (appIs != null) {
                    appIs.close();
                }
                if (appOs != null) {
                    appOs.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
