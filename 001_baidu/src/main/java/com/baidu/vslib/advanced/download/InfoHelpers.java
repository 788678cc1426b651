/*
 * Works out where a download is saved: generateSaveFile first picks a directory and checks its
 * free space, then builds a file name and extension, and probes the filesystem until it finds a
 * path that does not yet exist. The name is taken from the hint, Content-Disposition,
 * Content-Location or URL, in that order, and the extension from the name or the MIME type.
 * Failures surface as GenerateSaveFileError with a numeric status. The class also reports whether
 * any network is available and which storage root holds a path, and its static Random is shared
 * across calls.
 */
package com.baidu.vslib.advanced.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.baidu.vslib.utils.DebugLog;
import com.baidu.vslib.utils.Md5Utils;
import com.baidu.vslib.utils.SettingsManager;
import com.baidu.vslib.utils.StorageVolumes;

import java.io.File;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InfoHelpers {
    public static final String TAG = "InfoHelpers";

    /**
     * Shared by uniqueTempFilePath to pick sequence steps; it is seeded from the uptime clock when
     * the class loads.
     */
    public static Random random = new Random(SystemClock.uptimeMillis());
    /**
     * Matches only a quoted name after the literal, case-sensitive prefix "attachment;", so
     * attachment; filename="a.apk" yields a.apk, while unquoted or inline forms yield nothing.
     */
    private static final Pattern filenamePattern = Pattern.compile("attachment;\\s*filename\\s*=\\s*\"([^\"]*)\"");

    private static String parseDispositionFilename(String disposition) {
        try {
            Matcher m = filenamePattern.matcher(disposition);
            if (m.find()) {
                return m.group(1);
            }
            return null;
        } catch (IllegalStateException e) {
            // An IllegalStateException from the matcher is treated the same as no match.
            return null;
        }
    }

    /**
     * Tries the sources in a fixed order and keeps only the text after the last '/'; the first
     * source that gives a name wins. The destination argument is not read.
     */
    private static String chooseFilename(String url, String hint, String contentDisposition, String contentLocation, int destination) {
        String filename = null;
        if (filename == null && hint != null && !hint.endsWith("/")) {
            DebugLog.error(TAG, "getting filename from hint");
            // lastIndexOf returns -1 when there is no slash, so index becomes 0 and the whole hint
            // is used; for "dir/app.apk" index is 4 and the name is "app.apk".
            int index = hint.lastIndexOf('/') + 1;
            if (index > 0) {
                filename = hint.substring(index);
            } else {
                filename = hint;
            }
        }
        if (filename == null && contentDisposition != null) {
            filename = parseDispositionFilename(contentDisposition);
            if (filename != null) {
                DebugLog.error(TAG, "getting filename from content-disposition");
                int index = filename.lastIndexOf('/') + 1;
                if (index > 0) {
                    filename = filename.substring(index);
                }
            }
        }
        if (filename == null && contentLocation != null) {
            String decodedContentLocation = Uri.decode(contentLocation);
            // A location ending in '/' or carrying a query string gives no name.
            if (!(decodedContentLocation == null || decodedContentLocation.endsWith("/") || decodedContentLocation.indexOf('?') >= 0)) {
                DebugLog.error(TAG, "getting filename from content-location");
                int index = decodedContentLocation.lastIndexOf('/') + 1;
                if (index > 0) {
                    filename = decodedContentLocation.substring(index);
                } else {
                    filename = decodedContentLocation;
                }
            }
        }
        if (filename == null) {
            String decodedUrl = Uri.decode(url);
            if (decodedUrl != null && !decodedUrl.endsWith("/") && decodedUrl.indexOf('?') < 0) {
                int index = decodedUrl.lastIndexOf('/') + 1;
                if (index > 0) {
                    DebugLog.error(TAG, "getting filename from uri");
                    filename = decodedUrl.substring(index);
                }
            }
        }
        if (filename == null) {
            // Last resort: the MD5 hex of the URL, an underscore and a random int that may be
            // negative. It has no dot, so the caller takes the extension from the MIME type.
            return Md5Utils.md5Hex(url) + "_" + new Random().nextInt();
        }
        return filename;
    }

    /**
     * Returns a dot-prefixed extension or null. MimeTypeMap is tried first. Failing that, a
     * non-text type uses its subtype ("application/x-foo" gives ".x-foo"), and "text/html" gives
     * ".html". Other text types give ".txt" and a null type gives ".bin", both only when
     * isPublicApi is true.
     */
    private static String extensionFromMimeType(String contentType, boolean isPublicApi) {
        String extension = null;
        if (contentType != null) {
            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentType);
            if (extension != null) {
                DebugLog.error(TAG, "adding extension from type");
                extension = "." + extension;
            } else {
                DebugLog.error(TAG, "couldn't find extension for " + contentType);
            }
        }
        if (extension == null) {
            if (contentType == null || !contentType.toLowerCase().startsWith("text/")) {
                if (contentType != null) {
                    int typeSlash = contentType.indexOf("/");
                    if (typeSlash > 0) {
                        extension = "." + contentType.substring(typeSlash + 1);
                    }
                } else if (isPublicApi) {
                    DebugLog.error(TAG, "adding default binary extension");
                    extension = ".bin";
                }
            } else if (contentType.equalsIgnoreCase("text/html")) {
                DebugLog.error(TAG, "adding default html extension");
                extension = ".html";
            } else if (isPublicApi) {
                DebugLog.error(TAG, "adding default text extension");
                extension = ".txt";
            }
        }
        return extension;
    }

    private static String substituteExtension(String contentType, int destination, String filename, int lastDotIndex) {
        // Keeps the dot: for "app.apk" with lastDotIndex 3 this is ".apk". The MIME lookup below
        // runs only when this suffix is empty.
        String extension = filename.substring(lastDotIndex);
        if ((extension == null || "".equals(extension)) && contentType != null) {
            int lastdot = filename.lastIndexOf('.');
            String typeFromExt = MimeTypeMap.getSingleton().getMimeTypeFromExtension(filename.substring(lastdot + 1));
            if (typeFromExt == null || !typeFromExt.equalsIgnoreCase(contentType)) {
                extension = extensionFromMimeType(contentType, false);
                if (extension != null) {
                    DebugLog.error(TAG, "substituting extension from type");
                } else {
                    DebugLog.error(TAG, "couldn't find extension for " + contentType);
                }
            }
        }
        return extension;
    }

    /**
     * Returns base plus extension if that path is free; otherwise probes "base (1)", "base (2)"
     * and so on, each followed by the extension, with File.exists, and returns null if every probe
     * is taken. Checking existence and creating the file later are separate steps.
     */
    private static String uniqueFilePath(int destination, String base, String extension) {
        String path;
        path = base + extension;
        if (!new File(path).exists()) {
            return path;
        }
        for (int sequence = 1; sequence < 1000000000; sequence++) {
            for (int magnitude = 0; magnitude < 9; magnitude++) {
                path = base + " (" + sequence + ")" + extension;
                if (!new File(path).exists()) {
                    return path;
                }
            }
        }
        return null;
    }

    private static String uniqueTempFilePath(int destination, String base, String extension) {
        String path;
        path = base + extension + ".tmp";
        if (!new File(path).exists()) {
            return path;
        }
        // Sequence numbers advance by random steps whose range grows tenfold every nine attempts.
        int sequence = 1;
        for (int magnitude = 1; magnitude < 1000000000; magnitude *= 10) {
            for (int attempt = 0; attempt < 9; attempt++) {
                path = base + "-" + sequence + extension + ".tmp";
                if (!new File(path).exists()) {
                    return path;
                }
                DebugLog.error(TAG, "file with sequence number " + sequence + " exists");
                // nextInt(magnitude) gives 0 to magnitude-1, so the steps are 1 for the first nine
                // tries, then 1 to 10, then 1 to 100, and so on. Nine magnitudes allow at most 81
                // probes after the plain name before null is returned.
                sequence += random.nextInt(magnitude) + 1;
            }
        }
        return null;
    }

    public static boolean isNetworkAvailable(Context context) {
        // Returns true as soon as any reported network is available, which is not the same as
        // connected. A missing ConnectivityManager counts as no network.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            DebugLog.error(TAG, "couldn't get connectivity manager");
        } else {
            NetworkInfo[] infos = connectivity.getAllNetworkInfo();
            if (infos != null) {
                for (int i = 0; i < infos.length; i++) {
                    if (infos[i] != null && infos[i].isAvailable()) {
                        return true;
                    }
                }
            }
        }
        DebugLog.error(TAG, "network is not available");
        return false;
    }

    /**
     * Compares by string prefix, first against the download cache directory and then against the
     * external path from StorageVolumes. A path under neither throws IllegalArgumentException.
     */
    public static File getFilesystemRootFor(String filename) {
        File downloadCacheRoot = Environment.getDownloadCacheDirectory();
        if (filename.startsWith(downloadCacheRoot.getPath())) {
            return downloadCacheRoot;
        }
        File externalRoot = new File(StorageVolumes.getInstance().getExternalPath(false));
        if (filename.startsWith(externalRoot.getPath())) {
            return externalRoot;
        }
        throw new IllegalArgumentException("Cannot determine filesystem root for " + filename);
    }

    /**
     * The directory is chosen and space-checked before any name, so GenerateSaveFileError can be
     * thrown before naming starts. Returns null when no unused name is found.
     */
    public static String generateSaveFile(BaseResource download, Context context, String url, String hint, String contentDisposition, String contentLocation, String mimeType, int destination, long contentLength) throws GenerateSaveFileError {
        File base = chooseSaveDirectory(download, context, mimeType, destination, contentLength);
        // Special-market resources with an extension name are saved as package plus extension with
        // no .tmp suffix, e.g. com.a.b.apk or com.a.b (1).apk; every other download gets a .tmp
        // temp path.
        if (!(download.hasSpecialMarketId() && !TextUtils.isEmpty(download.getExtName()))) {
            String filename = chooseFilename(url, hint, contentDisposition, contentLocation, destination);
            String extension = null;
            // A name without a dot takes its extension from the MIME type; otherwise it
            // is split at the last dot.
            int lastDotIndex = filename.lastIndexOf('.');
            if (lastDotIndex < 0) {
                extension = extensionFromMimeType(mimeType, true);
            } else {
                extension = substituteExtension(mimeType, destination, filename, lastDotIndex);
                // The suffix is cut from the base because the extension is appended separately:
                // "app.apk" becomes base "app" and extension ".apk", probed as app.apk.tmp, then
                // app-1.apk.tmp.
                filename = filename.substring(0, lastDotIndex);
            }
            return uniqueTempFilePath(destination, base.getPath() + File.separator + filename, extension);
        }
        String packageFileName = download.getPackageName();
        String packageExtension = "." + download.getExtName();
        return uniqueFilePath(destination, base.getPath() + File.separator + packageFileName, packageExtension);
    }

    private static File chooseSaveDirectory(BaseResource download, Context context, String mimeType, int destination, long contentLength) throws GenerateSaveFileError {
        // Destinations 1, 2 and 3 use the app cache directory; any other value goes to external
        // storage.
        if (destination == 1 || destination == 2 || destination == 3) {
            return internalSaveDirectory(context, contentLength);
        }
        return externalSaveDirectory(download, mimeType, contentLength);
    }

    private static File externalSaveDirectory(BaseResource download, String mimeType, long contentLength) throws GenerateSaveFileError {
        if (SettingsManager.getInstance().isExternalMediaMounted()) {
            File base;
            // The Video category uses DownloadStatus.getUploadDir and ThirdApp a fixed sdcard
            // path. The B-202, B-203 and B-300 models use /cache/, and everything else uses
            // /update/.
            if ("Video".equals(download.categoryCode)) {
                base = new File(DownloadStatus.getUploadDir());
            } else if ("ThirdApp".equals(download.categoryCode)) {
                base = new File("/mnt/sdcard/baidu/BaiduCaster/ThirdApp/");
            } else if ("B-202".equals(Build.MODEL) || "B-203".equals(Build.MODEL) || "B-300".equals(Build.MODEL)) {
                base = new File("/cache/");
            } else {
                base = new File("/update/");
            }

            String filesystemRoot = base.getAbsolutePath();
            // The directory is created before its free space is checked. A contentLength of 0 or
            // less always passes.
            boolean cannotUseRoot = filesystemRoot != null && (base.isDirectory() || base.mkdirs())
                    && getAvailableBytes(new File(filesystemRoot)) < contentLength;
            if (cannotUseRoot) {
                // Status 488 marks lack of space, 492 a directory that cannot be created and 487
                // unmounted media; callers read the code from mStatus.
                throw new GenerateSaveFileError(488, "insufficient space on external media");
            }
            // If mkdirs failed above, the space check was skipped and this second attempt decides
            // between returning the directory and status 492.
            if (base.isDirectory() || base.mkdirs()) {
                return base;
            }
            throw new GenerateSaveFileError(492, "unable to create external downloads directory " + base.getPath());
        }
        throw new GenerateSaveFileError(487, "external media not mounted");
    }

    private static File internalSaveDirectory(Context context, long contentLength) throws GenerateSaveFileError {
        File base = context.getCacheDir();
        // Gives the same 488 status as external storage when the cache directory has less than
        // contentLength bytes free.
        if (getAvailableBytes(base) < contentLength) {
            throw new GenerateSaveFileError(488, "not enough free space in internal download storage, unable to free any more");
        }
        return base;
    }

    public static long getAvailableBytes(File root) {
        // Block counts are ints, and subtracting 4L makes the product long, so large volumes do
        // not overflow int. 1000 free blocks of 4096 bytes give 996 × 4096 = 4,079,616; fewer than
        // 4 free blocks give a negative result that fails any positive contentLength.
        StatFs stat = new StatFs(root.getPath());
        // Four blocks are held back from the reported free space.
        return (stat.getAvailableBlocks() - 4L) * stat.getBlockSize();
    }

    /**
     * Carries a numeric status and text in public fields. The Exception superclass gets no
     * message, so getMessage returns null and the text is read from mMessage.
     */
    public static class GenerateSaveFileError extends Exception {
        private static final long serialVersionUID = 1;
        public String mMessage;
        public int mStatus;

        public GenerateSaveFileError(int status, String message) {
            this.mStatus = status;
            this.mMessage = message;
        }
    }
}
