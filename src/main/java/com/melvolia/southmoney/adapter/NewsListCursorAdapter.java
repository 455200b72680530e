/*
 * Maps rows of the news table to list rows and back. newView and bindView show a row's title,
 * description and formatted send time, and colour the title by its read mark. getNewsListItem
 * rebuilds a NewsListItem from the row at a given position.
 */
package com.melvolia.southmoney.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvolia.southmoney.R;
import com.melvolia.southmoney.dao.dbinfo.NewsItemDBInfo;
import com.melvolia.southmoney.model.NewsListItem;
import com.melvolia.southmoney.utils.SMTimeUtils;

/**
 * Rows of the news table: title, description and send time; a read article ("1" in read) has a
 * grey title.
 */
public class NewsListCursorAdapter extends BaseListCursorAdapter {

    public NewsListCursorAdapter(Context context) {
        super(context, null, false);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_news_list, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.mTextViewTitle = (TextView) view.findViewById(R.id.news_tv_title);
        holder.mTextViewDescription = (TextView) view.findViewById(R.id.news_tv_description);
        holder.mTextViewTime = (TextView) view.findViewById(R.id.news_tv_time);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.mTextViewTitle.setText(cursor.getString(cursor.getColumnIndex(NewsItemDBInfo.TITLE)));
        holder.mTextViewDescription.setText(cursor.getString(cursor.getColumnIndex(NewsItemDBInfo.DESCRIPTION)));
        // senddate is in seconds.
        SMTimeUtils timeUtils = new SMTimeUtils(cursor.getInt(cursor.getColumnIndex(NewsItemDBInfo.SENDDATE)));
        holder.mTextViewTime.setText(timeUtils.convertInBody());
        // Comparing from the literal side keeps a null read column from throwing; null, "0" or any
        // value other than "1" gives a black title.
        boolean read = "1".equals(cursor.getString(cursor.getColumnIndex(NewsItemDBInfo.READ)));
        // The colour is set on every bind because rows are reused; otherwise a row that last
        // showed a read article would keep the grey title for an unread one.
        holder.mTextViewTitle.setTextColor(ContextCompat.getColor(context,
                read ? android.R.color.darker_gray : android.R.color.black));
    }

    /**
     * Moves the adapter's cursor to position, which must be a row of it.
     */
    public NewsListItem getNewsListItem(int position) {
        Cursor cursor = getCursor();
        // Only id, title, description and senddate are copied into the item; the read mark is not.
        cursor.moveToPosition(position);
        NewsListItem item = new NewsListItem();
        item.setId(cursor.getInt(cursor.getColumnIndex(NewsItemDBInfo.ID)));
        item.setTitle(cursor.getString(cursor.getColumnIndex(NewsItemDBInfo.TITLE)));
        item.setDescription(cursor.getString(cursor.getColumnIndex(NewsItemDBInfo.DESCRIPTION)));
        item.setSenddate(cursor.getInt(cursor.getColumnIndex(NewsItemDBInfo.SENDDATE)));
        return item;
    }

    private static class ViewHolder {
        TextView mTextViewTitle;
        TextView mTextViewDescription;
        TextView mTextViewTime;
    }
}
