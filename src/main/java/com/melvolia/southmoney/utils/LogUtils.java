/*
 * Forwards error logs to Log.e only when DEBUG is true, so with DEBUG false nothing is logged.
 */
package com.melvolia.southmoney.utils;

import android.util.Log;

public class LogUtils {

    public static final boolean DEBUG = false;

    public static void e(String tag, String msg) {
        if (DEBUG) {
            Log.e(tag, msg);
        }
    }
}
