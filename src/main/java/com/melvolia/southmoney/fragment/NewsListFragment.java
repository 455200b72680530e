/*
 * Shows one channel's news list, backed by a cursor adapter, a data helper and a loading footer,
 * with the refresh and load-more machinery coming from BaseListFragment. onCreate builds the
 * adapter and the helper from the channel id argument. onCreateView wraps the adapter in a
 * slide-in animation and attaches the footer and the refresh, scroll and retry listeners. The
 * first onResume after onCreate calls loadFistPage, which shows the spinner. loadData fetches a
 * page with Retrofit, bulk-inserts it through the data helper and resets the footer and spinner.
 * Tapping an article opens NewsDetailActivity with enough context to page through the channel.
 */
package com.melvolia.southmoney.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.melvolia.southmoney.AppData;
import com.melvolia.southmoney.R;
import com.melvolia.southmoney.activity.MainActivity;
import com.melvolia.southmoney.activity.NewsDetailActivity;
import com.melvolia.southmoney.adapter.NewsListCursorAdapter;
import com.melvolia.southmoney.dao.NewsListDataHelper;
import com.melvolia.southmoney.model.NewsList;
import com.melvolia.southmoney.network.RetrofitClient;
import com.melvolia.southmoney.utils.SharedPreferencesUtils;
import com.melvolia.southmoney.utils.quickreturn.QuickReturnListViewOnScrollListener;
import com.melvolia.southmoney.view.SMLoadingFooter;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NewsListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener {
    private static final String TAG = "NewsListFragment";

    /**
     * Milliseconds the slide-in animation waits before the first rows start to appear.
     */
    private static final int INITIAL_DELAY_MILLIS = 300;

    private AppCompatActivity mActivity;

    private ObservableListView mListView;
    private TextView mTextViewRetry;

    /**
     * Read from the arguments in onCreate; it picks both the server channel and the local data
     * helper's rows.
     */
    private int mChannelId;
    /**
     * Last page passed to loadData, forwarded to the detail screen.
     */
    private int mPage;

    /**
     * Set in onCreate and cleared on the first onResume, so only the first resume after creation
     * auto-loads, not each return from another screen.
     */
    private boolean mIsFromCreate;

    /**
     * Only the channel id goes into the arguments; the tabs parameter is not stored.
     */
    public static NewsListFragment newInstance(int channelId, PagerSlidingTabStrip tabs) {
        NewsListFragment newsListFragment = new NewsListFragment();
        Bundle args = new Bundle();
        args.putInt("channelId", channelId);
        newsListFragment.setArguments(args);
        return newsListFragment;
    }

    public NewsListFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (MainActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that the fragment holds no activity once detached.
        mActivity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires creation through newInstance, since getArguments() is null otherwise and this
        // line would throw.
        mChannelId = getArguments().getInt("channelId");

        mCursorAdapter = new NewsListCursorAdapter(getActivity());
        // Uses the application context, so the helper keeps no reference to the activity.
        mDataHelper = new NewsListDataHelper(AppData.getContext(), mChannelId);

        mIsFromCreate = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_list, container, false);

        mListView = (ObservableListView) view.findViewById(R.id.lv_news_list);
        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(mCursorAdapter);
        swingBottomInAnimationAdapter.setAbsListView(mListView);
        assert swingBottomInAnimationAdapter.getViewAnimator() != null;
        swingBottomInAnimationAdapter.getViewAnimator().setInitialDelayMillis(INITIAL_DELAY_MILLIS);
        mFooter = new SMLoadingFooter(getActivity());
        // Added before setAdapter for older ListView versions. It also adds one row, so with 20
        // articles the list count is 21 and position 20 is the footer.
        mListView.addFooterView(mFooter.getView());
        mListView.setAdapter(swingBottomInAnimationAdapter);
        mListView.setOnItemClickListener(this);
        // Load-more listener from the base class, which pages the list as the user nears the end.
        mListView.setOnScrollListener(loadMoreScrollListener);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // The same colour three times gives a single-colour spinner.
        mSwipeRefreshLayout.setColorSchemeResources(R.color.theme_primary, R.color.theme_primary, R.color.theme_primary);

        mTextViewRetry = (TextView) view.findViewById(R.id.tv_retry);
        mTextViewRetry.setOnClickListener(retryClickListener);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Undoes the disable in onItemClick when the user comes back from the detail screen.
        mListView.setEnabled(true);
        if (mIsFromCreate) {
            // 仅第一次新建此Fragment时，自动加载数据
            loadFistPage();
            mIsFromCreate = false;
        }
    }

    /**
     * 设置带快速返回效果的ScrollListener
     */
    @SuppressWarnings("unused")
    private void setUpQuickReturnScrollListener(ListView lv) {
        // The bar and tab heights become negative translation limits; for a 56 px bar the header
        // may slide to -56, fully off-screen.
        int navigationBarHeight = getResources().getDimensionPixelSize(R.dimen.action_bar_height);
        int tabHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);
        int minHeaderTranslationY = -navigationBarHeight;
        int minHeaderTranslationTab = -tabHeight;

        // Needs a fragment tagged "0" in the activity's manager, because vpFragment is
        // dereferenced without a check.
        ViewPagerTabFragment vpFragment = (ViewPagerTabFragment)
                getActivity().getSupportFragmentManager().findFragmentByTag("0");

        // 从ViewPagerTabFragment中获取tabs和mock
        PagerSlidingTabStrip tabs = vpFragment.getTabs();
        View mock = vpFragment.getMock();

        QuickReturnListViewOnScrollListener returnListViewOnScrollListener = new QuickReturnListViewOnScrollListener(
                0, mock, minHeaderTranslationY,
                tabs, minHeaderTranslationTab);
        returnListViewOnScrollListener.setCanSlideInIdleScrollState(true);
        // A ListView holds one scroll listener, so load-more is chained here to keep paging alive.
        returnListViewOnScrollListener.registerExtraOnScrollListener(loadMoreScrollListener);

        lv.setOnScrollListener(returnListViewOnScrollListener);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), NewsDetailActivity.class);
        // Skips an empty adapter and the footer row. With 20 articles, positions 0 to 19 open
        // details and position 20 does nothing.
        if (mCursorAdapter.getCount() != 0 && mCursorAdapter.getCount() != position) {
            // Blocks repeated taps from starting several detail screens before this fragment
            // resumes; a tap that opens nothing leaves the list enabled.
            mListView.setEnabled(false);
            final int articleId = ((NewsListCursorAdapter) mCursorAdapter).getNewsListItem(position).getId();
            final String title = ((NewsListCursorAdapter) mCursorAdapter).getNewsListItem(position).getTitle();
            intent.putExtra("channelId", mChannelId);
            intent.putExtra("articleId", articleId);
            intent.putExtra("position", position);
            // Subtracts the footer, so the detail screen gets the article count only.
            intent.putExtra("count", mListView.getCount() - 1);
            intent.putExtra("page", mPage);
            intent.putExtra("title", title);
            intent.putExtra("isLoginBeforeComment", SharedPreferencesUtils.getKeyLogin());

            // Request code 10 marks results that come back from the detail screen.
            startActivityForResult(intent, 10);
            getActivity().overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
        }
    }

    @Override
    public void loadFistPage() {
        super.loadFistPage();
        // Posting defers the call until the layout has run, because setRefreshing on a layout that
        // has not been measured yet may not show the spinner.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                // 设置刷新状态：展示刷新动画
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    @Override
    protected void loadData(int page) {
        // Recorded before the request returns, so a failed page still sets the page sent on to
        // details.
        mPage = page;

        new RetrofitClient()
                .newsService()
                .getNewsList(mChannelId, page, new Callback<NewsList>() {
                    @Override
                    public void success(NewsList newsList, Response response) {
                        // Stores the fetched page through the channel's data helper rather than
                        // handing it straight to the adapter.
                        mDataHelper.bulkInsert(newsList);

                        // Both callbacks reset the footer and the spinner, so loading ends the
                        // same way on success or failure.
                        mFooter.setState(SMLoadingFooter.State.Idle);
                        // 设置刷新状态：重置刷新动画
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void failure(RetrofitError e) {
                        // Uses the application context because the fragment may already be
                        // detached when the callback runs.
                        Toast.makeText(AppData.getContext(), R.string.toast_net_error, Toast.LENGTH_SHORT).show();
                        mFooter.setState(SMLoadingFooter.State.Idle);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
}
