/*
 * Edits a free-text introduction for either the signed-in user ("2", shown as a signature) or a
 * group ("1"), chosen by the intent's "type" extra. A TextWatcher caps the text by a weighted
 * length and keeps a "count/limit" label current. Saving sends the text to the server through
 * Retrofit and, on an error flag of "0", finishes with RESULT_OK. Pressing back compares the text
 * with the value passed in and asks whether to save when they differ. onCreate must call
 * showActionTitle before showIntroduction: setText fires the watcher, the watcher compares against
 * MAX_COUNT, and only showActionTitle assigns it.
 */
package com.melvolia.southmoney.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

public class TransformIntroductionActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Weighted-length limit for the current type: 50 for a user signature and 180 for a group
     * introduction. See calculateLength for the weighting.
     */
    private int MAX_COUNT;
    private ImageView mImageViewBack;
    private TextView mTextViewTitle;
    private Button mButtonSave;
    private EditText mEditTextIntroduction;
    private TextView mTextViewDigital;
    /**
     * Current text, rewritten from the edit field by showIntroductionNumber on every change and by
     * saveIntroduction.
     */
    private String mGroupIntroduction;
    /**
     * Snapshot of the text as received. It is never updated, so the back check detects any edit
     * made in this screen.
     */
    private String mTempIntroduction;
    private String mType;
    /**
     * Group id passed through to the group update call; it is used only for the group type.
     */
    private String mGroupId;
    private static final String TAG = "TransformGroupIntroductionActivity";
    public static final String TYPE_GROUP_INTRODUCTION = "1";
    public static final String TYPE_USER_INTRODUCTION = "2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transform_group_introduction);
        getIntentData();
        mImageViewBack = (ImageView) findViewById(R.id.transform_introduction_image_back);
        mTextViewTitle = (TextView) findViewById(R.id.transform_introduction_tv_title);
        mButtonSave = (Button) findViewById(R.id.transform_introduction_btn_save);
        mEditTextIntroduction= (EditText) findViewById(R.id.transform_introduction_tv_introduction);
        mTextViewDigital = (TextView) findViewById(R.id.transform_introduction_tv_digital);
        showActionTitle();
        mEditTextIntroduction.addTextChangedListener(mTextWatcher);
        mEditTextIntroduction.setSelection(mEditTextIntroduction.length());
        mImageViewBack.setOnClickListener(this);
        mButtonSave.setOnClickListener(this);
        showIntroduction();
        showIntroductionNumber();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        mType = intent.getStringExtra("type");
        mGroupIntroduction = intent.getStringExtra("introduction");
        mTempIntroduction = mGroupIntroduction;
        mGroupId = intent.getStringExtra("groupId");
    }

    private void showActionTitle() {
        switch (mType) {
            case TYPE_USER_INTRODUCTION:
                MAX_COUNT = 50;
                mTextViewTitle.setText(getString(R.string.signature));
                break;
            case TYPE_GROUP_INTRODUCTION:
                MAX_COUNT = 180;
                mTextViewTitle.setText(getString(R.string.group_data_introduction));
                break;
        }
    }

    protected void showIntroduction() {
        mEditTextIntroduction.setText(mGroupIntroduction);
        mEditTextIntroduction.setSelection(mGroupIntroduction.length());
    }

    protected void showIntroductionNumber() {
        mGroupIntroduction = mEditTextIntroduction.getText().toString();
        // For example "hi你" weighs 0.5 + 0.5 + 1 = 2, so a signature shows 2/50.
        long number = calculateLength(mGroupIntroduction);
        mTextViewDigital.setText(number + "/" + MAX_COUNT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.transform_introduction_image_back:
                // Back goes through the unsaved-changes check rather than finishing directly.
                isSaveIntroduction();
                break;
            case R.id.transform_introduction_btn_save:
                saveIntroduction();
                break;
        }
    }

    protected void saveIntroduction() {
        mGroupIntroduction = mEditTextIntroduction.getText().toString();
        switch (mType) {
            case TYPE_USER_INTRODUCTION:
                changeSignature(mGroupIntroduction);
                break;
            case TYPE_GROUP_INTRODUCTION:
                changeIntroduction(mGroupIntroduction);
                break;
        }
    }

    protected void changeSignature(final String signature) {
        final RetrofitClient client = new RetrofitClient();
        // Updates a single user field, "Label", set to the signature, for the user id stored in
        // preferences.
        client.southMoneyService().changeUserInfo("UpdateUserInfoNew", SharedPreferencesUtils.getUserId(),
                "Label", signature, new Callback<SouthMomentsListItem>() {
                    @Override
                    public void success(SouthMomentsListItem southMomentsListItem, Response response) {
                        // "0" means saved. "1" shows the network-error toast and keeps the screen
                        // open for another try. Any other flag does nothing.
                        switch (southMomentsListItem.getResult().getError_flag()) {
                            case "0":
                                Toast.makeText(TransformIntroductionActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                                // The cached label changes only after the server confirms, so
                                // preferences follow the server.
                                SharedPreferencesUtils.setUserLabel(signature);
                                SharedPreferencesUtils.apply();
                                Intent intent = new Intent();
                                intent.setClass(TransformIntroductionActivity.this, UserDetailActivity.class);
                                // The result intent carries no extras; only RESULT_OK signals the
                                // change.
                                setResult(RESULT_OK, intent);
                                actionHome();
                                break;
                            case "1":
                                Toast.makeText(TransformIntroductionActivity.this, getString(R.string.toast_net_error), Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Transport and HTTP failures go to the shared error handler, along with
                        // this screen and its tag.
                        MyRetrofitError.error(error, TransformIntroductionActivity.this, TAG);
                    }
                });
    }

    protected void changeIntroduction(final String introduction) {
        final RetrofitClient client = new RetrofitClient();
        // The introduction goes in the sixth argument with "2" as the second, and the unused slots
        // are sent as empty strings. The group-name screen instead sends "1" with the name in the
        // fifth slot.
        client.southMoneyService().changeGroupInfo("UpdateGroupInfo", "2", mGroupId,
                "", "", introduction, SharedPreferencesUtils.getUserId(),
                new Callback<SouthMomentsListItem>() {
                    @Override
                    public void success(SouthMomentsListItem southMomentsListItem, Response response) {
                        switch (southMomentsListItem.getResult().getError_flag()) {
                            case "0":
                                Toast.makeText(TransformIntroductionActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent();
                                intent.setClass(TransformIntroductionActivity.this, GroupDetailActivity.class);
                                // The new introduction is returned under "introduction" so the
                                // caller can read it from the result.
                                intent.putExtra("introduction", introduction);
                                setResult(RESULT_OK, intent);
                                actionHome();
                                break;
                            case "1":
                                Toast.makeText(TransformIntroductionActivity.this, getString(R.string.toast_net_error), Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        MyRetrofitError.error(error, TransformIntroductionActivity.this, TAG);
                    }
                });
    }

    protected void actionHome() {
        TransformIntroductionActivity.this.finish();
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
    }

    private void isSaveIntroduction() {
        // Compares against the original snapshot, not mGroupIntroduction, which tracks every
        // keystroke.
        if (!mTempIntroduction.equals(mEditTextIntroduction.getText().toString())) {
            new AlertDialog.Builder(this)
                    .setTitle("是否保存修改")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Choosing to save does not close the screen here; it closes only when
                            // the server reports success.
                            saveIntroduction();
                        }
                    })
                    .setNegativeButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Discards the edit and closes.
                            actionHome();
                        }
                    })
                    .show();
        } else {
            actionHome();
        }
    }


    private TextWatcher mTextWatcher = new TextWatcher() {
        // Selection bounds captured at each change. The trimming loop moves them left as it
        // deletes.
        private int editStart;
        private int editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = mEditTextIntroduction.getSelectionStart();
            editEnd = mEditTextIntroduction.getSelectionEnd();
            // The watcher detaches itself while deleting, because each delete on the Editable
            // would otherwise call afterTextChanged again recursively.
            mEditTextIntroduction.removeTextChangedListener(mTextWatcher);
            // Deletes the character before the cursor, one at a time, until the weighted length
            // fits. Example with limit 50: 50 CJK characters weigh 50, and typing one more at the
            // end gives 51, so that character is removed and the length is back to 50.
            while (calculateLength(s.toString()) > MAX_COUNT) {
                if ((editStart == 0) || (editEnd == 0)) {
                    // nothing left before the cursor to delete
                    break;
                } else {
                    s.delete(editStart -1, editEnd);
                    editStart--;
                    editEnd--;
                }
            }
            // Puts the cursor where the last deletion left it, then reattaches the watcher and
            // refreshes the counter.
            mEditTextIntroduction.setSelection(editEnd);
            mEditTextIntroduction.addTextChangedListener(mTextWatcher);
            showIntroductionNumber();
        }
    };

    /**
     * Characters with codes 1 to 126 count as one half and all others, including CJK, count as
     * one. The sum is then rounded half up by Math.round. For example "abc" sums to 1.5 and is
     * reported as 2, and "ab中" gives 2.
     */
    private long calculateLength(CharSequence c) {
        double len = 0;
        for (int i = 0; i < c.length(); i++) {
            int tmp = (int) c.charAt(i);
            if (tmp > 0 && tmp < 127) {
                len += 0.5;
            } else {
                len += 1;
            }
        }
        return Math.round(len);
    }
}
