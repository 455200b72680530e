/*
 * Shows a channel's news articles in a swipeable ViewPager, one NewsContentFragment per article,
 * opened at the position the user tapped. Article ids and share data are not passed in; each
 * lookup runs loading() again, which returns the first page*20 rows of the channel newest first,
 * and a pager position is used as a row index into that cursor. The share button builds a
 * title-plus-link text for the current page, and the activity returns the login flag it received
 * to its caller.
 */
package com.melvolia.southmoney.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvolia.southmoney.Constants;
import com.melvolia.southmoney.R;
import com.melvolia.southmoney.fragment.NewsContentFragment;
import com.melvolia.southmoney.provider.NewsListProvider;
import com.melvolia.southmoney.utils.SMScroller;
import com.melvolia.southmoney.utils.SMTimeUtils;
import com.melvolia.southmoney.utils.SharedPreferencesUtils;

import java.lang.reflect.Field;

/**
 * 新闻详情页面
 *
 */
public class NewsDetailActivity extends BaseActivity {

	private static final String TAG = "NewsDetailActivity";

	/**
	 * Fixed text placed between the bracketed article title and the article URL in the shared
	 * message.
	 */
	private static final String SHARE_TAIL = "（分享自 @示例资讯） 阅读原文：";
	private ImageView mActionBarBack;
	private ImageView mActionBarShare;
	private TextView mActionBarTitle;
	private ViewPager mPager;
	private int mChannelId;
	private String mShareContent;
	private int mPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		//该条新闻的所属的频道Id
		int channelId = getIntent().getIntExtra("channelId", 0);
		//该条新闻的Id
		getIntent().getIntExtra("articleId", 0);
		//该条新闻在该频道的Position
		int position = getIntent().getIntExtra("position", 0);
		//在该频道获取的新闻的总数
		int count = getIntent().getIntExtra("count", 0);
		//根据第几页进行再次查询数据库
		int page = getIntent().getIntExtra("page", 0);
		//评论需要登录标识
		int isLoginBeforeComment = getIntent().getIntExtra("isLoginBeforeComment", SharedPreferencesUtils.VALUE_LOGIN_NOT);
		String title = getIntent().getStringExtra("title");
		mPage = page;
		mChannelId = channelId;

		mPager = (ViewPager) findViewById(R.id.pager);
		// Replaces ViewPager's private scroller with an SMScroller given 300, through
		// setScrollSpeedCustomViewPager.
		setScrollSpeedCustomViewPager(mPager, 300);
		mPager.setAdapter(new DetailPagerAdapter(getSupportFragmentManager(),
				channelId, position, count, page, title));
		Intent intent = new Intent();
		intent.putExtra("isLoginBeforeComment", isLoginBeforeComment);
		// The result is set up front, so the caller receives the login flag however the screen is
		// closed.
		setResult(RESULT_OK, intent);
		// Runs after setAdapter, so the requested position already exists among the pages.
		setViewPagerItem(position);
		setActionBar();
	}

	private void setActionBar() {
		mActionBarBack = (ImageView) findViewById(R.id.action_back);
		mActionBarTitle = (TextView) findViewById(R.id.action_title);
		mActionBarShare = (ImageView) findViewById(R.id.action_image);

		mActionBarTitle.setText(getResources().getString(R.string.app_name));
		mActionBarShare.setVisibility(View.VISIBLE);
		mActionBarShare.setImageResource(R.drawable.ic_action_share);

		mActionBarBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionHome();
			}
		});
		mActionBarShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setShareContent(mPager.getCurrentItem(), loading(mPage, mChannelId));
				actionShare();
			}
		});
	}

	private void actionHome() {
		finish();
		overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
	}

	private void actionShare() {
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, mShareContent);
		startActivity(shareIntent);
	}

	private String getShareUrl(int date, int articleId) {
		String pattern = Constants.getUrlPatterById(mChannelId);
		SMTimeUtils smTimeUtils = new SMTimeUtils(date);
		String yearMonth = smTimeUtils.convertInShare();
		// Example: for articleId 123 the link is pattern + yearMonth + "/123.html", where the
		// pattern depends on mChannelId and yearMonth is derived from senddate.
		return pattern + yearMonth + "/" + articleId + ".html";
	}

	private void setShareContent(int position, Cursor mCursor) {
		if (mCursor != null) {
			mCursor.moveToPosition(position);
			String shareUrl = getShareUrl(mCursor.getInt(mCursor
					.getColumnIndex("senddate")), mCursor
					.getInt(mCursor.getColumnIndex("id")));
			String title = mCursor.getString(mCursor
					.getColumnIndex("title"));
			mShareContent = "【" + title + "】 " + SHARE_TAIL + shareUrl;
			// Each share closes this cursor, so every tap runs a fresh query.
			mCursor.close();
		}

	}

	private void setViewPagerItem(int pagerItem) {
		mPager.setCurrentItem(pagerItem);
	}

	/**
	 * 设置ViewPager的滚动速度
	 */
	private void setScrollSpeedCustomViewPager(ViewPager mPager, int duration) {
		Field mFieldScroller;
		try {
			// Reaches ViewPager's private mScroller field by reflection; any failure is caught
			// silently and the default scroller is kept.
			mFieldScroller = ViewPager.class.getDeclaredField("mScroller");
			mFieldScroller.setAccessible(true);
			SMScroller mScroller = new SMScroller(mPager.getContext(),
					new LinearInterpolator(), true, duration);
			mFieldScroller.set(mPager, mScroller);
		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
	}

	private class DetailPagerAdapter extends FragmentStatePagerAdapter {
		int mPosition;
		int mChannelId;
		int mArticleId;
		int mCount;
		int mPage;
		String mTitle;

		public DetailPagerAdapter(FragmentManager fm, int channelId,
								  int position, int count, int page, String title) {
			super(fm);
			mChannelId = channelId;
			mPosition = position;
			mCount = count;
			mPage = page;
			mTitle = title;
		}

		@Override
		public Fragment getItem(int position) {
			// Every page creation opens a new cursor over the same page*20 rows and reads the id
			// at this position.
			int articleId = getArticleId(position, loading(mPage, mChannelId));
			return NewsContentFragment.newInstance(mChannelId, articleId,
					position, mPage);
		}

		@Override
		public int getCount() {
			// The page count comes from the "count" extra, not from the number of rows the query
			// returns.
			return mCount;
		}

		private int getArticleId(int position, Cursor mCursor) {
			if (mCursor != null) {
				mCursor.moveToPosition(position);
				mArticleId = mCursor.getInt(mCursor
						.getColumnIndex("id"));
				mCursor.close();
			}
			// If the cursor is null, the id from the previous lookup is returned, or 0 before any
			// lookup has happened.
			return mArticleId;
		}
	}

	/**
	 * Loads page*20 rows of the channel, newest first: page 2 gives LIMIT 0,40, which is the first
	 * 40 rows, and page 0 gives LIMIT 0,0, which is no rows at all.
	 */
	private Cursor loading(int page, int channelId) {

		NewsListProvider provider = new NewsListProvider();
		//每页20条
		return provider.query(NewsListProvider.CONTENT_URI_NEWS_LIST, null,
				"channel=?", new String[]{String.valueOf(channelId)},
				"senddate DESC LIMIT 0," + page * 20);
	}

}
