/*
 * Drives the app's record, draft, publish, sync, list, play and download screens under Robolectric
 * against a server that AppHarness starts before each test. It checks what the screens, toasts,
 * local stores and served files hold afterwards. Every test first registers and logs in a new user
 * through signIn. Tests that need the play, download or sync service call bindServices before
 * building screens, since the screens reach those services through static fields on
 * AppApplication, which unbindServices clears after each test. Helpers make random recordings,
 * store drafts directly, build an album on the server by reflection, and count list rows without
 * header and footer views.
 */
package com.galvivan.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvivan.AppHarness;
import com.galvivan.activities.album.AlbumDownLoadActivity;
import com.galvivan.activities.my.AudioBatchActivity;
import com.galvivan.activities.my.AudioListActivity;
import com.galvivan.activities.my.DownLoadManageActivity;
import com.galvivan.activities.my.DraftListActivity;
import com.galvivan.activities.my.UserHomePageActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.UserInfo2;
import com.galvivan.customview.dialog.LeftRightConfirmDialog;
import com.galvivan.db.DownLoadAudio;
import com.galvivan.db.LocalVoiceStore;
import com.galvivan.db.PublishedVoiceDao;
import com.galvivan.entity.Album;
import com.galvivan.entity.Applicant;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.UserInfo;
import com.galvivan.library.utils.SizeUtil;
import com.galvivan.model.AudioDownloadTask;
import com.galvivan.model.VoiceRecord;
import com.galvivan.protocol.ServerAddress;
import com.galvivan.protocol.SocketManager;
import com.galvivan.service.AudioPlayService;
import com.galvivan.service.DownLoadAudioService;
import com.galvivan.service.SyncAudioService;
import com.galvivan.util.AppConfig;
import com.galvivan.util.BasicUtil;
import com.galvivan.util.TimeUtil;
import com.melrorio.galvivan.R;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Creating jobs: record a voice, keep it as a draft, publish it (upload, then the release request),
 * sync a draft, list the user's voices and play one, download a voice or an album.
 */
@RunWith(RobolectricTestRunner.class)
public class CreatingJobsTest {

    /**
     * The application context from Robolectric, reset before each test; every LocalVoiceStore and
     * PublishedVoiceDao in the tests is opened on it.
     */
    private Context context;

    /**
     * Runs before every test, so the server, the cache folders and the media durations are in
     * place before any activity is built.
     */
    @Before
    public void startServer() throws Exception {
        AppHarness.startServer();
        // A login still marked running by an earlier test would hold back this test's requests.
        SocketManager.onLogin = false;
        // Taken after the server starts; the helpers that touch the local database use it.
        context = RuntimeEnvironment.getApplication();
        // The splash makes the cache folders the recorder and the downloads write into.
        new File(BasicUtil.audioCacheDir).mkdirs();
        // mkdirs just returns false when a folder already exists, so repeating this before each
        // test is harmless.
        new File(BasicUtil.downCacheDir).mkdirs();
        // The media decoder: every source plays for 6 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
    }

    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    public void unbindServices() {
        // Services bound by a test belong to its application: later tests start without them.
        AppApplication.playService = AppApplication.mediaPlayer = AppApplication.audioPlayer
                = AppApplication.audioPlayService = AppApplication.player = null;
        // The chained assignment above sets all five player fields to null in one statement; the
        // download and sync fields are cleared here.
        AppApplication.downloadService = AppApplication.downloadAudioService = null;
        AppApplication.syncService = null;
    }

    /**
     * Records for 5.5 s, leaves the recorder and chooses save: one draft is stored for the user,
     * and the draft list shows it with 5 whole seconds.
     */
    @Test
    public void recordingKeptAsDraftShowsInDraftList() throws Exception {
        long userId = signIn("Recorder");
        // The recorder is built with an empty intent; it needs no extras to record.
        Activity record = Robolectric.buildActivity(RecordAudioActivity.class, new Intent()).setup().get();
        // What the window manager tells a shown window: the chronometer ticks only then.
        record.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        // The first tap on the record button starts recording and the second, after the wait,
        // stops it.
        AppHarness.tap(record.findViewById(R.id.btn_record));
        // 5500 ms is past the 5 s minimum that the refusal test checks, so this recording can be
        // kept.
        AppHarness.idle(5500);
        AppHarness.tap(record.findViewById(R.id.btn_record));
        // Going back with a recording shows a dialog; its save button stores the draft and
        // finishes the recorder.
        AppHarness.tap(record.findViewById(R.id.btn_recordaudioback));
        Dialog saveDialog = ShadowDialog.getLatestDialog();
        AppHarness.tap(saveDialog.findViewById(R.id.btn_saveaudio));
        assertTrue(record.isFinishing());
        // countDrafts takes the user id signIn returned, so drafts that earlier tests stored for
        // other users are not counted.
        assertEquals(1, new LocalVoiceStore(context).countDrafts(userId));

        Activity drafts = Robolectric.buildActivity(DraftListActivity.class,
                new Intent().putExtra("user", AppApplication.instance)).setup().get();
        ListView list = (ListView) drafts.findViewById(R.id.lv_audio_list);
        AppHarness.waitUntil(() -> items(list) == 1);
        // 5500 ms recorded shows as 5 s: the duration is formatted from whole seconds, so the half
        // second is dropped.
        assertEquals("时长：" + TimeUtil.formatDuration(5),
                ((TextView) row(list, 0).findViewById(R.id.tv_duration)).getText().toString());
    }

