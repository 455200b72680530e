// Stand-in for the LeanCloud AVOS SDK: its set-up and application context; not the real SDK.
package com.avos.avoscloud;

import android.content.Context;

/**
 * Keeps the application context given at set-up; there is no server, so the keys are unused.
 */
public class AVOSCloud {

    public static Context applicationContext;

    public static void initialize(Context context, String applicationId, String clientKey) {
        applicationContext = context.getApplicationContext();
    }
}
