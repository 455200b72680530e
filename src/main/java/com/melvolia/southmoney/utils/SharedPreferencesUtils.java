/*
 * Gives static access to the app's SharedPreferences for login state, the user profile and the
 * notification switch. Setters and the save and clear methods only stage changes on one shared
 * Editor; nothing is stored, and the getters keep returning old values, until apply or commit is
 * called. The preferences, editor and context come from AppData at class load, so AppData must be
 * ready before first use.
 */
package com.melvolia.southmoney.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvolia.southmoney.AppData;
import com.melvolia.southmoney.R;

public class SharedPreferencesUtils {

    public static final String KEY_LOGIN = "login_status";
    public static final String KEY_NOTIFICATION = "notification";
    public static final String KEY_TOKEN = "access_token";
    public static final String KEY_EXPIRES_AT = "expires_at";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_PROFILE_IMAGE_URL = "profile_image_url";
    public static final String KEY_NAME = "name";
    public static final String KEY_PASSWORD = "password";

    public static final String USER_ID = "UserID";
    public static final String USER_NAME = "Name";
    public static final String PET_NAME = "PetName";
    public static final String SEX = "sex";
    public static final String LABEL = "label";
    public static final String VIP_NUMBER = "VIPNumber";
    public static final String COM_ID = "ComID";
    public static final String CREATE_NUMBER = "createNumber";
    public static final String FOCUS_NUMBER = "focusNumber";

    /**
     * -1 means logged out; isLogin treats either other value as logged in.
     */
    public static final int VALUE_LOGIN_NOT = -1;
    public static final int VALUE_LOGIN_VIA_USERNAME = 0;
    public static final int VALUE_LOGIN_VIA_SINA_WEIBO = 1;

    /**
     * These fields are static and shared by every caller, so changes staged by different callers
     * are written together on the next apply or commit.
     */
    private static SharedPreferences sP = AppData.getSharedPreferences();
    private static SharedPreferences.Editor spEditor = sP.edit();
    private static Context sContext = AppData.getContext();

    /**
     * apply writes asynchronously; commit writes on the calling thread, and its success result is
     * dropped.
     */
    public static void apply() {
        spEditor.apply();
    }

    public static void commit() {
        spEditor.commit();
    }

    public static void setKeyLogin(int loginStatus) {
        spEditor.putInt(KEY_LOGIN, loginStatus);
    }

    public static int getKeyLogin() {
        return sP.getInt(KEY_LOGIN, VALUE_LOGIN_NOT);
    }

    public static void setKeyName(String name) {
        spEditor.putString(KEY_NAME, name);
    }

    public static String getKeyName() {
        // A missing name falls back to the user_login string resource, which getUserId also uses
        // as its default.
        return sP.getString(KEY_NAME, sContext.getString(R.string.user_login));
    }

    public static void setUserId(String userId) {
        spEditor.putString(USER_ID, userId);
    }

    public static String getUserId() {
        return sP.getString(USER_ID, sContext.getString(R.string.user_login));
    }

    public static void setUserSex(String userSex) {
        spEditor.putString(SEX, userSex);
    }

    public static String getUserSex() {
        return sP.getString(SEX, sContext.getString(R.string.male));
    }

    public static void setUserLabel(String userLabel) {
        spEditor.putString(LABEL, userLabel);
    }

    public static String getUserLabel() {
        return sP.getString(LABEL, sContext.getString(R.string.signature_content));
    }

    public static void setUserVipNumber(String userVipNumber) {
        spEditor.putString(VIP_NUMBER, userVipNumber);
    }

    public static String getUserVipNumber() {
        return sP.getString(VIP_NUMBER, "财富圈");
    }

    /**
     * COM_ID has no setter; only saveUserInfo writes it.
     */
    public static String getComId() {
        return sP.getString(COM_ID, "D106E665-7767-417F-BADA-557C3EC7774C");
    }

    public static void setCreateNumber(String createNumber) {
        spEditor.putString(CREATE_NUMBER, createNumber);
    }

    public static String getCreateNumber() {
        return sP.getString(CREATE_NUMBER, "0");
    }

    public static void setFocusNumber(String focusNumber) {
        spEditor.putString(FOCUS_NUMBER, focusNumber);
    }

    public static String getFocusNumber() {
        return sP.getString(FOCUS_NUMBER, "0");
    }

