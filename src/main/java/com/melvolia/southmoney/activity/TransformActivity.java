/*
 * Shows a local image named by the intent's "path" extra and, when the upload menu action is
 * chosen, stores that file as the current cloud user's "avatar" and saves the user in the
 * background. The action bar's indeterminate spinner is shown while the upload runs and hidden
 * when it succeeds or fails. On a successful save the new avatar URL is cached in shared
 * preferences, and the same local path is handed back to the caller as a file URI with RESULT_OK.
 */
package com.melvolia.southmoney.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.melvolia.southmoney.AppData;
import com.melvolia.southmoney.R;
import com.melvolia.southmoney.utils.LogUtils;
import com.melvolia.southmoney.utils.SharedPreferencesUtils;
import com.squareup.picasso.Picasso;

import java.io.IOException;

public class TransformActivity extends AppCompatActivity {

    private static final String TAG = "TransformActivity";
    /**
     * Absolute path of the local image, read once in onCreate. It is the source for both the
     * displayed image and the upload, and it is echoed back in the result.
     */
    private String mPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView or the framework rejects it.
        // The spinner is then hidden until an upload starts.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_transform);
        setSupportProgressBarIndeterminateVisibility(false);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mPath = getIntent().getStringExtra("path");
        ImageView imageView = (ImageView) findViewById(R.id.image_transform);
        // The "file:" prefix makes Picasso treat the raw path as a local file URI.
        Picasso.with(this)
                .load("file:" + mPath)
                .into(imageView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_transform, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                actionHome();
                break;
            case R.id.action_upload:
                actionUpload();
                break;
            // Returning false for other items lets the framework keep dispatching them.
            default:
                returnValue = false;
                break;
        }

        return returnValue;
    }

    private void actionHome() {
        finish();
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
    }

    private void actionUpload() {
        setSupportProgressBarIndeterminateVisibility(true);
        final AVUser user = AVUser.getCurrentUser();
        if (user != null) {
            try {
                // The cloud file is named after the username. This call throws IOException when
                // the local file cannot be read, which the catch below turns into a toast.
                final AVFile file = AVFile.withAbsoluteLocalPath(user.getUsername(), mPath);
                user.put("avatar", file);
                user.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            setSupportProgressBarIndeterminateVisibility(false);
                            // The URL is read back from the saved user's "avatar" field, so it
                            // reflects the stored copy rather than the local path.
                            String url = user.getAVFile("avatar").getUrl();
                            SharedPreferencesUtils.setKeyProfileImageUrl(url);
                            SharedPreferencesUtils.apply();
                            LogUtils.e(TAG, "Upload url: " + url);

                            // 将处理过的图像的路径作为结果返回
                            Intent data = new Intent();
                            // The result carries the local path that was displayed, not the remote
                            // URL.
                            data.setData(Uri.parse("file://" + mPath));
                            setResult(RESULT_OK, data);
                            finish();
                        } else {
                            setSupportProgressBarIndeterminateVisibility(false);
                            Toast.makeText(AppData.getContext(), R.string.toast_net_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                setSupportProgressBarIndeterminateVisibility(false);
                Toast.makeText(this, "图片上传失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
