/*
 * Two static helpers that write to logcat under one tag, at debug or error level, checking
 * PlatformSdk.isLogEnabled on every call rather than once.
 */
package com.bratevio.sdk.inner.log;

import android.util.Log;

import com.bratevio.sdk.inner.platform.PlatformSdk;

// Logs only while the manifest's SHOW_LOG is true.
public class LogUtil {
    private static final String TAG = "BratevioSDK";

    public static void d(String msg) {
        if (PlatformSdk.isLogEnabled()) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (PlatformSdk.isLogEnabled()) {
            Log.e(TAG, msg);
        }
    }
}
