/*
 * Shows and edits the signed-in user's profile: avatar, name, sex and signature, all read from
 * SharedPreferencesUtils. Tapping a row either opens an editor screen for a result, shows a sex
 * picker that posts the choice to the server, or opens a camera/album dialog. The avatar path runs
 * through onActivityResult in two hops: a picked or shot image is sent to a crop screen, and the
 * cropped file is handed to UploadFileTask. The name and signature editors return with a request
 * code, and the new text is then reread from preferences rather than from the result intent.
 */
package com.melvolia.southmoney.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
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
import com.melvolia.southmoney.activity.TransformIntroductionActivity;
import com.melvolia.southmoney.activity.TransformNameActivity;
import com.melvolia.southmoney.activity.UserDetailActivity;
import com.melvolia.southmoney.model.SouthMomentsListItem;
import com.melvolia.southmoney.network.MyRetrofitError;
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

public class UserDataFragment extends Fragment implements View.OnClickListener {

	/**
	 * Passed to MyRetrofitError as the log tag for failed profile updates.
	 */
	private static final String TAG = "UserDataFragment";
	/**
	 * These codes must stay distinct from PictureUtils' avatar codes used in onClick
	 * and onActivityResult.
	 */
	private static final int RESULT_USER_NAME = 11;
	private static final int RESULT_USER_SIGNATURE = 12;
	
	/**
	 * Preference values for sex; anything other than FEMALE is shown as male.
	 */
	private static final String FEMALE = "1";
	private static final String MALE = "0";

	private AppCompatActivity mActivity;
	private ImageView mActionBack;
	private TextView mActionTitle;

	private RelativeLayout mLayoutAvatar;
	private CircleImageView mImageViewAvatar;
	
	private RelativeLayout mLayoutName;
	private RelativeLayout mLayoutSex;
	private RelativeLayout mLayoutSignature;
	private TextView mTextViewName;
	private TextView mTextViewSex;
	private TextView mTextViewSignature;

	private PictureUtils mPictureUtils;
	private View mDialogView;
	private DialogUtils mDialog;
	private TextView mTextViewTitle;
	private Button mButtonCamera;
	private Button mButtonPhotos;
	private Button mButtonCancel;
	
	/**
	 * Cropped avatar file; set in onActivityResult just before uploadFile reads it.
	 */
	private File mAvatarFile;
	private String result;

