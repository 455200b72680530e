/*
 * Lets the user write a text post for a group, optionally with one image taken by the camera or
 * picked from the gallery, and sends it to the server. The camera icon opens a dialog whose
 * buttons start the camera or the gallery picker, and onActivityResult turns either result into
 * mImageFile and a preview in mImageViewPhoto. mImageFile is the shared state that issueComment
 * reads: when set, AddTalkTask uploads the file first and then calls addTalk with the path the
 * server returns; when null, addTalk is called at once with an empty image path. CurrentPhotoPath
 * and CapturedImageURI are saved and restored across recreation so a camera result still finds its
 * file.
 */
package com.melvolia.southmoney.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvolia.southmoney.R;
import com.melvolia.southmoney.model.SouthMomentsListItem;
import com.melvolia.southmoney.network.HttpUtil;
import com.melvolia.southmoney.network.MyRetrofitError;
import com.melvolia.southmoney.network.RetrofitClient;
import com.melvolia.southmoney.utils.DialogUtils;
import com.melvolia.southmoney.utils.PictureUtils;
import com.melvolia.southmoney.utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 我的-动弹-发布评论
 *
 */
public class MomentsCommentActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "MomentsCommentActivity";

	private Button mActionIssue;
	private ImageView mActionClose;
	private TextView mActionTitle;
	private Button mButtonCamera, mButtonPhotos, mButtonCancel;
	private View mDialogView;
	private TextView mTextViewTitle;
	/**
	 * Group id taken from the "groupId" extra in onCreate and sent unchanged with every addTalk
	 * call; it is null when the extra is absent.
	 */
	private String mGroupId;
	/**
	 * Picker dialog: transformPhoto shows it, and each of its three buttons dismisses it before
	 * acting.
	 */
	private DialogUtils mDialog;
	private ImageView mImageViewPhoto;
	private EditText mEditTextContent;
	private ImageView mImageViewCamera;
	//获取用户的输入的值
	private String mContent;
	//拍照的图片存储位置
	private static final String SAVE_PATH = Environment.getExternalStorageDirectory() + "/southmoney/image";
	//图片的路径
	private String CurrentPhotoPath;
	//保存拍摄照片Uri的键
	private static final String CAPTURE_PHOTO_URI_KEY = "mCaptureImageUri";
	//拍摄照片的URI路径
	private Uri CapturedImageURI;
	/**
	 * Image to attach to the post; null means a text-only post. Set by both the camera and the
	 * gallery result paths, and cleared when a picked image cannot be decoded.
	 */
	private File mImageFile;
	private static final String CAPTURE_PHOTO_PATH_KEY = "mCurrentPhotoPath";

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 保持当前的每一个照片的路径，针对不同的照片
		if (CurrentPhotoPath != null) {
			// Keeps the pending photo path and URI so the camera result (SELECT_CAMERA) can still
			// find its file if the activity is recreated while the camera app is in front.
			outState.putString(CAPTURE_PHOTO_PATH_KEY, CurrentPhotoPath);
		}
		if (CapturedImageURI != null) {
			outState.putString(CAPTURE_PHOTO_URI_KEY, CapturedImageURI.toString());
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Gives back the path and URI saved by onSaveInstanceState, so the SELECT_CAMERA branch of
	 * onActivityResult can still read the pending file through getCurrentPhotoPath after the
	 * activity was recreated.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restore state members from saved instance
		if (savedInstanceState.containsKey(CAPTURE_PHOTO_PATH_KEY)) {
			setCurrentPhotoPath(savedInstanceState.getString(CAPTURE_PHOTO_PATH_KEY));
		}
		if (savedInstanceState.containsKey(CAPTURE_PHOTO_URI_KEY)) {
			setCapturedImageURI(Uri.parse(savedInstanceState.getString(CAPTURE_PHOTO_URI_KEY)));
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	public String getCurrentPhotoPath() {
		return CurrentPhotoPath;
	}

	public void setCurrentPhotoPath(String currentPhotoPath) {
		CurrentPhotoPath = currentPhotoPath;
	}

	public Uri getCapturedImageURI() {
		return CapturedImageURI;
	}

	public void setCapturedImageURI(Uri capturedImageURI) {
		CapturedImageURI = capturedImageURI;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moments);

		mDialog = new DialogUtils(this, this);
		Intent intent = getIntent();
		mGroupId = intent.getStringExtra("groupId");

		mActionClose = (ImageView) findViewById(R.id.action_back);
		mActionTitle = (TextView) findViewById(R.id.action_title);
		mActionIssue = (Button) findViewById(R.id.action_btn);
		mEditTextContent = (EditText) findViewById(R.id.comment_tv_content);
		mImageViewPhoto = (ImageView) findViewById(R.id.comment_image_photo);
		mImageViewCamera = (ImageView) findViewById(R.id.comment_btn_camera);
		setActionbar();
        //打开相册或者相机
		mImageViewCamera.setOnClickListener(this);
	}

	private void setActionbar() {
		mActionClose.setImageResource(R.mipmap.ic_close_white_24dp);
		mActionTitle.setText(getResources().getString(R.string.moments_comment_iv_title));
		mActionIssue.setText(getResources().getString(R.string.issue));
		mActionIssue.setVisibility(View.VISIBLE);
		mActionClose.setOnClickListener(this);
		mActionIssue.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, including a cancelled pick, only shows a toast, and an
		// image chosen earlier stays attached.
		if (resultCode != RESULT_OK) {
			Toast.makeText(MomentsCommentActivity.this, "请重新选择", Toast.LENGTH_SHORT).show();
		} else {
			switch (requestCode) {
				// SELECT_PICTURE is the gallery picker started from the dialog_photos button;
				// SELECT_CAMERA is the camera started in openCamera.
				case PictureUtils.SELECT_PICTURE://从相册得到图片
					if (data != null) {
						getBitmapFromGalleryData(data, MomentsCommentActivity.this);

					}
					break;
				case PictureUtils.SELECT_CAMERA://打开相机，拍照
					// The camera app wrote its picture to the file passed as EXTRA_OUTPUT in
					// openCamera; the media-scan broadcast makes it visible in the gallery, and
					// that same file becomes the attachment unchanged.
					mImageFile = addPhotoToGallery();//得到拍摄的图片
					setFullImageFromFilePath(getCurrentPhotoPath(), mImageViewPhoto);//显示拍摄的图片
					break;
				default:
					break;
			}
		}
	}
	/**
	 * Saved Take Photos
	 */
	protected File addPhotoToGallery() {
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File f = new File(getCurrentPhotoPath());
		Uri contentUri = Uri.fromFile(f);
		mediaScanIntent.setData(contentUri);
		this.sendBroadcast(mediaScanIntent);
		return f;
	}

	/**
	 * 加载拍摄的大图
	 */
	private Bitmap setFullImageFromFilePath(String imagePath, ImageView imageView) {
		imageView.getWidth();
		imageView.getHeight();

		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		// The first decode only reads the bounds; the real decode below uses inSampleSize 4, which
		// divides each side by 4, so a 4000x3000 photo becomes a 1000x750 bitmap. decodeFile
		// returns null when the file cannot be decoded, yet the view is still made visible.
		bmOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, bmOptions);
		bmOptions.inJustDecodeBounds = false;
		int scaleFactor = 4;
		bmOptions.inSampleSize = scaleFactor;
		bmOptions.inPurgeable = true;

		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, bmOptions);
		imageView.setVisibility(View.VISIBLE);
		imageView.setImageBitmap(bitmap);
		return bitmap;
	}

	/**
	 * 从图库得到图片
	 */
	public void getBitmapFromGalleryData(Intent data, Context context) {
		// Resolves the picked content URI to a file path through the MediaStore DATA column, then
		// decodes that file at reduced size for the preview.
		Uri selectedImage = data.getData();
		String[] filePathColumn = {MediaStore.Images.Media.DATA};
		Cursor cursor = context.getContentResolver().query(
				selectedImage, filePathColumn, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			cursor.close();
			// The picked image is not uploaded from its own location: a new PNG named from the
			// timestamp (yyyyMMdd_HHmmss.png) under SAVE_PATH is written by saveMyBitmap below.
			mImageFile = new File(photoPath() + "/" + getFileName() + ".png");//重命名用户相册选择的图片
			Bitmap bitmap = setFullImageFromFilePath(picturePath, mImageViewPhoto);

			// A pick with no readable file (no path from the provider) attaches nothing.
			if (bitmap == null) {
				mImageFile = null;
				Toast.makeText(MomentsCommentActivity.this, "请重新选择", Toast.LENGTH_SHORT).show();
				return;
			}
			// Writes the downsampled preview bitmap, not the original picture, so the uploaded
			// gallery image is the reduced copy.
			saveMyBitmap(bitmap);

		}

	}
	/**保存图片到本地*/
	private void saveMyBitmap(Bitmap bitMap) {
		// A failed write is only printed; mImageFile stays set and will still be uploaded.
		try {
			//以文件流的方式保存
			FileOutputStream fos = new FileOutputStream(mImageFile);
			//把bitmap压缩
			bitMap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View v) {
		// One listener serves the action-bar buttons, the camera icon and the three dialog
		// buttons, since dialogEvent registers this activity on each of them.
		switch (v.getId()) {
			case R.id.action_back:
				actionHome();
				break;
			case R.id.action_btn:
				//发布
				issueComment();
				break;
			case R.id.comment_btn_camera:
				//选择图片
				transformPhoto();
				break;
			case R.id.dialog_camera://照相机
				mDialog.dismiss();
				openCamera();
				break;
			case R.id.dialog_photos://相册
				mDialog.dismiss();
				//处理当前android版本
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					//4.4之前的版本使用ACTION_GET_CONTENT
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(Intent.createChooser(intent, "选择图片"), PictureUtils.SELECT_PICTURE);

				} else {
					//			调用系统相册
					Intent intentKitkat =
							new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intentKitkat.setType("image/*");
					startActivityForResult(Intent.createChooser(intentKitkat, "选择图片"), PictureUtils.SELECT_PICTURE);
				}
				break;
			case R.id.dialog_cancel://取消
				mDialog.dismiss();
				break;
		}
	}
	private String getFileName() {
		// The name has one-second resolution, so two images created within the same second get the
		// same file name.
		return new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	}
	//拍照
	protected File createImageFile() throws IOException {
		String timeStamp = getFileName();
		String imageFileName = "JPEG_" + timeStamp + ".jpg";
		File image = new File(photoPath() + "/" + imageFileName);
		// Stores a "file:"-prefixed path; openCamera overwrites it right away with the plain path
		// taken from the Uri.
		setCurrentPhotoPath("file:" + image.getAbsolutePath());
		return image;
	}

	/**
	 * Gives up with a toast when the device has no camera feature, and returns without a message
	 * when no app can handle ACTION_IMAGE_CAPTURE.
	 */
	private void openCamera() {
		// 调用系统照相机
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA)) {
			Toast.makeText(this,
					"This device does not have a camera.",
					Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intentCamera = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断是否有可处理拍照的应用
		File photoFile = null;
		if (intentCamera.resolveActivity(getPackageManager()) != null) {

			try {
				photoFile = createImageFile();
			} catch (IOException ex) {
				Toast toast = Toast
						.makeText(this,
								"There was a problem saving the photo...",
								Toast.LENGTH_SHORT);
				toast.show();
			}
			if (photoFile != null) {
				Uri photoURI = Uri.fromFile(photoFile);
				setCapturedImageURI(photoURI);
				// Uri.fromFile(...).getPath() yields the absolute path without the "file:" scheme,
				// which is the form new File and decodeFile need in onActivityResult.
				setCurrentPhotoPath(photoURI.getPath());
				// EXTRA_OUTPUT makes the camera app save the full-size picture into photoFile,
				// which is why no bitmap is read from the result intent.
				intentCamera.putExtra(MediaStore.EXTRA_OUTPUT,
						getCapturedImageURI());
				startActivityForResult(intentCamera, PictureUtils.SELECT_CAMERA);
			}
		}
	}
	//得到本地的图片保存路径
	public String photoPath() {
		// The directory is created only when storage is mounted, but SAVE_PATH is returned either
		// way.
		if (hasSdcard()) {
			File file = new File(SAVE_PATH);
			if (!file.exists()) {
				file.mkdirs();
			}
		}
		return SAVE_PATH;
	}
	/**
	 * return boolean
	 * 判断是否有SD卡
	 */
	public boolean hasSdcard() {
		boolean status;
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			status = true;
		} else {
			status = false;
			// Besides returning false, warns the user, so every photoPath call on unmounted
			// storage shows this toast.
			Toast.makeText(this, "读取SD出错", Toast.LENGTH_SHORT).show();
		}
		return status;
	}

	public void actionHome() {
		finish();
		overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
	}

	/**
	 * 弹出选择图片的对话框
	 */
	public void transformPhoto() {
		// showDialog must run before dialogEvent, because dialogEvent looks up the title and
		// buttons inside the returned mDialogView.
		mDialogView = mDialog.showDialog();
		dialogEvent(getResources().getString(R.string.dialog_title_moments));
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

	/**
	 * 发布动弹
	 */
	public void issueComment() {
		//写评论或者拍摄图片
		mContent = mEditTextContent.getText().toString();
		if (mImageFile != null && !mContent.equals("")) {            //有图片和内容
			// The arguments are the file path, the MIME type and the flag, in the order
			// doInBackground reads them. A camera photo is a JPEG; a picked image is saved as PNG.
			new AddTalkTask().execute(mImageFile.getPath(), mImageFile.getName().endsWith(".jpg") ? "image/jpeg" : "image/png", "1");
		} else if (mImageFile == null && !mContent.equals("")) {            //有内容没有图片
			new RetrofitClient().southMoneyService()
					.addTalk("AddTalk", mContent, SharedPreferencesUtils.getUserId(), mGroupId, "", new Callback<SouthMomentsListItem>() {
				@Override
				public void success(SouthMomentsListItem momentsListItem, Response response) {
					// Error flag "0" sets RESULT_OK for the caller and closes the screen; "1"
					// shows the failure toast; any other value is ignored without feedback.
					switch (momentsListItem.getResult().getError_flag()) {
						case "0":
							setResult(RESULT_OK);
							actionHome();
							Toast.makeText(MomentsCommentActivity.this,
									getResources().getString(R.string.moments_comment_success), Toast.LENGTH_SHORT).show();
							break;
						case "1":
							Toast.makeText(MomentsCommentActivity.this,
									getResources().getString(R.string.moments_comment_failure), Toast.LENGTH_SHORT).show();
							break;
						default:
							break;
					}
				}

				@Override
				public void failure(RetrofitError error) {
					MyRetrofitError.error(error, MomentsCommentActivity.this, TAG);
				}
			});
		} else {
			Toast.makeText(this, getResources().getString(R.string.moments_comment_toast_comment_null), Toast.LENGTH_SHORT).show();
		}
	}

	//发布动弹图片的异步任务
	private class AddTalkTask extends AsyncTask<String, Void, String> {

		private ProgressDialog mProgressDialog;

		public AddTalkTask() {
			// The progress dialog appears when the task is constructed in issueComment, on the UI
			// thread, and stays up until onPostExecute dismisses it.
			mProgressDialog = ProgressDialog.show(MomentsCommentActivity.this, "正在上传...", "系统正在处理您的请求");
		}

		@Override
		protected String doInBackground(String... params) {
			return HttpUtil.postFileToURL(new File(params[0]), params[1], params[2]);//参数为filePath,文件类型,flag
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			mProgressDialog.dismiss();
			// The upload helper returns the same failure text shown in the toasts; any other reply
			// is parsed as a SouthMomentsListItem JSON object.
			if (!s.equals("图片上传失败")) {
				Gson gson = new Gson();
				Type type = new TypeToken<SouthMomentsListItem>() {
				}.getType();
				SouthMomentsListItem southMomentsListItem = gson.fromJson(s, type);
				// The msg field of the upload reply carries the server-side image path, which
				// becomes the image argument of the following addTalk call.
				String path = southMomentsListItem.getResult().getMsg();
				Log.e(TAG, "path:" + path);
				if (path != null) {
					new RetrofitClient().southMoneyService()
							.addTalk("AddTalk", mContent, SharedPreferencesUtils.getUserId(), mGroupId, path, new Callback<SouthMomentsListItem>() {
						@Override
						public void success(SouthMomentsListItem momentsListItem, Response response) {
							switch (momentsListItem.getResult().getError_flag()) {
								case "0":
									setResult(RESULT_OK);
									actionHome();
									Toast.makeText(MomentsCommentActivity.this,
											getResources().getString(R.string.moments_comment_success), Toast.LENGTH_SHORT).show();
									break;
								case "1":
									Toast.makeText(MomentsCommentActivity.this,
											getResources().getString(R.string.moments_comment_failure), Toast.LENGTH_SHORT).show();
									break;
								default:
									break;
							}
						}

						@Override
						public void failure(RetrofitError error) {
							MyRetrofitError.error(error, MomentsCommentActivity.this, TAG);
						}
					});
				} else {
					Toast.makeText(MomentsCommentActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(MomentsCommentActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
