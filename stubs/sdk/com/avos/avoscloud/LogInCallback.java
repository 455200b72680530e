// Stand-in for the LeanCloud AVOS SDK: the callback of a login; not the real SDK.
package com.avos.avoscloud;

/**
 * Called on the main thread with the logged-in user; e is null on success.
 */
public abstract class LogInCallback<T extends AVUser> {
    public abstract void done(T user, AVException e);
}
