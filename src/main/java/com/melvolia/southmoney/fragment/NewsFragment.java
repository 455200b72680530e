/*
 * Builds a drawer-navigated news screen. onCreateView adds the tab fragment for index 0 to the
 * child container on a fresh start, subscribes to push, and finds the drawer, its list and a
 * placeholder header. onActivityCreated then wires the home button, the drawer toggle and the
 * drawer list, so it relies on those views already being found. The home button click, the
 * drawer's open and close callbacks and the list click all write isOpenDrawer and the home icon,
 * which keeps the icon and the next tap's action in step with the drawer. Picking a drawer row
 * replaces the tab fragment in the container.
 */
package com.melvolia.southmoney.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.PushService;
import com.melvolia.southmoney.R;
import com.melvolia.southmoney.activity.MainActivity;
import com.melvolia.southmoney.adapter.DrawerAdapter;
import com.melvolia.southmoney.utils.SharedPreferencesUtils;

import java.io.File;

public class NewsFragment extends Fragment {
    private static final String TAG = "NewsFragment";

    /**
     * Filled in onAttach by casting the host to MainActivity, so any other host throws
     * ClassCastException; setActionBar reads the app name through it.
     */
    private AppCompatActivity mActivity;

    private ImageView mActionHome;
    private TextView mActionTitle;

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private ListView mListView;
    /**
     * Placeholder header that becomes row 0 of the drawer list, which is why drawer positions run
     * one ahead of tab indexes.
     */
    private View mPlaceHeaderView;

    /**
     * Child fragment manager, so the tab fragments live inside this fragment's container; set in
     * onCreateView and used later by the drawer clicks.
     */
    private FragmentManager fm;

    /**
     * 标志DrawerLayout是否被打开
     */
    private boolean isOpenDrawer;

    public static NewsFragment newInstance() {
        NewsFragment fragment = new NewsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public NewsFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // True means the drawer is shut and the next home tap opens it, matching the menu icon
        // that setActionBar shows first.
        isOpenDrawer = true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (MainActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question, container, false);

        mActionHome = (ImageView) view.findViewById(R.id.action_back);
        mActionTitle = (TextView) view.findViewById(R.id.action_title);

        fm = getChildFragmentManager();

        // A recreated fragment gets its tab fragment back from the saved state.
        if (savedInstanceState == null) {
            fm.beginTransaction()
                    .add(R.id.container, ViewPagerTabFragment.newInstance(0))
                    .commit();
        }

        //绑定消息推送Service
        registerPush();

        //检查用户是否已登录
        setUpAccount();

        mDrawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
        mListView = (ListView) view.findViewById(R.id.navigation_drawer);

        // The list is given as parent only for layout params; attachToRoot is false because
        // onActivityCreated adds the view as a header.
        mPlaceHeaderView = LayoutInflater
                .from(getContext())
                .inflate(R.layout.view_drawer_header_placeholder, mListView, false);

        return view;
    }

    /**
     * Called from onActivityCreated, after onCreateView has found mActionHome, mActionTitle and
     * mDrawerLayout; a tap reads the flag, flips it, swaps the icon and then opens or shuts the
     * drawer.
     */
    private void setActionBar() {
        mActionHome.setImageResource(R.mipmap.ic_menu_white_24dp);
        mActionTitle.setText(mActivity.getResources().getString(R.string.app_name));
        mActionHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOpenDrawer) {
                    isOpenDrawer = false;
                    mActionHome.setImageResource(R.mipmap.ic_action_back);
                    mDrawerLayout.openDrawer(Gravity.LEFT);
                } else {
                    isOpenDrawer = true;
                    mActionHome.setImageResource(R.mipmap.ic_menu_white_24dp);
                    mDrawerLayout.closeDrawers();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setActionBar();

        // Subclassed so that a swipe, not only a home tap, updates the flag and the icon when the
        // drawer finishes opening or closing.
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

                isOpenDrawer = true;
                mActionHome.setImageResource(R.mipmap.ic_menu_white_24dp);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                isOpenDrawer = false;
                mActionHome.setImageResource(R.mipmap.ic_action_back);
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // The header goes in before setAdapter because older ListView versions reject headers
        // added after an adapter is set; isSelectable false keeps it from firing item clicks.
        mListView.addHeaderView(mPlaceHeaderView, null, false);
        mListView.setAdapter(new DrawerAdapter(getContext()));

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Subtracts the header row: the first adapter row arrives as position 1 and opens
                // tab index 0. The picked tab fragment takes the place of the shown one.
                fm.beginTransaction()
                        .replace(R.id.container, ViewPagerTabFragment.newInstance(position - 1))
                        .commit();

                // Reset at once because closeDrawers animates; onDrawerClosed later sets the same
                // values.
                isOpenDrawer = true;
                mActionHome.setImageResource(R.mipmap.ic_menu_white_24dp);

                mDrawerLayout.closeDrawers();
            }
        });
    }

    /**
     * Does the same swap as the inline listener, but it also marks the row checked and leaves the
     * flag and icon to onDrawerClosed.
     */
    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            fm.beginTransaction()
                    .replace(R.id.container, ViewPagerTabFragment.newInstance(position - 1))
                    .commit();

            mListView.setItemChecked(position, true);
            mDrawerLayout.closeDrawers();
        }
    }

    /**
     * A registered user, judged by the file check, always gets notifications switched on and
     * subscribed. A guest is subscribed only if the notification key is already set.
     */
    private void registerPush() {
        if (checkPrefUserExist()) {
            //用户已注册，进行消息订阅
            SharedPreferencesUtils.setKeyNotification(true);
            PushService.subscribe(getActivity(), "public", MainActivity.class);
        } else if (SharedPreferencesUtils.getKeyNotification()) {
            //游客已打开消息订阅
            PushService.subscribe(getActivity(), "public", MainActivity.class);
        }
        // Persists the notification flag written in the first branch.
        SharedPreferencesUtils.apply();

        // Runs even when neither branch subscribed, so the installation record is saved on every
        // view creation.
        AVInstallation.getCurrentInstallation().saveInBackground();
    }

    /**
     * Treats the existence of the pref_user preferences file in the app's data directory as proof
     * that a user has registered.
     */
    private boolean checkPrefUserExist() {
        File f = new File("/data/data/com.melvolia.southmoney/shared_prefs/pref_user.xml");
        return f.exists();
    }

    private void setUpAccount() {
        switch (SharedPreferencesUtils.getKeyLogin()) {
            default:
                return;
        }
    }
}
