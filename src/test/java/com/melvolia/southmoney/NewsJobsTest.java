/*
 * Drives the news list, article pager, comments, push notifications and the news list provider,
 * all against the servers that Servers.start() brings up. openChannelOne fills mMain and mList,
 * and openComments fills mDetail; later steps of a test, such as commentDialog, rely on those
 * fields having been set first. Asynchronous loads are awaited through Servers.until. rows()
 * queries the news list table through its content provider, so the cache is checked separately
 * from what the lists show. List counts come from the adapter, so they include footer and header
 * rows.
 */
package com.melvolia.southmoney;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvolia.southmoney.activity.DetailActivity;
import com.melvolia.southmoney.activity.LoginActivity;
import com.melvolia.southmoney.activity.MainActivity;
import com.melvolia.southmoney.activity.NewsDetailActivity;
import com.melvolia.southmoney.activity.UserDetailActivity;
import com.melvolia.southmoney.dao.NewsListDataHelper;
import com.melvolia.southmoney.fragment.NewsContentFragment;
import com.melvolia.southmoney.fragment.NewsListFragment;
import com.melvolia.southmoney.fragment.ViewPagerTabFragment;
import com.melvolia.southmoney.model.CommentListItem;
import com.melvolia.southmoney.model.NewsList;
import com.melvolia.southmoney.provider.NewsListProvider;
import com.melvolia.southmoney.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news screens, run against the stand-in news server and AVOS store. */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {
    private MainActivity mMain;
    private NewsListFragment mList;
    private DetailActivity mDetail;

    @Before
    public void setUp() throws Exception {
        Servers.start();
    }

    @Test
    public void newsListLoadsPagesRefreshesAndDrawerSwitchesChannels() throws Exception {
        // Opens channel 1 and waits for its first page of 20 rows plus the footer.
        final ListView list = openChannelOne();
        assertEquals("央行开展逆回购操作 市场流动性保持合理充裕", texts(list, R.id.news_tv_title).get(0));
        // The first page is also stored in the cache for channel 1.
        assertEquals(20, rows("channel=?", "1"));

        drag(list, 300, -3000); // to the end, then lets go: page 2 comes
        // 22 rows, the 21 articles plus the footer, so the second page brought one article.
        until(list, 22);
        // The cache now holds both pages for channel 1.
        assertEquals(21, rows("channel=?", "1"));

        // Pull to refresh fetches page 1 again and shows only it.
        new NewsListDataHelper(AppData.getContext(), 1).deleteAll();
        // The refresh listener is called directly, read reflectively from the layout, rather than
        // performing a pull gesture.
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) mList.getView().findViewById(R.id.swipe_refresh_layout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // The cache is emptied before the refresh, so 20 rows here can only come from the
        // refreshed first page; the spinner must also have stopped.
        Servers.until(new Servers.Condition() {
            @Override
            public boolean holds() {
                return rows("channel=?", "1") == 20 && !swipe.isRefreshing();
            }
        });
        // The list shows only page 1 again: 20 rows plus the footer, with the page 2 article
        // dropped.
        until(list, 21);

        Fragment news = mMain.getSupportFragmentManager().findFragmentByTag("news");
        // Tapped before the drawer list is used.
        news.getView().findViewById(R.id.action_back).performClick();
        ListView drawer = (ListView) news.getView().findViewById(R.id.navigation_drawer);
        assertEquals("股票", texts(drawer, R.id.drawer_tv_title).get(2));
        // Picks the third drawer entry with a null view, position 2 and id 2.
        drawer.performItemClick(null, 2, 2);
        // The picked channel, stored as channel 4, loads one article into the cache.
        Servers.until(new Servers.Condition() {
            @Override
            public boolean holds() {
                return rows("channel=?", "4") == 1;
            }
        });
        assertEquals(1, rows("channel=?", "4"));
        List<Fragment> shown = news.getChildFragmentManager().getFragments();
        // The most recently added child fragment is the tab fragment for the picked channel.
        ViewPagerTabFragment tabs = (ViewPagerTabFragment) shown.get(shown.size() - 1);
        assertEquals("大盘", ((TextView) ((ViewGroup) tabs.getTabs().getChildAt(0)).getChildAt(0)).getText());
    }

    @Test
    public void drawerPicksAndRecreationKeepOneTabFragment() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Fragment news = controller.get().getSupportFragmentManager().findFragmentByTag("news");
        ListView drawer = (ListView) news.getView().findViewById(R.id.navigation_drawer);
        // Two picks before the looper runs; the second must replace the first rather than add
        // beside it.
        drawer.performItemClick(null, 2, 2);
        drawer.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(1, added(news));
        // Recreating the activity restores the child fragments, and must not add a second tab
        // fragment.
        controller.recreate();
        assertEquals(1, added(controller.get().getSupportFragmentManager().findFragmentByTag("news")));
    }

    @Test
    public void tappingTheFooterOpensNothingAndLeavesTheListEnabled() throws Exception {
        ListView list = openChannelOne();
        // Position 20 is the footer, past the 20 article rows at 0 to 19.
        list.performItemClick(null, 20, 20);
        assertEquals(null, shadowOf(mMain).getNextStartedActivity());
        // The list is still enabled after the tap on the footer.
        assertTrue(list.isEnabled());
    }

    @Test
    public void readingAnArticleShowsItSwipesToItsNeighboursAndMarksEachPageRead() throws Exception {
        NewsDetailActivity detail = openArticle(3);
        ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
        View page = current(pager).getView();
        // The opened page shows the title the list put into the intent.
        assertEquals(detail.getIntent().getStringExtra("title"), text(page, R.id.tv_title));
        assertTrue(text(page, R.id.tv_time).length() > 0);
        assertTrue(text(page, R.id.tv_content).length() > 0);

        // Swipes one page forward, to the article at list position 4.
        pager.setCurrentItem(4);
        shown(detail);
        ListView list = (ListView) mList.getView().findViewById(R.id.lv_news_list);
        // Each pager position matches the list position, so page 4 shows list row 4's title.
        assertEquals(texts(list, R.id.news_tv_title).get(4), text(current(pager).getView(), R.id.tv_title));
        // Each page marks its own article read, preloaded neighbours included; the rest stay unread.
        for (Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NewsContentFragment) {
                // Each held page must have marked its own article id read.
                assertEquals(1, rows("read=? AND id=?", "1", "" + fragment.getArguments().getInt("articleId")));
            }
        }
        // With one neighbour preloaded on each side, opening 3 and moving to 4 covers positions 2
        // to 5, four articles; no others are read.
        assertEquals(4, rows("read=? AND channel=?", "1", "1"));
    }

    @Test
    public void anArticleLeftWhileItIsStyledIsShownOnReturn() throws Exception {
        // Holds AsyncTask work until runAll is called, so the styling can be kept from running.
        final PausedExecutorService styling = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(styling);
        Intent intent = new Intent(AppData.getContext(), DetailActivity.class)
                .putExtra("channelId", 1).putExtra("articleId", 1002).putExtra("title", "t");
        ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        final TextView title = (TextView) controller.get().findViewById(R.id.tv_title);
        // The plain title appears before the styling step runs.
        Servers.until(new Servers.Condition() {
            @Override
            public boolean holds() {
                return title.getText().length() > 0;
            }
        });
        // Stopped while the styling task is still queued.
        controller.pause().stop(); // the styling has not run yet
        controller.start().resume();
        final View scroll = controller.get().findViewById(R.id.scroll);
        Servers.until(new Servers.Condition() {
            @Override
            public boolean holds() {
                // Runs queued tasks on every poll, including any queued after the restart, until
                // the content is shown.
                styling.runAll();
                return scroll.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.VISIBLE, scroll.getVisibility());
    }

    @Test
    public void shareSendsTheShownArticlesTitleAndAddress() throws Exception {
        NewsDetailActivity detail = openArticle(2);
        ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
        // Moves off the opened article so the share must use the page shown, not the one the
        // screen started with.
        pager.setCurrentItem(3);
        shown(detail);
        detail.findViewById(R.id.action_image).performClick();
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The text opens with the shown title in 【】 brackets.
        assertTrue(text, text.startsWith("【" + text(current(pager).getView(), R.id.tv_title) + "】"));
        // It contains channel 1's address pattern.
        assertTrue(text, text.contains(Constants.getUrlPatterById(1)));
        // And it ends with the shown article's id as an .html file name.
        assertTrue(text, text.endsWith("/" + current(pager).getArguments().getInt("articleId") + ".html"));
    }

    @Test
    public void commentsAreListedAndALoggedInUserPostsOne() throws Exception {
        String other = "reader" + System.nanoTime();
        // Another reader's comment saved beforehand gives the list one existing row.
        saveComment(other, "first " + other, 1005);
        String name = "poster" + System.nanoTime();
        // A logged-in user with a unique name, so the posted comment can be told apart.
        SharedPreferencesUtils.setKeyLogin(0);
        SharedPreferencesUtils.setKeyName(name);
        SharedPreferencesUtils.commit();

        final ListView list = openComments(1005);
        // The one saved comment plus one extra row after the comments, the same extra row that
        // gives 21 and 26 in the paging test.
        until(list, 2);
        assertEquals("first " + other, texts(list, R.id.comment_tv_comment).get(0));

        AlertDialog dialog = commentDialog();
        ((EditText) dialog.findViewById(R.id.edittext_comment)).setText("mine " + name);
        // Posting adds the comment to the list without reopening the screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(list, 3);
        // The new comment comes first, under the poster's stored name.
        assertEquals("mine " + name, texts(list, R.id.comment_tv_comment).get(0));
        assertEquals(name, texts(list, R.id.comment_tv_name).get(0));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scrollingToTheEndOfTheCommentsLoadsOlderOnes() throws Exception {
        String name = "reader" + System.nanoTime();
        for (int i = 0; i < 25; i++) {
            // Comments c0 to c24 are saved in order, the sleep giving each its own time.
            saveComment(name, "c" + i, 1007);
            Thread.sleep(2); // each comment its own time
        }
        ListView list = openComments(1007);
        // The first page holds 20 comments plus the extra row.
        until(list, 21);
        drag(list, 300, -3000);
        until(list, 26);
        // Newest first: after both pages the oldest, c0, is the last of the 25 comments, at index
        // 24.
        assertEquals("c0", texts(list, R.id.comment_tv_comment).get(24));
    }

    @Test
    public void aCommentSentJustBeforeLeavingIsSavedWithoutACrash() throws Exception {
        SharedPreferencesUtils.setKeyLogin(0);
        SharedPreferencesUtils.commit();
        Intent intent = new Intent(AppData.getContext(), DetailActivity.class)
                .putExtra("channelId", 1).putExtra("articleId", 1008).putExtra("title", "t");
        ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        mDetail = controller.get();
        ((ViewPager) mDetail.findViewById(R.id.pager)).setCurrentItem(1);
        AlertDialog dialog = commentDialog();
        ((EditText) dialog.findViewById(R.id.edittext_comment)).setText("sent");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The screen is gone before the save has answered.
        controller.pause().stop().destroy(); // left before the save answers
        // The pending answer runs now, after destroy; it must still show its toast rather than
        // crash.
        ShadowLooper.idleMainLooper();
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyCommentIsRefusedAndAGuestIsSentToLogin() throws Exception {
        SharedPreferencesUtils.setKeyLogin(0);
        SharedPreferencesUtils.commit();
        openComments(1006);
        AlertDialog dialog = commentDialog();
        // Sending with an empty field shows a toast and leaves the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // Switched to a guest after the screen is already open.
        SharedPreferencesUtils.setKeyLogin(SharedPreferencesUtils.VALUE_LOGIN_NOT);
        SharedPreferencesUtils.commit();
        // The same comment icon now sends the guest to login instead of opening the dialog.
        mDetail.findViewById(R.id.iv_comment).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(mDetail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPushPostsANotificationThatOpensItsArticle() throws Exception {
        SharedPreferencesUtils.setKeyNotification(true);
        SharedPreferencesUtils.commit();
        // The push data names the article through channelId and articleId.
        List<Notification> all = push("{\"title\":\"推送\",\"alert\":\"内容\",\"channelId\":1,\"articleId\":1002}");
        assertEquals(1, all.size());
        assertEquals("推送", all.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The notification's content intent is read back and used to open the screen.
        Intent open = shadowOf(all.get(0).contentIntent).getSavedIntent();
        assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
        final TextView title = (TextView) detail.findViewById(R.id.tv_title);
        Servers.until(new Servers.Condition() {
            @Override
            public boolean holds() {
                return title.getText().length() > 0;
            }
        });
        // The opened screen loads the pushed article, id 1002, from the server.
        assertEquals("沪指小幅收涨 银行板块领涨", title.getText().toString());
    }

    @Test
    public void aUsersTimelineListsTheirCommentsAndOpensTheArticle() throws Exception {
        String name = "reader" + System.nanoTime();
        saveComment(name, "timeline " + name, 1003);
        Intent intent = new Intent(AppData.getContext(), UserDetailActivity.class)
                .putExtra("type", UserDetailActivity.TYPE_USER_INF0).putExtra("userId", name);
        UserDetailActivity activity = Robolectric.buildActivity(UserDetailActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_comment);
        until(list, 2); // the header and the comment
        // Row 0 is the header; the comment is row 1.
        assertEquals("timeline " + name, texts(list, R.id.comment).get(1));

        list.performItemClick(null, 1, 1);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
        // Tapping the comment opens the article it was made on.
        assertEquals(1003, open.getIntExtra("articleId", 0));
    }

    // --- the rules under these screens ---

    @Test
    public void storingAPageAgainKeepsItsRowsAndReadMarksAndPagesShowNewestFirst() {
        // Channel 9 is used only by this test, so its rows start empty.
        NewsListDataHelper helper = new NewsListDataHelper(AppData.getContext(), 9);
        // Two articles, the second with the later senddate.
        NewsList page = new Gson().fromJson("{\"indexs\":[{\"id\":9001,\"title\":\"a\",\"description\":\"\",\"senddate\":1},"
                + "{\"id\":9002,\"title\":\"b\",\"description\":\"\",\"senddate\":2}]}", NewsList.class);
        helper.bulkInsert(page);
        ContentValues read = new ContentValues();
        read.put("read", "1");
        // Marks 9001 read through the provider before the same page is stored again.
        AppData.getContext().getContentResolver().update(NewsListProvider.CONTENT_URI_NEWS_LIST, read, "id=?", new String[]{"9001"});
        // Storing the page a second time must not duplicate rows or reset the read mark.
        helper.bulkInsert(page);

        // The loader's query is run directly on this thread.
        Cursor cursor = helper.getCursorLoader(AppData.getContext(), 1).loadInBackground();
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        // The later senddate comes first: "b" before "a".
        assertEquals("b", cursor.getString(cursor.getColumnIndex("title")));
        assertEquals("0", cursor.getString(cursor.getColumnIndex("read")));
        cursor.moveToNext();
        // "a" (9001) kept the read mark from before the second insert.
        assertEquals("1", cursor.getString(cursor.getColumnIndex("read")));
        cursor.close();
    }

    @Test
    public void anArticleOpenedOutsideTheListIsMarkedByItsIdAndAMissingOneOffersRetry() throws Exception {
        // Article 1003 is put in the cache without opening the list, so it has a row to mark.
        new NewsListDataHelper(AppData.getContext(), 1).bulkInsert(new Gson().fromJson(
                "{\"indexs\":[{\"id\":1003,\"title\":\"t\",\"description\":\"\",\"senddate\":1}]}", NewsList.class));
        // Opening the article directly must mark its cached row read by id.
        openComments(1003);
        Servers.until(new Servers.Condition() {
            @Override
            public boolean holds() {
                return rows("read=? AND id=?", "1", "1003") == 1;
            }
        });
        assertEquals(1, rows("read=? AND id=?", "1", "1003"));

        // Article 999 is not on the server, so loading fails.
        openComments(999);
        final View retry = mDetail.findViewById(R.id.load_failed);
        Servers.until(new Servers.Condition() {
            @Override
            public boolean holds() {
                return retry.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.VISIBLE, retry.getVisibility());
        // The failure shows both the retry view and a network toast.
        assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPushPostsNothingWhileNotificationsAreOffOrWhenItsDataLacksAKey() throws Exception {
        SharedPreferencesUtils.setKeyNotification(false);
        SharedPreferencesUtils.commit();
        // With notifications off, nothing is posted.
        assertEquals(0, push("{\"title\":\"t\",\"alert\":\"a\",\"channelId\":1,\"articleId\":1002}").size());
        SharedPreferencesUtils.setKeyNotification(true);
        SharedPreferencesUtils.commit();
        // With notifications on but articleId missing, nothing is posted either.
        assertEquals(0, push("{\"title\":\"t\",\"alert\":\"a\",\"channelId\":1}").size());
    }

    // --- helpers ---

    /** Starts the app, whose news section opens on channel 1, and waits for its first page. */
    private ListView openChannelOne() throws InterruptedException {
        // Kept in mMain so tests can read the activities it starts.
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment news = mMain.getSupportFragmentManager().findFragmentByTag("news");
        // The news fragment's first child holds the tabs; that fragment's first child is channel
        // 1's list.
        Fragment tabs = news.getChildFragmentManager().getFragments().get(0);
        mList = (NewsListFragment) tabs.getChildFragmentManager().getFragments().get(0);
        ListView list = (ListView) mList.getView().findViewById(R.id.lv_news_list);
        // 20 article rows plus the footer.
        until(list, 21); // 20 rows and the footer
        return list;
    }

    /** Taps the list's row and starts the article screen the tap asks for. */
    private NewsDetailActivity openArticle(int position) throws InterruptedException {
        ListView list = openChannelOne();
        list.performItemClick(null, position, position);
        // The tap only records the intent; the article screen is built from it here.
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        shown(detail);
        return detail;
    }

    /** Waits until every article page the pager holds shows its article. */
    private static void shown(final NewsDetailActivity detail) throws InterruptedException {
        Servers.until(new Servers.Condition() {
            @Override
            public boolean holds() {
                for (Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
                    // Null entries are skipped; a page without a view, or with its content not yet
                    // visible, is not shown yet.
                    if (fragment != null && (fragment.getView() == null
                            || fragment.getView().findViewById(R.id.scroll).getVisibility() != View.VISIBLE)) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    private static Fragment current(ViewPager pager) {
        // Asks the adapter for the current position's item, which the tests treat as the shown
        // page.
        return (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    /** DetailActivity as a push or a timeline opens it, turned to its comments page. */
    private ListView openComments(int articleId) {
        // A direct open of DetailActivity, with channel 1 and the given article.
        Intent intent = new Intent(AppData.getContext(), DetailActivity.class)
                .putExtra("channelId", 1).putExtra("articleId", articleId).putExtra("title", "t");
        mDetail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        ((ViewPager) mDetail.findViewById(R.id.pager)).setCurrentItem(1);
        return (ListView) mDetail.findViewById(R.id.lv_comment);
    }

    private AlertDialog commentDialog() {
        mDetail.findViewById(R.id.iv_comment).performClick();
        // Idled so the dialog the icon opens is showing before it is fetched.
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void saveComment(String name, String comment, int articleId) {
        CommentListItem item = new CommentListItem();
        item.setName(name);
        item.setAvatarUrl(SharedPreferencesUtils.getKeyProfileImageUrl());
        item.setComment(comment);
        item.setArticleId(articleId);
        item.setChannelId(1);
        item.setTitle("t");
        // Saved without waiting; the tests that read it back wait on the list count.
        item.saveInBackground();
    }

    /** Sends the push broadcast with the given AVOS data and returns the notifications shown. */
    private static List<Notification> push(String data) {
        Context app = AppData.getContext();
        // The push arrives as a broadcast whose data extra carries the JSON.
        app.sendBroadcast(new Intent("com.melvolia.southmoney").putExtra("com.avos.avoscloud.Data", data));
        // Idled so the receiver runs and posts its notification before the list is read.
        ShadowLooper.idleMainLooper();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** A finger drag from fromY to toY, slow at the end, so a list stops when it is let go. */
    private static void drag(View view, int fromY, int toY) {
        // E.g. 300 to -3000: 20 moves of -165 pixels 50 ms apart, then the up arrives 1000 ms
        // after the last move, giving no fling speed.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 20, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 100, toY, 0));
        // Two seconds of looper time let the scroll settle and any load triggered at the end
        // begin.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    private static void until(final ListView list, final int count) throws InterruptedException {
        Servers.until(new Servers.Condition() {
            @Override
            public boolean holds() {
                // The adapter count, including header and footer rows, unlike GroupJobsTest's
                // child count.
                return list.getCount() == count;
            }
        });
        assertEquals(count, list.getCount());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The texts the list's rows show in the given view, row by row (null for rows without it). */
    private static List<String> texts(ListView list, int textId) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            // Builds each row fresh with no recycled view, so rows off screen are read too.
            TextView text = (TextView) list.getAdapter().getView(i, null, list).findViewById(textId);
            texts.add(text == null ? null : text.getText().toString());
        }
        return texts;
    }

    /** The tab fragments the news section's container holds. */
    private static int added(Fragment news) {
        int added = 0;
        for (Fragment fragment : news.getChildFragmentManager().getFragments()) {
            // Counts only non-null fragments still added.
            added += fragment != null && fragment.isAdded() ? 1 : 0;
        }
        return added;
    }

    private static int rows(String selection, String... args) {
        // Queries the provider directly, bypassing any list.
        Cursor cursor = AppData.getContext().getContentResolver().query(NewsListProvider.CONTENT_URI_NEWS_LIST,
                null, selection, args, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
