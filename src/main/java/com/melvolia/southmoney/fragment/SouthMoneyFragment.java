/*
 * Shows a paged feed of posts for one group in a pull-to-refresh RecyclerView, with an action bar
 * whose right icon opens the comment screen or the login screen. The calls from onStart, from
 * pull-to-refresh, from a successful comment result and from the retry tap all go through
 * loadFistPage, which resets mPage to 1, while scrolling to the bottom goes through loadNextPage.
 * Both call loadData, which sets mIsLoading and sends an asynchronous request. Its callbacks
 * ignore answers for any page other than mPage, turn each returned entry into a SouthMoney row
 * through getSouthMoney, and either build a new adapter for page 1 or append to the current one.
 * The views found in onCreateView must exist before onActivityCreated and onStart use them.
 */
package com.melvolia.southmoney.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.melvolia.southmoney.AppData;
import com.melvolia.southmoney.R;
import com.melvolia.southmoney.activity.LoginActivity;
import com.melvolia.southmoney.activity.MomentsCommentActivity;
import com.melvolia.southmoney.adapter.SouthMoneyAdapter;
import com.melvolia.southmoney.model.SouthMomentsListItem;
import com.melvolia.southmoney.model.moments.Praise;
import com.melvolia.southmoney.model.moments.Replay;
import com.melvolia.southmoney.model.southmoney.SouthMoney;
import com.melvolia.southmoney.model.southmoney.SouthMoneyToItem;
import com.melvolia.southmoney.network.MyRetrofitError;
import com.melvolia.southmoney.network.RetrofitClient;
import com.melvolia.southmoney.utils.SharedPreferencesUtils;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

