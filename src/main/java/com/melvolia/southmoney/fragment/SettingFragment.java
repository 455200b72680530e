/*
 * Builds the settings screen shown inside SettingActivity: a header with a back arrow, an account
 * area with avatar and name, a two-row list (check for updates, about) and a logout button. Rows
 * and icons are collected in onCreate, views are bound in onCreateView, and the adapter is
 * attached in onActivityCreated. Login state, name, avatar URL and token all come from
 * SharedPreferencesUtils. The account area opens the user detail screen or the login screen, and
 * any result that comes back refreshes it. Logout asks for confirmation first; for a Sina Weibo
 * login it revokes the OAuth token before it clears local state.
 */
package com.melvolia.southmoney.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVUser;
import com.melvolia.southmoney.AppData;
import com.melvolia.southmoney.R;
import com.melvolia.southmoney.activity.LoginActivity;
import com.melvolia.southmoney.activity.SettingActivity;
import com.melvolia.southmoney.activity.UserDetailActivity;
import com.melvolia.southmoney.adapter.MeAdapter;
import com.melvolia.southmoney.network.RetrofitClient;
import com.melvolia.southmoney.provider.NewsListProvider;
import com.melvolia.southmoney.utils.CircleTransform;
import com.melvolia.southmoney.utils.EncryptUtils;
import com.melvolia.southmoney.utils.LogUtils;
import com.melvolia.southmoney.utils.SettingUtils;
import com.melvolia.southmoney.utils.SharedPreferencesUtils;
import com.squareup.picasso.Picasso;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SettingFragment extends Fragment {


    private static final String TAG = SettingFragment.class.getName();


    /**
     * Parallel to name: the icon at index i belongs to the label at index i, and MeAdapter
     * receives both lists together.
     */
    private List<Drawable> image =new ArrayList<>();
    private List<Integer> name =new ArrayList<>();
    /**
     * These constants are list positions that setIntent switches on. Position 0 is the first row
     * added in onCreate, so the order of the add calls must match these values.
     */
    private static final int CHECK_UPDATE = 0;
    private static final int ABOUT_AS = 1;
    private static final int CLEAR_CACHE = 2;
    private static final int COMMIT_ISSUE = 3;

    /**
     * Request code for the user detail screen. onActivityResult does not check it, so every
     * returning result triggers a refresh.
     */
    private static final int RESULT_USERINFO = 13;

    /**
     * Set in onAttach and cleared in onDetach, so it is null whenever the fragment is detached.
     */
    private AppCompatActivity mActivity;
    private ImageView mActionBack;
    private TextView mActionTitle;

    private ListView mListView;
    private Button mButtonLogout;

    private RelativeLayout mLayoutResLogin;
    private CircleImageView mImageViewAvatar;
    private TextView mTextViewName;
    
    /**
     * Cached copies written only by updateAccountViews when a user is logged in.
     */
    private String mName;
    private String mProfileImageUrl;
    
    private NewsListProvider mProvider;

    /**
     * The Bundle is empty, so the fragment takes no arguments.
     */
    public static SettingFragment newInstance() {
        SettingFragment fragment = new SettingFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept so local group and moment rows can be deleted by user id.
        mProvider = new NewsListProvider();

        // Two labels and two icons are added in the same order, so the list shows two rows:
        // position 0 is the update check and position 1 is About.
        name.add(R.string.check_update);
        name.add(R.string.about_us);
        image.add(getResources().getDrawable(R.mipmap.icon_setting_update));
        image.add(getResources().getDrawable(R.mipmap.icon_setting_about));
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a SettingActivity. The field is
        // still typed as AppCompatActivity because actionHome only needs finish and
        // overridePendingTransition.
        mActivity = (SettingActivity)activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The update agent keeps its listener statically; this one holds the fragment.
        UmengUpdateAgent.setUpdateListener(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container,false);

        mActionBack = (ImageView)view.findViewById(R.id.action_back);
        mActionTitle = (TextView)view.findViewById(R.id.action_title);

        mActionTitle.setText(getResources().getString(R.string.action_settings));
        mActionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionHome();
            }
        });

        mListView = (ListView)view.findViewById(R.id.setting_lv);
        mButtonLogout = (Button)view.findViewById(R.id.setting_logout);
        
        mLayoutResLogin = (RelativeLayout) view.findViewById(R.id.setting_layout_reslogin);
        mImageViewAvatar = (CircleImageView)view.findViewById(R.id.setting_iv_avatar);
        mTextViewName = (TextView) view.findViewById(R.id.setting_tv_name);

        // Fills the account area as soon as the views are found, before any click can occur.
        showAvatarAndName();

        mLayoutResLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-in user goes to the detail screen with the "userData" type; anyone else
                // goes to login. Both paths come back through onActivityResult.
                if(SharedPreferencesUtils.isLogin()){
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), UserDetailActivity.class);
                    intent.putExtra("type", "userData");
                    startActivityForResult(intent, RESULT_USERINFO);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 10);

                }
            }
        });

        mButtonLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no login, a tap on the button does nothing.
                if(SharedPreferencesUtils.isLogin()){
                    mButtonLogout.setEnabled(true);
                    logout();
                }
            }
        });


        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreate has filled name and image, so the adapter sees both rows.
        mListView.setAdapter(new MeAdapter(getContext(),name,image));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setIntent(position);
            }
        });

    }

    private void setIntent(int position){
        switch (position) {
            case CHECK_UPDATE:
                //检查更新
                checkUpdate();
                break;

            case ABOUT_AS:
                aboutAs();
                break;

            case CLEAR_CACHE:
                Toast.makeText(getActivity(), "click CLEAR_CACHE", Toast.LENGTH_SHORT).show();
                break;

            case COMMIT_ISSUE:
                Toast.makeText(getActivity(), "click COMMIT_ISSUE", Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Login or profile edits may have changed the stored name or avatar, so the header is read
        // again whatever the request or result code.
        showAvatarAndName();
    }

    /**
     * The image is loaded without a transform because the CircleImageView target clips it to a
     * circle itself. The placeholder and error drawables are the same, so a failed or empty URL
     * shows the default avatar.
     */
    public void showAvatarAndName(){
        Picasso.with(getActivity()).load(SharedPreferencesUtils.getKeyProfileImageUrl())
                .placeholder(R.mipmap.icon_user_avatar)
                .error(R.mipmap.icon_user_avatar)
                .into(mImageViewAvatar);
        // For example, a stored name of "" shows the VIP number; a stored name such as "Li" is
        // shown as it is.
        if(SharedPreferencesUtils.getKeyName().equals("")){
            mTextViewName.setText(SharedPreferencesUtils.getUserVipNumber());
        } else {
            mTextViewName.setText(SharedPreferencesUtils.getKeyName());
        }
    }

    private void checkUpdate(){
        // With auto popup off, the agent reports only to the listener below, and that listener
        // decides whether to show the dialog.
        UmengUpdateAgent.setUpdateAutoPopup(false);

        // The listener must be registered before update is called, or the result would reach no
        // handler.
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
                // Status 0 opens the agent's dialog over the host activity, 1 and 3 show a short
                // toast, and any other status is ignored. The toasts use the application context,
                // so they do not need the fragment to still be attached.
                switch (updateStatus) {
                    case 0: // has update
                        UmengUpdateAgent.showUpdateDialog(getActivity(), updateInfo);
                        break;
                    case 1: // has no update
                        Toast.makeText(AppData.getContext(), R.string.no_update, Toast.LENGTH_SHORT).show();
                        break;
                    case 3: // time out
                        Toast.makeText(AppData.getContext(), R.string.timeout, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });

        UmengUpdateAgent.update(getActivity());
    }

    private void cancelDataAll(){

        mProvider.delete(NewsListProvider.CONTENT_URL_SOUTH_CREATE_GROUP,
                "userId=?", new String[]{SharedPreferencesUtils.getUserId()});
        mProvider.delete(NewsListProvider.CONTENT_URI_SOUTH_FOCUS_GROUP,
                "userId=?", new String[]{SharedPreferencesUtils.getUserId()});
        mProvider.delete(NewsListProvider.CONTENT_URL_SOUTH_MONEY_MOMENTS,
                "groupId=?", new String[]{"2070a07f-6f81-40e5-844e-25e660791562"});

    }

    private void aboutAs(){
        SettingUtils.showAbout(getActivity());
    }

    /**
     * overridePendingTransition is called right after finish so that the close animations replace
     * the default exit transition. mActivity is null after onDetach.
     */
    private void actionHome(){
        mActivity.finish();
        mActivity.overridePendingTransition(R.anim.activity_close_enter,
                R.anim.activity_close_exit);
    }

    private void logout(){
        final String accessToken;
        // The token is read when the dialog is built and captured for the Weibo revoke call, which
        // decrypts it before sending.
        accessToken = SharedPreferencesUtils.getKeyToken();
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle("登出")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Only username and Sina Weibo logins are handled; for any other stored
                        // login type, confirming leaves everything as it was.
                        switch (SharedPreferencesUtils.getKeyLogin()) {
                            // A username login is cleared locally at once. The login flag, name,
                            // counters and login info are reset and then saved with apply, the
                            // header is redrawn, and the AVUser session is ended.
                            case SharedPreferencesUtils.VALUE_LOGIN_VIA_USERNAME:
                                SharedPreferencesUtils.setKeyLogin(SharedPreferencesUtils.VALUE_LOGIN_NOT);
                                SharedPreferencesUtils.setKeyName(getString(R.string
                                        .user_login));
                                SharedPreferencesUtils.setFocusNumber("");
                                SharedPreferencesUtils.setCreateNumber("");
                                SharedPreferencesUtils.clearLoginInfo();
                                SharedPreferencesUtils.apply();
                                updateAccountViews();
                                AVUser.logOut();
                                break;
                            case SharedPreferencesUtils.VALUE_LOGIN_VIA_SINA_WEIBO:
                                //使用新浪微博退出
                                String accessTokenStr = EncryptUtils.decrypt(accessToken);
                                new RetrofitClient().sinaService()
                                        .revokeOauth(accessTokenStr, new Callback<Response>
                                                () {
                                            @Override
                                            public void success(Response result, Response
                                                    response) {
                                                // Local state is cleared only after the revoke
                                                // succeeds, also when the screen has closed since.
                                                SharedPreferencesUtils.setKeyLogin(SharedPreferencesUtils.VALUE_LOGIN_NOT);
                                                SharedPreferencesUtils.setKeyName(AppData.getContext().getString(R
                                                        .string
                                                        .user_login));
                                                SharedPreferencesUtils.setFocusNumber("");
                                                SharedPreferencesUtils.setCreateNumber("");
                                                SharedPreferencesUtils.clearLoginInfo();
                                                SharedPreferencesUtils.apply();
                                                updateAccountViews();
                                                AVUser.logOut();
                                            }

                                            @Override
                                            public void failure(RetrofitError error) {
                                                // On failure the error is logged and shown, and the
                                                // user stays logged in.
                                                LogUtils.e(TAG, error.getKind().toString());
                                                Toast.makeText(AppData.getContext(), R.string.toast_net_error, Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                break;
                            default:
                                break;
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .create();
        alertDialog.show();
        // The divider can only be looked up after show, because the dialog builds its views then.
        // If the id or view is not found, the exception is caught and the dialog stays as shown.
        try {
            int dividerId = alertDialog.getContext().getResources().getIdentifier("titleDividerTop",
                    "id", "android");
            alertDialog.findViewById(dividerId).setBackgroundDrawable(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When logged out, it shows the login icon and login text. When logged in, it stores the name
     * and URL in the fields and loads the avatar with CircleTransform. It is called from the
     * logout paths, including the revoke callback.
     */
    public void updateAccountViews() {
        if (!SharedPreferencesUtils.isLogin()) {

            mImageViewAvatar.setImageResource(R.drawable.selector_ic_login);
            mTextViewName.setText(R.string.user_login);
        } else {

            mName = SharedPreferencesUtils.getKeyName();
            mProfileImageUrl = SharedPreferencesUtils.getKeyProfileImageUrl();
            mTextViewName.setText(mName);
            Picasso.with(getActivity()).load(mProfileImageUrl)
                    .placeholder(R.mipmap.icon_user_avatar)
                    .error(R.mipmap.icon_user_avatar)
                    .transform(new CircleTransform())
                    .into(mImageViewAvatar);


        }
    }

}
