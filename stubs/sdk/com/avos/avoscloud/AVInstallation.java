// Stand-in for the LeanCloud AVOS SDK: this device's push installation record; push is not rebuilt; not the real SDK.
package com.avos.avoscloud;

/**
 * The one installation record of this process; saving it keeps it in the in-process store.
 */
public class AVInstallation extends AVObject {

    private static AVInstallation sInstallation;

    public static synchronized AVInstallation getCurrentInstallation() {
        // Unlike the real SDK, nothing persists across launches.
        if (sInstallation == null) {
            sInstallation = new AVInstallation();
        }
        return sInstallation;
    }
}
