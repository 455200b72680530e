/*
 * Turns rows of the comment table into list rows. newView inflates a row once and keeps its views
 * in a ViewHolder tag; bindView fills those views from the cursor's current row each time the list
 * shows or reuses it. The cursor must contain the AVATAR_URL, NAME, COMMENT and TIME columns.
 */
package com.melvolia.southmoney.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvolia.southmoney.R;
import com.melvolia.southmoney.dao.dbinfo.CommentItemDBInfo;
import com.melvolia.southmoney.utils.CircleTransform;
import com.melvolia.southmoney.view.RelativeTimeTextView;
import com.squareup.picasso.Picasso;

/**
 * Rows of the comment table: the commenter's round avatar and name, the comment and how long ago
 * it was posted.
 */
public class CommentListCursorAdapter extends BaseListCursorAdapter {

    public CommentListCursorAdapter(Context context) {
        super(context, null, false);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_comment_list, parent, false);
        // The holder lets bindView reach the row's views through the tag, without searching the
        // view tree on every reuse.
        ViewHolder holder = new ViewHolder();
        holder.mImageViewAvatar = (ImageView) view.findViewById(R.id.comment_image_avatar);
        holder.mTextViewName = (TextView) view.findViewById(R.id.comment_tv_name);
        holder.mTextViewComment = (TextView) view.findViewById(R.id.comment_tv_comment);
        holder.mTextViewTime = (RelativeTimeTextView) view.findViewById(R.id.comment_tv_time);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // The same default avatar shows while loading and when the load fails; a loaded image is
        // passed through CircleTransform before it is set.
        Picasso.with(context).load(cursor.getString(cursor.getColumnIndex(CommentItemDBInfo.AVATAR_URL)))
                .placeholder(R.mipmap.icon_user_avatar)
                .error(R.mipmap.icon_user_avatar)
                .transform(new CircleTransform())
                .into(holder.mImageViewAvatar);
        // getColumnIndex gives -1 for a column the cursor lacks, so each of these reads needs its
        // column in the query's projection.
        holder.mTextViewName.setText(cursor.getString(cursor.getColumnIndex(CommentItemDBInfo.NAME)));
        holder.mTextViewComment.setText(cursor.getString(cursor.getColumnIndex(CommentItemDBInfo.COMMENT)));
        // time is in milliseconds.
        holder.mTextViewTime.setReferenceTime(cursor.getLong(cursor.getColumnIndex(CommentItemDBInfo.TIME)));
    }

    private static class ViewHolder {
        ImageView mImageViewAvatar;
        TextView mTextViewName;
        TextView mTextViewComment;
        RelativeTimeTextView mTextViewTime;
    }
}
