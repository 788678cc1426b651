/*
 * Reads whole asset files into strings and checks whether a package is installed. A read error is
 * printed and gives an empty string, and a failed lookup means not installed.
 */
package com.baidu.tv.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

/**
 * 简介:Assets读取与应用包的常用相关操作
 */

public class AssetPackageUtil {

    private static String TAG = "Utils";

    /**
     * 通过文件名从Assets读取出内容字符串，带默认字符编码utf-8
     * 
     * @param fileName
     * @return
     */
    public static String readAssetText(Context context, String fileName) {
        // Delegates with "utf-8" as the charset.
        return readAssetText(context, fileName, "utf-8");
    }

    /**
     * 通过文件名从Assets读取出内容字符串
     * 
     * @param fileName 文件名。字符编码
     * @return
     */
    public static String readAssetText(Context context, String fileName, String charset) {
        // Stays "" if opening, reading or decoding fails, so a caller cannot tell a missing asset
        // from an empty one.
        String text = "";
        try {
            InputStream in = context.getResources().getAssets().open(fileName);
            // 获取文件的字节数
            int length = in.available();
            // 创建byte数组
            byte[] buffer = new byte[length];
            // 将文件中的数据读到byte数组中
            in.read(buffer);
            in.close();
            text = EncodingUtils.getString(buffer, charset);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package. The empty catch
            // turns that, or any other exception, into false.
            packageInfo = context.getApplicationContext().getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
        }
        return (packageInfo != null);
    }

}
