// Stand-in for the Umeng update SDK: an update check that always finds this version current; not the real SDK.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * There is no update server, so every check answers "no update" to the listener.
 */
public class UmengUpdateAgent {

    private static final int STATUS_NO_UPDATE = 1;

    private static UmengUpdateListener sListener;

    /** Nothing is ever popped up, as no update is ever found. */
    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        sListener = listener;
    }

    /** Answers on the main thread, as a network check would. */
    public static void update(Context context) {
        final UmengUpdateListener listener = sListener;
        // Without a listener nothing happens here; the SDK would still check the server and could
        // show its own dialog.
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onUpdateReturned(STATUS_NO_UPDATE, null);
                }
            });
        }
    }

    /** Only called for a found update, which never happens. */
    public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
    }
}
