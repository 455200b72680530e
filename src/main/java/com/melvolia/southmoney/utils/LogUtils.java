package com.melvolia.southmoney.utils;

import android.util.Log;

public class LogUtils {

    public static final boolean DEBUG = false;

    public static void e(String msg, String msg1) {
        if (DEBUG) {
            Log.e(msg, msg1);
        }
    }
}
