/*
 * Shows one user's posts in a vertical list. The user id comes from the launching intent in
 * onCreate, and every onStart asks the server for page 1 with 50 items. On a reply with flag "0",
 * getSouthMoney turns each entry of getAllAboutMe() into a SouthMoney and appends it to the shared
 * item list; its layout type is chosen from text length, picture and praise or reply lists. The
 * callback then wraps that list in a new SouthMoneyAdapter and sets it on the RecyclerView, while
 * setLoadingState switches between the progress bar and the empty layout.
 */
package com.melvolia.southmoney.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melvolia.southmoney.R;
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

public class PersonalInfoActivity extends BaseActivity {

    private static final String TAG = "PersonalInfoActivity";
    public static final String GET_USER_ID_KEY = "userId";

    /**
     * Rows built for the current request: loading starts a new empty list, and getSouthMoney
     * appends to it before the success callback hands it to the adapter.
     */
    private ArrayList<SouthMoney> item;
    private SouthMoneyAdapter adapter;
    /**
     * Page number sent with the request; onStart sets it to 1 and nothing else in this class
     * assigns it.
     */
    private int page;
    /**
     * User whose posts are requested, read from the intent extra GET_USER_ID_KEY; it is null if
     * the launching intent left that extra out.
     */
    private String mUserId;

    private ImageView mActionBarBack;
    private TextView mActionBarTitle;
    private ProgressBar mProgressBar;
    private RecyclerView mRecycleView;
    private LinearLayoutManager mLayoutManager;

    /**
     * Page size is kept as a string because the service call takes its paging arguments as
     * strings.
     */
    private static final String PAGE_SIZE = "50";

    private LinearLayout mLayout;

