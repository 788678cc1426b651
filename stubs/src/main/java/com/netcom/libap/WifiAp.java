/*
 * Stand-in for the set-top box's vendor library (Wi-Fi hotspot and boot environment).
 * There is no such device here: the suffix is fixed and the boot variables are kept in memory.
 */
package com.netcom.libap;

import java.util.HashMap;
import java.util.Map;

public class WifiAp {
    /** Boot environment variables set through {@link #nativeset}. */
    public static final Map<String, String> env = new HashMap<String, String>();

    public String getSsidSuffix() {
        return "0000";
    }

    public static synchronized void nativeset(String key, String value) {
        env.put(key, value);
    }
}
