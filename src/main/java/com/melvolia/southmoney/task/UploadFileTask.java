/*
 * Runs a two-step upload off the main thread. doInBackground posts the file with
 * HttpUtil.postFileToURL. onPostExecute parses the JSON reply with Gson, takes the stored address
 * from its msg and sends a Retrofit call that records that address on the group or on the user.
 * The progress dialog opened in onPreExecute covers only the file post and is dismissed before the
 * reply is read. mTypeName and mGroupId are set from the execute arguments in the background step
 * and read later on the main thread, so each instance serves one execute call.
 */
package com.melvolia.southmoney.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melvolia.southmoney.model.SouthMomentsListItem;
import com.melvolia.southmoney.network.HttpUtil;
import com.melvolia.southmoney.network.MyRetrofitError;
import com.melvolia.southmoney.network.RetrofitClient;
import com.melvolia.southmoney.utils.SharedPreferencesUtils;

import java.io.File;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Uploads a picture, then stores the returned address as the user's avatar (type name "0") or as
 * a group's picture (type name "2"). Run as execute(path, mime, typeName[, groupId]).
 */
public class UploadFileTask extends AsyncTask<String, Void, String> {
    private static final String TAG = "UploadFileTask";
    private Activity mActivity;
    private ProgressDialog mProgressDialog;
    private String mTypeName;
    private String mGroupId;

    public UploadFileTask(Activity activity) {
        mActivity = activity;
    }

    @Override
    protected void onPreExecute() {
        mProgressDialog = ProgressDialog.show(mActivity, "正在上传...", "系统正在处理您的请求");
    }

    @Override
    protected String doInBackground(String... params) {
        // params[2] is kept to pick the second call and is also sent as the upload's third
        // argument. params[3] is read only when given, so mGroupId stays null for an avatar
        // upload.
        mTypeName = params[2];
        if (params.length > 3) {
            mGroupId = params[3];
        }
        return HttpUtil.postFileToURL(new File(params[0]), params[1], params[2]);
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        mProgressDialog.dismiss();
        // A reply equal to HttpUtil.FAILURE ends the task with a toast, so no JSON is parsed and
        // no second call is made.
        if (s.equals(HttpUtil.FAILURE)) {
            Toast.makeText(mActivity, HttpUtil.FAILURE, Toast.LENGTH_SHORT).show();
            return;
        }
        SouthMomentsListItem southMomentsListItem = new Gson().fromJson(s, SouthMomentsListItem.class);
        // error_flag "0" marks success, and any other value stops here. The address in msg is
        // therefore used only from a successful upload.
        if (!southMomentsListItem.getResult().getError_flag().equals("0")) {
            Toast.makeText(mActivity, HttpUtil.FAILURE, Toast.LENGTH_SHORT).show();
            return;
        }
        // The upload's msg carries the stored picture's address.
        final String path = southMomentsListItem.getResult().getMsg();
        Callback<SouthMomentsListItem> callback = new Callback<SouthMomentsListItem>() {
            @Override
            public void success(SouthMomentsListItem southMomentsListItem, Response response) {
                // The second reply is judged by the same error_flag rule. The preferences change
                // only after it succeeds, and only for type "0".
                if (southMomentsListItem.getResult().getError_flag().equals("0")) {
                    // The rest of the app reads the avatar from the preferences.
                    if (mTypeName.equals("0")) {
                        SharedPreferencesUtils.setKeyProfileImageUrl(path);
                        SharedPreferencesUtils.apply();
                    }
                    Toast.makeText(mActivity, HttpUtil.SUCCESS, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mActivity, HttpUtil.FAILURE, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                MyRetrofitError.error(error, mActivity, TAG);
            }
        };
        // UpdateType "0" sets the group's picture, as "1" sets its name and "2" its introduction.
        if (mTypeName.equals("2")) {
            // This update type sends the user id along with the group id and address, and leaves
            // the name and introduction empty.
            new RetrofitClient().southMoneyService().changeGroupInfo("UpdateGroupInfo", "0",
                    mGroupId, path, "", "", SharedPreferencesUtils.getUserId(), callback);
        } else {
            // Every type name other than "2" lands here and updates the user's UserPicUrl. So "0"
            // and any other value both change the user's picture, but only "0" also changes the
            // preferences.
            new RetrofitClient().southMoneyService().changeUserInfo("UpdateUserInfoNew",
                    SharedPreferencesUtils.getUserId(), "UserPicUrl", path, callback);
        }
    }
}
