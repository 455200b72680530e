/*
 * Live group search: every non-empty edit of the search box sends a SelectGroup request with the
 * stored user id, and the reply fills a ListView through SearchAdapter. setLoadingState switches
 * between a progress bar, a message text and the list, and clearEditText resets the screen to the
 * prompt. The keyboard is shown on resume, and hidden on pause, on list scrolling and on a tap on
 * the message. Replies whose query no longer matches the box are ignored, so the latest text
 * decides what is shown.
 */
package com.melvolia.southmoney.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvolia.southmoney.R;
import com.melvolia.southmoney.adapter.SearchAdapter;
import com.melvolia.southmoney.model.SouthMomentsListItem;
import com.melvolia.southmoney.model.moments.GroupList;
import com.melvolia.southmoney.network.MyRetrofitError;
import com.melvolia.southmoney.network.RetrofitClient;
import com.melvolia.southmoney.utils.SharedPreferencesUtils;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "SearchActivity";
    private EditText mEditTextSearch;
    private ImageView mImageViewClear;
    private Button mButtonCancel;
    private TextView mTextViewEmpty;
    private ProgressBar mProgressBar;
    private ListView mListView;

    private static final int LOADING = 1;
    private static final int LOAD_FAIL = 2;
    private static final int LOAD_SUCCESS = 3;
    private static final int LOAD_NO_DATA = 4;

    /**
     * Groups from the latest shown reply; the same list is cleared and refilled on each search,
     * and it is created in onCreate before any text can change.
     */
    private ArrayList<GroupList> mArrayListGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setUpListView();
        mArrayListGroup = new ArrayList<>();
    }

    private void init(){
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.activity_search);
        mEditTextSearch = (EditText) findViewById(R.id.search_edit);
        mImageViewClear = (ImageView) findViewById(R.id.search_clear);
        mButtonCancel = (Button) findViewById(R.id.search_cancel);
        mTextViewEmpty = (TextView) findViewById(R.id.search_empty);
        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        mListView = (ListView) findViewById(R.id.search_lv);
        // The search box is registered for clicks, but onClick has no case for its id, so a tap on
        // it falls to default.
        mEditTextSearch.setOnClickListener(this);
        mButtonCancel.setOnClickListener(this);
        mImageViewClear.setOnClickListener(this);
        mTextViewEmpty.setOnClickListener(this);
        // From here on every text change, including changes made by code, reaches searchWatcher.
        mEditTextSearch.addTextChangedListener(searchWatcher);
    }

    private void setUpListView(){
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //收起键盘
                hideSoftInput();
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });
    }

    @Override
    protected void onResume() {
        // Each return to the foreground brings the keyboard up for the search box; onPause hides
        // it again.
        super.onResume();
        toggleSoftInput();
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideSoftInput();
    }

    /**
     * 显示软键盘
     */
    private void toggleSoftInput(){
        if(mEditTextSearch != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(mEditTextSearch, InputMethodManager.SHOW_FORCED);
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }
    /**
     * 隐藏键盘
     */
    private void hideSoftInput(){
        if(mEditTextSearch != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    mEditTextSearch.getWindowToken(),
                    0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.search_clear :
                clearEditText();
                break;
            case R.id.search_cancel :
                actionHome();
                break;
            // Tapping the prompt or error text only closes the keyboard; no new request is
            // started.
            case R.id.search_empty :
                hideSoftInput();
                break;
            default:
                break;
        }
    }

    /**
     * Resets to the idle view: an empty box, no clear icon, no progress or list, and a prompt
     * asking for text to search.
     */
    private void clearEditText(){
        // Setting text here would enter afterTextChanged again, which is why the watcher detaches
        // itself before it can call this method.
        mEditTextSearch.setText("");
        mImageViewClear.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mTextViewEmpty.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mTextViewEmpty.setText("请输入要搜索的内容");
    }
    private void actionHome(){
        finish();
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
    }

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Detached while it works because clearEditText's setText("") would otherwise enter
            // this method again; it is attached again at the end.
            mEditTextSearch.removeTextChangedListener(searchWatcher);
            // Every non-empty edit starts a new request and none is cancelled; loading drops a
            // response whose text no longer matches the box.
            if(!mEditTextSearch.getText().toString().equals("")){
                mImageViewClear.setVisibility(View.VISIBLE);
                // The progress bar shows and the list and message hide until this query's callback
                // arrives.
                setLoadingState(LOADING);
                loading(mEditTextSearch.getText().toString());
            }else {
                clearEditText();
            }
            mEditTextSearch.addTextChangedListener(searchWatcher);
        }
    };

    /**
     * Exactly one of the three views is visible per state: progress for LOADING, the list for
     * LOAD_SUCCESS, and the message for LOAD_FAIL and LOAD_NO_DATA, each with its own text.
     */
    private void setLoadingState(int state){
        switch (state){
            case LOADING :
                mProgressBar.setVisibility(View.VISIBLE);
                mTextViewEmpty.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
                break;
            case LOAD_FAIL :
                mProgressBar.setVisibility(View.GONE);
                mTextViewEmpty.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                mTextViewEmpty.setText(getString(R.string.text_net_error_retry));
                break;
            case LOAD_SUCCESS :
                mProgressBar.setVisibility(View.GONE);
                mTextViewEmpty.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                break;
            case LOAD_NO_DATA :
                mProgressBar.setVisibility(View.GONE);
                mTextViewEmpty.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                mTextViewEmpty.setText("没有这个的数据哦，请搜索其他的吧");
                break;
            default:
                break;
        }
    }

    public void loading(String content) {
        // content is used inside both callbacks to compare with the box, so it must stay
        // effectively final.
        new RetrofitClient().southMoneyService().searchGroup("SelectGroup",
                SharedPreferencesUtils.getUserId(),content,
                new Callback<SouthMomentsListItem>() {
                    @Override
                    public void success(SouthMomentsListItem southMomentsListItem, Response response){
                        Log.e(TAG, getResources().getString(R.string.success));
                        // Example: typing "ab" and then "abc" sends two requests; if the "ab"
                        // reply arrives while the box reads "abc", it returns here and the view
                        // waits for the "abc" reply.
                        if (!content.equals(mEditTextSearch.getText().toString())) {
                            return;
                        }
                        // Any flag other than "0" is shown as no data, not as a network error.
                        if (southMomentsListItem.getResult().getError_flag().equals("0")) {
                            setLoadingState(LOAD_SUCCESS);
                            // 只显示本次搜索的结果
                            mArrayListGroup.clear();
                            for (int i = 0; i < southMomentsListItem.getList().size(); i++) {
                                // Each group is copied field by field: id, name, image, note,
                                // member count and focus flag.
                                GroupList group = new GroupList();
                                group.setGroupID(southMomentsListItem.getList().get(i).getGroupID());
                                group.setGroupName(southMomentsListItem.getList().get(i).getGroupName());
                                group.setImg(southMomentsListItem.getList().get(i).getImg());
                                group.setNote(southMomentsListItem.getList().get(i).getNote());
                                group.setMenberNum(southMomentsListItem.getList().get(i).getMenberNum());
                                group.setIsFocus(southMomentsListItem.getList().get(i).getIsFocus());
                                mArrayListGroup.add(group);
                            }
                            // A new adapter is set on each result, given the list that was just
                            // refilled.
                            mListView.setAdapter(new SearchAdapter(SearchActivity.this,mArrayListGroup));
                        }  else {
                            setLoadingState(LOAD_NO_DATA);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // The same staleness rule as on success: an error for an outdated query is
                        // not shown.
                        if (!content.equals(mEditTextSearch.getText().toString())) {
                            return;
                        }
                        setLoadingState(LOAD_FAIL);
                        Log.e(TAG,getResources().getString(R.string.failure));
                        MyRetrofitError.error(error,SearchActivity.this,TAG);
                    }
                }
        );
    }
}
