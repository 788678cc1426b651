/*
 * Builds and caches a list of writable storage mount points. The primary external storage
 * directory comes first, then rw vfat volumes from the mount command under /mnt or /storage, then
 * dev_mount entries from /etc/vold.fstab. Each of the later paths is added only if it is not
 * already listed and passes isUsableStorage. One lazily created instance holds the list, and the
 * public getters can rerun detection, which rebuilds that same list in place. getExternalPath
 * picks the primary path when it is removable and usable, and the second entry otherwise.
 */
package com.baidu.vslib.utils;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class StorageVolumes {

    private static final String TAG = StorageVolumes.class.getSimpleName();

    /**
     * Created by the first getInstance call, whose constructor runs detection; the instance then
     * lives for the process.
     */
    private static StorageVolumes instance;
    /**
     * Index 0 is always the primary external storage path, added without the usability check.
     * Every later entry passed isUsableStorage when it was added.
     */
    private final ArrayList<String> storagePaths = new ArrayList<String>();

    private StorageVolumes() {
        detectStoragePaths();
    }

    public synchronized static StorageVolumes getInstance() {
        if (instance == null) {
            instance = new StorageVolumes();
        }
        return instance;
    }

    private void detectStoragePaths() {
        String internalSdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        DebugLog.debug(TAG, "internalSddPath=" + internalSdPath);

        // Clearing first makes a forced rerun replace the previous results rather than append to
        // them.
        this.storagePaths.clear();
        this.storagePaths.add(internalSdPath);

        // mount results are added before vold.fstab ones, so index 1 holds the first usable volume
        // found by mount when there is one.
        detectFromMount();
        detectFromVoldFstab();

        storagePaths.trimToSize();
        DebugLog.debug(TAG, "-------->SDs:");
        for (int i = 0; i < storagePaths.size(); i++) {
            DebugLog.debug(TAG, "sd" + i + "=" + storagePaths.get(i));
        }
        DebugLog.debug(TAG, "<-----------");
    }

    private void detectFromVoldFstab() {
        // vold.fstab
        try {
            File vold_fstab = new File("/etc/vold.fstab");
            // A missing fstab file throws FileNotFoundException, an IOException, which is logged
            // and leaves the list as it is.
            BufferedReader reader = new BufferedReader(new FileReader(vold_fstab));
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Fields are split on single spaces: "dev_mount sdcard /mnt/sdcard auto ..." gives
                // fields[2] = "/mnt/sdcard".
                if (line.startsWith("dev_mount")) {
                    String[] fields = line.split(" ");
                    if (fields.length >= 3) {
                        String mnt = fields[2];
                        DebugLog.debug(TAG, "voldfstab.path=" + mnt);
                        if (!storagePaths.contains(mnt) && isUsableStorage(mnt)) {
                            storagePaths.add(mnt);
                        }
                    }
                }
            }
            reader.close();
        } catch (IOException e) {
            DebugLog.error(TAG, "detectSDsFromVoldFstab.error=" + e.toString());
            e.printStackTrace();
        }
    }

    private void detectFromMount() {
        // mount
        String mount = "";
        try {
            // Standard error is merged into the output, so the single read loop drains both
            // streams.
            ProcessBuilder pb = new ProcessBuilder().command("mount").redirectErrorStream(true);
            Process pr = pb.start();
            InputStream in = pr.getInputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                // Chunks are decoded one by one with the default charset and joined into one
                // string.
                mount = mount + new String(buffer, 0, len);
            }
            in.close();
            // Waited for only after the output is read, so a full pipe buffer can't stall it.
            pr.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If running mount failed, the string is empty and no line matches.
        String[] lines = mount.split("\n");
        for (int i = 0; i < lines.length; i++) {
            // All three are plain substring tests anywhere in the line. A line like
            // "/dev/block/vold/x /mnt/sdcard vfat rw,..." splits on whitespace so that fields[1]
            // is "/mnt/sdcard".
            if (-1 != lines[i].indexOf("/dev/block/vold") && -1 != lines[i].indexOf("vfat") && -1 != lines[i].indexOf("rw")) {
                String[] fields = lines[i].split("\\s");
                if (fields.length >= 2) {
                    String mnt = fields[1];
                    DebugLog.debug(TAG, "mnt.path=" + mnt);
                    if (!storagePaths.contains(mnt) && (mnt.startsWith("/mnt") || mnt.startsWith("/storage"))
                            && isUsableStorage(mnt)) {
                        storagePaths.add(mnt);
                    }
                }
            }
        }
    }

    /**
     * Checks whether the path is a writable storage volume. USB mounts such as
     * /mnt/usb_storage/USB_DISK1/uda1 are excluded.
     */
    public static boolean isUsableStorage(String extrasd) {
        // Lowercased before the test, so /mnt/USB_DISK is rejected too. A null path passes this
        // check but leads to an exception further down, so the result is false.
        if (extrasd != null && extrasd.toLowerCase().startsWith("/mnt/usb")) {
            return false;
        }

        /*
         * /mnt/secure and /mnt/asec are not used as storage.
         */
        if ("/mnt/secure".equalsIgnoreCase(extrasd) || "/mnt/asec".equalsIgnoreCase(extrasd)
                || "/mnt/secure/asec".equalsIgnoreCase(extrasd)) {
            return false;
        }

        try {
            // StatFs throws for a path it can't stat, and the catch turns that into false.
            new StatFs(extrasd);
            File sdDir = new File(extrasd);
            if (sdDir.canWrite()) {
                // Names the probe file after the current time and picks a new name until it is
                // free. The file is then created and deleted, so only a real write proves the
                // volume usable.
                File testFile = new File(sdDir, String.valueOf(System.currentTimeMillis()));
                while (testFile.exists()) {
                    testFile = new File(sdDir, String.valueOf(System.currentTimeMillis()));
                }
                if (testFile.createNewFile()) {
                    testFile.delete();
                    return true;
                }
            }
        } catch (Exception e) {
            DebugLog.error(TAG, "detectSds.error=" + e.toString());
            e.printStackTrace();
        }

        return false;
    }

    @SuppressLint("NewApi")
    public synchronized String getExternalPath(boolean forceDetect) {
        if (forceDetect) {
            detectStoragePaths();
        }
        // With one path the primary is returned. With more, for example [/mnt/sdcard, /mnt/extsd],
        // the primary is returned when it is removable and usable, and /mnt/extsd otherwise.
        if (storagePaths.size() > 1) {
            // The SDK check guards isExternalStorageRemovable, which needs Gingerbread; older
            // devices always take the second path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && Environment.isExternalStorageRemovable()
                    && isUsableStorage(storagePaths.get(0))) {
                return storagePaths.get(0);
            } else {
                return storagePaths.get(1);
            }
        } else {
            return storagePaths.get(0);
        }
    }

    public synchronized ArrayList<String> getStoragePaths(boolean forceDetect) {
        if (forceDetect) {
            detectStoragePaths();
        }
        // Returns the live list, not a copy, so a later forced detection changes what earlier
        // callers hold.
        return storagePaths;
    }
}
