/*
 * Robolectric end-to-end tests of the listening side of the app. Each test signs users up against
 * the harness server, publishes voices through the app's own upload model, then drives the real
 * screens by tapping views and waiting on socket replies. The screens covered are the play page,
 * comment screen, comment details, collections, report and search. setUp resets the player state
 * that AudioPlayService keeps in statics and hands that service's binder to the application's
 * connections, so each test starts with nothing playing. The helpers at the end open screens the
 * way their callers do, read list headers and rows, and query the server directly through
 * SocketManager, so assertions check both what the screen shows and what the server stored. The
 * acting user is whoever signUp or actAs set last as AppApplication's user.
 */
package com.galvivan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galvivan.AppHarness;
import com.galvivan.activities.my.CollectListActivity;
import com.galvivan.bean.Collect;
import com.galvivan.activities.my.UserHomePageActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.UserInfo2;
import com.galvivan.bean.Users;
import com.galvivan.db.LikeStore;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.ReplyInfo;
import com.galvivan.entity.UserInfo;
import com.galvivan.models.common.LoginInModel;
import com.galvivan.models.common.interfaces.LoginInInterface;
import com.galvivan.models.publish.VoiceUploadModel;
import com.galvivan.protocol.SocketManager;
import com.galvivan.service.AudioPlayService;
import com.galvivan.service.DownLoadAudioService;
import com.galvivan.util.AppConfig;
import com.galvivan.util.BasicUtil;
import com.galvivan.util.StringTools;
import com.melrorio.galvivan.R;
import com.squareup.wire.Message;

