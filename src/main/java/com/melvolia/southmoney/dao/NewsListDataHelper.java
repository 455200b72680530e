/*
 * Stores news list items for one channel through the content provider, reads them back a page at a
 * time, and can wipe a channel. The channel given to the constructor tags each inserted row and
 * filters both the loader and deleteAll, so a helper only touches its own channel's rows.
 */
package com.melvolia.southmoney.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.melvolia.southmoney.model.BaseList;
import com.melvolia.southmoney.model.NewsList;
import com.melvolia.southmoney.model.NewsListItem;
import com.melvolia.southmoney.model.SouthMomentsListItem;
import com.melvolia.southmoney.provider.NewsListDatabase;
import com.melvolia.southmoney.provider.NewsListProvider;

import java.util.ArrayList;

public class NewsListDataHelper extends BaseDataHelper {

    private int mChannel;

    public NewsListDataHelper(Context context, int channel) {
        super(context);
        mChannel = channel;
    }

    @Override
    protected Uri getContentUri() {
        return NewsListProvider.CONTENT_URI_NEWS_LIST;
    }

    private ContentValues getContentValues(NewsListItem item) {
        ContentValues value = new ContentValues();
        value.put("channel", mChannel);
        value.put("description", item.getDescription());
        value.put("id", item.getId());
        value.put("senddate", item.getSenddate());
        value.put("title", item.getTitle());
        // read is set to "0" on each row built here; the item supplies no value for it.
        value.put("read", "0");
        return value;
    }

    @Override
    public void bulkInsert(BaseList list) {
        ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
        // The list must be a NewsList; any other BaseList throws ClassCastException here.
        final NewsList newsList = (NewsList) list;
        for (NewsListItem item : newsList.getIndexs()) {
            ContentValues value = getContentValues(item);
            contentValues.add(value);
        }

        ContentValues[] valueArray = new ContentValues[contentValues.size()];
        bulkInsert(contentValues.toArray(valueArray));
    }

    @Override
    public void bulkInsert(SouthMomentsListItem value) {

    }

    public int deleteAll() {

        // Deletes from the news table straight through the provider's database while holding the
        // provider's DBLock, so this cannot interleave with other code that synchronizes on that
        // lock; it returns the number of rows removed.
        synchronized (NewsListProvider.DBLock) {
            final NewsListDatabase mDatabase = NewsListProvider.getDatabase();
            SQLiteDatabase db = mDatabase.getWritableDatabase();

            return db.delete("news", "channel=?", new String[]{String.valueOf(mChannel)});
        }
    }

    @Override
    public CursorLoader getCursorLoader(Context context, int page) {
        // With 20 rows per page, page 3 gives "senddate DESC LIMIT 0,60": the newest 60 items so
        // far, not only the third page.
        return new CursorLoader(context, getContentUri(), null, "channel=?",
                new String[]{String.valueOf(mChannel)}, "senddate DESC LIMIT " + 0 + "," + page * 20);
    }


}
