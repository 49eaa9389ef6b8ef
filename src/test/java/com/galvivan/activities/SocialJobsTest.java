/*
 * Runs the app's social screens under Robolectric against a server the harness starts, with each
 * other user played by a Peer: a plain socket that logs in as that user and speaks the app's frame
 * format. A test usually registers accounts with register, lets Peers act (follow, befriend,
 * write, publish, comment), logs the app in through the login screen with login, then opens a
 * screen and taps it through AppHarness. It then checks what the Peer was pushed, what the screen
 * shows, or the server's stored lists, which serverList reads by reflection. Shared state runs
 * across tests: the static lastPhone counter, the app's singleton SocketManager and MinaManager,
 * and AppApplication.loginUser. startServer logs out and drops any saved account before each test.
 * Accounts must exist before a Peer opens for them, and login always logs out first, so a test can
 * switch users mid-way.
 */
package com.galvivan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvivan.AppHarness;
import com.galvivan.AppHarness.Reply;
import com.galvivan.activities.message.FindFriendActivity;
import com.galvivan.activities.message.FriendIsAgreeActivity;
import com.galvivan.activities.message.PrivateLetterDetailsActivity;
import com.galvivan.activities.message.RadioNoticeActivity;
import com.galvivan.activities.message.SearchFriendActivity;
import com.galvivan.activities.message.SystemGroupNoticeActivity;
import com.galvivan.activities.message.SystemNoticeActivity;
import com.galvivan.activities.my.FansListActivity;
import com.galvivan.activities.my.FollowListActivity;
import com.galvivan.activities.my.FriendListActivity;
import com.galvivan.activities.my.UserHomePageActivity;
import com.galvivan.activities.recommend.HotAlbumRecommendFragment;
import com.galvivan.activities.recommend.NewUserRecommendActivity;
import com.galvivan.activities.recommend.RadioStationRecommendFragment;
import com.galvivan.activities.search.SearchMainActivity;
import com.galvivan.adapter.FriendListAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.ConversationItem;
import com.galvivan.bean.LetterMessage;
import com.galvivan.bean.UserInfo2;
import com.galvivan.db.AccountDao;
import com.galvivan.db.FriendRequestDao;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.GroupInfo;
import com.galvivan.entity.UserInfo;
import com.galvivan.models.FollowModel;
import com.galvivan.models.my.FriendListModel;
import com.galvivan.models.privateletter.PrivateLetterCallback;
import com.galvivan.models.privateletter.PrivateLetterPushModel;
import com.galvivan.models.privateletter.PrivateLetterSendInterface;
import com.galvivan.models.privateletter.PrivateLetterSendModel;
import com.galvivan.models.publish.VoiceUploadModel;
import com.galvivan.protocol.MinaManager;
import com.galvivan.protocol.ServerAddress;
import com.galvivan.protocol.SocketManager;
import com.galvivan.service.AudioPlayService;
import com.galvivan.util.AppConfig;
import com.galvivan.util.PasswordEncoder;
import com.melrorio.galvivan.R;
import com.melrorio.galvivan.models.FriendNewsItem;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import Jjd.messagePush.vo.account.req.LoginReq;
import Jjd.messagePush.vo.account.resp.LoginResp;
import Jjd.messagePush.vo.account.resp.RegisterResp;
import Jjd.messagePush.vo.common.push.AcpFriendPush;
import Jjd.messagePush.vo.common.push.PrivateMsgPush;
import Jjd.messagePush.vo.common.push.ReqFriendPush;
import Jjd.messagePush.vo.common.push.SysNotifPush;
import Jjd.messagePush.vo.group.req.CreateGroupReq;
import Jjd.messagePush.vo.group.req.GroupApplyDealReq;
import Jjd.messagePush.vo.group.req.GroupApplyReq;
import Jjd.messagePush.vo.group.resp.CreateGroupResp;
import Jjd.messagePush.vo.group.resp.GroupApplyDealResp;
import Jjd.messagePush.vo.group.resp.GroupApplyResp;
import Jjd.messagePush.vo.user.req.FollowUserReq;
import Jjd.messagePush.vo.user.req.FriendReq;
import Jjd.messagePush.vo.user.req.SendPrivateMsgReq;
import Jjd.messagePush.vo.user.req.UserVoiceListReq;
import Jjd.messagePush.vo.user.resp.FollowUserResp;
import Jjd.messagePush.vo.user.resp.FriendResp;
import Jjd.messagePush.vo.user.resp.SendPrivateMsgResp;
import Jjd.messagePush.vo.user.resp.UserVoiceListResp;
import Jjd.messagePush.vo.voice.req.AppReleaseVoiceReq;
import Jjd.messagePush.vo.voice.req.CommentVoiceReq;
import Jjd.messagePush.vo.voice.resp.AppReleaseVoiceResp;
import Jjd.messagePush.vo.voice.resp.CommentVoiceResp;

