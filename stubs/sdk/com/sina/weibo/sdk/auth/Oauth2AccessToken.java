// Stand-in for the Sina Weibo SDK: an OAuth 2.0 access token; Weibo sign-in is not rebuilt; not the real SDK.
package com.sina.weibo.sdk.auth;

/**
 * The token, its expiry time and the account id of a Weibo authorization.
 */
public class Oauth2AccessToken {

    /**
     * Never set here, so the getters give null or 0, unlike the SDK.
     */
    private String mToken;
    private long mExpiresTime;
    private String mUid;

    public String getToken() {
        return mToken;
    }

    public long getExpiresTime() {
        return mExpiresTime;
    }

    public String getUid() {
        return mUid;
    }
}