    /**
     * Publishes through the recorder and send screens, then opens the user's audio list and plays
     * the voice, whose stream must be the very bytes recorded.
     */
    @Test
    public void publishedRecordingUploadsReleasesAndPlaysFromMyAudio() throws Exception {
        signIn("Publisher");
        // Bound before the main page is built, so AppApplication's service fields are set when the
        // main page handles the publish intent.
        bindServices();
        ActivityController<MainPagerActivity> main = Robolectric.buildActivity(MainPagerActivity.class).setup();
        File audio = audioFile();
        publishFromRecorder(main, audio, "Morning talk");
        // The success toast is the only sign here that the release request finished; waitUntil
        // keeps checking until it appears.
        AppHarness.waitUntil(() -> "发布成功!".equals(ShadowToast.getTextOfLatestToast()));

        // Under my audio, from the mine tab's intent.
        Activity mine = Robolectric.buildActivity(AudioListActivity.class,
                new Intent().putExtra("user", AppApplication.instance.getUser(AppApplication.instance))).setup().get();
        // The list loads its voices from the server, so its one row comes after the wait.
        ListView list = (ListView) mine.findViewById(R.id.lv_audio_list);
        AppHarness.waitUntil(() -> items(list) == 1);
        View row = row(list, 0);
        AppHarness.tap(row.findViewById(R.id.ib_audio_play));
        // Prepared and started (1), or already played to its end (3).
        AppHarness.waitUntil(() -> AudioPlayService.playState > 0);
        // playIngAudio is the voice the play service took from the tapped row.
        assertEquals("Morning talk", AudioPlayService.playIngAudio.getTitle());
        // The player streams the server's copy of the recording.
        assertArrayEquals(Files.readAllBytes(audio.toPath()), fetch(AudioPlayService.playIngUrl));
    }

    /**
     * Opens my audio from the mine tab, checks the published voice shows once, the page tabs'
     * colours and the batch screen, then a synced draft listed only under the synced page.
     */
    @Test
    public void myAudioShowsEachVoiceOnceInItsPagesAndOpensTheBatchScreen() throws Exception {
        long userId = signIn("Pager");
        bindServices();
        AppHarness.publishRecording(audioFile(), "Paged talk");
        Activity main = Robolectric.buildActivity(MainPagerActivity.class).setup().get();
        // The mine tab first, then its audio entry; the second of idling lets the tab settle
        // before the entry is tapped.
        AppHarness.tap(main, R.id.lv_mine);
        AppHarness.idle(1000);
        AppHarness.tap(main, R.id.ll_audio);
        Activity mine = AppHarness.next(main);
        // The statistics label counts one voice once the published page has loaded.
        AppHarness.waitUntil(() -> "共有1个声音".equals(((TextView) mine.findViewById(R.id.tv_statistics)).getText().toString()));
        AppHarness.idle(1000);
        // Exactly one: a page loaded twice into the list would show the title and duration twice.
        assertEquals(1, Collections.frequency(AppHarness.texts(mine), "Paged talk"));
        assertEquals(1, Collections.frequency(AppHarness.texts(mine), "时长：" + TimeUtil.formatDuration(6)));

        // The shown page's word has a colour of its own.
        int chosen = color(mine, R.id.tv_publishedpage);
        // The published page is shown first, so only its word carries the chosen colour.
        assertNotEquals(chosen, color(mine, R.id.tv_syncedpage));
        AppHarness.tap(mine, R.id.tv_syncedpage);
        // Runs the main looper's queued tasks, so the page switch is applied before the label and
        // colours are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The statistics label is not shown on the synced page.
        assertFalse(mine.findViewById(R.id.tv_statistics).isShown());
        assertEquals(chosen, color(mine, R.id.tv_syncedpage));
        assertNotEquals(chosen, color(mine, R.id.tv_publishedpage));
        AppHarness.tap(mine, R.id.tv_publishedpage);
        shadowOf(Looper.getMainLooper()).idle();
        // The download icon opens the batch screen, told by the "type" extra to work as a download
        // selection.
        AppHarness.tap(mine, R.id.iv_downlaod);
        Activity batch = AppHarness.next(mine);
        assertTrue(batch instanceof AudioBatchActivity);
        assertEquals("download", batch.getIntent().getStringExtra("type"));

        // A draft synced since is a private voice: my audio, opened again, lists it on the synced page only.
        keepDraft(userId, audioFile(), "");
        // Started on the sync service directly: the first draft of page 1, at 20 per page, is the
        // only one this user has.
        AppApplication.syncService.startSync(new LocalVoiceStore(context).queryDrafts(1, 20, userId).get(0));
        AppHarness.waitUntil(() -> new PublishedVoiceDao(context).queryAll(userId).size() == 1);
        AppHarness.tap(main, R.id.ll_audio);
        Activity again = AppHarness.next(main);
        AppHarness.waitUntil(() -> "共有1个声音".equals(((TextView) again.findViewById(R.id.tv_statistics)).getText().toString()));
        AppHarness.tap(again, R.id.tv_syncedpage);
        shadowOf(Looper.getMainLooper()).idle();
        // The synced page's own list view is read through the activity's syncedPage field, since
        // both pages have a list with the same id.
        ListView synced = (ListView) ((Fragment) AppHarness.field(again, "syncedPage")).getView().findViewById(R.id.lv_audio_list);
        AppHarness.waitUntil(() -> items(synced) == 1);
        // With the synced page in front, the published voice's title is not among the shown texts.
        assertFalse(AppHarness.texts(again).contains("Paged talk"));
    }

