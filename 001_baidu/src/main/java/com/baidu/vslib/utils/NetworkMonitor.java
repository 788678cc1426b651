package com.baidu.vslib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import unnamed.AppContext;

/**
 * Tells whether the device has a network connection, asked through the application's context.
 */
public class NetworkMonitor {

    private static NetworkMonitor instance;

    private NetworkMonitor() {
    }

    /**
     * Synchronized, so threads that call it at the same time share one instance.
     */
    public synchronized static NetworkMonitor getInstance() {
        if (instance == null) {
            instance = new NetworkMonitor();
        }
        return instance;
    }

    /**
     * True when no network is active or the active one is not connected.
     */
    public boolean isOffline() {
        // Needs the application to be created first; before that, getContext returns null.
        ConnectivityManager cm = (ConnectivityManager) AppContext.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info == null || !info.isConnected();
    }
}
