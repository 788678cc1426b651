/*
 * Checks that AssetAppInstaller.installAssetApp copies a named asset APK byte for byte into
 * StoragePaths.appDownloadDir and then starts a package-install view intent for that copy. The
 * asset is supplied by zipping it under assets/ and adding the zip as an extra asset path.
 */
package com.baidu.tv.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import unnamed.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class AssetAppInstallerTest {

    @Test
    public void assetApkIsCopiedOutAndInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An APK in the assets: added to the app's assets from a package holding assets/Tiny.apk.
        byte[] apk = "a tiny placeholder apk".getBytes("UTF-8");
        File assets = new File(app.getCacheDir(), "assets.zip");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(assets));
        zip.putNextEntry(new ZipEntry("assets/Tiny.apk"));
        zip.write(apk);
        zip.close();
        // Adds the zip to the application's AssetManager, so opening the asset Tiny.apk finds the
        // entry written above.
        app.getAssets().addAssetPath(assets.getPath());
        // Room on the storage.
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);

        // Checked right after the call with no looper idling, so both the copy and the install
        // request happen within this call.
        AssetAppInstaller.installAssetApp(app, "Tiny.apk");

        File copy = new File(StoragePaths.appDownloadDir, "Tiny.apk");
        assertArrayEquals(apk, Files.readAllBytes(copy.toPath()));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(copy), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