import Jjd.messagePush.vo.account.resp.RegisterResp;
import Jjd.messagePush.vo.user.resp.AddFavoritesResp;
import Jjd.messagePush.vo.user.resp.FavoritesListForIdResp;
import Jjd.messagePush.vo.user.resp.FavoritesListIncResp;
import Jjd.messagePush.vo.user.resp.UserVoiceListResp;
import Jjd.messagePush.vo.voice.req.CommentListReq;
import Jjd.messagePush.vo.voice.req.CommentVoiceReq;
import Jjd.messagePush.vo.voice.req.ReplyCommentReq;
import Jjd.messagePush.vo.voice.resp.CommentListResp;
import Jjd.messagePush.vo.voice.resp.CommentVoiceResp;
import Jjd.messagePush.vo.voice.resp.ReplyCommentResp;
import Jjd.messagePush.vo.voice.resp.VoiceInfoResp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The listening jobs: a voice that another user published through the app is played, commented,
 * liked, collected, forwarded, shared and reported, each from the screen its caller opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ListeningJobsTest {

    /** What the published voice file holds. */
    private static final byte[] VOICE_BYTES = "ID3-voice-for-listening".getBytes();

    /**
     * The Robolectric application, used to build intents, reach system services and the cache
     * directory, and get the SocketManager singleton.
     */
    private Context context;

    /**
     * Runs before each test. It brings up the server, clears the login and player state, and
     * connects the application to a freshly created play service.
     */
    @Before
    public void setUp() throws Exception {
        // Every request the tests make, including login, upload, lists, comments and collections,
        // goes to the server the harness starts here.
        AppHarness.startServer();
        // A login still marked running by an earlier test would hold back this test's requests.
        SocketManager.onLogin = false;
        context = RuntimeEnvironment.getApplication();
        // Each test begins anonymous, with user id 0 and isLogin false; tests that need a user
        // call signUp afterwards.
        logOut();
        // The player's state is kept in statics of the service class.
        AudioPlayService.playIngAudio = null;
        // The tests treat -1 as the state before anything has been started: the failed-load and
        // earphone-command tests assert it stays -1.
        AudioPlayService.playState = -1;
        AudioPlayService.playType = -1;
        // An emptied play list keeps next/previous and order play from seeing voices queued by an
        // earlier test.
        AudioPlayService.playList.clear();
        AudioPlayService.is_auto_play_next = false;
        AudioPlayService.playing_sequence_playlist = -1;
        AudioPlayService.playedAudioTime = 0;
        // The Application binds the play service in onCreate; under Robolectric that binding hands
        // over no binder, so the service's own binder goes to the app's connection.
        Intent intent = new Intent(context, AudioPlayService.class);
        // create() runs the service's onCreate; onBind then yields the binder the application's
        // ServiceConnection expects.
        AudioPlayService service = Robolectric.buildService(AudioPlayService.class, intent).create().get();
        IBinder binder = service.onBind(intent);
        // Each connection the shadow application recorded from bindService is told the play
        // service is now connected, and is passed this instance's binder.
        for (ServiceConnection connection : shadowOf((Application) context).getBoundServiceConnections()) {
            connection.onServiceConnected(new ComponentName(context, AudioPlayService.class), binder);
        }
    }

    /**
     * An anchor publishes and a listener opens the voice from the anchor's page. The header shows
     * the description and author, tapping play starts that voice with the stop image shown, and
     * the server counts one play.
     */
    @Test
    public void voiceOpenedFromAuthorsListPlaysServedFileAndCountsThePlay() throws Exception {
        UserInfo2 owner = signUp("Anchor");
        publish("Morning talk", "About mornings");
        signUp("Listener");

        // Position 0 is the newest voice in the author's list; here it is the only one.
        AudioPlayActivity play = openFromAuthorsList(owner, 0);
        View header = header(play);
        assertEquals("About mornings", text(header, R.id.tv_audiorecommend));
        assertEquals("Anchor", text(header, R.id.tv_authorname));
        // Registered before the tap so the shadow MediaPlayer knows the file; 60000 ms keeps it
        // playing while the assertions run.
        letPlayerLoad(owner, 60000);

        AppHarness.tap(header.findViewById(R.id.iv_audioplayaction));
        // waitUntil repeats the check until it holds; 1 is the state the tests read as playing.
        AppHarness.waitUntil(() -> AudioPlayService.playState == 1);
        assertEquals(play.audio.getVoiceId(), AudioPlayService.playIngAudio.getVoiceId());
        // image() reports the resource id the button's drawable was built from, so this checks
        // that the stop image replaced the play image.
        assertEquals(R.drawable.btn_audioplay_audioplay_stop, image(header, R.id.iv_audioplayaction));
        // Asked as the listener, the current user; the server's count went from 0 to 1 with this
        // single play.
        assertEquals(Long.valueOf(1), voiceInfo(play.audio.getVoiceId()).playCount);
    }

    @Test
    public void commentSentOnPlayPageIsListedWhenThePageOpensAgain() throws Exception {
        AudioPlayActivity play = listenToPublishedVoice();

        // The comment button opens the input box whose text field and send button are used next.
        AppHarness.tap(play.findViewById(R.id.btn_commentaction));
        ((EditText) play.findViewById(R.id.ed_commenttext)).setText("Lovely voice");
        AppHarness.tap(play.findViewById(R.id.iv_sendcomment));
        // The header's count text only changes once the server has answered the send, so the test
        // waits for it instead of checking right away.
        AppHarness.waitUntil(() -> "1条评论".equals(text(header(play), R.id.tv_commentcount)));
        assertEquals("发表评论成功", ShadowToast.getTextOfLatestToast());

        // Reopening with the very same intent loads the comments from the server again, which
        // shows the comment was stored, not just added to the screen.
        AudioPlayActivity again = open(play.getIntent());
        ListView list = (ListView) again.findViewById(R.id.lv_playaudiocommentlist);
        AppHarness.waitUntil(() -> items(list) == 1);
        // Position 1, because the header fills position 0 of the list's combined adapter, while
        // items() counts only the wrapped comment rows.
        assertEquals("Lovely voice", ((com.galvivan.bean.Comment) list.getItemAtPosition(1)).getComment_content());
    }

    /**
     * The voice's owner replies to a listener's comment from the play page, then deletes that
     * comment. Both the shown rows and the server's list follow each step.
     */
    @Test
    public void commentOnPlayPageIsRepliedToAndDeletedByTheVoicesOwner() throws Exception {
        UserInfo2 owner = signUp("Anchor");
        publish("Morning talk", "About mornings");
        long voiceId = latestVoiceOf(owner.getUserId());
        signUp("Listener");
        // Posted while the listener is the app's user, so the comment belongs to the listener and
        // the reply hint names the listener.
        postComment(voiceId, "Lovely voice");
        // Switches back to the owner without a new login; only the app-side user and login flag
        // change.
        actAs(owner);
        AudioPlayActivity play = openFromAuthorsList(owner, 0);
        ListView list = (ListView) play.findViewById(R.id.lv_playaudiocommentlist);
        AppHarness.waitUntil(() -> items(list) == 1);

        // Tapping a comment opens its action dialog. Idling the main looper lets it show before
        // ShadowDialog.getLatestDialog reads it.
        AppHarness.tap(shownCommentRow(list).findViewById(R.id.layout_commentlayout));
        shadowOf(Looper.getMainLooper()).idle();
        AppHarness.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_replycomment));
        // Choosing reply turns the input into a reply addressed to the comment's author by
        // nickname.
        assertEquals("回复 Listener:", ((EditText) play.findViewById(R.id.ed_commenttext)).getHint().toString());
        ((EditText) play.findViewById(R.id.ed_commenttext)).setText("Thank you");
        AppHarness.tap(play, R.id.iv_sendcomment);
        // shownCommentRow is fetched inside the wait, because the list may rebuild its rows after
        // the reply arrives. The current user's reply is prefixed 我.
        AppHarness.waitUntil(() -> "我: Thank you".equals(text(shownCommentRow(list), R.id.reply01)));
        // The server's copy holds the reply under the comment's reply list, first entry.
        assertEquals("Thank you", commentsOf(voiceId).get(0).objCommentReply.objReply.get(0).replyContent);

        AppHarness.tap(shownCommentRow(list).findViewById(R.id.layout_commentlayout));
        shadowOf(Looper.getMainLooper()).idle();
        // The same dialog offers delete to the voice's owner. The screen's list and the server's
        // list both drop to zero.
        AppHarness.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_deletecomment));
        AppHarness.waitUntil(() -> items(list) == 0);
        assertEquals(0, commentsOf(voiceId).size());
    }

    /**
     * A listener likes the voice: the count and the lauder row change on the tap, and the lauder
     * list the header opens names the listener.
     */
    @Test
    public void likeOnPlayPageChangesCountAndListsTheListenerAsLauder() throws Exception {
        AudioPlayActivity play = listenToPublishedVoice();
        View header = header(play);
        // Before any like, the header shows its no-likes hint.
        assertEquals(View.VISIBLE, header.findViewById(R.id.tv_nolaudhint).getVisibility());

        AppHarness.tap(header.findViewById(R.id.iv_laudaction));
        // Both checks run right after the tap, without waiting for the server.
        assertEquals("1人赞过", text(header, R.id.tv_laudnum));
        assertEquals(View.VISIBLE, header.findViewById(R.id.layout_laudmoreuser).getVisibility());
        // laudBusy clearing marks the like request as done. The lauder list opened next reads the
        // server, so it has to wait for this.
        AppHarness.waitUntil(() -> !play.laudBusy);

        AppHarness.tap(header.findViewById(R.id.layout_laudmoreuser));
        // AppHarness.next returns the screen the play page started, here the lauder list.
        Activity lauders = AppHarness.next(play);
        ListView list = (ListView) lauders.findViewById(R.id.lv_lauduserlist);
        AppHarness.waitUntil(() -> items(list) == 1);
        assertEquals("Listener", ((Users) list.getItemAtPosition(0)).getNickname());
    }

    /**
     * Needs native graphics because the folder screen is photographed with AppHarness.shoot. A
     * real mp3 is published so the served file can be checked as mp3 when it is played and
     * downloaded.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void collectOnPlayPagePutsVoiceIntoTheListenersCollectionWhichPlaysAndDownloadsIt() throws Exception {
        UserInfo2 owner = signUp("Anchor");
        AppHarness.publishRecording(AppHarness.mp3File(), "Morning talk");
        UserInfo2 listener = signUp("Listener");
        AudioPlayActivity play = openFromAuthorsList(owner, 0);

        AppHarness.tap(play.findViewById(R.id.btn_collectaction));
        Activity collect = AppHarness.next(play);
        // The started screen's title identifies it as the add-to-collection screen.
        assertEquals("添加到收藏", text(collect.getWindow().getDecorView(), R.id.tv_title));
        // A new user's collections start with the default one.
        ListView list = (ListView) collect.findViewById(R.id.lv_collect_list);
        AppHarness.waitUntil(() -> list.getCount() == 1);
        assertEquals("默认收藏夹", text(list.getAdapter().getView(0, null, list), R.id.tv_albumname));
        // Clicking the first row, the only collection, adds the playing voice to it; the success
        // toast marks the server's answer.
        list.performItemClick(null, 0, 0);
        AppHarness.waitUntil(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));

        // The user's collections as the mine page opens them now count the voice.
        Activity mine = Robolectric.buildActivity(CollectListActivity.class).setup().get();
        ListView mineList = (ListView) mine.findViewById(R.id.lv_collect_list);
        // The row's count text is built by the adapter, so the wait repeats getView until it reads
        // one voice.
        AppHarness.waitUntil(() -> mineList.getCount() == 1
                && "1个声音".equals(text(mineList.getAdapter().getView(0, null, mineList), R.id.tv_albumaudionum)));
        Reply collections = new Reply();
        // On the server side, the incremental collection list from time 0 gives the ids. Those ids
        // are then fetched as collections, and the first one's voice ids are exactly this voice.
        SocketManager.getInstance(context).getCollectListInc(listener.getUserId(), 0, collections);
        Reply favorites = new Reply();
        SocketManager.getInstance(context).getCollectList(listener.getUserId(),
                collections.await(FavoritesListIncResp.class).result.favoriteIdArray, favorites);
        assertEquals(Arrays.asList(play.audio.getVoiceId()),
                favorites.await(FavoritesListForIdResp.class).result.objFavorites.get(0).voiceIdArray);

        // The folder lists the voice: its 播放 and its menu's 下载 hand on the file the server serves.
        DownLoadAudioService downloader = Robolectric.setupService(DownLoadAudioService.class);
        shadowOf((Application) context).getBoundServiceConnections().get(0)
                .onServiceConnected(new ComponentName(context, DownLoadAudioService.class), downloader.onBind(null));
        // The click uses the row the list shows, then the folder screen it starts is awaited until
        // the voice's title appears.
        mineList.performItemClick(AppHarness.shownRow(mineList, 0), 0, 0);
        Activity folder = AppHarness.next(mine);
        AppHarness.waitUntil(() -> AppHarness.texts(folder).contains("Morning talk"));
        assertEquals("默认收藏夹", text(folder.getWindow().getDecorView(), R.id.tv_title));
        // The screenshot is written under target/screens.
        AppHarness.shoot(folder, new File("target/screens/collect_voice_list.png"));
        View row = AppHarness.shownRow((ListView) folder.findViewById(R.id.lv_collect_voice_list), 0);
        // assertReadable and assertPlaysServedMp3 come from the harness and check the row's time
        // text and that its play button plays the served mp3.
        AppHarness.assertReadable((TextView) row.findViewById(R.id.tv_time));
        AppHarness.assertPlaysServedMp3(row.findViewById(R.id.ib_audio_play));
        AppHarness.tap(row.findViewById(R.id.iv_more));
        AppHarness.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_download));
        // The download choice in the row's menu queues an entry; its URL must serve an mp3.
        AppHarness.assertMp3(DownLoadAudioService.downLoadingList.getFirst().getAudio().getUrl());
        // The static service handles are cleared so later tests do not reach this test's download
        // service.
        AppApplication.downloadService = AppApplication.downloadAudioService = null;
    }

    /**
     * A user's collections start with the default one. A folder made with the create dialog
     * appears beside it and goes away after a long press and confirmation.
     */
    @Test
    public void collectFolderIsCreatedAndDeleted() throws Exception {
        signUp("Keeper");
        Activity mine = Robolectric.buildActivity(CollectListActivity.class).setup().get();
        ListView list = (ListView) mine.findViewById(R.id.lv_collect_list);
        AppHarness.waitUntil(() -> list.getCount() == 1);
        // The screen offers no rename: a folder is made with the create button and goes by a long press.
        AppHarness.tap(mine, R.id.btn_create_collect);
        android.app.Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.tv_collect_name)).setText("路上听");
        AppHarness.tap(create.findViewById(R.id.btn_confirm));
        // Two rows: the default one and the new one.
        AppHarness.waitUntil(() -> list.getCount() == 2);
        // The new folder may be listed first or second, so its position is looked up rather than
        // assumed.
        int made = "路上听".equals(((Collect) list.getItemAtPosition(0)).getCollectName()) ? 0 : 1;
        assertEquals("路上听", ((Collect) list.getItemAtPosition(made)).getCollectName());

        // The long press is sent through the list's own listener with the row's view and position,
        // which opens a confirm dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(made), made, 0);
        AppHarness.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialogconfirm));
        AppHarness.waitUntil(() -> list.getCount() == 1);
        // Only the default collection is left after the delete.
        assertEquals("默认收藏夹", ((Collect) list.getItemAtPosition(0)).getCollectName());
    }

    /**
     * A folder opened without a network shows the network-error refresh button. After the network
     * is back, that button loads the folder's voices.
     */
    @Test
    public void collectFolderOpenedOfflineShowsTheNetworkErrorAndReloadsOnline() throws Exception {
        UserInfo2 owner = signUp("Anchor");
        publish("Morning talk", "About mornings");
        signUp("Listener");
        AudioPlayActivity play = openFromAuthorsList(owner, 0);
        AppHarness.tap(play.findViewById(R.id.btn_collectaction));
        ListView list = (ListView) AppHarness.next(play).findViewById(R.id.lv_collect_list);
        AppHarness.waitUntil(() -> list.getCount() == 1);
        list.performItemClick(null, 0, 0);
        AppHarness.waitUntil(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        Activity mine = Robolectric.buildActivity(CollectListActivity.class).setup().get();
        ListView mineList = (ListView) mine.findViewById(R.id.lv_collect_list);
        AppHarness.waitUntil(() -> mineList.getCount() == 1
                && "1个声音".equals(text(mineList.getAdapter().getView(0, null, mineList), R.id.tv_albumaudionum)));

        // The folder's first load fails offline: the screen offers its refresh instead of loading on.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be put back before the refresh.
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the connectivity manager report no connection while the
        // folder opens.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        mineList.performItemClick(AppHarness.shownRow(mineList, 0), 0, 0);
        Activity folder = AppHarness.next(mine);
        // The refresh view may not exist until the error has been handled, so the wait checks for
        // null before checking isShown.
        AppHarness.waitUntil(() -> folder.findViewById(R.id.btn_netWorkErrorRefresh) != null
                && folder.findViewById(R.id.btn_netWorkErrorRefresh).isShown());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        AppHarness.tap(folder, R.id.btn_netWorkErrorRefresh);
        AppHarness.waitUntil(() -> AppHarness.texts(folder).contains("Morning talk"));
    }

    /**
     * Forwarding from the play page opens the forward screen. Submitting it raises the server's
     * forward count and records the voice in the app's local LikeStore for the listener.
     */
    @Test
    public void forwardFromPlayPageIsPublishedAndKeptInTheAppStore() throws Exception {
        UserInfo2 owner = signUp("Anchor");
        publish("Morning talk", "About mornings");
        UserInfo2 listener = signUp("Listener");
        AudioPlayActivity play = openFromAuthorsList(owner, 0);

        AppHarness.tap(play.findViewById(R.id.btn_forwardaction));
        Activity forward = AppHarness.next(play);
        assertTrue(forward instanceof PlayAudio_AudioForwardPublishActivity);
        ((EditText) forward.findViewById(R.id.et_forwardtext)).setText("Hear this");
        // The counter shows 9 after typing "Hear this", which has 9 characters.
        assertEquals("9", text(forward.getWindow().getDecorView(), R.id.tv_forwardcommentcount));
        AppHarness.tap(forward.findViewById(R.id.btn_audioforwardsubmit));
        // The forward screen finishing is what marks the submit as done; the toast and the
        // server's count are read after it.
        AppHarness.waitUntil(forward::isFinishing);
        assertEquals("转发成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Long.valueOf(1), voiceInfo(play.audio.getVoiceId()).forwardCount);
        // waitUntil repeats the store lookup until the voice id appears, instead of reading it
        // once.
        AppHarness.waitUntil(() -> LikeStore.getInstance(context)
                .getVoiceIds("0", String.valueOf(listener.getUserId())).contains(play.audio.getVoiceId()));
    }

    /**
     * Sharing from the play page opens a platform list; choosing the first entry ends with the
     * success toast.
     */
    @Test
    public void shareFromPlayPageReportsCompletion() throws Exception {
        AudioPlayActivity play = listenToPublishedVoice();

        AppHarness.tap(play.findViewById(R.id.btn_shareaction));
        AlertDialog platforms = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(platforms).clickOnItem(0);
        AppHarness.waitUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The comment screen opened from a notice sends a text comment and a recorded one. Opening it
     * again lists both from the server, and the recorded one plays from the URL its upload got.
     */
    @Test
    public void commentScreenOpenedFromNoticeSendsTextAndVoiceComments() throws Exception {
        signUp("Anchor");
        publish("Morning talk", "About mornings");
        long voiceId = latestVoiceOf(AppApplication.currentUser.getUserId());
        signUp("Listener");

        CommentAudioActivity comments = openComments(voiceId);
        // At first the count is read from the screen's decor view; after sends it is read through
        // commentHeader, which asks the adapter for its header.
        assertEquals("最新评论(0)", text(comments.getWindow().getDecorView(), R.id.tv_commentcount));
        ((EditText) comments.findViewById(R.id.ed_commenttext)).setText("Lovely voice");
        AppHarness.tap(comments.findViewById(R.id.iv_sendcomment));
        AppHarness.waitUntil(() -> "最新评论(1)".equals(text(commentHeader(comments), R.id.tv_commentcount)));

        // A recorded comment: the record button hands its file to the upload.
        File recorded = file(VOICE_BYTES);
        // Calls the screen's upload the way its record button would, with the file's path, 3400 ms
        // as its length, and 1.
        comments.uploadVoiceComment(recorded.getPath(), 3400, 1);
        AppHarness.waitUntil(() -> "最新评论(2)".equals(text(commentHeader(comments), R.id.tv_commentcount)));
        View voiceRow = commentRow(comments, 0);
        // Row 0 is the newest, the voice comment. Its 3400 ms shows as 3'', the fraction dropped.
        assertEquals("3''", text(voiceRow, R.id.tv_commentlength));

        // Both are the server's now: the screen opened again lists them.
        CommentAudioActivity again = openComments(voiceId);
        assertEquals("最新评论(2)", text(commentHeader(again), R.id.tv_commentcount));
        // The text comment is the older one, so it sits at row 1.
        assertEquals("Lovely voice", text(commentRow(again, 1), R.id.tv_commentcontent));
        // The voice comment plays from the address the upload gave: the recorded bytes.
        ListView list = (ListView) again.findViewById(R.id.trendsFollowList);
        // The first item after the headers is the voice comment; its content holds the address the
        // upload gave.
        String url = ((com.galvivan.entity.Comment) list.getItemAtPosition(list.getHeaderViewsCount())).getContent();
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(Arrays.equals(VOICE_BYTES, in.readAllBytes()));
        }
        // The shadow player is told this URL lasts 3400 ms, so tapping the row can reach the
        // playing state.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3400, 100));
        AppHarness.tap(commentRow(again, 0).findViewById(R.id.layout_commentplay));
        AppHarness.waitUntil(() -> AudioPlayService.playState == 1);
        // The service marks this play with type 1 and keeps the comment's URL as the one playing.
        assertEquals(1, AudioPlayService.playType);
        assertEquals(url, AudioPlayService.playIngUrl);
    }

    /**
     * A comment that already has three replies gets a fourth from the comment screen. The screen
     * then opens the comment's details, listing all four; a fifth sent there reaches the server.
     */
    @Test
    public void replyToACommentWithThreeRepliesOpensTheDetailsWithAllOfThem() throws Exception {
        long voiceId = commentedVoice("First!", "Thanks ", 3);

        CommentAudioActivity comments = openComments(voiceId);
        AppHarness.tap(commentRow(comments, 0).findViewById(R.id.layout_commentlayout));
        shadowOf(Looper.getMainLooper()).idle();
        AppHarness.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_replycomment));
        ((EditText) comments.findViewById(R.id.ed_commenttext)).setText("You are welcome");
        AppHarness.tap(comments.findViewById(R.id.iv_sendcomment));
        Activity details = AppHarness.next(comments);
        assertTrue(details instanceof CommentDetailsActivity);
        ListView replies = (ListView) details.findViewById(R.id.lv_replylist);
        // Four rows: the three made by commentedVoice plus the new one, which is last, at position
        // 3.
        AppHarness.waitUntil(() -> items(replies) == 4);
        assertEquals("You are welcome", ((ReplyInfo) replies.getItemAtPosition(3)).getContent());

        ((EditText) details.findViewById(R.id.ed_commenttext)).setText("One more");
        AppHarness.tap(details.findViewById(R.id.iv_sendcomment));
        AppHarness.waitUntil(() -> items(replies) == 5);
        // The server's first comment now carries all five replies.
        assertEquals(5, commentsOf(voiceId).get(0).objCommentReply.objReply.size());
    }

    /**
     * Deleting a comment from its details closes the details with a delete result. Once the
     * comment screen gets that result, its count reads zero, matching the server.
     */
    @Test
    public void commentDeletedInItsDetailsLeavesTheCommentList() throws Exception {
        long voiceId = commentedVoice("Oops", "Reply ", 4);

        CommentAudioActivity comments = openComments(voiceId);
        View more = commentRow(comments, 0).findViewById(R.id.btn_morereply);
        // With four replies the row shows its button for more replies; here that button opens the
        // details.
        assertEquals(View.VISIBLE, more.getVisibility());
        AppHarness.tap(more);
        Activity details = AppHarness.next(comments);
        AppHarness.tap(details.findViewById(R.id.layout_commentlayout));
        AppHarness.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_deletecomment));
        // Delete asks for confirmation in a second dialog before the request goes out.
        AppHarness.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialogconfirm));
        AppHarness.waitUntil(details::isFinishing);
        Intent result = shadowOf(details).getResultIntent();
        assertTrue(result.getBooleanExtra("delete", false));

        // The result is handed to the comment screen as the outcome of the details intent, as the
        // framework would deliver it.
        shadowOf(comments).receiveResult(details.getIntent(), 227, result);
        AppHarness.waitUntil(() -> "最新评论(0)".equals(text(commentHeader(comments), R.id.tv_commentcount)));
        assertEquals(0, commentsOf(voiceId).size());
    }

    /**
     * A listener reports another user's comment from its action dialog. The report screen opens
     * with fromType 1, and submitting an ad reason finishes it with the success toast.
     */
    @Test
    public void commentOfAnotherUserIsReported() throws Exception {
        UserInfo2 owner = signUp("Anchor");
        publish("Morning talk", "About mornings");
        long voiceId = latestVoiceOf(owner.getUserId());
        // Posted while the anchor is still the app's user, so the comment is the anchor's and the
        // listener sees the report choice.
        postComment(voiceId, "Buy cheap watches");
        signUp("Listener");

        CommentAudioActivity comments = openComments(voiceId);
        AppHarness.tap(commentRow(comments, 0).findViewById(R.id.layout_commentlayout));
        shadowOf(Looper.getMainLooper()).idle();
        AppHarness.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_reportcomment));
        Activity report = AppHarness.next(comments);
        assertEquals(1, report.getIntent().getIntExtra("fromType", 0));
        ((RadioButton) report.findViewById(R.id.rb_report_ad)).setChecked(true);
        AppHarness.tap(report.findViewById(R.id.btn_report_submit));
        AppHarness.waitUntil(report::isFinishing);
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The report screen refuses to submit without a reason, and refuses the other reason while its
     * text is empty. Each refusal shows its own toast, leaves the button enabled and keeps the
     * screen open.
     */
    @Test
    public void reportNeedsAReasonAndOtherNeedsItsText() throws Exception {
        // As the comment screen reports a comment.
        Intent intent = new Intent(context, ReportActivity.class).putExtra("fromType", 1).putExtra("exception_rel_id", 7);
        Activity report = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        AppHarness.tap(report.findViewById(R.id.btn_report_submit));
        assertEquals("请选择举报原因", ShadowToast.getTextOfLatestToast());
        ((RadioButton) report.findViewById(R.id.rb_report_other)).setChecked(true);
        AppHarness.tap(report.findViewById(R.id.btn_report_submit));
        assertEquals("请填写举报原因", ShadowToast.getTextOfLatestToast());
        assertTrue(report.findViewById(R.id.btn_report_submit).isEnabled());
        assertTrue(!report.isFinishing());
    }

    /**
     * An anonymous listener tapping like or comment is sent to the login screen, and the server's
     * like count stays 0.
     */
    @Test
    public void loggedOutListenerIsSentToLoginAndNothingIsLiked() throws Exception {
        UserInfo2 owner = signUp("Anchor");
        publish("Morning talk", "About mornings");
        // Logging out after publishing leaves the voice on the server while the app's user has id
        // 0.
        logOut();
        AudioPlayActivity play = openFromAuthorsList(owner, 0);

        AppHarness.tap(header(play).findViewById(R.id.iv_laudaction));
        // getNextStartedActivity takes intents off the queue in order, so the second call sees
        // only the comment button's intent.
        Intent login = shadowOf(play).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        AppHarness.tap(play.findViewById(R.id.btn_commentaction));
        assertEquals(LoginActivity.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Long.valueOf(0), voiceInfo(play.audio.getVoiceId()).likeCount);
    }

    /**
     * With the author's two voices, previous is disabled on the first and next on the last. A tap
     * past either end keeps the current voice, and a tap back the other way returns to it.
     */
    @Test
    public void previousAndNextStopAtTheEndsOfTheCallersList() throws Exception {
        UserInfo2 owner = signUp("Anchor");
        publish("First talk", "The first");
        publish("Second talk", "The second");
        signUp("Listener");
        // The author's list is newest first.
        AudioPlayActivity play = openFromAuthorsList(owner, 0);
        View header = header(play);
        assertEquals("The second", text(header, R.id.tv_audiorecommend));
        // The second talk is at the head of the list, so previous starts disabled; a tap on it
        // still gives the no-previous toast.
        assertTrue(!header.findViewById(R.id.iv_lastaudio).isEnabled());
        AppHarness.tap(header.findViewById(R.id.iv_lastaudio));
        assertEquals("没有上一首了", ShadowToast.getTextOfLatestToast());

        AppHarness.tap(header.findViewById(R.id.iv_afteraudio));
        AppHarness.waitUntil(() -> "The first".equals(text(header, R.id.tv_audiorecommend)));
        assertTrue(header.findViewById(R.id.iv_lastaudio).isEnabled());
        assertTrue(!header.findViewById(R.id.iv_afteraudio).isEnabled());
        AppHarness.tap(header.findViewById(R.id.iv_afteraudio));
        // After the next button is disabled, the title is checked again 300 ms later, which shows
        // no further voice was loaded.
        AppHarness.idle(300);
        assertEquals("The first", text(header, R.id.tv_audiorecommend));

        AppHarness.tap(header.findViewById(R.id.iv_lastaudio));
        AppHarness.waitUntil(() -> "The second".equals(text(header, R.id.tv_audiorecommend)));
    }

    /**
     * Opened from the author's list with orderPlay, playing continues through both voices and each
     * one gets a player. The same intent without orderPlay plays only the opened voice.
     */
    @Test
    public void orderPlayGoesOnToTheNextVoiceAndOtherCallersStopAtTheEnd() throws Exception {
        UserInfo2 owner = signUp("Anchor");
        publish("First talk", "The first");
        publish("Second talk", "The second");
        signUp("Listener");
        // A 1000 ms length per voice lets the whole list finish quickly.
        letPlayerLoad(owner, 1000);
        // The play service makes a player for each voice it starts.
        int[] started = new int[1];
        // The count rises with each MediaPlayer the shadow sees created.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> started[0]++);
        AudioPlayActivity play = openFromAuthorsList(owner, 0);
        AudioItem second = play.audio;
        AppHarness.tap(header(play).findViewById(R.id.iv_audioplayaction));
        // The wait ends when the service reports state 3 with a voice other than the opened one,
        // that is, once it has moved on to the older voice.
        AppHarness.waitUntil(() -> AudioPlayService.playState == 3
                && AudioPlayService.playIngAudio.getVoiceId() != second.getVoiceId());
        // The author's list in its order, each voice once: the second (newest), then the first.
        assertEquals(2, started[0]);

        // A caller that sends its list without "orderPlay" (the hot list) plays the one voice.
        Intent single = new Intent(play.getIntent());
        single.removeExtra("orderPlay");
        AudioPlayActivity again = open(single);
        AppHarness.tap(header(again).findViewById(R.id.iv_audioplayaction));
        AppHarness.waitUntil(() -> AudioPlayService.playState == 3);
        // Waiting 1500 ms, longer than the 1000 ms voice, gives any following voice time to start.
        // None does: the voice is unchanged and only one more player was made, 2 + 1 = 3.
        AppHarness.idle(1500);
        assertEquals(second.getVoiceId(), AudioPlayService.playIngAudio.getVoiceId());
        assertEquals(3, started[0]);
    }

    /**
     * When the voice's file throws while loading, the player stays at -1 and the play button stays
     * enabled with the play image.
     */
    @Test
    public void voiceFileThatFailsToLoadLeavesThePlayButtonReady() throws Exception {
        AudioPlayActivity play = listenToPublishedVoice();
        // The shadow player throws this IOException when it is given the voice's path.
        ShadowMediaPlayer.addException(DataSource.toDataSource(play.audio.getVoicePath()), new IOException("gone"));

        View header = header(play);
        AppHarness.tap(header.findViewById(R.id.iv_audioplayaction));
        AppHarness.idle(300);
        assertEquals(-1, AudioPlayService.playState);
        assertTrue(header.findViewById(R.id.iv_audioplayaction).isEnabled());
        assertEquals(R.drawable.btn_audioplay_audioplay_play, image(header, R.id.iv_audioplayaction));
    }

    /**
     * The player bar on another screen, here the collections, reopens the play page of the voice
     * now playing, and that page loads its details.
     */
    @Test
    public void playerBarReopensThePlayPageOfTheVoiceThatPlays() throws Exception {
        UserInfo2 owner = signUp("Anchor");
        publish("Morning talk", "About mornings");
        signUp("Listener");
        letPlayerLoad(owner, 60000);
        AudioPlayActivity play = openFromAuthorsList(owner, 0);
        AppHarness.tap(header(play).findViewById(R.id.iv_audioplayaction));
        AppHarness.waitUntil(() -> AudioPlayService.playState == 1);

        // Any screen's player bar, here the collections'.
        Activity collections = Robolectric.buildActivity(CollectListActivity.class).setup().get();
        AppHarness.tap(collections, R.id.pv_collect_list);
        AudioPlayActivity again = (AudioPlayActivity) AppHarness.next(collections);
        // The reopened page waits for its details, then has to still be open and show the playing
        // voice's description.
        AppHarness.waitUntil(() -> again.audioDetail != null);
        assertTrue(!again.isFinishing());
        assertEquals("About mornings", text(header(again), R.id.tv_audiorecommend));
    }

    /**
     * A search for a unique word finds one voice, and playing it from its row plays that voice
     * alone, with a one-entry list and no auto next.
     */
    @Test
    public void voiceFoundBySearchPlaysAloneFromItsRow() throws Exception {
        UserInfo2 owner = signUp("Anchor");
        // The nanoTime suffix keeps the word from matching voices other tests published on the
        // same server.
        String word = "Dawn" + System.nanoTime() % 1000000;
        publish(word + " talk", "About dawn");
        publish("Other talk", "About others");
        signUp("Seeker");
        letPlayerLoad(owner, 60000);

        Activity search = Robolectric.buildActivity(com.galvivan.activities.search.SearchMainActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_serachkey)).setText(word);
        AppHarness.tap(search, R.id.btn_searchstart);
        // The audio tab's list, made when the search starts.
        AppHarness.waitUntil(() -> search.findViewById(R.id.lv_searchlist) != null
                && items((ListView) search.findViewById(R.id.lv_searchlist)) == 1);
        ListView found = (ListView) search.findViewById(R.id.lv_searchlist);
        AppHarness.tap(AppHarness.shownRow(found, 0).findViewById(R.id.cb_heartstation_play));
        AppHarness.waitUntil(() -> AudioPlayService.playState == 1);
        assertEquals(word + " talk", AudioPlayService.playIngAudio.getTitle());
        assertEquals(1, AudioPlayService.playList.size());
        assertTrue(!AudioPlayService.is_auto_play_next);
    }

    /**
     * Opening the play page with only an id the server lacks closes the page with the
     * does-not-exist toast.
     */
    @Test
    public void noticeOfAVoiceTheServerNoLongerHasClosesThePlayPage() throws Exception {
        signUp("Listener");
        // As the notice list opens a voice: only its id.
        AudioItem gone = new AudioItem();
        // An id the test never publishes, so the server's details lookup finds nothing.
        gone.setAudioId(999999L);
        ArrayList<AudioItem> list = new ArrayList<AudioItem>();
        list.add(gone);
        Intent intent = new Intent(context, AudioPlayActivity.class).putExtra("playList", list).putExtra("audio", gone);
        Activity play = Robolectric.buildActivity(AudioPlayActivity.class, intent).setup().get();
        AppHarness.waitUntil(play::isFinishing);
        assertEquals("该声音不存在或者已删除", ShadowToast.getTextOfLatestToast());
    }

    /** An anchor publishes a voice; a listener signs up and opens it from the anchor's list. */
    private AudioPlayActivity listenToPublishedVoice() throws Exception {
        UserInfo2 owner = signUp("Anchor");
        publish("Morning talk", "About mornings");
        signUp("Listener");
        return openFromAuthorsList(owner, 0);
    }

    /** Opens the author's home page as a user's page is opened and taps the voice at position. */
    private AudioPlayActivity openFromAuthorsList(UserInfo2 author, int position) throws Exception {
        // The home page takes a UserInfo extra named "user" carrying only the author's id and
        // nickname.
        UserInfo user = new UserInfo();
        user.setUserId(author.getUserId());
        user.setNickname(author.getNickname());
        Intent intent = new Intent(context, UserHomePageActivity.class).putExtra("user", user);
        Activity home = Robolectric.buildActivity(UserHomePageActivity.class, intent).setup().get();
        // The page's voice list.
        ListView list = (ListView) home.findViewById(R.id.float_layout_inner_view);
        // The wait lasts until the list shows more rows than position, so the row to click exists.
        AppHarness.waitUntil(() -> list.getChildCount() > position);
        list.performItemClick(list.getChildAt(position), position, 0);
        // Robolectric records the started intent instead of launching it; it must point at the
        // play page and is then opened by open().
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(AudioPlayActivity.class.getName(), started.getComponent().getClassName());
        return open(started);
    }

    /** Starts the play page with the caller's intent and waits for the voice's details. */
    private static AudioPlayActivity open(Intent intent) throws Exception {
        AudioPlayActivity play = Robolectric.buildActivity(AudioPlayActivity.class, intent).setup().get();
        AppHarness.waitUntil(() -> play.audioDetail != null);
        AppHarness.idle(200);
        return play;
    }

    /** Opens the comment screen as a notice of a comment on the voice opens it. */
    private CommentAudioActivity openComments(long voiceId) throws Exception {
        AudioItem audio = new AudioItem();
        audio.setAudioId(voiceId);
        audio.setType(0L);
        Intent intent = new Intent(context, CommentAudioActivity.class).putExtra("audio", audio);
        CommentAudioActivity comments = Robolectric.buildActivity(CommentAudioActivity.class, intent).setup().get();
        AppHarness.waitUntil(() -> text(commentHeader(comments), R.id.tv_commentcount).startsWith("最新评论"));
        return comments;
    }

    private static View commentHeader(CommentAudioActivity comments) {
        ListView list = (ListView) comments.findViewById(R.id.trendsFollowList);
        // Position 0 of this list's adapter is the header that holds the comment count.
        return list.getAdapter().getView(0, null, list);
    }

    private static View commentRow(CommentAudioActivity comments, int position) {
        ListView list = (ListView) comments.findViewById(R.id.trendsFollowList);
        return AppHarness.shownRow(list, position);
    }

    /** The play page's first comment row as the list shows it, scrolled to (null while none shows). */
    private static View shownCommentRow(ListView list) {
        // Scrolls to the first row after the headers and idles so the list lays it out. The first
        // child with a comment layout is then returned, or null while no comment row is shown.
        list.setSelection(list.getHeaderViewsCount());
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.layout_commentlayout) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The head of the play page: the voice, its player and its likes, above the comments. */
    private static View header(Activity play) {
        ListView list = (ListView) play.findViewById(R.id.lv_playaudiocommentlist);
        return list.getAdapter().getView(0, null, list);
    }

    /** The rows of a list's own adapter, without its headers and footers. */
    private static int items(ListView list) {
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter == null ? 0 : adapter.getCount();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int image(View view, int id) {
        // The shadow of the view's drawable reports the resource id it was created from, which is
        // compared with R.drawable ids.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Lets the player load the author's voices: each must be served with the published bytes;
     * the MediaPlayer shadow then plays it for the given time.
     */
    private void letPlayerLoad(UserInfo2 author, int millis) throws Exception {
        Reply reply = new Reply();
        SocketManager.getInstance(context).getUserVoiceList(0, author.getUserId(), 0, 1, 20, 0, reply);
        for (UserVoiceListResp.ObjVoice voice : reply.await(UserVoiceListResp.class).result.objVoice) {
            // BasicUtil turns the stored path into the address the player will open, so the shadow
            // is registered under that same data source.
            String url = BasicUtil.getVoiceAddress(voice.voicePath);
            try (InputStream in = new URL(url).openStream()) {
                assertTrue(Arrays.equals(VOICE_BYTES, in.readAllBytes()));
            }
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(millis, 100));
        }
    }

    /** Registers an account and logs it in as the login screen does; it becomes the app's user. */
    private UserInfo2 signUp(String nickname) throws Exception {
        String phone = String.valueOf(13000000000L + System.nanoTime() / 1000 % 1000000000L);
        Reply registered = new Reply();
        SocketManager.getInstance(context).getAcount_Register(phone, nickname, "pw-" + phone, "huawei", registered);
        registered.await(RegisterResp.class);
        // A fresh UserInfo2 is made the app's user before login, so the login fills this object;
        // the nickname check confirms it did.
        UserInfo2 user = new UserInfo2();
        AppApplication.setUser(user);
        final boolean[] loggedIn = new boolean[1];
        new LoginInModel(context, new LoginInInterface() {
            @Override
            public void loginSucceed() {
                loggedIn[0] = true;
            }

            @Override
            public void loginFail(int code) {
                // A failed login throws, naming the code, instead of leaving the wait to time out.
                throw new AssertionError("login failed " + code);
            }
        }).loginFromNativeAccount(phone, "pw-" + phone);
        AppHarness.waitUntil(() -> loggedIn[0]);
        assertEquals(nickname, user.getNickname());
        return user;
    }

    /** Makes the signed-up user the app's user again. */
    private static void actAs(UserInfo2 user) {
        // Only the app-side user and login flag change; no new login goes to the server.
        AppApplication.setUser(user);
        AppConfig.isLogin = true;
    }

    private static void logOut() {
        // Id 0 with isLogin false is the anonymous user the logged-out test relies on.
        UserInfo2 anonymous = new UserInfo2();
        anonymous.setUserId(0L);
        AppApplication.setUser(anonymous);
        AppConfig.isLogin = false;
    }

    /** The logged-in user publishes a voice file with the app's publish model. */
    private void publish(String name, String description) throws Exception {
        File file = file(VOICE_BYTES);
        final boolean[] published = new boolean[1];
        new VoiceUploadModel(context, new AppHarness.Published(published)).uploadVoiceFile(null, null, file.getPath(), name, 60, description, null, false, false, 0);
        AppHarness.waitUntil(() -> published[0]);
    }

    private File file(byte[] bytes) throws IOException {
        // The nanoTime in the name gives each file its own name inside the app's cache directory.
        File file = new File(context.getCacheDir(), "voice-" + System.nanoTime() + ".mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /** The newest voice of the user, as the user's voice list gives it. */
    private long latestVoiceOf(long userId) throws Exception {
        Reply reply = new Reply();
        SocketManager.getInstance(context).getUserVoiceList(userId, userId, 0, 1, 20, 0, reply);
        return reply.await(UserVoiceListResp.class).result.objVoice.get(0).voiceId;
    }

    /**
     * The anchor publishes a voice, a listener comments it and the anchor answers the comment with
     * numbered replies; the listener is the app's user again. Returns the voice.
     */
    private long commentedVoice(String comment, String reply, int replies) throws Exception {
        UserInfo2 owner = signUp("Anchor");
        publish("Morning talk", "About mornings");
        long voiceId = latestVoiceOf(owner.getUserId());
        UserInfo2 listener = signUp("Listener");
        long commentId = postComment(voiceId, comment);
        actAs(owner);
        for (int i = 1; i <= replies; i++) {
            postReply(commentId, listener.getUserId(), reply + i);
        }
        actAs(listener);
        return voiceId;
    }

    /** The app user comments the voice with the app's comment request. */
    private long postComment(long voiceId, String text) throws Exception {
        // A text comment with type 0 and length 0, made by the current app user; the server's new
        // comment id is returned.
        CommentVoiceReq req = new CommentVoiceReq.Builder().userId(AppApplication.currentUser.getUserId())
                .voiceId(voiceId).voiceType(0L).commentType(0L).comment(text).commentLength(0L).build();
        Reply reply = new Reply();
        // The request is encoded with Wire's toByteArray and sent through the socket manager;
        // Reply then waits for the decoded response.
        SocketManager.getInstance(context).sendRequest(-268046320, req.toByteArray(), reply);
        return reply.await(CommentVoiceResp.class).result.commentId;
    }

    /** The app user replies to the comment with the app's reply request. */
    private void postReply(long commentId, long toUserId, String text) throws Exception {
        // lastReplyId 0 and a text reply type of 0. The response state must be 200, or the test
        // fails here.
        ReplyCommentReq req = new ReplyCommentReq.Builder().userId(AppApplication.currentUser.getUserId())
                .commentId(commentId).lastReplyId(0L).replyType(0L).toUserId(toUserId).replyContent(text)
                .replyLength(0L).voiceType(0L).build();
        Reply reply = new Reply();
        SocketManager.getInstance(context).sendRequest(-268046315, req.toByteArray(), reply);
        assertEquals(Long.valueOf(200), reply.await(ReplyCommentResp.class).state);
    }

    /** The voice's comments as the server lists them. */
    private List<CommentListResp.ObjComment> commentsOf(long voiceId) throws Exception {
        // Asks for page 1 with a page size of 20 from time 0, as the current user.
        CommentListReq req = new CommentListReq.Builder().userId(AppApplication.currentUser.getUserId())
                .voiceId(voiceId).voiceType(0L).lastReqTime(0L).page(1).pageSize(20).build();
        Reply reply = new Reply();
        SocketManager.getInstance(context).sendRequest(-268046334, req.toByteArray(), reply);
        return reply.await(CommentListResp.class).result.objComment;
    }

    /** The voice as the server now has it, asked for with the app's request. */
    private VoiceInfoResp.Result voiceInfo(long voiceId) throws Exception {
        // Asked as the current app user, so the counts read are the ones the server holds after
        // that user's actions.
        Reply reply = new Reply();
        SocketManager.getInstance(context).getVoice_Info(AppApplication.currentUser.getUserId(), voiceId, 0, reply);
        return reply.await(VoiceInfoResp.class).result;
    }

    /** The harness's reply, which must also read as a message. */
    private static class Reply extends AppHarness.Reply {
        @Override
        public <T extends Message> T await(Class<T> type) throws Exception {
            T message = super.await(type);
            assertNotNull(message);
            return message;
        }
    }

    /**
     * Replies containing < and > show their text unchanged in the details rows; the first row ends
     * with "x<y and y>z 1".
     */
    @Test
    public void replyWithAngleBracketsShowsAsTypedInTheCommentDetails() throws Exception {
        long voiceId = commentedVoice("Quiz", "x<y and y>z ", 4);

        CommentAudioActivity comments = openComments(voiceId);
        AppHarness.tap(commentRow(comments, 0).findViewById(R.id.btn_morereply));
        Activity details = AppHarness.next(comments);
        ListView replies = (ListView) details.findViewById(R.id.lv_replylist);
        AppHarness.waitUntil(() -> items(replies) == 4);
        View row = AppHarness.shownRow(replies, 0);
        assertTrue(text(row, R.id.tv_reply).endsWith("x<y and y>z 1"));
    }

    /**
     * With no network, the play page cannot load the voice's details and shows the connection
     * toast. Tapping the author's avatar still opens the author's home page with the right user
     * id.
     */
    @Test
    public void authorsAvatarOpensTheirPageWhileTheVoicesDetailsCouldNotLoad() throws Exception {
        UserInfo2 owner = signUp("Anchor");
        publish("Morning talk", "About mornings");
        signUp("Listener");
        // The intent comes from a page opened while online, so it carries the author as the home
        // page had it.
        Intent intent = openFromAuthorsList(owner, 0).getIntent();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AudioPlayActivity play = Robolectric.buildActivity(AudioPlayActivity.class, intent).setup().get();
        AppHarness.waitUntil(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));

        AppHarness.tap(header(play).findViewById(R.id.iv_authorhead));
        Intent home = shadowOf(play).getNextStartedActivity();
        assertEquals(UserHomePageActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(owner.getUserId(), ((UserInfo) home.getSerializableExtra("user")).getUserId());
    }

    /**
     * Once back closes a reply box, the comment button gives the plain comment hint. What is sent
     * then is a new comment, making two on the server.
     */
    @Test
    public void commentWrittenAfterLeavingAReplyIsSentAsAComment() throws Exception {
        UserInfo2 owner = signUp("Anchor");
        publish("Morning talk", "About mornings");
        long voiceId = latestVoiceOf(owner.getUserId());
        signUp("Listener");
        postComment(voiceId, "Lovely voice");
        actAs(owner);
        AudioPlayActivity play = openFromAuthorsList(owner, 0);
        ListView list = (ListView) play.findViewById(R.id.lv_playaudiocommentlist);
        AppHarness.waitUntil(() -> items(list) == 1);
        AppHarness.tap(shownCommentRow(list).findViewById(R.id.layout_commentlayout));
        shadowOf(Looper.getMainLooper()).idle();
        AppHarness.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_replycomment));
        // Back closes the reply box.
        play.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        AppHarness.tap(play.findViewById(R.id.btn_commentaction));
        assertEquals("给声音添加评论", ((EditText) play.findViewById(R.id.ed_commenttext)).getHint().toString());
        ((EditText) play.findViewById(R.id.ed_commenttext)).setText("Thank you all");
        AppHarness.tap(play, R.id.iv_sendcomment);
        AppHarness.waitUntil(() -> "发表评论成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, commentsOf(voiceId).size());
    }

    /**
     * In the details, replying to a reply written by Anchor addresses the new reply to Anchor: the
     * hint names Anchor and so does the fifth row.
     */
    @Test
    public void replyToAnotherUsersReplyInTheDetailsIsAddressedToThatUser() throws Exception {
        long voiceId = commentedVoice("First!", "Thanks ", 4);
        CommentAudioActivity comments = openComments(voiceId);
        AppHarness.tap(commentRow(comments, 0).findViewById(R.id.btn_morereply));
        Activity details = AppHarness.next(comments);
        ListView replies = (ListView) details.findViewById(R.id.lv_replylist);
        AppHarness.waitUntil(() -> items(replies) == 4);

        AppHarness.tap(AppHarness.shownRow(replies, 0).findViewById(R.id.tv_reply));
        shadowOf(Looper.getMainLooper()).idle();
        // The reply dialog in the details uses its own button id for replying.
        AppHarness.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_replybtn));
        assertEquals("回复 Anchor:", ((EditText) details.findViewById(R.id.ed_commenttext)).getHint().toString());
        ((EditText) details.findViewById(R.id.ed_commenttext)).setText("Sure");
        AppHarness.tap(details.findViewById(R.id.iv_sendcomment));
        AppHarness.waitUntil(() -> items(replies) == 5);
        assertTrue(text(AppHarness.shownRow(replies, 4), R.id.tv_reply).contains("回复 Anchor:"));
    }

    /**
     * A startPlay command sent to a newly created service that has nothing to play leaves the
     * state at -1.
     */
    @Test
    public void playCommandBeforeAnythingPlayedLeavesThePlayerIdle() throws Exception {
        // What the earphone button sends while nothing plays, to a service that has no player yet.
        Intent intent = new Intent(context, AudioPlayService.class).putExtra("action", "startPlay");
        Robolectric.buildService(AudioPlayService.class, intent).create().startCommand(0, 1);
        assertEquals(-1, AudioPlayService.playState);
    }

    /**
     * A voice with no cover URL still posts the playback notification under id 101.
     */
    @Test
    public void voiceWithoutACoverShowsThePlaybackNotification() throws Exception {
        UserInfo2 owner = signUp("Anchor");
        publish("Morning talk", "About mornings");
        signUp("Listener");
        AudioPlayActivity play = openFromAuthorsList(owner, 0);
        letPlayerLoad(owner, 60000);
        AppHarness.tap(header(play).findViewById(R.id.iv_audioplayaction));
        AppHarness.waitUntil(() -> AudioPlayService.playState == 1);
        assertNull(AudioPlayService.playIngAudio.getCoverUrl());
        assertNotNull(shadowOf((android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(101));
    }

    /**
     * With 51 collections on the server, the collections screen lists exactly 51, and the server
     * still has 51 afterwards, so the first sync created no second default one.
     */
    @Test
    public void firstSyncOfManyCollectionsMakesNoSecondDefaultCollection() throws Exception {
        UserInfo2 keeper = signUp("Collector");
        // The default collection and 50 more: the first sync fetches them in two pages of ids.
        for (int i = 0; i <= 50; i++) {
            Reply added = new Reply();
            SocketManager.getInstance(context).addCollect(keeper.getUserId(), i == 0 ? "默认收藏夹" : "收藏" + i, added);
            added.await(AddFavoritesResp.class);
        }
        Reply ids = new Reply();
        SocketManager.getInstance(context).getCollectListInc(keeper.getUserId(), 0, ids);
        // The user's collection ids, as the id lists of a login hand them to the app.
        keeper.setCollectIdArray(StringTools.idListToString(ids.await(FavoritesListIncResp.class).result.favoriteIdArray));

        Activity mine = Robolectric.buildActivity(CollectListActivity.class).setup().get();
        ListView list = (ListView) mine.findViewById(R.id.lv_collect_list);
        AppHarness.waitUntil(() -> list.getCount() >= 51);
        // The extra second lets any late request from the sync finish before the server and the
        // list are counted.
        AppHarness.idle(1000);
        Reply after = new Reply();
        SocketManager.getInstance(context).getCollectListInc(keeper.getUserId(), 0, after);
        assertEquals(51, after.await(FavoritesListIncResp.class).result.favoriteIdArray.size());
        assertEquals(51, list.getCount());
    }

    /**
     * When the request for collections by id goes unanswered, the screen shows its no-data
     * refresh. After the handler is back, the refresh lists the collection added in between.
     */
    @Test
    public void collectionsWhoseSyncFailsShowTheErrorAndListThemOnReload() throws Exception {
        UserInfo2 keeper = signUp("Collector");
        Reply made = new Reply();
        SocketManager.getInstance(context).addCollect(keeper.getUserId(), "早上听", made);
        made.await(AddFavoritesResp.class);
        // A first screen lists 早上听, so the user's collections have synced once before 路上听 is
        // added.
        ListView firstList = (ListView) Robolectric.buildActivity(CollectListActivity.class).setup().get()
                .findViewById(R.id.lv_collect_list);
        AppHarness.waitUntil(() -> lists(firstList, "早上听"));
        Reply added = new Reply();
        SocketManager.getInstance(context).addCollect(keeper.getUserId(), "路上听", added);
        added.await(AddFavoritesResp.class);
        // The server answers no request for collections by id, so the sync's page fails.
        Activity mine = AppHarness.withoutHandler(-268111785, () -> {
            Activity screen = Robolectric.buildActivity(CollectListActivity.class).setup().get();
            AppHarness.waitUntil(() -> screen.findViewById(R.id.btn_noDataRefresh) != null
                    && screen.findViewById(R.id.btn_noDataRefresh).isShown());
            return screen;
        });
        AppHarness.tap(mine, R.id.btn_noDataRefresh);
        ListView list = (ListView) mine.findViewById(R.id.lv_collect_list);
        AppHarness.waitUntil(() -> lists(list, "路上听"));
    }

    /**
     * Scans every item and casts it to Collect, comparing names with equals; it returns false when
     * no row matches.
     */
    private static boolean lists(ListView list, String collectName) {
        for (int i = 0; i < list.getCount(); i++) {
            if (collectName.equals(((Collect) list.getItemAtPosition(i)).getCollectName())) {
                return true;
            }
        }
        return false;
    }
}
