/*
 * Shows one article: it fetches the content by article id through Retrofit, sets the title and the
 * send time, and renders the HTML body with inline images in a background AsyncTask. A successful
 * fetch also marks the article read in the local news-list provider. setLoadingState switches
 * between the progress bar, the retry panel and the scroll view, and the retry panel starts
 * loadData again. onStop cancels a running styling task, and onStart reloads when it finds that
 * task cancelled. StatService is told about resume and pause for page tracking.
 */
package com.melvolia.southmoney.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.melvolia.southmoney.AppData;
import com.melvolia.southmoney.Constants;
import com.melvolia.southmoney.R;
import com.melvolia.southmoney.model.NewsContent;
import com.melvolia.southmoney.network.RetrofitClient;
import com.melvolia.southmoney.provider.NewsListProvider;
import com.melvolia.southmoney.utils.LogUtils;
import com.melvolia.southmoney.utils.SMTimeUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NewsContentFragment extends Fragment {
    private static final String TAG = "NewsContentFragment";

    /**
     * Filled by setShareContent and sent as plain text by actionShare.
     */
    public String mShareContent;

    private int mChannelId;
    private int mArticleId;
    private int mPage;          // the page where the articleId existed.
    private int mCurrentItem;   // the place where the article should be set read.

    private ActionBarActivity mActivity;

    private ScrollView mScrollView;

    private TextView mTextViewTitle;

    private TextView mTextViewTime;

    private TextView mTextViewContent;

    private ProgressBar mProgressBar;

    private LinearLayout mLayoutRetry;

    /**
     * The most recent styling task; each successful fetch replaces it, and onStop and onStart
     * check it.
     */
    private StyleContentTask mTask;

    /**
     * getContentTextSize scales XXHDPI_CONTENT_SIZE by density / 3: density 3 gives 51 px, density
     * 2 gives 34, and density 1.5 gives 25.5, truncated to 25.
     */
    private static final int XXHDPI_LOGICAL_DENSITY = 3;
    private static final int XXHDPI_CONTENT_SIZE = 51;

    private static final String SHARE_TAIL = "（分享自 @资讯频道） 阅读原文：";

    /**
     * The view states accepted by setLoadingState.
     */
    private static final int LOADING = 1;
    private static final int LOAD_FAIL = 2;
    private static final int LOAD_SUCCESS = 3;

    /**
     * currentItem and page locate the news-list row that setRead marks as read.
     */
    public static NewsContentFragment newInstance(int channelId, int articleId, int currentItem, int page) {
        NewsContentFragment fragment = new NewsContentFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("channelId", channelId);
        bundle.putInt("articleId", articleId);
        bundle.putInt("currentItem", currentItem);
        bundle.putInt("page", page);

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * For an article opened outside a news list: page 0 finds no list row, so setRead marks the
     * article by its own id.
     */
    public static NewsContentFragment newInstance(int channelId, int articleId) {
        return newInstance(channelId, articleId, 0, 0);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (ActionBarActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        mChannelId = getArguments().getInt("channelId");
        mArticleId = getArguments().getInt("articleId");
        mCurrentItem = getArguments().getInt("currentItem");
        mPage = getArguments().getInt("page");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_content, container, false);

        mScrollView = (ScrollView) view.findViewById(R.id.scroll);
        mTextViewTitle = (TextView) view.findViewById(R.id.tv_title);
        mTextViewTime = (TextView) view.findViewById(R.id.tv_time);
        mTextViewContent = (TextView) view.findViewById(R.id.tv_content);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
        mLayoutRetry = (LinearLayout) view.findViewById(R.id.load_failed);
        mLayoutRetry.setOnClickListener(mRetryListener);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fetch answers through a callback, so LOADING is shown before any result can replace
        // it.
        loadData();
        setLoadingState(LOADING);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A task cancelled by onStop is started again by loading the article anew.
        if (mTask != null && mTask.isCancelled()) {
            loadData();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // A cancelled AsyncTask skips onPostExecute, so a stopped fragment receives no styled
        // content until onStart loads it again.
        if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
            mTask.cancel(true);
        }
    }

    /**
     * The "id" column of the row at position selects the row that gets read = 1; a position
     * outside the cursor's rows selects this article's id. This method closes the cursor it is
     * given.
     */
    private void setRead(int position, Cursor cursor) {
        if (cursor != null) {
            // moveToPosition returns false for a negative position or one at or past the row
            // count; for example page 2 yields up to 40 rows, and currentItem 5 marks the id of
            // row 5.
            boolean inList = cursor.moveToPosition(position);
            ContentValues values = new ContentValues();
            values.put("read", "1");

            // update SQLite.
            NewsListProvider provider = new NewsListProvider();
            provider.update(NewsListProvider.CONTENT_URI_NEWS_LIST, values, "id=?",
                    new String[]{String.valueOf(inList ? cursor.getInt(cursor.getColumnIndex("id")) : mArticleId)});

            cursor.close();
        }
    }

    // read from provider.
    private Cursor loading(int page, int channelId) {
        NewsListProvider newsProvider = new NewsListProvider();
        // The LIMIT clause rides on the sort-order string, so page 2 gives "senddate DESC LIMIT
        // 0,40", the channel's newest 40 rows in newest-first order; page 0 gives no rows.
        return newsProvider.query(NewsListProvider.CONTENT_URI_NEWS_LIST, null,
                "channel=?", new String[]{String.valueOf(channelId)},
                "senddate DESC LIMIT 0," + page * 20);
    }

    private void loadData() {
        RetrofitClient retrofitClient = new RetrofitClient();
        retrofitClient.newsService().getArticleContent(mArticleId, new Callback<NewsContent>() {
            @Override
            public void success(NewsContent newsContent, Response response) {
                // Each success starts a new task, so mTask always refers to the latest styling
                // run.
                mTask = new StyleContentTask();
                mTask.execute(newsContent.getContent());
                // Title and time are set at once, but they stay hidden inside the scroll view
                // until the styled body arrives and LOAD_SUCCESS is set.
                mTextViewTitle.setText(newsContent.getTitle());
                mTextViewTime.setText(convertToReadableTime(newsContent.getSenddate()));
                setRead(mCurrentItem, loading(mPage, mChannelId));
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed fetch shows the retry panel, whose click runs loadData again.
                setLoadingState(LOAD_FAIL);
                LogUtils.e(TAG, error.getMessage());
                Toast.makeText(AppData.getContext(), R.string.toast_net_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Convert a given integer to a readable time.
     */
    private String convertToReadableTime(int senddate) {
        SMTimeUtils timeUtils = new SMTimeUtils(senddate);
        return timeUtils.convertInContent();
    }

    private void actionShare() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, mShareContent);
        startActivity(shareIntent);
    }

    private String getShareUrl(int senddate) {
        String parcialUrl = Constants.getUrlPatterById(mChannelId);
        SMTimeUtils timeUtils = new SMTimeUtils(senddate);
        String time = timeUtils.convertInShare();
        // For example, article 123 becomes the channel's URL pattern, then the share-format time,
        // then "/123.html".
        return parcialUrl + time + "/" + mArticleId + ".html";
    }

    /**
     * Builds the share text: 【title】 followed by SHARE_TAIL and the article url.
     */
    private void setShareContent(NewsContent newsContent) {
        String url = getShareUrl(newsContent.getSenddate());
        String title = newsContent.getTitle();
        // Because title is a String, the leading char joins by string concatenation, which gives
        // 【title】 followed by a space.
        mShareContent = '【' + title + "】 " + SHARE_TAIL + url;
    }

    private View.OnClickListener mRetryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadData();
            setLoadingState(LOADING);
        }
    };

    private void setLoadingState(int loadingState) {
        switch (loadingState) {
            case LOADING:
                mScrollView.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                mLayoutRetry.setVisibility(View.GONE);
                break;
            case LOAD_FAIL:
                mScrollView.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
                mLayoutRetry.setVisibility(View.VISIBLE);
                break;
            case LOAD_SUCCESS:
                mScrollView.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                mLayoutRetry.setVisibility(View.GONE);
                break;
            // Any other value leaves all three views unchanged.
            default:
        }
    }

    protected void actionHome() {
        mActivity.finish();
        mActivity.overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
    }

    private class MyImageGetter implements Html.ImageGetter {
        @Override
        public Drawable getDrawable(String s) {
            InputStream inputStream = null;
            try {
                // A relative image source gets the site's host prepended; a source starting with
                // https also passes the check unchanged.
                if (!s.startsWith("http")) {
                    s = "http://www.newsportal.example" + s;
                }
                URL url = new URL(s);
                // If opening the stream fails, the exception is only printed and decoding
                // continues with a null stream.
                inputStream = url.openStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            Drawable drawable = new BitmapDrawable(null, bitmap);

            DisplayMetrics metrics = AppData.getContext().getResources().getDisplayMetrics();
            // Images are drawn at 90% of the screen width with their aspect ratio kept: a 400×300
            // image on a 1080 px screen gives 972×729.
            int canvasWidth = (int) (metrics.widthPixels * 0.9);
            // get the image's real height and width in px through getIntrinsicHeight.
            int height = Math.round(canvasWidth * drawable.getIntrinsicHeight() / (float) drawable.getIntrinsicWidth());
            drawable.setBounds(0, 0, canvasWidth, height);
            return drawable;
        }
    }

    public class StyleContentTask extends AsyncTask<String, Void, SpannableStringBuilder> {
        /**
         * input strings and output spannableStringBuilder.
         */
        @Override
        protected SpannableStringBuilder doInBackground(String... params) {
            Thread.currentThread().setName("StyleContentTask");
            // style the content and put it into the textView
            Spanned content = Html.fromHtml(params[0], new MyImageGetter(), null);
            // The cast relies on fromHtml returning a SpannableStringBuilder, which onPostExecute
            // needs in order to call setSpan.
            return (SpannableStringBuilder) content;
        }

        /**
         * SpannableStringBuilder set size and show into the textViewContent
         */
        @Override
        protected void onPostExecute(SpannableStringBuilder spanned) {
            // getResources and the views need an attached fragment, so a task that finishes after
            // detaching does nothing.
            if (!isAdded()) return;
            // The size comes in pixels from getContentTextSize and is applied to the whole text
            // with a serif typeface.
            TextAppearanceSpan textSpan = new TextAppearanceSpan("serif", Typeface.NORMAL, getContentTextSize(), null, null);
            spanned.setSpan(textSpan, 0, spanned.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTextViewContent.setText(spanned);
            setLoadingState(LOAD_SUCCESS);
        }

        private int getContentTextSize() {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            float scale = metrics.density / XXHDPI_LOGICAL_DENSITY;
            return (int) (XXHDPI_CONTENT_SIZE * scale);
        }
    }

    public interface PageSwitchCallbacks {
        void switchPage();
    }
}
