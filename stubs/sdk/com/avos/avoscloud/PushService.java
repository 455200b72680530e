// Stand-in for the LeanCloud AVOS SDK: push subscription; push is not rebuilt; not the real SDK.
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;

/**
 * Accepts channel subscriptions. No push server exists, so nothing arrives through them; a push
 * is a broadcast sent to the app's receiver.
 */
public class PushService {

    /**
     * Empty here; the SDK subscribes the device to the channel.
     */
    public static void subscribe(Context context, String channel, Class<? extends Activity> cls) {
    }
}
