/*
 * Builds the about dialog. It reads the app's version name from the package manager and formats it
 * into about_version under the app name title, with an OK button that only closes the dialog.
 */
package com.melvolia.southmoney.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import com.melvolia.southmoney.R;

public class SettingUtils {

    /**
     * Shows the app name and its version name from the package manager.
     */
    public static void showAbout(Activity activity) {
        // Stays empty if the package lookup fails, so the message is built with an empty version
        // rather than the dialog not showing.
        String version = "";
        try {
            version = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(activity.getString(R.string.about_version, version))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
