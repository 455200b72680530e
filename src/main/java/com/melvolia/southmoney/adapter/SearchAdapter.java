/*
 * Lists groups from a list of GroupList items, showing each group's avatar, name, member count and
 * note, with a follow button whose label and background track the group's isFocus value. A tap
 * sends a focus or remove-focus request. When the server answers with error flag "0", the item's
 * isFocus is flipped in place and notifyDataSetChanged redraws the row. The list is held by
 * reference, so those flips change the same objects the caller passed in.
 */
package com.melvolia.southmoney.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.melvolia.southmoney.R;
import com.melvolia.southmoney.model.SouthMomentsListItem;
import com.melvolia.southmoney.model.moments.GroupList;
import com.melvolia.southmoney.network.RetrofitClient;
import com.melvolia.southmoney.utils.SharedPreferencesUtils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchAdapter extends BaseAdapter {
    private Context mContext;
    private List<GroupList> mGroupList;
    private ViewHolder mHolder;
    private static final String TAG="SearchAdapter";
    public SearchAdapter(Context mContext, List<GroupList> groupList) {
        this.mContext = mContext;
        this.mGroupList = groupList;
    }

    /**
     * The list must not be null; the count is its size at each call.
     */
    @Override
    public int getCount() {
        return mGroupList.size();
    }

    @Override
    public Object getItem(int position) {
        return mGroupList.get(position);
    }

    /**
     * Ids are the positions, so they do not stay with a group when the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Views are inflated and looked up only when no view is offered for reuse; in both cases
        // the holder is then read back from the tag.
        if(convertView==null) {
            mHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_group_list, parent, false);
            mHolder.mImageViewAvatar = (CircleImageView) convertView.findViewById(R.id.item_image_groupAvatar);
            mHolder.mTextViewName = (TextView) convertView.findViewById(R.id.item_tv_groupName);
            mHolder.mTextViewNumber = (TextView) convertView.findViewById(R.id.item_tv_groupNumber);
            mHolder.mTextViewIntroduction = (TextView) convertView.findViewById(R.id.item_tv_groupIntroduction);
            mHolder.mButtonAttention = (Button) convertView.findViewById(R.id.item_btn_groupDismiss);
            // The button's background is saved right after inflation, before any row switches it
            // to the logout selector, so it can be restored later.
            mHolder.mBackgroundAttention = mHolder.mButtonAttention.getBackground();
            convertView.setTag(mHolder);
        }
            mHolder = (ViewHolder) convertView.getTag();
            Picasso.with(mContext).load(mGroupList.get(position).getImg()).error(R.mipmap.avatar).placeholder(R.mipmap.avatar).into(mHolder.mImageViewAvatar);
            mHolder.mTextViewName.setText(mGroupList.get(position).getGroupName());
            mHolder.mTextViewNumber.setText("群成员：" + mGroupList.get(position).getMenberNum());
            mHolder.mTextViewIntroduction.setText(mGroupList.get(position).getNote());
            // isFocus "1" means followed, so the row shows the unfollow label on the selector
            // background. Any other value restores the saved background and the follow label: a
            // view last used by a followed group and then bound to one with "0" gets its own
            // background back.
            if(((mGroupList.get(position).getIsFocus()).equals("1"))) {
                mHolder.mButtonAttention.setBackgroundResource(R.drawable.selector_setting_btn_logout);
                mHolder.mButtonAttention.setText("取消关注");
            }else {
                mHolder.mButtonAttention.setBackgroundDrawable(mHolder.mBackgroundAttention);
                mHolder.mButtonAttention.setText("关注");
            }
            final String groupId=mGroupList.get(position).getGroupID();
            // The listener checks isFocus when tapped rather than when bound, so once a successful
            // request has flipped the value, the next tap sends the opposite request; groupId is
            // fixed at bind time.
            mHolder.mButtonAttention.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mGroupList.get(position).getIsFocus().equals("1")) {
                        cancelFocusGroup(groupId,mGroupList.get(position));
                    }else {
                        focusGroup(groupId,mGroupList.get(position));
                    }

                }
            });
        return convertView;
    }

    /**
     * Sends FocusGroup for the stored user id and this group; the server message is toasted
     * whatever the flag.
     */
    private void focusGroup(String groupId,final GroupList group) {
        RetrofitClient retrofitClient=new RetrofitClient();
        retrofitClient.southMoneyService().focusGroup("FocusGroup", SharedPreferencesUtils.getUserId(), groupId, new Callback<SouthMomentsListItem>() {
            @Override
            public void success(SouthMomentsListItem southMomentsListItem, Response response) {
                Toast.makeText(mContext, southMomentsListItem.getResult().getMsg(), Toast.LENGTH_SHORT).show();
                // The first switch maps the flag to "0", "1", or "-1" for anything else; only "0"
                // then marks the group followed and refreshes the list, so "1" or "-1" leave the
                // row as it was.
                String strInt = southMomentsListItem.getResult().getError_flag();
                switch (strInt) {
                    case "0":
                        strInt ="0";
                        break;
                    case "1":
                        strInt ="1";
                        break;
                    default:
                        strInt ="-1";
                        break;
                }
                switch (strInt) {
                    case "0":
                        group.setIsFocus("1");
                        notifyDataSetChanged();
                        break;
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Any failure shows the network-error toast; the kind only picks the log text, and
                // for HTTP the status and reason come from the error's response.
                Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_net_error), Toast.LENGTH_SHORT).show();
                switch (error.getKind()) {
                    case NETWORK:
                        Log.e(TAG, "ERROR:请检查网络");
                        break;
                    case CONVERSION:
                        Log.e(TAG, "ERROR:请重新输入");
                        break;
                    case HTTP:
                        Log.e(TAG, "错误代码:"+error.getResponse().getStatus()+"错误原因:"+error.getResponse().getReason());
                        break;
                    case UNEXPECTED:
                        Log.e(TAG, "ERROR:未知错误");
                        break;
                }
            }
        });
    }
    /**
     * Mirrors focusGroup with the RemoveFocusGroup action; on flag "0" the group's isFocus is set
     * to "0", so its row goes back to the follow label and the saved background.
     */
    private void cancelFocusGroup(String groupId,final GroupList group) {
        RetrofitClient retrofitClient=new RetrofitClient();
        retrofitClient.southMoneyService().cancelFocusGroup("RemoveFocusGroup", SharedPreferencesUtils.getUserId(), groupId, new Callback<SouthMomentsListItem>() {
            @Override
            public void success(SouthMomentsListItem southMomentsListItem, Response response) {
                Toast.makeText(mContext, southMomentsListItem.getResult().getMsg(), Toast.LENGTH_SHORT).show();
                String strInt = southMomentsListItem.getResult().getError_flag();
                switch (strInt) {
                    case "0":
                        strInt ="0";
                        break;
                    case "1":
                        strInt ="1";
                        break;
                    default:
                        strInt ="-1";
                        break;
                }
                switch (strInt) {
                    case "0":
                        group.setIsFocus("0");
                        notifyDataSetChanged();
                        break;
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_net_error), Toast.LENGTH_SHORT).show();
                switch (error.getKind()) {
                    case NETWORK:
                        Log.e(TAG, "ERROR:请检查网络");
                        break;
                    case CONVERSION:
                        Log.e(TAG, "ERROR:请重新输入");
                        break;
                    case HTTP:
                        Log.e(TAG, "错误代码:"+error.getResponse().getStatus()+"错误原因:"+error.getResponse().getReason());
                        break;
                    case UNEXPECTED:
                        Log.e(TAG, "ERROR:未知错误");
                        break;
                }
            }
        });
    }

    /**
     * One per inflated row, kept in that view's tag.
     */
    private class ViewHolder {
        private CircleImageView mImageViewAvatar;
        private TextView mTextViewName;
        private TextView mTextViewNumber;
        private TextView mTextViewIntroduction;
        private Button mButtonAttention;
        /** The button's own background, put back when a recycled row offers to follow. */
        private Drawable mBackgroundAttention;
    }
}
