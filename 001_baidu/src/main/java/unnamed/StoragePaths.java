package unnamed;

import com.baidu.vslib.utils.AppEnvironment;

import java.io.File;

/**
 * The folders downloads are kept in. Each ends in "/", because callers append file names to them.
 */
public class StoragePaths {

    /**
     * The app's own folder on external storage; the update check looks here for a build that was
     * already downloaded and checked.
     */
    public static final String storageDir = AppEnvironment.vslibDir;

    /**
     * Self-updates download here and, once their md5 is checked, stay here with their update
     * info; it is storageDir, so the next update check finds them.
     */
    public static final String updateDir = storageDir;

    /** APKs of the launcher's cards. */
    public static final String apkDir = storageDir + "apk/";

    /** APKs shipped in the assets, copied out to be installed. */
    public static final String appDownloadDir = storageDir + "app/";

    /** Scratch files: the process's temporary folder, which always exists. */
    public static final String tempDir = System.getProperty("java.io.tmpdir") + File.separator;
}
