/*
 * Drives the app's moments screens (the main screen's square tab, a group's feed, the posting
 * screen and a poster's page) under Robolectric against servers started before each test, checking
 * rows, pages, posting, praise, replies and stored data. Each test first creates its data through
 * the same Retrofit service the app uses, via call, which blocks until the callback answers. It
 * then builds activities and waits on the lists with Servers.until, loaded and settle. The helpers
 * row and text scroll a position into view before reading it, and types renders each row's view
 * type as one digit, so whole layouts compare as strings. The field mName carries the newest
 * login's name between helpers.
 */
package com.melvolia.southmoney;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvolia.southmoney.activity.LoginActivity;
import com.melvolia.southmoney.activity.MainActivity;
import com.melvolia.southmoney.activity.MomentsActivity;
import com.melvolia.southmoney.activity.MomentsCommentActivity;
import com.melvolia.southmoney.activity.PersonalInfoActivity;
import com.melvolia.southmoney.adapter.MomentsListCursorAdapter;
import com.melvolia.southmoney.adapter.SouthMoneyAdapter;
import com.melvolia.southmoney.dao.MomentsDataHelper;
import com.melvolia.southmoney.model.SouthMomentsListItem;
import com.melvolia.southmoney.model.moments.Content;
import com.melvolia.southmoney.model.moments.Replay;
import com.melvolia.southmoney.model.moments.UserInfo;
import com.melvolia.southmoney.model.southmoney.SouthMoneyItem;
import com.melvolia.southmoney.network.HttpUtil;
import com.melvolia.southmoney.network.RetrofitClient;
import com.melvolia.southmoney.network.SouthMomentsService;
import com.melvolia.southmoney.provider.NewsListProvider;
import com.melvolia.southmoney.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The group feeds, posting a talk and a poster's page, against the stand-in group server. */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {
    /**
     * Group id the main screen's square tab reads; posts sent to it show up on the square, and
     * tests read it back with GetGroupInfoByID.
     */
    private static final String SQUARE = "d5d111e8-4394-47f3-a410-f03986fbe4ce";
    /**
     * A run of 100 'a's: 100 NUL chars with each NUL replaced. The square shows exactly this much
     * of a longer text before it is expanded.
     */
    private static final String TEXT_100 = new String(new char[100]).replace('\0', 'a');
    /**
     * One character past TEXT_100, so only this text gets the expandable row (type 1) and the
     * full-text tip.
     */
    private static final String TEXT_101 = TEXT_100 + "b";

    /**
     * Built after the servers start, so its requests reach them; every helper that seeds data
     * sends through it.
     */
    private SouthMomentsService mService;
    /**
     * Set by each login and reused as the group name by newGroup, so a second login changes which
     * name later helpers use.
     */
    private String mName;

    @Before
    public void setUp() throws Exception {
        // Started first, so the service and every activity built later in the test can reach the
        // servers.
        Servers.start();
        mService = new RetrofitClient().southMoneyService();
    }

    @Test
    public void squareShowsPostsWithFullTextPicturePraiseAndReply() throws Exception {
        // Posts land newest first, so the picture post fills rows 0 to 4 ("02345") and the
        // TEXT_101 post starts at row 5 ("01345"), which puts its expandable text at row 6.
        String me = login();
        post(me, SQUARE, TEXT_101, "");
        post(me, SQUARE, "with a picture", upload());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_square).performClick();
        RecyclerView list = loaded((RecyclerView) main.findViewById(R.id.moments_lv));

        // Row 1 is the picture row of the newest post; clicking it opens a dialog, shown only once
        // the main looper runs.
        row(list, 1, R.id.item_moments_picture).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing() && dialog.findViewById(R.id.imageview) != null);

        // Collapsed, the row shows the first 100 characters; tapping the tip swaps in the full 101
        // and changes the tip's label.
        assertEquals(TEXT_100, text(list, 6, R.id.item_moments_numerous));
        row(list, 6, R.id.item_moments_tip).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(TEXT_101, text(list, 6, R.id.item_moments_numerous));
        assertEquals("收起", text(list, 6, R.id.item_moments_tip));

        // Row 2 (type 3) holds the praise and comment buttons; the comment button opens a popup
        // window, not a new screen.
        row(list, 2, R.id.item_moments_favorite).performClick();
        row(list, 2, R.id.item_moments_comment).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) popup.getContentView().findViewById(R.id.comment_tv_content)).setText("nice");
        popup.getContentView().findViewById(R.id.comment_btn_issue).performClick();
        // The praise and the reply go to the server and come back on the reloaded list, so row 3
        // (type 4, the comment row) is polled until both show.
        Servers.until(() -> text(list, 3, R.id.item_moments_commentcontentone).equals("nice")
                && text(list, 3, R.id.item_moments_favoritenameone).equals(mName));
        // Page 1 with size 1 returns only the newest talk, the one that was praised and replied
        // to.
        Content saved = call(cb -> mService.getMomentsInfo("GetGroupInfoByID", SQUARE, "1", "1", cb)).getIndexs().get(0);
        assertEquals(mName, saved.getPraise().get(0).getCreatePraiseName());
        assertEquals("nice", saved.getReplay().get(0).getReplyContent());
    }

    /** The opened picture is made again with its screen, as on rotation. */
    @Test
    public void openPictureOutlivesRecreatedScreen() throws Exception {
        // The picture post alone gives rows "02345", so row 1 is its picture.
        String me = login();
        String group = newGroup(me);
        post(me, group, "with a picture", upload());
        ActivityController<MomentsActivity> feed = Robolectric.buildActivity(MomentsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MomentsActivity.class)
                        .putExtra("groupId", group).putExtra("groupName", group)).setup();
        row(loaded((RecyclerView) feed.get().findViewById(R.id.moments_lv)), 1, R.id.item_moments_picture).performClick();
        ShadowLooper.idleMainLooper();
        // The recreated activity replaces the old one; the dialog must still be showing after the
        // looper runs.
        feed.recreate();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A feed page is stored with its replies, though a talk has no praise or no reply. */
    @Test
    public void feedPageIsStoredWithItsReplies() throws Exception {
        String me = login();
        String group = newGroup(me);
        // Both talks have no picture and no praise, and only the newer one gets a reply, so the
        // stored page mixes a talk with replies and one with none.
        post(me, group, "first", "");
        post(me, group, "second", "");
        // Index 0 of the page is the newest talk, "second".
        String talk = call(cb -> mService.getMomentsInfo("GetGroupInfoByID", group, "1", "10", cb)).getIndexs().get(0).getTaskID();
        call(cb -> mService.replyTask("ReplyTalk", "", "nice", talk, me, cb));
        // Stores the whole page through the app's helper, keyed by the group, before the reply
        // table is queried.
        new MomentsDataHelper(RuntimeEnvironment.getApplication(), group)
                .bulkInsert(call(cb -> mService.getMomentsInfo("GetGroupInfoByID", group, "1", "10", cb)));
        Cursor replies = RuntimeEnvironment.getApplication().getContentResolver().query(
                NewsListProvider.CONTENT_URL_SOUTH_MONEY_REPLY, null, "talkId=?", new String[]{talk}, null);
        // Only the replied talk adds a row to the reply table; the other talk must add none and
        // must not stop the insert.
        assertEquals(1, replies.getCount());
        replies.close();
    }

    /** Leaving a feed before its answer, or its failure, comes back crashes nothing. */
    @Test
    public void leavingAFeedBeforeItsAnswerCrashesNothing() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MomentsActivity.class)
                .putExtra("groupId", newGroup(login())).putExtra("groupName", "empty");
        // Destroyed before any answer can arrive; settle then waits a second and runs the looper
        // so the late answer reaches a dead activity.
        Robolectric.buildActivity(MomentsActivity.class, intent).create().start().stop().destroy();
        settle(() -> true);

        // Requests to the group server go to a proxy that never answers; closing it fails them.
        ProxySelector direct = ProxySelector.getDefault();
        // Bound to a free port and never accepted on, so requests routed here wait until the try
        // block closes the socket and fails them.
        try (ServerSocket proxy = new ServerSocket(0)) {
            ProxySelector.setDefault(new ProxySelector() {
                public List<Proxy> select(URI uri) {
                    // Only requests to the group server's port go through the silent proxy; all
                    // others keep the default routing.
                    return uri.getPort() != Servers.group.getPort() ? direct.select(uri) : Collections.singletonList(
                            new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", proxy.getLocalPort())));
                }
                // Left empty so a failed connection only fails that request.
                public void connectFailed(URI uri, SocketAddress address, IOException e) { }
            });
            // The square tab starts its load through the proxy; the screen is then torn down with
            // the load still waiting.
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            main.get().findViewById(R.id.main_tab_square).performClick();
            main.pause().stop().destroy();
        } finally {
            // Restored in finally so later tests reach the group server directly even if this one
            // throws.
            ProxySelector.setDefault(direct);
        }
        // Gives the failures from the closed proxy a second to come back and be delivered to the
        // destroyed screen.
        settle(() -> true);
    }

    @Test
    public void postsATalkWithTextAndWithAPicture() throws Exception {
        // The new group is empty, so the feed starts with no rows.
        String group = newGroup(login());
        MomentsActivity feed = feed(group);
        loaded((RecyclerView) feed.findViewById(R.id.moments_lv));
        feed.findViewById(R.id.action_image).performClick();
        // The posting screen opened from the feed; later it is reused to build both posting
        // screens and to hand RESULT_OK back to the feed.
        Intent intent = shadowOf(feed).getNextStartedActivity();

        MomentsCommentActivity post = Robolectric.buildActivity(MomentsCommentActivity.class, intent).setup().get();
        // Issuing with no text shows a prompt toast and does not finish the screen.
        post.findViewById(R.id.action_btn).performClick();
        assertEquals("请输入要发布的内容", ShadowToast.getTextOfLatestToast());
        issue(post, "text alone");

        // The picked picture is copied under the app's folder on external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        post = Robolectric.buildActivity(MomentsCommentActivity.class, intent).setup().get();
        post.findViewById(R.id.comment_btn_camera).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_photos).performClick();
        // Picking from the gallery starts an activity for a result; its request is replayed below
        // with the chosen URI.
        ShadowActivity.IntentForResult gallery = shadowOf(post).getNextStartedActivityForResult();
        final File picture = File.createTempFile("picked", ".png");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        Uri uri = Uri.parse("content://picker/images/7");
        // The screen resolves the picked URI through a content query; this cursor answers every
        // column with the temp file's path.
        shadowOf(post.getContentResolver()).setCursor(uri, new BaseCursor() {
            public boolean moveToFirst() { return true; }
            public int getColumnIndex(String column) { return 0; }
            public String getString(int column) { return picture.getPath(); }
            public void close() { }
        });
        shadowOf(post).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(uri));
        issue(post, "text and picture");

        // The feed reloads on this result; two talks give 9 rows, "02345" for the picture talk on
        // top and "0345" for the text one.
        shadowOf(feed).receiveResult(intent, Activity.RESULT_OK, null);
        RecyclerView list = (RecyclerView) feed.findViewById(R.id.moments_lv);
        Servers.until(() -> list.getAdapter().getItemCount() == 9);
        assertEquals("text and picture", text(list, 0, R.id.item_moments_content));
        assertEquals("023450345", types(list, 0, 9));
        // The server keeps the copied path, so the stored picture address contains the copy's
        // folder.
        assertTrue(call(cb -> mService.getMomentsInfo("GetGroupInfoByID", group, "1", "1", cb))
                .getIndexs().get(0).getPicture().contains("/Pictures/"));
    }

    /** A picked image whose provider gives no file path attaches nothing; the talk goes out as text. */
    @Test
    public void aPickWithoutAFilePathAttachesNothing() throws Exception {
        String group = newGroup(login());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Decoding fails and gives null, so the screen cannot load a picture from the pick.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // decodes no file as a device does: null
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MomentsCommentActivity.class).putExtra("groupId", group);
        MomentsCommentActivity post = Robolectric.buildActivity(MomentsCommentActivity.class, intent).setup().get();
        post.findViewById(R.id.comment_btn_camera).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_photos).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(post).getNextStartedActivityForResult();
        Uri uri = Uri.parse("content://picker/images/8");
        shadowOf(post.getContentResolver()).setCursor(uri, new BaseCursor() {
            public boolean moveToFirst() { return true; }
            public int getColumnIndex(String column) { return 0; }
            // No path for the URI: the screen shows a toast asking to pick again and keeps no
            // picture.
            public String getString(int column) { return null; }
            public void close() { }
        });
        shadowOf(post).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals("请重新选择", ShadowToast.getTextOfLatestToast());
        // Issuing still works and sends the talk as text only.
        issue(post, "text alone");
    }

    @Test
    public void avatarOpensThePostersPage() throws Exception {
        String poster = login();
        // Kept before the second login, which overwrites mName and the stored user, so the feed is
        // seen by someone other than the poster.
        String posterName = mName;
        String group = newGroup(poster);
        post(poster, group, "my talk", "");
        login();
        MomentsActivity feed = feed(group);
        // The lone text post gives rows "0345"; row 0 holds the avatar.
        row(loaded((RecyclerView) feed.findViewById(R.id.moments_lv)), 0, R.id.item_moments_avatar).performClick();
        Intent intent = shadowOf(feed).getNextStartedActivity();
        // The poster's id travels in the intent under the page's key, and that intent then builds
        // the page.
        assertEquals(poster, intent.getStringExtra(PersonalInfoActivity.GET_USER_ID_KEY));

        PersonalInfoActivity page = Robolectric.buildActivity(PersonalInfoActivity.class, intent).setup().get();
        RecyclerView list = loaded((RecyclerView) page.findViewById(R.id.personal_info_rv));
        assertEquals(posterName, text(list, 0, R.id.item_moments_name));
        assertEquals("my talk", text(list, 0, R.id.item_moments_content));
    }

    /** A poster the server does not know gets the empty panel, not an endless spinner. */
    @Test
    public void anUnknownPostersPageShowsTheEmptyPanel() throws Exception {
        // An id with no account behind it, so the page gets nothing to list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalInfoActivity.class).putExtra("userId", "nobody");
        PersonalInfoActivity page = Robolectric.buildActivity(PersonalInfoActivity.class, intent).setup().get();
        // The adapter is set even when nothing comes back, which is what loaded waits for.
        loaded((RecyclerView) page.findViewById(R.id.personal_info_rv));
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_empty).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.progress).getVisibility());
    }

    /**
     * Rows by text length and picture, the same on the square, a group's feed and a poster's page;
     * a post with neither praise nor reply shows no comment box.
     */
    @Test
    public void rowsFollowTextLengthAndPicture() throws Exception {
        String me = login();
        String picture = upload();
        post(me, SQUARE, "short", "");
        post(me, SQUARE, TEXT_101, picture);
        post(me, SQUARE, TEXT_101, "");
        post(me, SQUARE, TEXT_100, picture);
        // Newest first: TEXT_100 with picture "02345", TEXT_101 alone "01345", TEXT_101 with
        // picture "012345", "short" "0345". So a picture adds row type 2 and text over 100
        // characters adds type 1.
        String rows = "02345" + "01345" + "012345" + "0345";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_square).performClick();
        // 5 + 5 + 6 + 4 = 20 rows, so types reads them all up to, but not including, position 20.
        assertEquals(rows, types(loaded((RecyclerView) main.findViewById(R.id.moments_lv)), 0, 20));
        assertEquals(rows, types(loaded((RecyclerView) feed(SQUARE).findViewById(R.id.moments_lv)), 0, 20));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalInfoActivity.class).putExtra("userId", me);
        PersonalInfoActivity page = Robolectric.buildActivity(PersonalInfoActivity.class, intent).setup().get();
        RecyclerView list = loaded((RecyclerView) page.findViewById(R.id.personal_info_rv));
        assertEquals(rows, types(list, 0, 20));
        assertEquals(TEXT_100, text(list, 0, R.id.item_moments_content));
        // Row 3 is the type 4 comment row of a post with no praise and no reply, so its comment
        // box is hidden.
        assertEquals(View.GONE, row(list, 3, R.id.item_moments_layoutcomment).getVisibility());
        // Row 5 is type 0 of the TEXT_101 post; its short content view is hidden because the long
        // text goes in the type 1 row below.
        assertEquals(View.GONE, row(list, 5, R.id.item_moments_content).getVisibility());
        assertEquals("全文", text(list, 6, R.id.item_moments_tip));
    }

    /** A comment row whose comment list is empty clears what its recycled holder showed before. */
    @Test
    public void emptyCommentListClearsARecycledCommentRow() {
        // One reply, so the first bind fills the comment row.
        Replay replay = new Replay();
        replay.setReplyCreateName("a");
        replay.setReplyContent("old");
        SouthMoneyItem shown = new SouthMoneyItem();
        shown.setStyleType(4);
        shown.setCommentContent(new ArrayList<>(Collections.singletonList(replay)));
        SouthMoneyItem empty = new SouthMoneyItem();
        empty.setStyleType(4);
        empty.setCommentContent(new ArrayList<>());
        SouthMoneyAdapter adapter = new SouthMoneyAdapter(RuntimeEnvironment.getApplication(), null);
        adapter.add(shown);
        adapter.add(empty);
        // One holder bound twice, as when a recycled view is bound again, so what the first bind
        // set must be undone.
        SouthMoneyAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 4);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.item_moments_commentcontentone).getVisibility());
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.item_moments_layoutcomment).getVisibility());
    }

    /** A moments row without a picture hides the picture its recycled view showed. */
    @Test
    public void rowWithoutPictureHidesTheRecycledPicture() {
        // Column names as the cursor adapter reads them; the first row has a picture and the
        // second has null.
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "taskId", "avatar", "name", "content", "picture"});
        cursor.addRow(new Object[]{1, "t1", null, "a", "with", "file:///picture.png"});
        cursor.addRow(new Object[]{2, "t2", null, "b", "without", null});
        MomentsListCursorAdapter adapter = new MomentsListCursorAdapter(RuntimeEnvironment.getApplication());
        adapter.changeCursor(cursor);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View row = adapter.getView(0, null, parent);
        assertEquals(View.VISIBLE, row.findViewById(R.id.group_image_picture).getVisibility());
        // The row view from the first call is passed back as the convert view, as a recycled list
        // row would be.
        adapter.getView(1, row, parent);
        assertEquals(View.GONE, row.findViewById(R.id.group_image_picture).getVisibility());
    }

    /** Scrolling to the end adds the next page below the first, on both feeds. */
    @Test
    public void scrollingToTheEndAddsTheNextPage() throws Exception {
        String me = login();
        String group = newGroup(me);
        // 51 group talks and 21 square posts, all short text with no picture, so each post takes
        // four rows ("0345").
        postNumbered(me, group, 51, 21);
        RecyclerView list = loaded((RecyclerView) feed(group).findViewById(R.id.moments_lv));
        // The first page holds 50 talks: 50 × 4 = 200 rows, one talk short of the 51 posted.
        assertEquals(200, list.getAdapter().getItemCount());
        list.scrollToPosition(199);
        // Reaching row 199 asks for page 2, whose one talk adds 4 rows, so the list grows from 200
        // to 204.
        Servers.until(() -> list.getAdapter().getItemCount() == 204);
        assertEquals("talk 50", text(list, 0, R.id.item_moments_content));
        // Row 200 opens the oldest talk, added under the first page rather than in its place.
        assertEquals("talk 0", text(list, 200, R.id.item_moments_content));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_square).performClick();
        RecyclerView square = loaded((RecyclerView) main.findViewById(R.id.moments_lv));
        // The square pages by 20: 20 × 4 = 80 rows of its 21 posts, and row 80 then opens "square
        // 0".
        assertEquals(80, square.getAdapter().getItemCount());
        square.scrollToPosition(79);
        Servers.until(() -> square.getAdapter().getItemCount() > 80);
        assertEquals("square 20", text(square, 0, R.id.item_moments_content));
        assertEquals("square 0", text(square, 80, R.id.item_moments_content));
    }

    /** A group's feed keeps a single list when recreated, as after a rotation. */
    @Test
    public void aRecreatedFeedKeepsOneList() throws Exception {
        String group = newGroup(login());
        ActivityController<MomentsActivity> feed = Robolectric.buildActivity(MomentsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MomentsActivity.class).putExtra("groupId", group)).setup();
        feed.recreate();
        ShadowLooper.idleMainLooper();
        // The container holds the feed's list; recreating must not add a second one beside the
        // restored one.
        assertEquals(1, ((ViewGroup) feed.get().findViewById(R.id.container)).getChildCount());
    }

    /** Scrolling on while the next page is pending asks for it once, on both feeds. */
    @Test
    public void scrollingWhileAPageIsPendingAsksForItOnce() throws Exception {
        String me = login();
        String group = newGroup(me);
        // 101 talks give three pages of 50, 50 and 1, and 61 square posts give pages of 20, so a
        // duplicated request would show as extra or repeated rows.
        postNumbered(me, group, 101, 61);
        RecyclerView list = loaded((RecyclerView) feed(group).findViewById(R.id.moments_lv));
        scrollOnAtTheEnd(list, 199);
        settle(() -> list.getAdapter().getItemCount() >= 400);
        // Two pages, not three: 100 talks × 4 = 400 rows. Row 396 is the 100th talk from the
        // newest, 100 − 99 = talk 1.
        assertEquals(400, list.getAdapter().getItemCount());
        assertEquals("talk 1", text(list, 396, R.id.item_moments_content));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_square).performClick();
        RecyclerView square = loaded((RecyclerView) main.findViewById(R.id.moments_lv));
        scrollOnAtTheEnd(square, 79);
        settle(() -> square.getAdapter().getItemCount() >= 160);
        // 40 square posts × 4 = 160 rows, and row 156 is the 40th from the newest, 60 − 39 =
        // square 21.
        assertEquals(160, square.getAdapter().getItemCount());
        assertEquals("square 21", text(square, 156, R.id.item_moments_content));
    }

    /** A reload while another load is pending shows each row once, on both feeds. */
    @Test
    public void aReloadDuringALoadShowsEachRowOnce() throws Exception {
        String me = login();
        String group = newGroup(me);
        postNumbered(me, group, 51, 20);
        // Pull to refresh while the second page is pending.
        MomentsActivity feed = feed(group);
        RecyclerView list = loaded((RecyclerView) feed.findViewById(R.id.moments_lv));
        // Reaching row 199 asks for the second page, and the refresh below starts before that
        // answer is handled.
        list.scrollToPosition(199);
        ShadowLooper.idleMainLooper();
        ((SwipeRefreshLayout.OnRefreshListener) feed.getSupportFragmentManager().findFragmentById(R.id.container)).onRefresh();
        // Waits for the spinner to stop, then a second more for the late page-2 answer.
        settle(() -> !((SwipeRefreshLayout) feed.findViewById(R.id.moments_layout_refresh)).isRefreshing());
        // Still 200 rows with "talk 50" on top: the late page was not added under the refreshed
        // first page.
        assertEquals(200, list.getAdapter().getItemCount());
        assertEquals("talk 50", text(list, 0, R.id.item_moments_content));

        // Back from posting, the square reloads as it starts again and on the post's result.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.main_tab_square).performClick();
        RecyclerView square = loaded((RecyclerView) main.findViewById(R.id.moments_lv));
        main.getSupportFragmentManager().findFragmentByTag("square").getView().findViewById(R.id.action_image).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The square reloads as the screen comes back, and again on the post's RESULT_OK, with
        // both loads in flight together.
        controller.pause().stop().restart();
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        controller.resume();
        settle(() -> true);
        // 20 square posts × 4 rows = 80, each shown once though two loads finished.
        assertEquals(80, square.getAdapter().getItemCount());
        assertEquals("square 19", text(square, 0, R.id.item_moments_content));
    }

    @Test
    public void guestIsSentToLogin() throws Exception {
        String me = login();
        String group = newGroup(me);
        post(me, group, "a talk", "");
        // Marks the stored user as logged out, so the screens treat the viewer as a guest.
        SharedPreferencesUtils.setKeyLogin(SharedPreferencesUtils.VALUE_LOGIN_NOT);
        SharedPreferencesUtils.apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_square).performClick();
        main.getSupportFragmentManager().findFragmentByTag("square").getView().findViewById(R.id.action_image).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        MomentsActivity feed = feed(group);
        RecyclerView list = loaded((RecyclerView) feed.findViewById(R.id.moments_lv));
        // Row 0 is the post's avatar row and row 1 its type 3 row with praise and comment, as
        // "0345" lays out a short post.
        for (View view : new View[]{row(list, 0, R.id.item_moments_avatar), row(list, 1, R.id.item_moments_favorite),
                row(list, 1, R.id.item_moments_comment)}) {
            view.performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** Types the text, issues the talk and waits for the screen to close with RESULT_OK. */
    private static void issue(MomentsCommentActivity post, String text) throws InterruptedException {
        ((EditText) post.findViewById(R.id.comment_tv_content)).setText(text);
        // Posting goes through the server; the screen finishes only after the answer, so the test
        // polls isFinishing.
        post.findViewById(R.id.action_btn).performClick();
        Servers.until(post::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
    }

    /** Brings the last row on screen, which asks for the next page, then scrolls a pixel up and back. */
    private static void scrollOnAtTheEnd(RecyclerView list, int last) {
        // Binding the last row triggers the page request, which the looper then lets start.
        list.scrollToPosition(last);
        ShadowLooper.idleMainLooper();
        // One pixel up and back fires the scroll listener twice more while the request is still
        // pending.
        list.scrollBy(0, -1);
        list.scrollBy(0, 1);
    }

    /** Waits until the condition holds then a second more for the answers already asked for. */
    private static void settle(Servers.Condition condition) throws InterruptedException {
        // The condition only proves the first answer arrived; the sleep catches any request sent
        // twice, and the looper run delivers what was posted.
        Servers.until(condition);
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
    }

    private static MomentsActivity feed(String group) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MomentsActivity.class)
                .putExtra("groupId", group).putExtra("groupName", group);
        // Passes the group as both id and name; setup runs create through resume, which starts the
        // first load.
        return Robolectric.buildActivity(MomentsActivity.class, intent).setup().get();
    }

    private static RecyclerView loaded(RecyclerView list) throws InterruptedException {
        // The adapter is set once the first load's answer arrives, so a non-null adapter marks the
        // list as loaded.
        Servers.until(() -> list.getAdapter() != null);
        return list;
    }

    /** The style types of rows from to to, as digits. */
    private static String types(RecyclerView list, int from, int to) {
        StringBuilder types = new StringBuilder();
        // From inclusive, to exclusive; two posts, one with a picture, give types(list, 0, 9) as
        // "023450345".
        for (int i = from; i < to; i++) {
            types.append(list.getAdapter().getItemViewType(i));
        }
        return types.toString();
    }

    private static View row(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition finds only laid-out rows, so the position is scrolled
        // in and the looper run to bind it first.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position, id)).getText().toString();
    }

    /** Registers a new user and stores the profile the way LoginActivity does; returns the id. */
    private String login() throws Exception {
        // nanoTime makes each name fresh, so repeat registrations and groups named after the user
        // do not clash within a run.
        mName = "user" + System.nanoTime();
        call(cb -> mService.userRegister("Register", mName, "secret", 0, cb));
        UserInfo u = call(cb -> mService.userLogin("Login", mName, "secret", cb)).getUserInfo();
        // The name is then written into the profile, so it is the name shown next to the user's
        // posts and praise.
        call(cb -> mService.changeUserInfo("UpdateUserInfoNew", u.getUserID(), "Name", mName, cb));
        SharedPreferencesUtils.setKeyLogin(0);
        SharedPreferencesUtils.setKeyProfileImageUrl(u.getUserPicUrl());
        // Saved with the login state and avatar, then applied, so activities built afterwards see
        // this user as signed in.
        SharedPreferencesUtils.saveUserInfo(u.getUserID(), u.getVipnumber(), mName, u.getUserPetName(), u.getSex(), u.getLabel(), u.getComID());
        SharedPreferencesUtils.apply();
        return u.getUserID();
    }

    private String newGroup(String userId) throws Exception {
        // Groups are addressed by name here, so the user's name comes back and tests pass it as
        // the group id.
        call(cb -> mService.createTransGroup("CreateMyGroup", mName, "note", userId, mName, "", cb));
        return mName;
    }

    private void post(String userId, String group, String text, String picture) throws Exception {
        // A post counts only when the server's error flag is "0"; anything else fails the test at
        // once.
        assertEquals("0", call(cb -> mService.addTalk("AddTalk", text, userId, group, picture, cb)).getResult().getError_flag());
    }

    /** Posts "talk 0" to "talk n-1" in the group and, between them, "square 0" on in the square. */
    private void postNumbered(String me, String group, int talks, int squares) throws Exception {
        // Each loop step posts one group talk and, while i < squares, one square post, so both
        // lists grow together, each in its own order.
        for (int i = 0; i < talks; i++) {
            post(me, group, "talk " + i, "");
            if (i < squares) post(me, SQUARE, "square " + i, "");
        }
    }

    /** Uploads a picture the way the post screen does and returns its address. */
    private static String upload() throws Exception {
        File file = File.createTempFile("upload", ".png");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        // The upload answer is JSON in the same shape as the service's replies, and its message
        // field holds the stored picture's address.
        return new Gson().fromJson(HttpUtil.postFileToURL(file, "image/png", "1"), SouthMomentsListItem.class).getResult().getMsg();
    }

    interface Request {
        /**
         * Matches the trailing Callback parameter that every service method here takes, so one
         * helper can wait on any of them.
         */
        void send(Callback<SouthMomentsListItem> callback);
    }

    /** Sends a request through the app's service and waits for the answer. */
    private static SouthMomentsListItem call(Request request) throws InterruptedException {
        // A one-slot array, because the anonymous callback cannot assign a local variable but can
        // fill a final array.
        final SouthMomentsListItem[] answer = new SouthMomentsListItem[1];
        request.send(new Callback<SouthMomentsListItem>() {
            @Override
            public void success(SouthMomentsListItem item, Response response) {
                answer[0] = item;
            }

            @Override
            public void failure(RetrofitError error) {
                // Any request failure is raised as an assertion error carrying the Retrofit error.
                throw new AssertionError(error);
            }
        });
        // Polls until success has stored the answer, so callers get back a filled item and never a
        // null.
        Servers.until(() -> answer[0] != null);
        assertNotNull(answer[0]);
        return answer[0];
    }
}
