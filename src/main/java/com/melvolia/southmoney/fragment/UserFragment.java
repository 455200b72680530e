/*
 * Shows a user's profile: a header with avatar and the name from the arguments, above a list of up
 * to 20 of that user's newest comments, queried in the background with AVQuery. A placeholder
 * header view in the ListView reserves the space the real header covers. As the list scrolls,
 * getScrollY estimates the offset and the header slides up, stopping once only an action-bar
 * height of it is left. Tapping a comment opens DetailActivity for its article.
 */
package com.melvolia.southmoney.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.melvolia.southmoney.AppData;
import com.melvolia.southmoney.R;
import com.melvolia.southmoney.activity.DetailActivity;
import com.melvolia.southmoney.activity.UserDetailActivity;
import com.melvolia.southmoney.adapter.UserAdapter;
import com.melvolia.southmoney.model.CommentListItem;
import com.melvolia.southmoney.utils.AlphaForegroundColorSpan;
import com.melvolia.southmoney.utils.ScreenUtils;
import com.melvolia.southmoney.utils.SharedPreferencesUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class UserFragment extends Fragment {

	private static final String TAG = "UserFragment";

	private static final int SELECT_PICTURE = 10;
	private static final int SELECT_CAMRE = 11;
	private static final int LOGIN = 12;

	private static final int RESULT_REQUEST_CODE = 13;

	private static final int SELECT_PICTURE_ORIGINAL = 100;
	private static final int SELECT_PICTURE_KITKAT = 200;

	private static final String CAMERA_AVATAR_FILE_NAME = "southmoney_avatar.png";

	private View mHeader;
	private ImageView mImageViewAvatar;
	private TextView mTextViewName;
	private View mPlaceHolderView;
	private String mName;
	private View mTimeLineView;
	private ListView mListView;
	private UserAdapter mAdapter;
	/**
	 * Shared with mAdapter, so the query callback adds here and then notifies the adapter.
	 */
	private List<CommentListItem> mListComments;
	/**
	 * Most negative header translation; the header stops here and the last action-bar height of it
	 * stays on screen.
	 */
	private int mMinHeaderTranslation;
	private int mHeaderHeight;
	private SpannableString mSpannableString;
	private int mActionBarTitleColor;
	private AlphaForegroundColorSpan mAlphaForegroundColorSpan;
	private AccelerateDecelerateInterpolator mSmoothInterpolator;

	private RectF mRect1 = new RectF();
	private RectF mRect2 = new RectF();
	private ActionBar mActionBar;

	public static UserFragment newInstance(String name) {
		UserFragment fragment = new UserFragment();
		Bundle args = new Bundle();
		args.putString("username", name);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListComments = new ArrayList<>();
		// Requires the arguments set by newInstance; without them getArguments() returns null and
		// this throws.
		mName = this.getArguments().getString("username");

		mAdapter = new UserAdapter(getActivity(), mListComments);

		mSmoothInterpolator = new AccelerateDecelerateInterpolator();
		mHeaderHeight = ScreenUtils.dp(getActivity(), 250);
		// If the 250 dp header converts to 500 px and the action bar is 112 px, the floor is -500
		// + 112 = -388.
		mMinHeaderTranslation = -mHeaderHeight + ScreenUtils.getActionBarHeight(getActivity());
		mActionBarTitleColor = getResources().getColor(android.R.color.white);
		mAlphaForegroundColorSpan = new AlphaForegroundColorSpan(mActionBarTitleColor);
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user, container, false);
		mHeader = view.findViewById(R.id.header);
		mTimeLineView = view.findViewById(R.id.timeline);
		mImageViewAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
		mImageViewAvatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
        Picasso.with(getActivity())
                .load(SharedPreferencesUtils.getKeyProfileImageUrl())
                .placeholder(R.drawable.selector_ic_login)
                .error(R.drawable.selector_ic_login)
                .into(mImageViewAvatar);

		mTextViewName = (TextView) view.findViewById(R.id.tv_name);
		mTextViewName.setText(mName); // 设置用户名
		
		mListView = (ListView) view.findViewById(R.id.lv_comment);
		mPlaceHolderView = getActivity().getLayoutInflater().inflate(R.layout.view_user_header_placeholder, mListView, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host must be a UserDetailActivity to supply the support action bar.
		mActionBar = ((UserDetailActivity)getActivity()).getSupportActionBar();
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setDisplayHomeAsUpEnabled(true);

		// Built before any call to setTitleAlpha, which reuses this one spannable for the action
		// bar title.
		mSpannableString = new SpannableString(mName); // 设置Actionbar标题
		setUpListView();
		getUserData();
	}

	/**
	 * 从服务端获取用户评论数据
	 */
	private void getUserData() {
		String userName = mTextViewName.getText().toString();
		// The login-prompt name means nobody real is shown, so no query runs and the list stays
		// empty.
		if (!userName.equals(getString(R.string.user_login))) {
			AVQuery<CommentListItem> query = CommentListItem.getQuery(CommentListItem.class);
			query.setLimit(20);
			query.whereEqualTo("username", userName);
			query.orderByDescending("createdAt");
			query.findInBackground(new FindCallback<CommentListItem>() {

				@Override
				public void done(List<CommentListItem> list, AVException e) {
					if (e == null) {
						// An empty result hides the timeline view; items are only ever appended
						// here, never cleared first.
						if (list.size() != 0) {
							mTimeLineView.setVisibility(View.VISIBLE);
							for (CommentListItem item : list) {
								mListComments.add(item);
							}					
							mAdapter.notifyDataSetChanged();
						} else {
							mTimeLineView.setVisibility(View.GONE);
						}
					} else {
						// The application context is used so the toast still works if the fragment
						// has left its activity.
						Toast.makeText(AppData.getContext(), R.string.toast_net_error, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	private void setUpListView() {
		// Added as a non-selectable header, so list position 0 is the placeholder and comments
		// start at 1.
		mListView.addHeaderView(mPlaceHolderView, null, false);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				int scrollY = getScrollY();
				// scrollY 100 moves the header to -100; with scrollY 1000 and a floor of -388, it
				// stays at -388.
				mHeader.setTranslationY(Math.max(-scrollY, mMinHeaderTranslation));
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mAdapter.getCount() != 0) {
					// Position 1 maps to adapter item 0, since the placeholder takes list position
					// 0.
					position = position - 1; // 刨除头部空白栏
					Intent intent = new Intent();
					intent.setClass(getActivity(), DetailActivity.class);
					intent.putExtra("channelId", mAdapter.getItem(position).getChannelId());
					intent.putExtra("articleId", mAdapter.getItem(position).getArticleId());
					intent.putExtra("title", mAdapter.getItem(position).getTitle());
					intent.putExtra("isLoginBeforeComment",
							SharedPreferencesUtils.getKeyLogin());
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * The title fades in as the name below fades out; alpha 0.25 gives a title at 0.25 and a name
	 * at 0.75.
	 */
	private void setTitleAlpha(float alpha) {
		mAlphaForegroundColorSpan.setAlpha(alpha);
		mSpannableString.setSpan(mAlphaForegroundColorSpan, 0, mSpannableString.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mActionBar.setTitle(mSpannableString);

		mTextViewName.setAlpha(1 - alpha);
	}

	/**
	 * Returns min(value, max) raised to at least min. For example, clamp(1.4f, 0, 1) gives 1, and
	 * clamp(-0.2f, 0, 1) gives 0.
	 */
	public static float clamp(float value, float min, float max) {
		return Math.max(Math.min(value, max), min);
	}

	/**
	 * Scales view1 toward view2's size and moves its center toward view2's center. Interpolation 0
	 * leaves it as it is, and 1 matches it fully. Widths 200 and 100 at 0.5 give scaleX 1 + 0.5 ×
	 * (0.5 − 1) = 0.75.
	 */
	private void interpolate(View view1, View view2, float interpolation) {
		getOnScreenRect(mRect1, view1);
		getOnScreenRect(mRect2, view2);

		float scaleX = 1.0F + interpolation * (mRect2.width() / mRect1.width() - 1.0F);
		float scaleY = 1.0F + interpolation * (mRect2.height() / mRect1.height() - 1.0F);
		// Half the difference of left+right sums is the distance between centers; centers 100 and
		// 350 at 0.5 give 0.5 × 0.5 × 500 = 125.
		float translationX = 0.5F * (interpolation * (mRect2.left + mRect2.right - mRect1.left - mRect1.right));
		float translationY = 0.5F * (interpolation * (mRect2.top + mRect2.bottom - mRect1.top - mRect1.bottom));

		view1.setTranslationX(translationX);
		// The header's current translation is taken away from the vertical move.
		view1.setTranslationY(translationY - mHeader.getTranslationY());
		view1.setScaleX(scaleX); // 缩放X
		view1.setScaleY(scaleY); // 缩放Y
	}

	private RectF getOnScreenRect(RectF rect, View view) {
		// Uses layout bounds relative to each view's parent, not absolute screen coordinates.
		rect.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
		return rect;
	}

	/**
	 * Estimates scroll distance as minus the first child's top, plus its position times its
	 * height, plus the placeholder height once position 0 has scrolled out. At position 0 with top
	 * −30 this is 30. At position 2 with top −10, rows 100 high and a placeholder 500 high, it is
	 * 10 + 200 + 500 = 710.
	 */
	public int getScrollY() {
		View c = mListView.getChildAt(0);
		if (c == null) {
			// Before the list lays out any child, the scroll counts as 0 and the header stays in
			// place.
			return 0;
		}
		int firstVisiblePosition = mListView.getFirstVisiblePosition();
		int top = c.getTop();
		int headerHeight = 0;
		if (firstVisiblePosition >= 1) {
			headerHeight = mPlaceHolderView.getHeight();
		}
		return -top + firstVisiblePosition * c.getHeight() + headerHeight;
	}

	@SuppressWarnings("unused")
	private void getActionBarIconView() {
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