    /**
     * View states for setLoadingState; only their being distinct matters.
     */
    private static final int LOADING = 1;
    private static final int LOAD_FAIL = 2;
    private static final int LOAD_SUCCESS = 3;
    private static final int LOAD_NO_DATA = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must look up the views before setActionBar and setUpRecycleView use them, and the
        // user id is read here because onStart, which runs after this, is the first place it is
        // sent.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);
        init();
        setActionBar();
        setUpRecycleView();
        getIntentData();
    }

    private void init(){
        mActionBarBack = (ImageView) findViewById(R.id.action_back);
        mActionBarTitle = (TextView) findViewById(R.id.action_title);
        mLayout = (LinearLayout) findViewById(R.id.layout_empty);
        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        mRecycleView = (RecyclerView) findViewById(R.id.personal_info_rv);
    }

    private void getIntentData(){
        mUserId = getIntent().getStringExtra(GET_USER_ID_KEY);
    }

    @Override
    protected void onStart() {
        // Runs on first show and on every return to the foreground, so the list is fetched again
        // from page 1 each time, with the progress bar shown until the callback answers.
        super.onStart();
        setLoadingState(LOADING);
        page = 1;
        loading(page);
    }

    private void setUpRecycleView() {
        mRecycleView.setHasFixedSize(false);

        //  设置RecyclerView 布局
        mLayoutManager = new LinearLayoutManager(this);
        mRecycleView.setLayoutManager(mLayoutManager);
    }

    private void setActionBar(){
        mActionBarTitle.setText("个人信息");
        mActionBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionHome();
            }
        });
    }


    /**
     * Closes the screen with the close animation pair instead of the default transition.
     */
    private void actionHome(){
        finish();
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
    }

    /**
     * LOAD_FAIL and LOAD_NO_DATA lead to the same views, and an unknown state changes nothing;
     * only the progress bar and the empty layout are switched here.
     */
    private void setLoadingState(int state){
        switch (state){
            case LOADING :
                mProgressBar.setVisibility(View.VISIBLE);
                mLayout.setVisibility(View.GONE);
                break;
            case LOAD_SUCCESS :
                mProgressBar.setVisibility(View.GONE);
                mLayout.setVisibility(View.GONE);
                break;
            case LOAD_FAIL :
                mProgressBar.setVisibility(View.GONE);
                mLayout.setVisibility(View.VISIBLE);
                break;
            case LOAD_NO_DATA :
                mProgressBar.setVisibility(View.GONE);
                mLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void loading(int page){
        // A fresh list for each request, so entries from an earlier load are not added again when
        // onStart reloads.
        item = new ArrayList<>();
        Log.e(TAG,"userId:"+mUserId);
        // Action name, page and page size go as strings along with the user id; Retrofit 1 calls
        // back once on the Android main thread with either the parsed reply or an error, which
        // lets the callbacks change views directly.
        new RetrofitClient().southMoneyService().getUserInfo("GetPresonGroupInfo", Integer.toString(page), PAGE_SIZE, mUserId, new Callback<SouthMomentsListItem>() {
                    @Override

                    public void success(SouthMomentsListItem southMomentsListItem, Response response) {
                        Log.e(TAG,"error:"+ southMomentsListItem.getResult().getError_flag());

                        // "0" means success. With any other flag nothing is added, the failure
                        // view is shown, and the adapter below is still set, with an empty list.
                        if (southMomentsListItem.getResult().getError_flag().equals("0")) {
                            // These log calls dereference getMyGroupInfos(), getUserinfo() and
                            // getAllAboutMe(), which only a successful response carries.
                            Log.e(TAG,"name:"+ southMomentsListItem.getMyGroupInfos().getUserinfo().getName());
                            Log.e(TAG,"groupInfo:"+ southMomentsListItem.getMyGroupInfos());
                            Log.e(TAG,"groupInfo:"+ southMomentsListItem.getMyGroupInfos().getAllAboutMe());
                            Log.e(TAG,"groupInfo:"+ southMomentsListItem.getMyGroupInfos().getAllAboutMe().size());
                            setLoadingState(LOAD_SUCCESS);
                            // Entries are converted in the order the reply gives them, and that is
                            // the order the list shows.
                            for (int i = 0; i < southMomentsListItem.getMyGroupInfos().getAllAboutMe().size(); i++) {
                                getSouthMoney(southMomentsListItem, i);
                            }
                        } else {
                            setLoadingState(LOAD_FAIL);
                        }
                        // A new adapter is built for every reply, so a reload replaces the shown
                        // list instead of extending it.
                        adapter = new SouthMoneyAdapter(PersonalInfoActivity.this,PersonalInfoActivity.this);
                        adapter.addAll(SouthMoneyToItem.SouthMoneyToItems(item));
                        mRecycleView.setAdapter(adapter);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // On a network or conversion error the user sees the empty layout and a
                        // short network-error toast, and MyRetrofitError receives the error with
                        // this class's tag.
                        setLoadingState(LOAD_FAIL);
                        Toast.makeText(PersonalInfoActivity.this, getResources().getString(R.string.toast_net_error),Toast.LENGTH_SHORT).show();
                        MyRetrofitError.error(error, PersonalInfoActivity.this, PersonalInfoActivity.TAG);
                    }
                }
        );

    }

    /**
     * Converts entry i of getAllAboutMe() into a SouthMoney and appends it to item. Three inputs
     * decide the type: text of at most 100 characters or more, an empty or non-empty picture, and
     * whether praise or reply is non-null. Seven of those eight combinations pick a branch and the
     * last keeps the defaults. viewType becomes CONTENT_NUMEROUS exactly when the text is longer
     * than 100 characters.
     */
    private void getSouthMoney(SouthMomentsListItem southMomentsListItem, int i) {
        // Defaults are type 0 and viewType 9. They are kept when no branch matches: short text
        // with no picture and no praise or reply.
        int type = SouthMoney.TEXT_FEW_NO;
        int viewType = SouthMoney.CONTENT_FEW;
        ArrayList<Praise> favoriteName = null;
        ArrayList<Replay> commentContent = null;
        // Example: 80 characters, picture "", praise a list and replay null gives TEXT_FEW_YES
        // with CONTENT_FEW. Presence is a null test, so an empty praise list still counts as
        // praise. Content and picture must be non-null because length() and equals() are called on
        // them.
        if (southMomentsListItem.getMyGroupInfos().getAllAboutMe().get(i).getContent().length() <= 100 && southMomentsListItem.getMyGroupInfos().getAllAboutMe().get(i).getPicture().equals("") && (southMomentsListItem.getMyGroupInfos().getAllAboutMe().get(i).getPraise() != null || southMomentsListItem.getMyGroupInfos().getAllAboutMe().get(i).getReplay() != null)) {
            type = SouthMoney.TEXT_FEW_YES;
        } else if (southMomentsListItem.getMyGroupInfos().getAllAboutMe().get(i).getContent().length() > 100 && southMomentsListItem.getMyGroupInfos().getAllAboutMe().get(i).getPicture().equals("") && southMomentsListItem.getMyGroupInfos().getAllAboutMe().get(i).getPraise() == null && southMomentsListItem.getMyGroupInfos().getAllAboutMe().get(i).getReplay() == null) {
            type = SouthMoney.TEXT_NUMEROUS_NO;
            viewType = SouthMoney.CONTENT_NUMEROUS;
        } else if (southMomentsListItem.getMyGroupInfos().getAllAboutMe().get(i).getContent().length() > 100 && southMomentsListItem.getMyGroupInfos().getAllAboutMe().get(i).getPicture().equals("") && (southMomentsListItem.getMyGroupInfos().getAllAboutMe().get(i).getPraise() != null || southMomentsListItem.getMyGroupInfos().getAllAboutMe().get(i).getReplay() != null)) {
            type = SouthMoney.TEXT_NUMEROUS_YES;
            viewType = SouthMoney.CONTENT_NUMEROUS;
        } else if (southMomentsListItem.getMyGroupInfos().getAllAboutMe().get(i).getContent().length() <= 100 && !southMomentsListItem.getMyGroupInfos().getAllAboutMe().get(i).getPicture().equals("") && southMomentsListItem.getMyGroupInfos().getAllAboutMe().get(i).getPraise() == null && southMomentsListItem.getMyGroupInfos().getAllAboutMe().get(i).getReplay() == null) {
            type = SouthMoney.IMAGE_FEW_NO;
        } else if (southMomentsListItem.getMyGroupInfos().getAllAboutMe().get(i).getContent().length() <= 100 && !southMomentsListItem.getMyGroupInfos().getAllAboutMe().get(i).getPicture().equals("") && (southMomentsListItem.getMyGroupInfos().getAllAboutMe().get(i).getPraise() != null || southMomentsListItem.getMyGroupInfos().getAllAboutMe().get(i).getReplay() != null)) {
            type = SouthMoney.IMAGE_FEW_YES;
        } else if (southMomentsListItem.getMyGroupInfos().getAllAboutMe().get(i).getContent().length() > 100 && !southMomentsListItem.getMyGroupInfos().getAllAboutMe().get(i).getPicture().equals("") && southMomentsListItem.getMyGroupInfos().getAllAboutMe().get(i).getPraise() == null && southMomentsListItem.getMyGroupInfos().getAllAboutMe().get(i).getReplay() == null) {
            type = SouthMoney.IMAGE_NUMEROUS_NO;
            viewType = SouthMoney.CONTENT_NUMEROUS;
        } else if (southMomentsListItem.getMyGroupInfos().getAllAboutMe().get(i).getContent().length() > 100 && !southMomentsListItem.getMyGroupInfos().getAllAboutMe().get(i).getPicture().equals("") && (southMomentsListItem.getMyGroupInfos().getAllAboutMe().get(i).getPraise() != null || southMomentsListItem.getMyGroupInfos().getAllAboutMe().get(i).getReplay() != null)) {
            type = SouthMoney.IMAGE_NUMEROUS_YES;
            viewType = SouthMoney.CONTENT_NUMEROUS;
        }
        // favoriteName stays null when the entry has no praise list, and SouthMoney then receives
        // null rather than an empty list; the same holds for commentContent below.
        if(southMomentsListItem.getMyGroupInfos().getAllAboutMe().get(i).getPraise() != null){
            favoriteName = new ArrayList<>();
            for (int j = 0; j < southMomentsListItem.getMyGroupInfos().getAllAboutMe().get(i).getPraise().size(); j++) {
                // The copy carries only the task id, the creator id and the name of each praise.
                Praise praise = new Praise();
                praise.setTaskID(southMomentsListItem.getMyGroupInfos().getAllAboutMe().get(i).getPraise().get(j).getTaskID());
                praise.setCreatePraiseID(southMomentsListItem.getMyGroupInfos().getAllAboutMe().get(i).getPraise().get(j).getCreatePraiseID());
                // An empty name becomes "匿名用户" (anonymous user); the name must be non-null because
                // equals is called on it.
                if(southMomentsListItem.getMyGroupInfos().getAllAboutMe().get(i).getPraise().get(j).getCreatePraiseName().equals("")){
                    praise.setCreatePraiseName("匿名用户");
                }else {
                    praise.setCreatePraiseName(southMomentsListItem.getMyGroupInfos().getAllAboutMe().get(i).getPraise().get(j).getCreatePraiseName());
                }
                favoriteName.add(praise);
            }
        }
        if (southMomentsListItem.getMyGroupInfos().getAllAboutMe().get(i).getReplay() != null) {
            commentContent = new ArrayList<>();
            for (int j = 0; j < southMomentsListItem.getMyGroupInfos().getAllAboutMe().get(i).getReplay().size(); j++) {
                // Replies are copied the same way: task id, author name with the same anonymous
                // fallback, author id and reply text.
                Replay replay = new Replay();
                replay.setTaskID(southMomentsListItem.getMyGroupInfos().getAllAboutMe().get(i).getReplay().get(j).getTaskID());
                if(southMomentsListItem.getMyGroupInfos().getAllAboutMe().get(i).getReplay().get(j).getReplyCreateName().equals("")){
                    replay.setReplyCreateName("匿名用户");
                }else {
                    replay.setReplyCreateName(southMomentsListItem.getMyGroupInfos().getAllAboutMe().get(i).getReplay().get(j).getReplyCreateName());
                }
                replay.setReplyCreateID(southMomentsListItem.getMyGroupInfos().getAllAboutMe().get(i).getReplay().get(j).getReplyCreateID());
                replay.setReplyContent(southMomentsListItem.getMyGroupInfos().getAllAboutMe().get(i).getReplay().get(j).getReplyContent());
                commentContent.add(replay);
            }
        }

        // The avatar comes from getCreatePicture and the post image from getPicture; the poster's
        // id is not a constructor argument and is set on the next line.
        SouthMoney southMoney = new SouthMoney(southMomentsListItem.getMyGroupInfos().getAllAboutMe().get(i).getTaskID(), type, viewType, southMomentsListItem.getMyGroupInfos().getAllAboutMe().get(i).getCreatePicture(), southMomentsListItem.getMyGroupInfos().getAllAboutMe().get(i).getCreateName(), southMomentsListItem.getMyGroupInfos().getAllAboutMe().get(i).getContent(), southMomentsListItem.getMyGroupInfos().getAllAboutMe().get(i).getPicture(), favoriteName, commentContent);
        southMoney.setUserId(southMomentsListItem.getMyGroupInfos().getAllAboutMe().get(i).getCreateID());
        // Appends to the list that the success callback wraps in the adapter once the loop ends.
        item.add(southMoney);
    }
}
