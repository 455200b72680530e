/*
 * Shows one article as a two-page swipe view, with the article content on page 0 and its comments
 * on page 1. Both pages are built from the channel id, article id and title passed in the
 * launching Intent. The pager's scroller is replaced so animated page changes use a set duration,
 * and both fragments call switchPage to flip between the two pages. On creation the activity also
 * sets an OK result that hands the incoming login flag back to the caller.
 */
package com.melvolia.southmoney.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.animation.LinearInterpolator;

import com.melvolia.southmoney.R;
import com.melvolia.southmoney.fragment.NewsCommentFragment;
import com.melvolia.southmoney.fragment.NewsContentFragment;
import com.melvolia.southmoney.utils.SMScroller;
import com.melvolia.southmoney.utils.SharedPreferencesUtils;

import java.lang.reflect.Field;

public class DetailActivity extends BaseActivity implements NewsContentFragment.PageSwitchCallbacks, NewsCommentFragment.PageSwitchCallbacks{
    private ViewPager mPager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        // Missing ids default to 0, and a missing login flag defaults to the not-logged-in value.
        final int channelId = getIntent().getIntExtra("channelId", 0);
        final int articleId = getIntent().getIntExtra("articleId", 0);
        final int isLoginBeforeComment = getIntent().getIntExtra("isLoginBeforeComment", SharedPreferencesUtils.VALUE_LOGIN_NOT);
        final String title = getIntent().getStringExtra("title");

        mPager = (ViewPager) findViewById(R.id.pager);
        // The scroller is swapped before any page change, so every animated switch uses the 300
        // passed to SMScroller here.
        setScrollSpeedCustomViewPager(mPager, 300);
        mPager.setAdapter(new DetailPagerAdapter(getSupportFragmentManager(), channelId, articleId, title));

        // The result is set during creation, so it is already in place whenever the activity
        // finishes; it returns the same flag it received.
        Intent intent = new Intent();
        intent.putExtra("isLoginBeforeComment", isLoginBeforeComment);
        setResult(RESULT_OK, intent);
    }

    private class DetailPagerAdapter extends FragmentPagerAdapter {
        int mChannelId;
        int mArticleId;
        String mTitle;
        public DetailPagerAdapter(FragmentManager fm, int channelId, int articleId, String title) {
            super(fm);
            mChannelId = channelId;
            mArticleId = articleId;
            mTitle = title;
        }

        @Override
        public Fragment getItem(int i) {
            // Any index other than 0 or 1 would return null; getCount returning 2 keeps the pager
            // from asking for such an index.
            Fragment fragment = null;
            switch (i) {
                case 0:
                    fragment = NewsContentFragment.newInstance(mChannelId, mArticleId);
                    break;
                case 1:
                    fragment = NewsCommentFragment.newInstance(mChannelId, mArticleId, mTitle);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    // Replaces the ViewPager's private scroller via reflection to control the page switch duration.
    private void setScrollSpeedCustomViewPager(ViewPager viewPager, int iTime){

        // If the field is missing or cannot be set, the exception is swallowed and the pager keeps
        // its default scroller and speed.
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            SMScroller scroller = new SMScroller(viewPager.getContext(), new LinearInterpolator(), true, iTime);
            mScroller.set(viewPager, scroller);

        }catch(NoSuchFieldException e) {

        }catch (IllegalArgumentException e){

        }catch (IllegalAccessException e){

        }

    }

    @Override
    public void switchPage() {
        // From page 0 this moves to the comments; from page 1 (or any other index) it returns to
        // the content, with a smooth scroll.
        if (mPager.getCurrentItem() == 0) {
            mPager.setCurrentItem(1, true);
        } else {
            mPager.setCurrentItem(0, true);
        }

    }
}
