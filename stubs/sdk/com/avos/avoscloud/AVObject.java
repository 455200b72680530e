// Stand-in for the LeanCloud AVOS SDK: a small object store kept in the app's process; not the real SDK.
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A keyed record of a class. Saved objects are kept, per class name, in a static map of this
 * process, where AVQuery finds them.
 */
public class AVObject {

    /** Saved objects by class name. */
    static final Map<String, List<AVObject>> sStore = new HashMap<String, List<AVObject>>();

    String mClassName;
    String mObjectId;
    Date mCreatedAt;
    final Map<String, Object> mData = new HashMap<String, Object>();

    /** The class name comes from the subclass's @AVClassName, else from its simple name. */
    public AVObject() {
        mClassName = classNameOf(getClass());
    }

    static String classNameOf(Class<?> clazz) {
        AVClassName name = clazz.getAnnotation(AVClassName.class);
        return name != null ? name.value() : clazz.getSimpleName();
    }

    /** Callbacks run on the main thread, after the work, as the real SDK's async calls do. */
    static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Accepted; a subclass's name is read from its @AVClassName when used, so none is recorded. */
    public static <T extends AVObject> void registerSubclass(Class<T> clazz) {
    }

    public static <T extends AVObject> AVQuery<T> getQuery(Class<T> clazz) {
        return new AVQuery<T>(classNameOf(clazz));
    }

    public void put(String key, Object value) {
        mData.put(key, value);
    }

    public String getString(String key) {
        return (String) mData.get(key);
    }

    /** 0 when the key is not set. */
    public int getInt(String key) {
        Object value = mData.get(key);
        return value != null ? (Integer) value : 0;
    }

    public AVFile getAVFile(String key) {
        return (AVFile) mData.get(key);
    }

    /** Null until the first save. */
    public Date getCreatedAt() {
        return mCreatedAt;
    }

    public void saveInBackground() {
        saveInBackground(null);
    }

    /**
     * Stores the files this object holds, then the object itself: the first save assigns objectId
     * and createdAt and adds it to the store.
     */
    public void saveInBackground(final SaveCallback callback) {
        // Unlike the real SDK, the files and the store are written on the calling thread, not a
        // background one; only the callback is posted to the main thread.
        AVException error = null;
        try {
            for (Object value : mData.values()) {
                if (value instanceof AVFile) {
                    ((AVFile) value).store();
                }
            }
            synchronized (sStore) {
                if (mObjectId == null) {
                    mObjectId = UUID.randomUUID().toString();
                    mCreatedAt = new Date();
                    // Unlike the real SDK's server, this list lives only in this process and is
                    // lost when it ends.
                    List<AVObject> objects = sStore.get(mClassName);
                    if (objects == null) {
                        objects = new ArrayList<AVObject>();
                        sStore.put(mClassName, objects);
                    }
                    objects.add(this);
                }
            }
        } catch (IOException e) {
            error = new AVException(AVException.OTHER_CAUSE, e.getMessage());
        }
        if (callback != null) {
            final AVException result = error;
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.done(result);
                }
            });
        }
    }

    public void deleteInBackground(final DeleteCallback callback) {
        synchronized (sStore) {
            List<AVObject> objects = sStore.get(mClassName);
            if (objects != null) {
                objects.remove(this);
            }
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.done(null);
            }
        });
    }
}
