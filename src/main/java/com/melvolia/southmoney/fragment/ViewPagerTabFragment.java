/*
 * Shows the channel tabs of one drawer entry. newInstance stores the entry index in the arguments,
 * and onCreate reads it back. onCreateView builds a pager whose adapter turns position p into a
 * NewsListFragment for CHANNEL_IDS[index][p], titled CHANNEL_TITLES[index][p]. For index 1 the
 * pages are channels 4, 5 and 6.
 */
package com.melvolia.southmoney.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.melvolia.southmoney.Constants;
import com.melvolia.southmoney.R;

/**
 * The channels of one drawer entry: a tab strip over a pager with one NewsListFragment per
 * channel.
 */
public class ViewPagerTabFragment extends Fragment {
    private static final String TAG = "ViewPagerTabFragment";

    /**
     * Set in onCreate, before onCreateView creates the adapter that indexes with it.
     */
    private int mIndex;

    private View mMock;
    private PagerSlidingTabStrip mTabs;

    /**
     * index is the drawer entry, an index of Constants.CHANNEL_IDS.
     */
    public static ViewPagerTabFragment newInstance(int index) {
        ViewPagerTabFragment fragment = new ViewPagerTabFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The system recreates the fragment through this constructor; the index then comes back from
     * the saved arguments.
     */
    public ViewPagerTabFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be made by newInstance; without arguments, getArguments() is null
        // here.
        mIndex = getArguments().getInt("index");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_viewpager_tab, container, false);

        mMock = view;
        // mTabs is assigned before the adapter is set, so every getItem call hands this view's tab
        // strip to the new page.
        mTabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        // Child manager, so the list pages belong to this fragment.
        pager.setAdapter(new ChannelPagerAdapter(getChildFragmentManager()));
        mTabs.setViewPager(pager);

        return view;
    }

    public PagerSlidingTabStrip getTabs() {
        return mTabs;
    }

    /**
     * The whole tab page (tab strip and pager), for a quick-return scroll listener to move.
     */
    public View getMock() {
        return mMock;
    }

    private class ChannelPagerAdapter extends FragmentPagerAdapter {

        public ChannelPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only for a position whose page is not already in the
            // child manager, so a page keeps the tab strip it got when it was first made.
            return NewsListFragment.newInstance(Constants.CHANNEL_IDS[mIndex][position], mTabs);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return Constants.CHANNEL_TITLES[mIndex][position];
        }

        @Override
        public int getCount() {
            return Constants.CHANNEL_IDS[mIndex].length;
        }
    }
}
