/*
 * Builds intents for taking a photo, picking an image and cropping it. It then reads the crop
 * result into an ImageView and saves it as a PNG under a southmoney/image folder on external
 * storage. The calls share instance state: openCamera sets mTempFileName, which getUriFromCamera
 * reuses, and startPhotoZoom sets tempUri, which getBitmapPhotoZoom reads. Each getter must
 * therefore follow its matching builder on the same instance.
 */
package com.melvolia.southmoney.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PictureUtils {

    private static final String TAG = "PictureUtils";

    public static final int SELECT_PICTURE = 15;

    public static final int SELECT_CAMERA = 16;

    public static final int RESULT_REQUEST_CODE = 17;

    private Activity mActivity;

    private ImageView mImageView;

    private File f;

    private String mSavePath = Environment.getExternalStorageDirectory() + "/southmoney/image";

    public static final int MAX_FILE_SIZE = 100*1024*1024;

    private String mTempFileName;

    private String mPhotoPath;

    private Uri tempUri;
    public PictureUtils(Activity activity, ImageView iv) {

        mActivity = activity;
        mImageView = iv;
    }

    private String getFileName() {
        // File names have one-second resolution, so two calls within the same second return the
        // same name.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Date date = new Date(System.currentTimeMillis());
        return format.format(date) + ".png";
    }

    /**
     * Only the File object is built here; no file is created on disk.
     */
    protected File createImageFile() throws IOException {
        mTempFileName = getFileName();
        return new File(photoPath() + "/" + mTempFileName);
    }

    @SuppressLint("SdCardPath")
    public String photoPath(){
        // The folder is created only when storage is mounted, but the path is returned either way,
        // so callers may get a directory that does not exist.
        if(hasSdcard()){
            File path = new File(mSavePath);
            if(!path.exists()){
                path.mkdirs();
            }
        }
        return mSavePath;
    }

    /**
     * Check if this device has SD card
     * @return true if has, otherwise return false
     */
    public boolean hasSdcard(){
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            return true;
        }else{
            // Besides returning false, this shows a toast whenever storage is not mounted, so
            // photoPath shows it too.
            Toast.makeText(mActivity, "读取SD出错", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    public Intent openCamera(){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // The camera is told to write its image to the timestamped file; if building that File
            // throws, the intent is still returned without an output target.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(createImageFile()));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return intent;
    }

    public Intent openPicture() {
        Intent intent;
        // Below KitKat a generic GET_CONTENT chooser is used; from KitKat on, the picker reads the
        // external images collection.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT){
            intent= new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
        }else{
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
        }
        return intent;
    }

    public Uri getUriFromCamera(){
        // This uses mTempFileName from the last openCamera call; before any such call it is null,
        // and the path ends in "null".
        return Uri.fromFile(new File(photoPath() + "/" + mTempFileName));
    }

    public Uri getUriFromPicture(Intent data){
        return data.getData();
    }


    //处理图像：根据uri构造裁切图像的Intent，裁切结果写入tempUri

    public Intent startPhotoZoom(Uri uri) {
        // The crop output gets its own timestamped name, and getBitmapPhotoZoom later reads from
        // this same URI.
        tempUri = Uri.parse("file://" + mSavePath + "/" +getFileName());

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的Intent中设置显示的view可以剪切
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX outputY 是剪切的配置
        intent.putExtra("outputX", 300);
        // Together with the 1:1 aspect ratio, the crop produces a square image 300 pixels on a
        // side.
        intent.putExtra("outputY", 300);

        intent.putExtra("return-data", true);

        // 缩放
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
        // 图片格式
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection

        return intent;
    }

    public File getBitmapPhotoZoom() {

        // The saved copy gets a fresh timestamped name, separate from the crop file, and is
        // returned even if nothing was written to it.
        f = new File(photoPath() + "/" + getFileName());

        try {
            InputStream in = mActivity.getContentResolver().openInputStream(tempUri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            // A null bitmap from a failed decode still goes to the ImageView, clearing it, but it
            // is not saved.
            mImageView.setImageBitmap(bitmap);
            if (bitmap != null) {
                saveMyBitmap(bitmap);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return f;
    }

    private void saveMyBitmap(Bitmap bitmap) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
