/*
 * Shows the members of a group, one row per Member with avatar, name and a sex icon, reading the
 * caller's list directly by position. Rows are recycled through a holder kept in each view's tag.
 */
package com.melvolia.southmoney.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvolia.southmoney.R;
import com.melvolia.southmoney.model.moments.Member;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class GroupInfoAdapter extends BaseAdapter {
    private Context mContext;
    private List<Member> mMemberList;

    /**
     * One holder field shared by all rows; it only points at the row being bound during the
     * current getView call.
     */
    private ViewHolder mHolder;

    public GroupInfoAdapter(Context context, List<Member> memberList) {
        this.mContext = context;
        this.mMemberList = memberList;
    }

    @Override
    public int getCount() {
        // The list passed in is used as is; a null list makes this throw.
        return mMemberList.size();
    }

    @Override
    public Object getItem(int i) {
        return mMemberList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            mHolder = new ViewHolder();

            view = LayoutInflater.from(mContext).inflate(R.layout.item_group_info_list, viewGroup, false);
            mHolder.mImageViewAvatar = (CircleImageView) view.findViewById(R.id.member_avatar);
            mHolder.mTextViewName = (TextView) view.findViewById(R.id.member_name);
            mHolder.mImageViewSex = (ImageView) view.findViewById(R.id.member_sex);
            mHolder.mButtonDelete = (Button) view.findViewById(R.id.member_delete);
            // Both buttons are looked up, but this adapter sets no text, visibility or listener on
            // them.
            mHolder.mButtonCondition = (Button) view.findViewById(R.id.member_condition);

            view.setTag(mHolder);
        }
        mHolder = (ViewHolder) view.getTag();

        // The avatar placeholder shows while loading, and the same image replaces a failed load.
        Picasso.with(mContext).load(mMemberList.get(i).getUserPic()).error(R.mipmap.avatar).placeholder(R.mipmap.avatar)
                .into(mHolder.mImageViewAvatar);
        mHolder.mTextViewName.setText(mMemberList.get(i).getUserName());
        // Only the string "1" picks the female icon; any other value picks the male icon, while a
        // null sex throws here.
        if (mMemberList.get(i).getUserSex().equals("1")) {
            mHolder.mImageViewSex.setBackgroundResource(R.mipmap.icon_female);
        } else {
            mHolder.mImageViewSex.setBackgroundResource(R.mipmap.icon_male);
        }
        return view;
    }

    private class ViewHolder {
        private CircleImageView mImageViewAvatar;
        private TextView mTextViewName;
        private ImageView mImageViewSex;
        private Button mButtonDelete;
        private Button mButtonCondition;
    }
}
