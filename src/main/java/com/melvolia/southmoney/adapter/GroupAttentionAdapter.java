/*
 * Backs a list of the groups the user follows, one row per GroupList with avatar, name, member
 * count, note and a button to stop following. addAll hands in the list, and getView reads rows
 * from it by position. Each row's ViewHolder is also its click listener: an avatar tap opens
 * GroupDetailActivity for that group, and the button opens a confirm dialog whose positive choice
 * sends a RemoveFocusGroup request with the stored user id. When the reply carries error flag "0",
 * that group is removed from the same list and the view is refreshed.
 */
package com.melvolia.southmoney.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.melvolia.southmoney.R;
import com.melvolia.southmoney.activity.GroupDetailActivity;
import com.melvolia.southmoney.model.SouthMomentsListItem;
import com.melvolia.southmoney.model.moments.GroupList;
import com.melvolia.southmoney.network.RetrofitClient;
import com.melvolia.southmoney.utils.SharedPreferencesUtils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GroupAttentionAdapter extends BaseAdapter {
    /**
     * 上下文
     */
    private Context mContext;
    /**
     * 群组（群对象）List
     */
    private ArrayList<GroupList> list = new ArrayList<GroupList>();
    /**
     * TAG:FocusGroupAdapter
     */
    private static final String TAG = "FocusGroupAdapter";

    /**
     * 构造器
     */
    public GroupAttentionAdapter(Context context) {
        // The context inflates rows, feeds Picasso and string lookups, builds the confirm dialog
        // and starts GroupDetailActivity.
        this.mContext = context;
    }

    /**
     * 获取Adapter的item条数
     */
    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * 获取某一位置的item
     *
     * @param i ->item's position
     */
    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    /**
     * 获取item的ID
     *
     * @param i ->item's position
     */
    @Override
    public long getItemId(int i) {
        // The id is just the row position, so it shifts for later rows after a group is removed.
        return i;
    }

    /**
     * 获取列表每一项的View
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder mHolder;
        // Only a new row is inflated and has its listeners wired; a recycled row keeps its holder
        // in the tag and is rebound below.
        if (view == null) {
            mHolder = new ViewHolder();

            view = LayoutInflater.from(mContext).inflate(R.layout.item_group_list, viewGroup, false);

            mHolder.mImageViewAvatar = (CircleImageView) view.findViewById(R.id.item_image_groupAvatar);
            mHolder.mTextViewName = (TextView) view.findViewById(R.id.item_tv_groupName);
            mHolder.mTextViewNumber = (TextView) view.findViewById(R.id.item_tv_groupNumber);
            mHolder.mTextViewIntroduction = (TextView) view.findViewById(R.id.item_tv_groupIntroduction);
            mHolder.mButtonDismiss = (Button) view.findViewById(R.id.item_btn_groupDismiss);
            mHolder.mImageViewAvatar.setOnClickListener(mHolder);
            mHolder.mButtonDismiss.setOnClickListener(mHolder);

            view.setTag(mHolder);
        }
        mHolder = (ViewHolder) view.getTag();

        // The avatar is loaded only when the group has an image URL. Otherwise a load still
        // pending for the recycled row is cancelled and the default avatar is shown.
        if (list.get(i).getImg()!=null){
            Picasso.with(mContext)
                    .load(list.get(i).getImg())
                    .placeholder(R.mipmap.avatar)
                    .error(R.mipmap.avatar)
                    .into(mHolder.mImageViewAvatar);
        } else {
            Picasso.with(mContext).cancelRequest(mHolder.mImageViewAvatar);
            mHolder.mImageViewAvatar.setImageResource(R.mipmap.avatar);
        }
        mHolder.mTextViewName.setText(list.get(i).getGroupName());
        // The label from resources is followed directly by the count with no separator, so a count
        // of 12 shows as the label then 12.
        mHolder.mTextViewNumber.setText(mContext.getResources().getString(R.string.group_member)
                + list.get(i).getMenberNum());
        mHolder.mTextViewIntroduction.setText(list.get(i).getNote());
        mHolder.mButtonDismiss.setText(mContext.getResources().getString(R.string.attention_dismiss));

        // Needed on every bind: the holder is reused across positions, and its clicks read the
        // list at this stored position.
        mHolder.setPosition(i);

        return view;
    }

    /**
     * 添加数据()
     * @param list ->自定义Bean 存储服务器返回的群组信息
     */
    public void addAll(ArrayList<GroupList> list) {
        // Keeps the caller's list object itself rather than a copy, so removals after a cancelled
        // follow also change it; notifyDataSetChanged is not called here.
        this.list = list;
    }

    /**
     * 返回GroupList对象
     *
     * @param i Position
     * @return GroupList
     */
    public GroupList getGroupInfo(int i) {
        // Builds a fresh GroupList holding only the id and name of row i; its other fields stay at
        // the defaults of a new GroupList, and changing it leaves the list untouched.
        GroupList mGroupList = new GroupList();
        mGroupList.setGroupID(list.get(i).getGroupID());
        mGroupList.setGroupName(list.get(i).getGroupName());
        return mGroupList;
    }

    /**
     * 转向群资料界面
     *
     * @param groupID ->group's id
     */
    private void intentGroupInfo(Context intentContext,String groupID) {
        // The extras carry type "groupInfo" and the group id under "groupId".
        Intent mIntent = new Intent();
        mIntent.setClass(intentContext, GroupDetailActivity.class);
        mIntent.putExtra("type", "groupInfo");
        mIntent.putExtra("groupId", groupID);
        intentContext.startActivity(mIntent);
    }

    /**
     * 取消关注某群
     *
     * @param cancelContext ->App context
     * @param group ->the group of the row
     */
    private void cancelFocusGroup(final Context cancelContext, final GroupList group) {
        // The group itself, not its row index, is kept for removal once the reply arrives, since
        // earlier removals shift the rows.
        RetrofitClient mService = new RetrofitClient();
        // The call is asynchronous: the action name, the stored user id and the group id go out,
        // and the list changes only when the callback runs.
        mService.southMoneyService().cancelFocusGroup("RemoveFocusGroup",
                SharedPreferencesUtils.getUserId(),
                group.getGroupID(),
                new Callback<SouthMomentsListItem>() {
                    @Override
                    public void success(SouthMomentsListItem southMomentsListItem, Response response) {
                        // The server's message is shown for any flag, before the flag is checked.
                        Toast.makeText(cancelContext, southMomentsListItem.getResult().getMsg(), Toast.LENGTH_SHORT).show();

                        // Only flag "0" removes the row; any other flag leaves the list as it was.
                        switch (southMomentsListItem.getResult().getError_flag()) {
                            case "0":
                                list.remove(group);
                                notifyDataSetChanged();
                                break;
                        }

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Only a network failure shows a toast; conversion, HTTP and unexpected
                        // failures are only logged.
                        switch (error.getKind()) {
                            case NETWORK:
                                Log.e(TAG, "ERROR:请检查网络");
                                Toast.makeText(mContext,
                                        mContext.getResources().getString(R.string.toast_net_error),
                                        Toast.LENGTH_SHORT).show();
                                break;
                            case CONVERSION:
                                Log.e(TAG, "ERROR:请重新输入");
                                break;
                            case HTTP:
                                // For HTTP failures the response status code and reason phrase are
                                // logged.
                                Log.e(TAG, "错误代码:" + error.getResponse().getStatus()
                                        + "错误原因:" + error.getResponse().getReason());
                                break;
                            case UNEXPECTED:
                                Log.e(TAG, "ERROR:未知错误");
                                break;
                        }
                    }
                });
    }


    /*==========================================内部类=========================================================*/

    /**
     * 优化数据
     */
    private class ViewHolder implements View.OnClickListener {

        /**
         * Views of one row, found once at inflation and reused on every bind.
         */
        private CircleImageView mImageViewAvatar;
        private TextView mTextViewName;
        private TextView mTextViewNumber;
        private TextView mTextViewIntroduction;
        private Button mButtonDismiss;
        /**
         * Row index last bound to this holder, set by getView before the row is shown.
         */
        private int position;

        /**
         * 设置position
         */
        public void setPosition(int i) {
            this.position = i;
        }

        /**
         * 点击监听(群头像、取消关注点击)
         */
        @Override
        public void onClick(View view) {
            // One listener serves both views, so the tapped view's id selects the action.
            switch (view.getId()) {
                /**群头像*/
                case R.id.item_image_groupAvatar:
                    // The group id is looked up at tap time from the stored position.
                    intentGroupInfo(mContext,list.get(position).getGroupID());
                    break;
                /**取消关注Btn*/
                case R.id.item_btn_groupDismiss:
                    showDialog();
                    break;
            }
        }

        //显示弹窗
        private void showDialog(){
            final GroupList group = list.get(position);
            // Title and button texts are fixed strings here, not resources.
            new AlertDialog.Builder(mContext)
                .setTitle("取消关注")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses the group of the row tapped when the dialog opened. The negative
                        // button only closes the dialog.
                        cancelFocusGroup(mContext, group);
                    }
                }).show();
        }
    }

}
