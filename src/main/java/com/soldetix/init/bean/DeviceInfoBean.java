/*
 * Reads the device's ANDROID_ID from secure settings once, at construction, and keeps it for the
 * object's lifetime.
 */
package com.soldetix.init.bean;

import android.content.Context;
import android.provider.Settings;

/**
 * 设备信息
 */
public class DeviceInfoBean {
    private final String androidId;

    public DeviceInfoBean(Context context) {
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getAndroidId() {
        return androidId;
    }
}
