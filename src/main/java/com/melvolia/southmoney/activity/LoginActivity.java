/*
 * Runs a login/register panel whose mode lives in mUi, swapping labels and visible views between
 * login and register without leaving the activity. A tap on the main button checks connectivity
 * and input, locks the form, starts the ProgressGenerator animation, then sends a Retrofit request
 * to the app's service. A registration that succeeds chains straight into login with the same
 * credentials. A successful login stores the returned profile through SharedPreferencesUtils. As
 * the generator's completion listener, the activity's onSuccess returns RESULT_OK and finishes,
 * and onError unlocks the form. AVUser login by username or Weibo token saves login data the same
 * way and finishes directly.
 */
package com.melvolia.southmoney.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.dd.processbutton.iml.ActionProcessButton;
import com.melvolia.southmoney.AppData;
import com.melvolia.southmoney.R;
import com.melvolia.southmoney.model.SouthMomentsListItem;
import com.melvolia.southmoney.model.sina.User;
import com.melvolia.southmoney.network.MyRetrofitError;
import com.melvolia.southmoney.network.RetrofitClient;
import com.melvolia.southmoney.utils.ConnectivityUtils;
import com.melvolia.southmoney.utils.EncryptUtils;
import com.melvolia.southmoney.utils.ProgressGenerator;
import com.melvolia.southmoney.utils.SharedPreferencesUtils;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginActivity extends AppCompatActivity implements
		ProgressGenerator.OnCompleteListener, View.OnClickListener {
	private static final String TAG = "LoginActivity";

	private ActionProcessButton mBtnRegLogin;

	private ImageView mImageViewBack;
	private TextView mTextViewTitle;
	private TextView mTextViewRegister;
	private EditText mEditTextUser;
	private EditText mEditTextPassword;

	private TextView mTextViewNote;
	private MenuItem mMenuItemLoginRegister;

	/**
	 * These are indices into the array from getCompoundDrawables(), which is ordered left, top,
	 * right, bottom; clearOnTouchListener uses DRAWABLE_RIGHT.
	 */
	private static final int DRAWABLE_LEFT = 0;
	private static final int DRAWABLE_TOP = 1;
	private static final int DRAWABLE_RIGHT = 2;
	private static final int DRAWABLE_BOTTOM = 3;

	public BitmapDrawable mHidePasswordDrawable;
	private BitmapDrawable mShowPasswordDrawable;
	private BitmapDrawable mClearInputDrawable;

	/**
	 * Input types that show or mask the password text; both keep TYPE_CLASS_TEXT and differ only
	 * in the password variation.
	 */
	private static final int PASSWORD_VISIBLE = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
	private static final int PASSWORD_INVISIBLE = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;

	/**
	 * Holds the current panel, one of UI_LOGIN, UI_REGISTER or UI_RESET. As an int field it starts
	 * at 0, so the activity opens in login mode. It decides what the main button and the back icon
	 * do.
	 */
	private int mUi;

	// 忘记密码按钮
	private Button mBtnForgetPassword;

	private static final int UI_LOGIN = 0;
	private static final int UI_REGISTER = 1;
	private static final int UI_RESET = 2;

//	Sina OAuth2.0 授权
	/**
	 * AccessToken 用于获取和管理 Token 的类
	 */
	private Oauth2AccessToken mAccessToken;

	/** 注意：SsoHandler 仅当 SDK 支持 SSO 时有效 */
	private SsoHandler mSsoHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		mShowPasswordDrawable = new BitmapDrawable(getResources(),
				BitmapFactory.decodeResource(getResources(), R.drawable.ic_quick_show_password_normal));

		mHidePasswordDrawable = new BitmapDrawable(getResources(),
				BitmapFactory.decodeResource(getResources(), R.drawable.ic_quick_show_password_pressed));

        mClearInputDrawable = new BitmapDrawable(getResources(),
                BitmapFactory.decodeResource(getResources(), R.drawable.ic_clear_normal));

		// Must follow setContentView, because it looks up views in activity_login.
		initView();
	}

	protected void initView() {
		mImageViewBack = (ImageView) findViewById(R.id.login_iv_back);
		mTextViewTitle = (TextView) findViewById(R.id.login_tv_title);
		mTextViewRegister = (TextView) findViewById(R.id.login_tv_register);

		mImageViewBack.setOnClickListener(this);
		mTextViewTitle.setOnClickListener(this);
		mTextViewRegister.setOnClickListener(this);

		mEditTextUser = (EditText) findViewById(R.id.user);
		mEditTextPassword = (EditText) findViewById(R.id.password);

		mTextViewNote = (TextView) findViewById(R.id.login_tv_note);

		mBtnRegLogin = (ActionProcessButton) findViewById(R.id.btn_reg_login);

		// The main button gets its own listener; the back icon, title, register link and
		// forgot-password button route through this activity's onClick, which switches on the view
		// id.
		mBtnRegLogin.setOnClickListener(loginRegListener);
		// ENDLESS mode makes the button show an indeterminate loading animation rather than a
		// percentage while a request runs.
		mBtnRegLogin.setMode(ActionProcessButton.Mode.ENDLESS);

		// 忘记密码 buttons
		mBtnForgetPassword = (Button) findViewById(R.id.login_forget_password);
		mBtnForgetPassword.setOnClickListener(this);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // SSO 授权回调
        // 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

	}

    /**
     * Locks the back icon, the button and both inputs so the request can't be edited or resent
     * mid-flight; onError undoes exactly these. Progress 0 is used elsewhere to reset the button,
     * and 1 puts it into its loading state before the generator drives it.
     */
    private void disableButtonWhenProcess(ProgressGenerator progressGenerator) {
        mImageViewBack.setEnabled(false);
        mBtnRegLogin.setEnabled(false);
        mEditTextUser.setEnabled(false);
        mEditTextPassword.setEnabled(false);
        mBtnRegLogin.setProgress(1);
        progressGenerator.start(mBtnRegLogin);
    }

    /**
     * Turns an AVException code into a toast; for example, code 210 shows toast_password_error and
     * 211 shows toast_user_not_exist. Codes without a case show nothing.
     */
    private void handleAVException(AVException e) {

        Context context = AppData.getContext();

        switch (e.getCode()) {
            case 125:
                Toast.makeText(context, R.string.toast_email_invalid, Toast.LENGTH_SHORT).show();
                break;
            case 202:
                Toast.makeText(context, R.string.toast_username_exist, Toast.LENGTH_SHORT).show();
                break;
            case 203:
                Toast.makeText(context, R.string.toast_email_exist, Toast.LENGTH_SHORT).show();
                break;
            case 205:
                Toast.makeText(context, R.string.toast_email_not_exist, Toast.LENGTH_SHORT).show();
                break;
            case 210:
                Toast.makeText(context, R.string.toast_password_error, Toast.LENGTH_SHORT).show();
                break;
            case 211:
                Toast.makeText(context, R.string.toast_user_not_exist, Toast.LENGTH_SHORT).show();
                break;
            default:
        }
    }


	/**
	 * Completion callback from ProgressGenerator.OnCompleteListener: reports RESULT_OK with an
	 * empty intent to the caller and closes.
	 */
	@Override
	public void onSuccess() {
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Re-enables the four views that disableButtonWhenProcess locked, so the user can correct the
	 * input and retry.
	 */
	@Override
	public void onError() {
		mImageViewBack.setEnabled(true);
		mBtnRegLogin.setEnabled(true);
		mEditTextUser.setEnabled(true);
		mEditTextPassword.setEnabled(true);
	}


	private View.OnClickListener loginRegListener = new View.OnClickListener() {

		// Created once with the listener, so every click reuses the same generator, which was
		// constructed with this activity.
		final ProgressGenerator progressGenerator = new ProgressGenerator(LoginActivity.this);

		@Override
		public void onClick(View v) {

            Context context = AppData.getContext();

			// When offline, no request is sent; the button shakes and a network toast appears.
			if (!ConnectivityUtils.isNetwork(context)) {
				YoYo.with(Techniques.Tada).duration(700).playOn(mBtnRegLogin);
				Toast.makeText(context, R.string.toast_net_error, Toast.LENGTH_SHORT).show();

			} else {
				final String username = mEditTextUser.getText().toString();
				final String password = mEditTextPassword.getText().toString();

				// Login and register share the same checks: a non-empty username and a password of
				// at least 6 characters. For example, "abc12" (5) is rejected with a toast, while
				// "abc123" passes.
				switch (mUi) {
					case UI_LOGIN:
						if (!TextUtils.isEmpty(username)) {
							if (password.length() >= 6) {
								// The form is locked before the async call so a second tap cannot
								// start another request.
								disableButtonWhenProcess(progressGenerator);
								loginUser(username, password, progressGenerator);
                            } else {
                                YoYo.with(Techniques.Tada).duration(700).playOn(mEditTextPassword);
                                Toast.makeText(context, R.string.toast_password_too_short, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            YoYo.with(Techniques.Tada).duration(700).playOn(mEditTextUser);
                        }
                        break;

                    case UI_REGISTER:
                        if (!TextUtils.isEmpty(username)) {
                            if (password.length() >= 6) {
								disableButtonWhenProcess(progressGenerator);
                                registerUser(username, password, progressGenerator);
                            } else {
                                YoYo.with(Techniques.Tada).duration(700).playOn(mEditTextPassword);
                                Toast.makeText(context, R.string.toast_password_too_short, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            YoYo.with(Techniques.Tada).duration(700).playOn(mEditTextUser);
                        }

                        break;
                    // Reset mode only shakes an empty username field; it sends no request.
                    case UI_RESET:

                        if (mEditTextUser.getText().toString().equals("")) {
                            YoYo.with(Techniques.Tada).duration(700).playOn(mEditTextUser);
                        }

                        break;
                }
            }

        }
    };

	// 点击输入框右侧图标时清除文字
	private View.OnTouchListener clearOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			EditText editText = (EditText) v;
			editText.getCompoundDrawables();
			boolean handled;
			// A touch counts as on the clear icon when its raw X lies in the rightmost strip as
			// wide as the right drawable; for example, a width of 600 and an icon of 48 means X
			// above 552. The view needs a right compound drawable, because getBounds is called on
			// that entry.
			if (event.getRawX() > editText.getWidth()
					- editText.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width()) {
				editText.setText("");
				handled = true;
			} else {
				handled = false;
			}
			// Returning true consumes the touch so the EditText does not also handle it; false
			// lets normal editing proceed.
			return handled;
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login_iv_back:
				// Back acts by mode: from register it returns to the login panel, and from login
				// or reset it closes the activity.
				switch (mUi) {
					case UI_LOGIN:
						actionHome();
						break;
					case UI_REGISTER:
						changeRegister();
						break;
					case UI_RESET:
						actionHome();
						break;
				}
				break;

			case R.id.login_tv_register:
				// Switches to register only when the register link shows the action_register text.
				if (isLoginOrRegister()) {

					// Progress 0 clears any complete or error state left from an earlier attempt
					// before the labels change.
					mBtnRegLogin.setProgress(0);
					mUi = UI_REGISTER;

					mTextViewTitle.setText(getString(R.string.action_register));
					mImageViewBack.setImageResource(R.mipmap.ic_action_back);
					mTextViewRegister.setVisibility(View.GONE);
					mTextViewNote.setVisibility(View.VISIBLE);
					// The loading, complete and error texts are swapped as well, so the button's
					// feedback matches the register action.
					mBtnRegLogin.setText(R.string.register);

					mBtnRegLogin.setLoadingText(getString(R.string.progress_register_loading));
					mBtnRegLogin.setCompleteText(getString(R.string.progress_register_complete));
					mBtnRegLogin.setErrorText(getString(R.string.progress_register_error));

					mBtnForgetPassword.setVisibility(View.GONE);


				}
				break;

            // Forgot-password only shows a toast and leaves mUi unchanged.
            case R.id.login_forget_password:

                Toast.makeText(this, getResources().getString(R.string.toast_password_reset), Toast.LENGTH_SHORT).show();

                break;
		}
	}

    /**
     * 改变 面板状态为登陆
     */
    private void changeRegister() {
        // Reverses each change made when entering register mode and also resets the username hint,
        // so the panel returns to its login layout.
        mUi = UI_LOGIN;
        mEditTextUser.setHint(getString(R.string.username));
        mImageViewBack.setImageResource(R.mipmap.ic_close_white_24dp);
        mTextViewTitle.setText(getString(R.string.action_login));
        mTextViewRegister.setVisibility(View.VISIBLE);
        mTextViewNote.setVisibility(View.GONE);
        mBtnRegLogin.setText(R.string.login);
        mBtnRegLogin.setLoadingText(getString(R.string.progress_login_loading));
        mBtnRegLogin.setCompleteText(getString(R.string.progress_login_complete));
        mBtnRegLogin.setErrorText(getString(R.string.progress_login_error));

        mBtnForgetPassword.setVisibility(View.VISIBLE);

    }

    /**
     * Closes with the close-enter/close-exit animation pair instead of the default transition.
     */
    private void actionHome() {
        finish();
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
    }

    /**
     * 判断面板状态
     */
    private boolean isLoginOrRegister() {
        // Compares the register link's current text with the localized action_register string.
        return mTextViewRegister.getText().equals(getString(R.string.action_register));
    }

    /**
     * 使用用户名密码登陆
     * @param userName 用户名
     * @param password 密码
     * @param progressGenerator 执行动画
     */
    public void loginUser(final String userName, final String password,
                          final ProgressGenerator progressGenerator) {


        // A new RetrofitClient is built on each call, and the callback runs when the server
        // answers.
        new RetrofitClient().southMoneyService()
                .userLogin("Login", userName, password, new Callback<SouthMomentsListItem>() {
            @Override
            public void success(SouthMomentsListItem southMomentsListItem, Response response) {
                // error_flag is a string. "0" stores the profile and marks success, while "1" and
                // "2" show the server's message and mark an error; other values match no case.
                switch (southMomentsListItem.getResult().getError_flag()) {
                    case "0": //登陆成功
                        String id = southMomentsListItem.getUserInfo().getUserID();
                        String name = southMomentsListItem.getUserInfo().getName();
                        String petName = southMomentsListItem.getUserInfo().getUserPetName();
                        String picUrl = southMomentsListItem.getUserInfo().getUserPicUrl();
                        String vipNumber = southMomentsListItem.getUserInfo().getVipnumber();
                        String sex = southMomentsListItem.getUserInfo().getSex();
                        String label = southMomentsListItem.getUserInfo().getLabel();
                        String comId = southMomentsListItem.getUserInfo().getComID();

                        // The login type, avatar URL and profile fields are saved and applied
                        // before the success state is set.
                        SharedPreferencesUtils.setKeyLogin(SharedPreferencesUtils.VALUE_LOGIN_VIA_USERNAME);
                        SharedPreferencesUtils.setKeyProfileImageUrl(picUrl);
                        SharedPreferencesUtils.saveUserInfo(id, vipNumber, name, petName, sex, label, comId);
                        SharedPreferencesUtils.apply();

                        progressGenerator.setProgressState(ProgressGenerator.STATE_SUCCESS);
                        break;
                    case "1":
                    case "2":
                        Toast.makeText(LoginActivity.this, southMomentsListItem.getResult().getMsg(), Toast.LENGTH_SHORT).show();
                        progressGenerator.setProgressState(ProgressGenerator.STATE_ERROR);
                        break;
                }

            }

            @Override
            public void failure(RetrofitError error) {
                // Network or HTTP failures are passed to MyRetrofitError with this activity and
                // TAG, and then the button enters its error state.
                MyRetrofitError.error(error, LoginActivity.this, TAG);
                progressGenerator.setProgressState(ProgressGenerator.STATE_ERROR);
            }
        });
    }

	/**
	 * 使用用户名密码注册
	 * @param userName 用户名
	 * @param password 密码
	 */
	public void registerUser(final String userName, final String password, final ProgressGenerator progressGenerator) {

		new RetrofitClient().southMoneyService()
				.userRegister("Register", userName, password, 0, new Callback<SouthMomentsListItem>() {
			@Override
			public void success(SouthMomentsListItem southMomentsListItem, Response response) {

				// On success, the same credentials and generator go to loginUser, so the button
				// stays in loading until that login completes. Any other flag is reported to the
				// user as a username that already exists.
				if (southMomentsListItem.getResult().getError_flag().equals("0")) { //注册成功

					loginUser(userName, password, progressGenerator);
					Toast.makeText(LoginActivity.this, southMomentsListItem.result.getMsg(), Toast.LENGTH_SHORT).show();

				} else {
					progressGenerator.setProgressState(ProgressGenerator.STATE_ERROR);
					Toast.makeText(LoginActivity.this, getResources().getString(R.string.register_username_exist), Toast.LENGTH_SHORT).show();

				}


			}

			@Override
			public void failure(RetrofitError error) {
				MyRetrofitError.error(error, LoginActivity.this, TAG);
				progressGenerator.setProgressState(ProgressGenerator.STATE_ERROR);
			}
		});
	}

    /**
     * 使用用户名密码登陆
     *
     * @param username 用户名
     * @param password 密码
     */
    private void loginViaUsername(String username, final String password) {
        // Logs in through AVUser rather than the app's Retrofit service, but records the same
        // username login type.
        AVUser.logInInBackground(username, password, new LogInCallback<AVUser>() {
            @Override
            public void done(AVUser user, AVException e) {
                SharedPreferencesUtils.setKeyLogin(SharedPreferencesUtils.VALUE_LOGIN_VIA_USERNAME);

                // The avatar falls back to a fixed default image URL when the user has no "avatar"
                // file.
                AVFile profileImage = user.getAVFile("avatar");
                String profileImageUrl;
                if (profileImage != null) {
                    profileImageUrl = profileImage.getUrl();
                } else {
                    profileImageUrl = "http://cdn.example/images/default_avatar.png";
                }

                // The password is stored only as the output of EncryptUtils, alongside the
                // username text currently in the field.
                String encryptLogin = EncryptUtils.encrypt(password);
                SharedPreferencesUtils.saveUserInfoViaUserName(mEditTextUser.getText().toString(), encryptLogin, profileImageUrl);
                SharedPreferencesUtils.apply();
                Toast.makeText(AppData.getContext(), R.string.toast_login_success, Toast.LENGTH_SHORT).show();

                // Finishes directly with RESULT_OK, outside the progress button flow.
                setResult(RESULT_OK);
                finish();
            }
        });
    }


	/**
	 * 使用 Access Token 通过新浪微博登陆
	 * @param accessTokenWeibo Access Token
	 * @param user User
	 */
	private void loginViaSinaWeibo(final Oauth2AccessToken accessTokenWeibo, final User user) {
		// Builds third-party auth data from the Weibo token, its expiry time as a string, the
		// platform name "weibo" and the Weibo uid.
		AVUser.AVThirdPartyUserAuth userAuth =
				new AVUser.AVThirdPartyUserAuth(accessTokenWeibo.getToken(), String.valueOf(accessTokenWeibo.getExpiresTime()), "weibo", accessTokenWeibo.getUid());

		AVUser.loginWithAuthData(AVUser.class, userAuth, new LogInCallback<AVUser>() {
			@Override
			public void done(AVUser avUser, AVException e) {
				SharedPreferencesUtils.setKeyLogin(SharedPreferencesUtils.VALUE_LOGIN_VIA_SINA_WEIBO);

				// Prefers the AVUser's stored avatar and falls back to the Weibo profile's
				// avatar_hd.
				AVFile profileImage = avUser.getAVFile("avatar");
				String profileImageUrl;
				if (profileImage != null) {
					profileImageUrl = profileImage.getUrl();
				} else {
					profileImageUrl = user.avatar_hd;
				}

				// The access token is encrypted before saving, while its expiry and the Weibo id
				// and name are passed as they are.
				String encryptAccessToken = EncryptUtils.encrypt(accessTokenWeibo.getToken());
				SharedPreferencesUtils.saveUserInfoViaWeibo(encryptAccessToken, accessTokenWeibo.getExpiresTime(),
						user.id, user.name, profileImageUrl);
				SharedPreferencesUtils.apply();
				Toast.makeText(AppData.getContext(), R.string.toast_login_success, Toast.LENGTH_SHORT).show();

				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
