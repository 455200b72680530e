/*
 * Shows the groups the signed-in user created, in a list under a count header, and reloads them
 * from the server each time the fragment resumes. onResume sets the loading state and calls
 * loadData. The Retrofit callback in loadData copies each returned group into the adapter, stores
 * the count in SharedPreferencesUtils and moves the screen to a success, empty or failure state
 * through setLoadingState. That state decides what a tap on the empty layout does: retry the load
 * after a failure, or open GroupAddActivity when there are no groups. A tapped row opens
 * GroupDetailActivity for that group's id, and the back button finishes the host activity.
 */
package com.melvolia.southmoney.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvolia.southmoney.R;
import com.melvolia.southmoney.activity.GroupAddActivity;
import com.melvolia.southmoney.activity.GroupDetailActivity;
import com.melvolia.southmoney.adapter.GroupManagerAdapter;
import com.melvolia.southmoney.model.SouthMomentsListItem;
import com.melvolia.southmoney.model.moments.GroupList;
import com.melvolia.southmoney.network.MyRetrofitError;
import com.melvolia.southmoney.network.RetrofitClient;
import com.melvolia.southmoney.utils.SharedPreferencesUtils;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GroupManagerFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "GroupManagerFragment";
    private AppCompatActivity mActivity;
    private ImageView mActionBack, mActionAdd;
    private TextView mActionTitle;
    private ListView mListView;
    private GroupManagerAdapter mAdapter;
    /**
     * Load states for setLoadingState, numbered in order: LOADING 1, LOAD_FAIL 2, LOAD_SUCCESS 3,
     * LOAD_SUCCESS_NO 4.
     */
    private static final int LOADING = 1;
    private static final int LOAD_FAIL = LOADING + 1;
    private static final int LOAD_SUCCESS = LOAD_FAIL + 1;
    private static final int LOAD_SUCCESS_NO = LOAD_SUCCESS + 1;
    /**
     * Replaced by a new empty list at the start of every loadData call, and filled only from a
     * response whose error flag is "0".
     */
    private ArrayList<GroupList> list;
    private View mPlaceHeaderView;
    private LinearLayout mLayoutEmpty;
    private TextView mTextViewNumber;
    private TextView mTextViewEmpty;
    private ProgressBar mProgressBar;

    /**
     * The arguments bundle is empty, and nothing in this class reads it.
     */
    public static GroupManagerFragment newInstance() {
        GroupManagerFragment fragment = new GroupManagerFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Created once per fragment instance, before any view exists; loadData later fills it and
        // attaches it to the list.
        mAdapter = new GroupManagerAdapter(getContext());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a GroupDetailActivity, or this cast throws ClassCastException. The
        // reference is kept until onDetach for finishing the activity, starting activities and
        // error reporting.
        mActivity = (GroupDetailActivity) activity;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The callbacks in loadData return early through isAdded, so they don't reach this cleared
        // reference after detaching.
        mActivity = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_manager, container, false);
        mActionBack = (ImageView) view.findViewById(R.id.action_back);
        mActionTitle = (TextView) view.findViewById(R.id.action_title);
        mActionAdd = (ImageView) view.findViewById(R.id.action_image);
        mListView = (ListView) view.findViewById(R.id.manager_lv);
        mLayoutEmpty = (LinearLayout) view.findViewById(R.id.manager_layout_empty);
        mTextViewEmpty = (TextView) view.findViewById(R.id.manager_tv_empty);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
        // Inflated with the list as parent so it gets list layout params, but not attached (false)
        // until addHeaderView below.
        mPlaceHeaderView = LayoutInflater.from(getContext())
                .inflate(R.layout.view_manager_header_placeholder, mListView, false);
        mTextViewNumber = (TextView) mPlaceHeaderView.findViewById(R.id.manager_tv_number);

        // Added as a non-selectable header at position 0, before any adapter is set, which
        // ListView requires on older platform versions.
        mListView.addHeaderView(mPlaceHeaderView, null, false);

        // Until setLoadingState replaces this listener, onClick has no case for this layout's id,
        // so a tap here falls to the default branch and does nothing.
        mLayoutEmpty.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so every view field used here is already bound.
        setActionBar();
        setUpListView();
    }

    private void setActionBar() {
        mActionTitle.setText(getResources().getString(R.string.manager_action_title));
        mActionAdd.setVisibility(View.VISIBLE);
        mActionAdd.setImageResource(R.mipmap.group_add);
        mActionBack.setVisibility(View.VISIBLE);
        mActionBack.setOnClickListener(this);
        mActionAdd.setOnClickListener(this);
    }

    private void setUpListView() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Clicks on the non-selectable header are not delivered, so position is at least 1.
            // Tapping the first group gives position 1, which maps to adapter index 0.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                String groupId = mAdapter.getGroupInfo(position - 1).getGroupID();
                Intent intent = new Intent();
                intent.setClass(mActivity, GroupDetailActivity.class);
                intent.putExtra("type", "groupData");
                intent.putExtra("groupId", groupId);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from GroupAddActivity or GroupDetailActivity,
        // so the list reloads with the progress bar shown and the empty layout hidden.
        setLoadingState(LOADING);
        loadData(1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                actionHome();
                break;
            case R.id.action_image:
                addGroup();
                break;
            default:
                break;
        }
    }

    /**
     * Switches the progress bar and the empty layout for one of the four load states; any other
     * value leaves the views as they are. The two states that show the empty layout also replace
     * its click listener. After a failure the same tap retries, but with no groups it opens
     * GroupAddActivity.
     */
    private void setLoadingState(int state) {
        switch (state) {
            case LOADING:
                mProgressBar.setVisibility(View.VISIBLE);
                mLayoutEmpty.setVisibility(View.GONE);
                break;
            case LOAD_FAIL:
                mProgressBar.setVisibility(View.GONE);
                mTextViewEmpty.setText(getString(R.string.text_net_error_retry));
                mLayoutEmpty.setVisibility(View.VISIBLE);
                mLayoutEmpty.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Repeats the resume sequence: show progress first, then reload.
                        setLoadingState(LOADING);
                        loadData(1);
                    }
                });
                break;
            case LOAD_SUCCESS:
                mProgressBar.setVisibility(View.GONE);
                mLayoutEmpty.setVisibility(View.GONE);
                break;
            case LOAD_SUCCESS_NO:
                mProgressBar.setVisibility(View.GONE);
                mTextViewEmpty.setText(getString(R.string.manager_no_group));
                mLayoutEmpty.setVisibility(View.VISIBLE);
                mLayoutEmpty.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addGroup();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * overridePendingTransition must follow finish directly so the close animations replace the
     * default exit transition.
     */
    private void actionHome() {
        mActivity.finish();
        mActivity.overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
    }

    /**
     * Sends the "GetMyGroup" request for the stored user id. Retrofit delivers the callback on the
     * main thread, so it can touch the views directly.
     */
    protected void loadData(int page) {
        list = new ArrayList<>();
        new RetrofitClient().southMoneyService()
                .getCreateGroup("GetMyGroup", SharedPreferencesUtils.getUserId(), new Callback<SouthMomentsListItem>() {
            @Override
                        public void success(SouthMomentsListItem southMomentsListItem, Response response) {
                            // The response can arrive after the fragment has left its activity.
                            // Without this check getActivity below would return null and the
                            // resource lookups would throw.
                            if (!isAdded()) return;
                            Log.e(TAG, "result:" + southMomentsListItem.getResult().getError_flag());
                            // An error flag of "0" marks success; any other value leads to the
                            // empty state.
                            if (southMomentsListItem.getResult().getError_flag().equals("0")) {
                                if (southMomentsListItem.getList().size() > 0) {
                                    // Only a non-empty list writes the count, stored as a string.
                                    // Three groups store "3", which the header shows between two
                                    // text resources and MeFragment later reads through
                                    // getCreateNumber.
                                    SharedPreferencesUtils.setCreateNumber(southMomentsListItem.getList().size() + "");
                                    SharedPreferencesUtils.apply();
                                    mTextViewNumber.setText(getActivity().getResources().getString(R.string.manager_create_group)
                                            + SharedPreferencesUtils.getCreateNumber()
                                            + getActivity().getResources().getString(R.string.manager_create_number));
                                    // Sets the host activity's result to OK. MeFragment refreshes
                                    // its counters only when the activity it started with
                                    // RESULT_MANAGER returns RESULT_OK.
                                    getActivity().setResult(Activity.RESULT_OK);
                                    setLoadingState(LOAD_SUCCESS);
                                } else {
                                    setLoadingState(LOAD_SUCCESS_NO);
                                }
                                // Five fields of each group are copied into fresh GroupList instances.
                                for (int i = 0; i < southMomentsListItem.getList().size(); i++) {
                                    GroupList groupList = new GroupList();
                                    groupList.setGroupID(southMomentsListItem.getList().get(i).getGroupID());
                                    groupList.setGroupName(southMomentsListItem.getList().get(i).getGroupName());
                                    groupList.setImg(southMomentsListItem.getList().get(i).getImg());
                                    groupList.setMenberNum(southMomentsListItem.getList().get(i).getMenberNum());
                                    groupList.setNote(southMomentsListItem.getList().get(i).getNote());
                                    list.add(groupList);
                                }
                                // The adapter is set again after addAll, so the list redraws from
                                // the new rows.
                                mAdapter.addAll(list);
                                mListView.setAdapter(mAdapter);
                            } else {
                                // Rows of an earlier load go too.
                                mAdapter.addAll(list);
                                mAdapter.notifyDataSetChanged();
                                setLoadingState(LOAD_SUCCESS_NO);
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            if (!isAdded()) return;
                            // The failure state shows the retry prompt before the error is passed
                            // to MyRetrofitError.
                            setLoadingState(LOAD_FAIL);
                            MyRetrofitError.error(error, mActivity, TAG);
                        }
                    }
        );
    }

    /**
     * Started without a request code; the new group shows up because onResume reloads the list
     * when this fragment is visible again.
     */
    private void addGroup() {
        Intent intent = new Intent();
        intent.setClass(mActivity, GroupAddActivity.class);
        startActivity(intent);
    }
}
