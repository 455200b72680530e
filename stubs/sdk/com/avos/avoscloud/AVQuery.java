// Stand-in for the LeanCloud AVOS SDK: a query over the in-process object store; not the real SDK.
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the saved objects of one class that equal every whereEqualTo value, optionally sorted
 * newest first by a key and cut to a limit.
 */
public class AVQuery<T extends AVObject> {

    private final String mClassName;
    private final Map<String, Object> mEqualTo = new HashMap<String, Object>();
    private String mDescendingKey;
    /**
     * Here -1 means no limit, while the real SDK returns at most 100 objects by default.
     */
    private int mLimit = -1;

    public AVQuery(String className) {
        mClassName = className;
    }

    public void whereEqualTo(String key, Object value) {
        mEqualTo.put(key, value);
    }

    public void orderByDescending(String key) {
        mDescendingKey = key;
    }

    public void setLimit(int limit) {
        mLimit = limit;
    }

    /** "createdAt" is the save time; any other key is a stored value. */
    private static Object valueOf(AVObject object, String key) {
        return "createdAt".equals(key) ? object.mCreatedAt : object.mData.get(key);
    }

    @SuppressWarnings("unchecked")
    public void findInBackground(final FindCallback<T> callback) {
        // Unlike the real SDK, matching and sorting run on the calling thread. The results are the
        // stored instances themselves, not fresh copies from a server.
        List<T> found = new ArrayList<T>();
        synchronized (AVObject.sStore) {
            List<AVObject> objects = AVObject.sStore.get(mClassName);
            if (objects != null) {
                for (AVObject object : objects) {
                    boolean matches = true;
                    for (Map.Entry<String, Object> entry : mEqualTo.entrySet()) {
                        Object value = valueOf(object, entry.getKey());
                        matches &= entry.getValue() == null ? value == null : entry.getValue().equals(value);
                    }
                    if (matches) {
                        found.add((T) object);
                    }
                }
            }
        }
        if (mDescendingKey != null) {
            Collections.sort(found, new Comparator<T>() {
                @Override
                public int compare(T lhs, T rhs) {
                    return ((Comparable<Object>) valueOf(rhs, mDescendingKey)).compareTo(valueOf(lhs, mDescendingKey));
                }
            });
        }
        final List<T> result = mLimit >= 0 && found.size() > mLimit
                ? new ArrayList<T>(found.subList(0, mLimit)) : found;
        AVObject.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.done(result, null);
            }
        });
    }
}
