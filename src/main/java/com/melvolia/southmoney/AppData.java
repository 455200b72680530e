/*
 * Keeps process-wide state for code that has no Context of its own. onCreate stores the
 * application context and the "pref_user" preferences in static fields, registers the comment
 * subclass and starts the cloud SDK. The getters return null until onCreate has run.
 */
package com.melvolia.southmoney;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.melvolia.southmoney.model.CommentListItem;

/**
 * The application: keeps the application context and the user's preferences for static use.
 */
public class AppData extends Application {

    /**
     * Name of the preferences file; changing it starts an empty file and leaves values saved under
     * the old name unread.
     */
    private static final String PREF_USER = "pref_user";

    private static Context sContext;
    private static SharedPreferences sSharedPreferences;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        sSharedPreferences = getSharedPreferences(PREF_USER, Context.MODE_PRIVATE);

        // Comments are CommentListItem objects; the id and key are the ones CommentService sends.
        AVObject.registerSubclass(CommentListItem.class);
        AVOSCloud.initialize(this, "YOUR_APP_ID", "YOUR_APP_KEY");
    }

    public static Context getContext() {
        return sContext;
    }

    public static SharedPreferences getSharedPreferences() {
        return sSharedPreferences;
    }
}
