/*
 * Shows a group's posts as a pull-to-refresh list that loads further pages as the user scrolls to
 * the bottom. onCreate fixes the group id, title and type from the arguments, and onCreateView and
 * onActivityCreated wire up the views and the scroll listener. onStart, pull-to-refresh, the retry
 * prompt and a successful return from the comment screen all restart at page 1 through
 * loadFistPage. loadData asks the service for one page, and its callback sorts each returned post
 * into one of eight row layouts with getSouthMoney before handing the rows to SouthMoneyAdapter.
 * The scroll listener and the callbacks share mPage, pageCount and mIsLoading, which decide when
 * another page may be requested.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.melvolia.southmoney.R;
import com.melvolia.southmoney.activity.MomentsCommentActivity;
import com.melvolia.southmoney.adapter.SouthMoneyAdapter;
import com.melvolia.southmoney.model.SouthMomentsListItem;
import com.melvolia.southmoney.model.moments.Praise;
import com.melvolia.southmoney.model.moments.Replay;
import com.melvolia.southmoney.model.southmoney.SouthMoney;
import com.melvolia.southmoney.model.southmoney.SouthMoneyToItem;
import com.melvolia.southmoney.network.MyRetrofitError;
import com.melvolia.southmoney.network.RetrofitClient;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 处理群圈播报数据，整理成统一格式。
 */
