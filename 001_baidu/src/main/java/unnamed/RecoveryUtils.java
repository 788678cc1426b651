package unnamed;

import android.content.Context;
import android.os.RecoverySystem;

import java.io.File;

import lombok.SneakyThrows;

/**
 * Installs an update package through the system's recovery.
 */
public class RecoveryUtils {

    /**
     * Hands the package on to RecoverySystem, which sets recovery to install it and reboots; its
     * IOException reaches the caller unchecked.
     */
    @SneakyThrows
    public static void installPackage(Context context, File packageFile) {
        // The IOException is undeclared, so a caller cannot catch IOException by name around this
        // call alone; it must catch Exception.
        RecoverySystem.installPackage(context, packageFile);
    }
}
