/*
 * Shows the comments for one article and lets a logged-in user add one. The article id from the
 * arguments scopes both the local comment store and the cloud query. loadData asks AVOS Cloud for
 * the newest comments and bulk-inserts them locally, where the cursor adapter shows them; when
 * there are none it shows the empty-comment text. The floating comment image opens the login
 * screen or a comment dialog, and a successful save reloads the first page. onAttach must run
 * first, because the footer, the toolbar and actionHome all use the host activity it stores.
 */
package com.melvolia.southmoney.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.melvolia.southmoney.AppData;
import com.melvolia.southmoney.R;
import com.melvolia.southmoney.activity.LoginActivity;
import com.melvolia.southmoney.adapter.CommentListCursorAdapter;
import com.melvolia.southmoney.dao.dbinfo.NewsCommentDataHelper;
import com.melvolia.southmoney.model.CommentListItem;
import com.melvolia.southmoney.utils.SharedPreferencesUtils;
import com.melvolia.southmoney.utils.quickreturn.QuickReturnListViewOnScrollListener;
import com.melvolia.southmoney.view.SMLoadingFooter;

import java.util.List;

/**
 * Besides its own views, this fragment fills the inherited mDataHelper, mCursorAdapter and
 * mFooter, which loadData and the loading footer rely on.
 */
public class NewsCommentFragment extends BaseListFragment {
    private static final String TAG = "NewsCommentFragment";

    /**
     * Set in onAttach and cleared in onDetach, so it is only valid while the fragment is attached.
     */
    private ActionBarActivity mActivity;

    private int mChannelId;
    private int mArticleId;
    private String mTitle;

    private ListView mListView;
    private ImageView mImageViewComment;
    private TextView mTextViewNoComment;

    /**
     * The values travel in the arguments Bundle, and onCreate reads them back under the same three
     * keys; a fragment built without this method has no arguments, and onCreate then throws.
     */
    public static NewsCommentFragment newInstance(int channelId, int articleId, String title) {
        NewsCommentFragment fragment = new NewsCommentFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("channelId", channelId);
        bundle.putInt("articleId", articleId);
        bundle.putString("title", title);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an ActionBarActivity, or attaching throws ClassCastException.
        mActivity = (ActionBarActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        mChannelId = getArguments().getInt("channelId");
        mArticleId = getArguments().getInt("articleId");
        mTitle = getArguments().getString("title");

        // The helper is tied to this article's id, so its inserts and reads concern only this
        // article's comments.
        mDataHelper = new NewsCommentDataHelper(AppData.getContext(), mArticleId);
        mCursorAdapter = new CommentListCursorAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_comment, container, false);

        mListView = (ListView) view.findViewById(R.id.lv_comment);
        // The footer is added before setAdapter because older ListView versions reject a footer
        // added after an adapter is set.
        mFooter = new SMLoadingFooter(mActivity);
        mListView.addFooterView(mFooter.getView());
        mListView.setAdapter(mCursorAdapter);

        mTextViewNoComment = (TextView) view.findViewById(R.id.tv_no_comment);
        mImageViewComment = (ImageView) view.findViewById(R.id.iv_comment);
        mImageViewComment.setOnClickListener(commentOnclick);

        // set up quick return scroll listener.
        setUpQuickReturnScrollListener();
        return view;
    }


