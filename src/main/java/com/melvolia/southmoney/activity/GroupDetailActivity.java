/*
 * Hosts one group-related screen inside a ViewPager and picks the fragment from the intent's
 * "type" extra. onCreate inflates the layout and reads the extras into fields through
 * getIntentData. Only then does it install the pager adapter, because the adapter reads mType,
 * mGroupId and mCount when the pager asks for pages. The adapter's page count is the "count"
 * extra, and showFragment fills page 0 according to the type constants.
 */
package com.melvolia.southmoney.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.melvolia.southmoney.R;
import com.melvolia.southmoney.fragment.GroupAttentionFragment;
import com.melvolia.southmoney.fragment.GroupDataFragment;
import com.melvolia.southmoney.fragment.GroupInfoFragment;
import com.melvolia.southmoney.fragment.GroupManagerFragment;

/**
 * 群详情页面 Activity
 */
public class GroupDetailActivity extends BaseActivity {
    private static final String TAG = "GroupManagerActivity";

    /**
     * These are the accepted values of the "type" extra; showFragment compares mType against them
     * with a string switch.
     */
    public static final String TYPE_GROUP_MANAGER = "groupManager"; //群管理
    public static final String TYPE_GROUP_ATTENTION = "groupAttention"; //群关注
    public static final String TYPE_GROUP_DATA = "groupData"; //群资料
    public static final String TYPE_GROUP_INFO = "groupInfo"; //群信息

    /**
     * Holds the number of pager pages, taken from the "count" extra; it defaults to 1 when the
     * extra is absent.
     */
    private int mCount;
    private String mType;
    private String mGroupId;
    private ViewPager mPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_manager);

        // Must run before setAdapter below, since the adapter's getCount and getItem read the
        // fields it fills.
        getIntentData();

        mPager = (ViewPager) findViewById(R.id.pager);

        mPager.setAdapter(new GroupManagerPagerAdapter(getSupportFragmentManager()));

    }

    /**
     * 获得 Intent 数据
     */
    private void getIntentData() {
        Intent intent = getIntent();
        mType = intent.getStringExtra("type");
        mGroupId = intent.getStringExtra("groupId");
        mCount = intent.getIntExtra("count", 1);
    }

    private class GroupManagerPagerAdapter extends FragmentPagerAdapter {


        public GroupManagerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            // Only position 0 has a case, and it builds the fragment chosen by mType.
            switch (position) {
                case 0:
                    fragment = showFragment();
                    break;
            }

            return fragment;
        }
        private Fragment showFragment() {

            Fragment fragment = null;

            // The group data and group info pages are bound to mGroupId; the manager and attention
            // pages take no arguments.
            switch (mType) {
                case TYPE_GROUP_MANAGER:  //群管理
                    fragment = GroupManagerFragment.newInstance();
                    break;
                case TYPE_GROUP_ATTENTION: //关注群
                    fragment = GroupAttentionFragment.newInstance();
                    break;
                case TYPE_GROUP_DATA: //群资料
                    fragment = GroupDataFragment.newInstance(mGroupId);
                    break;
                case TYPE_GROUP_INFO: //群信息
                    fragment = GroupInfoFragment.newInstance(mGroupId);
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // Comes straight from the intent, so the pager shows as many pages as the caller asked
            // for.
            return mCount ;
        }
    }

}
