/*
 * Shows the groups the current user follows in a list, reloading them from the server each time
 * the fragment resumes. onCreateView inflates the page and a search header, onActivityCreated
 * attaches that header and the row click handler, and onResume calls loadData. The loadData
 * callback turns the response into GroupList rows for the adapter and drives setLoadingState. The
 * state constants decide whether the spinner or the empty panel shows and what tapping the panel
 * does: retry after a failure, or open search when no groups come back. Tapping a row opens
 * MomentsActivity for that group, and the back arrow finishes the host activity.
 */
package com.melvolia.southmoney.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvolia.southmoney.R;
import com.melvolia.southmoney.activity.MomentsActivity;
import com.melvolia.southmoney.activity.SearchActivity;
import com.melvolia.southmoney.adapter.GroupAttentionAdapter;
import com.melvolia.southmoney.model.SouthMomentsListItem;
import com.melvolia.southmoney.model.moments.GroupList;
import com.melvolia.southmoney.network.MyRetrofitError;
import com.melvolia.southmoney.network.RetrofitClient;
import com.melvolia.southmoney.utils.SharedPreferencesUtils;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GroupAttentionFragment extends Fragment {
    private static final String TAG = "GroupAttentionFragment";

    /**
     * Values passed to setLoadingState. Only these four are handled by its switch, so any other
     * int leaves the views as they are.
     */
    private static final int LOADING = 1;
    private static final int LOAD_FAIL = 2;
    private static final int LOAD_SUCCESS = 3;
    private static final int LOAD_NO_DATA = 4;

    private ListView mListView;
    private EditText mEditTextSearch;
    private GroupAttentionAdapter mAdapter;
    private ProgressBar mProgressBar;
    private LinearLayout mLayoutEmpty;
    private TextView mTextViewEmpty;
    private View mPlaceHeaderView;
    private ImageView mActionBarBack;
    private TextView mActionBarTitle;
    /**
     * Replaced by a new empty list at the start of each loadData call, then filled by the success
     * callback before it is handed to the adapter.
     */
    private ArrayList<GroupList> list;

    /**
     * The argument bundle is empty and nothing in this class reads it.
     */
    public static GroupAttentionFragment newInstance() {

        Bundle args = new Bundle();
        GroupAttentionFragment fragment = new GroupAttentionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is made once per fragment instance, so it outlives view recreation. loadData
        // fills it.
        mAdapter = new GroupAttentionAdapter(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_attention, container, false);

        mActionBarBack = (ImageView) view.findViewById(R.id.action_back);
        mActionBarTitle = (TextView) view.findViewById(R.id.action_title);
        mActionBarTitle.setText(getResources().getString(R.string.attention_action_title));
        mActionBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionHome();
            }
        });
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
        mLayoutEmpty = (LinearLayout) view.findViewById(R.id.attention_layout_empty);
        mTextViewEmpty = (TextView) view.findViewById(R.id.attention_tv_empty);
        //list view & search place header
        mListView = (ListView) view.findViewById(R.id.attention_lv);
        // The header is inflated with mListView as parent only for layout params; attachToRoot is
        // false, and setUpListView attaches it later.
        mPlaceHeaderView = LayoutInflater.from(getContext())
                .inflate(R.layout.view_attention_header_placeholder, mListView, false);
        mEditTextSearch = (EditText) mPlaceHeaderView.findViewById(R.id.group_attention_search);

        // The search field works as a button here: a tap opens SearchActivity.
        mEditTextSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentSearch();
            }
        });

        return view;
    }

    /**
     * Shared by the header search field and by the no-data panel.
     */
    private void intentSearch() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), SearchActivity.class);
        getActivity().startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume shows the spinner and reloads page 1, so returning from search or a group
        // page refreshes the list.
        setLoadingState(LOADING);
        loadData(1);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setUpListView needs mListView and the header view, both created in onCreateView, which
        // runs before onActivityCreated.
        setUpListView();

    }

    private void setUpListView() {
        // The header is added with isSelectable false, so taps on it never reach the item
        // listener. It is added before loadData calls setAdapter, which older ListView versions
        // require.
        mListView.addHeaderView(mPlaceHeaderView, null, false);

        // set listener
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header takes position 0, so row positions are shifted by one. For example,
                // tapping the first group gives position 1, which reads adapter index 0.
                String groupId = mAdapter.getGroupInfo(position - 1).getGroupID();
                String groupName = mAdapter.getGroupInfo(position - 1).getGroupName();
                Intent intent = new Intent();
                intent.setClass(getActivity(), MomentsActivity.class);
                intent.putExtra("groupId", groupId);
                intent.putExtra("groupName", groupName);
                startActivity(intent);
            }
        });
    }

    /**
     * Each case sets both the spinner and the panel visibility. The failure and no-data cases also
     * replace the panel text and its click listener, so the panel's action always matches the
     * latest state.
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
                // Tapping the error panel shows the spinner again and retries page 1.
                mLayoutEmpty.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setLoadingState(LOADING);
                        loadData(1);
                    }
                });
                break;
            case LOAD_SUCCESS: //hide
                mProgressBar.setVisibility(View.GONE);
                mLayoutEmpty.setVisibility(View.GONE);
                break;
            case LOAD_NO_DATA:
                mProgressBar.setVisibility(View.GONE);
                mTextViewEmpty.setText(getString(R.string.attention_no_group));
                mLayoutEmpty.setVisibility(View.VISIBLE);
                mLayoutEmpty.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intentSearch();
                    }
                });
                break;
        }
    }

    /**
     * The request sends the literal action "GetMyFocusGroup" and the stored user id. Both
     * callbacks check isAdded before touching views.
     */
    protected void loadData(int page) {

        list = new ArrayList<GroupList>();
        new RetrofitClient()
                .southMoneyService()
                .getFocusGroup("GetMyFocusGroup",
                        SharedPreferencesUtils.getUserId(),
                        new Callback<SouthMomentsListItem>() {
                            @Override
                            public void success(SouthMomentsListItem southMomentsListItem, Response response) {
                                // The response can arrive after the fragment has left its
                                // activity. Returning early avoids getString and getActivity on a
                                // detached fragment.
                                if (!isAdded()) return;
                                if (southMomentsListItem.getResult().getError_flag().equals("0")) {
                                    // For a non-empty list, the count is stored as a string (3
                                    // groups gives "3") and the host activity gets RESULT_OK. For
                                    // an empty list, the no-data panel shows and the loop below
                                    // adds nothing.
                                    if (southMomentsListItem.getList().size() > 0) {
                                        setLoadingState(LOAD_SUCCESS);
                                        SharedPreferencesUtils.setFocusNumber(southMomentsListItem.getList().size() + "");
                                        SharedPreferencesUtils.apply();
                                        getActivity().setResult(Activity.RESULT_OK);
                                    } else {
                                        setLoadingState(LOAD_NO_DATA);
                                    }

                                    // Copies five fields of each response item into a fresh
                                    // GroupList, in response order.
                                    for (int i = 0; i < southMomentsListItem.getList().size(); i++) {
                                        GroupList groups = new GroupList();
                                        groups.setGroupID(southMomentsListItem.getList().get(i).getGroupID());
                                        groups.setGroupName(southMomentsListItem.getList().get(i).getGroupName());
                                        groups.setImg(southMomentsListItem.getList().get(i).getImg());
                                        groups.setMenberNum(southMomentsListItem.getList().get(i).getMenberNum());
                                        groups.setNote(southMomentsListItem.getList().get(i).getNote());

                                        list.add(groups);
                                    }
                                    mAdapter.addAll(list);
                                    // setAdapter runs again on every successful load, which makes
                                    // the ListView rebind its rows.
                                    mListView.setAdapter(mAdapter);
                                } else {
                                    // Rows of an earlier load go too.
                                    mAdapter.addAll(list);
                                    mAdapter.notifyDataSetChanged();
                                    // Any error_flag other than "0" gets the same no-data panel as
                                    // an empty result, so tapping it opens search rather than
                                    // retrying.
                                    setLoadingState(LOAD_NO_DATA);
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                if (!isAdded()) return;
                                // On failure, the retry panel shows first, then the error goes to
                                // MyRetrofitError along with this fragment's tag.
                                setLoadingState(LOAD_FAIL);
                                MyRetrofitError.error(error, getActivity(), TAG);
                            }
                        });
    }

    /**
     * overridePendingTransition is called right after finish, so the close animation applies to
     * this activity's exit.
     */
    protected void actionHome() {
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
    }
}
