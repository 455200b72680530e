// Stand-in for the LeanCloud AVOS SDK: the user record; sign-in is not rebuilt; not the real SDK.
package com.avos.avoscloud;

/**
 * A user record in the in-process store. Sign-in is not rebuilt: every login is accepted and
 * makes a new current user, and without one getCurrentUser() makes an anonymous user.
 */
public class AVUser extends AVObject {

    private static AVUser sCurrentUser;

    public static synchronized AVUser getCurrentUser() {
        if (sCurrentUser == null) {
            // With no one logged in this makes an anonymous user; the SDK gives null then.
            sCurrentUser = new AVUser();
        }
        return sCurrentUser;
    }

    public String getUsername() {
        return getString("username");
    }

    public void setUsername(String username) {
        put("username", username);
    }

    public static void logInInBackground(String username, String password, LogInCallback<AVUser> callback) {
        // The password is ignored and every login succeeds; the SDK checks it with the server and
        // reports failure.
        AVUser user = new AVUser();
        user.setUsername(username);
        logIn(user, callback);
    }

    public static void loginWithAuthData(Class<AVUser> clazz, AVThirdPartyUserAuth userAuth,
                                         LogInCallback<AVUser> callback) {
        AVUser user = new AVUser();
        user.put("authData", userAuth);
        logIn(user, callback);
    }

    private static void logIn(final AVUser user, final LogInCallback<AVUser> callback) {
        synchronized (AVUser.class) {
            sCurrentUser = user;
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.done(user, null);
            }
        });
    }

    public static synchronized void logOut() {
        sCurrentUser = null;
    }

    /**
     * The token of another platform's account, kept with the user it logs in.
     */
    public static class AVThirdPartyUserAuth {
        private final String mAccessToken;
        private final String mExpiredAt;
        private final String mSnsType;
        private final String mUserId;

        public AVThirdPartyUserAuth(String accessToken, String expiredAt, String snsType, String userId) {
            mAccessToken = accessToken;
            mExpiredAt = expiredAt;
            mSnsType = snsType;
            mUserId = userId;
        }
    }
}
