/*
 * Robolectric tests that drive the account screens end to end after Servers.start. They cover
 * login and registration, the me tab and its entries, settings with update check, about and
 * logout, the user data editors, avatar uploads and the stored profile preferences. Every test
 * starts from the guest state set in setUp. Most create a fresh account with newUser so tests
 * don't share server data. Replies are waited for with Servers.until or await, which also advances
 * the main looper. serverUser reads back what the server stored by logging in again.
 */
package com.melvolia.southmoney;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.melvolia.southmoney.activity.GroupDetailActivity;
import com.melvolia.southmoney.activity.LoginActivity;
import com.melvolia.southmoney.activity.MainActivity;
import com.melvolia.southmoney.activity.SettingActivity;
import com.melvolia.southmoney.activity.TransformActivity;
import com.melvolia.southmoney.activity.TransformIntroductionActivity;
import com.melvolia.southmoney.activity.TransformNameActivity;
import com.melvolia.southmoney.activity.UserDetailActivity;
import com.melvolia.southmoney.model.SouthMomentsListItem;
import com.melvolia.southmoney.model.moments.UserInfo;
import com.melvolia.southmoney.network.RetrofitClient;
import com.melvolia.southmoney.task.UserUploadTask;
import com.melvolia.southmoney.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Every account the helpers create uses this password, and serverUser relies on it to log back
     * in.
     */
    private static final String PASSWORD = "123456";

    @Before
    public void setUp() throws Exception {
        Servers.start();
        // Each test begins logged out, whatever the previous test left in the shared preferences.
        logOut();
    }

    @Test
    public void loginShowsServerMsgThenRetrySucceeds() throws Exception {
        String account = newUser();
        // newUser leaves the new account logged in, so it is logged out again before the failed
        // login can be observed.
        logOut();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Wrong password: the test waits for the server's message toast, then checks that the
        // login flag stays off and the button is enabled again for a retry.
        submit(login, account, "654321");
        Servers.until(new Servers.Condition() {
            @Override
            public boolean holds() {
                return "密码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Moves the main looper clock a second so delayed posts run before the checks.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        SharedPreferencesUtils.apply();
        assertFalse(SharedPreferencesUtils.isLogin());
        assertTrue(login.findViewById(R.id.btn_reg_login).isEnabled());

        submit(login, account, PASSWORD);
        // The retry must finish the screen with RESULT_OK and copy the server's id and vip number
        // into the preferences.
        awaitFinish(login);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        UserInfo user = serverUser(account);
        assertEquals(user.getUserID(), SharedPreferencesUtils.getUserId());
        assertEquals(user.getVipnumber(), SharedPreferencesUtils.getUserVipNumber());
        assertTrue(SharedPreferencesUtils.isLogin());
    }

    @Test
    public void registerSwitchesScreenThenRegistersAndLogsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The register link switches the same screen to register mode, which the title shows.
        login.findViewById(R.id.login_tv_register).performClick();
        assertEquals(login.getString(R.string.action_register), text(login, R.id.login_tv_title));
        // nanoTime gives a name no earlier test has registered.
        String account = "u" + System.nanoTime();
        submit(login, account, PASSWORD);
        awaitFinish(login);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(SharedPreferencesUtils.isLogin());
        assertEquals(serverUser(account).getUserID(), SharedPreferencesUtils.getUserId());
    }

    @Test
    public void meTabShowsProfileAndOpensEntries() throws Exception {
        MainActivity main = meTab();
        // A guest sees the login prompt as the name, and tapping the avatar starts the login
        // screen.
        assertEquals(main.getString(R.string.user_login), text(main, R.id.me_tv_name));
        main.findViewById(R.id.me_image_avatar).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        newUser();
        // newUser logged in on its own screen. Handing RESULT_OK to the main screen makes it
        // reload, so the name now shows the vip number.
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, new Intent());
        assertEquals(SharedPreferencesUtils.getUserVipNumber(), text(main, R.id.me_tv_name));
        main.findViewById(R.id.me_image_avatar).performClick();
        // Once logged in, the same avatar tap opens the user data screen instead.
        assertEquals("userData", shadowOf(main).getNextStartedActivity().getStringExtra("type"));
        main.findViewById(R.id.me_layout_attention).performClick();
        assertEquals("groupAttention", shadowOf(main).getNextStartedActivity().getStringExtra("type"));
        main.findViewById(R.id.me_layout_manager).performClick();
        Intent manager = shadowOf(main).getNextStartedActivity();
        assertEquals(GroupDetailActivity.class.getName(), manager.getComponent().getClassName());
        assertEquals("groupManager", manager.getStringExtra("type"));
        // The group screen stores the count it loaded and answers RESULT_OK.
        SharedPreferencesUtils.setCreateNumber("2");
        SharedPreferencesUtils.apply();
        shadowOf(main).receiveResult(manager, Activity.RESULT_OK, new Intent());
        // The manager count comes from the preference set above, and the attention count is 0 for
        // a new account.
        assertEquals("(2)", text(main, R.id.me_tv_manager_number));
        assertEquals("(0)", text(main, R.id.me_tv_attention_number));
    }

    @Test
    public void settingsChecksUpdateShowsAboutAndLogsOut() throws Exception {
        newUser();
        MainActivity main = meTab();
        ListView list = (ListView) main.findViewById(R.id.me_lv);
        // Position 1 of the me list starts settings. That intent is then used to build a real
        // SettingActivity.
        list.performItemClick(null, 1, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        settings.findViewById(R.id.setting_layout_reslogin).performClick();
        assertEquals("userData", shadowOf(settings).getNextStartedActivity().getStringExtra("type"));

        ListView entries = (ListView) settings.findViewById(R.id.setting_lv);
        // Entry 0 checks for updates, and the no-update toast appears only after the main looper
        // runs.
        entries.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(settings.getString(R.string.no_update), ShadowToast.getTextOfLatestToast());
        // Entry 1 shows the about dialog, whose message carries the version name.
        entries.performItemClick(null, 1, 0);
        assertEquals(settings.getString(R.string.app_name),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(settings.getString(R.string.about_version, "1.0"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        settings.findViewById(R.id.setting_logout).performClick();
        // Logout asks first. The test confirms with the positive button, then lets the main looper
        // finish the logout.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(SharedPreferencesUtils.isLogin());
        // After logout, the name row falls back to the login prompt and now leads to the login
        // screen.
        assertEquals(settings.getString(R.string.user_login), text(settings, R.id.setting_tv_name));
        settings.findViewById(R.id.setting_layout_reslogin).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // The main screen refreshes its name even when settings answers RESULT_CANCELED with no
        // data.
        shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertEquals(settings.getString(R.string.user_login), text(main, R.id.me_tv_name));
    }

    /** Settings and my data keep a single fragment when recreated, as after a rotation. */
    @Test
    public void settingsAndMyDataKeepOneFragmentWhenRecreated() throws Exception {
        newUser();
        Intent data = new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class).putExtra("type", "userData");
        // Each screen is set up and then recreated. More than one child in its container would
        // mean a second fragment was added on top of the restored one.
        for (ActivityController<?> screen : new ActivityController<?>[]{
                Robolectric.buildActivity(SettingActivity.class).setup(),
                Robolectric.buildActivity(UserDetailActivity.class, data).setup()}) {
            screen.recreate();
            ShadowLooper.idleMainLooper();
            assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.container)).getChildCount());
        }
    }

    @Test
    public void myDataChangesNameSignatureAndSex() throws Exception {
        String account = newUser();
        UserDetailActivity data = userData();
        data.findViewById(R.id.userinfo_layout_name).performClick();
        Intent intent = shadowOf(data).getNextStartedActivity();
        // Each editor is built from the intent the data screen started. returnResult waits for it
        // to close and feeds its result back.
        Activity edit = Robolectric.buildActivity(TransformNameActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.transform_name_tv_name)).setText("新名字");
        edit.findViewById(R.id.transform_name_btn_save).performClick();
        returnResult(data, intent, edit);
        assertEquals("新名字", text(data, R.id.userinfo_tv_name));

        data.findViewById(R.id.userinfo_layout_signature).performClick();
        intent = shadowOf(data).getNextStartedActivity();
        edit = Robolectric.buildActivity(TransformIntroductionActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.transform_introduction_tv_introduction)).setText("签名");
        edit.findViewById(R.id.transform_introduction_btn_save).performClick();
        returnResult(data, intent, edit);
        assertEquals("签名", text(data, R.id.userinfo_tv_signature));

        data.findViewById(R.id.userinfo_layout_sex).performClick();
        // Item 1 of the sex dialog is stored as "1" on the server. The label changes only after
        // the reply, hence the wait.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        final TextView sex = (TextView) data.findViewById(R.id.userinfo_tv_sex);
        Servers.until(new Servers.Condition() {
            @Override
            public boolean holds() {
                return sex.getText().toString().equals("女");
            }
        });
        // Reading the account back from the server shows that all three edits were stored there,
        // not just shown on screen.
        UserInfo user = serverUser(account);
        assertEquals("新名字", user.getName());
        assertEquals("签名", user.getLabel());
        assertEquals("1", user.getSex());
        assertEquals("女", sex.getText().toString());
    }

    @Test
    public void sexChangedThenLeftIsStillSaved() throws Exception {
        String account = newUser();
        ActivityController<UserDetailActivity> controller = Robolectric.buildActivity(UserDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class).putExtra("type", "userData")).setup();
        controller.get().findViewById(R.id.userinfo_layout_sex).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Destroying the screen before the reply checks that both the server save and the local
        // preference still happen without the activity.
        controller.pause().stop().destroy(); // left before the server answers
        Servers.until(new Servers.Condition() {
            @Override
            public boolean holds() {
                return "1".equals(SharedPreferencesUtils.getUserSex());
            }
        });
        assertEquals("1", serverUser(account).getSex());
        assertEquals("1", SharedPreferencesUtils.getUserSex());
    }

    @Test
    public void myDataUploadsNewAvatar() throws Exception {
        String account = newUser();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UserDetailActivity data = userData();
        data.findViewById(R.id.userinfo_layout_avatar).performClick();
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.dialog_photos).performClick();
        Intent pick = shadowOf(data).getNextStartedActivity();
        // The gallery pick is answered with a content URI. The screen then starts a crop whose
        // output URI the test fills with a 4x4 PNG, and returning the crop result starts the
        // upload.
        shadowOf(data).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = shadowOf(data).getNextStartedActivity();
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(cropped, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(data).receiveResult(crop, Activity.RESULT_OK, null);
        Servers.until(new Servers.Condition() {
            @Override
            public boolean holds() {
                // The stored avatar address must point at the upload server and match the address
                // the user record holds.
                return SharedPreferencesUtils.getKeyProfileImageUrl().startsWith(Servers.group.getBaseUrl());
            }
        });
        assertEquals(SharedPreferencesUtils.getKeyProfileImageUrl(), serverUser(account).getUserPicUrl());
    }

    /** The avatar task uploads for a user logged in by name too. */
    @Test
    public void avatarTaskUploadsForUsernameLogin() throws Exception {
        // A username login with no current AVUser session.
        SharedPreferencesUtils.setKeyLogin(SharedPreferencesUtils.VALUE_LOGIN_VIA_USERNAME);
        SharedPreferencesUtils.apply();
        AVUser.logOut();
        new UserUploadTask(RuntimeEnvironment.getApplication(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888),
                "alice", "alice.png").execute();
        await(new Servers.Condition() {
            @Override
            public boolean holds() {
                return AVUser.getCurrentUser().getAVFile("avatar") != null;
            }
        });
        // The avatar file must end up on the current AVUser once the task's work has run.
        assertTrue(AVUser.getCurrentUser().getAVFile("avatar") != null);
    }

    @Test
    public void aCancelledCameraCropsNothing() throws Exception {
        newUser();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UserDetailActivity data = userData();
        // The camera's answer, on the code the avatar dialog starts it with (a file:// output
        // can't be started under Robolectric's SDK).
        data.getSupportFragmentManager().getFragments().get(0).onActivityResult(16, Activity.RESULT_CANCELED, null);
        // A cancelled camera result must not start a crop screen.
        assertEquals(null, shadowOf(data).getNextStartedActivity());
    }

    @Test
    public void transformUploadsPathAsAvatar() throws Exception {
        // A real PNG file, because the screen loads the image from the path extra, and await
        // advances the clock until it is drawn.
        File file = File.createTempFile("avatar", ".png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransformActivity.class)
                .putExtra("path", file.getAbsolutePath());
        final TransformActivity transform = Robolectric.buildActivity(TransformActivity.class, intent).setup().get();
        final ImageView image = (ImageView) transform.findViewById(R.id.image_transform);
        await(new Servers.Condition() {
            @Override
            public boolean holds() {
                return image.getDrawable() != null;
            }
        });
        assertTrue(image.getDrawable() != null);
        // Uploading must finish the screen with RESULT_OK and return the file's URI. It must also
        // leave the avatar file's URL in the preferences.
        shadowOf(transform).clickMenuItem(R.id.action_upload);
        ShadowLooper.idleMainLooper();
        assertTrue(transform.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(transform).getResultCode());
        assertEquals(Uri.fromFile(file), shadowOf(transform).getResultIntent().getData());
        assertEquals(AVUser.getCurrentUser().getAVFile("avatar").getUrl(),
                SharedPreferencesUtils.getKeyProfileImageUrl());
    }

    @Test
    public void refusesEmptyAccountShortPasswordTakenAccountAndEmptyName() throws Exception {
        String account = newUser();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An empty account is refused, and the form stays enabled.
        submit(login, "", PASSWORD);
        assertTrue(login.findViewById(R.id.user).isEnabled());
        // A five-character password is refused with the too-short toast.
        submit(login, account, "12345");
        assertEquals(login.getString(R.string.toast_password_too_short), ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.user).isEnabled());
        login.findViewById(R.id.login_tv_register).performClick();
        // Registering the account newUser already made gets the name-taken toast from the server.
        submit(login, account, PASSWORD);
        Servers.until(new Servers.Condition() {
            @Override
            public boolean holds() {
                return login.getString(R.string.register_username_exist).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(login.getString(R.string.register_username_exist), ShadowToast.getTextOfLatestToast());

        // A name editor of type "2" opened with a name. Clearing it and saving must show the
        // empty-name toast and keep the editor open.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransformNameActivity.class)
                .putExtra("type", "2").putExtra("name", "旧名字");
        TransformNameActivity edit = Robolectric.buildActivity(TransformNameActivity.class, intent).setup().get();
        edit.findViewById(R.id.transform_name_image_clear).performClick();
        edit.findViewById(R.id.transform_name_btn_save).performClick();
        assertEquals(edit.getString(R.string.toast_transform_name_null), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void profileKeysLoginFlagsAndClearing() {
        // The fourth value has no getter among those read here, so the expected string leaves it
        // out.
        SharedPreferencesUtils.saveUserInfo("id", "10009", "名", "pet", "1", "签名", "com");
        SharedPreferencesUtils.setKeyProfileImageUrl("http://host/a.png");
        SharedPreferencesUtils.setKeyLogin(SharedPreferencesUtils.VALUE_LOGIN_VIA_USERNAME);
        SharedPreferencesUtils.apply();
        assertTrue(SharedPreferencesUtils.isLogin());
        assertEquals("id 10009 名 1 签名 com http://host/a.png", SharedPreferencesUtils.getUserId() + " "
                + SharedPreferencesUtils.getUserVipNumber() + " " + SharedPreferencesUtils.getKeyName() + " "
                + SharedPreferencesUtils.getUserSex() + " " + SharedPreferencesUtils.getUserLabel() + " "
                + SharedPreferencesUtils.getComId() + " " + SharedPreferencesUtils.getKeyProfileImageUrl());
        SharedPreferencesUtils.setKeyLogin(SharedPreferencesUtils.VALUE_LOGIN_VIA_SINA_WEIBO);
        SharedPreferencesUtils.clearLoginInfo();
        SharedPreferencesUtils.apply();
        // Clearing the profile leaves the flag, which logout sets apart.
        assertTrue(SharedPreferencesUtils.isLogin());
        // After clearing, each getter returns its default rather than the saved value.
        assertEquals("点击登录 财富圈 点击登录 这个人很懒，什么都没写 http://1.png", SharedPreferencesUtils.getUserId() + " "
                + SharedPreferencesUtils.getUserVipNumber() + " " + SharedPreferencesUtils.getKeyName() + " "
                + SharedPreferencesUtils.getUserLabel() + " " + SharedPreferencesUtils.getKeyProfileImageUrl());
        SharedPreferencesUtils.setKeyLogin(SharedPreferencesUtils.VALUE_LOGIN_NOT);
        SharedPreferencesUtils.apply();
        // Setting VALUE_LOGIN_NOT turns isLogin off.
        assertFalse(SharedPreferencesUtils.isLogin());
    }

    /** The guest state, as logout leaves it. */
    static void logOut() {
        SharedPreferencesUtils.setKeyLogin(-1);
        // The flag is reset as well, because clearLoginInfo alone leaves isLogin true (the profile
        // test shows this).
        SharedPreferencesUtils.clearLoginInfo();
        SharedPreferencesUtils.apply();
    }

    /** Registers a new account on the login screen, which then logs it in; returns the account. */
    static String newUser() throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_tv_register).performClick();
        // nanoTime makes each name new, so registration never hits the name-taken case.
        String account = "u" + System.nanoTime();
        submit(login, account, PASSWORD);
        awaitFinish(login);
        return account;
    }

    static void submit(Activity login, String account, String password) {
        ((EditText) login.findViewById(R.id.user)).setText(account);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // Serves both login and registration: the screen's current mode decides which request the
        // button sends.
        login.findViewById(R.id.btn_reg_login).performClick();
    }

    /** Lets the login screen's progress run until the screen closes. */
    static void awaitFinish(final Activity activity) throws InterruptedException {
        await(new Servers.Condition() {
            @Override
            public boolean holds() {
                return activity.isFinishing();
            }
        });
    }

    /** Servers.until, with the clock a second on at each step (progress, Picasso's batches). */
    static void await(final Servers.Condition condition) throws InterruptedException {
        Servers.until(new Servers.Condition() {
            @Override
            public boolean holds() {
                // Each poll first moves the main looper clock a second, so delayed posts run
                // between checks.
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                return condition.holds();
            }
        });
    }

    static MainActivity meTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.main_tab_me)).performClick();
        ShadowLooper.idleMainLooper();
        return main;
    }

    static UserDetailActivity userData() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class)
                .putExtra("type", "userData");
        return Robolectric.buildActivity(UserDetailActivity.class, intent).setup().get();
    }

    /** Waits for the editor to close and hands its result to the screen that started it. */
    static void returnResult(Activity caller, Intent intent, final Activity editor) throws InterruptedException {
        Servers.until(new Servers.Condition() {
            @Override
            public boolean holds() {
                // The result is read only after the editor finishes, since it is set just before
                // the editor closes.
                return editor.isFinishing();
            }
        });
        shadowOf(caller).receiveResult(intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /** The account as the server now holds it, read by logging in. */
    static UserInfo serverUser(String account) throws InterruptedException {
        // A one-slot array lets the anonymous callback hand back its reply, which the wait below
        // polls.
        final SouthMomentsListItem[] answer = new SouthMomentsListItem[1];
        new RetrofitClient().southMoneyService().userLogin("Login", account, PASSWORD,
                new Callback<SouthMomentsListItem>() {
                    @Override
                    public void success(SouthMomentsListItem item, Response response) {
                        answer[0] = item;
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        throw error;
                    }
                });
        Servers.until(new Servers.Condition() {
            @Override
            public boolean holds() {
                return answer[0] != null;
            }
        });
        // The user record from the login reply, used to compare the fields the server stored.
        return answer[0].getUserInfo();
    }

    static String text(Activity activity, int id) {
        // The TextView's current text as a String, for the equality checks.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
