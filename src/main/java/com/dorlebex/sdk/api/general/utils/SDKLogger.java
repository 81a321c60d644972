/*
 * Static helper that sends a debug-level message to Android's logcat under a caller-given tag.
 */
package com.dorlebex.sdk.api.general.utils;

import android.util.Log;

public class SDKLogger {

    public static void printDebugLog(String tag, String message) {
        Log.d(tag, message);
    }
}
