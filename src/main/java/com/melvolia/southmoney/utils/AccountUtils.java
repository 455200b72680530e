/*
 * Signs users in to the AVUser backend, either by username and password or by a Sina Weibo OAuth
 * token, and signs them out after a confirmation dialog. Each path records the login mode, and for
 * Weibo also the token and profile, through SharedPreferencesUtils, always calling apply after the
 * setters. All work happens in asynchronous callbacks, so the static methods return before any
 * state changes. The toasts use the application context because the callbacks have none of their
 * own.
 */
package com.melvolia.southmoney.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.melvolia.southmoney.AppData;
import com.melvolia.southmoney.R;
import com.melvolia.southmoney.model.sina.User;
import com.melvolia.southmoney.network.RetrofitClient;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AccountUtils {

    private static final String TAG = "AccountUtils";

    /**
     * Only a callback with no exception marks the login mode as username; on failure nothing is
     * stored and no message is shown.
     */
    public static void loginViaUsername(String account, String pwd) {
        AVUser.logInInBackground(account, pwd, new LogInCallback<AVUser>() {

            @Override
            public void done(AVUser avUser, AVException e) {
                if (e == null) {
                    SharedPreferencesUtils.setKeyLogin(SharedPreferencesUtils.VALUE_LOGIN_VIA_USERNAME);
                    SharedPreferencesUtils.apply();
                    Toast.makeText(AppData.getContext(), R.string.toast_login_success, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void loginViaSinaWeibo(final Oauth2AccessToken accessToken, final User user) {
        // The expiry time is passed as its decimal string, and "weibo" together with the token's
        // uid identifies the third-party account on the backend.
        AVUser.AVThirdPartyUserAuth userAuth = new AVUser.AVThirdPartyUserAuth(accessToken.getToken(),
                String.valueOf(accessToken.getExpiresTime()), "weibo", accessToken.getUid());
        AVUser.loginWithAuthData(AVUser.class, userAuth, new LogInCallback<AVUser>() {

            @Override
            public void done(AVUser avUser, AVException e) {
                // Either an error or a missing user ends the callback without writing any state.
                if (e != null || avUser == null) {
                    return;
                }
                SharedPreferencesUtils.setKeyLogin(SharedPreferencesUtils.VALUE_LOGIN_VIA_SINA_WEIBO);
                // An avatar file stored on the backend user takes priority; the Weibo profile
                // image URL from the passed User is used only when none is set.
                AVFile avatar = avUser.getAVFile("avatar");
                String url;
                if (avatar != null) {
                    url = avatar.getUrl();
                } else {
                    url = user.profile_image_url;
                }
                // The token, its expiry and the user's id, name and chosen avatar URL are all
                // saved before apply runs.
                SharedPreferencesUtils.saveUserInfoViaWeibo(accessToken.getToken(), accessToken.getExpiresTime(), user.id, user.name, url);
                SharedPreferencesUtils.apply();
                Toast.makeText(AppData.getContext(), R.string.toast_login_success, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void logout(final Context context) {

        //    做退出登录处理，并销毁令牌（撤回微博授权）
        final String accessToken = SharedPreferencesUtils.getKeyToken();
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("登出")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Revoking the Weibo grant is requested only after the positive button is
                        // pressed; both outcomes below clear the same local state.
                        new RetrofitClient().sinaService().revokeOauth(accessToken, new Callback<Response>() {

                            @Override
                            public void success(Response result, Response response) {
                                // 1. Clean AccessToken
                                // 2. Clean current user information
                                SharedPreferencesUtils.setKeyLogin(SharedPreferencesUtils.VALUE_LOGIN_NOT);
                                // The display name is reset to the login prompt string so the UI
                                // shows a signed-out label.
                                SharedPreferencesUtils.setKeyName(context.getResources().getString(R.string.user_login));
                                SharedPreferencesUtils.clearLoginInfo();
                                SharedPreferencesUtils.apply();
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                LogUtils.e(TAG, error.getKind().toString());
                                // The local login state is cleared even when the revoke fails.
                                SharedPreferencesUtils.setKeyLogin(SharedPreferencesUtils.VALUE_LOGIN_NOT);
                                SharedPreferencesUtils.setKeyName(context.getResources().getString(R.string.user_login));
                                SharedPreferencesUtils.clearLoginInfo();
                                SharedPreferencesUtils.apply();
                            }
                        });

                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    // Cancel does nothing beyond the dialog closing.
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                })
                .create();
        dialog.show();

    }
}