    public static String getKeyPassword() {
        // The default doubles as a marker: a stored value equal to it is returned as is, and any
        // other value goes through EncryptUtils.decrypt, so stored passwords must be in the form
        // that method reads.
        final String encryptedPassword = sP.getString(KEY_PASSWORD, "123456");
        return encryptedPassword.equals("123456") ? "123456"
                : EncryptUtils.decrypt(encryptedPassword);
    }

    public static String getKeyToken() {
        return sP.getString(KEY_TOKEN, "");
    }

    public static long getKeyExpiresAt() {
        return sP.getLong(KEY_EXPIRES_AT, 0);
    }

    public static String getKeyUserId() {
        return sP.getString(KEY_USER_ID, "");
    }

    public static String getKeyProfileImageUrl() {
        return sP.getString(KEY_PROFILE_IMAGE_URL, "http://1.png");
    }

    public static void setKeyProfileImageUrl(String url) {
        spEditor.putString(KEY_PROFILE_IMAGE_URL, url);
    }

    /**
     * True whenever the key exists, even if the stored token is empty.
     */
    public static boolean containsKeyToken() {
        return sP.contains(KEY_TOKEN);
    }

    /**
     * The password is stored exactly as passed; getKeyPassword shows the form it needs.
     */
    public static void saveUserInfoViaUserName(String name, String password, String url) {
        spEditor.putString(KEY_NAME, name);
        spEditor.putString(KEY_PASSWORD, password);
        spEditor.putString(KEY_PROFILE_IMAGE_URL, url);
    }

    /**
     * expires_at is kept as a long; getKeyExpiresAt returns 0 when none was saved.
     */
    public static void saveUserInfoViaWeibo(String token, long expires_at, String userId,
                                            String name, String url) {
        spEditor.putString(KEY_TOKEN, token);
        spEditor.putLong(KEY_EXPIRES_AT, expires_at);
        spEditor.putString(KEY_USER_ID, userId);
        spEditor.putString(KEY_NAME, name);
        spEditor.putString(KEY_PROFILE_IMAGE_URL, url);
    }

    public static void saveUserInfo(String userId, String userVipNumber, String userName,
                                    String petName, String sex, String label, String comId) {
        // The name goes under KEY_NAME, not USER_NAME.
        spEditor.putString(KEY_NAME, userName);
        spEditor.putString(USER_ID,userId);
        spEditor.putString(PET_NAME,petName);
        spEditor.putString(SEX, sex);
        spEditor.putString(VIP_NUMBER,userVipNumber);
        spEditor.putString(LABEL, label);
        spEditor.putString(COM_ID,comId);
    }

    /**
     * Removes profile, token and password keys but not KEY_LOGIN, KEY_NOTIFICATION or
     * KEY_EXPIRES_AT, so isLogin stays true until setKeyLogin(VALUE_LOGIN_NOT) is staged; like the
     * setters, it takes effect only after apply or commit.
     */
    public static void clearLoginInfo() {
        spEditor.remove(KEY_NAME);
        spEditor.remove(VIP_NUMBER);
        spEditor.remove(USER_ID);
        spEditor.remove(SEX);
        spEditor.remove(LABEL);
        spEditor.remove(KEY_PROFILE_IMAGE_URL);
        spEditor.remove(USER_ID);
        spEditor.remove(USER_NAME);
        spEditor.remove(PET_NAME);
        spEditor.remove(SEX);
        spEditor.remove(LABEL);
        spEditor.remove(VIP_NUMBER);
        spEditor.remove(COM_ID);
        spEditor.remove(CREATE_NUMBER);
        spEditor.remove(FOCUS_NUMBER);
        spEditor.remove(KEY_TOKEN);
        spEditor.remove(KEY_USER_ID);
        spEditor.remove(KEY_PASSWORD);
    }

    /**
     * Reads the same key and default as getKeyLogin.
     */
    public static boolean isLogin() {
        return sP.getInt(KEY_LOGIN, VALUE_LOGIN_NOT) != VALUE_LOGIN_NOT;
    }

    public static void setKeyNotification(boolean status) {
        spEditor.putBoolean(KEY_NOTIFICATION, status);
    }

    public static boolean getKeyNotification() {
        // Notifications count as on until a value has been saved.
        return sP.getBoolean(KEY_NOTIFICATION, true);
    }

}
