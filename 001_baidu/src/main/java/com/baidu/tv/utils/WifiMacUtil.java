/*
 * Reads the MAC address from the current Wi-Fi connection info and returns "" when the WifiManager
 * or the connection info is unavailable.
 */
package com.baidu.tv.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Wifi的mac地址获取工具包。
 * 
 */
public class WifiMacUtil {

    private static final String TAG = WifiMacUtil.class.getSimpleName();

    /**
     * 获取Mac地址
     * 
     * @param context
     * @return
     */
    public static String getWifiMac(Context context) {
        // getSystemService can return null, which is why the service and the connection info are
        // both checked before use.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return "";
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return "";
        }
        return wifiInfo.getMacAddress();
    }

}
