/*
 * Shows one group read-only: avatar, name, introduction, member count, a follow label on the
 * button, and a member list. The group id comes from the arguments. onCreateView only finds the
 * views, and onActivityCreated sets up the title and back arrow, then calls loading(). The success
 * callback of loading() fills every view and builds Member entries for GroupInfoAdapter.
 */
package com.melvolia.southmoney.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvolia.southmoney.R;
import com.melvolia.southmoney.adapter.GroupInfoAdapter;
import com.melvolia.southmoney.model.SouthMomentsListItem;
import com.melvolia.southmoney.model.moments.Member;
import com.melvolia.southmoney.network.RetrofitClient;
import com.melvolia.southmoney.utils.SharedPreferencesUtils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GroupInfoFragment extends Fragment {
    private static final String TAG = "GroupDetailFragment";

    private ImageView mActionBack;
    private TextView mActionTitle;

    private CircleImageView mImageViewAvatar;
    private TextView mTextViewName, mTextViewIntroduction, mTextViewNumber;
    private Button mButtonAttention;
    private ListView mListView;

    /**
     * Created once in onCreate. Each successful loading() appends the group's members to it.
     */
    private List<Member> mMemberList;
    /**
     * A working reference for the loop in loading(). Each pass makes a new Member, so the list
     * entries are separate objects.
     */
    private Member mMember;

    private String mGroupId;

    /**
     * Stores the group id under "groupId". onCreate reads it back, so the fragment must be built
     * through this method.
     */
    public static GroupInfoFragment newInstance(String groupId) {

        Bundle args = new Bundle();
        args.putString("groupId", groupId);
        GroupInfoFragment fragment = new GroupInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMemberList = new ArrayList<Member>();
        mGroupId = getArguments().getString("groupId");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_info, container, false);

        mActionBack = (ImageView) view.findViewById(R.id.action_back);
        mActionTitle = (TextView) view.findViewById(R.id.action_title);

        mImageViewAvatar = (CircleImageView) view.findViewById(R.id.group_image_avatar);
        mTextViewName = (TextView) view.findViewById(R.id.group_tv_name);
        mButtonAttention = (Button) view.findViewById(R.id.group_btn_attention);
        mTextViewIntroduction = (TextView) view.findViewById(R.id.group_tv_Introduction);
        mTextViewNumber = (TextView) view.findViewById(R.id.group_tv_number);
        mListView = (ListView) view.findViewById(R.id.group_lv);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setActionBar();
        // Runs after onCreateView has found the views, because the callback writes into them.
        loading();
    }

    private void setActionBar() {
        mActionTitle.setText(getResources().getString(R.string.group_info));
        mActionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionHome();
            }
        });
    }

    private void actionHome() {
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
    }

    private void loading() {
        new RetrofitClient()
                .southMoneyService()
                .getGroupInfo(
                        "SelectGroupInfo",
                        SharedPreferencesUtils.getUserId(),
                        mGroupId,
                        new Callback<SouthMomentsListItem>() {
                            @Override
                            public void success(SouthMomentsListItem southMomentsListItem, Response response) {
                                // Skips the update when the fragment is no longer attached, since
                                // getActivity and getResources would fail.
                                if (!isAdded()) return;
                                if (southMomentsListItem.getResult().getError_flag().equals("0")) {
                                    Picasso.with(getActivity())
                                            .load(southMomentsListItem.getGroupInfo().getImg())
                                            .error(R.mipmap.avatar)
                                            .placeholder(R.mipmap.avatar)
                                            .into(mImageViewAvatar);
                                    mTextViewName.setText(southMomentsListItem.getGroupInfo().getGroupName());
                                    mTextViewIntroduction.setText(southMomentsListItem.getGroupInfo().getNote());
                                    // The count is the size of the GroupFocusUser list, which also
                                    // drives the member rows below, so the number and the rows
                                    // match. For example, 12 entries gives a label ending in 12.
                                    mTextViewNumber.setText("群成员：" + String.valueOf(southMomentsListItem.getGroupFocusUser().size()));

                                    // Only "1" gives the unfollow label; any other value,
                                    // including an empty one, gives the follow label.
                                    if (southMomentsListItem.getGroupInfo().getIsFocus().equals("1")) {
                                        mButtonAttention.setText("取消关注");
                                    } else {
                                        mButtonAttention.setText("关注");
                                    }

                                    for (int i = 0; i < southMomentsListItem.getGroupFocusUser().size(); i++) {
                                        mMember = new Member();
                                        mMember.setUserID(southMomentsListItem.getGroupFocusUser().get(i).getUserID());
                                        // An empty user name is replaced by a fixed anonymous
                                        // label before it reaches the adapter.
                                        if (southMomentsListItem.getGroupFocusUser().get(i).getUserName().equals("")) {
                                            mMember.setUserName("匿名用户");
                                        } else {
                                            mMember.setUserName(southMomentsListItem.getGroupFocusUser().get(i).getUserName());
                                        }
                                        mMember.setUserPic(southMomentsListItem.getGroupFocusUser().get(i).getUserPic());
                                        mMember.setUserSex(southMomentsListItem.getGroupFocusUser().get(i).getUserSex());
                                        mMemberList.add(mMember);
                                    }
                                    // A new adapter is built over mMemberList on each success.
                                    mListView.setAdapter(new GroupInfoAdapter(getActivity(), mMemberList));
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // Only the failure callback shows a toast. A response whose
                                // error_flag is not "0" leaves the views unchanged without any
                                // message.
                                if (!isAdded()) return;
                                Toast.makeText(getActivity(), getResources().getString(R.string.toast_net_error),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
    }
}
