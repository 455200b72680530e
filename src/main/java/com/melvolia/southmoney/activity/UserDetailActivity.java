/*
 * Hosts one fragment in R.id.container, chosen by the intent's "type" extra: either a user-data
 * fragment, or a user-info fragment for the "userId" extra. The fragment is added only on the
 * first create; after recreation the fragment manager restores the one already there.
 */
package com.melvolia.southmoney.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.melvolia.southmoney.R;
import com.melvolia.southmoney.fragment.UserDataFragment;
import com.melvolia.southmoney.fragment.UserFragment;

public class UserDetailActivity extends BaseActivity {
    private static final String TAG = "UserDetailActivity";
    private FragmentManager fm;
    private Fragment mFragment;
    private String mType;
    /**
     * Passed only to the user-info fragment.
     */
    private String mUserId;
    public static final String TYPE_USER_DATA = "userData";
    public static final String TYPE_USER_INF0 = "userInfo";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail);
        getIntentData();
        fm = getSupportFragmentManager();
        mFragment = fm.findFragmentById(R.id.container);
        // mType must equal one of the two TYPE constants. A null type throws in the switch, and
        // any other value makes showFragment return null. On a recreate the restored one stays.
        if (savedInstanceState == null) {
            fm.beginTransaction().add(R.id.container, showFragment()).commit();
        }
    }

    private void getIntentData() {
        Intent intent = getIntent();
        mType = intent.getStringExtra("type");
        mUserId = intent.getStringExtra("userId");
    }

    /**
     * Builds a new fragment on each call. The user-data fragment takes no arguments, while the
     * user-info fragment gets mUserId.
     */
    private Fragment showFragment() {
        Fragment fragment = null;
        switch (mType) {
            case TYPE_USER_DATA:
                fragment = UserDataFragment.newInstance();
                break;
            case TYPE_USER_INF0:
                fragment = UserFragment.newInstance(mUserId);
                break;
        }
        return fragment;
    }
}
