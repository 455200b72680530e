// Stand-in for the Umeng update SDK: the answer of an update check; not the real SDK.
package com.umeng.update;

/**
 * Gets the status of an update check (0 update, 1 no update, 3 time out) on the main thread.
 */
public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
