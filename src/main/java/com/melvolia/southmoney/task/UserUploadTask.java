/*
 * Saves a new avatar bitmap and attaches it to the signed-in cloud user. doInBackground writes the
 * bitmap as a PNG into the app's private files. On success, onPostExecute starts a thread that
 * posts message 1 to mHandler, whose handler calls uploadUserInfo. That method removes any cloud
 * file already named after the user. setUserInfo then reads the same local file back, sets it as
 * the user's avatar along with the user name, and saves the user in the background, and network or
 * file failures end in a toast.
 */
package com.melvolia.southmoney.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.melvolia.southmoney.AppData;
import com.melvolia.southmoney.R;
import com.melvolia.southmoney.network.HttpUtil;
import com.melvolia.southmoney.utils.SharedPreferencesUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class UserUploadTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "UserUploadTask";
    private Context mContext;
    private Bitmap mBitmap;
    private String mUserName;
    private String mLocalFileName;
    private String mPassword;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the task, so the
     * task must be built on a thread with a Looper, normally the main thread. uploadUserInfo then
     * runs on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 1 is the only value handled, and any other what value is ignored.
                case 1:
                    uploadUserInfo();
                    break;
            }
        }
    };

    public UserUploadTask(Context context, Bitmap bitmap, String username, String localFileName) {
        mContext = context;
        mBitmap = bitmap;
        mUserName = username;
        mLocalFileName = localFileName;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result;
        try {
            // MODE_PRIVATE overwrites an earlier file of the same name, so a repeated upload
            // replaces the stored image.
            FileOutputStream fos = mContext.openFileOutput(mLocalFileName, Context.MODE_PRIVATE);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            result = true;
        } catch (IOException e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // A PNG that was not written is not uploaded, and the old avatar stays.
        if (!aBoolean) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 0: logged in by username, 1: logged in by Sina Weibo
                switch (SharedPreferencesUtils.getKeyLogin()) {
                    case SharedPreferencesUtils.VALUE_LOGIN_VIA_USERNAME:
                        // Both login kinds post the same message. Any other stored value posts
                        // nothing, and the avatar is not uploaded.
                        mHandler.sendEmptyMessage(1);
                        break;
                    case SharedPreferencesUtils.VALUE_LOGIN_VIA_SINA_WEIBO:
                        mHandler.sendEmptyMessage(1);
                        break;
                }
            }
        }).start();
    }

    private void uploadUserInfo() {
        // The query looks up earlier uploads by the same name that setUserInfo gives the file, so
        // an old avatar can be removed before the new one is saved.
        AVQuery<AVObject> query = new AVQuery<>("_File");
        query.whereEqualTo("name", mUserName + ".png");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> avObjects, AVException e) {
                // If the query fails, the method stops here with a toast and the new avatar is not
                // uploaded.
                if (e != null || avObjects == null) {
                    Toast.makeText(AppData.getContext(), R.string.toast_net_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (avObjects.size() == 0) {
                    setUserInfo();
                } else {
                    // setUserInfo runs once per delete callback, whatever error that callback
                    // reports. With two old files, for example, it uploads and saves twice.
                    for (AVObject file : avObjects) {
                        file.deleteInBackground(new DeleteCallback() {
                            @Override
                            public void done(AVException e) {
                                setUserInfo();
                            }
                        });
                    }
                }
            }
        });
    }
    
    
    private void setUserInfo() {
        String filePath = mContext.getFilesDir().getAbsolutePath();
        try {
            // This reads the same file written in doInBackground and uploads it under the name
            // mUserName + ".png", which uploadUserInfo looks up.
            AVFile file = AVFile.withAbsoluteLocalPath(mUserName + ".png", filePath + "/" + mLocalFileName);
            AVUser user = AVUser.getCurrentUser();
            // With no signed-in user, nothing is saved and no message is shown.
            if (user != null) {
                user.put("avatar", file);
                // The username is written again together with the avatar in the same save.
                user.setUsername(mUserName);
                user.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e != null) {
                            Toast.makeText(AppData.getContext(), R.string.toast_net_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException here comes from building the AVFile from the local path, for example
            // when the file is missing, and the user sees the HttpUtil.FAILURE text.
            Toast.makeText(AppData.getContext(), HttpUtil.FAILURE, Toast.LENGTH_SHORT).show();
        }
    }

}
