/*
 * Shows a caller-owned list of talk entries as rows built from the group-list item layout. Each
 * newly inflated row has eleven of its child views looked up and stored in a holder set as its
 * tag. Every getView call, for a new or a recycled row, then reads the holder back from the tag
 * and fills in the user name and content text of the entry at that position.
 */
package com.melvolia.southmoney.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvolia.southmoney.R;
import com.melvolia.southmoney.model.moments.Talk;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class UserInfoAdapter extends BaseAdapter {

	private Context mContext;
	private List<Talk> mTalk;
	/**
	 * Shared by all getView calls and overwritten on each, so outside a single call it only points
	 * at the last row bound.
	 */
	private ViewHolder mHolder;

	public UserInfoAdapter(Context context, List<Talk> lists) {

		this.mContext = context;
		this.mTalk = lists;
	}

	@Override
	public int getCount() {
		return mTalk.size();
	}

	@Override
	public Object getItem(int position) {
		return mTalk.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so ids shift when entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Lookups run only when a new row is inflated; a recycled row already carries its holder.
		if (convertView == null) {

			mHolder = new ViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_group_list, parent, false);
			mHolder.mImageViewAvatar = (CircleImageView) convertView
					.findViewById(R.id.group_image_avatar);
			mHolder.mTextViewName = (TextView) convertView
					.findViewById(R.id.group_tv_name);
			mHolder.mTextViewContent = (TextView) convertView
					.findViewById(R.id.group_tv_content);
			mHolder.mImageViewPicture = (ImageView) convertView
					.findViewById(R.id.group_image_picture);
			mHolder.mButtonFavorite = (ImageButton) convertView
					.findViewById(R.id.group_btn_favorite);
			mHolder.mButtonComment = (ImageButton) convertView
					.findViewById(R.id.group_btn_comment);
			mHolder.mlayoutfc = (LinearLayout) convertView
					.findViewById(R.id.group_layout_fc);
			mHolder.mImageViewFavorite = (ImageView) convertView
					.findViewById(R.id.group_fc_image_favorite);
			mHolder.mTextViewFavoriteName = (TextView) convertView
					.findViewById(R.id.group_fc_tv_name);
			mHolder.mSeparatorfc = convertView
					.findViewById(R.id.group_fc_separator);
			mHolder.mTextViewComment = (TextView) convertView
					.findViewById(R.id.group_fc_tv_comment);

			convertView.setTag(mHolder);
		}

		// Taken from the tag on both paths, so new and recycled rows are bound by the same two
		// lines below.
		mHolder = (ViewHolder) convertView.getTag();
		mHolder.mTextViewName.setText(mTalk.get(position).getUserName());
		mHolder.mTextViewContent.setText(mTalk.get(position).getOAContent());

		return convertView;
	}

	/**
	 * A non-static inner class, so each holder keeps a reference to its adapter.
	 */
	private class ViewHolder {

		private CircleImageView mImageViewAvatar;
		private TextView mTextViewName;
		private TextView mTextViewContent;
		private ImageView mImageViewPicture;
		private ImageButton mButtonFavorite;
		private ImageButton mButtonComment;
		private LinearLayout mlayoutfc;
		private ImageView mImageViewFavorite;
		private TextView mTextViewFavoriteName;
		private View mSeparatorfc;
		private TextView mTextViewComment;
	}
}
