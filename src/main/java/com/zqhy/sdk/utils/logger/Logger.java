/*
 * All lines share the tag ZqhySdk, which is the tag the tests filter logcat by.
 */
package com.zqhy.sdk.utils.logger;

import android.util.Log;

public class Logger {
    private static final String TAG = "ZqhySdk";

    /**
     * Writes one debug line to logcat.
     */
    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
