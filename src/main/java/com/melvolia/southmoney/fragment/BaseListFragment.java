/*
 * Base for fragments that show a database-backed list with swipe-to-refresh and load-more on
 * scroll. mDataHelper, mCursorAdapter and mFooter are used without null checks, so they must be
 * set before the callbacks run. Each page change calls the subclass's loadData and restarts loader
 * 0, whose onCreateLoader asks the data helper for a cursor sized by mPage. The finished cursor
 * then replaces the adapter's cursor. Refresh resets the list to page 1, and the scroll listener
 * advances one page when the list comes to rest at its end.
 */
package com.melvolia.southmoney.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;

import com.melvolia.southmoney.AppData;
import com.melvolia.southmoney.adapter.BaseListCursorAdapter;
import com.melvolia.southmoney.dao.BaseDataHelper;
import com.melvolia.southmoney.view.SMLoadingFooter;

/**
 * 基础列表显示 + 下拉刷新/自动加载更多的基类
 */
public abstract class BaseListFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<Cursor>,
        SwipeRefreshLayout.OnRefreshListener {
    SMLoadingFooter mFooter;
    SwipeRefreshLayout mSwipeRefreshLayout;
    BaseDataHelper mDataHelper;
    BaseListCursorAdapter mCursorAdapter;
    /**
     * Page count shared by loadData and onCreateLoader; it only grows until a refresh resets it to
     * 1.
     */
    private int mPage;
    private boolean mIsScrollToBottom;

    protected void loadFistPage() {
        mPage = 1;
        loadData(mPage);
        //更改loader的参数值，自动回调onCreateLoader
        getLoaderManager().restartLoader(0, null, this);
    }


    public void loadNextPage() {
        mPage++;
        loadData(mPage);
        //加载更多之后，更改loader的参数值，自动回调onCreateLoader
        getLoaderManager().restartLoader(0, null, this);
    }

    abstract protected void loadData(int page);

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return mDataHelper.getCursorLoader(AppData.getContext(), mPage);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mCursorAdapter.changeCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mCursorAdapter.changeCursor(null);
    }

    /**
     * swipe refresh
     */
    @Override
    public void onRefresh() {
        loadFistPage();
    }

    /**
     * scroll to bottom
     */
    protected AbsListView.OnScrollListener loadMoreScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE
                    && mIsScrollToBottom) {
                if (mFooter.getState() != SMLoadingFooter.State.Loading) {
                    loadNextPage();
                    // The footer switches to Loading only when the list already holds rows; while
                    // it shows Loading, the check above blocks further pages.
                    if (BaseListFragment.this.mCursorAdapter.getCount() != 0)
                        mFooter.setState(SMLoadingFooter.State.Loading);
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // True when the last visible row is the last item, for example 10 + 5 >= 15; an empty
            // list (total 0) never counts as being at the bottom.
            mIsScrollToBottom = firstVisibleItem + visibleItemCount >= totalItemCount
                    && totalItemCount != 0;
        }
    };
}
