/*
 * Shows the group-creation screen by placing a single GroupAddFragment, built by its newInstance,
 * in the layout's group_add_container.
 */
package com.melvolia.southmoney.activity;

import android.os.Bundle;

import com.melvolia.southmoney.R;
import com.melvolia.southmoney.fragment.GroupAddFragment;

/**
 * 创建群页面：承载GroupAddFragment
 */
public class GroupAddActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_add_container);
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.group_add_container, GroupAddFragment.newInstance()).commit();
        }
    }
}
