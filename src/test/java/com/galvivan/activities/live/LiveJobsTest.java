/*
 * Drives the live-broadcast screens end to end under Robolectric against a running server. Each
 * test registers fresh accounts with login, starts lives through the app's own model with
 * startLive, and then builds activities or follows taps from one screen to the next with
 * AppHarness.next. Server replies arrive asynchronously, so every check on server-driven text sits
 * behind AppHarness.waitUntil before any plain assertion. The helpers for tags, covers and the
 * network dialog replay the same steps the new-live screen asks for, in the order it asks for
 * them.
 */
package com.galvivan.activities.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvivan.AppHarness;
import com.galvivan.activities.LoginActivity;
import com.galvivan.activities.MainPagerActivity;
import com.galvivan.activities.my.FriendListActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.UserInfo2;
import com.galvivan.contract.CourseListContract;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.GroupItem;
import com.galvivan.entity.LiveInfo;
import com.galvivan.models.live.LiveRoomModel;
import com.galvivan.protocol.SocketManager;
import com.galvivan.util.AppConfig;
import com.melrorio.galvivan.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The live jobs against the server stand-in: an anchor starts a live from the new-live screen,
 * listeners find it in the live list, enter the room, like it, comment in it, and the anchor ends
 * it and shares its summary.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {

    /** Accounts are unique in the server's life, which outlasts a test. */
    private static long lastAccount = 13700000000L + (System.currentTimeMillis() / 1000) % 10000000L;

    /**
     * Application context shared by the intents the tests build for room and comment screens; it
     * is set before every test.
     */
    private Context context;

    /**
     * Runs before each test. The server is started, logOut is called so each test's own login
     * comes after it, and the context is taken.
     */
    @Before
    public void startServer() throws Exception {
        AppHarness.startServer();
        AppHarness.logOut();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * NATIVE graphics mode makes Robolectric draw real pixels, which the shoot call needs for a
     * meaningful screenshot of the tag grid.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anchorStartsLiveWithThemeTagAndCoverAndEntersRoom() throws Exception {
        login("夜话主播");
        Activity launched = Robolectric.buildActivity(LanchLiveActivity.class).setup().get();
        // The tap starts the new-live screen; next is handed the launching activity and its result
        // is treated as the started screen.
        AppHarness.tap(launched.findViewById(R.id.rl_laucherlive_newlive));
        final Activity newLive = AppHarness.next(launched);
        chooseTag(newLive, "音乐");
        AppHarness.shoot(newLive, new File("target/screens/new_live_tags.png"));
        ((EditText) newLive.findViewById(R.id.et_lanchnewlive_livetheme)).setText("深夜电台");
        pickCover(newLive);

        // The start tap raises the mobile-network dialog first, so it must be confirmed before the
        // room screen is looked for.
        AppHarness.tap(newLive.findViewById(R.id.rl_lauchernewlive_start));
        confirmMobileNetwork();
        final Activity room = AppHarness.next(newLive);

        assertTrue(room instanceof LiveBroadcastActivity);
        // The title comes from the server after the room opens, so it is polled for before the
        // state and anchor name are read.
        AppHarness.waitUntil(() -> "深夜电台".equals(text(room, R.id.tv_live_title)));
        assertEquals("直播中", text(room, R.id.tv_live_state));
        assertEquals("夜话主播", text(room, R.id.tv_anchor_name));
    }

    /**
     * Two accounts are needed: the first starts the live, and the second, logged in afterwards, is
     * the listener who finds it.
     */
    @Test
    public void listenerFindsRunningLiveInLiveListAndEntersRoom() throws Exception {
        login("早安主播");
        startLive("早安新闻");
        login("听众甲");

        final Activity list = Robolectric.buildActivity(LiveListActivity.class).setup().get();
        final ListView listView = (ListView) list.findViewById(R.id.lv_follow_list);
        // Waits both for rows and for the first row to be this live, since the adapter may fill
        // before it holds the new entry.
        AppHarness.waitUntil(() -> listView.getAdapter().getCount() > 0
                && "早安新闻".equals(((LiveInfo) listView.getAdapter().getItem(0)).getTitle()));
        // ListView children count header views too, so the first live row is at the header count;
        // with one header, child 1 is tapped.
        AppHarness.tap(listView.getChildAt(listView.getHeaderViewsCount()).findViewById(R.id.iv_live_pic));
        final Activity room = AppHarness.next(list);

        AppHarness.waitUntil(() -> "早安新闻".equals(text(room, R.id.tv_live_title)));
        assertEquals("早安主播", text(room, R.id.tv_anchor_name));
        // The listener who has just entered is expected to be the only one counted.
        assertEquals("1人在听", text(room, R.id.tv_listen_count));
        assertEquals("直播中", text(room, R.id.tv_live_state));
    }

    @Test
    public void listenerLikesRoomAndFollowsAnchor() throws Exception {
        login("午间主播");
        long liveId = startLive("午间音乐");
        login("听众乙");

        final Activity room = openRoom(liveId);
        AppHarness.tap(room.findViewById(R.id.iv_like));
        // One tap from a new listener is expected to move the like count from nothing to 1.
        AppHarness.waitUntil(() -> "1".equals(text(room, R.id.tv_like_count)));
        AppHarness.tap(room.findViewById(R.id.btn_follow));
        AppHarness.waitUntil(() -> "已关注".equals(text(room, R.id.btn_follow)));

        // The room as it is opened again: the like and the follow were kept by the server.
        final Activity again = openRoom(liveId);
        AppHarness.waitUntil(() -> "午间音乐".equals(text(again, R.id.tv_live_title)));
        assertEquals("1", text(again, R.id.tv_like_count));
        assertEquals("已关注", text(again, R.id.btn_follow));
    }

    @Test
    public void commentPostedInRoomShowsInCommentList() throws Exception {
        login("晚间主播");
        long liveId = startLive("晚间故事");
        login("听众丙");

        Activity room = openRoom(liveId);
        AppHarness.tap(room.findViewById(R.id.btn_comment));
        final Activity comments = AppHarness.next(room);
        ((EditText) comments.findViewById(R.id.ed_commenttext)).setText("讲得真好");
        AppHarness.tap(comments.findViewById(R.id.iv_sendcomment));

        final ListView listView = (ListView) comments.findViewById(R.id.listView);
        // Waits for the adapter to exist and hold exactly one row, the comment just sent.
        AppHarness.waitUntil(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == 1);
        // Gives the list time to draw its row before the visible texts are gathered.
        AppHarness.idle(300);
        assertTrue(AppHarness.texts(comments).contains("讲得真好"));
        // The count label must agree with the single row.
        assertEquals("(1条)", text(comments, R.id.tv_comment_number));
    }

    @Test
    public void anchorEndsLiveKeepingReplayAndSharesSummaryWithFriends() throws Exception {
        login("周末主播");
        long liveId = startLive("周末闲谈");
        LiveInfo live = new LiveInfo();
        live.setId(liveId);
        // The isAnchor extra opens the room as its anchor, which is what gives access to the end
        // button.
        Intent intent = new Intent(context, LiveBroadcastActivity.class).putExtra("live", live).putExtra("isAnchor", true);
        final Activity room = Robolectric.buildActivity(LiveBroadcastActivity.class, intent).setup().get();
        AppHarness.waitUntil(() -> "周末闲谈".equals(text(room, R.id.tv_live_title)));

        AppHarness.tap(room.findViewById(R.id.btn_end));
        // Ending asks for confirmation in a dialog; only its confirm button actually ends the
        // live.
        AppHarness.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialogconfirm));
        final Activity share = AppHarness.next(room);
        assertTrue(share instanceof LiveShareActivity);
        assertEquals("周末闲谈", text(share, R.id.tv_live_title));
        // Nobody else entered this room, so the summary reports zero listeners.
        assertEquals("0人收听", text(share, R.id.tv_live_join));

        AppHarness.tap(share.findViewById(R.id.btn_share));
        AlertDialog panel = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView targets = panel.getListView();
        // Scans every entry of the share panel for the friends target by label; if the label
        // appears more than once the last match is used.
        int friends = -1;
        for (int i = 0; i < targets.getCount(); i++) {
            if ("声享好友".equals(targets.getItemAtPosition(i))) {
                friends = i;
            }
        }
        shadowOf(targets).performItemClick(friends);
        Intent started = shadowOf(share).getNextStartedActivity();
        assertEquals(FriendListActivity.class.getName(), started.getComponent().getClassName());
        // The friends screen receives the live as an AudioItem whose id must be the live's id.
        AudioItem shared = (AudioItem) started.getSerializableExtra("audio");
        assertEquals(liveId, shared.getId());

        // Kept as a replay.
        final Activity replay = openRoom(liveId);
        AppHarness.waitUntil(() -> "直播回放".equals(text(replay, R.id.tv_live_state)));
    }

    @Test
    public void findTabKeepsItsSectionsAfterTheOnlyLiveEnds() throws Exception {
        login("收官主播");
        long liveId = startLive("最后一场");
        // Locks the server object while clearing its discover sections through reflection, so the
        // server does not read the list mid-change.
        Object backend = AppHarness.backend();
        synchronized (backend) {
            ((List<?>) AppHarness.field(AppHarness.field(backend, "discover"), "sections")).clear();
        }
        Activity before = Robolectric.buildActivity(MainPagerActivity.class).setup().get();
        AppHarness.tap(before, R.id.lv_find);
        AppHarness.waitUntil(() -> AppHarness.texts(before).contains("最后一场"));

        LiveInfo live = new LiveInfo();
        live.setId(liveId);
        Activity room = Robolectric.buildActivity(LiveBroadcastActivity.class,
                new Intent(context, LiveBroadcastActivity.class).putExtra("live", live).putExtra("isAnchor", true)).setup().get();
        AppHarness.waitUntil(() -> "最后一场".equals(text(room, R.id.tv_live_title)));
        AppHarness.tap(room.findViewById(R.id.btn_end));
        AppHarness.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialogconfirm));
        // Consumes the share screen the end opens, so it does not linger as the next started
        // activity.
        AppHarness.next(room);

        // A fresh pager: the server lists no live and, as the reply cached before, no section.
        Activity after = Robolectric.buildActivity(MainPagerActivity.class).setup().get();
        AppHarness.tap(after, R.id.lv_find);
        // Waits until the find tab shows its section heading and no longer lists the ended live.
        AppHarness.waitUntil(() -> AppHarness.texts(after).contains("热门直播") && !AppHarness.texts(after).contains("最后一场"));
        assertFalse(AppHarness.texts(after).contains("刷新"));
    }

    @Test
    public void startIsRefusedWithoutThemeAndOfferedToGoOnWithUnfinishedLive() throws Exception {
        login("忙碌主播");
        long running = startLive("还没结束");

        // The new-live screen is built directly, with the tag chosen but no theme entered.
        final Activity newLive = Robolectric.buildActivity(LanchNewLiveAvtivity.class).setup().get();
        chooseTag(newLive, "音乐");
        AppHarness.tap(newLive.findViewById(R.id.rl_lauchernewlive_start));
        assertEquals("请输入直播主题", ShadowToast.getTextOfLatestToast());
        // The refused start must not open any screen.
        assertNull(shadowOf(newLive).getNextStartedActivity());

        // A second live while one runs: the server refuses (405) and the app offers the running one.
        ((EditText) newLive.findViewById(R.id.et_lanchnewlive_livetheme)).setText("第二场");
        pickCover(newLive);
        AppHarness.tap(newLive.findViewById(R.id.rl_lauchernewlive_start));
        confirmMobileNetwork();
        // The refusal arrives from the server, so the test waits for a showing dialog with the
        // unfinished-live message.
        AppHarness.waitUntil(() -> ShadowDialog.getLatestDialog().isShowing()
                && "你还有个未结束的直播哦~".equals(text(ShadowDialog.getLatestDialog(), R.id.tv_dialogmessage)));
        AppHarness.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialogconfirm));
        Intent started = shadowOf(newLive).getNextStartedActivity();
        assertEquals(LiveBroadcastActivity.class.getName(), started.getComponent().getClassName());
        // The offered room is the one already running, identified by its id in the live extra.
        assertEquals(running, ((LiveInfo) started.getSerializableExtra("live")).getId());
    }

    @Test
    public void endedOrMissingRoomShowsEndedAndEmptyCommentOrLoggedOutLikeSendsNothing() throws Exception {
        login("散场主播");
        long liveId = startLive("已散场");
        // The live is ended through the model without a replay, so the room should show as ended
        // rather than as a replay.
        endLive(liveId);

        // A listener, logged out, opens the ended room: it shows as ended; a like asks for login.
        SocketManager.onLogin = false;
        UserInfo2 anonymous = new UserInfo2();
        anonymous.setUserId(0L);
        AppApplication.setUser(anonymous);
        AppConfig.isLogin = false;
        final Activity room = openRoom(liveId);
        AppHarness.waitUntil(() -> "已散场".equals(text(room, R.id.tv_live_title)));
        assertEquals("直播已结束", text(room, R.id.tv_live_state));
        AppHarness.tap(room.findViewById(R.id.iv_like));
        // A like from a logged-out user opens the login screen instead of being sent.
        assertEquals(LoginActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());

        // A room the server does not know.
        final Activity missing = openRoom(liveId + 1000);
        AppHarness.waitUntil(() -> "该直播不存在或已结束".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("直播已结束", text(missing, R.id.tv_live_state));

        // An empty comment is not sent.
        login("沉默听众");
        long open = startLive("无人评论");
        LiveInfo live = new LiveInfo();
        live.setId(open);
        final Activity comments = Robolectric.buildActivity(LiveCommentActivity.class,
                new Intent(context, LiveCommentActivity.class).putExtra("live", live)).setup().get();
        // A non-null adapter marks that the comment list has finished loading.
        AppHarness.waitUntil(() -> ((ListView) comments.findViewById(R.id.listView)).getAdapter() != null);
        AppHarness.tap(comments.findViewById(R.id.iv_sendcomment));
        // Waits long enough for any request the empty send might have made to come back.
        AppHarness.idle(1000);
        assertEquals(0, ((ListView) comments.findViewById(R.id.listView)).getAdapter().getCount());
        assertTrue(AppHarness.texts(comments).contains("还没有人评论哦，赶紧抢沙发吧~"));
    }

    /** The phone is on a mobile network (Robolectric's): the app asks before it uploads the cover. */
    private static void confirmMobileNetwork() {
        // The latest dialog is taken as the network prompt, so this must run right after the tap
        // that raises it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("当前网络为移动网络，确定继续直播吗？", text(dialog, R.id.tv_dialogmessage));
        AppHarness.tap(dialog.findViewById(R.id.btn_dialogconfirm));
    }

    /** Taps the tag of that name once the server's tags show in the grid. */
    private static void chooseTag(Activity newLive, String name) throws Exception {
        // Tags arrive from the server, so the grid is polled until a child with the wanted text
        // exists.
        final GridView grid = (GridView) newLive.findViewById(R.id.gv_lanchnewlive_tag);
        // A one-element array lets the polling lambda record the index; if several children match,
        // the last one is kept.
        final int[] at = {-1};
        AppHarness.waitUntil(() -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (name.equals(((TextView) grid.getChildAt(i)).getText().toString())) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        });
        // Child indices count from the first visible position, so that position is added: first
        // visible 0 and child 3 gives item 3.
        grid.performItemClick(grid.getChildAt(at[0]), grid.getFirstVisiblePosition() + at[0], 0);
        // Lets the grid's selection handling finish before the caller goes on.
        AppHarness.idle(200);
    }

    /** The cover as the app takes it: the album pick, then the crop into the path it names. */
    private static void pickCover(Activity newLive) throws Exception {
        // Tapping the cover opens a chooser dialog; its album button starts the gallery request
        // that is captured next.
        AppHarness.tap(newLive.findViewById(R.id.iv_lanchnewlive_addcover));
        AppHarness.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_photoalbum));
        Intent gallery = shadowOf(newLive).getNextStartedActivityForResult().intent;
        // A nanosecond suffix gives each call its own file in the screen's cache directory.
        File picture = new File(newLive.getCacheDir(), "picked-" + System.nanoTime() + ".png");
        writePng(picture);
        // Returning the picked file makes the app start a crop request, which names where the crop
        // must be written.
        shadowOf(newLive).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(newLive).getNextStartedActivityForResult().intent;
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop result is written to the path the app gave in EXTRA_OUTPUT, since the app reads
        // the cover from that file.
        writePng(new File(output.getPath()));
        shadowOf(newLive).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The picker and crop screens are done with.
        shadowOf(newLive).clearNextStartedActivities();
    }

    /**
     * Parent directories are made first, because the crop path may point at a folder that does not
     * exist yet.
     */
    private static void writePng(File file) throws Exception {
        file.getParentFile().mkdirs();
        // A blank 64 by 64 bitmap is enough for a valid cover image; the quality value is ignored
        // for PNG, which is lossless.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The room as the live list opens it: the live's id in "live". */
    private Activity openRoom(long liveId) {
        // No isAnchor extra is set, so the room opens as a listener's.
        LiveInfo live = new LiveInfo();
        live.setId(liveId);
        Intent intent = new Intent(context, LiveBroadcastActivity.class).putExtra("live", live);
        return Robolectric.buildActivity(LiveBroadcastActivity.class, intent).setup().get();
    }

    /** Starts a live now for the logged-in user through the app's start model. */
    private long startLive(String name) throws Exception {
        // The id is held in a one-element array for the callback; a value of 0 means no reply has
        // come yet.
        final long[] liveId = {0};
        new LiveRoomModel(context).loadCoursePage(name, "", 1, AppApplication.currentUser.getUserId(), 0,
                new CourseListContract.Callback() {
                    @Override
                    public void showCourses(List<GroupItem> courseList) {
                    }

                    @Override
                    public void showCourse(long id, String address) {
                        // A successful start reports the new live's id here.
                        liveId[0] = id;
                    }

                    @Override
                    public void showPage(int page, int code, String msg) {
                        // A refused start reports through showPage; the error carries the server's
                        // code.
                        throw new AssertionError("start refused: " + code);
                    }

                    @Override
                    public void showCount(int total) {
                    }
                });
        // Blocks until showCourse has stored a nonzero id.
        AppHarness.waitUntil(() -> liveId[0] != 0);
        return liveId[0];
    }

    /** The anchor ends the live without keeping a replay, through the app's live model. */
    private void endLive(long liveId) throws Exception {
        // Only showOrder sets the flag; errors are ignored, so a failed end leaves the wait
        // without success.
        final boolean[] ended = {false};
        new com.galvivan.models.live.LiveRepositoryImpl(context).loadOrderByUser(AppApplication.currentUser.getUserId(),
                liveId, "false", 0, new com.galvivan.contract.OrderContract.Callback() {
                    @Override
                    public void showOrder(long state, int type, LiveInfo summary) {
                        ended[0] = true;
                    }

                    @Override
                    public void showOrderItem(LiveInfo item) {
                    }

                    @Override
                    public void showError(int type, String msg, int code) {
                    }
                });
        AppHarness.waitUntil(() -> ended[0]);
    }

    /** Registers a new account and logs it in through the app's login model; the app's user becomes it. */
    private long login(String nickname) throws Exception {
        // Pre-increment makes each call use an account one past the last, so no two logins in a
        // run repeat an account.
        String account = String.valueOf(++lastAccount);
        long userId = AppHarness.register(account, nickname, "secret1").userId;
        // Sign-in must return the same user id that registration created.
        assertEquals(userId, AppHarness.signIn(account, "secret1"));
        return userId;
    }

    /**
     * Expects the view to exist and be a TextView; otherwise the lookup or the cast throws.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The dialog's text view's text; null when the dialog is another one. */
    private static String text(Dialog dialog, int id) {
        // Null when there is no dialog or it lacks a view with that id, so callers can compare
        // against a dialog that may not be the expected one.
        TextView view = dialog != null ? (TextView) dialog.findViewById(id) : null;
        return view != null ? view.getText().toString() : null;
    }
}
