// Stand-in for the Sina Weibo SDK: single sign-on through the Weibo app; Weibo sign-in is not rebuilt; not the real SDK.
package com.sina.weibo.sdk.auth.sso;

import android.content.Intent;

/**
 * Receives the result of a single sign-on. No sign-on is started, so there is nothing to handle.
 */
public class SsoHandler {

    /**
     * Empty here; the SDK hands the result to the authorization listener.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
