/*
 * Screen for creating a group: the user enters a name and an introduction and may pick an avatar
 * from the camera or the gallery, which is cropped and kept as file f. With no avatar, Create
 * sends a CreateMyGroup request through Retrofit directly. With an avatar, Create first uploads f
 * in CreateGroupTask, then sends the request with the path the server returns. A server flag of
 * "0" increments the stored create count, locks the form and finishes the activity, while the
 * other handled outcomes unlock the button. Retrofit callbacks return early once the fragment is
 * no longer added.
 */
package com.melvolia.southmoney.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvolia.southmoney.AppData;
import com.melvolia.southmoney.R;
import com.melvolia.southmoney.activity.GroupAddActivity;
import com.melvolia.southmoney.model.SouthMomentsListItem;
import com.melvolia.southmoney.network.HttpUtil;
import com.melvolia.southmoney.network.MyRetrofitError;
import com.melvolia.southmoney.network.RetrofitClient;
import com.melvolia.southmoney.utils.DialogUtils;
import com.melvolia.southmoney.utils.PictureUtils;
import com.melvolia.southmoney.utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.lang.reflect.Type;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 创建群
 */
public class GroupAddFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "GroupAddFragment";
    /**
     * Name and introduction are captured when Create is tapped and read again by CreateGroupTask
     * after the upload, so edits made during the upload are not sent.
     */
    private String mGroupName;
    private String mGroupIntroduction;
    /**
     * Set in onAttach and null after onDetach; it is used for the dialog, the picture helper, the
     * progress dialog and finishing the screen.
     */
    private AppCompatActivity mActivity;
    private CircleImageView mImageViewAvatar;
    private EditText mEditTextName;
    private EditText mEditTextIntroduction;
    private Button mButtonCreate;
    private Button mButtonPhotos;
    private Button mButtonCamera;
    private Button mButtonCancel;
    private TextView mTextViewTitle;
    private View mDialogView;
    private DialogUtils mDialog;
    private PictureUtils mPictureUtils;
    /**
     * Cropped avatar file from the photo-zoom result; null means no avatar, which selects the
     * direct-request branch in createGroup.
     */
    private File f;
    private ImageView mActionBack;
    private TextView mActionTitle;

    public static GroupAddFragment newInstance() {
        GroupAddFragment fragment = new GroupAddFragment();
        Bundle  args     = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Casts to GroupAddActivity, so attaching to any other activity throws
        // ClassCastException.
        mActivity = (GroupAddActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs after onAttach, so mActivity is already set when the dialog helper is
        // built.
        mDialog = new DialogUtils(getContext(), mActivity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_group_add, container, false);
        mActionBack          = (ImageView) view.findViewById(R.id.action_back);
        mActionTitle         = (TextView)  view.findViewById(R.id.action_title);
        mImageViewAvatar     = (CircleImageView) view.findViewById(R.id.group_add_image_avatar);
        mEditTextName        = (EditText) view.findViewById(R.id.group_add_et_name);
        mEditTextIntroduction= (EditText) view.findViewById(R.id.group_add_et_introduction);
        mButtonCreate        = (Button) view.findViewById(R.id.group_add_btn_create);
        setActionBar();
        // The picture helper is tied to the avatar view; the camera, gallery and crop cases in
        // onClick and onActivityResult all depend on it.
        mPictureUtils = new PictureUtils(mActivity, mImageViewAvatar);
        // This fragment handles clicks for the avatar, the Create button and, once the dialog is
        // shown, the three dialog buttons, all through one onClick switch.
        mImageViewAvatar.setOnClickListener(this);
        mButtonCreate.setOnClickListener(this);
        return view;
    }

    private void setActionBar(){
        mActionBack.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionHome();
                    }
                }
        );
        mActionTitle.setText(getActivity().getResources().getString(R.string.manager_action_add_title));
    }


    @Override
    public void onClick(View v) {
        // Dispatch is by view id; the dialog ids are only wired after dialogEvent has run, and an
        // unknown id does nothing.
        switch (v.getId()) {
            case R.id.group_add_image_avatar:
                getGroupAvatarUrl();
                break;
            case R.id.group_add_btn_create:
                createGroup();
                break;
            case R.id.dialog_camera:
                mDialog.dismiss();
                startActivityForResult(mPictureUtils.openCamera(), PictureUtils.SELECT_CAMERA);
                break;
            case R.id.dialog_photos:
                mDialog.dismiss();
                // A gallery result arrives as SELECT_PICTURE. Either source ends in a crop request
                // whose result comes back as RESULT_REQUEST_CODE.
                startActivityForResult(Intent.createChooser(mPictureUtils.openPicture(), "选择图片"), PictureUtils.SELECT_PICTURE);
                break;
            case R.id.dialog_cancel:
                mDialog.dismiss();
                break;
        }
    }

    private void getGroupAvatarUrl() {
        // showDialog must run first so that mDialogView exists when dialogEvent looks up the title
        // and buttons.
        mDialogView = mDialog.showDialog();
        dialogEvent("选择群头像");
    }

    private void dialogEvent(String title) {
        mTextViewTitle = (TextView) mDialogView.findViewById(R.id.dialog_title);
        mButtonCamera = (Button) mDialogView.findViewById(R.id.dialog_camera);
        mButtonPhotos = (Button) mDialogView.findViewById(R.id.dialog_photos);
        mButtonCancel = (Button) mDialogView.findViewById(R.id.dialog_cancel);
        mTextViewTitle.setText(title);
        mButtonCamera.setOnClickListener(this);
        mButtonPhotos.setOnClickListener(this);
        mButtonCancel.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PictureUtils.SELECT_PICTURE:// 从相册中选择图片
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = mPictureUtils.getUriFromPicture(data);
                    startActivityForResult(mPictureUtils.startPhotoZoom(uri), PictureUtils.RESULT_REQUEST_CODE);
                } else {
                    // Cancelling the gallery shows a retry toast, while cancelling the camera,
                    // below, does nothing.
                    Toast.makeText(AppData.getContext(), "请重新选择图片", Toast.LENGTH_SHORT).show();
                }
                break;
            case PictureUtils.SELECT_CAMERA:// 相机出照片
                mDialog.dismiss();
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = mPictureUtils.getUriFromCamera();
                    startActivityForResult(mPictureUtils.startPhotoZoom(uri), PictureUtils.RESULT_REQUEST_CODE);
                }
                break;
            case PictureUtils.RESULT_REQUEST_CODE:// photoZoom
                if (resultCode == Activity.RESULT_OK) {
                    // A crop result with no data intent leaves f unchanged, so an earlier avatar,
                    // if any, stays selected.
                    if (data != null) {
                        f = mPictureUtils.getBitmapPhotoZoom();
                    } else {
                        Toast.makeText(AppData.getContext(), "请使用相册里选择", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /*
     * 创建群
     */
    private void createGroup() {
        // Disabled at once so a double tap cannot send two requests; server flags "1" and "2", a
        // failed request or upload and an empty name enable it again.
        mButtonCreate.setEnabled(false);
        mGroupName = mEditTextName.getText().toString();
        mGroupIntroduction = mEditTextIntroduction.getText().toString();
        // The empty-name check decides both branches: an empty name reaches the toast in the else
        // branch whether or not an avatar was chosen. With a name and no avatar, the request goes
        // out at once; with an avatar, the upload runs first.
        if (f == null && mGroupName != null && !mGroupName.equals("")) {
            Log.e(TAG, "FILE==null");
            // Arguments are the action name, group name, introduction, stored user id, an empty
            // string and an empty image slot; CreateGroupTask fills that last slot with the
            // uploaded path.
            new RetrofitClient().southMoneyService().createTransGroup("CreateMyGroup", mGroupName, mGroupIntroduction, SharedPreferencesUtils.getUserId(), "", "", new Callback<SouthMomentsListItem>() {
                @Override
                public void success(SouthMomentsListItem southMomentsListItem, Response response) {
                    // Skips all UI work if the fragment left its activity while the request was in
                    // flight, since getString and the views need it attached.
                    if (!isAdded()) return;
                    Log.e(TAG, getString(R.string.success));
                    // Only "0", "1" and "2" are handled; for any other flag nothing is re-enabled.
                    switch (southMomentsListItem.getResult().getError_flag()) {
                        case "0":
                            // The stored count is a string: "2" becomes 3 and is saved back as
                            // "3", and apply persists the change.
                            Integer createNumber = Integer.valueOf(SharedPreferencesUtils.getCreateNumber()) + 1;
                            SharedPreferencesUtils.setCreateNumber(createNumber.toString());
                            SharedPreferencesUtils.apply();
                            // Locks every input so the finished form cannot be resubmitted before
                            // the activity closes.
                            GroupAddFragment.this.success();
                            actionHome();
                            break;
                        case "1":
                            // Flag "1" appends the network-error text to the server message, while
                            // flag "2" shows the message alone.
                            mButtonCreate.setEnabled(true);
                            Toast.makeText(getActivity(), southMomentsListItem.getResult().getMsg() + "," + getString(R.string.toast_net_error), Toast.LENGTH_SHORT).show();
                            break;
                        case "2":
                            mButtonCreate.setEnabled(true);
                            Toast.makeText(getActivity(), southMomentsListItem.getResult().getMsg(), Toast.LENGTH_SHORT).show();
                            break;
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    if (!isAdded()) return;
                    Log.e(TAG, getString(R.string.failure));
                    // MyRetrofitError.error handles the error with the activity and tag, then
                    // failure() re-enables all inputs, not only the button.
                    MyRetrofitError.error(error, mActivity, TAG);
                    GroupAddFragment.this.failure();
                }
            });
        } else {
            if (mGroupName != null && !mGroupName.equals("")) {
                // These arguments become params[0..2] in doInBackground: the file path, the MIME
                // type "image/png" and "2", all passed on to HttpUtil.postFileToURL.
                new CreateGroupTask().execute(f.getPath(), "image/png", "2");
            } else {
                mButtonCreate.setEnabled(true);
                Toast.makeText(getActivity(), getString(R.string.toast_group_name_null), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void actionHome() {
        // Finishes the host activity with a closing animation; it is called from the back arrow
        // and after a successful create.
        mActivity.finish();
        mActivity.overridePendingTransition(R.anim.activity_close_enter,R.anim.activity_close_exit);
    }

    /**
     * 上传图片
     */
    private class CreateGroupTask extends AsyncTask<String, Void, String> {

        /**
         * Created when the task object is built, so the progress dialog appears as soon as
         * createGroup constructs the task, before execute.
         */
        private ProgressDialog pd =
                ProgressDialog.show(mActivity, "正在上传...", "系统正在处理您的请求");

        public CreateGroupTask() {
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the UI thread; onPostExecute treats the returned string as either the
            // upload failure text or a JSON response.
            return HttpUtil.postFileToURL(new File(params[0]), params[1], params[2]);

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissed first so that the dialog closes on every outcome below.
            pd.dismiss();

            // The failure text is compared literally; any other string is parsed as a
            // SouthMomentsListItem whose msg holds the uploaded image path.
            if (!s.equals("图片上传失败")) {
                Gson gson = new Gson();
                Type type = new TypeToken<SouthMomentsListItem>() {
                }.getType();
                SouthMomentsListItem southMomentsListItem = gson.fromJson(s, type);
                String path = southMomentsListItem.getResult().getMsg();
                // A null msg means no path came back, so the form is unlocked through failure()
                // instead of sending the create request.
                if (path != null) {
                    // Same request as the no-avatar branch in createGroup, with the uploaded path
                    // in place of the empty image argument.
                    new RetrofitClient().southMoneyService().createTransGroup("CreateMyGroup", mGroupName, mGroupIntroduction, SharedPreferencesUtils.getUserId(), "", path, new Callback<SouthMomentsListItem>() {
                        @Override
                        public void success(SouthMomentsListItem southMomentsListItem, Response response) {
                            if (!isAdded()) return;
                            Log.e(TAG, "success");
                            switch (southMomentsListItem.getResult().getError_flag()) {
                                case "0":
                                    Integer createNumber = Integer.valueOf(SharedPreferencesUtils.getCreateNumber()) + 1;
                                    SharedPreferencesUtils.setCreateNumber(createNumber.toString());
                                    SharedPreferencesUtils.apply();
                                    GroupAddFragment.this.success();
                                    actionHome();
                                    break;
                                case "1":
                                    mButtonCreate.setEnabled(true);
                                    Toast.makeText(getActivity(), southMomentsListItem.getResult().getMsg() + "," + getString(R.string.toast_net_error), Toast.LENGTH_SHORT).show();
                                    break;
                                case "2":
                                    mButtonCreate.setEnabled(true);
                                    Toast.makeText(getActivity(), southMomentsListItem.getResult().getMsg(), Toast.LENGTH_SHORT).show();
                                    break;
                            }

                        }

                        @Override
                        public void failure(RetrofitError error) {
                            if (!isAdded()) return;
                            Log.e(TAG, "failure");
                            MyRetrofitError.error(error, mActivity, TAG);
                            GroupAddFragment.this.failure();
                        }
                    });
                } else {
                    Toast.makeText(mActivity, "图片上传失败", Toast.LENGTH_SHORT).show();
                    failure();
                }

            } else {
                // Only the button is re-enabled here, because the tap never disabled the other
                // inputs.
                Toast.makeText(mActivity, "图片上传失败", Toast.LENGTH_SHORT).show();
                mButtonCreate.setEnabled(true);
            }
        }
    }

    /**
     * Disables the avatar, both text fields and Create after flag "0", just before actionHome
     * closes the screen.
     */
    private void success() {
        mImageViewAvatar.setEnabled(false);
        mEditTextName.setEnabled(false);
        mEditTextIntroduction.setEnabled(false);
        mButtonCreate.setEnabled(false);
    }

    /**
     * Re-enables all four inputs; after a request failure only the button had been disabled by the
     * tap, so the other three calls change nothing.
     */
    private void failure() {
        mImageViewAvatar.setEnabled(true);
        mEditTextName.setEnabled(true);
        mEditTextIntroduction.setEnabled(true);
        mButtonCreate.setEnabled(true);
    }
}
