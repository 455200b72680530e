// Stand-in for the LeanCloud AVOS SDK: the callback of a query; not the real SDK.
package com.avos.avoscloud;

import java.util.List;

/**
 * Called on the main thread with the objects found; e is null on success.
 */
public abstract class FindCallback<T extends AVObject> {
    public abstract void done(List<T> list, AVException e);
}
