/*
 * A lazily created, process-wide singleton that reads the device model from Build.MODEL once. It
 * reports whether that model matches one of two supported names, ignoring case.
 */
package com.baidu.tv.hardware;

import android.os.Build;

import com.baidu.vslib.utils.DebugLog;

public class DeviceModelManager {

    private static final String TAG = "ModelManager";

    private static DeviceModelManager instance = null;

    /**
     * 当前设备机型字符串
     */
    private String model = "B-200";

    private DeviceModelManager() {
        model = getModel();
        DebugLog.debug(TAG, "device model :　" + model);
    }

    /**
     * The method is synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized DeviceModelManager getInstance() {
        if (instance == null) {
            instance = new DeviceModelManager();
        }
        return instance;
    }

    /**
     * The match is exact apart from case: "B-300" and "b-300" pass, but "B-300E" does not.
     */
    public boolean isSupportedModel() {
        return DeviceModelManager.B202EModel.equalsIgnoreCase(model)
                || DeviceModelManager.B300EModel.equalsIgnoreCase(model);
    }

    public static String getModel() {
        return Build.MODEL;
    }

    private static final String B300EModel = "B-300";

    private static final String B202EModel = "B-202";
}