    private void setUpQuickReturnScrollListener() {
        // The button's size plus padding in pixels is handed to the quick-return listener together
        // with the comment image it moves.
        final int footerHeight = getResources().getDimensionPixelSize(R.dimen.news_comment_floating_button_size_plus_padding);
        QuickReturnListViewOnScrollListener qrSrcollListener = new QuickReturnListViewOnScrollListener(1,
                mImageViewComment,footerHeight, null, 0);
        qrSrcollListener.setCanSlideInIdleScrollState(true);
        // A ListView holds only one OnScrollListener, so the load-more listener is chained through
        // the quick-return listener; without this, scrolling would no longer request further
        // pages.
        qrSrcollListener.registerExtraOnScrollListener(loadMoreScrollListener);
        mListView.setOnScrollListener(qrSrcollListener);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The toolbar inside this fragment's layout becomes the host's action bar, so
        // getSupportActionBar returns it and the home button reaches onOptionsItemSelected.
        Toolbar toolBar = (Toolbar) view.findViewById(R.id.toolbar);
        mActivity.setSupportActionBar(toolBar);
        ActionBar actionBar =  mActivity.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    /**
     * CommentOnClickListener, which on click 'add comment button' or empty comments prompt.
     */
    private View.OnClickListener commentOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A user who is not logged in goes to LoginActivity with request code 10; the dialog
            // is not opened afterwards, so the user has to tap again.
            if (!SharedPreferencesUtils.isLogin()) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), LoginActivity.class);
                startActivityForResult(intent, 10);
                return;
            }
            LayoutInflater layoutInflater = getActivity().getLayoutInflater();
            final View layout = layoutInflater.inflate(R.layout.layout_comment_dialog, null);

            // The positive button gets a null listener here and a real one in onShow, so a click
            // on it no longer dismisses the dialog by itself and an empty comment can keep the
            // dialog open.
            final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setView(layout)
                    .setPositiveButton(R.string.submit, null)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog
                        }
                    })
                    .create();

            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // getButton only returns the button once the dialog is showing, which is why
                    // the listener is attached in onShow.
                    Button btnSend = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                    btnSend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // check EditText contain valid text.
                            EditText editTextComment = (EditText) layout.findViewById(R.id.edittext_comment);
                            // Name and avatar are read from preferences at submit time, so they
                            // match the account that is logged in when the comment is sent.
                            String username = SharedPreferencesUtils.getKeyName();
                            String avatarUrl = SharedPreferencesUtils.getKeyProfileImageUrl();
                            String comment = editTextComment.getText().toString();
                            // Only an exactly empty string is rejected; any other text, including
                            // spaces alone, is saved.
                            if (!comment.equals("")) {

                                CommentListItem commentListItem = new CommentListItem();
                                commentListItem.setName(username);
                                commentListItem.setAvatarUrl(avatarUrl);
                                commentListItem.setComment(comment);
                                commentListItem.setArticleId(mArticleId);
                                commentListItem.setChannelId(mChannelId);
                                commentListItem.setTitle(mTitle);

                                // Save to AVOSCloud
                                commentListItem.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(AVException e) {
                                        if (e == null) {
                                            // Comments are ordered by createdAt descending, so
                                            // reloading the first page puts the new comment at the
                                            // top; a screen closed since has no list to reload.
                                            if (isAdded()) {
                                                loadFistPage();
                                            }
                                            // load comments inserted at the head of local SQLite
                                            // to ensure what the user sees is the latest place he comments.
                                            Toast.makeText(AppData.getContext(), R.string.toast_comment_success, Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(AppData.getContext(), R.string.toast_net_error, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });

                                dialog.dismiss();
                            } else {
                                // A 700 ms shake on the input field, and the dialog stays open so
                                // the user can type.
                                YoYo.with(Techniques.Tada)
                                        .duration(700)
                                        .playOn(editTextComment);
                                Toast.makeText(AppData.getContext(), R.string.toast_comment_null, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });

            dialog.show();
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first page is requested once the views and the adapter exist.
        loadFistPage();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_news_comment, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                actionHome();
                break;
            case R.id.action_source:
                // The source item is consumed with no action.
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    protected void actionHome() {
        // overridePendingTransition must follow finish directly for the closing animation to be
        // used.
        mActivity.finish();
        mActivity.overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so a RESULT_OK from any request shows the login toast.
        switch (resultCode) {
            case Activity.RESULT_OK:
                Toast.makeText(AppData.getContext(), R.string.toast_login_success, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void loadData(final int page) {
        // initial loading state.
        mFooter.setState(SMLoadingFooter.State.Loading);

        AVQuery<CommentListItem> query = CommentListItem.getQuery(CommentListItem.class);
        // Every page up to this one (the newest page * 20 comments), as the loader shows them;
        // rows already stored are skipped on insert.
        query.setLimit(page * 20);
        // Newest first, so the limit keeps the most recent comments; for page 3 the query returns
        // at most 60.
        query.orderByDescending("createdAt");
        query.whereEqualTo("articleId", mArticleId);
        query.findInBackground(new FindCallback<CommentListItem>() {
            @Override
            public void done(List<CommentListItem> list, AVException e) {
                if (e == null) {
                    // show no comment view when no comments from the server.
                    if (list.size() == 0) {
                        mListView.setVisibility(View.INVISIBLE);
                        mTextViewNoComment.setVisibility(View.VISIBLE);
                    } else {
                        // insert comments into the SQLite, invoke corresponding loader.
                        ((NewsCommentDataHelper) mDataHelper).bulkInsert(list);
                        mListView.setVisibility(View.VISIBLE);
                        mTextViewNoComment.setVisibility(View.GONE);
                    }
                } else {
                    // A network failure leaves the list as it was, and the footer still returns to
                    // idle so loading can be tried again.
                    Toast.makeText(AppData.getContext(), R.string.toast_net_error, Toast.LENGTH_SHORT).show();
                }

                // invoked back to idle state after loading is completed.
                mFooter.setState(SMLoadingFooter.State.Idle);
            }
        });
    }

    public interface PageSwitchCallbacks {
        void switchPage();
    }
}
