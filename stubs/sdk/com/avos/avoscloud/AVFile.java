// Stand-in for the LeanCloud AVOS SDK: a file "uploaded" into the app's cache directory; not the real SDK.
package com.avos.avoscloud;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Named file data. Saving the object that holds it writes the data to a file under the cache
 * directory of AVOSCloud.applicationContext, whose file:// address getUrl() then returns.
 */
public class AVFile {

    private final String mName;
    private final byte[] mData;
    private String mUrl;

    private AVFile(String name, byte[] data) {
        mName = name;
        mData = data;
    }

    /** Reads the file at once, so later changes to it do not reach the upload. */
    public static AVFile withAbsoluteLocalPath(String name, String absoluteLocalPath) throws IOException {
        InputStream in = new FileInputStream(absoluteLocalPath);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }
        return new AVFile(name, out.toByteArray());
    }

    /** Writes the data once, under a new name, and keeps its address. */
    void store() throws IOException {
        if (mUrl != null) {
            return;
        }
        File file = File.createTempFile("avfile", "-" + mName, AVOSCloud.applicationContext.getCacheDir());
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(mData);
        } finally {
            out.close();
        }
        mUrl = "file://" + file.getAbsolutePath();
    }

    /** Null until the holding object is saved. */
    public String getUrl() {
        return mUrl;
    }
}