    /**
     * The first load of my audio fails and shows the no-data refresh button; once the server
     * answers again, that button reloads and lists the voice.
     */
    @Test
    public void myAudioWhoseSyncFailsShowsTheErrorAndListsTheVoiceOnReload() throws Exception {
        signIn("Patient");
        AppHarness.publishRecording(audioFile(), "Late talk");
        // The server answers no request for voices by id, so the sync's batch fails.
        Activity mine = AppHarness.withoutHandler(-268111801, () -> {
            Activity screen = Robolectric.buildActivity(AudioListActivity.class,
                    new Intent().putExtra("user", AppApplication.instance.getUser(AppApplication.instance))).setup().get();
            View page = ((Fragment) AppHarness.field(screen, "publishedPage")).getView();
            AppHarness.waitUntil(() -> page.findViewById(R.id.btn_noDataRefresh) != null
                    && page.findViewById(R.id.btn_noDataRefresh).isShown());
            return screen;
        });
        // The handler is back by now, so the refresh below succeeds.
        View published = ((Fragment) AppHarness.field(mine, "publishedPage")).getView();
        AppHarness.tap(published.findViewById(R.id.btn_noDataRefresh));
        AppHarness.waitUntil(() -> AppHarness.texts(mine).contains("Late talk"));
    }

    /**
     * Publishing to an address with no server shows the failure dialog, keeps the recording as a
     * draft, and the dialog's confirm opens the draft list with that draft.
     */
    @Test
    public void failedUploadKeepsRecordingAsDraft() throws Exception {
        long userId = signIn("Offline");
        bindServices();
        ActivityController<MainPagerActivity> main = Robolectric.buildActivity(MainPagerActivity.class).setup();
        // Kept so that the finally block can put the address back for the rest of the test and for
        // later tests.
        String server = System.getProperty(ServerAddress.PROPERTY);
        // The upload finds no HTTP server.
        System.setProperty(ServerAddress.PROPERTY, server.substring(0, server.lastIndexOf(':') + 1) + closedPort());
        try {
            publishFromRecorder(main, audioFile(), "Lost talk");
            // The failure dialog is a LeftRightConfirmDialog; waiting for it means the upload has
            // given up.
            AppHarness.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof LeftRightConfirmDialog);
        } finally {
            // Restored even when the wait fails, since the system property is shared by the whole
            // process.
            System.setProperty(ServerAddress.PROPERTY, server);
        }
        assertEquals(1, new LocalVoiceStore(context).countDrafts(userId));
        Dialog failed = ShadowDialog.getLatestDialog();
        assertEquals("啊呀，声音发布失败，小说已经帮你保存到草稿箱啦",
                ((TextView) failed.findViewById(R.id.tv_dialogmessage)).getText().toString());
        // Confirming the failure dialog starts the draft list, fetched as the main page's next
        // activity.
        AppHarness.tap(failed.findViewById(R.id.btn_dialogconfirm));
        Activity drafts = AppHarness.next(main.get());
        assertTrue(drafts instanceof DraftListActivity);
        ListView list = (ListView) drafts.findViewById(R.id.lv_audio_list);
        AppHarness.waitUntil(() -> items(list) == 1);
        View row = row(list, 0);
        assertEquals("Lost talk", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        // The recorder's 6000 ms is shown as 6 s.
        assertEquals("时长：" + TimeUtil.formatDuration(6), ((TextView) row.findViewById(R.id.tv_duration)).getText().toString());
    }

    /**
     * Syncing a stored draft uploads and releases it: a published record appears, the draft leaves
     * both the store and the list, and the server serves the recorded bytes.
     */
    @Test
    public void syncedDraftIsUploadedAndReleased() throws Exception {
        long userId = signIn("Syncer");
        bindServices();
        File audio = audioFile();
        // Stored directly, as after a failed upload, without going through the recorder.
        keepDraft(userId, audio, "Evening notes");
        Activity drafts = Robolectric.buildActivity(DraftListActivity.class,
                new Intent().putExtra("user", AppApplication.instance)).setup().get();
        ListView list = (ListView) drafts.findViewById(R.id.lv_audio_list);
        AppHarness.waitUntil(() -> items(list) == 1);
        AppHarness.tap(row(list, 0).findViewById(R.id.btn_sync));

        // A record in PublishedVoiceDao marks a sync that has uploaded and released the voice.
        AppHarness.waitUntil(() -> new PublishedVoiceDao(context).queryAll(userId).size() == 1);
        assertEquals("同步完成", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new LocalVoiceStore(context).countDrafts(userId));
        AppHarness.waitUntil(() -> items(list) == 0);
        // The released record's voice path is a URL the server serves; its bytes must equal the
        // local recording.
        assertArrayEquals(Files.readAllBytes(audio.toPath()),
                fetch(new PublishedVoiceDao(context).queryAll(userId).get(0).getVoicePath()));
    }

