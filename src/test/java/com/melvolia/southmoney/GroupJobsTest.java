/*
 * Drives the group screens through Robolectric against the servers that Servers.start() brings up,
 * with a fresh user registered before every test. Each test seeds its groups and follows directly
 * through the app's Retrofit service (createGroup, follow). It then builds the screens and checks
 * the result twice: once on the views and once by asking the server again (ask, follows). Answers
 * arrive asynchronously, so every check waits through Servers.until, wrapped by untilRows,
 * untilText, untilFinishing and Answer.get. mUserId is shared by all helpers, and login() writes
 * the same user into SharedPreferencesUtils, so the screens and the helpers always act as one
 * user.
 */
package com.melvolia.southmoney;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvolia.southmoney.activity.GroupAddActivity;
import com.melvolia.southmoney.activity.GroupDetailActivity;
import com.melvolia.southmoney.activity.MomentsActivity;
import com.melvolia.southmoney.activity.SearchActivity;
import com.melvolia.southmoney.activity.TransformIntroductionActivity;
import com.melvolia.southmoney.activity.TransformNameActivity;
import com.melvolia.southmoney.model.SouthMomentsListItem;
import com.melvolia.southmoney.model.moments.GroupList;
import com.melvolia.southmoney.model.moments.UserInfo;
import com.melvolia.southmoney.network.HttpUtil;
import com.melvolia.southmoney.network.RetrofitClient;
import com.melvolia.southmoney.network.SouthMomentsService;
import com.melvolia.southmoney.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The group screens: search, followed groups, created groups, create a group, group info and data. */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {
    /**
     * One service instance is reused by every helper for the whole test.
     */
    private SouthMomentsService mService;
    /**
     * The user every helper request is sent as; followStateIsTheUsersOwn replaces it partway
     * through so later requests belong to a second user.
     */
    private String mUserId;

    @Before
    public void setUp() throws Exception {
        // Started before the service is used, because login() below already sends requests.
        Servers.start();
        mService = new RetrofitClient().southMoneyService();
        // Registers and logs in a new user each time, so the group lists start empty and counts
        // such as "2 groups" hold.
        mUserId = login();
    }

    @Test
    public void searchFollowsAndUnfollowsTheTappedGroup() throws Exception {
        // The nanoTime suffix makes the search term unique, so only the two groups made here match
        // and the list settles at exactly 2 rows.
        String name = "搜" + System.nanoTime();
        String first = createGroup(name + "A");
        createGroup(name + "B");
        Activity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.search_edit)).setText(name);
        ListView list = (ListView) activity.findViewById(R.id.search_lv);
        untilRows(list, 2);
        // The first row is not the last one bound: only it changes, and a second tap undoes it.
        button(list, 0).performClick();
        // The label changes only once the follow request has been answered, hence the wait rather
        // than an immediate check.
        untilText(button(list, 0), "取消关注");
        assertEquals("关注", button(list, 1).getText().toString());
        // The server is asked as well, so the follow must really have been stored and not just
        // relabelled on screen.
        assertTrue(follows(first));
        // Tapping the same row again must send the unfollow and flip the label back.
        button(list, 0).performClick();
        untilText(button(list, 0), "关注");
        assertFalse(follows(first));
    }

    @Test
    public void followedGroupsOpenFeedAndInfoAndUnfollow() throws Exception {
        String name = "关" + System.nanoTime();
        String id = createGroup(name);
        follow(id);
        // The followed-groups screen; it has no group id of its own.
        Activity activity = detail("groupAttention", null);
        ListView list = (ListView) activity.findViewById(R.id.attention_lv);
        // The list holds one row more than there are groups; the group is row 1, and an empty list
        // settles at 1 row.
        untilRows(list, 2);
        View row = list.getChildAt(1);
        assertEquals(name, ((TextView) row.findViewById(R.id.item_tv_groupName)).getText().toString());
        // Tapping a group row opens its feed in MomentsActivity, carrying the group id.
        list.performItemClick(row, 1, 0);
        Intent feed = shadowOf(activity).getNextStartedActivity();
        assertEquals(MomentsActivity.class.getName(), feed.getComponent().getClassName());
        assertEquals(id, feed.getStringExtra("groupId"));
        // The avatar opens the same detail activity in "groupInfo" mode for that group instead of
        // the feed.
        row.findViewById(R.id.item_image_groupAvatar).performClick();
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals("groupInfo", info.getStringExtra("type"));
        assertEquals(id, info.getStringExtra("groupId"));
        // The dismiss button only opens a confirmation; nothing is sent until the positive button
        // is pressed on the next line.
        row.findViewById(R.id.item_btn_groupDismiss).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Back to the single leading row once the unfollow is answered.
        untilRows(list, 1);
        assertFalse(follows(id));
    }

    /** Two rows unfollowed (or dissolved) in a row, the first answer arriving before the second confirm. */
    @Test
    public void twoGroupsInARowBothLeaveTheLists() throws Exception {
        // Two separate nanoTime calls give the groups different names.
        String first = createGroup("双" + System.nanoTime());
        String second = createGroup("双" + System.nanoTime());
        // Both groups are followed and were created by this user, so they appear in both the
        // followed list and the created list.
        follow(first);
        follow(second);
        // The same two-step sequence runs on each list; on the created list the button dissolves
        // the group instead of unfollowing it.
        for (String type : new String[]{"groupAttention", "groupManager"}) {
            ListView list = (ListView) detail(type, null).findViewById(
                    type.equals("groupAttention") ? R.id.attention_lv : R.id.manager_lv);
            // Two groups plus the leading row.
            untilRows(list, 3);
            button(list, 1).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The second row's dialog is opened while the first removal is still waiting for its
            // answer.
            button(list, 2).performClick();
            // Waiting here lets the first removal reach the list before the second confirm, so the
            // second group's row has moved from position 2 to 1.
            untilRows(list, 2);
            // The confirm must still act on the group its dialog was opened for, even though that
            // row's position changed underneath it.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            untilRows(list, 1);
        }
        // Both server lists must now answer with error flag "1", the flag these tests expect once
        // nothing is left; createGroup and follow expect "0" on success.
        assertEquals("1", ask("GetMyFocusGroup", null).getResult().getError_flag());
        assertEquals("1", ask("GetMyGroup", null).getResult().getError_flag());
    }

    @Test
    public void createdGroupsOpenDataAndAddAndDissolve() throws Exception {
        String id = createGroup("管" + System.nanoTime());
        Activity activity = detail("groupManager", null);
        ListView list = (ListView) activity.findViewById(R.id.manager_lv);
        untilRows(list, 2);
        // Tapping a created group opens the group data screen rather than the feed.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent data = shadowOf(activity).getNextStartedActivity();
        assertEquals("groupData", data.getStringExtra("type"));
        assertEquals(id, data.getStringExtra("groupId"));
        // The add icon in the action bar starts group creation.
        activity.findViewById(R.id.action_image).performClick();
        assertEquals(GroupAddActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // On the created list the row button dissolves the group; the server check below confirms
        // it is gone.
        button(list, 1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        untilRows(list, 1);
        assertEquals("1", ask("GetMyGroup", null).getResult().getError_flag());
    }

    @Test
    public void createsAGroupWithAPicture() throws Exception {
        String name = "建" + System.nanoTime();
        Activity activity = Robolectric.buildActivity(GroupAddActivity.class).setup().get();
        // Sets the avatar through the dialog, gallery and crop flow before the fields are filled.
        pickPicture(activity, R.id.group_add_image_avatar);
        ((EditText) activity.findViewById(R.id.group_add_et_name)).setText(name);
        ((EditText) activity.findViewById(R.id.group_add_et_introduction)).setText("带图的圈");
        activity.findViewById(R.id.group_add_btn_create).performClick();
        // The screen finishes only after the create request has been answered.
        untilFinishing(activity);
        // The user is fresh, so the only group returned is the one just created.
        GroupList group = ask("GetMyGroup", null).getList().get(0);
        assertEquals(name, group.getGroupName());
        assertEquals("带图的圈", group.getNote());
        // The stored picture URL points at the group server, which shows the cropped file was
        // uploaded and not left local.
        assertTrue(group.getImg().startsWith(Servers.group.getBaseUrl()));
    }

    @Test
    public void groupInfoShowsGroupAndMembers() throws Exception {
        String name = "信" + System.nanoTime();
        String id = createGroup(name);
        follow(id);
        // The info screen needs the group id; the follow above makes this user its one member.
        Activity activity = detail("groupInfo", id);
        // The screen fills in asynchronously, so the name is awaited before the other fields are
        // read.
        untilText((TextView) activity.findViewById(R.id.group_tv_name), name);
        // createGroup stores "简介" + name as the introduction, and the screen shows it unchanged.
        assertEquals("简介" + name, text(activity, R.id.group_tv_Introduction));
        // One member, the follower added above.
        assertEquals("群成员：1", text(activity, R.id.group_tv_number));
        // A group the user follows offers the unfollow label.
        assertEquals("取消关注", text(activity, R.id.group_btn_attention));
        ListView members = (ListView) activity.findViewById(R.id.group_lv);
        untilRows(members, 1);
        // A member without a name is shown as anonymous.
        assertEquals("匿名用户", ((TextView) members.getChildAt(0).findViewById(R.id.member_name)).getText().toString());
    }

    @Test
    public void groupDataChangesNameIntroductionAndPicture() throws Exception {
        // Opened in "groupData" mode, the editable view of a group the user created.
        String id = createGroup("料" + System.nanoTime());
        Activity activity = detail("groupData", id);
        String name = "改" + System.nanoTime();
        // Opens the name editor, saves there and hands its result back to the data screen.
        edit(activity, R.id.group_data_layout_name, TransformNameActivity.class,
                R.id.transform_name_tv_name, R.id.transform_name_btn_save, name);
        // The new value must show as soon as the editor's result is delivered.
        assertEquals(name, text(activity, R.id.group_data_tv_name));
        edit(activity, R.id.group_data_layout_introduction, TransformIntroductionActivity.class,
                R.id.transform_introduction_tv_introduction, R.id.transform_introduction_btn_save, "新的简介");
        assertEquals("新的简介", text(activity, R.id.group_data_tv_introduction));
        // Changing the picture gives no visible field to watch; only the toast shows that the
        // upload was answered.
        pickPicture(activity, R.id.group_data_layout_avatar);
        // Waits for the success text from HttpUtil before asking the server.
        Servers.until(new Servers.Condition() {
            public boolean holds() {
                return HttpUtil.SUCCESS.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The server must hold all three changes, not just the screen.
        GroupList group = ask("SelectGroupInfo", id).getGroupInfo();
        assertEquals(name, group.getGroupName());
        assertEquals("新的简介", group.getNote());
        assertNotNull(group.getImg());
    }

    @Test
    public void groupDataCameraCancelledStartsNoCrop() throws Exception {
        // The group data screen hosts its page as a fragment of the support fragment manager.
        FragmentActivity activity = (FragmentActivity) detail("groupData", createGroup("相" + System.nanoTime()));
        // The camera's answer when no photo was taken (the capture itself can't be started here).
        activity.getSupportFragmentManager().getFragments().get(0).onActivityResult(16, Activity.RESULT_CANCELED, null);
        // A cancelled capture with no data must not go on to start a crop.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void followStateIsTheUsersOwn() throws Exception {
        // Group A is followed by this user and group B is not; both share the search term.
        String name = "态" + System.nanoTime();
        follow(createGroup(name + "A"));
        String other = createGroup(name + "B");
        Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_edit)).setText(name);
        ListView list = (ListView) search.findViewById(R.id.search_lv);
        untilRows(list, 2);
        // The search rows show each group's follow state for this user: A followed, B not.
        assertEquals("取消关注", button(list, 0).getText().toString());
        assertEquals("关注", button(list, 1).getText().toString());
        Activity info = detail("groupInfo", other);
        // Nobody follows B, so its member count is 0 and its button offers to follow.
        untilText((TextView) info.findViewById(R.id.group_tv_number), "群成员：0");
        assertEquals("关注", text(info, R.id.group_btn_attention));
        // Another user does not follow what the first one follows.
        mUserId = login();
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_edit)).setText(name);
        list = (ListView) search.findViewById(R.id.search_lv);
        untilRows(list, 2);
        // The group the first user follows must show as not followed for the second.
        assertEquals("关注", button(list, 0).getText().toString());
    }

    @Test
    public void listsReloadOnResumeWithoutRepeatingRows() throws Exception {
        createGroup("页" + System.nanoTime());
        // The "count" extra starts at 1, but after resume the label reads 2 with the same intent,
        // so the number follows the reloaded list rather than only the extra.
        ActivityController<GroupDetailActivity> controller = Robolectric.buildActivity(GroupDetailActivity.class,
                new Intent().putExtra("type", "groupManager").putExtra("count", 1)).setup();
        ListView list = (ListView) controller.get().findViewById(R.id.manager_lv);
        untilRows(list, 2);
        assertEquals("已创建1个群", text(controller.get(), R.id.manager_tv_number));
        createGroup("页" + System.nanoTime());
        // Pausing and resuming reloads the list, which picks up the group created just above.
        controller.pause().resume();
        untilRows(list, 3);
        assertEquals("已创建2个群", text(controller.get(), R.id.manager_tv_number));
        // A second reload must replace the rows rather than append, so the list stays at two
        // groups plus the leading row.
        controller.pause().resume();
        untilRows(list, 3);
    }

    @Test
    public void followedListEmptiedElsewhereDropsItsRowsOnResume() throws Exception {
        String id = createGroup("空" + System.nanoTime());
        follow(id);
        ActivityController<GroupDetailActivity> controller = Robolectric.buildActivity(GroupDetailActivity.class,
                new Intent().putExtra("type", "groupAttention")).setup();
        ListView list = (ListView) controller.get().findViewById(R.id.attention_lv);
        untilRows(list, 2);
        // Unfollowed from search, then back to the list.
        Answer answer = new Answer();
        // The unfollow is sent outside the screen, so the open list still shows the group until it
        // reloads.
        mService.cancelFocusGroup("RemoveFocusGroup", mUserId, id, answer);
        answer.get();
        // The reload on resume is what must notice the now-empty server list.
        controller.pause().resume();
        untilText((TextView) controller.get().findViewById(R.id.attention_tv_empty), "还没有关注的群");
        // The stale group row must go as well as the empty message appearing, leaving only the
        // leading row.
        untilRows(list, 1);
    }

    @Test
    public void groupScreensLeftBeforeTheirAnswer() throws Exception {
        // The followed group gives the followed list, the created list and the info and data
        // screens something to request.
        String id = createGroup("离" + System.nanoTime());
        follow(id);
        // The list modes carry no group id; info and data below need one.
        leaveBeforeAnswer("groupAttention", null);
        leaveBeforeAnswer("groupManager", null);
        leaveBeforeAnswer("groupInfo", id);
        leaveBeforeAnswer("groupData", id);
    }

    @Test
    public void withoutGroupsThePanelsLeadToSearchAndCreate() throws Exception {
        Activity attention = detail("groupAttention", null);
        untilText((TextView) attention.findViewById(R.id.attention_tv_empty), "还没有关注的群");
        // The empty panel of the followed list leads to search.
        attention.findViewById(R.id.attention_layout_empty).performClick();
        assertEquals(SearchActivity.class.getName(),
                shadowOf(attention).getNextStartedActivity().getComponent().getClassName());
        Activity manager = detail("groupManager", null);
        untilText((TextView) manager.findViewById(R.id.manager_tv_empty), "还没有创建群，点击右上角创建");
        // The empty panel of the created list leads to group creation.
        manager.findViewById(R.id.manager_layout_empty).performClick();
        assertEquals(GroupAddActivity.class.getName(),
                shadowOf(manager).getNextStartedActivity().getComponent().getClassName());
        Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_edit)).setText("无" + System.nanoTime());
        untilText((TextView) search.findViewById(R.id.search_empty), "没有这个的数据哦，请搜索其他的吧");
    }

    @Test
    public void createRefusesEmptyOrTakenNamesAndCreatesWithoutPicture() throws Exception {
        String taken = "重" + System.nanoTime();
        createGroup(taken);
        Activity activity = Robolectric.buildActivity(GroupAddActivity.class).setup().get();
        EditText name = (EditText) activity.findViewById(R.id.group_add_et_name);
        View create = activity.findViewById(R.id.group_add_btn_create);
        // An empty name is refused on the device with a toast, without a request, and the button
        // stays usable.
        create.performClick();
        assertEquals("群名称不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(create.isEnabled());
        // A taken name passes the local check and is refused by the server instead.
        name.setText(taken);
        create.performClick();
        Servers.until(new Servers.Condition() {
            public boolean holds() {
                return "该圈名已存在或为空".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // After the refusal the button is enabled again and the screen stays open for another try.
        assertTrue(create.isEnabled());
        assertFalse(activity.isFinishing());
        // The stored create count is read as a string and parsed, taken before the successful
        // create.
        int created = Integer.parseInt(SharedPreferencesUtils.getCreateNumber());
        name.setText(taken + "新");
        create.performClick();
        untilFinishing(activity);
        // A successful create raises the stored count by exactly one, e.g. 1 becomes 2.
        assertEquals(created + 1, Integer.parseInt(SharedPreferencesUtils.getCreateNumber()));
        // The server holds the taken-name group made by createGroup and the new one; the refused
        // attempt added nothing.
        assertEquals(2, ask("GetMyGroup", null).getList().size());
    }

    @Test
    public void createAnswerAfterLeavingTheScreen() throws Exception {
        ActivityController<GroupAddActivity> controller = Robolectric.buildActivity(GroupAddActivity.class).setup();
        ((EditText) controller.get().findViewById(R.id.group_add_et_name)).setText("离" + System.nanoTime());
        controller.get().findViewById(R.id.group_add_btn_create).performClick();
        // The screen is destroyed before the create answer is handled.
        controller.pause().stop().destroy();
        // ask waits for its own answer, which lets the create's answer reach the destroyed screen
        // first; the group must still have been stored.
        assertEquals(1, ask("GetMyGroup", null).getList().size());
    }

    /** Registers a new user and stores the login's profile the way LoginActivity does. */
    private String login() throws Exception {
        // A unique user name each call, so registration never collides with an earlier user.
        String name = "u" + System.nanoTime();
        Answer answer = new Answer();
        mService.userRegister("Register", name, "secret", 0, answer);
        // Registration must be answered before the login that follows.
        answer.get();
        answer = new Answer();
        mService.userLogin("Login", name, "secret", answer);
        UserInfo info = answer.get().getUserInfo();
        // 0 is the value these tests store for a logged-in user, as opposed to VALUE_LOGIN_NOT.
        SharedPreferencesUtils.setKeyLogin(0);
        SharedPreferencesUtils.setKeyProfileImageUrl(info.getUserPicUrl());
        SharedPreferencesUtils.saveUserInfo(info.getUserID(), info.getVipnumber(), info.getName(),
                info.getUserPetName(), info.getSex(), info.getLabel(), info.getComID());
        // Applied so screens built afterwards read this user's profile.
        SharedPreferencesUtils.apply();
        return info.getUserID();
    }

    /** Creates a group of the logged-in user on the server; returns its id. */
    private String createGroup(String name) throws Exception {
        // The client picks the group id, and the tests use this same id to find the group on the
        // server and in intents.
        String id = UUID.randomUUID().toString();
        Answer answer = new Answer();
        // The introduction is always "简介" + name and the picture is empty;
        // groupInfoShowsGroupAndMembers relies on that introduction.
        mService.createTransGroup("CreateMyGroup", name, "简介" + name, mUserId, id, "", answer);
        // "0" is the success flag; any other answer fails the test here rather than later.
        assertEquals("0", answer.get().getResult().getError_flag());
        return id;
    }

    /** The server's answer to GetMyGroup, GetMyFocusGroup or SelectGroupInfo for the user. */
    private SouthMomentsListItem ask(String type, String groupId) throws Exception {
        Answer answer = new Answer();
        // The list types pass a null group id; SelectGroupInfo needs one.
        mService.getGroupInfo(type, mUserId, groupId, answer);
        return answer.get();
    }

    private void follow(String groupId) throws Exception {
        Answer answer = new Answer();
        mService.focusGroup("FocusGroup", mUserId, groupId, answer);
        assertEquals("0", answer.get().getResult().getError_flag());
    }

    private boolean follows(String groupId) throws Exception {
        // The server reports this user's follow state as "1" when the user follows the group.
        return ask("SelectGroupInfo", groupId).getGroupInfo().getIsFocus().equals("1");
    }

    /** GroupDetailActivity started with the extras MeFragment and the group lists put in. */
    private static Activity detail(String type, String groupId) {
        // groupId may be null; the list modes are started that way.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupDetailActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("groupId", groupId);
        return Robolectric.buildActivity(GroupDetailActivity.class, intent).setup().get();
    }

    /**
     * Opens a group screen, makes its page as the pager does on layout (which sends the page's
     * request), leaves before the answer is handled, then waits for an answer sent after it.
     */
    private void leaveBeforeAnswer(String type, String groupId) throws Exception {
        ActivityController<GroupDetailActivity> controller = Robolectric.buildActivity(GroupDetailActivity.class,
                new Intent().putExtra("type", type).putExtra("groupId", groupId)).create().start().resume();
        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.pager);
        // These three adapter calls make page 0 the way the pager does on layout, which sends that
        // page's request.
        pager.getAdapter().startUpdate(pager);
        pager.getAdapter().instantiateItem(pager, 0);
        pager.getAdapter().finishUpdate(pager);
        // Destroyed while that request is still unanswered.
        controller.pause().stop().destroy();
        // Waiting on a fresh request lets the earlier answer be handled after destroy; the test
        // passes if nothing crashes.
        ask("GetMyGroup", null);
    }

    /**
     * Taps the view that opens the picture dialog, picks a gallery picture and answers the crop
     * the way a crop app does: the cropped picture written where the crop intent asks.
     */
    private static void pickPicture(Activity activity, int viewId) throws Exception {
        // External storage is reported mounted before the picture flow starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity.findViewById(viewId).performClick();
        // The gallery option of the picture dialog, which starts a gallery pick for result.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_photos).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent gallery = shadow.getNextStartedActivityForResult().intent;
        // The gallery answers with a content URI, and the screen then starts the crop.
        shadow.receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        // The crop intent names the file it expects in EXTRA_OUTPUT; the picture is written
        // exactly there.
        File out = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The directory may not exist yet in the test file system.
        out.getParentFile().mkdirs();
        // The app's own avatar image serves as the cropped result; the path is relative to the
        // module directory the tests run in.
        Files.write(out.toPath(), Files.readAllBytes(Paths.get("src/main/res/mipmap-mdpi/avatar.png")));
        // The crop answers with an empty intent, so the screen must read the picture from the
        // output file.
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());
    }

    /** Taps a row of the group data screen, saves text in the editor it opens, hands back its result. */
    private static void edit(Activity activity, int rowId, Class<? extends Activity> editor, int fieldId,
                             int saveId, String text) throws Exception {
        activity.findViewById(rowId).performClick();
        // The started intent is kept so the result can be delivered to the same request below.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The editor is built from that intent, so it receives the extras the data screen put in.
        Activity screen = Robolectric.buildActivity(editor, intent).setup().get();
        ((EditText) screen.findViewById(fieldId)).setText(text);
        screen.findViewById(saveId).performClick();
        // The editor finishes after saving, and only then are its result code and data set.
        untilFinishing(screen);
        // Hands the editor's own result code and data back to the data screen.
        shadowOf(activity).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static TextView button(ListView list, int row) {
        // The same view id is the follow button on search rows and the unfollow or dissolve button
        // on group list rows.
        return (TextView) list.getChildAt(row).findViewById(R.id.item_btn_groupDismiss);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void untilRows(final ListView list, final int rows) throws Exception {
        Servers.until(new Servers.Condition() {
            public boolean holds() {
                // Counts laid-out child views, which is what getChildAt indexes in the tests.
                return list.getChildCount() == rows;
            }
        });
        // Repeats the check so that, if the wait ends without the condition, the test fails
        // showing expected and actual counts.
        assertEquals(rows, list.getChildCount());
    }

    private static void untilText(final TextView view, final String text) throws Exception {
        Servers.until(new Servers.Condition() {
            public boolean holds() {
                return view.getText().toString().equals(text);
            }
        });
        assertEquals(text, view.getText().toString());
    }

    private static void untilFinishing(final Activity activity) throws Exception {
        Servers.until(new Servers.Condition() {
            public boolean holds() {
                return activity.isFinishing();
            }
        });
        assertTrue(activity.isFinishing());
    }

    /** The answer to one request sent through the app's service. */
    private static class Answer implements Callback<SouthMomentsListItem> {
        /**
         * Null until the success callback runs; get() polls for it.
         */
        private SouthMomentsListItem mItem;

        @Override
        public void success(SouthMomentsListItem item, Response response) {
            mItem = item;
        }

        @Override
        public void failure(RetrofitError error) {
            // A failed request throws its RetrofitError instead of leaving mItem null.
            throw error;
        }

        /**
         * Blocks the test through Servers.until until the answer arrives.
         */
        SouthMomentsListItem get() throws InterruptedException {
            Servers.until(new Servers.Condition() {
                public boolean holds() {
                    return mItem != null;
                }
            });
            return mItem;
        }
    }
}
