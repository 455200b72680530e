/*
 * Backs a list of the groups the user created, using the same row layout as followed groups but
 * with a button that dissolves the group. addAll hands in the list that getView reads by position.
 * Each row's ViewHolder handles taps: the avatar opens GroupDetailActivity for that group, and the
 * button opens a confirm dialog whose positive choice sends a DissolutionMyGroup request with the
 * stored user id. On error flag "0" the stored created-group count drops by one and the group is
 * removed from the list; other outcomes only show or log messages.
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

public class GroupManagerAdapter extends BaseAdapter {
    private static final String TAG = "GroupManagerAdapter";

    private Context mContext;
    /**
     * Starts empty, so the list shows no rows until addAll supplies data.
     */
    private ArrayList<GroupList> list = new ArrayList<GroupList>();


    /**
     * 构造器
     */
    public GroupManagerAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * 获取Adapter的item条数
     */
    public int getCount() {
        return list.size();
    }

    /**
     * 获取某一位置的item
     *
     * @param i ->item's position
     */
    public Object getItem(int i) {
        return list.get(i);
    }

    /**
     * 获取item的ID
     *
     * @param i ->item's position
     */
    public long getItemId(int i) {
        // The id is the row position and shifts for later rows after a removal.
        return i;
    }

    /**
     * 获取列表每一项的View
     */
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Only a new row is inflated and wired to its holder; recycled rows reuse the holder from
        // the tag.
        if (view == null) {
            viewHolder = new ViewHolder();

            view = LayoutInflater.from(mContext).inflate(R.layout.item_group_list, viewGroup, false);
            viewHolder.mImageViewGroupAvatar = (CircleImageView) view.findViewById(R.id.item_image_groupAvatar);
            viewHolder.mTextViewGroupName = (TextView) view.findViewById(R.id.item_tv_groupName);
            viewHolder.mTextViewGroupNumber = (TextView) view.findViewById(R.id.item_tv_groupNumber);
            viewHolder.mTextViewGroupIntroduction = (TextView) view.findViewById(R.id.item_tv_groupIntroduction);
            viewHolder.mButtonDismiss = (Button) view.findViewById(R.id.item_btn_groupDismiss);
            viewHolder.mImageViewGroupAvatar.setOnClickListener(viewHolder);
            viewHolder.mButtonDismiss.setOnClickListener(viewHolder);

            view.setTag(viewHolder);

        }
        viewHolder = (ViewHolder) view.getTag();
        //图片加载框架(加载群头像)
        if (list.get(i).getImg()!= null){
            Picasso.with(mContext)
                    .load(list.get(i).getImg())
                    .error(R.mipmap.avatar)
                    .placeholder(R.mipmap.avatar)
                    .into(viewHolder.mImageViewGroupAvatar);
        } else {
            // Without a URL, a load still pending from the row's earlier use is cancelled so it
            // cannot overwrite the default avatar.
            Picasso.with(mContext).cancelRequest(viewHolder.mImageViewGroupAvatar);
            viewHolder.mImageViewGroupAvatar.setImageResource(R.mipmap.avatar);
        }
        viewHolder.mTextViewGroupName.setText(list.get(i).getGroupName());
        // The count follows the label with no separator, so 5 members shows the label then 5.
        viewHolder.mTextViewGroupNumber.setText(mContext.getResources().getString(R.string.group_member)
                + list.get(i).getMenberNum());
        viewHolder.mTextViewGroupIntroduction.setText(list.get(i).getNote());
        viewHolder.mButtonDismiss.setText(mContext.getResources().getString(R.string.dismiss));

        // Refreshed on every bind so taps on a recycled row act on the group now shown.
        viewHolder.setPosition(i);
        return view;
    }


    /**
     * 添加数据
     *
     * @param list ->自定义Bean 存储服务器返回的群组信息
     */
    public void addAll(ArrayList<GroupList> list) {
        // Keeps the caller's list object itself, so a dissolved group is removed from it too; no
        // refresh is triggered here.
        this.list = list;
    }

    /**
     * 返回GroupList对象
     *
     * @param i Position
     * @return GroupList
     */
    public GroupList getGroupInfo(int i) {
        // Returns a new GroupList with only the name and id of row i filled in; edits to it do not
        // reach the list.
        GroupList mGroupList = new GroupList();
        mGroupList.setGroupName(list.get(i).getGroupName());
        mGroupList.setGroupID(list.get(i).getGroupID());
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
     * 优化数据的内部类
     */
    private class ViewHolder implements View.OnClickListener {

        private CircleImageView mImageViewGroupAvatar;
        private TextView mTextViewGroupName;
        private TextView mTextViewGroupNumber;
        private TextView mTextViewGroupIntroduction;
        private Button mButtonDismiss;
        /**
         * Row index last bound by getView, read when the avatar or button is tapped.
         */
        private int position;

        /**
         * 设置position
         */
        public void setPosition(int i) {
            this.position = i;
        }

        /**
         * 点击监听(群头像、解散群组点击)
         */
        @Override
        public void onClick(View view) {
            // The holder listens to both the avatar and the button, so the view id picks the
            // action.
            switch (view.getId()) {
                /**群头像*/
                case R.id.item_image_groupAvatar:
                    intentGroupInfo(mContext,list.get(position).getGroupID());
                    break;
                /**解散Btn*/
                case R.id.item_btn_groupDismiss:
                    showDialog();
                    break;
            }
        }

        /**
         * 解散提示框
         */
        private void showDialog(){
            final GroupList group = list.get(position);
            // Title and button texts are fixed strings, not resources.
            new AlertDialog.Builder(mContext)
                    .setTitle("确定解散该群")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Dissolving is only sent from this confirm button, for the group of
                            // the row tapped when the dialog opened.
                            dissolutionGroup(mContext,group);
                        }
                    }).show();
        }

    }


    /**
     * The parameter shadows the context field, so the callback uses the context passed in.
     */
    private void dissolutionGroup(final Context mContext, final GroupList group){
        RetrofitClient mService = new RetrofitClient();
        // The request runs asynchronously with the action name, the stored user id and the group
        // id; the list changes only in the callback.
        mService.southMoneyService().dissolutionGroup("DissolutionMyGroup",
                SharedPreferencesUtils.getUserId(),
                group.getGroupID(),
                new Callback<SouthMomentsListItem>() {
                    @Override
                    public void success(SouthMomentsListItem southMomentsListItem, Response response) {
                        // Every reply that arrives is logged with the success string at error
                        // level, whatever its flag.
                        Log.e(TAG, mContext.getResources().getString(R.string.success));

                        // Flags other than "0" and "1" change nothing and show nothing.
                        switch (southMomentsListItem.getResult().getError_flag()) {
                            case "0":
                                // The stored count is a string: for "3" this gives 2, saved back
                                // as "2"; a value that is not an integer makes Integer.valueOf
                                // throw NumberFormatException before the row is removed.
                                Integer mInteger = Integer.valueOf(SharedPreferencesUtils.getCreateNumber()) - 1;
                                SharedPreferencesUtils.setCreateNumber(mInteger.toString());
                                SharedPreferencesUtils.apply();
                                // The count is updated and applied before the row leaves the list.
                                // The group itself is removed, as earlier removals shift the rows.
                                list.remove(group);
                                notifyDataSetChanged();
                                break;
                            case "1":
                                // The toast joins the server message, a comma and the
                                // network-error text.
                                Toast.makeText(mContext, southMomentsListItem.getResult().getMsg()
                                        + ","
                                        + mContext.getResources().getString(R.string.toast_net_error), Toast.LENGTH_SHORT).show();
                                break;
                        }

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Failures of every kind are logged and shown as a network error.
                        Log.e(TAG, mContext.getResources().getString(R.string.failure));
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_net_error), Toast.LENGTH_SHORT).show();
                    }
                });
    }

}
