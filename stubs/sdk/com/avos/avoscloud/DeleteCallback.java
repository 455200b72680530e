// Stand-in for the LeanCloud AVOS SDK: the callback of a delete; not the real SDK.
package com.avos.avoscloud;

/**
 * Called on the main thread after a delete; e is null on success.
 */
public abstract class DeleteCallback {
    public abstract void done(AVException e);
}
