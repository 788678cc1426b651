/*
 * A weakly cached helper that derives a six-character suffix from the Wi-Fi MAC address.
 */
package com.baidu.tv.hardware;

import android.content.Context;

import com.baidu.vslib.utils.DeviceUtils;

import java.lang.ref.WeakReference;

public class MacAddressHelper extends ModelBase {

    private static WeakReference<MacAddressHelper> instance = null;

    /**
     * The instance is held only through a WeakReference, so once no caller keeps it, a later call
     * builds a new one.
     */
    public static MacAddressHelper getInstance() {
        MacAddressHelper helper = instance == null ? null : instance.get();
        if (helper == null) {
            helper = new MacAddressHelper();
            instance = new WeakReference<MacAddressHelper>(helper);
        }
        return helper;
    }

    private MacAddressHelper() {
        super();
    }

    /**
     * Strips the colons and keeps the last six characters, e.g. AA:BB:CC:DD:EE:FF becomes DDEEFF.
     * Any exception, such as a null address or one shorter than six characters after stripping,
     * yields "000000".
     */
    public String getMacSuffix(Context context) {
        String suffix;
        try {
            String macString = DeviceUtils.getWifiMacAddress(context);
            macString = macString.replaceAll(":", "");
            suffix = macString.substring(macString.length() - 6);
        } catch (Exception e) {
            e.printStackTrace();
            suffix = "000000";
        }
        return suffix;
    }

}