    /**
     * Syncs the only draft and checks that the list view itself, not just its adapter, ends with
     * no rows.
     */
    @Test
    public void draftListViewCountsNoRowOnceItsOnlyDraftIsSynced() throws Exception {
        long userId = signIn("Lone syncer");
        bindServices();
        keepDraft(userId, audioFile(), "Only one");
        Activity drafts = Robolectric.buildActivity(DraftListActivity.class,
                new Intent().putExtra("user", AppApplication.instance)).setup().get();
        ListView list = (ListView) drafts.findViewById(R.id.lv_audio_list);
        AppHarness.waitUntil(() -> items(list) == 1);
        AppHarness.tap(row(list, 0).findViewById(R.id.btn_sync));
        // The store and the adapter both drop to zero before the list view is checked.
        AppHarness.waitUntil(() -> new LocalVoiceStore(context).countDrafts(userId) == 0 && items(list) == 0);
        // list.getCount is the ListView's own count, updated only when its adapter notifies it,
        // while items reads the adapter; the half second lets that notification arrive.
        AppHarness.idle(500);
        // The reload from page 1 finds nothing: the list view is told its row is gone.
        assertEquals(0, list.getCount());
    }

    /**
     * With 21 drafts the first load shows 20; reaching the list's end adds the 21st below them.
     */
    @Test
    public void draftListScrolledToItsEndAddsTheNextPageBelowTheFirst() throws Exception {
        long userId = signIn("Drafter");
        // One more draft than a page of 20, so a second page holds exactly one.
        for (int i = 1; i <= 21; i++) {
            keepDraft(userId, audioFile(), "Draft " + i);
        }
        Activity drafts = Robolectric.buildActivity(DraftListActivity.class,
                new Intent().putExtra("user", AppApplication.instance)).setup().get();
        ListView list = (ListView) drafts.findViewById(R.id.lv_audio_list);
        // The first load holds only the first page.
        AppHarness.waitUntil(() -> items(list) == 20);
        // A page holds twenty drafts; the list scrolled to its footer stops there.
        list.setSelection(list.getCount() - 1);
        // Lays out the last row, so the list's shown children reach its end.
        row(list, list.getCount() - 1);
        // Robolectric does not fling a list, so the list's scroll listener is read from
        // AbsListView's private field and told the scroll has settled, as it would be after a real
        // scroll to the end.
        Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
        listener.setAccessible(true);
        ((AbsListView.OnScrollListener) listener.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Waits for any change, then expects 21: the second page's one draft added to the 20,
        // where a second page replacing the first would leave 1.
        AppHarness.waitUntil(() -> items(list) != 20);
        assertEquals(21, items(list));
    }

    /**
     * The same recording synced twice: the second sync releases a record pointing at the same
     * stored file as the first, and no draft is left.
     */
    @Test
    public void syncOfFileTheServerHasSkipsTheUpload() throws Exception {
        long userId = signIn("Resyncer");
        bindServices();
        File audio = audioFile();
        keepDraft(userId, audio, "Once");
        Activity drafts = Robolectric.buildActivity(DraftListActivity.class,
                new Intent().putExtra("user", AppApplication.instance)).setup().get();
        ListView list = (ListView) drafts.findViewById(R.id.lv_audio_list);
        AppHarness.waitUntil(() -> items(list) == 1);
        AppHarness.tap(row(list, 0).findViewById(R.id.btn_sync));
        AppHarness.waitUntil(() -> new PublishedVoiceDao(context).queryAll(userId).size() == 1);

        // The same recording kept again: the hash check finds the file, so it is released from
        // the stored upload without sending it again.
        keepDraft(userId, audio, "Twice");
        // A new draft list screen is built so that it loads the second draft from the store.
        drafts = Robolectric.buildActivity(DraftListActivity.class,
                new Intent().putExtra("user", AppApplication.instance)).setup().get();
        ListView again = (ListView) drafts.findViewById(R.id.lv_audio_list);
        AppHarness.waitUntil(() -> items(again) == 1);
        AppHarness.tap(row(again, 0).findViewById(R.id.btn_sync));
        AppHarness.waitUntil(() -> new PublishedVoiceDao(context).queryAll(userId).size() == 2);
        List<VoiceRecord> released = new PublishedVoiceDao(context).queryAll(userId);
        // Both released records point at one stored file, the one kept by the first upload.
        assertEquals(released.get(0).getVoicePath(), released.get(1).getVoicePath());
        assertEquals(0, new LocalVoiceStore(context).countDrafts(userId));
    }

    /**
     * Downloads the user's published voice from the player, then checks the download manager lists
     * it with its title, size and a saved file equal to the recording.
     */
    @Test
    public void downloadedVoiceIsListedAsDownloaded() throws Exception {
        signIn("Listener");
        bindServices();
        File audio = audioFile();
        AppHarness.publishRecording(audio, "Night song");
        Activity play = playerOfTheOnlyOwnVoice();
        assertTrue(play instanceof AudioPlayActivity);
        // The download button acts once the voice's details have arrived.
        AppHarness.waitUntil(() -> {
            // The tap sits inside the condition, so it is repeated on every check until the toast
            // appears.
            AppHarness.tap(play.findViewById(R.id.btn_downloadaction));
            return "成功添加到下载！".equals(ShadowToast.getTextOfLatestToast());
        });

        // The mine tab's offline entry, while the download runs.
        Activity downloads = Robolectric.buildActivity(DownLoadManageActivity.class, new Intent()).setup().get();
        // The downloaded tab's button switches the manager to its list of finished downloads.
        AppHarness.tap(downloads.findViewById(R.id.btn_downedaudiobtn));
        ListView downed = (ListView) downloads.findViewById(R.id.downedaudiolv);
        AppHarness.waitUntil(() -> items(downed) == 1);
        View row = row(downed, 0);
        assertEquals("Night song", ((TextView) row.findViewById(R.id.tv_downloadaudioname)).getText().toString());
        // The size is the recording's length in bytes as SizeUtil formats it.
        assertEquals(SizeUtil.bytesToString(audio.length(), false), ((TextView) row.findViewById(R.id.tv_audiosize)).getText().toString());
        // The file kept for offline listening is the recording the server stored.
        AudioDownloadTask task = (AudioDownloadTask) downed.getAdapter().getItem(downed.getHeaderViewsCount());
        // getItem at getHeaderViewsCount() is the first row's own task, since the list's adapter
        // counts the header views first; its path is the saved file.
        assertArrayEquals(Files.readAllBytes(audio.toPath()), Files.readAllBytes(new File(task.getPath()).toPath()));
    }

    /**
     * A download added while offline waits in the downloading tab; started from its row once
     * online, it ends while the main thread is busy, and a drag on the list then leaves the list
     * empty.
     */
    @Test
    public void downloadStartedFromTheDownloadingTabEndsWhileItsListIsDragged() throws Exception {
        signIn("Commuter");
        bindServices();
        AppHarness.publishRecording(audioFile(), "Train song");
        Activity play = playerOfTheOnlyOwnVoice();
        // Added offline, the download waits in the downloading tab.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept to give back to the shadow below.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the app sees itself offline when the download is added.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppHarness.waitUntil(() -> {
            AppHarness.tap(play.findViewById(R.id.btn_downloadaction));
            return "成功添加到下载！".equals(ShadowToast.getTextOfLatestToast());
        });
        Activity downloads = Robolectric.buildActivity(DownLoadManageActivity.class, new Intent()).setup().get();
        AppHarness.tap(downloads.findViewById(R.id.btn_downingaudiobtn));
        ListView downing = (ListView) downloads.findViewById(R.id.downingaudiolv);
        AppHarness.waitUntil(() -> items(downing) == 1);
        // Online again, its row starts it; the download ends while the main thread is busy, and then
        // the user drags the list.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The network is restored before the tap, so the row's control starts the download.
        AppHarness.tap(row(downing, 0).findViewById(R.id.ibt_downcontrol));
        // The test thread sleeps without idling the main looper: the download finishes on its own
        // thread while its messages to the main thread wait.
        Thread.sleep(2000);
        long now = SystemClock.uptimeMillis();
        // Down at y 20, a move to y 220 50 ms later and up at 100 ms make a 200-pixel drag,
        // dispatched before those waiting messages run.
        downing.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 20, 0));
        downing.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 220, 0));
        downing.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 220, 0));
        // The row leaves the downloading list once the finished download is handled.
        AppHarness.waitUntil(() -> items(downing) == 0);
    }

    /** Opens the user's one published voice from the mine tab's audio list; returns the player. */
    private static Activity playerOfTheOnlyOwnVoice() throws Exception {
        // The audio list built as the mine tab builds it, with the logged-in user as the "user"
        // extra.
        Activity mine = Robolectric.buildActivity(AudioListActivity.class,
                new Intent().putExtra("user", AppApplication.instance.getUser(AppApplication.instance))).setup().get();
        ListView list = (ListView) mine.findViewById(R.id.lv_audio_list);
        AppHarness.waitUntil(() -> items(list) == 1);
        // Position 0 and id 0 send the list's item click listener the same call a tap on the first
        // row would.
        list.performItemClick(row(list, 0), 0, 0);
        // The player is the next activity the audio list starts.
        return AppHarness.next(mine);
    }

    /**
     * A voice synced privately and then published from the synced list appears on the owner's home
     * page for another user.
     */
    @Test
    public void syncedVoicePublishedLaterShowsToOthers() throws Exception {
        // The first user is kept as the viewer; the second sign-in replaces the logged-in user, so
        // the sync and publish below run as the owner.
        signIn("Neighbour");
        UserInfo2 viewer = AppApplication.instance;
        long ownerId = signIn("Owner");
        bindServices();
        ActivityController<MainPagerActivity> main = Robolectric.buildActivity(MainPagerActivity.class).setup();
        keepDraft(ownerId, audioFile(), "");
        AppApplication.syncService.startSync(new LocalVoiceStore(context).queryDrafts(1, 20, ownerId).get(0));
        AppHarness.waitUntil(() -> new PublishedVoiceDao(context).queryAll(ownerId).size() == 1);
        // The synced record gives the path and id the publish intent needs.
        VoiceRecord synced = new PublishedVoiceDao(context).queryAll(ownerId).get(0);

        // The synced list's publish action.
        Intent fromSynced = new Intent()
                .putExtra("publishSyncedVoice", true)
                .putExtra("audioTitle", "")
                .putExtra("audioTime", 6)
                .putExtra("audioPath", synced.getVoicePath())
                .putExtra("voiceId", synced.getVoiceId())
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The intent the synced list's publish action sends: an empty title, 6 s, the synced
        // voice's path and id.
        Activity send = Robolectric.buildActivity(AudioSendPublishActivity.class, fromSynced).setup().get();
        ((EditText) send.findViewById(R.id.et_audio_title)).setText("Said at last");
        AppHarness.tap(send.findViewById(R.id.btn_publish));
        // The send screen starts the main page rather than publishing; the main page releases the
        // voice when that intent reaches it.
        main.newIntent(shadowOf(send).getNextStartedActivity());
        AppHarness.waitUntil(() -> "发布成功!".equals(ShadowToast.getTextOfLatestToast()));

        // Another user now finds it among the owner's voices, on the owner's page.
        AppApplication.setUser(viewer);
        // The owner's page is opened from a UserInfo holding only the owner's id.
        UserInfo page = new UserInfo();
        page.setUserId(ownerId);
        Activity home = Robolectric.buildActivity(UserHomePageActivity.class,
                new Intent(context, UserHomePageActivity.class).putExtra("user", page)).setup().get();
        AppHarness.waitUntil(() -> AppHarness.texts(home).contains("Said at last"));
    }

    /**
     * NATIVE graphics mode lets AppHarness.shoot draw the screens into the PNG files.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void publishRefusesUntitledVoiceAndShortRecording() throws Exception {
        signIn("Hasty");
        File audio = audioFile();
        // The recorder's extras but no title, so publishing is refused with a toast and no next
        // activity.
        Activity send = Robolectric.buildActivity(AudioSendPublishActivity.class, new Intent()
                .putExtra("pcmPath", audio.getPath().replace(".mp3", ".pcm"))
                .putExtra("audioPath", audio.getPath())
                .putExtra("audioTime", 6000L)).setup().get();
        AppHarness.tap(send.findViewById(R.id.btn_publish));
        assertEquals("请输入声音标题", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(send).getNextStartedActivity());
        // The refused send screen is kept as an image under target/screens.
        AppHarness.shoot(send, new File("target/screens/audio_send_publish.png"));

        // Under 5 s a recording can not be published, and leaving throws it away.
        List<String> recordings = recordings();
        // The recordings already in the cache folder, to compare with after the recorder is left.
        Activity record = Robolectric.buildActivity(RecordAudioActivity.class, new Intent()).setup().get();
        record.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        AppHarness.tap(record.findViewById(R.id.btn_record));
        // 2 s of recording, under the 5 s minimum.
        AppHarness.idle(2000);
        // Recording has created one more file in the cache folder.
        assertEquals(recordings.size() + 1, recordings().size());
        AppHarness.tap(record.findViewById(R.id.btn_record));
        AppHarness.shoot(record, new File("target/screens/record_audio.png"));
        // A recording under 5 s is refused by the recorder's own publish button, which starts
        // nothing.
        AppHarness.tap(record.findViewById(R.id.btn_publish));
        assertEquals("录音时间不能少于5秒", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(record).getNextStartedActivity());
        AppHarness.tap(record.findViewById(R.id.btn_recordaudioback));
        assertTrue(record.isFinishing());
        // Leaving deletes the short recording, so the folder's list matches the one taken before.
        assertEquals(recordings, recordings());
    }

    /**
     * A sync to an address with no server shows the network error toast and leaves the draft
     * unsynced, its button still offering sync.
     */
    @Test
    public void syncWithoutServerKeepsDraftToSyncAgain() throws Exception {
        long userId = signIn("Unlucky");
        bindServices();
        keepDraft(userId, audioFile(), "Kept");
        Activity drafts = Robolectric.buildActivity(DraftListActivity.class,
                new Intent().putExtra("user", AppApplication.instance)).setup().get();
        ListView list = (ListView) drafts.findViewById(R.id.lv_audio_list);
        AppHarness.waitUntil(() -> items(list) == 1);
        String server = System.getProperty(ServerAddress.PROPERTY);
        // The same address swap as in the failed upload test: only the port after the last ':'
        // changes.
        System.setProperty(ServerAddress.PROPERTY, server.substring(0, server.lastIndexOf(':') + 1) + closedPort());
        try {
            AppHarness.tap(row(list, 0).findViewById(R.id.btn_sync));
            AppHarness.waitUntil(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty(ServerAddress.PROPERTY, server);
        }
        List<Applicant> kept = new LocalVoiceStore(context).queryDrafts(1, 20, userId);
        assertEquals(1, kept.size());
        // Sync state 0 keeps the draft as never synced, so it can be synced again.
        assertEquals(0, kept.get(0).getSyncState());
        assertEquals("同步", ((Button) row(list, 0).findViewById(R.id.btn_sync)).getText().toString());
    }

    /**
     * Downloads a one-voice album chosen from the album screen, then opens it from the download
     * manager and checks its voice's saved file equals the recording.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void downloadedAlbumListsItsVoices() throws Exception {
        long ownerId = signIn("Narrator");
        bindServices();
        File audio = audioFile();
        AppHarness.publishRecording(audio, "Chapter one");
        Album album = new Album();
        // The album, made on the server by album(), holds every voice of this user: here only the
        // one just published.
        album.setId(album(ownerId, "Bedtime stories"));
        album.setName("Bedtime stories");

        // The album page's offline button hands over the album; the voices come from the server.
        Activity select = Robolectric.buildActivity(AlbumDownLoadActivity.class,
                new Intent().putExtra("album", album)).setup().get();
        ListView voices = (ListView) select.findViewById(R.id.lv_downalbumaudioselectlv);
        AppHarness.waitUntil(() -> items(voices) == 1);
        // The size is shown in whole kilobytes: 16044 bytes divided by 1024 gives 15 in integer
        // division, shown as "15K".
        assertEquals(audio.length() / 1024 + "K", ((TextView) row(voices, 0).findViewById(R.id.tv_downselectaudiosize)).getText().toString());
        AppHarness.tap(select.findViewById(R.id.btn_checkselectall));
        AppHarness.shoot(select, new File("target/screens/album_download_select.png"));
        AppHarness.tap(select.findViewById(R.id.btn_downloadstart));
        assertEquals("已加入下载", ShadowToast.getTextOfLatestToast());
        // downLoadingList is the download service's static queue; empty means every selected voice
        // has been handled.
        AppHarness.waitUntil(() -> DownLoadAudioService.downLoadingList.isEmpty());

        Activity downloads = Robolectric.buildActivity(DownLoadManageActivity.class, new Intent()).setup().get();
        ListView albums = (ListView) downloads.findViewById(R.id.downloadalbumlv);
        AppHarness.waitUntil(() -> items(albums) == 1);
        View albumRow = row(albums, 0);
        assertEquals("Bedtime stories", ((TextView) albumRow.findViewById(R.id.tv_downloadalbumname)).getText().toString());
        // Tapping the album's row opens its downloaded voices.
        AppHarness.tap(albumRow.findViewById(R.id.layout_downloadalbumlayout));
        Activity downed = AppHarness.next(downloads);
        assertTrue(downed instanceof DownedNativeAlbumAudioActivity);
        ListView albumVoices = (ListView) downed.findViewById(R.id.downednativealbumlv);
        AppHarness.waitUntil(() -> items(albumVoices) == 1);
        assertEquals("Chapter one", ((TextView) row(albumVoices, 0).findViewById(R.id.tv_downloadaudioname)).getText().toString());
        // The first item after the headers is the saved voice; its save path must hold the
        // recording's bytes.
        DownLoadAudio kept = (DownLoadAudio) albumVoices.getAdapter().getItem(albumVoices.getHeaderViewsCount());
        assertArrayEquals(Files.readAllBytes(audio.toPath()), Files.readAllBytes(new File(kept.getSavePath()).toPath()));
    }

    /** The recorder's publish button, then the send screen's: the main page publishes the voice. */
    private static void publishFromRecorder(ActivityController<MainPagerActivity> main, File audio, String title) {
        // The recording, its pcm file and its length in ms, as the recorder puts them.
        Intent fromRecorder = new Intent()
                .putExtra("pcmPath", audio.getPath().replace(".mp3", ".pcm"))
                .putExtra("audioPath", audio.getPath())
                .putExtra("audioTime", 6000L);
        // The send screen is built as the recorder would start it.
        Activity send = Robolectric.buildActivity(AudioSendPublishActivity.class, fromRecorder).setup().get();
        ((EditText) send.findViewById(R.id.et_audio_title)).setText(title);
        AppHarness.tap(send.findViewById(R.id.btn_publish));
        // Publishing on the send screen only starts the main page; the intent it started is read
        // from the shadow.
        Intent publish = shadowOf(send).getNextStartedActivity();
        assertEquals(MainPagerActivity.class.getName(), publish.getComponent().getClassName());
        // Delivered to the already running main page, which then uploads and releases the voice.
        main.newIntent(publish);
    }

    /**
     * An album of the user holding the user's voices: the app has no request that makes one, so the
     * server stand-in's own helper does (reached by reflection, as its classes may belong to the
     * class loader of another test class).
     */
    @SuppressWarnings("unchecked")
    private static long album(long userId, String name) throws Exception {
        // Every live thread is scanned; a thread of the server's connection class holds the
        // backend, and the last such thread found is used.
        Object backend = null;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().equals("standin.Connection")) {
                backend = field(thread, "backend");
            }
        }
        // A NullPointerException is thrown here if no such thread was found; holding the backend's
        // monitor keeps out code that also locks it while the album is filled.
        synchronized (backend) {
            // The class is loaded through the backend's own class loader, since a copy from this
            // class's loader would be a different class.
            Class<?> jobs = Class.forName("standin.DiscoverJobs", true, backend.getClass().getClassLoader());
            // createAlbum is static, so it is invoked with a null target and the backend as first
            // argument.
            Object album = jobs.getMethod("createAlbum", backend.getClass(), long.class, String.class)
                    .invoke(null, backend, userId, name);
            for (Object voice : ((java.util.Map<?, ?>) field(backend, "voices")).values()) {
                // The boxed user id is unboxed before comparing, so the values are compared, not
                // the objects.
                if ((Long) field(voice, "userId") == userId) {
                    ((List<Long>) field(album, "voiceIds")).add((Long) field(voice, "voiceId"));
                }
            }
            // The album's id is what the album screen is later given.
            return (Long) field(album, "albumId");
        }
    }

    /**
     * Reads a field by name through reflection, searching the object's own class first and then
     * each superclass, so a private field of a superclass is found too.
     */
    private static Object field(Object owner, String name) throws Exception {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                // A field declared in a subclass hides one of the same name further up, since the
                // subclass is searched first.
                java.lang.reflect.Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // declared further up
            }
        }
        // Reached once Object has been searched without finding the name.
        throw new NoSuchFieldException(name);
    }

    /** Keeps the recording as a draft of the user, as the app does when its upload fails. */
    private void keepDraft(long userId, File audio, String title) {
        // A draft filled as the app stores one: 6 s long, the file's path and size, this user's
        // id.
        Applicant draft = new Applicant();
        draft.setName(title);
        draft.setDuration(6);
        draft.setFilePath(audio.getPath());
        draft.setFileSize(audio.length());
        draft.setUserId(userId);
        // The creation time is in seconds, the milliseconds divided by 1000.
        draft.setCreateTime(System.currentTimeMillis() / 1000);
        new LocalVoiceStore(context).save(draft);
    }

    /** The view of a list's row, as the list's adapter makes it. */
    private static View row(ListView list, int position) {
        // AppHarness.shownRow gives the row's view, which the tests search for its buttons and
        // texts.
        return AppHarness.shownRow(list, position);
    }

    /** Hands the app's service connection the bound services, as the system does on a device. */
    private void bindServices() {
        // The database is created first: two threads opening it for the first time at once would
        // both create its tables (the download service reads it on a thread of its own).
        new LocalVoiceStore(context).countDrafts(0);
        // The first connection the application has bound; each service's binder is handed to it
        // under the service's component name, so the connection can tell the three apart.
        ServiceConnection connection = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().get(0);
        connection.onServiceConnected(new ComponentName(context, AudioPlayService.class),
                Robolectric.setupService(AudioPlayService.class).onBind(null));
        connection.onServiceConnected(new ComponentName(context, DownLoadAudioService.class),
                Robolectric.setupService(DownLoadAudioService.class).onBind(null));
        connection.onServiceConnected(new ComponentName(context, SyncAudioService.class),
                Robolectric.setupService(SyncAudioService.class).onBind(null));
    }

    /** A recording as the recorder leaves it: a short WAV file in the audio cache folder. */
    private static File audioFile() throws Exception {
        // nanoTime names the file, so recordings made in one test do not overwrite each other.
        File file = new File(BasicUtil.audioCacheDir, System.nanoTime() + ".mp3");
        // Bytes of its own, so that each recording has its own hash.
        byte[] data = new byte[44 + 16000];
        // Random bytes give each recording its own hash, so only the resync test, which reuses one
        // file, meets a file the server already has.
        new Random().nextBytes(data);
        // The first four bytes are replaced by the text "RIFF"; the other 16040 bytes stay random.
        System.arraycopy("RIFF".getBytes(), 0, data, 0, 4);
        Files.write(file.toPath(), data);
        return file;
    }

    /** The recorder's files in the audio cache folder. */
    private static List<String> recordings() {
        // The names in the cache folder that pass the filter, compared before and after the
        // recorder runs; the folder is made in setup, so list does not return null here.
        return Arrays.asList(new File(BasicUtil.audioCacheDir).list((dir, name) -> name.endsWith(".mp3") && name.startsWith("<")));
    }

    /** A port nobody listens on. */
    private static int closedPort() throws Exception {
        // Port 0 lets the system choose a free port; the socket closes on leaving the try block,
        // so nothing listens on the returned port afterwards.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** The list's rows without its header and footer views. */
    private static int color(Activity activity, int id) {
        // The text colour the label has right now, compared to tell which page tab is chosen.
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    private static int items(ListView list) {
        // A ListView with header or footer views wraps its adapter so that they are counted too;
        // subtracting them leaves the data rows: 22 with one header and one footer gives 20.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static byte[] fetch(String url) throws Exception {
        // The stream is closed by try-with-resources after every byte is read.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Registers a new user with the server stand-in and makes it the app's logged-in user. */
    private long signIn(String nickname) throws Exception {
        // A number of its own: test classes may share the one server.
        String number = "137" + String.format("%08d", System.nanoTime() % 100000000L);
        // The number is "137" and the last 8 decimal digits of nanoTime, padded with zeros: a
        // remainder of 42 gives "13700000042", 11 digits.
        long userId = AppHarness.register(number, nickname, "secret1").userId;
        UserInfo2 user = new UserInfo2();
        user.setUserId(userId);
        user.setNickname(nickname);
        // The new user replaces whatever user an earlier sign-in had set.
        AppApplication.setUser(user);
        // Marks the app as logged in, so screens act for the user set above.
        AppConfig.isLogin = true;
        return userId;
    }
}