import cn.sharesdk.sina.weibo.SinaWeibo;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.Adler32;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The social jobs between two users made through the app: follows and fans, friend requests and
 * friends, private letters, notices and the trends tab. The app's socket is one connection per
 * process, so the other user of a job is a Peer: a plain socket speaking the app's frames.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {

    /**
     * Every account registers with this password; login types it into the login screen and Peer
     * sends it through PasswordEncoder.encode, so a change here keeps all three in step.
     */
    private static final String PASSWORD = "secret1";
    /**
     * Frame type codes written into the type field of requests the Peer sends; Peer.request waits
     * for the reply by sequence number, not by type, so the code only selects what the server
     * does.
     */
    private static final int FOLLOW = 0xf004f009;
    private static final int FRIEND = 0xf004f040;
    private static final int SEND_MSG = 0xf004f025;
    private static final int USER_VOICE_LIST = 0xf004f004;
    private static final int COMMENT = 0xf005f010;
    private static final int RELEASE = 0xf005f023;
    /**
     * Codes of frames the server pushes with sequence number 0; awaitPush, push and pushCount pick
     * kept pushes by comparing against these.
     */
    private static final int REQ_FRIEND_PUSH = 0xf009f004;
    private static final int ACP_FRIEND_PUSH = 0xf009f005;
    private static final int PRIVATE_MSG_PUSH = 0xf009f010;
    private static final int SYS_NOTIF_PUSH = 0xf009f008;
    /**
     * Group codes used by the group acceptance test only; GROUP_APPLY is sent through the app's
     * own SocketManager, the other two through the host's Peer.
     */
    private static final int GROUP_CREATE = 0xf006f001;
    private static final int GROUP_APPLY = 0xf006f031;
    private static final int GROUP_APPLY_DEAL = 0xf006f032;
    /**
     * Seeded from the clock so phone numbers differ between runs; register increments it before
     * each use, so no two accounts in one run share a number. Two tests also append it to a
     * nickname so a search matches just that user.
     */
    private static int lastPhone = (int) (System.currentTimeMillis() % 10000000);

    /**
     * Runs before each test: asks the harness to start the server, logs the app out, and forgets
     * any account the DAO saved, so a remembered login from an earlier test cannot carry over.
     */
    @Before
    public void startServer() throws Exception {
        AppHarness.startServer();
        AppHarness.logOut();
        AccountDao accounts = AccountDao.getInstance(RuntimeEnvironment.getApplication());
        UserInfo2 saved = accounts.load();
        // load returns null when nothing is saved; otherwise the saved user's id is passed as a
        // string, with 1 as the second argument.
        if (saved != null) {
            accounts.removeAccount(String.valueOf(saved.getUserId()), 1);
        }
    }

    /**
     * Alice follows Bob from his home page while Bob's Peer listens for the fan notice; then the
     * app switches to Bob, whose fans list must show Alice.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void followFromHomePageShowsFollowerInFansList() throws Exception {
        Account a = register("Alice");
        Account b = register("Bob");
        login(a);
        // The Peer is opened before the tap so Bob's connection is logged in when the notice is
        // pushed; try-with-resources closes his socket before the app logs in as Bob.
        try (Peer bob = new Peer(b)) {
            Activity home = Robolectric.buildActivity(UserHomePageActivity.class,
                    userIntent(UserHomePageActivity.class, b)).setup().get();
            // Readability is checked before the tap and again after it, because the button's text
            // changes when the follow is made.
            AppHarness.assertReadable((TextView) home.findViewById(R.id.btn_followaction));
            AppHarness.tap(home, R.id.btn_followaction);
            // The button's label changes at once after the tap, so this assertion does not wait.
            assertEquals("已经关注", text(home, R.id.btn_followaction));
            AppHarness.assertReadable((TextView) home.findViewById(R.id.btn_followaction));
            // Bob's phone hears of the new fan.
            assertEquals("Alice关注了你", bob.awaitPush(SYS_NOTIF_PUSH, SysNotifPush.class).msg);
        }

        // login logs out first, so the app's session moves from Alice to Bob without a restart.
        login(b);
        openOwnList(FansListActivity.class, "Alice");
    }

    @Test
    public void followListShowsFollowedUser() throws Exception {
        // Unlike the home page test, the follow here goes through SocketManager rather than the
        // UI, so the list is checked without depending on the home page's button.
        Account a = register("Alice");
        Account b = register("Bob");
        login(a);
        // 200 is the state every successful reply in these tests is checked against.
        assertEquals(Long.valueOf(200), followInApp(a, b).state);

        Activity follows = openOwnList(FollowListActivity.class, "Bob");
        // Bob is not live: his row shows no 播放中.
        View row = AppHarness.shownRow((ListView) follows.findViewById(R.id.lv_follow_list), 0);
        assertFalse(row.findViewById(R.id.iv_playstate).isShown());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void friendRequestFromFansListReachesTheFan() throws Exception {
        // Alice's Peer follows Bob so that Alice is Bob's fan; Bob then asks her to be friends
        // from his fans list in the app.
        Account a = register("Alice");
        Account b = register("Bob");
        try (Peer alice = new Peer(a)) {
            follow(alice, a, b);
            login(b);
            Activity fans = openOwnList(FansListActivity.class, "Alice");

            // getChildAt(0) is the first laid-out child; after openOwnList has settled it is
            // Alice's row, as she is Bob's only fan.
            View row = ((ListView) fans.findViewById(R.id.lv_follow_list)).getChildAt(0);
            AppHarness.tap(row.findViewById(R.id.iv_followaction));
            // getLatestDialog returns the dialog most recently shown, here the one the tap opened.
            Dialog dialog = ShadowDialog.getLatestDialog();
            // shoot writes a screenshot under target/screens; native graphics mode lets the views
            // be drawn for it.
            AppHarness.shoot(fans, dialog, new File("target/screens/friend_request_dialog.png"));
            AppHarness.assertReadable(dialog);
            View panel = dialog.getWindow().getDecorView();
            // The dialog says what the words are for and how many fit, and its buttons' words stay on one line.
            assertTrue("the dialog has no title", views(panel, TextView.class).stream()
                    .anyMatch(text -> text.isShown() && "输入验证信息".equals(text.getText().toString())));
            // The first EditText in layout order is the note field.
            EditText note = views(panel, EditText.class).get(0);
            assertEquals("最多填写10个字符~", String.valueOf(note.getHint()));
            List<Button> buttons = views(panel, Button.class);
            // getLineCount relies on real text layout; a count above 1 fails with the button's
            // text in the message.
            for (Button button : buttons) {
                assertEquals(button.getText() + " wraps", 1, button.getLineCount());
            }
            // The text is set directly, without typing, and is the text Alice's push must carry.
            note.setText("hello");
            // The dialog's buttons: cancel, then confirm.
            AppHarness.tap(buttons.get(1));

            // Waits until Alice's Peer has kept a push of that type and parses the newest one.
            ReqFriendPush request = alice.awaitPush(REQ_FRIEND_PUSH, ReqFriendPush.class);
            assertEquals(Long.valueOf(b.userId), request.fromUserId);
            assertEquals("hello", request.msg);
            // The row's label appears only after the server's reply, so the test waits for it
            // rather than asserting at once.
            AppHarness.waitUntil(() -> row.findViewById(R.id.tv_topicaction).isShown());
            assertEquals("已发送", ((TextView) row.findViewById(R.id.tv_topicaction)).getText().toString());
            AppHarness.shoot(fans, new File("target/screens/user_rows.png"));
        }
    }

    @Test
    public void friendRequestFromFriendNewsReachesTheFriend() throws Exception {
        // Bob is logged in first because the adapter's request goes out over the app's connection
        // as the logged-in user.
        Account a = register("Alice");
        Account b = register("Bob");
        login(b);
        try (Peer alice = new Peer(a)) {
            // The news screen lists Alice for an album she subscribed to; Bob asks her to be friends.
            FriendNewsItem news = new FriendNewsItem();
            news.setUserId(a.userId);
            news.setNickname("Alice");
            // A bare FragmentActivity hosts a ListView with FriendListAdapter, so only the
            // adapter's row and its dialog are exercised, not the screen that normally owns them.
            Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            ListView list = new ListView(host);
            host.setContentView(list);
            // The adapter gets a mutable list of Object rows holding the one news item.
            list.setAdapter(new FriendListAdapter(new ArrayList<Object>(List.of(news)), host, null, 0));
            // The row's user action button opens the same request dialog as the fans list.
            AppHarness.tap(AppHarness.shownRow(list, 0).findViewById(R.id.btn_user_action));
            Dialog dialog = ShadowDialog.getLatestDialog();
            views(dialog.getWindow().getDecorView(), EditText.class).get(0).setText("hello");
            // As in the fans list dialog, index 1 among the buttons is confirm.
            AppHarness.tap(views(dialog.getWindow().getDecorView(), Button.class).get(1));

            assertEquals("hello", alice.awaitPush(REQ_FRIEND_PUSH, ReqFriendPush.class).msg);
        }
    }

    @Test
    public void friendsDeletePromptInFriendNewsDoesNotMoveToAnotherFriendOnScrolling() throws Exception {
        // The user ids below belong to no registered account; only the adapter's views are
        // checked, so nothing is sent for them.
        login(register("Bob"));
        List<Object> friends = new ArrayList<Object>();
        // Thirteen rows, so that a scroll of two row heights takes the first row out of sight and
        // its view can be reused for a lower row.
        for (int i = 1; i <= 13; i++) {
            FriendNewsItem news = new FriendNewsItem();
            news.setUserId(1000000 + i);
            news.setNickname("Friend " + i);
            // Friend state 2 is set on every row; the prompt check taps the first row's button and
            // expects the delete prompt to show.
            news.setFriendState(2L);
            friends.add(news);
        }
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ListView list = new ListView(host);
        host.setContentView(list);
        list.setAdapter(new FriendListAdapter(friends, host, null, 0));
        // Scrolled down, the first friend's view is reused for a friend further down, whose row shows no prompt.
        assertDeletePromptStaysWithTheFirstRowOnScrolling(list);
    }

    @Test
    public void friendRequestIsAcceptedInNewFriends() throws Exception {
        Account a = register("Alice");
        Account b = register("Bob");
        login(b);
        try (Peer alice = new Peer(a)) {
            // Alice's request is type 0 with the note "hi"; the app is logged in as Bob, so the
            // push goes to the app's connection.
            alice.request(FRIEND, new FriendReq.Builder().userId(a.userId).otherUserId(b.userId).type(0L).msg("hi")
                    .build(), FriendResp.class);
            // The push reaches the app's connection, which stores the request.
            FriendRequestDao requests = new FriendRequestDao(RuntimeEnvironment.getApplication());
            // Opening the screen before the request is stored would show an empty list, so the
            // test polls the DAO until it holds a request.
            AppHarness.waitUntil(() -> !requests.selectFriendRequestList(1, 15).isEmpty());

            Activity newFriends = Robolectric.buildActivity(FriendIsAgreeActivity.class).setup().get();
            // The screen loads its rows after start-up, so the name is awaited, then the note is
            // checked on the same screen.
            AppHarness.waitUntil(() -> AppHarness.texts(newFriends).contains("Alice"));
            assertTrue(AppHarness.texts(newFriends).contains("hi"));
            // findViewById returns the first button with that id, the one on the single request's
            // row.
            AppHarness.tap(newFriends, R.id.btnCircleJoin);

            // Accepting makes the server push to Alice; acpUserId must name Bob.
            AcpFriendPush accepted = alice.awaitPush(ACP_FRIEND_PUSH, AcpFriendPush.class);
            assertEquals(Long.valueOf(b.userId), accepted.acpUserId);
            // The row's label changes to the accepted label once the server's reply is handled.
            AppHarness.waitUntil(() -> AppHarness.texts(newFriends).contains("已同意"));
        }
    }

    @Test
    public void friendRequestAndCommentSentWhileSignedOutShowAfterSignIn() throws Exception {
        Account a = register("Alice");
        Account b = register("Bob");
        // Both users act from Peers while the app is logged out, since startServer logged it out
        // and no login has happened yet.
        try (Peer alice = new Peer(a); Peer bob = new Peer(b)) {
            // The voice is released first because comment looks up Bob's newest voice through the
            // list of his voices.
            release(bob, "Night talk");
            alice.request(FRIEND, new FriendReq.Builder().userId(a.userId).otherUserId(b.userId).type(0L).msg("hi")
                    .build(), FriendResp.class);
            comment(alice, b, "Good night");
        }
        login(b);
        Activity main = Robolectric.buildActivity(MainPagerActivity.class).setup().get();
        // The main pager pulls what arrived while Bob was signed out.
        FriendRequestDao requests = new FriendRequestDao(RuntimeEnvironment.getApplication());
        AppHarness.waitUntil(() -> !requests.selectFriendRequestList(1, 15).isEmpty());
        // The square tab builds the news views; the new-friend entry is looked up only once it
        // exists.
        AppHarness.tap(main, R.id.lv_square);
        AppHarness.waitUntil(() -> main.findViewById(R.id.rl_new_friend) != null);
        AppHarness.tap(main, R.id.rl_new_friend);
        // next returns the activity main started; the test then taps main again for the second
        // screen.
        Activity newFriends = AppHarness.next(main);
        AppHarness.waitUntil(() -> AppHarness.texts(newFriends).contains("Alice"));
        AppHarness.tap(main, R.id.rl_relative_to_me);
        Activity notices = AppHarness.next(main);
        // The notice joins the commenter's nickname, a fixed phrase and the comment text.
        AppHarness.waitUntil(() -> AppHarness.texts(notices).contains("Alice评论了你的声音Good night"));
    }

    @Test
    public void commentSentWhileSignedOutShowsAfterSignInBehindOneFromAUserWithNoNickname() throws Exception {
        Account a = register("Alice");
        Account b = register("Bob");
        // An empty nickname is accepted at registration; this user's comment is sent first, so it
        // is the earlier notice of the two.
        Account nameless = register("");
        try (Peer alice = new Peer(a); Peer bob = new Peer(b); Peer other = new Peer(nameless)) {
            release(bob, "Night talk");
            // Both comments go on Bob's newest voice, which is the one just released.
            comment(other, b, "First");
            comment(alice, b, "Good night");
        }
        login(b);
        Activity main = Robolectric.buildActivity(MainPagerActivity.class).setup().get();
        AppHarness.tap(main, R.id.lv_square);
        AppHarness.waitUntil(() -> main.findViewById(R.id.rl_relative_to_me) != null);
        AppHarness.tap(main, R.id.rl_relative_to_me);
        Activity notices = AppHarness.next(main);
        // Alice's notice must appear even though an earlier notice has no nickname to show.
        AppHarness.waitUntil(() -> AppHarness.texts(notices).contains("Alice评论了你的声音Good night"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void homePageShowsVoicesWithTitlesAndAlbums() throws Exception {
        Account a = register("Alice");
        Account b = register("Bob");
        try (Peer bob = new Peer(b)) {
            release(bob, "Morning talk");
            // A synced draft comes without a name and stays private to Bob.
            release(bob, "");
        }
        // The app has no request that makes albums: the server's own call stands in for the album editor.
        Object backend = AppHarness.backend();
        // The class is loaded with the backend object's class loader, so its createAlbum accepts
        // that very object; the static method is called with a null target.
        Class.forName("standin.DiscoverJobs", true, backend.getClass().getClassLoader())
                .getMethod("createAlbum", backend.getClass(), long.class, String.class)
                .invoke(null, backend, b.userId, "Bob's stories");
        login(a);

        Activity home = Robolectric.buildActivity(UserHomePageActivity.class,
                userIntent(UserHomePageActivity.class, b)).setup().get();
        AppHarness.waitUntil(() -> AppHarness.texts(home).contains("Morning talk"));
        // Alice is counted the voices she is shown.
        assertEquals("1", text(home, R.id.tv_audionum));
        // The voice tab, shown first, is marked in words a user can read.
        AppHarness.assertReadable((TextView) home.findViewById(R.id.tv_audiotext));
        AppHarness.assertReadable((TextView) home.findViewById(R.id.tv_audionum));
        AppHarness.shoot(home, new File("target/screens/user_home.png"));
        // The album tab replaces the voice list with albums, so the voice title must be gone once
        // the album shows.
        AppHarness.tap(home, R.id.layout_albumlayout);
        AppHarness.waitUntil(() -> AppHarness.texts(home).contains("Bob's stories"));
        assertFalse(AppHarness.texts(home).contains("Morning talk"));
        // unusable returns a list of problems it finds under the list view; an empty list is
        // expected.
        assertEquals(new ArrayList<String>(), AppHarness.unusable(home.findViewById(R.id.lv_userhomelist)));
    }

    @Test
    public void recommendedUserIsFollowedFromFindFriends() throws Exception {
        Account a = register("Alice");
        register("Bob");
        login(a);
        // The mine tab's "add friend": users Alice does not follow, the most followed first.
        Activity find = Robolectric.buildActivity(FindFriendActivity.class, ownUserIntent(FindFriendActivity.class)).setup().get();
        AppHarness.waitUntil(() -> AppHarness.texts(find).contains("Bob"));
        View row = AppHarness.shownRow((ListView) find.findViewById(R.id.lv_findfriend_suggest), 0);
        // The join button is tapped; its joined label, a separate view in the row, is expected to
        // read the followed label at once.
        AppHarness.tap(row.findViewById(R.id.btnCircleJoin));
        assertEquals("已关注", ((TextView) row.findViewById(R.id.btnCircleJoined)).getText().toString());

        // The follow is sent from a thread of its own: the server's store shows Alice's one follow.
        AppHarness.waitUntil(() -> serverList(a, "follows").size() == 1);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newUserRecommendationsListHotUsersAndSwitchToRadiosAndAlbums() throws Exception {
        Account a = register("Alice");
        Account b = register("Bob");
        // The album is made through DiscoverJobsTest.createAlbum and its albumId field read by
        // reflection, then unboxed for the later check.
        long talks = (Long) AppHarness.field(DiscoverJobsTest.createAlbum(b.userId, "Bob's Talks"), "albumId");
        login(a);
        // As the set-password screen starts it once a third-party account has bound its phone.
        Intent bound = new Intent(RuntimeEnvironment.getApplication(), NewUserRecommendActivity.class)
                .putExtra("isThrid", true).putExtra("isBinding", true);
        Activity recommend = Robolectric.buildActivity(NewUserRecommendActivity.class, bound).setup().get();
        AppHarness.waitUntil(() -> AppHarness.texts(recommend).contains("Bob"));
        AppHarness.tap(recommend, R.id.tv_tab_radio);
        // Fragment changes are committed on a later turn of the main looper, so the test waits
        // until a visible RadioStationRecommendFragment exists.
        AppHarness.waitUntil(() -> ((FragmentActivity) recommend).getSupportFragmentManager().getFragments().stream()
                .anyMatch(page -> page instanceof RadioStationRecommendFragment && page.isVisible()));
        AppHarness.assertReadable(recommend, R.id.tv_tab_user, R.id.tv_tab_radio, R.id.tv_tab_album);
        AppHarness.shoot(recommend, new File("target/screens/new_user_recommend.png"));
        // 热门专辑 lists the server's albums, and 加入 subscribes to one.
        AppHarness.tap(recommend, R.id.tv_tab_album);
        AppHarness.waitUntil(() -> AppHarness.texts(recommend).contains("Bob's Talks"));
        // findFirst().get() throws if no HotAlbumRecommendFragment was added, which fails the test
        // at this line.
        View albums = ((FragmentActivity) recommend).getSupportFragmentManager().getFragments().stream()
                .filter(page -> page instanceof HotAlbumRecommendFragment).findFirst().get().getView();
        AppHarness.tap(AppHarness.shownRow((ListView) albums.findViewById(R.id.lv_searchlist), 0)
                .findViewById(R.id.btnsubscriptionJoinRecommended));
        // The subscription is sent in the background, so the test waits until Alice's stored
        // subscriptions contain the album's id.
        AppHarness.waitUntil(() -> serverList(a, "subscribeAlbums").contains(talks));
    }

    @Test
    public void friendListShowsFriendAndDeletesTheFriendship() throws Exception {
        Account a = register("Alice");
        Account b = register("Bob");
        // The friendship is made over Peers before the app logs in, so the app learns of it
        // through its own friend sync.
        befriend(a, b);
        login(a);

        Activity friends = openOwnList(FriendListActivity.class, "Bob");
        // The friend's mark shows the delete button; the deletion is confirmed.
        View row = AppHarness.shownRow((ListView) friends.findViewById(R.id.lv_follow_list), 0);
        // The first tap shows the delete button, the second asks, and the dialog's confirm button
        // sends the deletion.
        AppHarness.tap(row.findViewById(R.id.iv_followaction));
        AppHarness.tap(row.findViewById(R.id.btn_sreach_toast));
        AppHarness.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialogconfirm));
        // The deletion reaches the server asynchronously, so the test waits until Bob's id leaves
        // Alice's stored friends.
        AppHarness.waitUntil(() -> !serverList(a, "friends").contains(b.userId));
    }

    @Test
    public void friendsDeletePromptInVoiceLikersDoesNotMoveToAnotherLikerOnScrolling() throws Exception {
        Account a = register("Alice");
        Account b = register("Bob");
        befriend(a, b);
        List<Long> likers = new ArrayList<Long>();
        // Bob is added first, so he is row 0 of the likers list, ahead of twelve registered
        // likers.
        likers.add(b.userId);
        for (int i = 1; i <= 12; i++) {
            likers.add(register("Liker " + i).userId);
        }
        AudioItem voice = new AudioItem();
        try (Peer bob = new Peer(b)) {
            release(bob, "Liked Voice");
            voice.setVoiceId(newestVoiceId(bob, b));
        }
        // The likers are written straight into the server's stored voice, holding the backend
        // object's monitor while the list is changed.
        synchronized (AppHarness.backend()) {
            // The voices map is keyed by voice id; likeUserIds is the stored voice's list of
            // likers.
            Object stored = ((Map<?, ?>) AppHarness.field(AppHarness.backend(), "voices")).get(voice.getVoiceId());
            ((List<Long>) AppHarness.field(stored, "likeUserIds")).addAll(likers);
        }
        login(a);

        // The player's likers list: Bob's friend mark opens his delete prompt.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayAudio_LaudUserListActivity.class)
                .putExtra("audio", voice);
        Activity likes = Robolectric.buildActivity(PlayAudio_LaudUserListActivity.class, intent).setup().get();
        ListView list = (ListView) likes.findViewById(R.id.lv_lauduserlist);
        AppHarness.waitUntil(() -> AppHarness.texts(likes).contains("Bob"));
        // Scrolled down, Bob's row goes up out of sight and its view is reused for a liker further down:
        // no liker shown has a prompt to delete a friend.
        assertDeletePromptStaysWithTheFirstRowOnScrolling(list);
    }

    /** Taps the first row's friend mark, which shows its delete prompt, then scrolls it out of sight: no shown row has a prompt. */
    private static void assertDeletePromptStaysWithTheFirstRowOnScrolling(ListView list) throws Exception {
        // Precondition: row 0 is a friend's row with a user action button and a delete prompt
        // button, as in the two callers.
        View row = AppHarness.shownRow(list, 0);
        AppHarness.tap(row.findViewById(R.id.btn_user_action));
        assertTrue(row.findViewById(R.id.btn_toast).isShown());
        // With rows 100 pixels tall, say, the list scrolls by 200, taking the first two rows out
        // of sight so their views may be reused below.
        list.scrollListBy(2 * row.getHeight());
        // Every child still attached after the scroll is checked, reused views included.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertFalse(list.getChildAt(i).findViewById(R.id.btn_toast).isShown());
        }
    }

    @Test
    public void friendSearchFindsUserWhoIsNotLiveWithoutLiveMark() throws Exception {
        Account a = register("Alice");
        // The nickname is built before register increments lastPhone again, so it carries the
        // number used for Alice's phone; with Alice's phone ending in 01234568 it reads
        // Quiet1234568.
        Account b = register("Quiet" + lastPhone);
        login(a);
        Activity search = Robolectric.buildActivity(SearchFriendActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_serachkey)).setText(b.nickname);
        AppHarness.tap(search, R.id.btn_searchstart);
        // count leaves out header and footer views, so 1 means a single matching user.
        AppHarness.waitUntil(() -> count(search, R.id.plv_searchfriend_list) == 1);
        View row = AppHarness.shownRow((ListView) search.findViewById(R.id.plv_searchfriend_list), 0);
        assertEquals(b.nickname, ((TextView) row.findViewById(R.id.tv_username)).getText().toString());
        // A user who is not live gets no live mark in the search row.
        assertFalse(row.findViewById(R.id.iv_playstate).isShown());
    }

    @Test
    public void letterFromConversationReachesFriend() throws Exception {
        Account[] friends = loggedInFriends();
        try (Peer bob = new Peer(friends[1])) {
            // The news tab's "send a letter": the friend list, then a friend.
            Activity letter = letterToFriend("Bob");
            // The friend list, opened as a picker, starts the conversation screen rather than the
            // friend's home page.
            assertTrue(letter instanceof PrivateLetterDetailsActivity);

            ((EditText) letter.findViewById(R.id.ed_commenttext)).setText("Hello Bob");
            AppHarness.tap(letter.findViewById(R.id.iv_sendcomment));

            // Bob's Peer must be pushed the letter with its text and Alice as sender.
            PrivateMsgPush received = bob.awaitPush(PRIVATE_MSG_PUSH, PrivateMsgPush.class);
            assertEquals("Hello Bob", received.msgContent);
            assertEquals(Long.valueOf(friends[0].userId), received.fromUserId);
            AppHarness.waitUntil(() -> AppHarness.texts(letter).contains("Hello Bob"));
            // The sent letter shows in the conversation, labelled with the sender's nickname, not her account.
            AppHarness.waitUntil(() -> AppHarness.texts(letter).contains("Alice"));
            // The account's phone number must not stand in for the nickname anywhere on the
            // screen.
            assertFalse(AppHarness.texts(letter).contains(friends[0].phone));
        }
    }

    @Test
    public void twoLettersSentBeforeTheFirstReplyAreEachStored() throws Exception {
        Account[] friends = loggedInFriends();
        List<String> stored = new ArrayList<String>();
        // Each success records the letter's text and each failure its message, so a failure shows
        // in the assertion's message.
        PrivateLetterSendInterface sent = new PrivateLetterSendInterface() {
            public void success(LetterMessage letter) { stored.add(letter.getMessage()); }
            public void failed(String msg) { stored.add(msg); }
            public void loading() { }
        };
        PrivateLetterSendModel model = new PrivateLetterSendModel();
        // The model is driven directly, without the conversation screen, to send to Bob's id.
        model.sendLetter("One", null, friends[1].userId, 0, 0, sent);
        // The first goes out (the socket keeps only the newest unsent request of a type), its reply not yet handled.
        shadowOf(Looper.getMainLooper()).idle();
        model.sendLetter("Two", null, friends[1].userId, 0, 0, sent);
        AppHarness.waitUntil(() -> stored.size() == 2);
        // Both texts must be among the stored results; the order they arrive in is not checked.
        assertTrue(stored.toString(), stored.contains("One") && stored.contains("Two"));
    }

    @Test
    public void reopenedConversationReadsAsItDidWhileOpen() throws Exception {
        Account[] friends = loggedInFriends();
        // The news tab keeps the letters that reach the app.
        AppHarness.tap(Robolectric.buildActivity(MainPagerActivity.class).setup().get(), R.id.lv_square);
        try (Peer bob = new Peer(friends[1])) {
            Activity letter = letterToFriend("Bob");
            EditText input = (EditText) letter.findViewById(R.id.ed_commenttext);
            for (String text : new String[] {"One", "Two"}) {
                input.setText(text);
                // Each letter is awaited before the next is typed, so the two go out one after the
                // other.
                AppHarness.tap(letter.findViewById(R.id.iv_sendcomment));
                // The input empties once the letter is sent and shown.
                AppHarness.waitUntil(() -> input.getText().length() == 0);
            }
            // Bob replies from his Peer; the app is logged in as Alice, so the push reaches the
            // open conversation.
            bob.request(SEND_MSG, new SendPrivateMsgReq.Builder().fromUserId(friends[1].userId).toUserId(friends[0].userId)
                    .msgType(0L).msgContent("Three").msgLength(0L).build(), SendPrivateMsgResp.class);
            AppHarness.waitUntil(() -> AppHarness.texts(letter).contains("Three"));
            // The texts are captured while the conversation is open, then compared with the
            // reopened screen in content and order.
            List<String> shown = AppHarness.texts(letter);
            letter.finish();

            Activity again = letterToFriend("Bob");
            AppHarness.waitUntil(() -> AppHarness.texts(again).contains("Three"));
            assertEquals(shown, AppHarness.texts(again));
        }
    }

    @Test
    public void letterFromFriendShowsInOpenConversation() throws Exception {
        Account a = register("Alice");
        Account b = register("Bob");
        befriend(a, b);
        login(b);
        // The conversation is opened before Alice writes, with participant_uid naming Alice, so
        // the letter must reach the screen while it is open.
        Activity letter = Robolectric.buildActivity(PrivateLetterDetailsActivity.class,
                userIntent(PrivateLetterDetailsActivity.class, a).putExtra("participant_uid", a.userId)).setup().get();
        try (Peer alice = new Peer(a)) {
            alice.request(SEND_MSG, new SendPrivateMsgReq.Builder().fromUserId(a.userId).toUserId(b.userId)
                    .msgType(0L).msgContent("Hi Bob").msgLength(0L).build(), SendPrivateMsgResp.class);
            AppHarness.waitUntil(() -> AppHarness.texts(letter).contains("Hi Bob"));
        }
    }

    @Test
    public void sharedVoiceLetterShowsAndOpensTheVoice() throws Exception {
        Account a = register("Alice");
        Account b = register("Bob");
        befriend(a, b);
        login(b);
        Activity letter = Robolectric.buildActivity(PrivateLetterDetailsActivity.class,
                userIntent(PrivateLetterDetailsActivity.class, a).putExtra("participant_uid", a.userId)).setup().get();
        try (Peer alice = new Peer(a)) {
            release(alice, "Night talk");
            // A shared voice (type 3) is sent as the voice's id.
            alice.request(SEND_MSG, new SendPrivateMsgReq.Builder().fromUserId(a.userId).toUserId(b.userId).msgType(3L)
                    .msgContent(String.valueOf(newestVoiceId(alice, a))).msgLength(0L).build(), SendPrivateMsgResp.class);
            AppHarness.waitUntil(() -> AppHarness.texts(letter).contains("Night talk"));
        }
        AppHarness.tap(letter, R.id.layout_letter_others_shared_audio);
        // getNextStartedActivity returns the intent the tap started.
        Intent play = shadowOf(letter).getNextStartedActivity();
        assertEquals(AudioPlayActivity.class.getName(), play.getComponent().getClassName());
        // The voice is passed on as an AudioItem under the audio extra, carrying the title shown
        // in the letter.
        assertEquals("Night talk", ((AudioItem) play.getSerializableExtra("audio")).getTitle());
    }

    @Test
    public void letterSentWhileOfflineIsPulledIntoNewsTab() throws Exception {
        Activity main = newsTabWithLetterFromAlice("While you were out");
        // Alice is not in Bob's friend list: the conversation takes her name from her profile.
        AppHarness.waitUntil(() -> AppHarness.texts(main).contains("Alice"));
        // A touch on the conversation opens it.
        AppHarness.hold(conversation(main).findViewById(R.id.tv_lettercontent), 100);
        Activity letter = AppHarness.next(main);
        // next returns the screen started from main, which must be the conversation.
        assertTrue(letter instanceof PrivateLetterDetailsActivity);
        AppHarness.waitUntil(() -> AppHarness.texts(letter).contains("While you were out"));
    }

    @Test
    public void pulledLettersReachTheCallbackOnTheMainThread() throws Exception {
        login(register("Bob"));
        // Callbacks may run on another thread while the test thread reads the list, so a
        // copy-on-write list avoids concurrent modification.
        List<Thread> threads = new CopyOnWriteArrayList<Thread>();
        // The pull asks for the logged-in user's letters with true as its second argument.
        PrivateLetterPushModel.getInstance().loadLetters(AppApplication.loginUser.getUserId(), true, new PrivateLetterCallback() {
            public void success(List<ConversationItem> items) { threads.add(Thread.currentThread()); }
            public void uptateSuccess() { threads.add(Thread.currentThread()); }
            public void update(List<ConversationItem> items) { }
            public void failed(String error) { }
        });
        // Waits until two calls were recorded, such as a success and an update success, or two of
        // either.
        AppHarness.waitUntil(() -> threads.size() >= 2);
        for (Thread thread : threads) {
            // Every recorded call must have run on the main looper's thread.
            assertEquals(Looper.getMainLooper().getThread(), thread);
        }
    }

    @Test
    public void conversationIsDeletedFromNewsTab() throws Exception {
        Activity main = newsTabWithLetterFromAlice("Soon gone");
        // The slide layout's tap deletes the conversation and shows a toast with the fixed deleted
        // text.
        AppHarness.tap(conversation(main).findViewById(R.id.slidedeletelayout));
        AppHarness.waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // The list shows the change once it is laid out again.
        AppHarness.waitUntil(() -> !AppHarness.texts(main).contains("Soon gone"));
    }

    @Test
    public void heldRecordButtonSendsAnMp3LetterToFriend() throws Exception {
        try (Peer bob = new Peer(loggedInFriends()[1])) {
            Activity letter = letterToFriend("Bob");
            // The microphone icon turns the input into the record button, held for three seconds; Robolectric's AudioRecord
            // answers each read at once with a full buffer of silence, which LAME still encodes into frames.
            AppHarness.tap(letter, R.id.iv_changecommenttype);
            AppHarness.hold(letter.findViewById(R.id.btn_recordbutton), 3000);

            PrivateMsgPush received = bob.awaitPush(PRIVATE_MSG_PUSH, PrivateMsgPush.class);
            // Type 1 is a voice letter; its content must decode as MP3 data.
            assertEquals(Long.valueOf(1), received.msgType);
            AppHarness.assertMp3(received.msgContent);
        }
    }

    @Test
    public void systemNoticesShowNewFan() throws Exception {
        Account a = register("Alice");
        Account b = register("Bob");
        login(b);
        Activity notices = Robolectric.buildActivity(SystemNoticeActivity.class).setup().get();
        // idle lets the screen's start-up work run before the follow arrives, so the notice
        // reaches an already loaded list.
        AppHarness.idle(500);
        try (Peer alice = new Peer(a)) {
            follow(alice, a, b);
            AppHarness.waitUntil(() -> AppHarness.texts(notices).contains("Alice关注了你"));
        }
        // The first notice is the list's first row: a tap on it reads that notice.
        ListView list = (ListView) notices.findViewById(R.id.delete_listview);
        // The click is made with position 0 and id 0; the test passes if reading the notice does
        // not throw.
        list.performItemClick(AppHarness.shownRow(list, 0), 0, 0);
    }

    @Test
    public void pushedGroupAcceptanceOpensTheAcceptedGroup() throws Exception {
        Account host = register("Host");
        Account asker = register("Asker");
        login(asker);
        Activity notices = Robolectric.buildActivity(SystemGroupNoticeActivity.class).setup().get();
        AppHarness.idle(500);
        // Declared outside the try so the id is still known after the host's Peer is closed.
        long groupId;
        try (Peer master = new Peer(host)) {
            // groupJoinAudit 1 makes joining wait for the host's decision, which the test then
            // makes.
            groupId = master.request(GROUP_CREATE, new CreateGroupReq.Builder().userId(host.userId).groupName("Quiet Room")
                    .groupJoinAudit(1L).build(), CreateGroupResp.class).result.groupId;
            Reply applied = new Reply();
            // The application goes out over the app's socket as the logged-in asker, encoded by
            // hand with the raw request code.
            SocketManager.getInstance(RuntimeEnvironment.getApplication()).sendRequest(GROUP_APPLY,
                    new GroupApplyReq.Builder().userId(asker.userId).groupId(groupId).msg("Let me in").build().toByteArray(), applied);
            // Reply.await blocks until the reply arrives and parses it, so the apply is stored
            // before the host deals with it.
            applied.await(GroupApplyResp.class);
            // acpStatus 1 accepts the asker; the server then pushes the acceptance to the app's
            // connection.
            master.request(GROUP_APPLY_DEAL, new GroupApplyDealReq.Builder().userId(host.userId).groupId(groupId)
                    .applyUserId(asker.userId).acpStatus(1L).build(), GroupApplyDealResp.class);
            AppHarness.waitUntil(() -> AppHarness.texts(notices).contains("群主已同意你加入群组“Quiet Room”"));
        }
        // The pushed acceptance opens the group it names.
        ListView list = (ListView) notices.findViewById(R.id.delete_listview);
        list.performItemClick(AppHarness.shownRow(list, 0), 0, 0);
        Intent group = shadowOf(notices).getNextStartedActivity();
        // The started intent must carry a GroupInfo under group whose id is the created group.
        assertEquals(groupId, ((GroupInfo) group.getSerializableExtra("group")).getGroupId());
    }

    @Test
    public void mineNoticesShowCommentOnOwnVoice() throws Exception {
        Account a = register("Alice");
        Account b = register("Bob");
        login(a);
        // An array of one lets the Published callback set the flag from its thread.
        boolean[] published = new boolean[1];
        // The voice is published from the app as Alice, with a loopback address, the title My talk
        // and length 30.
        new VoiceUploadModel(RuntimeEnvironment.getApplication(), new AppHarness.Published(published)).uploadVoiceWithPics(
                null, null, "http://127.0.0.1/talk.mp3", 0L, "My talk", 30, "", new ArrayList<String>(), false, 1);
        AppHarness.waitUntil(() -> published[0]);

        Activity notices = Robolectric.buildActivity(MineNoticeManageActivity.class).setup().get();
        try (Peer bob = new Peer(b)) {
            // comment looks up Alice's newest voice from Bob's Peer and comments on it.
            comment(bob, a, "Nice one");
            AppHarness.waitUntil(() -> AppHarness.texts(notices).contains("Bob评论了你的声音Nice one"));
        }
    }

    @Test
    public void radioNoticesShowNewVoiceOfFollowedUser() throws Exception {
        Account a = register("Alice");
        Account b = register("Bob");
        login(a);
        // The follow goes out over the app's connection, so Alice is a follower before Bob
        // publishes.
        followInApp(a, b);

        Activity radio = Robolectric.buildActivity(RadioNoticeActivity.class).setup().get();
        // idle lets the notice screen load before Bob publishes, so the notice reaches the open
        // list.
        AppHarness.idle(500);
        try (Peer bob = new Peer(b)) {
            release(bob, "Evening show");
            AppHarness.waitUntil(() -> AppHarness.texts(radio).contains("Evening show"));
            // count leaves out header and footer views, so 1 means the release produced one notice
            // row.
            assertEquals(1, count(radio, R.id.delete_listview));
        }
        // Bob is not live: the notice shows no live mark. The notice opens the home page of the voice's owner.
        ListView list = (ListView) radio.findViewById(R.id.delete_listview);
        assertFalse(AppHarness.shownRow(list, 0).findViewById(R.id.iv_live_state).isShown());
        list.performItemClick(AppHarness.shownRow(list, 0), 0, 0);
        Intent home = shadowOf(radio).getNextStartedActivity();
        // The started intent must carry a UserInfo under user whose id is Bob's.
        assertEquals(b.userId, ((UserInfo) home.getSerializableExtra("user")).getUserId());
    }

    @Test
    public void trendsShowVoiceOfFollowedUser() throws Exception {
        Account a = register("Alice");
        Account b = register("Bob");
        login(b);
        // Bob publishes through the harness while the app is logged in as him, then the app moves
        // to Alice, who follows him.
        AppHarness.publishRecording(AppHarness.mp3File(), "Morning talk");
        login(a);
        followInApp(a, b);

        Activity main = Robolectric.buildActivity(MainPagerActivity.class).setup().get();
        AppHarness.tap(main, R.id.lv_trends);
        AppHarness.waitUntil(() -> AppHarness.texts(main).contains("Morning talk"));
        // The first trends row's play-state view must play the MP3 the server serves.
        AppHarness.assertPlaysServedMp3(AppHarness.shownRow((ListView) main.findViewById(R.id.trendsFollowList), 0).findViewById(R.id.iv_paly_state));
    }

    @Test
    public void followingOneselfIsNeitherOfferedNorAccepted() throws Exception {
        Account a = register("Alice");
        login(a);
        // "Mine" opens the own home page: no follow or letter bar.
        Intent own = ownUserIntent(UserHomePageActivity.class);
        Activity home = Robolectric.buildActivity(UserHomePageActivity.class, own).setup().get();
        // The own home page hides its bottom bar, so neither follow nor letter is offered.
        assertEquals(View.GONE, home.findViewById(R.id.userhomebottomlayout).getVisibility());

        // The follow model warns and the server refuses.
        UserInfo self = new UserInfo();
        self.setUserId(a.userId);
        String[] error = new String[1];
        // onSuccess would write followed into the array, which then fails the final assertion.
        new FollowModel(home).follow(a.userId, self, new FollowModel.FollowCallback() {
            @Override
            public void onError(String message) {
                error[0] = message;
            }

            @Override
            public void onSuccess() {
                error[0] = "followed";
            }
        });
        // The toast is asserted before any wait, so it must be shown on the calling thread.
        assertEquals("不能关注自己哦~", ShadowToast.getTextOfLatestToast());
        AppHarness.waitUntil(() -> error[0] != null);
        // The error text passed to onError must match the toast.
        assertEquals("不能关注自己哦~", error[0]);
    }

    @Test
    public void followOnPageOfOwnAccountIsRefusedAndReverted() throws Exception {
        Account a = register("Alice");
        Account b = register("Bob");
        login(b);
        Activity home = Robolectric.buildActivity(UserHomePageActivity.class,
                userIntent(UserHomePageActivity.class, a)).setup().get();
        // The account becomes the page's user while the page, with its follow bar, stays open.
        login(a);
        AppHarness.tap(home, R.id.btn_followaction);
        AppHarness.waitUntil(() -> "不能关注自己哦~".equals(ShadowToast.getTextOfLatestToast()));
        // The refused follow leaves the button on its unfollowed label and the fan count, with its
        // two spaces, at 0.
        assertEquals("关注", text(home, R.id.btn_followaction));
        assertEquals("粉丝  0", text(home, R.id.btn_fansnum));
    }

    @Test
    public void emptyLetterAndLetterToStrangerAreNotSent() throws Exception {
        Account a = register("Alice");
        Account b = register("Bob");
        Account c = register("Carol");
        befriend(a, b);
        login(a);
        try (Peer bob = new Peer(b); Peer carol = new Peer(c)) {
            Activity letter = letterToFriend("Bob");
            EditText input = (EditText) letter.findViewById(R.id.ed_commenttext);
            // Blank input is cleared by the send tap without a letter being sent.
            input.setText("   ");
            AppHarness.tap(letter.findViewById(R.id.iv_sendcomment));
            assertEquals("", input.getText().toString());

            // Carol's home page offers a letter, but she is not a friend.
            Activity home = Robolectric.buildActivity(UserHomePageActivity.class,
                    userIntent(UserHomePageActivity.class, c)).setup().get();
            AppHarness.tap(home, R.id.btn_sendletter);
            // next returns the letter screen the home page started.
            Activity stranger = AppHarness.next(home);
            ((EditText) stranger.findViewById(R.id.ed_commenttext)).setText("Hi Carol");
            AppHarness.tap(stranger.findViewById(R.id.iv_sendcomment));
            // The toast text is compared in full.
            assertEquals("你还不是TA好友，请先发送加好友请求，对方通过后才能聊天", ShadowToast.getTextOfLatestToast());

            // idle gives any letter time to arrive before the two pushes are checked.
            AppHarness.idle(1000);
            // push returns null when the Peer kept no push of that type.
            assertNull(bob.push(PRIVATE_MSG_PUSH));
            assertNull(carol.push(PRIVATE_MSG_PUSH));
        }
    }

    @Test
    public void repeatedFriendRequestCountsAsSent() throws Exception {
        Account a = register("Alice");
        Account b = register("Bob");
        try (Peer alice = new Peer(a)) {
            follow(alice, a, b);
            login(b);
            Activity fans = openOwnList(FansListActivity.class, "Alice");
            // Bob has asked already (from another screen) while the list still offers the request.
            Reply asked = new Reply();
            SocketManager.getInstance(fans).friendOperate(b.userId, a.userId, 0L, "hi", asked);
            asked.await(FriendResp.class);
            alice.awaitPush(REQ_FRIEND_PUSH, ReqFriendPush.class);

            View row = ((ListView) fans.findViewById(R.id.lv_follow_list)).getChildAt(0);
            AppHarness.tap(row.findViewById(R.id.iv_followaction));
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The dialog's confirm button, index 1, sends the repeated request.
            AppHarness.tap(views(dialog.getWindow().getDecorView(), Button.class).get(1));

            AppHarness.waitUntil(() -> row.findViewById(R.id.tv_topicaction).isShown());
            // After the row's label shows, Alice must have received just the one request push.
            assertEquals(1, alice.pushCount(REQ_FRIEND_PUSH));
        }
    }

    // ---- helpers ----

    /** A registered user: its account and id. */
    private static final class Account {
        /**
         * The phone number the account registered and logs in with.
         */
        final String phone;
        final String nickname;
        final long userId;

        Account(String phone, String nickname, long userId) {
            this.phone = phone;
            this.nickname = nickname;
            this.userId = userId;
        }
    }

    /** Registers a new phone account through the app's socket. */
    private static Account register(String nickname) throws Exception {
        // For example, with lastPhone at 1234567 the increment gives 1234568, formatted to eight
        // digits as 01234568, so the phone is 13701234568.
        String phone = "137" + String.format("%08d", ++lastPhone % 100000000);
        // Registers through the app's socket with the shared password.
        RegisterResp resp = AppHarness.register(phone, nickname, PASSWORD);
        assertEquals(Long.valueOf(200), resp.state);
        // The user id comes from the registration reply.
        return new Account(phone, nickname, resp.userId);
    }

    /** Logs the app out (as each test starts) and in as the account through the login screen. */
    private static void login(Account account) throws Exception {
        // Logging out first makes every login start from the same state, whatever user was logged
        // in.
        AppHarness.logOut();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(account.phone);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(PASSWORD);
        AppHarness.tap(login, R.id.btn_login_submit);
        // The login screen finishes once the login succeeds, so its finishing marks the end of the
        // login.
        AppHarness.waitUntil(() -> login.isFinishing());
        // The logged-in user must be the account's id, so a failed login fails here.
        assertEquals(account.userId, AppApplication.loginUser.getUserId());
    }

    /** Alice writes to Bob while he is out; Bob logs in and opens the news tab, which shows the letter. */
    private static Activity newsTabWithLetterFromAlice(String text) throws Exception {
        Account a = register("Alice");
        Account b = register("Bob");
        // Pulls ask for what is newer than the second of the last pull, which an earlier test may have made.
        Thread.sleep(1100);
        // The Peer closes before the app logs in, so the letter is sent while Bob is out.
        try (Peer alice = new Peer(a)) {
            alice.request(SEND_MSG, new SendPrivateMsgReq.Builder().fromUserId(a.userId).toUserId(b.userId)
                    .msgType(0L).msgContent(text).msgLength(0L).build(), SendPrivateMsgResp.class);
        }
        login(b);
        Activity main = Robolectric.buildActivity(MainPagerActivity.class).setup().get();
        AppHarness.tap(main, R.id.lv_square);
        // Returns only once the news tab shows the letter's text.
        AppHarness.waitUntil(() -> AppHarness.texts(main).contains(text));
        return main;
    }

    /** The user's list of that name (follows, friends) in the server stand-in's store. */
    private static List<?> serverList(Account account, String name) throws Exception {
        // The users map is keyed by user id; the named field is read from that user's record by
        // reflection.
        Object user = ((Map<?, ?>) AppHarness.field(AppHarness.backend(), "users")).get(account.userId);
        return (List<?>) AppHarness.field(user, name);
    }

    /** The news tab's first conversation row as the screen shows it. */
    private static View conversation(Activity main) {
        return AppHarness.shownRow((ListView) main.findViewById(R.id.lv_massage_fragment), 0);
    }

    /** Makes the two users friends: the first asks, the second accepts, each from its own phone. */
    private static void befriend(Account asker, Account accepter) throws Exception {
        // Each user acts from its own Peer; both sockets close when the friendship is made.
        try (Peer from = new Peer(asker); Peer to = new Peer(accepter)) {
            // Type 0 asks with a note; type 1, from the other side, accepts.
            from.request(FRIEND, new FriendReq.Builder().userId(asker.userId).otherUserId(accepter.userId).type(0L)
                    .msg("hi").build(), FriendResp.class);
            FriendResp accepted = to.request(FRIEND, new FriendReq.Builder().userId(accepter.userId)
                    .otherUserId(asker.userId).type(1L).build(), FriendResp.class);
            // Only the accept's state is checked.
            assertEquals(Long.valueOf(200), accepted.state);
        }
    }

    /** Registers Alice and Bob, makes them friends and logs the app in as Alice; returns both. */
    private static Account[] loggedInFriends() throws Exception {
        Account a = register("Alice");
        Account b = register("Bob");
        befriend(a, b);
        login(a);
        return new Account[] {a, b};
    }

    /** The user's phone publishes a voice of the title. */
    private static void release(Peer phone, String title) throws Exception {
        // Every voice gets the same loopback address and a length of 60; only the title varies.
        phone.request(RELEASE, new AppReleaseVoiceReq.Builder().userId(phone.userId).voiceName(title)
                .voicePath("http://127.0.0.1/voice.mp3").voiceLength(60L).build(), AppReleaseVoiceResp.class);
    }

    /** The phone comments on the owner's newest voice. */
    private static void comment(Peer phone, Account owner, String text) throws Exception {
        // The comment goes on the owner's newest voice, looked up from the commenter's Peer, with
        // types and length 0.
        phone.request(COMMENT, new CommentVoiceReq.Builder().userId(phone.userId)
                .voiceId(newestVoiceId(phone, owner)).voiceType(0L).commentType(0L).comment(text)
                .commentLength(0L).build(), CommentVoiceResp.class);
    }

    /** The id of the owner's newest voice, as the phone's list of the owner's voices shows it. */
    private static long newestVoiceId(Peer phone, Account owner) throws Exception {
        // Asks for page 1 of up to 20 voices, from request time 0, with request type 1.
        UserVoiceListResp voices = phone.request(USER_VOICE_LIST, new UserVoiceListReq.Builder().userId(owner.userId)
                .loginUserId(phone.userId).lastReqTime(0L).requestType(1L).page(1).pageSize(20).build(),
                UserVoiceListResp.class);
        // Element 0 is taken as the newest; an owner with no listed voices makes get(0) throw.
        return voices.result.objVoice.get(0).voiceId;
    }

    /** The follower's phone follows the user. */
    private static void follow(Peer follower, Account from, Account to) throws Exception {
        // The follow goes out from the Peer; its reply is parsed but not checked.
        follower.request(FOLLOW, new FollowUserReq.Builder().userId(from.userId).followUserId(to.userId).build(),
                FollowUserResp.class);
    }

    /** The app's user follows the user with the app's follow request; returns the server's reply. */
    private static FollowUserResp followInApp(Account from, Account to) throws Exception {
        // Reply.await blocks until the reply arrives and parses it as the type given.
        Reply followed = new Reply();
        SocketManager.getInstance(RuntimeEnvironment.getApplication()).follow(from.userId, to.userId, followed);
        return followed.await(FollowUserResp.class);
    }

    /** Opens one of the logged-in user's lists as "mine" does and waits until it shows the name. */
    private static Activity openOwnList(Class<? extends Activity> screen, String name) throws Exception {
        // The own-user intent carries the logged-in user, as the mine tab sends it.
        return openOwnList(screen, ownUserIntent(screen), name);
    }

    /**
     * Opens the list with the intent and waits until it shows the name and has settled: the own friend list
     * shows its cached rows first and reloads them when the sync's reply comes, which rebuilds the rows.
     */
    private static Activity openOwnList(Class<? extends Activity> screen, Intent intent, String name) throws Exception {
        // Taken before the screen starts, so every request the screen sends has a sequence number
        // at or above it.
        int since = AppApplication.sequenceNo;
        Activity list = Robolectric.buildActivity(screen, intent).setup().get();
        // Waits for both the name and the end of any friend sync, since a late reload rebuilds the
        // rows under the test.
        AppHarness.waitUntil(() -> AppHarness.texts(list).contains(name) && !friendSyncUnderWay(since));
        return list;
    }

    /**
     * Whether a friend sync begun at the sequence number since is still under way: its thread runs, a request
     * waits to be written, or the sync's reply has not been handled. The reloads that a handled reply posts run
     * in the same idle of the main looper. Requests of earlier tests, whose callbacks the reset looper lost, have
     * lower numbers.
     */
    private static boolean friendSyncUnderWay(int since) throws Exception {
        // Any live friend sync thread in the process counts, whichever screen started it.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof FriendListModel.FriendIncSyncThread) {
                return true;
            }
        }
        // Keys of the MinaManager map are sequence numbers; one at or above since belongs to this
        // screen.
        for (Integer sn : ((Map<Integer, ?>) AppHarness.field(MinaManager.getInstance(RuntimeEnvironment.getApplication()),
                "failedInterfaceMap")).keySet()) {
            if (sn >= since) {
                return true;
            }
        }
        // An entry whose value is a friend sync thread is a sync waiting for its reply.
        for (Map.Entry<Integer, ?> waiting : ((Map<Integer, ?>) AppHarness.field(
                SocketManager.getInstance(RuntimeEnvironment.getApplication()), "interfacemeMap")).entrySet()) {
            if (waiting.getKey() >= since && waiting.getValue() instanceof FriendListModel.FriendIncSyncThread) {
                return true;
            }
        }
        // None of the three holds, so the list has settled.
        return false;
    }

    /** The news tab's "send a letter": the friend list, then its first friend, whose conversation opens. */
    private static Activity letterToFriend(String name) throws Exception {
        // The sendLetter extra opens the friend list as a picker for a conversation.
        Intent pick = ownUserIntent(FriendListActivity.class).putExtra("sendLetter", true);
        Activity friends = openOwnList(FriendListActivity.class, pick, name);
        ListView list = (ListView) friends.findViewById(R.id.lv_follow_list);
        // The click is on the first laid-out row at position 0 with id 0.
        list.performItemClick(list.getChildAt(0), 0, 0);
        return AppHarness.next(friends);
    }

    /** The intent "mine" sends to open one of the logged-in user's lists. */
    private static Intent ownUserIntent(Class<? extends Activity> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // The user is the logged-in user as AppApplication returns it.
        intent.putExtra("user", AppApplication.instance.getUser(AppApplication.instance));
        return intent;
    }

    /** The views of the type under root, in layout order. */
    private static <T extends View> List<T> views(View root, Class<T> type) {
        // Collects depth first, root before children and children in index order, so a dialog with
        // cancel then confirm yields them in that order.
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The item count of the screen's list. */
    private static int count(Activity activity, int listId) {
        ListView list = (ListView) activity.findViewById(listId);
        // With no adapter the count is 0; with one header, one footer and a wrapped count of 3, it
        // gives 1.
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The intent a list row sends to open a user: the user as a UserInfo under "user". */
    private static Intent userIntent(Class<? extends Activity> screen, Account account) {
        // Only the id and nickname are set; screens opened from these tests read the user from the
        // user extra.
        UserInfo user = new UserInfo();
        user.setUserId(account.userId);
        user.setNickname(account.nickname);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("user", user);
        return intent;
    }

    /**
     * Reads the TextView's current text.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The other user's phone: a plain socket to the server stand-in speaking the app's frames
     * (request: uid[36], type, sn, length, body, adler32, type; reply: type, sn, updFlags,
     * respCode, length, body, adler32, type), logged in as that user. It answers the server's
     * pings and keeps what the server pushes (sn 0).
     */
    private static final class Peer implements Closeable {
        /**
         * Frames of this type are answered at once with an empty heartbeat frame of sequence
         * number 0.
         */
        private static final int HEARTBEAT = 0xB000B000;
        /**
         * The first request every Peer sends.
         */
        private static final int LOGIN = 0xa001a001;

        final long userId;
        private final Socket socket;
        private final DataOutputStream out;
        /**
         * Replies keyed by sequence number, guarded by this map's own monitor; the reader thread
         * adds and request removes.
         */
        private final Map<Integer, byte[]> replies = new HashMap<Integer, byte[]>();
        /**
         * Parallel lists guarded by the pushBodies monitor: index i of one matches index i of the
         * other.
         */
        private final List<int[]> pushTypes = new ArrayList<int[]>();
        private final List<byte[]> pushBodies = new ArrayList<byte[]>();
        /**
         * Written as the 36-byte uid field of every frame; the login frame carries this initial
         * value and later frames the uuid the login reply gives.
         */
        private String uid = "00000000-0000-0000-0000-000000000000";
        /**
         * Pre-incremented, so the first request is 1 and no request uses 0, which the reader keeps
         * for pushes.
         */
        private int sn;

        Peer(Account account) throws Exception {
            // The property holds the server's address as host:port.
            String[] server = System.getProperty(ServerAddress.PROPERTY).split(":");
            socket = new Socket(server[0], Integer.parseInt(server[1]));
            out = new DataOutputStream(socket.getOutputStream());
            final DataInputStream in = new DataInputStream(socket.getInputStream());
            // Reads reply frames in order: type, sequence number, update flags, response code,
            // body length as an unsigned short, body, checksum and trailing type. Only type,
            // sequence number and body are kept; the rest are read to stay aligned.
            Thread reader = new Thread(() -> {
                try {
                    while (true) {
                        int type = in.readInt();
                        int frameSn = in.readInt();
                        in.readInt();
                        in.readShort();
                        byte[] body = new byte[in.readUnsignedShort()];
                        in.readFully(body);
                        in.readLong();
                        in.readInt();
                        if (type == HEARTBEAT) {
                            write(HEARTBEAT, 0, new byte[0]);
                        } else if (frameSn == 0) {
                            synchronized (pushBodies) {
                                pushTypes.add(new int[] {type});
                                pushBodies.add(body);
                            }
                        } else {
                            synchronized (replies) {
                                replies.put(frameSn, body);
                            }
                        }
                    }
                } catch (IOException closed) {
                    // the test closed the peer
                }
            });
            // A daemon thread does not keep the JVM running after the tests end.
            reader.setDaemon(true);
            reader.start();
            // The reader is started first because login waits for its reply like any request.
            LoginResp login = request(LOGIN, new LoginReq.Builder().loginType(1026).appVersion(1).isFirstLogin(false)
                    .username(account.phone)
                    .password(PasswordEncoder.encode(PASSWORD)).build(), LoginResp.class);
            // From here on every frame carries the session's uuid.
            uid = login.uuid;
            // The user id comes from the login reply rather than from the account.
            userId = login.result.userId;
        }

        /** Sends a request and waits for its reply. */
        <T extends Message> T request(int type, Message body, Class<T> replyType) throws Exception {
            // Taken before the write so the reply can be matched to this request alone.
            int requestSn = ++sn;
            write(type, requestSn, body.toByteArray());
            // Polls the reply map under its lock until the reader has stored this sequence number.
            AppHarness.waitUntil(() -> {
                synchronized (replies) {
                    return replies.containsKey(requestSn);
                }
            });
            synchronized (replies) {
                // Removing the reply keeps the map from growing and parses the body with Wire.
                return new Wire().parseFrom(replies.remove(requestSn), replyType);
            }
        }

        /** Waits for the server to push a message of the type and returns it. */
        <T extends Message> T awaitPush(int type, Class<T> pushType) throws Exception {
            // A one-element array lets the lambda hand back the found bytes.
            final byte[][] found = new byte[1][];
            // push returns the newest kept push of the type, so one received before this call also
            // satisfies the wait.
            AppHarness.waitUntil(() -> (found[0] = push(type)) != null);
            return new Wire().parseFrom(found[0], pushType);
        }

        /** How many messages of the type the server pushed so far. */
        int pushCount(int type) {
            synchronized (pushBodies) {
                int count = 0;
                // Counts every kept push of the type since the Peer opened.
                for (int[] pushType : pushTypes) {
                    if (pushType[0] == type) {
                        count++;
                    }
                }
                return count;
            }
        }

        /** The last pushed message of the type so far, or null. */
        byte[] push(int type) {
            synchronized (pushBodies) {
                // Scans from the end, so the newest push of the type wins.
                for (int i = pushTypes.size() - 1; i >= 0; i--) {
                    if (pushTypes.get(i)[0] == type) {
                        return pushBodies.get(i);
                    }
                }
                return null;
            }
        }

        /**
         * Synchronized so heartbeat answers from the reader thread and requests from the test
         * thread never interleave their bytes. A 10-byte body makes a 70-byte frame: 36 uid bytes,
         * three ints of 4, the body, an 8-byte checksum and the closing 4-byte type.
         */
        private synchronized void write(int type, int frameSn, byte[] body) throws IOException {
            Adler32 adler = new Adler32();
            adler.update(body);
            out.write(uid.getBytes(StandardCharsets.US_ASCII));
            out.writeInt(type);
            out.writeInt(frameSn);
            out.writeInt(body.length);
            out.write(body);
            out.writeLong(adler.getValue());
            out.writeInt(type);
            out.flush();
        }

        @Override
        public void close() throws IOException {
            // Closing the socket ends the reader thread, whose blocked read then throws.
            socket.close();
        }
    }

    @Test
    public void friendFoundBySearchStaysAFriendWhenItsDeletionIsCancelled() throws Exception {
        Account a = register("Alice");
        // The nickname carries the number Alice's phone used, so the search matches only this
        // user.
        Account b = register("Pal" + lastPhone);
        befriend(a, b);
        login(a);

        Activity search = Robolectric.buildActivity(SearchMainActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_serachkey)).setText(b.nickname);
        // The search is started first, then the users tab is chosen; the friend mark appears once
        // results load.
        AppHarness.tap(search, R.id.btn_searchstart);
        AppHarness.tap(search, R.id.btn_searchusers);
        AppHarness.waitUntil(() -> search.findViewById(R.id.iv_followaction) != null);
        // The friend's mark opens the delete button, which asks first; cancelling keeps the friend.
        AppHarness.tap(search, R.id.iv_followaction);
        AppHarness.tap(search, R.id.btn_sreach_toast);
        AppHarness.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AppHarness.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialogcancel));
        // The idle leaves time for any deletion to reach the server before Bob is looked for among
        // Alice's friends.
        AppHarness.idle(1000);
        assertTrue(serverList(a, "friends").contains(b.userId));
    }

    @Test
    public void weiboFriendSearchWithNoFriendsShowsTheEmptyNote() throws Exception {
        Account a = register("Alice");
        login(a);
        SinaWeibo weibo = new SinaWeibo(RuntimeEnvironment.getApplication());
        // The id is built from Alice's user id, so it differs from test to test.
        weibo.getDb().putUserId("weibo-" + a.userId);
        try {
            Activity find = Robolectric.buildActivity(FindFriendActivity.class, ownUserIntent(FindFriendActivity.class)).setup().get();
            AppHarness.tap(find, R.id.layout_findsinafriend);
            Activity weiboFriends = AppHarness.next(find);
            // The Weibo account has no friends: the screen says so instead of loading on.
            AppHarness.waitUntil(() -> AppHarness.texts(weiboFriends).contains("你还没有在一说的微博好友哦，邀请加他们加入吧"));
        } finally {
            // Removing the account in finally keeps later tests from starting with a Weibo
            // account.
            weibo.removeAccount(true);
        }
    }

    @Test
    public void voiceLetterDeletedWhilePlayingStopsPlaying() throws Exception {
        Account a = register("Alice");
        Account b = register("Bob");
        befriend(a, b);
        login(b);
        Activity letter = Robolectric.buildActivity(PrivateLetterDetailsActivity.class,
                userIntent(PrivateLetterDetailsActivity.class, a).putExtra("participant_uid", a.userId)).setup().get();
        try (Peer alice = new Peer(a)) {
            // A voice letter (type 1) carries its upload's key, which the app turns into the address it plays.
            alice.request(SEND_MSG, new SendPrivateMsgReq.Builder().fromUserId(a.userId).toUserId(b.userId).msgType(1L)
                    .msgContent("lullaby").msgLength(3L).build(), SendPrivateMsgResp.class);
            AppHarness.waitUntil(() -> letter.findViewById(R.id.rl_letter_others_voice) != null
                    && letter.findViewById(R.id.rl_letter_others_voice).isShown());
        }
        // The media for the letter's address is given a duration of 3000 milliseconds and a
        // preparation delay of 100.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppConfig.getAudioUrl("lullaby")),
                new ShadowMediaPlayer.MediaInfo(3000, 100));
        // The player bound as the Application binds it (Robolectric hands over no binder).
        AudioPlayService.playState = -1;
        AudioPlayService.playType = -1;
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), AudioPlayService.class);
        // The service is created and onBind called by hand; the binder is then handed to every
        // connection the application has bound.
        IBinder binder = Robolectric.buildService(AudioPlayService.class, bind).create().get().onBind(bind);
        for (ServiceConnection connection : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()) {
            connection.onServiceConnected(new ComponentName(RuntimeEnvironment.getApplication(), AudioPlayService.class), binder);
        }
        View voice = letter.findViewById(R.id.rl_letter_others_voice);
        AppHarness.tap(voice);
        // Playback has started once playState reads 1.
        AppHarness.waitUntil(() -> AudioPlayService.playState == 1);
        // The long click opens the delete dialog; its confirm button deletes the letter while it
        // plays.
        voice.performLongClick();
        AppHarness.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialogconfirm));
        // Checked at once after the confirm tap: playState must have left 1.
        assertTrue(AudioPlayService.playState != 1);
    }

    @Test
    public void twoLettersSentBeforeEitherReplyBothShow() throws Exception {
        loggedInFriends();
        Activity letter = letterToFriend("Bob");
        EditText input = (EditText) letter.findViewById(R.id.ed_commenttext);
        // The second letter goes out before the reply to the first is handled.
        input.setText("First");
        // Both taps happen back to back, with no wait between them.
        AppHarness.tap(letter.findViewById(R.id.iv_sendcomment));
        input.setText("Second");
        AppHarness.tap(letter.findViewById(R.id.iv_sendcomment));
        // Both letters must show in the conversation; their order is not checked.
        AppHarness.waitUntil(() -> AppHarness.texts(letter).contains("First") && AppHarness.texts(letter).contains("Second"));
    }
}
