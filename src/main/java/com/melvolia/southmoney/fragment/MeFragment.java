/*
 * Shows the user's profile page: avatar, name, and counts of created and followed groups in a
 * header that slides up over a list as it scrolls. The name, avatar url and counts come from
 * SharedPreferencesUtils and are read again when a started activity returns. Taps on the avatar,
 * the manager row or the attention row open the matching activity when the user is logged in, and
 * LoginActivity otherwise. Each target gets its own request code, so onActivityResult refreshes
 * just what that activity may have changed. The scroll listener turns an estimated scroll offset
 * into a header translation, clamped so a strip as tall as the action bar stays visible.
 */
package com.melvolia.southmoney.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvolia.southmoney.AppData;
import com.melvolia.southmoney.R;
import com.melvolia.southmoney.activity.GroupDetailActivity;
import com.melvolia.southmoney.activity.LoginActivity;
import com.melvolia.southmoney.activity.SettingActivity;
import com.melvolia.southmoney.activity.UserDetailActivity;
import com.melvolia.southmoney.adapter.MeAdapter;
import com.melvolia.southmoney.utils.ScreenUtils;
import com.melvolia.southmoney.utils.SharedPreferencesUtils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class MeFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "MeFragment";
    private ListView mListView;
    /**
     * List positions handled by setIntent, running from 1 to 5; position 0 is the header, so
     * INTENT_SETTING is the first row after it.
     */
    private static final int INTENT_SETTING = 1;
    private static final int INTENT_COMMENT = INTENT_SETTING + 1;
    private static final int INTENT_REPLAY = INTENT_SETTING + 2;
    private static final int INTENT_NOTICE = INTENT_SETTING + 3;
    private static final int INTENT_COLLECT = INTENT_SETTING + 4;
    /**
     * Request code for LoginActivity.
     */
    private static final int LOGIN = 12;
    private View mPlaceHolderView;
    /**
     * Full header height in pixels, set in onCreate.
     */
    private int mHeaderHeight;
    private View mHeader;
    /**
     * Lowest header translation: the negative header height plus the action bar height.
     */
    private int mMinHeaderTranslation;
    private CircleImageView mImageViewAvatar;
    private TextView mTextViewName;
    private RelativeLayout mLayoutManager, mLayoutAttention;
    private TextView mTextViewManagerNumber;
    private TextView mTextViewAttentionNumber;
    /**
     * Request codes follow on from INTENT_COLLECT 5 plus 8: RESULT_USERINFO 13, RESULT_MANAGER 14,
     * RESULT_ATTENTION 15 and RESULT_SETTING 16. They differ from each other and from LOGIN 12, so
     * onActivityResult can tell the callers apart.
     */
    private static final int RESULT_USERINFO = INTENT_COLLECT + 8;
    private static final int RESULT_MANAGER = RESULT_USERINFO + 1;
    private static final int RESULT_ATTENTION = RESULT_MANAGER + 1;
    private static final int RESULT_SETTING = RESULT_ATTENTION + 1;
    private View mFooterView;
    /**
     * Row labels and icons handed to MeAdapter as these same list objects.
     */
    private List<Integer> mName = new ArrayList<>();
    private List<Drawable> mImage = new ArrayList<>();

    public static MeFragment newInstance() {
        MeFragment fragment = new MeFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    public MeFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values depend only on the activity, so they are computed once, before any view
        // exists. For example, a 500 px header and a 112 px action bar give a minimum translation
        // of -388 px.
        mHeaderHeight = ScreenUtils.dp(getActivity(), 250);
        mMinHeaderTranslation = -mHeaderHeight + ScreenUtils.getActionBarHeight(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        mImageViewAvatar = (CircleImageView) view.findViewById(R.id.me_image_avatar);
        mTextViewName = (TextView) view.findViewById(R.id.me_tv_name);
        mHeader = view.findViewById(R.id.header);
        mLayoutManager = (RelativeLayout) view.findViewById(R.id.me_layout_manager);
        mTextViewManagerNumber = (TextView) view.findViewById(R.id.me_tv_manager_number);
        mLayoutAttention = (RelativeLayout) view.findViewById(R.id.me_layout_attention);
        mTextViewAttentionNumber = (TextView) view.findViewById(R.id.me_tv_attention_number);
        mListView = (ListView) view.findViewById(R.id.me_lv);

        mImageViewAvatar.setOnClickListener(this);
        mLayoutManager.setOnClickListener(this);
        mLayoutAttention.setOnClickListener(this);
        // Spacer rows inflated with the list as parent for layout params but not attached;
        // setUpListView adds them once the activity exists.
        mPlaceHolderView = LayoutInflater.from(getContext())
                .inflate(R.layout.view_me_header_placeholder, mListView, false);
        mFooterView = LayoutInflater.from(getContext())
                .inflate(R.layout.view_me_footer_placeholder, mListView, false);
        // Fills the counters, name and avatar from stored preferences each time the view is
        // created.
        setTextContent();
        showName();
        showAvatar();
        return view;
    }

    /**
     * Shows the user name, or the VIP number when no name is set.
     */
    protected void showName() {
        if (SharedPreferencesUtils.getKeyName().equals("")) {
            mTextViewName.setText(SharedPreferencesUtils.getUserVipNumber());
        } else {
            mTextViewName.setText(SharedPreferencesUtils.getKeyName());
        }
    }

    /**
     * Loads the user's profile image into the avatar view.
     */
    private void showAvatar() {
        // Picasso loads the image asynchronously and shows the default avatar while loading and
        // again if the load fails.
        Picasso.with(getActivity()).load(SharedPreferencesUtils.getKeyProfileImageUrl())
                .placeholder(R.mipmap.icon_user_avatar)
                .error(R.mipmap.icon_user_avatar)
                .into(mImageViewAvatar);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The header and footer are added before setAdapter, as ListView requires on older
        // platform versions.
        setUpListView();
    }

    public void setUpListView() {
        mListView.addHeaderView(mPlaceHolderView, null, false);
        // The placeholder header is not selectable but the footer is, so a footer tap reaches
        // onItemClick with its own position.
        mListView.addFooterView(mFooterView, null, true);

        mListView.setAdapter(new MeAdapter(getContext(), mName, mImage));
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Math.max lets the header follow the scroll one to one until it reaches
                // mMinHeaderTranslation. With a limit of -388, scrollY 100 gives -100, while
                // scrollY 600 gives -388.
                int scrollY = getScrollY();
                mHeader.setTranslationY(Math.max(-scrollY, mMinHeaderTranslation));
            }

        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The raw list position is passed on with the header counted, so position 1 is the
                // first adapter row.
                setIntent(position);
            }
        });
    }

    /**
     * Only INTENT_SETTING opens an activity; every other position is ignored.
     */
    private void setIntent(int positon) {
        switch (positon) {
        case INTENT_SETTING:
            Intent intent = new Intent();
            intent.setClass(getActivity(), SettingActivity.class);
            startActivityForResult(intent, RESULT_SETTING);
            break;
        }
    }

    /**
     * Estimates the scroll offset, since ListView exposes only its visible children. It adds the
     * hidden part of the first visible child (-top), that child's height once for each position
     * above it, and the placeholder height once the placeholder has scrolled off. For example,
     * first visible position 2, top -20, child height 100 and placeholder height 500 give 20 + 200
     * + 500 = 720.
     */
    public int getScrollY() {
        View c = mListView.getChildAt(0);
        // A list with no children reports no scroll, which leaves the header untranslated.
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = mListView.getFirstVisiblePosition();
        int top = c.getTop();

        int headerHeight = 0;
        if (firstVisiblePosition >= 1) {
            headerHeight = mPlaceHolderView.getHeight();
        }

        return -top + firstVisiblePosition * c.getHeight() + headerHeight;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.me_image_avatar:
                clickAvatar();
                break;
            case R.id.me_layout_manager:
                clickManagerLayout();
                break;
            case R.id.me_layout_attention:
                clickAttentionLayout();
                break;
            default:
                break;
        }
    }

    /**
     * Its own request code lets the LOGIN branch of onActivityResult update the name and avatar
     * after a successful sign-in.
     */
    private void login() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), LoginActivity.class);
        startActivityForResult(intent, LOGIN);
    }

    private void clickAvatar() {
        if (SharedPreferencesUtils.isLogin()) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), UserDetailActivity.class);
            intent.putExtra("type", "userData");
            startActivityForResult(intent, RESULT_USERINFO);
        } else {
            login();
        }
    }

    /**
     * Opens GroupDetailActivity in its group-manager mode. The RESULT_MANAGER branch waits for
     * RESULT_OK, which GroupManagerFragment's loader sets after loading a non-empty group list.
     */
    private void clickManagerLayout() {
        if (SharedPreferencesUtils.isLogin()) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), GroupDetailActivity.class);
            intent.putExtra("type", "groupManager");
            intent.putExtra("count", 1);
            startActivityForResult(intent, RESULT_MANAGER);
        } else {
            login();
        }

    }

    /**
     * Same pattern as clickManagerLayout, for followed groups; a RESULT_OK return refreshes the
     * counters.
     */
    private void clickAttentionLayout() {
        if (SharedPreferencesUtils.isLogin()) {
            Intent intentAttention = new Intent();
            intentAttention.setClass(getActivity(), GroupDetailActivity.class);
            intentAttention.putExtra("type", "groupAttention");
            intentAttention.putExtra("count", 1);
            startActivityForResult(intentAttention, RESULT_ATTENTION);
        } else {
            login();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Login
            case LOGIN:
                if (resultCode == Activity.RESULT_OK) {
                    Picasso.with(getActivity()).load(SharedPreferencesUtils.getKeyProfileImageUrl())
                            .placeholder(R.mipmap.icon_user_avatar)
                            .error(R.mipmap.icon_user_avatar)
                            .into(mImageViewAvatar);
                    // Same name choice as showName.
                    if (SharedPreferencesUtils.getKeyName().equals("")) {
                        mTextViewName.setText(SharedPreferencesUtils.getUserVipNumber());
                    } else {
                        mTextViewName.setText(SharedPreferencesUtils.getKeyName());
                    }
                    Toast.makeText(AppData.getContext(),R.string.toast_login_success, Toast.LENGTH_SHORT).show();
                }
                break;
            // UserData Refresh name avatar
            case RESULT_USERINFO:
                showName();
                showAvatar();
                break;
            case RESULT_MANAGER:
                if (resultCode == Activity.RESULT_OK) {
                    setTextContent();
                }
                break;
            // Refresh the text content
            case RESULT_ATTENTION:
                if (resultCode == Activity.RESULT_OK) {
                    setTextContent();
                }
                break;
            case RESULT_SETTING:
                showName();
                showAvatar();
                setTextContent();
                break;
            default:
                break;
        }
    }
    /**
     * An empty stored count hides its label; otherwise the label shows the count, so a stored
     * create count of "3" appears as "(3)".
     */
    private void setTextContent() {
        if (SharedPreferencesUtils.getCreateNumber().equals("")) {
            mTextViewManagerNumber.setVisibility(View.GONE);
        } else {
            setTextColor(SharedPreferencesUtils.getCreateNumber(),mTextViewManagerNumber);
        }
        if (SharedPreferencesUtils.getFocusNumber().equals("")) {
            mTextViewAttentionNumber.setVisibility(View.GONE);
        } else {
            setTextColor(SharedPreferencesUtils.getFocusNumber(),mTextViewAttentionNumber);
        }
    }

    //Set number red
    protected void setTextColor(String number ,TextView textView) {
        // The label text comes from the Html call below, which wraps the number in a red font tag,
        // so only the digits are red and the parentheses keep the view's color. For example, "12"
        // shows as "(12)" with 12 in red.
        String content = "(" + number + ")";
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(content);
        ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
        int length = 3;
        spannableBuilder.setSpan(span, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Made visible again because setTextContent may have hidden this view after an earlier
        // empty count.
        textView.setVisibility(View.VISIBLE);
        textView.setText(Html.fromHtml("(" + "<font color=red>" + number +"</font>" + ")"));

    }


}