// 广场页面
public class SouthMoneyFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Request code for the comment screen; onActivityResult matches it to reload page 1 when that
     * screen returns RESULT_OK.
     */
    private static final int RESULT_COMMENT = 10;
    /**
     * Sent as the page-size string in every request, so each answer holds at most 20 entries from
     * the server.
     */
    private static final String PAGE_SIZE = "20";

    /**
     * States passed to setLoadingState, which uses them to choose whether the progress bar or the
     * empty/retry layout is shown.
     */
    private static final int LOADING = 1;
    private static final int LOAD_FAIL = 2;
    private static final int LOAD_SUCCESS = 3;

    private static final String TAG = "MomentsFragment";

    private RecyclerView mListView;
    private ProgressBar mProgressBar;
    private LinearLayoutManager mLayoutManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mTextViewEmpty;

    private ImageView mActionBack, mActionComment;
    private TextView mActionTitle;

    private String mGroupId;
    private String mGroupName;
    private String mType;

    private LinearLayout mLayoutEmpty;
    private ImageView mImageViewEmpty;

    private int mPage;                  // 页数
    /**
     * Total pages reported by the last successful answer; the scroll listener stops asking for
     * more once mPage equals it. It is 0 until the first answer arrives.
     */
    private int pageCount;
    private boolean mIsLoading;         // 请求未返回时不再加载下一页
    /**
     * Rebuilt by each success callback and filled by getSouthMoney, so it holds only the rows of
     * the latest response, not the whole list on screen.
     */
    private ArrayList<SouthMoney> item;
    /**
     * Replaced on each page-1 answer and appended to on later pages.
     */
    private SouthMoneyAdapter adapter;
    private boolean mIsFromCreate;

    /**
     * Values for the type argument; SOUTH_MONEY hides the back button in setActionbar, and any
     * other value leaves it visible.
     */
    public static final String SOUTH_MONEY = "0";
    public static final String NO_SOUTH_MONEY = "1";

    /**
     * Stores the three values in the argument Bundle under the keys that onCreate reads back, so
     * they survive when the system re-creates the fragment.
     */
    public static SouthMoneyFragment newInstance(String groupId, String groupName, String type) {
        SouthMoneyFragment fragment = new SouthMoneyFragment();
        Bundle bundle = new Bundle();
        bundle.putString("groupId", groupId);
        bundle.putString("groupName", groupName);
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports that the page is visible to Baidu Mobile Stats; the onPause call below closes
        // the pair.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With arguments, a missing key gives null. mType must still be set, because setActionbar
        // calls equals on it.
        if (getArguments() == null) {
            // 没有参数时使用默认的广场分组
            mGroupId = "d5d111e8-4394-47f3-a410-f03986fbe4ce";
            mGroupName = getResources().getString(R.string.moments);
            mType = SOUTH_MONEY;
        } else {
            mGroupId = getArguments().getString("groupId");
            mGroupName = getArguments().getString("groupName");
            mType = getArguments().getString("type");
        }
        mIsFromCreate = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_southmoney, container, false);

        mActionBack = (ImageView) view.findViewById(R.id.action_back);
        mActionTitle = (TextView) view.findViewById(R.id.action_title);
        mActionComment = (ImageView) view.findViewById(R.id.action_image);
        mTextViewEmpty = (TextView) view.findViewById(R.id.moments_tv_empty);
        mImageViewEmpty = (ImageView) view.findViewById(R.id.moments_image_empty);
        mLayoutEmpty = (LinearLayout) view.findViewById(R.id.moments_layout_empty);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress);

        mListView = (RecyclerView) view.findViewById(R.id.moments_lv);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.moments_layout_refresh);
        // Pull-to-refresh gestures reach this fragment through onRefresh.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.theme_primary, R.color.theme_primary, R.color.theme_primary);

        mListView = (RecyclerView) view.findViewById(R.id.moments_lv);
        // 设置固定大小
        mListView.setHasFixedSize(false);
        // 创建一个线性布局管理器
        mLayoutManager = new LinearLayoutManager(getActivity());
        // 设置布局管理器
        mListView.setLayoutManager(mLayoutManager);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setActionbar();
        // Shows the progress bar before any answer; the first request itself is sent from onStart.
        setLoadingState(LOADING);
        // The listener reads mLayoutManager, so it relies on onCreateView having created and
        // attached it.
        mListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = mLayoutManager.getChildCount();
                int totalItemCount = mLayoutManager.getItemCount();
                int pastItems = mLayoutManager.findFirstVisibleItemPosition();

                // Loads the next page when the last item is on screen, unless a page request is
                // still pending or the current page already equals the server's page count. For
                // example, with 20 items, first visible position 15 and 5 children on screen,
                // 15 + 5 >= 20 fires.
                if (!mIsLoading && mPage != pageCount && (pastItems + visibleItemCount >= totalItemCount)) {
                    Log.e(TAG, "加载下一页");
                    loadNextPage();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the comment request code is handled; other codes get no reaction beyond the
        // superclass call.
        switch (requestCode) {
            case RESULT_COMMENT:
                if (resultCode == Activity.RESULT_OK) {
                    loadFistPage();
                }
        }
    }

    private void setActionbar() {
        // 判断是tab页的广场还是activity搜索出来的
        if (mType.equals(SOUTH_MONEY)) {
            mActionBack.setVisibility(View.GONE);
        }

        mActionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionHome();
            }
        });
        mActionTitle.setText(mGroupName);
        mActionComment.setVisibility(View.VISIBLE);
        mActionComment.setImageResource(R.mipmap.icon_moments_comment);
        mActionComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //  判断是否登录
                if (SharedPreferencesUtils.isLogin()) {
                    userComment();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    private void actionHome() {
        // Closes the host activity and replaces the default transition with the close animation
        // pair.
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
    }

    /**
     * LOADING shows only the progress bar, LOAD_FAIL shows only the empty layout as a retry
     * target, and LOAD_SUCCESS hides both. An unknown state changes nothing.
     */
    private void setLoadingState(int state) {
        switch (state) {
            case LOADING:
                mProgressBar.setVisibility(View.VISIBLE);
                mLayoutEmpty.setVisibility(View.GONE);
                break;
            case LOAD_FAIL:
                mProgressBar.setVisibility(View.GONE);
                mLayoutEmpty.setVisibility(View.VISIBLE);
                // On failure the empty layout doubles as a retry button that shows the progress
                // bar and requests page 1, restarting paging.
                mLayoutEmpty.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setLoadingState(LOADING);
                        loadFistPage();
                    }
                });
                break;
            case LOAD_SUCCESS:
                mProgressBar.setVisibility(View.GONE);
                mLayoutEmpty.setVisibility(View.GONE);
                break;
        }
    }

    private void userComment() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), MomentsCommentActivity.class);
        intent.putExtra("groupId", mGroupId);
        // Started for a result so that a post reported as RESULT_OK triggers a reload of page 1.
        startActivityForResult(intent, RESULT_COMMENT);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the fragment is started, so coming back from another activity reloads the
        // first page and the list restarts from one page.
        loadFistPage();
    }

    private void loadFistPage() {
        // mPage is reset before the request, so any answer still pending for a later page fails
        // the page check in loadData and is dropped.
        mPage = 1;
        loadData(mPage);
        mSwipeRefreshLayout.setRefreshing(true);
    }

    private void loadNextPage() {
        // mPage advances before the answer arrives, so the callback compares against the new
        // value; for example, mPage 2 becomes 3 and page 3 is requested.
        mPage = mPage + 1;
        loadData(mPage);
    }

    @Override
    public void onRefresh() {
        loadFistPage();
    }

    /**
     * 网络获取动态数据
     * @param page 页码
     */
    protected void loadData(final int page) {
        // Cleared only by a callback whose page matches mPage, which keeps the scroll listener
        // from asking again while a request is out.
        mIsLoading = true;
        new RetrofitClient().southMoneyService().getMomentsInfo("GetGroupInfoByID", mGroupId, Integer.toString(page), PAGE_SIZE,
                new Callback<SouthMomentsListItem>() {
                    @Override
                    public void success(SouthMomentsListItem southMomentsListItem, Response response) {
                        // An answer for a page other than mPage (a reload came in between) is
                        // dropped.
                        if (!isAdded() || page != mPage) return;
                        mIsLoading = false;
                        // Resets the row buffer on each answer, so getSouthMoney fills only rows
                        // from this response.
                        item = new ArrayList<>();
                        setLoadingState(LOAD_SUCCESS);
                        // Parsed with Integer.valueOf, so a count that is not numeric throws
                        // NumberFormatException inside the callback.
                        pageCount = Integer.valueOf(southMomentsListItem.getResult().getPageCount());

                        // Each entry in getIndexs becomes one SouthMoney in item, in the order the
                        // server sent them.
                        for (int i = 0; i < southMomentsListItem.getIndexs().size(); i++) {
                            getSouthMoney(southMomentsListItem, i);
                        }

                        // The first page starts a new adapter; each later page is added below.
                        if (page == 1) adapter = new SouthMoneyAdapter(getContext(), getActivity());
                        adapter.addAll(SouthMoneyToItem.SouthMoneyToItems(item));
                        // On page 1 the new adapter is attached to the list; on later pages the
                        // existing adapter is only told that its data changed after the append.
                        if (page == 1) mListView.setAdapter(adapter); else adapter.notifyDataSetChanged();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Uses the same stale-page check as success. LOAD_FAIL then makes the
                        // empty layout visible as a retry target, whichever page failed.
                        if (!isAdded() || page != mPage) return;
                        mIsLoading = false;
                        setLoadingState(LOAD_FAIL);
                        // Hands the error to MyRetrofitError with the tag, then shows a generic
                        // network-error toast through the application context.
                        MyRetrofitError.error(error, getActivity(), TAG);
                        Toast.makeText(AppData.getContext(), "" + getString(R.string.toast_net_error), Toast.LENGTH_SHORT).show();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    private void getSouthMoney(SouthMomentsListItem southMomentsListItem, int i) {
        // Classifies the entry by three tests: more than 100 characters of content, a non-empty
        // picture, and whether a praise or reply list is present. Long content also switches
        // cellType to CONTENT_NUMEROUS. Short text with no picture, praise or reply matches no
        // branch and keeps these defaults. For example, 150 characters, an empty picture and a
        // praise list give TEXT_NUMEROUS_YES with CONTENT_NUMEROUS. A 40-character post with a
        // picture and neither list gives IMAGE_FEW_NO with CONTENT_FEW.
        int operation = SouthMoney.TEXT_FEW_NO;
        int cellType = SouthMoney.CONTENT_FEW;
        ArrayList<Praise> praises = null;
        ArrayList<Replay> replays = null;

        // 判断类型来定义一些参数
        if (southMomentsListItem.getIndexs().get(i).getContent().length() <= 100 && southMomentsListItem.getIndexs().get(i).getPicture().equals("") &&
                (southMomentsListItem.getIndexs().get(i).getPraise() != null || southMomentsListItem.getIndexs().get(i).getReplay() != null)) {
            operation = SouthMoney.TEXT_FEW_YES;
        } else if (southMomentsListItem.getIndexs().get(i).getContent().length() > 100 && southMomentsListItem.getIndexs().get(i).getPicture().equals("") &&
                southMomentsListItem.getIndexs().get(i).getPraise() == null && southMomentsListItem.getIndexs().get(i).getReplay() == null) {
            operation = SouthMoney.TEXT_NUMEROUS_NO;
            cellType = SouthMoney.CONTENT_NUMEROUS;
        } else if (southMomentsListItem.getIndexs().get(i).getContent().length() > 100 && southMomentsListItem.getIndexs().get(i).getPicture().equals("") &&
                (southMomentsListItem.getIndexs().get(i).getPraise() != null || southMomentsListItem.getIndexs().get(i).getReplay() != null)) {
            operation = SouthMoney.TEXT_NUMEROUS_YES;
            cellType = SouthMoney.CONTENT_NUMEROUS;
        } else if (southMomentsListItem.getIndexs().get(i).getContent().length() <= 100 && !southMomentsListItem.getIndexs().get(i).getPicture().equals("") &&
                southMomentsListItem.getIndexs().get(i).getPraise() == null && southMomentsListItem.getIndexs().get(i).getReplay() == null) {
            operation = SouthMoney.IMAGE_FEW_NO;
        } else if (southMomentsListItem.getIndexs().get(i).getContent().length() <= 100 && !southMomentsListItem.getIndexs().get(i).getPicture().equals("") &&
                (southMomentsListItem.getIndexs().get(i).getPraise() != null || southMomentsListItem.getIndexs().get(i).getReplay() != null)) {
            operation = SouthMoney.IMAGE_FEW_YES;
        } else if (southMomentsListItem.getIndexs().get(i).getContent().length() > 100 && !southMomentsListItem.getIndexs().get(i).getPicture().equals("") &&
                southMomentsListItem.getIndexs().get(i).getPraise() == null && southMomentsListItem.getIndexs().get(i).getReplay() == null) {
            operation = SouthMoney.IMAGE_NUMEROUS_NO;
            cellType = SouthMoney.CONTENT_NUMEROUS;
        } else if (southMomentsListItem.getIndexs().get(i).getContent().length() > 100 && !southMomentsListItem.getIndexs().get(i).getPicture().equals("") &&
                (southMomentsListItem.getIndexs().get(i).getPraise() != null || southMomentsListItem.getIndexs().get(i).getReplay() != null)) {
            operation = SouthMoney.IMAGE_NUMEROUS_YES;
            cellType = SouthMoney.CONTENT_NUMEROUS;
        }

        // When the entry has no praise list, praises stays null and SouthMoney receives null
        // rather than an empty list. An empty praiser name is shown as the anonymous-user label.
        if (southMomentsListItem.getIndexs().get(i).getPraise() != null) {
            praises = new ArrayList<>();
            for (int j = 0; j < southMomentsListItem.getIndexs().get(i).getPraise().size(); j++) {
                Praise praise = new Praise();
                praise.setTaskID(southMomentsListItem.getIndexs().get(i).getPraise().get(j).getTaskID());
                praise.setCreatePraiseID(southMomentsListItem.getIndexs().get(i).getPraise().get(j).getCreatePraiseID());

                if (southMomentsListItem.getIndexs().get(i).getPraise().get(j).getCreatePraiseName().equals("")) {
                    praise.setCreatePraiseName("匿名用户");
                } else {
                    praise.setCreatePraiseName(southMomentsListItem.getIndexs().get(i).getPraise().get(j).getCreatePraiseName());
                }
                praises.add(praise);
            }

        }

        // Replies are copied the same way, carrying over only the task id, creator name and id,
        // and content, with empty names replaced by the anonymous-user label.
        if (southMomentsListItem.getIndexs().get(i).getReplay() != null) {
            replays = new ArrayList<>();
            for (int j = 0; j < southMomentsListItem.getIndexs().get(i).getReplay().size(); j++) {
                Replay replay = new Replay();
                replay.setTaskID(southMomentsListItem.getIndexs().get(i).getReplay().get(j).getTaskID());
                if (southMomentsListItem.getIndexs().get(i).getReplay().get(j).getReplyCreateName().equals("")) {
                    replay.setReplyCreateName("匿名用户");
                } else {
                    replay.setReplyCreateName(southMomentsListItem.getIndexs().get(i).getReplay().get(j).getReplyCreateName());
                }
                replay.setReplyCreateID(southMomentsListItem.getIndexs().get(i).getReplay().get(j).getReplyCreateID());
                replay.setReplyContent(southMomentsListItem.getIndexs().get(i).getReplay().get(j).getReplyContent());
                replays.add(replay);
            }
        }
        // Builds the row from the entry's task id, the chosen operation and cell type, the
        // creator's picture and name, the text, the picture and the copied lists; the creator id
        // is set right after.
        SouthMoney momentsMode = new SouthMoney(southMomentsListItem.getIndexs().get(i).getTaskID(), operation,
                cellType, southMomentsListItem.getIndexs().get(i).getCreatePicture(),
                southMomentsListItem.getIndexs().get(i).getCreateName(),
                southMomentsListItem.getIndexs().get(i).getContent(),
                southMomentsListItem.getIndexs().get(i).getPicture(), praises, replays);
        momentsMode.setUserId(southMomentsListItem.getIndexs().get(i).getCreateID());
        // Appends to item, which the success callback reset just before its loop, so rows from
        // earlier pages are never added twice.
        item.add(momentsMode);
    }
}
