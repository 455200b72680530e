// Stand-in for the Baidu mobile statistics SDK: page-time analytics that record nothing; not the real SDK.
package com.baidu.mobstat;

import android.support.v4.app.Fragment;

/**
 * Marks the start and end of a page's visible time; no statistics are kept or sent.
 */
public class StatService {

    /**
     * Empty here, as is onPause; the SDK records the page's time.
     */
    public static void onResume(Fragment fragment) {
    }

    public static void onPause(Fragment fragment) {
    }
}
