/*
 * Edits one group's avatar, name and introduction. The group id comes from the arguments, and
 * loading() fills the three views from the server whenever the view is created. A single onClick
 * switch handles both the three rows and the buttons of the avatar dialog. An avatar change runs
 * through a chain of activity results: camera or gallery, then the crop screen, then uploadFile
 * with the cropped file. Name and introduction each go to an editor activity, and the text it
 * returns replaces the shown text. The host must be a GroupDetailActivity, held in mActivity from
 * attach until detach.
 */
package com.melvolia.southmoney.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvolia.southmoney.AppData;
import com.melvolia.southmoney.R;
import com.melvolia.southmoney.activity.GroupDetailActivity;
import com.melvolia.southmoney.activity.TransformIntroductionActivity;
import com.melvolia.southmoney.activity.TransformNameActivity;
import com.melvolia.southmoney.model.SouthMomentsListItem;
import com.melvolia.southmoney.network.RetrofitClient;
import com.melvolia.southmoney.task.UploadFileTask;
import com.melvolia.southmoney.utils.DialogUtils;
import com.melvolia.southmoney.utils.PictureUtils;
import com.melvolia.southmoney.utils.SharedPreferencesUtils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GroupDataFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "GroupDataFragment";
    /**
     * Request codes for the text editors. They must stay distinct from PictureUtils' codes, which the
     * picture flow uses in onActivityResult.
     */
    private static final int RESULT_TRANSFORM_NAME = 110;
    private static final int RESULT_TRANSFORM_INTRODUCTION = 120;

    private PictureUtils mPictureUtils;
    private DialogUtils mDialog;
    private View mDialogView;
    private ImageView mActionBack;
    private TextView mActionTitle;
    private RelativeLayout mLayoutAvatar;
    private RelativeLayout mLayoutName;
    private RelativeLayout mLayoutIntroduction;
    private CircleImageView mImageViewAvatar;
    private TextView mTextViewName;
    private TextView mTextViewIntroduction;
    private TextView mTextViewTitle;
    private Button mButtonCamera;
    private Button mButtonPhotos;
    private Button mButtonCancel;
    /**
     * Holds the cropped image file. It is set when the crop returns OK and read by uploadFile
     * right after.
     */
    private File f;
    /**
     * Set in onAttach and cleared in onDetach. PictureUtils and the Picasso load use it.
     */
    private ActionBarActivity mActivity;
    private String mGroupId;

    /**
     * Stores the group id under "groupId". onCreate reads it back, so the fragment must be built
     * through this method.
     */
    public static GroupDataFragment newInstance(String groupId) {

        Bundle args = new Bundle();
        args.putString("groupId", groupId);
        GroupDataFragment fragment = new GroupDataFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is any activity other than
        // GroupDetailActivity.
        mActivity = (GroupDetailActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGroupId = getArguments().getString("groupId");
        // The dialog helper is made once. changeGroupData shows it each time the avatar row is
        // tapped.
        mDialog = new DialogUtils(getContext(), getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_data, container, false);

        mActionBack = (ImageView) view.findViewById(R.id.action_back);
        mActionTitle = (TextView) view.findViewById(R.id.action_title);

        mLayoutAvatar = (RelativeLayout) view.findViewById(R.id.group_data_layout_avatar);
        mLayoutName = (RelativeLayout) view.findViewById(R.id.group_data_layout_name);
        mLayoutIntroduction = (RelativeLayout) view.findViewById(R.id.group_data_layout_introduction);

        mImageViewAvatar = (CircleImageView) view.findViewById(R.id.group_data_tv_avatar);
        mTextViewName = (TextView) view.findViewById(R.id.group_data_tv_name);
        mTextViewIntroduction = (TextView) view.findViewById(R.id.group_data_tv_introduction);

        mLayoutAvatar.setOnClickListener(this);
        mLayoutName.setOnClickListener(this);
        mLayoutIntroduction.setOnClickListener(this);
        // Built here because it needs the avatar view. It must exist before any dialog button is
        // pressed, since onClick and onActivityResult call it.
        mPictureUtils = new PictureUtils(mActivity, mImageViewAvatar);

        setActionBar();
        // Called after every view is found, because the callback writes straight into those views.
        loading();
        return view;
    }

    @Override
    public void onClick(View v) {

        // The dialog buttons reach this switch because dialogEvent registers this fragment as
        // their listener.
        switch (v.getId()) {
            case R.id.group_data_layout_avatar:
                changeGroupData();
                break;
            case R.id.group_data_layout_name:
                changeTransformName();
                break;
            case R.id.group_data_layout_introduction:
                changeTransformIntroduction();
                break;
            case R.id.dialog_camera:
                mDialog.dismiss();
                Intent intentCamera = mPictureUtils.openCamera();
                // Camera capture. A photo taken goes on to the crop step.
                startActivityForResult(intentCamera, PictureUtils.SELECT_CAMERA);
                break;
            case R.id.dialog_photos:
                mDialog.dismiss();
                Intent intentPhotos = mPictureUtils.openPicture();
                // Gallery pick through a chooser. It also goes on to the crop step.
                startActivityForResult(Intent.createChooser(intentPhotos, "选择图片"), PictureUtils.SELECT_PICTURE);
                break;
            case R.id.dialog_cancel:
                mDialog.dismiss();
                break;
        }
    }

    private void changeGroupData() {
        // showDialog returns the dialog's view. dialogEvent looks up the buttons in it, so the two
        // calls must stay in this order.
        mDialogView = mDialog.showDialog();
        dialogEvent("选择群头像");
    }

    /**
     * The views are looked up again each time the dialog is shown, because mDialogView is replaced
     * by every showDialog call.
     */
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

    protected void changeTransformName() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), TransformNameActivity.class);
        intent.putExtra("type", "1");
        // The current text is sent so the editor can start from it, together with "type" "1" and
        // the group id.
        intent.putExtra("name", mTextViewName.getText());
        intent.putExtra("groupId", mGroupId);
        startActivityForResult(intent, RESULT_TRANSFORM_NAME);
    }

    protected void changeTransformIntroduction() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), TransformIntroductionActivity.class);
        intent.putExtra("type", "1");
        intent.putExtra("introduction", mTextViewIntroduction.getText());
        intent.putExtra("groupId", mGroupId);
        startActivityForResult(intent, RESULT_TRANSFORM_INTRODUCTION);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PictureUtils.SELECT_PICTURE:
                // When the gallery returns OK, the image URI is read from the returned intent and
                // the crop screen starts under RESULT_REQUEST_CODE. A cancel shows a toast asking
                // to pick again.
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = mPictureUtils.getUriFromPicture(data);
                    Intent intent = mPictureUtils.startPhotoZoom(uri);
                    startActivityForResult(intent, PictureUtils.RESULT_REQUEST_CODE);
                } else {
                    Toast.makeText(AppData.getContext(), "请重新选择图片", Toast.LENGTH_SHORT).show();
                }
                break;
            case PictureUtils.SELECT_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    // For the camera result, the URI comes from mPictureUtils, not from the
                    // returned intent. A cancelled capture is ignored without a message.
                    Uri uri = mPictureUtils.getUriFromCamera();
                    Intent intent = mPictureUtils.startPhotoZoom(uri);
                    startActivityForResult(intent, PictureUtils.RESULT_REQUEST_CODE);
                }
                break;
            case PictureUtils.RESULT_REQUEST_CODE:
                // When the crop returns OK, the cropped file is taken from mPictureUtils and
                // uploaded. Any other result shows a toast pointing to the album.
                if (resultCode == Activity.RESULT_OK) {
                    f = mPictureUtils.getBitmapPhotoZoom();
                    uploadFile();
                } else {
                    Toast.makeText(AppData.getContext(), "请使用相册里选择", Toast.LENGTH_SHORT).show();
                }
                break;
            case RESULT_TRANSFORM_NAME:
                // The editors return their text under "name" and "introduction". data is read only
                // on RESULT_OK, so a cancelled edit keeps the old text.
                if (resultCode == Activity.RESULT_OK)
                    mTextViewName.setText(data.getStringExtra("name"));
                break;
            case RESULT_TRANSFORM_INTRODUCTION:
                if (resultCode == Activity.RESULT_OK)
                    mTextViewIntroduction.setText(data.getStringExtra("introduction"));
                break;
        }
    }

    /**
     * Passes the file path, the MIME type "image/png", "2" and the group id to UploadFileTask. f
     * must already be set, which is why this runs only after a successful crop.
     */
    private void uploadFile() {
        new UploadFileTask(getActivity())
                .execute(f.getPath(), "image/png", "2", mGroupId);
    }

    private void setActionBar() {
        mActionTitle.setText(getResources().getString(R.string.group_data_title));
        mActionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionHome();
            }
        });
    }

    protected void actionHome() {
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
    }

    /**
     * Sends the "SelectGroupInfo" action with the stored user id and this group's id.
     */
    private void loading() {
        new RetrofitClient()
                .southMoneyService()
                .getGroupInfo(
                        "SelectGroupInfo",
                        SharedPreferencesUtils.getUserId(),
                        mGroupId,
                        new Callback<SouthMomentsListItem>() {
                            @Override
                            public void success(SouthMomentsListItem southMomentsListItem, Response response) {
                                // Skips the update when the fragment is no longer attached, since
                                // the views and resources would be unavailable.
                                if (!isAdded()) return;
                                if (southMomentsListItem.getResult().getError_flag().equals("0")) {
                                    // The default avatar is shown as a placeholder while the image
                                    // loads and stays in place if the load fails.
                                    Picasso.with(mActivity)
                                            .load(southMomentsListItem.getGroupInfo().getImg())
                                            .error(R.mipmap.avatar)
                                            .placeholder(R.mipmap.avatar).into(mImageViewAvatar);
                                    mTextViewName.setText(southMomentsListItem.getGroupInfo().getGroupName());
                                    mTextViewIntroduction.setText(southMomentsListItem.getGroupInfo().getNote());
                                } else {
                                    // A non-"0" error_flag and a transport failure show the same
                                    // toast, and the views keep their layout text.
                                    Toast.makeText(getActivity(), getResources().getString(R.string.toast_net_error),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                if (!isAdded()) return;
                                Toast.makeText(getActivity(), getResources().getString(R.string.toast_net_error),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
    }
}
