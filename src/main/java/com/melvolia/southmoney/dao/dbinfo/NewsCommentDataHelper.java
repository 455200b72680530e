/*
 * Stores the comments of one article through the news comment content URI and reads them back
 * through a paged CursorLoader. The article id given to the constructor is written into the id
 * column of every inserted row, and it is also the only filter when querying, so each instance
 * serves one article. Both list-based bulkInsert overloads turn each CommentListItem into
 * ContentValues with getContentValues and pass the resulting array to BaseDataHelper's array
 * bulkInsert.
 */
package com.melvolia.southmoney.dao.dbinfo;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.melvolia.southmoney.dao.BaseDataHelper;
import com.melvolia.southmoney.model.BaseList;
import com.melvolia.southmoney.model.CommentList;
import com.melvolia.southmoney.model.CommentListItem;
import com.melvolia.southmoney.model.SouthMomentsListItem;
import com.melvolia.southmoney.provider.NewsListProvider;

import java.util.ArrayList;
import java.util.List;

public class NewsCommentDataHelper extends BaseDataHelper {
    private int mArticleId;

    public NewsCommentDataHelper(Context context, int id) {
        super(context);
        mArticleId = id;

    }

    @Override
    protected Uri getContentUri() {
        return NewsListProvider.CONTENT_URI_NEWS_COMMENT;
    }

    private ContentValues getContentValues(CommentListItem value) {
        ContentValues values = new ContentValues();
        values.put(CommentItemDBInfo.ID, mArticleId);
        values.put(CommentItemDBInfo.NAME, value.getName());
        // TIME stores getCreatedAt().getTime(), the value the loader sorts by.
        values.put(CommentItemDBInfo.TIME, value.getCreatedAt().getTime());
        values.put(CommentItemDBInfo.AVATAR_URL, value.getAvatarUrl());
        values.put(CommentItemDBInfo.COMMENT, value.getComment());
        return values;
    }

    @Override
    public CursorLoader getCursorLoader(Context context, int page) {
        // The sort order carries a LIMIT clause, so page 1 returns the newest 20 rows and page 3
        // the newest 60. Each page reloads every earlier row rather than fetching an offset
        // window.
        return new CursorLoader(context, getContentUri(),
                null,
                CommentItemDBInfo.ID + "=?",
                new String[]{String.valueOf(mArticleId)},
                CommentItemDBInfo.TIME + " DESC" + " LIMIT 0," + page * 20);
    }

    @Override
    public void bulkInsert(BaseList list) {
        ArrayList<ContentValues> valueList = new ArrayList<ContentValues>();
        // Casts to CommentList, so passing any other BaseList type throws ClassCastException.
        for (CommentListItem value : ((CommentList) list).getResults()) {
            ContentValues values = getContentValues(value);
            valueList.add(values);
        }
        ContentValues[] valueArray = new ContentValues[valueList.size()];
        bulkInsert(valueList.toArray(valueArray));
    }

    @Override
    public void bulkInsert(SouthMomentsListItem item) {

    }

    public void bulkInsert(List<CommentListItem> value) {
        ArrayList<ContentValues> valueList = new ArrayList<ContentValues>();
        for (CommentListItem v : value) {
            ContentValues values = getContentValues(v);
            valueList.add(values);
        }
        ContentValues[] list = new ContentValues[valueList.size()];
        bulkInsert(valueList.toArray(list));
    }
}
