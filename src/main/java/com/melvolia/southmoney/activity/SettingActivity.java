/*
 * Hosts the settings UI: sets a layout with a container and adds a new SettingFragment to it on
 * first creation only.
 */
package com.melvolia.southmoney.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.melvolia.southmoney.R;
import com.melvolia.southmoney.fragment.SettingFragment;

public class SettingActivity extends BaseActivity {

    private static final String TAG = "SettingActivity";

    private Fragment mFragment;
    private FragmentManager fm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        fm = getSupportFragmentManager();

        // Fragment currently in the container, which is null on first creation and the restored
        // one after the activity is recreated.
        mFragment = fm.findFragmentById(R.id.container);
        // 集成SettingFragment; on a recreate the restored one stays
        if (savedInstanceState == null) {
            fm.beginTransaction().add(R.id.container, SettingFragment.newInstance()).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
