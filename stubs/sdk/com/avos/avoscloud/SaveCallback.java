// Stand-in for the LeanCloud AVOS SDK: the callback of a save; not the real SDK.
package com.avos.avoscloud;

/**
 * Called on the main thread after a save; e is null on success.
 */
public abstract class SaveCallback {
    public abstract void done(AVException e);
}
