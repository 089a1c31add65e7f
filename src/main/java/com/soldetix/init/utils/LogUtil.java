/*
 * Thin wrappers that send info and error messages to Android's log under the tag GdSdk.
 */
package com.soldetix.init.utils;

import android.util.Log;

/**
 * SDK 日志
 */
public class LogUtil {
    private static final String TAG = "GdSdk";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