	public static UserDataFragment newInstance() {
		UserDataFragment fragment = new UserDataFragment();
		Bundle bundle = new Bundle();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a UserDetailActivity, or this cast throws ClassCastException.
		mActivity = (UserDetailActivity) activity;
	}

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a late Retrofit failure callback can see the screen is gone and skip the
        // error dialog.
        mActivity = null;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One dialog helper per fragment; changeAvatar reuses it each time and onClick dismisses
		// it.
		mDialog = new DialogUtils(getContext(), getActivity());
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user_data, container, false);
		mActionBack = (ImageView) view.findViewById(R.id.action_back);
		mActionTitle = (TextView) view.findViewById(R.id.action_title);
		
		mLayoutAvatar = (RelativeLayout) view.findViewById(R.id.userinfo_layout_avatar);
		mImageViewAvatar = (CircleImageView) view.findViewById(R.id.userinfo_image_avatar);
		
		mLayoutName = (RelativeLayout) view.findViewById(R.id.userinfo_layout_name);
		mTextViewName = (TextView) view.findViewById(R.id.userinfo_tv_name);
		mLayoutSex = (RelativeLayout) view.findViewById(R.id.userinfo_layout_sex);
		mTextViewSex = (TextView) view.findViewById(R.id.userinfo_tv_sex);
		mLayoutSignature = (RelativeLayout) view.findViewById(R.id.userinfo_layout_signature);
		mTextViewSignature = (TextView) view.findViewById(R.id.userinfo_tv_signature);
		
		mLayoutAvatar.setOnClickListener(this);
		mLayoutName.setOnClickListener(this);
		mLayoutSex.setOnClickListener(this);
		mLayoutSignature.setOnClickListener(this);
		
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Built here rather than in onCreateView because it needs both the attached activity and
		// the avatar view.
		mPictureUtils = new PictureUtils(mActivity, mImageViewAvatar);
        Picasso.with(mActivity)
                .load(SharedPreferencesUtils.getKeyProfileImageUrl())
                .placeholder(R.drawable.selector_ic_login)
                .error(R.drawable.selector_ic_login)
                .into(mImageViewAvatar);
		setActionBar();
		showUserInfo();
	}

	private void showUserInfo() {
		// With no name saved, the VIP number is shown in its place, so the row is never blank.
		if (SharedPreferencesUtils.getKeyName().equals("")) {
			mTextViewName.setText(SharedPreferencesUtils.getUserVipNumber());
		} else {
			mTextViewName.setText(SharedPreferencesUtils.getKeyName());
		}
		
		// Only the exact string "1" shows female; an empty or unknown value falls through to male.
		if (SharedPreferencesUtils.getUserSex().equals(FEMALE)) {
			mTextViewSex.setText(getString(R.string.female));
		} else {
			mTextViewSex.setText(getString(R.string.male));
		}
		
		mTextViewSignature.setText(SharedPreferencesUtils.getUserLabel());
	}

	private void setActionBar() {
		mActionTitle.setText(getResources().getString(R.string.userinfo_title));
		mActionBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				actionHome();
			}
		});
	}

	/**
	 * Handles both the profile rows and the avatar dialog's buttons, which dialogEvent points at
	 * this same listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.userinfo_layout_avatar:
			changeAvatar();
			break;
		case R.id.userinfo_layout_name:
			changeName();
			break;
		case R.id.userinfo_layout_sex:
			changeSex();
			break;
		case R.id.userinfo_layout_signature:
			changeSignature();
			break;
		case R.id.dialog_camera:
			mDialog.dismiss();
			Intent intentCamera = mPictureUtils.openCamera();
			// The camera's result arrives as SELECT_CAMERA, and onActivityResult then sends the
			// shot on to cropping.
			startActivityForResult(intentCamera, PictureUtils.SELECT_CAMERA);
			break;
		case R.id.dialog_photos:
			mDialog.dismiss();
			// The chooser wraps the album intent so the user can pick which gallery app handles
			// it.
			startActivityForResult(Intent.createChooser(mPictureUtils.openPicture(), "选择图片"),
					PictureUtils.SELECT_PICTURE);
			break;
		case R.id.dialog_cancel:
			mDialog.dismiss();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Avatar flow: the gallery and the camera both start the crop. A successful crop
		// uploads the cropped file. 11 and 12 return from the name and signature editors.
		switch (requestCode) {
		case PictureUtils.SELECT_PICTURE:
			if (resultCode == Activity.RESULT_OK) {
				Uri uri = mPictureUtils.getUriFromPicture(data);
				Intent intent = mPictureUtils.startPhotoZoom(uri);
				startActivityForResult(intent, PictureUtils.RESULT_REQUEST_CODE);
			} else {
				Toast.makeText(AppData.getContext(), "请重新选择图片", Toast.LENGTH_SHORT).show();
			}
			break;
		case PictureUtils.SELECT_CAMERA:
			// The camera output location is held by mPictureUtils, so data is not read here. A
			// cancelled camera wrote no photo, so nothing is cropped.
			if (resultCode == Activity.RESULT_OK) {
				Uri uri = mPictureUtils.getUriFromCamera();
				Intent intent = mPictureUtils.startPhotoZoom(uri);
				startActivityForResult(intent, PictureUtils.RESULT_REQUEST_CODE);
			}
			break;
		case PictureUtils.RESULT_REQUEST_CODE:
			if (resultCode == Activity.RESULT_OK) {
				// mAvatarFile must be set before uploadFile, which reads its path.
				mAvatarFile = mPictureUtils.getBitmapPhotoZoom();
				uploadFile();
			} else {
				Toast.makeText(AppData.getContext(), "请使用相册里选择", Toast.LENGTH_SHORT).show();
			}
			break;
		case RESULT_USER_NAME:
			if (resultCode == getActivity().RESULT_OK) {
				mTextViewName.setText(SharedPreferencesUtils.getKeyName());
			}
			break;
		case RESULT_USER_SIGNATURE:
			if (resultCode == getActivity().RESULT_OK) {
				mTextViewSignature.setText(SharedPreferencesUtils.getUserLabel());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Item 0 is male and item 1 is female; this order must match the switch on which below.
	 */
	private void changeSex() {
		CharSequence[] items = {getString(R.string.male), getString(R.string.female)};
		AlertDialog dialog = new AlertDialog.Builder(mActivity)
				.setTitle("请选择性别") 
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							changeSex(MALE);
							break;
						case 1:
							changeSex(FEMALE);
							break;
						}
					}
				})
				.create();
        dialog.show();
	}
	
	/**
	 * Posts one field, "Sex", to the server; the local preference changes only after the server's
	 * reply.
	 */
	protected void changeSex(final String sex) {
		new RetrofitClient().southMoneyService()
				.changeUserInfo("UpdateUserInfoNew", SharedPreferencesUtils.getUserId(),
				"Sex", sex,
				new Callback<SouthMomentsListItem>() {

					@Override
					public void success(SouthMomentsListItem southMomentsListItem,
							Response response) {
						// Flag "1" shows the server's message and changes nothing; any flag other
						// than "1" or "0" is ignored.
						switch (southMomentsListItem.getResult().getError_flag()) {
						case "1":
							Toast.makeText(AppData.getContext(), 
									southMomentsListItem.getResult().getMsg(), 
									Toast.LENGTH_SHORT).show();
							break;
						case "0":
							// The preference and label are written only after the server accepts,
							// so the screen never shows a sex the server refused. The application
							// context serves when the screen has closed since.
							if (sex.equals(MALE)) {
								SharedPreferencesUtils.setUserSex(MALE);
								SharedPreferencesUtils.apply();
								mTextViewSex.setText(AppData.getContext().getString(R.string.male));
							} else if (sex.equals(FEMALE)) {
								SharedPreferencesUtils.setUserSex(FEMALE);
								SharedPreferencesUtils.apply();
								mTextViewSex.setText(AppData.getContext().getString(R.string.female));
							}
							break;
						}
					}

					@Override
					public void failure(RetrofitError error) {
						if (mActivity == null) return;
						MyRetrofitError.error(error, mActivity, TAG);
					}
				});
	}

	/**
	 * The current name is passed so the editor can start with it; a RESULT_OK under
	 * RESULT_USER_NAME rereads the saved name.
	 */
	private void changeName() {
		String name = mTextViewName.getText().toString();
		Intent intent = new Intent();
		intent.setClass(mActivity, TransformNameActivity.class);
		// Same "type" value as the signature editor gets in changeSignature.
		intent.putExtra("type", "2");
		intent.putExtra("name", name);
		startActivityForResult(intent, RESULT_USER_NAME);
	}

	private void changeSignature() {
		Intent intent = new Intent();
		intent.setClass(mActivity, TransformIntroductionActivity.class);
		intent.putExtra("type", "2");
		intent.putExtra("introduction", mTextViewSignature.getText().toString());
		startActivityForResult(intent, RESULT_USER_SIGNATURE);
	}

	// 修改头像可以选择相机或者相册
	public void changeAvatar() {
		mDialogView = mDialog.showDialog();
		dialogEvent("选择用户头像");
	}

	/**
	 * The views are looked up again on every call, since each showDialog may return a new view.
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
	
	public void actionHome() {
		// Closes the whole host activity with the close animation, not just this fragment.
		mActivity.finish();
		mActivity.overridePendingTransition(R.anim.activity_close_enter,
				R.anim.activity_close_exit);
	}
	
	private void uploadFile() {
		// Always sends the cropped file's path with type "image/png", whatever format the source
		// image had.
		new UploadFileTask(getActivity())
		.execute(mAvatarFile.getPath(), "image/png", "0");
	}
	
}
