/*
 * Edits a name for either the signed-in user ("2") or a group ("1"), chosen by the intent's "type"
 * extra, with a clear button and a save button. saveName refuses empty text and otherwise sends
 * the name to the server through Retrofit. An error flag of "0" finishes with RESULT_OK and the
 * new name under "name"; "1" shows a network-error toast and keeps the screen open. Back compares
 * the field with mName and asks whether to save when they differ.
 */
package com.melvolia.southmoney.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvolia.southmoney.R;
import com.melvolia.southmoney.model.SouthMomentsListItem;
import com.melvolia.southmoney.network.MyRetrofitError;
import com.melvolia.southmoney.network.RetrofitClient;
import com.melvolia.southmoney.utils.SharedPreferencesUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TransformNameActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "TransformNameActivity";
    private ImageView mImageViewBack;
    private TextView mTextViewTitle;
    private Button mButtonSave;
    private EditText mEditTextName;
    private ImageView mImageViewClear;
    /**
     * Name shown in the field. It starts as the "name" extra and is replaced by saveName on each
     * attempted save, before the server answers, so after a failed save the back check compares
     * against the attempted name.
     */
    private String mName;
    private String mType;
    /**
     * Last error flag returned by the server, written by both update callbacks.
     */
    private String result;
    /**
     * Group id, sent only by changeGroupName.
     */
    private String mGroupId;
    public static final String TYPE_GROUP_NAME = "1";
    public static final String TYPE_USER_NAME = "2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transform_group_name);
        getIntentData();
        initView();
        mEditTextName.setText(mName);
        // Puts the cursor after the existing name so that typing appends to it.
        mEditTextName.setSelection(mName.length());
        showActionTitle();
    }

    protected void getIntentData() {
        Intent intent = getIntent();
        mType = intent.getStringExtra("type");
        mName = intent.getStringExtra("name");
        mGroupId = intent.getStringExtra("groupId");
    }

    /**
     * Binds the views and routes all three clicks through onClick. It must run before onCreate
     * fills the field.
     */
    protected void initView() {
        mImageViewBack = (ImageView) findViewById(R.id.transform_name_image_back);
        mTextViewTitle = (TextView) findViewById(R.id.transform_name_tv_title);
        mButtonSave = (Button) findViewById(R.id.transform_name_btn_save);
        mEditTextName = (EditText) findViewById(R.id.transform_name_tv_name);
        mImageViewClear = (ImageView) findViewById(R.id.transform_name_image_clear);

        mImageViewBack.setOnClickListener(this);
        mButtonSave.setOnClickListener(this);
        mImageViewClear.setOnClickListener(this);
    }

    private void showActionTitle() {
        // Only the title changes with the type; unlike the introduction screen, no length limit is
        // applied here.
        switch (mType) {
            case TYPE_USER_NAME:
                mTextViewTitle.setText(getString(R.string.name));
                break;
            case TYPE_GROUP_NAME:
                mTextViewTitle.setText(getString(R.string.group_data_name));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.transform_name_image_back:
                isSaveName();
                break;
            case R.id.transform_name_btn_save:
                saveName();
                break;
            case R.id.transform_name_image_clear:
                clearName();
                break;
        }
    }
    protected void actionHome() {
        TransformNameActivity.this.finish();
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
    }

    private void isSaveName() {
        // Unchanged text finishes straight away; changed text opens the dialog.
        if (!mName.equals(mEditTextName.getText().toString())) {
            new AlertDialog.Builder(this)
                    .setTitle("是否保存修改")
                    .setNeutralButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            actionHome();
                        }
                    })
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The screen closes only after a successful server reply, inside the
                            // update callbacks.
                            saveName();
                        }
                    })
                    .show();
        } else {
            actionHome();
        }
    }

    protected void saveName() {
        // An empty field is rejected with a toast and nothing is sent.
        if (mEditTextName.getText().length() > 0) {
            mName = mEditTextName.getText().toString();
            switch (mType) {
                case TYPE_USER_NAME:
                    changeUserName(mName);
                    break;
                case TYPE_GROUP_NAME:
                    changeGroupName(mName);
                    break;
            }
        } else {
            Toast.makeText(TransformNameActivity.this,
                    getResources().getString(R.string.toast_transform_name_null),
                    Toast.LENGTH_SHORT).show();
        }
    }

    protected void clearName() {
        // Clears only the field. mName keeps its value, so pressing back afterwards still brings
        // up the save prompt.
        mEditTextName.setText("");
    }

    protected void changeGroupName(final String name) {
        final RetrofitClient client = new RetrofitClient();
        // The name goes in the fifth argument with "1" as the second; the empty strings fill the
        // slots this update does not set.
        client.southMoneyService().changeGroupInfo("UpdateGroupInfo", "1", mGroupId, "", name,
                "", SharedPreferencesUtils.getUserId(), new Callback<SouthMomentsListItem>() {
                    @Override
                    public void success(SouthMomentsListItem southMomentsListItem, Response response) {
                        Log.e(TAG, getResources().getString(R.string.success));
                        Log.e(TAG,"result:" + southMomentsListItem.getResult().getError_flag());
                        result = southMomentsListItem.getResult().getError_flag();
                        // Only "0" and "1" are handled; any other flag leaves the screen open with
                        // no message.
                        switch (result) {
                            case "0":
                                Toast.makeText(TransformNameActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent();
                                intent.setClass(TransformNameActivity.this, GroupDetailActivity.class);
                                // The new name is returned under "name" for the caller to read
                                // from the result.
                                intent.putExtra("name", name);
                                setResult(RESULT_OK, intent);
                                actionHome();
                                break;
                            case "1":
                                Toast.makeText(TransformNameActivity.this, getString(R.string.toast_net_error), Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.e(TAG, getResources().getString(R.string.failure));
                        // Logs the failure, then defers to the shared error handler.
                        MyRetrofitError.error(error, TransformNameActivity.this, TAG);
                    }
                });
    }


    protected void changeUserName(final String name) {
        final RetrofitClient client = new RetrofitClient();
        // Updates the "Name" field of the user whose id is stored in preferences.
        client.southMoneyService().changeUserInfo("UpdateUserInfoNew", SharedPreferencesUtils.getUserId(), "Name",
                name, new Callback<SouthMomentsListItem>() {
                    @Override
                    public void success(SouthMomentsListItem southMomentsListItem, Response response) {
                        Log.e(TAG, "get result:" + southMomentsListItem.getResult().getError_flag());
                        result = southMomentsListItem.getResult().getError_flag();
                        switch (result) {
                            case "0":
                                Toast.makeText(TransformNameActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                                // The cached display name changes only after the server confirms
                                // the update.
                                SharedPreferencesUtils.setKeyName(name);
                                SharedPreferencesUtils.apply();
                                Intent intent = new Intent();
                                intent.setClass(TransformNameActivity.this, UserDetailActivity.class);
                                intent.putExtra("name", name);
                                setResult(RESULT_OK, intent);
                                // Finishing through actionHome plays the same close animation as
                                // the back path.
                                actionHome();
                                break;
                            case ("1"):
                                Toast.makeText(TransformNameActivity.this, getString(R.string.toast_net_error), Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        MyRetrofitError.error(error, TransformNameActivity.this, TAG);
                    }
                });
    }
}
