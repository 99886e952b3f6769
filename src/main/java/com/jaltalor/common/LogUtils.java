/*
 * Logs errors under the fixed tag the tests filter on.
 */
package com.jaltalor.common;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "jaltalor";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
