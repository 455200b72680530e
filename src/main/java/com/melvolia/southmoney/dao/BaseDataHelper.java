/*
 * Template for the per-table helpers. Each subclass names its content URI, turns a server list or
 * a moments item into rows, and builds a CursorLoader for one page. The shared
 * bulkInsert(ContentValues[]) sends rows through the content resolver, so they reach
 * NewsListProvider under that URI.
 */
package com.melvolia.southmoney.dao;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.melvolia.southmoney.model.BaseList;
import com.melvolia.southmoney.model.SouthMomentsListItem;

/**
 * Base of the helpers that store server data in one table of NewsListProvider and build the
 * loader that reads it back.
 */
public abstract class BaseDataHelper {

    /**
     * Kept only to reach the content resolver in bulkInsert.
     */
    private Context mContext;

    public BaseDataHelper(Context context) {
        mContext = context;
    }

    protected abstract Uri getContentUri();

    public abstract CursorLoader getCursorLoader(Context context, int page);

    public abstract void bulkInsert(BaseList list);

    public abstract void bulkInsert(SouthMomentsListItem item);

    /**
     * Stores the rows under getContentUri(); the provider notifies the loaders on that URI.
     */
    public int bulkInsert(ContentValues[] values) {
        return mContext.getContentResolver().bulkInsert(getContentUri(), values);
    }
}