public class MomentsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "MomentsFragment";

    /**
     * The two values of the type argument; only SOUTH_MONEY is tested, in setActionbar, where it
     * hides the back button.
     */
    public static final String NO_SOUTH_MONEY = "1";
    public static final String SOUTH_MONEY = "0";

    // 默认 参数
    private static final String PAGE_SIZE = "50";
    /**
     * Request code for the comment screen; onActivityResult reloads page 1 only when an answer
     * with this code comes back with RESULT_OK.
     */
    private static final int RESULT_COMMENT = 10;
    /**
     * States for setLoadingState: LOADING shows the spinner, LOAD_FAIL a retry prompt,
     * LOAD_SUCCESS neither, and LOAD_SUCCESS_NO an empty prompt that opens the comment screen.
     */
    private static final int LOADING = 1;
    private static final int LOAD_FAIL = 2;
    private static final int LOAD_SUCCESS = 3;
    private static final int LOAD_SUCCESS_NO = 4;

    // actionbar
    private ImageView mActionBack;
    private TextView mActionTitle;
    private ImageView mActionComment;
    private String mType;

    // 无状态
    private TextView mTextViewEmpty;
    private ImageView mImageViewEmpty;
    private LinearLayout mLayoutEmpty;
    // 加载状态
    private ProgressBar mProgressBar;
    // 加载列表
    private RecyclerView mListView;
    private SouthMoneyAdapter adapter;
    // 刷新
    private SwipeRefreshLayout mSwipeRefreshLayout;

    // 属性数据
    private String mGroupId;
    private String mGroupName;
    private ArrayList<SouthMoney> item;
    /**
     * Total pages reported by the last accepted answer; the scroll listener stops asking for pages
     * once mPage reaches it.
     */
    private int pageCount;
    /**
     * Page last requested, set to 1 by loadFistPage and raised by loadNextPage before the request
     * goes out, so callbacks can tell whether their answer is still the current one.
     */
    private int mPage;
    // True from a request until its answer, so scrolling asks for one page at a time.
    private boolean mIsLoading;
    private boolean mIsFromCreate;

    private LinearLayoutManager mLayoutManager;

    public MomentsFragment() {
        // Required empty public constructor
    }

    /**
     * The three values go into the argument bundle under the keys onCreate reads back, so they
     * survive the fragment being recreated by the system.
     */
    public static MomentsFragment newInstance(String groupId, String groupName, String type) {
        MomentsFragment fragment = new MomentsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("groupId", groupId);
        bundle.putString("groupName", groupName);
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fragment falls back to a fixed group id, the moments title from
        // resources and the SOUTH_MONEY type, which also hides the back button.
        if (getArguments() == null) {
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

    @Override
    public void onResume(){
        super.onResume();
        // Reports this page to the StatService analytics library; the call pairs with
        // StatService.onPause in onPause.
        StatService.onResume(this);
    }

    @Override
    public void onPause(){
        super.onPause();
        StatService.onPause(this);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_moments, container, false);

        // actionbar
        mActionBack = (ImageView) view.findViewById(R.id.action_back);
        mActionTitle = (TextView) view.findViewById(R.id.action_title);
        mActionComment = (ImageView) view.findViewById(R.id.action_image);
        // 无数据状态
        mTextViewEmpty = (TextView) view.findViewById(R.id.moments_tv_empty);
        mImageViewEmpty = (ImageView) view.findViewById(R.id.moments_image_empty);
        mLayoutEmpty = (LinearLayout) view.findViewById(R.id.moments_layout_empty);
        // 加载状态
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
        // 加载列表
        mListView = (RecyclerView) view.findViewById(R.id.moments_lv);
        // 刷新
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.moments_layout_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.theme_primary,
                R.color.theme_primary, R.color.theme_primary);


        mListView = (RecyclerView) view.findViewById(R.id.moments_lv);

        mListView.setHasFixedSize(false);
        // Kept in a field so the scroll listener can read visible and total positions from it.
        mLayoutManager = new LinearLayoutManager(getActivity());
        mListView.setLayoutManager(mLayoutManager);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, since setActionbar and setLoadingState touch the views found
        // there and setActionbar also needs mType from onCreate.
        setActionbar();
        setLoadingState(LOADING);

        mListView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: with 50 rows, 6 on screen and the first visible at position 44, 44 + 6
                // = 50 reaches the total and the next page is requested.
                int visibleItemCount = mLayoutManager.getChildCount();
                int totalItemCount = mLayoutManager.getItemCount();
                int pastItems = mLayoutManager.findFirstVisibleItemPosition();
                // pageCount is 0 until the first response arrives, so this check cannot stop
                // paging before then; mIsLoading does.
                if (mIsLoading || mPage == pageCount) {
                    return;
                }
                // True once the last adapter row is on screen; it is checked on every scroll
                // callback, so the first callback in that state with no request pending starts
                // another page.
                if ((pastItems + visibleItemCount) >= totalItemCount) {
                    loadNextPage();
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the comment screen's request code is handled; other request codes and non-OK
        // results leave the list as it is.
        switch (requestCode) {
            case RESULT_COMMENT:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        loadFistPage();
                        break;
                    default:
                        break;
                }
            default:
                break;
        }
    }


    /**
     * Fills the bar from fields set in onCreate: the title is mGroupName, the back button finishes
     * the host activity unless the type is SOUTH_MONEY, and the comment icon opens the comment
     * screen.
     */
    private void setActionbar() {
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
                userComment();
            }
        });
    }

    private void actionHome() {
        getActivity().finish();
        // The close animation is applied right after finish so the host activity leaves with the
        // app's closing transition.
        getActivity().overridePendingTransition(R.anim.activity_close_enter,
                R.anim.activity_close_exit);
    }


    /**
     * The failure and no-posts states share the empty layout, so each of them sets its own text
     * and click listener, replacing the previous one.
     */
    private void setLoadingState(int state) {
        switch (state) {
            case LOAD_FAIL:
                mProgressBar.setVisibility(View.GONE);
                mTextViewEmpty.setText(getString(R.string.text_net_error_retry));
                mLayoutEmpty.setVisibility(View.VISIBLE);
                // The retry click always reloads page 1, whatever page failed, and restarts paging.
                mLayoutEmpty.setOnClickListener(new View.OnClickListener() {
                    // 点击重新加载
                    @Override
                    public void onClick(View v) {
                        setLoadingState(LOADING);
                        loadFistPage();
                    }
                });
                break;
            case LOADING:
                mProgressBar.setVisibility(View.VISIBLE);
                mLayoutEmpty.setVisibility(View.GONE);
                break;
            case LOAD_SUCCESS:
                mProgressBar.setVisibility(View.GONE);
                mLayoutEmpty.setVisibility(View.GONE);
                break;
            case LOAD_SUCCESS_NO:
                mProgressBar.setVisibility(View.GONE);
                mTextViewEmpty.setText(getString(R.string.moments_no));
                mLayoutEmpty.setVisibility(View.VISIBLE);
                mLayoutEmpty.setOnClickListener(new View.OnClickListener() {
                    // 点击发表评论
                    @Override
                    public void onClick(View v) {
                        userComment();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Opens the comment screen for the current group with RESULT_COMMENT, so its result reaches
     * onActivityResult and can trigger a reload.
     */
    private void userComment() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), MomentsCommentActivity.class);
        intent.putExtra("groupId", mGroupId);
        startActivityForResult(intent, RESULT_COMMENT);
    }

    /**
     * Loading here means page 1 is fetched anew each time the fragment starts again, including
     * after returning from the comment screen.
     */
    @Override
    public void onStart() {
        super.onStart();
        loadFistPage();
    }

    /**
     * Resets paging to page 1 and shows the refresh spinner; the success or failure callback hides
     * it again.
     */
    private void loadFistPage() {
        mPage = 1;
        loadData(mPage);
        mSwipeRefreshLayout.setRefreshing(true);
    }

    /**
     * Raises mPage before the request so the callback for this page matches it; the scroll
     * listener calls this only while no request is pending.
     */
    private void loadNextPage() {
        mPage++;
        loadData(mPage);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts paging from page 1 like the other reloads.
        loadFistPage();
    }

    /**
     * item is replaced on each answer, so it holds only that answer's rows; the first page starts a
     * new adapter and each later page is added below it. An answer for a page other than mPage (a
     * reload came in between) is dropped.
     */
    protected void loadData(final int page) {
        // Set before the request; only the callback for the current page clears it, so a dropped
        // stale answer leaves that to the request that replaced it.
        mIsLoading = true;
        // A new client is built for each request; the callback is delivered later, after this
        // method has returned.
        RetrofitClient client = new RetrofitClient();
        client.southMoneyService().getMomentsInfo("GetGroupInfoByID", mGroupId, Integer.toString(page), PAGE_SIZE,
                new Callback<SouthMomentsListItem>() {
                    @Override
                    public void success(SouthMomentsListItem southMomentsListItem, Response response) {
                        // Ignores the answer if the fragment is no longer attached, since its
                        // views and activity would not be usable, or if a newer request changed
                        // mPage meanwhile.
                        if (!isAdded() || page != mPage) return;
                        mIsLoading = false;
                        item = new ArrayList<>();
                        // The page count arrives as a string and is parsed here; text that is not
                        // a number makes Integer.valueOf throw NumberFormatException.
                        pageCount = Integer.valueOf(southMomentsListItem.getResult().getPageCount());
                        // An empty page shows the no-posts prompt; the adapter steps below still
                        // run, adding nothing.
                        if (southMomentsListItem.getIndexs().size() == 0) {
                            setLoadingState(LOAD_SUCCESS_NO);
                        } else {
                            setLoadingState(LOAD_SUCCESS);
                            // getSouthMoney appends to item, so item has to be reset first, as
                            // done above.
                            for (int i = 0; i < southMomentsListItem.getIndexs().size(); i++) {
                                getSouthMoney(southMomentsListItem, i);
                            }
                        }
                        // Page 1 gets a fresh adapter that replaces the old list; later pages
                        // append to the existing adapter and only notify it.
                        if (page == 1) adapter = new SouthMoneyAdapter(MomentsFragment.this.getContext(),getActivity());
                        adapter.addAll(SouthMoneyToItem.SouthMoneyToItems(item));
                        if (page == 1) mListView.setAdapter(adapter); else adapter.notifyDataSetChanged();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (!isAdded() || page != mPage) return;
                        mIsLoading = false;
                        setLoadingState(LOAD_FAIL);
                        // MyRetrofitError.error receives the error, the activity and the tag after
                        // the retry prompt is shown.
                        MyRetrofitError.error(error,getActivity(),TAG);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Builds one SouthMoney row from post i: it picks the row layout from text length, picture and
     * the presence of praise or replies, copies the praise and reply lists, and appends the row to
     * item.
     */
    private void getSouthMoney(SouthMomentsListItem southMomentsListItem, int i) {
        // Stays 0 and contentType stays 9 when no rule matches: short text with no picture and
        // neither praise nor reply.
        int type = SouthMoney.TEXT_FEW_NO;
        int contentType = SouthMoney.CONTENT_FEW;
        // The seven checks cover disjoint cases, so at most one assigns. "Short" means at most 100
        // characters, "picture" means a non-empty picture string, and "with reactions" means the
        // praise or reply list is non-null, even if empty. The & and | operators evaluate both
        // sides, so every getter is called each time.
        boolean isItemType = ((southMomentsListItem.getIndexs().get(i).getContent().length() <= 100) &
                southMomentsListItem.getIndexs().get(i).getPicture().equals("")) &
                (southMomentsListItem.getIndexs().get(i).getPraise() != null |
                        southMomentsListItem.getIndexs().get(i).getReplay() != null);
        //只有短内容文字没有图
        if (isItemType) {
            type = SouthMoney.TEXT_FEW_YES;
        }
        // Any text over 100 characters also switches contentType to CONTENT_NUMEROUS, and short
        // text keeps CONTENT_FEW. Example: 150 characters, an empty picture and a non-null praise
        // list match the third check, giving TEXT_NUMEROUS_YES with CONTENT_NUMEROUS.
        isItemType = ((southMomentsListItem.getIndexs().get(i).getContent().length() > 100) &
                southMomentsListItem.getIndexs().get(i).getPicture().equals("")) &
                ((southMomentsListItem.getIndexs().get(i).getPraise() == null) &
                        (southMomentsListItem.getIndexs().get(i).getReplay() == null));
        //只有长内容文字没有图
        if (isItemType) {
            type = SouthMoney.TEXT_NUMEROUS_NO;
            contentType = SouthMoney.CONTENT_NUMEROUS;
        }
        isItemType = ((southMomentsListItem.getIndexs().get(i).getContent().length() > 100) &
                southMomentsListItem.getIndexs().get(i).getPicture().equals("")) &
                (southMomentsListItem.getIndexs().get(i).getPraise() != null |
                        southMomentsListItem.getIndexs().get(i).getReplay() != null);
        if (isItemType) {
            type = SouthMoney.TEXT_NUMEROUS_YES;
            contentType = SouthMoney.CONTENT_NUMEROUS;
        }

        // The remaining four checks repeat the text cases for posts that carry a picture.
        isItemType = ( (southMomentsListItem.getIndexs().get(i).getContent().length() <= 100) &
                (!southMomentsListItem.getIndexs().get(i).getPicture().equals("")) ) &
                (southMomentsListItem.getIndexs().get(i).getPraise() == null &
                        southMomentsListItem.getIndexs().get(i).getReplay() == null);
        if (isItemType) {
            type = SouthMoney.IMAGE_FEW_NO;
        }


        isItemType = ( (southMomentsListItem.getIndexs().get(i).getContent().length() <= 100) &
                (!southMomentsListItem.getIndexs().get(i).getPicture().equals("")))
                &
                (southMomentsListItem.getIndexs().get(i).getPraise() != null |
                        southMomentsListItem.getIndexs().get(i).getReplay() != null) ;

        if (isItemType) {
            type = SouthMoney.IMAGE_FEW_YES;
        }

        isItemType = (southMomentsListItem.getIndexs().get(i).getContent().length() > 100) &
                ((!southMomentsListItem.getIndexs().get(i).getPicture().equals(""))&
                southMomentsListItem.getIndexs().get(i).getPraise() == null &
                southMomentsListItem.getIndexs().get(i).getReplay() == null);

        if(isItemType) {
            type = SouthMoney.IMAGE_NUMEROUS_NO;
            contentType = SouthMoney.CONTENT_NUMEROUS;
        }

        isItemType = (southMomentsListItem.getIndexs().get(i).getContent().length() > 100) &
                ((!southMomentsListItem.getIndexs().get(i).getPicture().equals("")) &
                (southMomentsListItem.getIndexs().get(i).getPraise() != null |
                        southMomentsListItem.getIndexs().get(i).getReplay() != null)) ;

        if ((isItemType )) {
            type = SouthMoney.IMAGE_NUMEROUS_YES;
            contentType = SouthMoney.CONTENT_NUMEROUS;
        }

        //赞
        ArrayList<Praise> favoriteNames = null;
        // The list stays null when the post has no praise list, and that null is passed on to
        // SouthMoney; otherwise each entry is copied into a new Praise.
        if (southMomentsListItem.getIndexs().get(i).getPraise() != null) {
            favoriteNames = new ArrayList<>();
            for (int j = 0; j < southMomentsListItem.getIndexs().get(i).getPraise().size(); j++) {
                Praise favoriteName = new Praise();
                favoriteName.setTaskID(southMomentsListItem.getIndexs().get(i).getPraise().get(j).getTaskID());
                favoriteName.setCreatePraiseID(southMomentsListItem.getIndexs().get(i).getPraise().get(j).getCreatePraiseID());
                // An empty name is replaced by a fixed anonymous label, so no copied praise keeps
                // an empty name.
                if (southMomentsListItem.getIndexs().get(i).getPraise().get(j).getCreatePraiseName().equals("")) {
                    favoriteName.setCreatePraiseName("匿名用户");
                } else {
                    favoriteName.setCreatePraiseName(southMomentsListItem.getIndexs().get(i).getPraise().get(j).getCreatePraiseName());
                }
                favoriteNames.add(favoriteName);
            }
        }
        //评论
        ArrayList<Replay> commentContent = null;
        // Built the same way as the praise list: null when the post has none, otherwise copied
        // entry by entry with the same fallback for an empty author name.
        if (southMomentsListItem.getIndexs().get(i).getReplay() != null) {
            commentContent = new ArrayList<>();
            for (int j = 0; j < southMomentsListItem.getIndexs().get(i).getReplay().size(); j++) {
                Replay replay = new Replay();
                replay.setTaskID(southMomentsListItem.getIndexs().get(i).getReplay().get(j).getTaskID());
                if (southMomentsListItem.getIndexs().get(i).getReplay().get(j).getReplyCreateName().equals("")) {
                    replay.setReplyCreateName("匿名用户");
                } else {
                    replay.setReplyCreateName(southMomentsListItem.getIndexs().get(i).getReplay()
                            .get(j).getReplyCreateName());
                }
                replay.setReplyCreateID(southMomentsListItem.getIndexs().get(i).getReplay()
                        .get(j).getReplyCreateID());
                replay.setReplyContent(southMomentsListItem.getIndexs().get(i).getReplay()
                        .get(j).getReplyContent());
                commentContent.add(replay);
            }
        }
        // 保存到Item数据
        SouthMoney lastItemData = new SouthMoney(southMomentsListItem.getIndexs().get(i).getTaskID(),
                type, contentType,
                southMomentsListItem.getIndexs().get(i).getCreatePicture(),
                southMomentsListItem.getIndexs().get(i).getCreateName(),
                southMomentsListItem.getIndexs().get(i).getContent(),
                southMomentsListItem.getIndexs().get(i).getPicture(),
                favoriteNames, commentContent);
        // The constructor above takes task id, row type, content type, author picture, author
        // name, content, picture, praise list and reply list in that order; the author id is not
        // among them, so it is set here.
        lastItemData.setUserId(southMomentsListItem.getIndexs().get(i).getCreateID());
        item.add(lastItemData);
    }



}
