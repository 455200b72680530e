/*
 * Main screen with three bottom tabs. The checked radio button maps to an index; showTab adds or
 * shows the tagged fragment for that index and hides the others, and newTabFragment builds a tab's
 * fragment on first use. TAB_TAGS, the listener's switch and newTabFragment must all use the same
 * index order.
 */
package com.melvolia.southmoney.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.melvolia.southmoney.R;
import com.melvolia.southmoney.fragment.MeFragment;
import com.melvolia.southmoney.fragment.NewsFragment;
import com.melvolia.southmoney.fragment.SouthMoneyFragment;

/**
 * 主页面：底部三个标签切换资讯、广场和我
 */
public class MainActivity extends BaseActivity {
    private static final String TAG = "MainActivity";

    /**
     * Fragment tags of the three tabs, in tab order.
     */
    private static final String[] TAB_TAGS = {"news", "square", "me"};

    private FragmentManager fm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        fm = getSupportFragmentManager();

        RadioGroup tabs = (RadioGroup) findViewById(R.id.main_tabs);
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ids other than the three tab buttons are ignored, and the current tab stays
                // shown.
                switch (checkedId) {
                    case R.id.main_tab_news:
                        showTab(0);
                        break;
                    case R.id.main_tab_square:
                        showTab(1);
                        break;
                    case R.id.main_tab_me:
                        showTab(2);
                        break;
                }
            }
        });
        // A recreated activity gets its fragments and checked tab back from the saved state.
        if (savedInstanceState == null) {
            // check fires the listener set above, so showTab(0) adds the news fragment; the
            // listener must be set before this call.
            tabs.check(R.id.main_tab_news);
        }
    }

    /**
     * Shows the tab's fragment, adding it on first use, and hides the others, so each tab keeps
     * its state.
     */
    private void showTab(int index) {
        FragmentTransaction ft = fm.beginTransaction();
        // Example: on the first tap of the square tab, showTab(1) finds "news" and hides it, finds
        // no "square" and adds a new one, and skips "me", which does not exist yet.
        for (int i = 0; i < TAB_TAGS.length; i++) {
            Fragment fragment = fm.findFragmentByTag(TAB_TAGS[i]);
            if (i == index) {
                if (fragment == null) {
                    ft.add(R.id.main_container, newTabFragment(i), TAB_TAGS[i]);
                } else {
                    ft.show(fragment);
                }
            } else if (fragment != null) {
                ft.hide(fragment);
            }
        }
        // commitNow applies the changes before returning, so the next showTab's findFragmentByTag
        // already sees a fragment added here and does not add a second one.
        ft.commitNow();
    }

    private Fragment newTabFragment(int index) {
        switch (index) {
            case 0:
                return NewsFragment.newInstance();
            case 1:
                // Without arguments it shows the square.
                return new SouthMoneyFragment();
            default:
                // Index 2, and any index past it, gives the me tab.
                return MeFragment.newInstance();
        }
    }
}
