package com.melvolia.southmoney.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.melvolia.southmoney.R;
import com.melvolia.southmoney.fragment.MomentsFragment;

public class MomentsActivity extends BaseActivity {
	private static final String TAG = "MomentsActivity";
	private FragmentManager fm;

    private String mGroupId; // 群号
    private String mGroupName; // 群名称

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);


        Intent intent = getIntent();
        mGroupId = intent.getStringExtra("groupId");
        mGroupName = intent.getStringExtra("groupName");


		fm = getSupportFragmentManager();

		// Extras missing from the intent reach the fragment as null. The fragment is placed in
		// R.id.container of activity_group; on a recreate the restored one stays there.
		if (savedInstanceState == null) {
			fm.beginTransaction().add(R.id.container, MomentsFragment.newInstance(mGroupId, mGroupName, MomentsFragment.NO_SOUTH_MONEY)).commit();
		}

	}
}
