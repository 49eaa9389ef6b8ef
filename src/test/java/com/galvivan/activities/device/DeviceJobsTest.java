/*
 * Drives the app's device screens end to end under Robolectric against a server that AppHarness
 * starts, and checks them through view text, toasts and the server's own fields. Each test
 * registers a fresh account with login, binds a new serial with bind through the naming screen,
 * and reaches the device's home page with openHome, which loads the device list and clicks the
 * device's grid entry. publish, shareIntoGroup, album and addToCustomList put voices, albums and
 * play-list entries in place through the app's presenters or the backend's fields. Server answers
 * arrive asynchronously, so steps poll with AppHarness.waitUntil and take the screen a tap started
 * with AppHarness.next. Backend state is read and written by reflection through AppHarness.field
 * and AppHarness.set.
 */
package com.galvivan.activities.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.galvivan.AppHarness;
import com.galvivan.activities.MainPagerActivity;
import com.galvivan.activities.group.fragment.MyGroupListFragment;
import com.galvivan.activities.device.avchat.activity.AVChatActivity;
import com.galvivan.activities.device.group.HwAddVoiceActivity;
import com.galvivan.activities.device.group.HwGroupDetailsActivity;
import com.galvivan.activities.device.group.HwShareVoiceActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.DeviceInfo;
import com.galvivan.bean.GroupMember;
import com.galvivan.customview.PullToRefreshLayout;
import com.galvivan.dao.GroupDao;
import com.galvivan.dao.VoiceDao;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.DevicePermission;
import com.galvivan.entity.GroupInfo;
import com.galvivan.models.callback.SimpleCallback;
import com.galvivan.models.device.DownLocalAlbumModel;
import com.galvivan.models.device.DownloadAudioModel;
import com.galvivan.models.device.HwGroupIntroduceModel;
import com.galvivan.models.device.HwGroupMemberModel;
import com.galvivan.presenters.callback.SimpleLoadCallback;
import com.galvivan.presenters.callback.StatusCallback;
import com.galvivan.presenters.callback.VoiceListCallback;
import com.galvivan.presenters.device.BulkoperateInterface;
import com.galvivan.presenters.device.ControlCustomListPresenter;
import com.galvivan.presenters.device.GetDeviceStateInterface;
import com.galvivan.presenters.device.GetDeviceStatePresenter;
import com.galvivan.presenters.device.HwGroupAddVoicePresenter;
import com.galvivan.presenters.device.HwShareVoicePresenter;
import com.galvivan.protocol.SocketManager;
import com.galvivan.service.AudioPlayService;
import com.galvivan.util.BasicUtil;
import com.melrorio.galvivan.R;

import Jjd.messagePush.vo.hardware.push.HwStatusToAppPush;
import Jjd.messagePush.vo.hardware.req.HwAddDiscussReq;
import Jjd.messagePush.vo.hardware.req.HwCacheVoiceReq;
import Jjd.messagePush.vo.hardware.resp.HwAddDiscussResp;
import Jjd.messagePush.vo.user.resp.FriendResp;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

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
 * The device jobs against the server stand-in, which answers as a bound device that is online and
 * idle: binding a device with a nickname, its home page, its settings, play lists, playback, its
 * group's voices and the video call. Bluetooth and Wi-Fi need hardware: the connect job starts where
 * the app names the device it reached and binds it on the server.
 */
@RunWith(RobolectricTestRunner.class)
// Pictures decode as on a phone (a colour resource gives no bitmap rather than an exception).
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceJobsTest {

    /** Accounts are unique in the server's life, which outlasts a test. */
    private static long lastAccount = 13600000000L + (System.currentTimeMillis() / 1000) % 10000000L;

    /**
     * The Robolectric application, set again before each test; intents, DAOs, presenters and
     * models are all built on it.
     */
    private Context context;

    /**
     * Runs before every test in this order: the server is up, any user of an earlier test is
     * logged out, and the application's static deviceMap is emptied, so devices bound in an
     * earlier test in the same process cannot appear in this test's lists.
     */
    @Before
    public void startServer() throws Exception {
        AppHarness.startServer();
        AppHarness.logOut();
        AppApplication.deviceMap.clear();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Binds through the naming screen exactly as a user would, then reaches the same device from
     * three places: the home page the naming screen opens, the mine tab of the main pager, and the
     * device list.
     */
    @Test
    public void deviceBoundWithChosenNicknameShowsInDeviceList() throws Exception {
        login("Parent");
        // A fresh serial, so that the server has no earlier binding for it.
        String serial = serial();
        // Where the Wi-Fi setup leaves off: the device it reached, named by its serial number.
        Intent reached = new Intent(context, ConnDeviceSetNickNameActivity.class).putExtra("deviceId", serial);
        Activity naming = Robolectric.buildActivity(ConnDeviceSetNickNameActivity.class, reached).setup().get();
        GridView names = (GridView) naming.findViewById(R.id.gv_setnickname);
        // Gives the grid time to lay out its rows, because getChildAt only returns rows that have
        // been laid out.
        AppHarness.idle(200);
        // Position 2 of the offered names is "可可"; the greeting and the info screen below both
        // show that name.
        names.performItemClick(names.getChildAt(2), 2, 0);
        AppHarness.shoot(naming, new File("target/screens/device_naming.png"));
        AppHarness.tap(naming.findViewById(R.id.btn_go_homepage));
        // AppHarness.next returns the activity that the naming screen started when its button was
        // tapped.
        final Activity home = AppHarness.next(naming);
        assertTrue(home instanceof HomePageActivity);
        // The greeting wraps the nickname, so "可可" reads "HI,我是可可宝宝"; the sleep mode test checks
        // the same pattern with "多多".
        assertEquals("HI,我是可可宝宝", text(home, R.id.tv_nickname));
        // Its avatar opens its info at once, before any list has loaded the device.
        AppHarness.tap(home.findViewById(R.id.iv_avatar));
        Activity info = AppHarness.next(home);
        assertTrue(info instanceof InfoManageActivity);
        assertEquals("可可", text(info, R.id.tv_deviceinfo_nickname));

        // The mine tab asks the server for the user's devices; its row opens the only one's home
        // page, whose 更多设备 opens the list.
        final Activity main = Robolectric.buildActivity(MainPagerActivity.class).setup().get();
        AppHarness.tap(main, R.id.lv_mine);
        // The null check covers the time before the mine tab's views exist; the status text is
        // compared only once it is present.
        AppHarness.waitUntil(() -> main.findViewById(R.id.tv_my_devices_status) != null
                && "在线".equals(text(main, R.id.tv_my_devices_status)));
        AppHarness.tap(main, R.id.rl_my_connect_devices);
        Activity only = AppHarness.next(main);
        assertTrue(only instanceof HomePageActivity);
        AppHarness.tap(only, R.id.tv_more_device);
        Activity list = AppHarness.next(only);
        assertTrue(list instanceof DevicesListActivity);
        GridView devices = (GridView) list.findViewById(R.id.gv_devices_list);
        AppHarness.idle(200);
        // The device and the entry that adds another.
        assertEquals(2, devices.getCount());
        assertEquals("可可", text(devices.getChildAt(0), R.id.tv_nickname));
        assertEquals("在线", text(devices.getChildAt(0), R.id.tv_status));
    }

    /**
     * Sleep mode set from the home page has to survive a fresh home page built from the server's
     * state.
     */
    @Test
    public void deviceHomeOpensFromListAndKeepsSleepModeSwitchedOn() throws Exception {
        login("Sleeper");
        String serial = bind("多多");
        final Activity home = openHome(serial);
        assertEquals("HI,我是多多宝宝", text(home, R.id.tv_nickname));
        final CompoundButton sleep = (CompoundButton) home.findViewById(R.id.sw_sleep_mode);
        // A freshly bound device starts with sleep mode off.
        assertTrue(!sleep.isChecked());

        AppHarness.tap(sleep);
        // Polls until the switch is enabled again, and only then reads its checked state.
        AppHarness.waitUntil(sleep::isEnabled);
        assertTrue(sleep.isChecked());
        // Scrolled to the bottom, where the switch sits beside its label.
        home.findViewById(R.id.sv_main_content).scrollTo(0, 2000);
        AppHarness.shoot(home, new File("target/screens/device_home_sleep_mode.png"));

        // Opened again, the home page shows the sleep mode as it was set.
        Activity again = openHome(serial);
        assertTrue(((CompoundButton) again.findViewById(R.id.sw_sleep_mode)).isChecked());
    }

    /**
     * Walks settings, shutdown and timing screens, picks the thirty-minute shutdown, then checks
     * that a rebuilt timing screen still shows that choice with a running countdown.
     */
    @Test
    public void shutdownTimeSetInSettingsShowsWhenSettingsReopen() throws Exception {
        login("Timer");
        String serial = bind("乐乐");
        Activity home = openHome(serial);
        AppHarness.tap(home.findViewById(R.id.ll_setting));
        Activity settings = AppHarness.next(home);
        assertTrue(settings instanceof DeviceSettingActivity);
        AppHarness.tap(settings.findViewById(R.id.rl_shutdow_setting));
        Activity shutdown = AppHarness.next(settings);
        AppHarness.tap(shutdown.findViewById(R.id.ll_shutdown_timing));
        final Activity timing = AppHarness.next(shutdown);
        // Before any choice, the option marked is the "not open" one.
        assertTrue(marked(timing, R.id.tv_no_open));

        AppHarness.tap(timing.findViewById(R.id.rl_thirty_minute));
        // The option's text turns into a countdown once the device accepts the time.
        AppHarness.waitUntil(() -> text(timing, R.id.tv_thirty_minute).startsWith("倒计时"));
        AppHarness.shoot(timing, new File("target/screens/device_shutdown_time.png"));
        // Finishing the screen means the check below cannot see anything held in this activity.
        timing.finish();

        // Built with no intent, so whatever the reopened screen shows it has to load on its own.
        final Activity reopened = Robolectric.buildActivity(DeviceShutdownSetTimeActivity.class).setup().get();
        assertTrue(!marked(reopened, R.id.tv_no_open));
        assertTrue(marked(reopened, R.id.tv_thirty_minute));
        // A thirty-minute countdown read within its first minute shows 29 minutes and some
        // seconds, which is why only the prefix "倒计时 29:" is matched.
        AppHarness.waitUntil(() -> text(reopened, R.id.tv_thirty_minute).startsWith("倒计时 29:"));
    }

    @Test
    public void firmwareVersionCodeShowsAsDottedVersionInSettings() throws Exception {
        login("Updater");
        Activity home = openHome(bind("贝贝"));
        AppHarness.tap(home.findViewById(R.id.ll_setting));
        DeviceSettingActivity settings = (DeviceSettingActivity) AppHarness.next(home);
        // The stand-in's firmware is code 0; a device on firmware 123 answers the check so.
        settings.checkDeviceVersion(false, 123L);
        // For this value each digit becomes one part of the version: 123 shows as 1.2.3.
        assertEquals("1.2.3", text(settings, R.id.tv_version));
    }

    /**
     * Publishes a voice, shares it into the device's group through the voice picker and share
     * screens, and checks the group share list, playback from a row, and the refusal of a second
     * share of the same voice.
     */
    @Test
    public void voicePublishedAndSharedIntoDeviceGroupShowsInGroupShareList() throws Exception {
        login("Sharer");
        long userId = AppApplication.currentUser.getUserId();
        String serial = bind("丁丁");
        publish("睡前故事");
        Activity home = openHome(serial);

        // The device group's page opens the voice picker with the group.
        GroupInfo group = GroupDao.getInstance(context).queryGroup(serial, userId);
        Activity add = Robolectric.buildActivity(HwAddVoiceActivity.class,
                new Intent(context, HwAddVoiceActivity.class).putExtra("group", group)).setup().get();
        final ListView mine = (ListView) add.findViewById(R.id.lv_group_addVoice);
        // One published voice gives exactly one row in the picker.
        AppHarness.waitUntil(() -> items(mine) == 1);
        // The adapter builds the row for the click, so a row that has not been laid out yet is not
        // needed.
        mine.performItemClick(mine.getAdapter().getView(0, null, mine), 0, 0);
        // Peeking leaves the intent in place for AppHarness.next, and the copy kept here later
        // rebuilds the share screen for the same voice.
        Intent picked = shadowOf(add).peekNextStartedActivity();
        final Activity share = AppHarness.next(add);
        assertTrue(share instanceof HwShareVoiceActivity);
        assertEquals("睡前故事", text(share, R.id.tv_group_share_voiceName));
        ((TextView) share.findViewById(R.id.det_group_share)).setText("宝宝爱听");
        AppHarness.tap(share.findViewById(R.id.tv_group_share_right));
        // The share screen finishes on success, so its finishing marks the server's acceptance.
        AppHarness.waitUntil(share::isFinishing);

        AppHarness.tap(home.findViewById(R.id.ll_group_share));
        final Activity shared = AppHarness.next(home);
        assertTrue(shared instanceof GroupShareVoiceActivity);
        // The list shows once the group's voices are in.
        AppHarness.waitUntil(() -> shared.findViewById(R.id.dlv_device_groupshare) != null
                && items((ListView) shared.findViewById(R.id.dlv_device_groupshare)) == 1);
        // Lets the list lay out the row that is read and shot below.
        AppHarness.idle(200);
        assertTrue(AppHarness.texts(shared).contains("睡前故事"));
        // The row's play button plays the voice on the device; the download label stays as it was.
        View row = AppHarness.shownRow((ListView) shared.findViewById(R.id.dlv_device_groupshare), 0);
        AppHarness.shoot(shared, new File("target/screens/device_group_share.png"));
        // A 50 ms press on the row's play button, held down as a finger does.
        AppHarness.hold(row.findViewById(R.id.ibtn_audio_Play), 50);
        final View playing = shared.findViewById(R.id.pv_common_player).findViewById(R.id.iv_playerorvr);
        AppHarness.waitUntil(() -> playing.getVisibility() == View.VISIBLE);
        assertEquals("下载至设备", text(row, R.id.tv_download_status));

        // The same voice again: it is in the group already (201).
        final Activity again = Robolectric.buildActivity(HwShareVoiceActivity.class, picked).setup().get();
        AppHarness.tap(again.findViewById(R.id.tv_group_share_right));
        AppHarness.waitUntil(() -> "声音已经存在于此群中.".equals(ShadowToast.getTextOfLatestToast()));
        // On refusal the share screen stays open.
        assertTrue(!again.isFinishing());
    }

    /**
     * With no network, tapping a group voice's download leaves it marked as not downloaded, both
     * in the list and in the copy the VoiceDao keeps.
     */
    @Test
    public void groupShareVoiceDownloadSentOfflineStaysToDownload() throws Exception {
        login("Offline Sharer");
        long userId = AppApplication.currentUser.getUserId();
        String serial = bind("丁丁");
        publish("摇篮曲");
        // Shares the one published voice into the device's group through the presenters, with no
        // screens involved.
        shareIntoGroup(serial, userId, 1);
        Activity home = openHome(serial);
        AppHarness.tap(home.findViewById(R.id.ll_group_share));
        final Activity shared = AppHarness.next(home);
        AppHarness.waitUntil(() -> shared.findViewById(R.id.dlv_device_groupshare) != null
                && items((ListView) shared.findViewById(R.id.dlv_device_groupshare)) == 1);
        ListView list = (ListView) shared.findViewById(R.id.dlv_device_groupshare);
        // Clearing the active network makes the phone look offline just before the download tap.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppHarness.tap(AppHarness.shownRow(list, 0).findViewById(R.id.rl_download_status));
        // The first data row sits after the header views, which is why the header count is used as
        // the position; status 0 is what an unsent download keeps.
        assertEquals(0L, ((AudioItem) list.getItemAtPosition(list.getHeaderViewsCount())).getDownloadStatus().longValue());
        assertEquals(0L, VoiceDao.getInstance(context).queryVoices(serial, 1, 15, userId).get(0).getDownloadStatus().longValue());
    }

    /**
     * Builds the device's custom play list from two group voices, then drags the first row onto
     * the second and expects the device to keep the swapped order.
     */
    @Test
    public void customPlayListBuiltFromGroupVoicesAndReordered() throws Exception {
        login("Lister");
        long userId = AppApplication.currentUser.getUserId();
        String serial = bind("点点");
        publish("第一首");
        publish("第二首");
        shareIntoGroup(serial, userId, 2);
        Activity home = openHome(serial);
        AppHarness.tap(home.findViewById(R.id.rl_custom_play));
        final Activity custom = AppHarness.next(home);
        assertTrue(custom instanceof CustomPlayActivity);
        // Before anything is added, the list screen shows its empty message.
        AppHarness.waitUntil(() -> AppHarness.texts(custom).contains("该列表还没有声音哦，赶快添加声音吧"));

        // Built from the voices of the device's group: all of them chosen and added.
        AppHarness.tap(custom.findViewById(R.id.iv_add_audio));
        final Activity add = AppHarness.next(custom);
        AppHarness.waitUntil(() -> add.findViewById(R.id.lv_groupaudio_list) != null
                && items((ListView) add.findViewById(R.id.lv_groupaudio_list)) == 2);
        AppHarness.tap(add.findViewById(R.id.tv_groupaudio_allselect));
        // Choose-all over two group voices counts 2.
        assertEquals("已选2项", text(add, R.id.tv_groupaudio_selectcount));
        AppHarness.shoot(add, new File("target/screens/device_custom_play_add.png"));
        AppHarness.tap(add.findViewById(R.id.tv_groupaudio_positionadd));
        AppHarness.waitUntil(add::isFinishing);
        // The device reports its list changed and the list loads again.
        AppHarness.waitUntil(() -> names(custom).size() == 2);
        // Keeps the order as loaded, because the reorder assertion below compares against it
        // swapped.
        List<String> added = names(custom);
        assertEquals("2", text(custom, R.id.tv_audio_count));

        // Reordered: the first row dragged onto the second, and the order kept.
        AppHarness.tap(custom.findViewById(R.id.iv_bulk_operate));
        // The bulk screen is built from a parcelled copy of its intent, so dragging rows there
        // cannot change the list the custom screen holds; only the device's report can.
        final Activity bulk = nextParceled(custom);
        ListView rows = (ListView) bulk.findViewById(R.id.lv_audio_list);
        AppHarness.idle(200);
        AppHarness.shoot(bulk, new File("target/screens/device_custom_play_bulk.png"));
        // Row 0 is dropped on row 1.
        drag(rows, 0, 1);
        AppHarness.tap(bulk.findViewById(R.id.btn_back));
        // Leaving the bulk screen asks for confirmation, and the confirm button sends the new
        // order.
        AppHarness.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialogconfirm));
        // The device keeps the order and reports its list changed: the list loads in the new order.
        AppHarness.waitUntil(() -> names(custom).equals(Arrays.asList(added.get(1), added.get(0))));
    }

    /**
     * Sixteen group voices, more than one page: after the phone has kept them once, paging must
     * not add voices it already lists, so choose-all counts 16, not more.
     */
    @Test
    public void groupVoicesToAddShowEachVoiceOnceWhenTheNextPageLoads() throws Exception {
        login("Pager");
        long userId = AppApplication.currentUser.getUserId();
        String serial = bind("点点");
        // Titles run "歌1" to "歌16".
        for (int i = 1; i <= 16; i++) {
            publish("歌" + i);
        }
        shareIntoGroup(serial, userId, 16);
        Activity home = openHome(serial);
        AppHarness.tap(home.findViewById(R.id.rl_custom_play));
        final Activity custom = AppHarness.next(home);
        // The first visit keeps the group's voices on the phone; the second pages through them.
        for (int visit = 1; visit <= 2; visit++) {
            AppHarness.tap(custom.findViewById(R.id.iv_add_audio));
            final Activity add = AppHarness.next(custom);
            AppHarness.waitUntil(() -> add.findViewById(R.id.lv_groupaudio_list) != null
                    && items((ListView) add.findViewById(R.id.lv_groupaudio_list)) >= 15);
            if (visit == 1) {
                // The first visit only lets the screen load and keep the group's voices, and then
                // leaves.
                add.finish();
                continue;
            }
            ListView rows = (ListView) add.findViewById(R.id.lv_groupaudio_list);
            // Selecting the last row puts the list at its end, where a pull upward asks for the
            // next page.
            rows.setSelection(rows.getCount() - 1);
            AppHarness.idle(200);
            // A finger pulls the list up at its last row: the next page loads.
            View refresh = add.findViewById(R.id.refresh_view);
            long now = SystemClock.uptimeMillis();
            // The finger goes down at y 500, moves to 300 and then to 100 over 150 ms: a 400-pixel
            // drag upward.
            refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 500, 0));
            refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
            refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, 100, 0));
            refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 100, 100, 0));
            // Gives the next page time to arrive and be merged.
            AppHarness.idle(1000);
            AppHarness.tap(add.findViewById(R.id.tv_groupaudio_allselect));
            // Sixteen chosen means every voice is listed once; a repeated row would push the count
            // above 16.
            assertEquals("已选16项", text(add, R.id.tv_groupaudio_selectcount));
            assertEquals(16, items(rows));
        }
    }

    /**
     * For each of the four add sources (group voices, local album, offline voices, SD card voices)
     * two voices are chosen by their boxes and added, and the device's play list must then hold
     * exactly those ids; the list is emptied again before the next source.
     */
    @Test
    public void twoVoicesChosenByTheirBoxesFromEachSourceLandInTheDevicePlayList() throws Exception {
        login("Chooser");
        long userId = AppApplication.currentUser.getUserId();
        String serial = bind("贝贝");
        publish("小星星");
        publish("摇篮曲");
        List<AudioItem> voices = shareIntoGroup(serial, userId, 2);
        List<Long> ids = new ArrayList<Long>();
        // The offline request needs each voice's id together with its type.
        List<HwCacheVoiceReq.ObjVoice> kept = new ArrayList<HwCacheVoiceReq.ObjVoice>();
        for (AudioItem voice : voices) {
            ids.add(voice.getVoiceId());
            kept.add(new HwCacheVoiceReq.ObjVoice(voice.getVoiceId(), voice.getVoiceType()));
        }
        // The two voices are also sent to the device to keep (离线声音) and, as an album's, downloaded onto its
        // card (本地专辑, SD卡声音), through the app's models.
        album(userId, "睡前歌", ids);
        new DownloadAudioModel(context, null).downloadAudioToDevice(serial, userId, ids, kept);
        new DownLocalAlbumModel(context, null).downloadLocalAlbum(serial, userId, ids, 0);
        Activity home = openHome(serial);
        AppHarness.tap(home, R.id.rl_custom_play);
        final Activity custom = AppHarness.next(home);

        // The tabs are in pager order, so tabs[page] and the adapter's page number name the same
        // source.
        int[] tabs = {R.id.tv_device_customplay_add_groupaudio, R.id.tv_device_customplay_add_localalbum,
                R.id.tv_device_customplay_add_offlineaudio, R.id.tv_device_customplay_add_sdaudio};
        for (int page = 0; page < tabs.length; page++) {
            AppHarness.tap(custom, R.id.iv_add_audio);
            Activity add = AppHarness.next(custom);
            // Checks that the back button and the header title sit beside each other.
            AppHarness.assertBeside(add.findViewById(R.id.btn_back), add.findViewById(R.id.tv_header_title));
            AppHarness.tap(add, tabs[page]);
            // The chosen source is marked, the others not.
            for (int tab : tabs) {
                // Only the tapped tab is selected; each other tab must read unselected.
                assertEquals(tab == tabs[page], add.findViewById(tab).isSelected());
                AppHarness.assertReadable((TextView) add.findViewById(tab));
            }
            // The album tab lists album types and needs two more screens before voices can be
            // chosen; the other tabs choose inside the pager's own page.
            Activity chooser = tabs[page] == R.id.tv_device_customplay_add_localalbum ? albumVoices(add) : add;
            // The rows to choose from are either the album voice screen's whole window or the
            // fragment view at this source's page of the pager.
            View rows = chooser != add ? chooser.getWindow().getDecorView() : ((FragmentPagerAdapter) ((ViewPager)
                    add.findViewById(R.id.vp_device_customplay_addcontent)).getAdapter()).getItem(page).getView();
            chooseByBoxes(rows);
            AppHarness.assertReadable((TextView) rows.findViewById(R.id.tv_groupaudio_positionadd));
            AppHarness.shoot(chooser, new File("target/screens/device_custom_play_add_" + page + ".png"));
            AppHarness.tap(rows.findViewById(R.id.tv_groupaudio_positionadd));
            // Compared as sets, so the order the device keeps is ignored.
            AppHarness.waitUntil(() -> playList(serial).equals(new HashSet<Long>(ids)));
            // Emptied again through the app's model, so that the next source adds them anew.
            new ControlCustomListPresenter(context, null).setDeleteListVoiceModel(userId, serial, voices);
            AppHarness.waitUntil(() -> playList(serial).isEmpty());
        }
    }

    /** From the add screen's album tab: the album type, then the newest album, whose voices it lists to add. */
    private static Activity albumVoices(Activity add) throws Exception {
        // The album types show once the tab has loaded them; the first type is then opened.
        AppHarness.waitUntil(() -> AppHarness.texts(add).contains("免费专辑"));
        GridView types = (GridView) add.findViewById(R.id.gv_localalbum_list);
        types.performItemClick(AppHarness.shownRow(types, 0), 0, 0);
        final Activity albums = AppHarness.next(add);
        AppHarness.waitUntil(() -> albums.findViewById(R.id.gv_localalbum_list) != null
                && ((GridView) albums.findViewById(R.id.gv_localalbum_list)).getCount() > 0);
        GridView grid = (GridView) albums.findViewById(R.id.gv_localalbum_list);
        grid.performItemClick(AppHarness.shownRow(grid, 0), 0, 0);
        return AppHarness.next(albums);
    }

    /** Chooses the page's two rows by a finger on each row's box (the box shows the row's choice). */
    private static void chooseByBoxes(View page) throws Exception {
        // Waits for this page's list to hold exactly two voices and to sit where the pager has
        // settled.
        ListView rows = shownList(page, 2);
        for (int i = 0; i < 2; i++) {
            // A 50 ms press on the row's box, then a short idle so the count text can update.
            AppHarness.hold(AppHarness.shownRow(rows, i).findViewById(R.id.cb_item_select_status), 50);
            AppHarness.idle(100);
            // The count follows each press: "已选1项" after the first box, "已选2项" after the second.
            assertEquals("已选" + (i + 1) + "项", text(page, R.id.tv_groupaudio_selectcount));
            assertTrue(((CompoundButton) AppHarness.shownRow(rows, i).findViewById(R.id.cb_item_select_status)).isChecked());
        }
    }

    /** Waits until the page's list is in place and lists that many voices, and returns the list. */
    private static ListView shownList(View page, int count) throws Exception {
        // at receives the list's window position on each poll.
        final int[] at = new int[2];
        AppHarness.waitUntil(() -> {
            // The screen draws as a phone's does, which moves the pager on to the page.
            page.getRootView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
            ListView list = (ListView) page.findViewById(R.id.lv_groupaudio_list);
            if (list != null) {
                // Only read once the list exists, because the page may not have inflated it yet.
                list.getLocationInWindow(at);
            }
            // An x position of 0 means the list sits at the window's left edge, so the pager shows
            // this page and not a neighbour.
            return list != null && items(list) == count && at[0] == 0;
        });
        // Looked up again, because the list the poll found is not passed out of the lambda.
        return (ListView) page.findViewById(R.id.lv_groupaudio_list);
    }

    /** The voice ids of the device's custom play list as the server stand-in keeps it. */
    private static Set<Long> playList(String serial) throws Exception {
        // The backend keeps devices in a map keyed by serial; each device has a customVoices list
        // whose entries carry a voiceId.
        Object device = ((java.util.Map<?, ?>) AppHarness.field(AppHarness.backend(), "devices")).get(serial);
        // A set drops the order and any repeated id, so the comparisons that use it only check
        // which voices are present.
        Set<Long> ids = new HashSet<Long>();
        for (Object custom : (List<?>) AppHarness.field(device, "customVoices")) {
            ids.add((Long) AppHarness.field(custom, "voiceId"));
        }
        return ids;
    }

    /**
     * SD card voices are chosen, the same voices reach the play list another way, and the device's
     * refusal must leave the choice count at 0 so that a second add has nothing to send.
     */
    @Test
    public void sdCardVoicesTheListGotMeanwhileAreRefusedAndTheChoiceCountGoesBackToNought() throws Exception {
        login("Carder");
        long userId = AppApplication.currentUser.getUserId();
        String serial = bind("可可");
        publish("月光");
        publish("晚风");
        List<AudioItem> voices = shareIntoGroup(serial, userId, 2);
        List<Long> ids = new ArrayList<Long>();
        for (AudioItem voice : voices) {
            ids.add(voice.getVoiceId());
        }
        album(userId, "夜曲", ids);
        new DownLocalAlbumModel(context, null).downloadLocalAlbum(serial, userId, ids, 0);
        Activity home = openHome(serial);
        AppHarness.tap(home, R.id.rl_custom_play);
        final Activity custom = AppHarness.next(home);
        AppHarness.tap(custom, R.id.iv_add_audio);
        Activity add = AppHarness.next(custom);
        AppHarness.tap(add, R.id.tv_device_customplay_add_sdaudio);
        View rows = ((FragmentPagerAdapter) ((ViewPager) add.findViewById(R.id.vp_device_customplay_addcontent))
                .getAdapter()).getItem(3).getView();
        // Waits until the page lists the two voices and then ticks both boxes.
        chooseByBoxes(rows);
        // Meanwhile the two voices reach the play list another way: the device adds none of them.
        addToCustomList(serial, userId, voices);
        AppHarness.tap(rows.findViewById(R.id.tv_groupaudio_positionadd));
        AppHarness.waitUntil(() -> "当前音乐已存在，添加失败".equals(ShadowToast.getTextOfLatestToast()));
        // A refused add leaves the screen open.
        assertTrue(!add.isFinishing());
        assertEquals("已选0项", text(rows, R.id.tv_groupaudio_selectcount));
        AppHarness.tap(rows.findViewById(R.id.tv_groupaudio_positionadd));
        // Read at once, without waiting: with nothing chosen the screen answers from its own
        // state.
        assertEquals("还没有选择音乐哦", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The offline source holds 25 voices, more than a first page of 20; a voice ticked on the
     * first page must still be ticked after a pull adds the rest.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void offlineVoiceChosenByItsBoxStaysChosenWhenThePullLoadsTheNextPage() throws Exception {
        login("Keeper");
        String serial = bind("多多");
        // Holds the backend's monitor while writing into its map, so the write cannot interleave
        // with server code that synchronizes on the same object.
        synchronized (AppHarness.backend()) {
            Object device = ((java.util.Map<?, ?>) AppHarness.field(AppHarness.backend(), "devices")).get(serial);
            java.util.Map<Long, Long> kept = (java.util.Map<Long, Long>) AppHarness.field(device, "cachedVoices");
            for (long i = 1; i <= 25; i++) {
                // Puts 25 entries with ids from 2^40 + 1 to 2^40 + 25, each mapped to 1.
                kept.put((1L << 40) + i, 1L);
            }
        }
        Activity home = openHome(serial);
        AppHarness.tap(home, R.id.rl_custom_play);
        final Activity custom = AppHarness.next(home);
        AppHarness.tap(custom, R.id.iv_add_audio);
        Activity add = AppHarness.next(custom);
        AppHarness.tap(add, R.id.tv_device_customplay_add_offlineaudio);
        View page = ((FragmentPagerAdapter) ((ViewPager) add.findViewById(R.id.vp_device_customplay_addcontent))
                .getAdapter()).getItem(2).getView();
        // The first page shows 20 of the 25 entries.
        ListView rows = shownList(page, 20);
        AppHarness.hold(AppHarness.shownRow(rows, 0).findViewById(R.id.cb_item_select_status), 50);
        AppHarness.idle(100);
        assertEquals("已选1项", text(page, R.id.tv_groupaudio_selectcount));

        // At the list's end a finger pulls it up, which loads the next page below.
        rows.setSelection(19);
        AppHarness.idle(100);
        // Drawing the window lays it out so the pull's position and size below are real.
        page.getRootView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        View pull = page.findViewById(R.id.refresh_view);
        int[] at = new int[2];
        pull.getLocationInWindow(at);
        // Coordinates come from the pull layout's own window position: x is its middle; the finger
        // starts three quarters down and ends a quarter down. For a layout at y 0 and 800 tall,
        // that is 600 to 200, through 400.
        float x = at[0] + pull.getWidth() / 2f;
        float from = at[1] + pull.getHeight() * 3 / 4f;
        float to = at[1] + pull.getHeight() / 4f;
        long now = SystemClock.uptimeMillis();
        // Events go to the root view in window coordinates, so they reach the pull layout through
        // the view tree as a real touch would.
        View window = pull.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, from, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, (from + to) / 2, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, x, to, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, x, to, 0));
        // 20 rows plus the 5 of the next page.
        AppHarness.waitUntil(() -> items(rows) == 25);
        assertEquals("已选1项", text(page, R.id.tv_groupaudio_selectcount));
        rows.setSelection(0);
        AppHarness.idle(100);
        // Scrolled back to the top, the first row's box has to be ticked again as it is rebound.
        assertTrue(((CompoundButton) AppHarness.shownRow(rows, 0).findViewById(R.id.cb_item_select_status)).isChecked());
    }

    /**
     * A custom list voice plays on the device from a row tap, and the player screen opened from
     * the player bar pauses it.
     */
    @Test
    public void voiceOfCustomListPlaysOnDeviceAndPausesFromPlayer() throws Exception {
        login("Player");
        long userId = AppApplication.currentUser.getUserId();
        String serial = bind("萌萌");
        publish("晚安曲");
        // One voice is shared into the group and then added to the custom list, so the list holds
        // exactly it.
        addToCustomList(serial, userId, shareIntoGroup(serial, userId, 1));
        Activity home = openHome(serial);
        AppHarness.tap(home.findViewById(R.id.rl_custom_play));
        final Activity custom = AppHarness.next(home);
        AppHarness.waitUntil(() -> names(custom).size() == 1);
        final View playing = custom.findViewById(R.id.pv_common_player).findViewById(R.id.iv_playerorvr);
        // Before anything plays, the player bar's playing image is invisible.
        assertEquals(View.INVISIBLE, playing.getVisibility());

        // A tap on the row: the device plays it and says what it plays.
        ListView list = (ListView) custom.findViewById(R.id.trendsFollowList);
        // The first data row is the child after the header views.
        AppHarness.tap(list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.rl_customplay_item));
        AppHarness.waitUntil(() -> playing.getVisibility() == View.VISIBLE);

        // The player bar opens the player, which pauses the device.
        AppHarness.tap(custom.findViewById(R.id.pv_common_player));
        Activity player = AppHarness.next(custom);
        assertTrue(player instanceof DeviceAudioPlayerActivity);
        assertEquals("晚安曲", text(player, R.id.tv_album_name));
        // The player screen shows the voice's length as "00:06".
        assertEquals("00:06", text(player, R.id.tv_audio_time_length));
        AppHarness.shoot(player, new File("target/screens/device_player.png"));
        AppHarness.tap(player.findViewById(R.id.iv_audioplayaction));
        // Pausing hides the playing image again, which marks the device's pause.
        AppHarness.waitUntil(() -> playing.getVisibility() == View.INVISIBLE);
    }

    /**
     * Opens and hangs up a video call from the home page, then opens the monitor and waits for the
     * stream's buffering prompt.
     */
    @Test
    public void videoCallOpensFromHomeAndHangsUpAndMonitorGetsTheStream() throws Exception {
        login("Caller");
        String serial = bind("嗅嗅");
        Activity home = openHome(serial);
        // The video account signs in with the token the server gave when the home page opened.
        AppHarness.idle(500);
        // Waits up to ten seconds for the call screen's intent, which the call screen is then
        // built with.
        Intent call = videoCall(home);
        final Activity chat = Robolectric.buildActivity(AVChatActivity.class, call).setup().get();
        // The call screen shows the device's serial as the account being called.
        assertEquals(serial, text(chat, R.id.tv_avchat_account));
        AppHarness.tap(chat.findViewById(R.id.btn_avchat_hangup));
        AppHarness.waitUntil(chat::isFinishing);

        // The monitor asks for the stream's address and opens the camera; once the device streams,
        // the view plays the address and buffers.
        AppHarness.tap(home.findViewById(R.id.ll_video_monitor));
        final Activity monitor = AppHarness.next(home);
        assertTrue(monitor instanceof VideoMonitorActivity);
        // The buffering prompt starts hidden and only shows once the stream plays.
        assertEquals(View.GONE, monitor.findViewById(R.id.buffering_prompt).getVisibility());
        AppHarness.waitUntil(() -> monitor.findViewById(R.id.buffering_prompt).getVisibility() == View.VISIBLE);
    }

    /**
     * When the server cannot answer the request that opens a video call, the app shows a failure
     * toast and starts no call screen.
     */
    @Test
    public void videoCallTheServerFailsToOpenTellsTheUser() throws Exception {
        login("Unlucky");
        String serial = bind("嗅嗅");
        Activity home = openHome(serial);
        AppHarness.idle(500);
        // The server has no answer for the call's opening: it fails with a code of no message of its own.
        AppHarness.withoutHandler(0xf011f029, () -> {
            AppHarness.tap(home, R.id.ll_video_call);
            AppHarness.waitUntil(() -> "视频对讲开启失败".equals(ShadowToast.getTextOfLatestToast()));
            // No screen was started by the failed call.
            assertEquals(null, shadowOf(home).getNextStartedActivity());
            return null;
        });
    }

    /**
     * The master turns off a member's talk permission; when that member opens the device's home
     * page and switches sleep mode, the server refuses and the switch goes back off.
     */
    @Test
    public void memberWhoseTalkPermissionTheMasterTurnedOffIsRefusedSleepMode() throws Exception {
        // login returns the account, kept so that Grandpa can sign in again after Mom.
        String grandpa = login("Grandpa");
        long grandpaId = AppApplication.currentUser.getUserId();
        login("Mom");
        long momId = AppApplication.currentUser.getUserId();
        // Bound while Mom is signed in, so Mom is the device's master.
        String serial = bind("一一");
        final CompoundButton talk = (CompoundButton) permissionDetails(serial, momId, grandpaId, "Grandpa")
                .findViewById(R.id.sw_permission_talk);
        // The talk switch starts on; one tap turns it off.
        AppHarness.tap(talk);
        assertTrue(!talk.isChecked());
        // The permission change reaches the server before Grandpa signs in.
        AppHarness.idle(2000);

        // Grandpa's home page of the device: switching sleep mode is refused (302).
        AppHarness.signIn(grandpa, "secret1");
        // The page's status request brings the device's state back as a push that resets the
        // switch; the click waits for it, so the push cannot land between the click and the revert.
        StatusWatcher status = new StatusWatcher();
        // Registered before the home page opens so that the status push that page asks for cannot
        // be missed.
        EventBus.getDefault().register(status);
        Activity grandpasHome = openHome(serial);
        AppHarness.waitUntil(() -> status.reported);
        // Unregistered once the push has come, so the watcher does not outlive the test.
        EventBus.getDefault().unregister(status);
        final CompoundButton sleep = (CompoundButton) grandpasHome.findViewById(R.id.sw_sleep_mode);
        AppHarness.tap(sleep);
        AppHarness.waitUntil(() -> "没有关闭权限".equals(ShadowToast.getTextOfLatestToast()));
        // Polls because the switch may go back off only after the toast.
        AppHarness.waitUntil(() -> !sleep.isChecked());
    }

    /**
     * Turning the member's talk permission off and then on again is kept by the server each time,
     * and changing the play permission leaves talk at 1.
     */
    @Test
    public void talkPermissionTurnsOffAndOnAgainAndStaysOnWhenPlayChanges() throws Exception {
        login("Uncle");
        long uncleId = AppApplication.currentUser.getUserId();
        login("Dad");
        String serial = bind("多多");
        Activity details = permissionDetails(serial, AppApplication.currentUser.getUserId(), uncleId, "Uncle");
        AppHarness.tap(details, R.id.sw_permission_talk);
        AppHarness.idle(1000);
        // The backend keeps talk permission as 0 for off and 1 for on.
        assertEquals(0L, talkPermission(serial, uncleId));
        AppHarness.tap(details, R.id.sw_permission_talk);
        AppHarness.idle(1000);
        assertEquals(1L, talkPermission(serial, uncleId));
        // Toggling play must not touch the talk value the server keeps.
        AppHarness.tap(details, R.id.sw_permission_play);
        AppHarness.idle(1000);
        assertEquals(1L, talkPermission(serial, uncleId));
    }

    /**
     * Two quick taps on the talk switch: whatever the switch shows at the end has to match the
     * server, and the permission handed back when the screen is left has to match too.
     */
    @Test
    public void talkPermissionTappedTwiceQuicklyShowsAndReturnsWhatTheServerKeeps() throws Exception {
        login("Aunt");
        long auntId = AppApplication.currentUser.getUserId();
        login("Mum");
        String serial = bind("乐乐");
        Activity details = permissionDetails(serial, AppApplication.currentUser.getUserId(), auntId, "Aunt");
        CompoundButton talk = (CompoundButton) details.findViewById(R.id.sw_permission_talk);
        AppHarness.tap(talk);
        AppHarness.tap(talk);
        AppHarness.idle(1000);
        // The switch's final state is compared with the server rather than a fixed value, because
        // the two requests may settle in either order.
        assertEquals(talk.isChecked() ? 1L : 0L, talkPermission(serial, auntId));
        details.onBackPressed();
        // Leaving the screen hands back a "permission" extra, read here as the app's
        // DevicePermission.
        DevicePermission back = (DevicePermission) shadowOf(details).getResultIntent().getSerializableExtra("permission");
        assertEquals(talkPermission(serial, auntId), back.getTalk());
    }

    /** Notes the device status pushes the app posts. */
    public static class StatusWatcher {
        /**
         * volatile, so a write made on the delivering thread is seen by the poll that reads it.
         */
        volatile boolean reported;

        /**
         * EventBus calls methods named onEventMainThread on the main thread, for events of the
         * parameter's type.
         */
        public void onEventMainThread(HwStatusToAppPush push) {
            reported = true;
        }
    }

    /**
     * Three refusals: sleep mode on a device no one bound, binding a device already bound by
     * another user, and the Wi-Fi screen's checks of name and password.
     */
    @Test
    public void offlineDeviceAndRefusedBindingAndWifiChecksTellTheUser() throws Exception {
        login("Visitor");
        // A device no one bound answers as offline (301).
        DeviceInfo unbound = new DeviceInfo();
        // Never bound, so the server has no owner or state for this serial.
        unbound.setSerialNum(serial());
        unbound.setNickname("Nobody");
        Activity home = Robolectric.buildActivity(HomePageActivity.class,
                new Intent(context, HomePageActivity.class).putExtra("DeviceInfo", unbound)).setup().get();
        final CompoundButton sleep = (CompoundButton) home.findViewById(R.id.sw_sleep_mode);
        AppHarness.tap(sleep);
        AppHarness.waitUntil(() -> "硬件不在线".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!sleep.isChecked());

        // A device another user bound cannot be bound again (301).
        String taken = bind("贝贝");
        login("Second");
        Activity naming = Robolectric.buildActivity(ConnDeviceSetNickNameActivity.class,
                new Intent(context, ConnDeviceSetNickNameActivity.class).putExtra("deviceId", taken)).setup().get();
        AppHarness.tap(naming.findViewById(R.id.btn_go_homepage));
        AppHarness.waitUntil(() -> "设备已注册".equals(ShadowToast.getTextOfLatestToast()));
        // On refusal the naming screen starts no home page.
        assertEquals(null, shadowOf(naming).getNextStartedActivity());

        // The Wi-Fi the device is to join needs a name, and a password of 8 or more.
        Activity wifi = Robolectric.buildActivity(ConnDeviceSetWifiAccountActivity.class,
                new Intent(context, ConnDeviceSetWifiAccountActivity.class).putExtra("mode", 1)).setup().get();
        AppHarness.tap(wifi.findViewById(R.id.btn_next_step));
        // Read without waiting: both checks are made on the phone before anything is sent.
        assertEquals("Wifi用户名不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) wifi.findViewById(R.id.edt_wifi_name)).setText("HomeNet");
        ((EditText) wifi.findViewById(R.id.edt_wifi_password)).setText("1234");
        AppHarness.tap(wifi.findViewById(R.id.btn_next_step));
        // "1234" is 4 characters, under the 8 needed.
        assertEquals("Wifi密码长度不能小于8位", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Changes the nickname from the info screen through the naming screen, saves it, and expects a
     * fresh home page to greet the device by the new name.
     */
    @Test
    public void deviceInfoScreenOpensFromSettingsAndSavesANewNickname() throws Exception {
        login("Namer");
        String serial = bind("乐乐");
        Activity home = openHome(serial);
        AppHarness.tap(home, R.id.ll_setting);
        Activity settings = AppHarness.next(home);
        AppHarness.tap(settings, R.id.rl_device_info_manage);
        Activity info = AppHarness.next(settings);
        assertEquals("乐乐", text(info, R.id.tv_deviceinfo_nickname));

        AppHarness.tap(info, R.id.tv_deviceinfo_nickname);
        // Taken, not peeked, because the naming screen is built by hand from this very intent.
        Intent change = shadowOf(info).getNextStartedActivity();
        Activity naming = Robolectric.buildActivity(ConnDeviceSetNickNameActivity.class, change).setup().get();
        GridView names = (GridView) naming.findViewById(R.id.gv_setnickname);
        AppHarness.idle(200);
        // Position 7 of the offered names is "点点".
        names.performItemClick(names.getChildAt(7), 7, 0);
        AppHarness.tap(naming, R.id.btn_go_homepage);
        // The naming screen's result is handed back to the info screen as the phone would deliver
        // it.
        shadowOf(info).receiveResult(change, Activity.RESULT_OK, shadowOf(naming).getResultIntent());
        assertEquals("点点", text(info, R.id.tv_deviceinfo_nickname));
        AppHarness.tap(info, R.id.tv_updateinfo_complete);
        // The info screen finishes once the save is accepted.
        AppHarness.waitUntil(info::isFinishing);

        // The device list the server gives names the device anew.
        Activity again = openHome(serial);
        assertEquals("HI,我是点点宝宝", text(again, R.id.tv_nickname));
    }

    /**
     * The alter-network screen shows the Wi-Fi the device is on, and a new account entered there
     * reaches the device's record on the server.
     */
    @Test
    public void alterNetworkShowsTheDevicesWifiAndAChangedAccountReachesTheDevice() throws Exception {
        login("Mover");
        String serial = bind("一一");
        // The network the phone gave the device over Bluetooth when it was set up.
        Object device = ((java.util.Map<?, ?>) AppHarness.field(AppHarness.backend(), "devices")).get(serial);
        // Written straight into the backend's record of the device.
        AppHarness.set(device, "wifiAccount", "HomeNet");
        Activity home = openHome(serial);
        AppHarness.tap(home, R.id.ll_setting);
        Activity settings = AppHarness.next(home);
        AppHarness.tap(settings, R.id.rl_device_alter_network);
        final Activity network = AppHarness.next(settings);
        assertTrue(network instanceof ChangeDeviceSetWifiAccountActivity);
        // The screen reads the network from the server, so the wait covers the answer.
        AppHarness.waitUntil(() -> "HomeNet".equals(text(network, R.id.tv_network_device)));
        AppHarness.assertReadable((TextView) network.findViewById(R.id.tv_network_device));
        AppHarness.shoot(network, new File("target/screens/device_alter_network.png"));

        AppHarness.tap(network, R.id.rl_connect_wifi);
        final Activity wifi = AppHarness.next(network);
        // The Wi-Fi screen starts with the device's current network name filled in.
        AppHarness.waitUntil(() -> "HomeNet".equals(text(wifi, R.id.edt_wifi_name)));
        ((EditText) wifi.findViewById(R.id.edt_wifi_name)).setText("OfficeNet");
        ((EditText) wifi.findViewById(R.id.edt_wifi_password)).setText("officepass");
        AppHarness.shoot(wifi, new File("target/screens/device_alter_network_account.png"));
        AppHarness.tap(wifi, R.id.btn_next_step);
        // The backend's record is polled until the new account lands; the password is then checked
        // once.
        AppHarness.waitUntil(() -> "OfficeNet".equals(AppHarness.field(device, "wifiAccount")));
        assertEquals("officepass", AppHarness.field(device, "wifiPassword"));
    }

    /**
     * A video call has to start from the home page the naming screen opens, straight after binding
     * and without the device list being loaded first.
     */
    @Test
    public void masterStartsAVideoCallRightAfterBinding() throws Exception {
        login("Binder");
        String serial = serial();
        Activity naming = Robolectric.buildActivity(ConnDeviceSetNickNameActivity.class,
                new Intent(context, ConnDeviceSetNickNameActivity.class).putExtra("deviceId", serial)).setup().get();
        // Lets the name grid lay out; no name is picked, so the screen's own choice is used.
        AppHarness.idle(200);
        AppHarness.tap(naming, R.id.btn_go_homepage);
        Activity home = AppHarness.next(naming);
        AppHarness.idle(500);
        // videoCall itself asserts that the call screen was started.
        videoCall(home);
    }

    /**
     * The device's group in the my-groups tab names its master, and its details list a shared
     * voice with a relative time of sharing.
     */
    @Test
    public void deviceGroupNamesItsMasterAndListsASharedVoiceWithItsDate() throws Exception {
        login("Keeper");
        long userId = AppApplication.currentUser.getUserId();
        String serial = bind("可可");
        publish("摇篮曲");
        shareIntoGroup(serial, userId, 1);

        MyGroupListFragment groups = myGroups();
        final ListView list = (ListView) groups.getView().findViewById(R.id.plv_fragment_currency_list);
        // Only rows on screen are searched, and the wait lasts until the group list has loaded one
        // that names Keeper.
        AppHarness.waitUntil(() -> rowWith(list, "群主：Keeper") != null);
        View row = rowWith(list, "群主：Keeper");
        // The row's adapter position is taken from the view, so the click reports the right item.
        list.performItemClick(row, list.getPositionForView(row), 0);
        final Activity details = AppHarness.next(groups.getActivity());
        assertTrue(details instanceof HwGroupDetailsActivity);
        AppHarness.waitUntil(() -> AppHarness.texts(details).contains("摇篮曲"));
        // The voice shows the time it was shared, seconds ago, not 1970-01-01.
        assertTrue(AppHarness.texts(details).toString(), AppHarness.texts(details).stream().anyMatch(t -> t.matches("\\d+秒前")));
    }

    /**
     * The group introduction counts its members, takes a new member added through the members list
     * once that list is left, and saves the owner's description both on screen and in the
     * GroupDao.
     */
    @Test
    public void deviceGroupIntroductionListsItsMembersAndSavesANewDescription() throws Exception {
        login("Guest");
        long guestId = AppApplication.currentUser.getUserId();
        login("Host");
        long userId = AppApplication.currentUser.getUserId();
        String serial = bind("贝贝");
        Activity home = openHome(serial);
        AppHarness.tap(home, R.id.ll_group_send);
        Activity discussion = AppHarness.next(home);
        AppHarness.tap(discussion, R.id.btn_group_detail);
        final Activity intro = AppHarness.next(discussion);
        // Only Host is in the group at first.
        AppHarness.waitUntil(() -> "查看群成员(1)".equals(text(intro, R.id.tv_group_introduce_member)));

        // The members row lists the group's members by the ids the introduction got; a friend added
        // there is counted by the introduction once the list is left.
        AppHarness.Reply ask = new AppHarness.Reply();
        // Host asks Guest to be a friend and Guest accepts, each call waiting for its FriendResp,
        // so Guest shows up in the add list.
        SocketManager.getInstance(context).friendOperate(userId, guestId, 0, "hi", ask);
        ask.await(FriendResp.class);
        AppHarness.Reply accept = new AppHarness.Reply();
        SocketManager.getInstance(context).friendOperate(guestId, userId, 1, null, accept);
        accept.await(FriendResp.class);
        AppHarness.tap(intro, R.id.tv_group_introduce_member);
        // Kept so that the members screen's result can be handed back to the introduction later.
        Intent opened = shadowOf(intro).peekNextStartedActivity();
        final Activity members = AppHarness.next(intro);
        AppHarness.waitUntil(() -> AppHarness.texts(members).contains("Host"));
        AppHarness.tap(members, R.id.tv_group_friend_right);
        Intent toAdd = shadowOf(members).peekNextStartedActivity();
        final Activity add = AppHarness.next(members);
        AppHarness.waitUntil(() -> AppHarness.texts(add).contains("Guest"));
        // The add list's first row, Guest.
        AppHarness.tap(AppHarness.shownRow((ListView) add.findViewById(R.id.lv_group_friend), 0));
        AppHarness.tap(add, R.id.tv_group_friend_right);
        AppHarness.waitUntil(add::isFinishing);
        // The add screen's result goes back to the members screen as the phone would deliver it.
        shadowOf(members).receiveResult(toAdd, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        AppHarness.waitUntil(() -> AppHarness.texts(members).contains("Guest"));
        AppHarness.tap(members, R.id.btn_group_friend_back);
        // Leaving the members screen hands its result to the introduction, whose count then reads
        // 2.
        shadowOf(intro).receiveResult(opened, shadowOf(members).getResultCode(), shadowOf(members).getResultIntent());
        assertEquals("查看群成员(2)", text(intro, R.id.tv_group_introduce_member));

        // The owner's description opens the editor; the saved text shows and is stored.
        AppHarness.tap(intro, R.id.tv_group_introduce);
        Intent edit = shadowOf(intro).peekNextStartedActivity();
        final Activity editor = AppHarness.next(intro);
        ((EditText) editor.findViewById(R.id.edt_group_edit_desc)).setText("睡前听故事");
        AppHarness.tap(editor, R.id.tv_group_edit_right);
        AppHarness.waitUntil(editor::isFinishing);
        // The editor's result is handed back; the text then shows and the DAO keeps it.
        shadowOf(intro).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("睡前听故事", text(intro, R.id.tv_group_introduce));
        assertEquals("睡前听故事", GroupDao.getInstance(context).queryGroup(serial, userId).getGroupDesc());
    }

    /**
     * The server refuses to let a master leave the device's group: the model reports the refusal's
     * message and the group stays in the local DAO.
     */
    @Test
    public void leaveTheServerRefusesKeepsTheDeviceGroupAndTellsTheUser() throws Exception {
        login("Holder");
        long userId = AppApplication.currentUser.getUserId();
        String serial = bind("丁丁");
        // The server lets no master leave the group of the device.
        final String[] told = new String[1];
        // The master's own id is passed as both the user and the one to remove.
        new HwGroupIntroduceModel(context).deleteUser(serial, userId, userId, new SimpleLoadCallback() {
            @Override
            public void loading() {
            }

            @Override
            public void success() {
                // A marker that cannot equal the expected message, so a success fails the
                // assertion below.
                told[0] = "left";
            }

            @Override
            public void failed(String errMsg) {
                told[0] = errMsg;
            }
        });
        // Waits for either callback to run.
        AppHarness.waitUntil(() -> told[0] != null);
        assertEquals("退出失败，请稍后再试", told[0]);
        assertTrue(GroupDao.getInstance(context).queryGroup(serial, userId) != null);
    }

    /**
     * A voice message sent with a file address shows its length in the discussion and, when
     * tapped, plays from that address through the play service.
     */
    @Test
    public void deviceGroupVoiceMessagePlaysFromTheAddressItWasSentWith() throws Exception {
        login("Singer");
        long userId = AppApplication.currentUser.getUserId();
        String serial = bind("萌萌");
        // A voice message as the app sends it once its recording is uploaded: the file's address.
        String url = "http://www.voiceapp.example/files/" + serial + ".mp3";
        AppHarness.Reply sent = new AppHarness.Reply();
        // Sends the request code and the encoded message straight through the SocketManager, then
        // waits for its HwAddDiscussResp.
        SocketManager.getInstance(context).sendRequest(-267259850, new HwAddDiscussReq.Builder().serialNum(serial)
                .userId(userId).discussType(1L).discussContent(url).discussLength(4L).build().toByteArray(), sent);
        sent.await(HwAddDiscussResp.class);
        // The play service as the app binds it (under Robolectric the binding hands over no binder).
        Intent play = new Intent(context, AudioPlayService.class);
        // Creates the service and takes its binder from onBind.
        IBinder binder = Robolectric.buildService(AudioPlayService.class, play).create().get().onBind(play);
        // Each connection the app has bound is told the service is connected and given that
        // binder.
        for (ServiceConnection connection : shadowOf((Application) context).getBoundServiceConnections()) {
            connection.onServiceConnected(new ComponentName(context, AudioPlayService.class), binder);
        }
        try {
            Activity home = openHome(serial);
            AppHarness.tap(home, R.id.ll_group_send);
            Activity discussion = AppHarness.next(home);
            ListView list = (ListView) discussion.findViewById(R.id.plv_fragment_currency_list);
            AppHarness.waitUntil(() -> items(list) == 1);
            View voice = AppHarness.shownRow(list, 0).findViewById(R.id.layout_letter_oneself_audio);
            assertEquals("4\"", text(voice, R.id.tv_letter_oneself_voiceTime));
            // Robolectric's media player is told this address has a 4000 ms clip with 100 ms of
            // preparation; without it the player would not accept the source.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(4000, 100));
            AppHarness.tap(voice);
            assertEquals(url, AudioPlayService.playIngUrl);
        } finally {
            // The application's static player fields are cleared whatever happens, so the next
            // test does not start with this test's service and players.
            AppApplication.playService = AppApplication.mediaPlayer = AppApplication.audioPlayer
                    = AppApplication.audioPlayService = AppApplication.player = null;
        }
    }

    /**
     * A server album with one voice is downloaded to the device from the album detail, and both
     * the detail and the album list then show it as downloaded, including a list loaded again from
     * the server.
     */
    @Test
    public void serverAlbumListedOnTheDeviceIsDownloadedToItAndThenListedAsDownloaded() throws Exception {
        login("Reader");
        long userId = AppApplication.currentUser.getUserId();
        String serial = bind("丁丁");
        publish("小兔子");
        AudioItem voice = shareIntoGroup(serial, userId, 1).get(0);
        // The album holds the one voice shared into the group.
        album(userId, "睡前童话", Collections.singletonList(voice.getVoiceId()));

        // The home page offers the types of the albums the server holds; the free type lists the album.
        final Activity home = openHome(serial);
        AppHarness.waitUntil(() -> AppHarness.texts(home).contains("免费专辑"));
        final Activity albums = albumList(home, "睡前童话");
        GridView grid = (GridView) albums.findViewById(R.id.gv_localalbum_list);
        // Before any download, the album's cell reads "未下载".
        assertEquals("未下载", text(AppHarness.shownRow(grid, 0), R.id.tv_sameage_downstate));
        grid.performItemClick(AppHarness.shownRow(grid, 0), 0, 0);
        final Activity detail = AppHarness.next(albums);
        AppHarness.waitUntil(() -> AppHarness.texts(detail).contains("小兔子"));

        // The voice's download button downloads it to the device, whose report shows it downloaded (已下载) in the
        // detail and, back on the list, the album too; the list opened again reads it from the server.
        final ListView voices = (ListView) detail.findViewById(R.id.trendsFollowList);
        AppHarness.tap(AppHarness.shownRow(voices, 0).findViewById(R.id.rl_download_status));
        AppHarness.waitUntil(() -> shadowOf(((ImageView) AppHarness.shownRow(voices, 0)
                .findViewById(R.id.iv_audio_state)).getDrawable()).getCreatedFromResId() == R.drawable.icon_devicesammeage_end);
        AppHarness.tap(detail, R.id.bt_back);
        // The detail's result reaches the album list as the phone would deliver it, and the cell
        // updates from it.
        shadowOf(albums).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals("已下载", text(AppHarness.shownRow(grid, 0), R.id.tv_sameage_downstate));
        // A second album list is loaded from the server rather than updated by a result.
        final Activity again = albumList(home, "睡前童话");
        GridView listed = (GridView) again.findViewById(R.id.gv_localalbum_list);
        assertEquals("已下载", text(AppHarness.shownRow(listed, 0), R.id.tv_sameage_downstate));
        // Its detail shows the voice on the device (play all, no download all).
        listed.performItemClick(AppHarness.shownRow(listed, 0), 0, 0);
        final Activity downloaded = AppHarness.next(again);
        AppHarness.waitUntil(() -> downloaded.findViewById(R.id.rl_allplay).isShown());
        // With the voice already on the device, download-all is hidden.
        assertTrue(!downloaded.findViewById(R.id.rl_alldownload).isShown());
    }

    /**
     * The album's second page is asked for after the server has lost it: the load has to end with
     * the 20 rows already shown.
     */
    @Test
    public void albumDetailPulledUpToAPageTheServerNoLongerHoldsEndsTheLoad() throws Exception {
        login("Turner");
        long userId = AppApplication.currentUser.getUserId();
        String serial = bind("乐乐");
        publish("第一首");
        long voiceId = shareIntoGroup(serial, userId, 1).get(0).getVoiceId();
        // 21 entries of the same voice: a first page of 20 and a second of 1. The backend's own
        // list is returned, so it can be changed later.
        List<Long> entries = album(userId, "长篇故事", Collections.nCopies(21, voiceId));
        final Activity detail = albumDetailAtTheEndOfItsFirstPage(serial, "长篇故事");
        final ListView rows = (ListView) detail.findViewById(R.id.trendsFollowList);
        // The album loses its last entry meanwhile, so its second page comes back empty.
        entries.remove(20);
        PullToRefreshLayout refresh = (PullToRefreshLayout) detail.findViewById(R.id.refresh_view);
        pullUp(refresh);
        // Gives the empty answer time to come back before the load state is read.
        AppHarness.idle(1500);
        assertTrue(!refresh.isLoadingMore());
        assertEquals(20, items(rows));
    }

    /**
     * A failed load of the second page ends the load, and the next pull asks for that same page
     * again and gets its one row.
     */
    @Test
    public void albumDetailLoadMoreThatFailsEndsTheLoadAndTheNextPullAsksForThatPage() throws Exception {
        login("Hopper");
        long userId = AppApplication.currentUser.getUserId();
        String serial = bind("豆豆");
        publish("第一首");
        long voiceId = shareIntoGroup(serial, userId, 1).get(0).getVoiceId();
        album(userId, "长篇故事", Collections.nCopies(21, voiceId));
        final Activity detail = albumDetailAtTheEndOfItsFirstPage(serial, "长篇故事");
        final ListView rows = (ListView) detail.findViewById(R.id.trendsFollowList);
        PullToRefreshLayout refresh = (PullToRefreshLayout) detail.findViewById(R.id.refresh_view);
        // The server cannot answer the second page: the load ends.
        AppHarness.withoutHandler(0xf011f041, () -> {
            pullUp(refresh);
            AppHarness.waitUntil(() -> !refresh.isLoadingMore());
            return null;
        });
        // Pulled up again, the list gets the second page.
        pullUp(refresh);
        AppHarness.waitUntil(() -> items(rows) == 21);
    }

    /** Opens the album from the device's home page, waits for its first page of 20 rows and scrolls to its end. */
    private Activity albumDetailAtTheEndOfItsFirstPage(String serial, String album) throws Exception {
        final Activity home = openHome(serial);
        AppHarness.waitUntil(() -> AppHarness.texts(home).contains("免费专辑"));
        final Activity albums = albumList(home, album);
        GridView grid = (GridView) albums.findViewById(R.id.gv_localalbum_list);
        grid.performItemClick(AppHarness.shownRow(grid, 0), 0, 0);
        final Activity detail = AppHarness.next(albums);
        final ListView rows = (ListView) detail.findViewById(R.id.trendsFollowList);
        // 20 is the first page's size for an album of 21 entries.
        AppHarness.waitUntil(() -> items(rows) == 20);
        // Selecting the last row puts the list at its end, where a pull upward loads more.
        rows.setSelection(rows.getCount() - 1);
        AppHarness.idle(200);
        return detail;
    }

    /** Drags a finger up the pull layout, far enough to start a load of the next page. */
    private static void pullUp(PullToRefreshLayout refresh) {
        long now = SystemClock.uptimeMillis();
        // The finger goes down at y 500, moves to 300 and to 100, and lifts at 100, a 400-pixel
        // drag upward over 150 ms.
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 500, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, 100, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 100, 100, 0));
        // Fails at once if the drag did not start a load.
        assertTrue(refresh.isLoadingMore());
    }

    /** Puts an album of the user holding the voices into the server stand-in; returns its list of voice ids. */
    @SuppressWarnings("unchecked")
    private static List<Long> album(long userId, String name, List<Long> voiceIds) throws Exception {
        Object backend = AppHarness.backend();
        // DiscoverJobs is loaded through the backend's own class loader, because the backend's
        // classes live there; createAlbum is static and takes the backend, the user id and the
        // name.
        Object album = Class.forName("standin.DiscoverJobs", true, backend.getClass().getClassLoader())
                .getMethod("createAlbum", backend.getClass(), long.class, String.class).invoke(null, backend, userId, name);
        // The album's live list of voice ids; adding to it puts the voices in the album.
        List<Long> entries = (List<Long>) AppHarness.field(album, "voiceIds");
        entries.addAll(voiceIds);
        // The same list is returned, so a caller can change the album afterwards, as the
        // empty-page test does.
        return entries;
    }

    /** Taps the device home page's album item and returns the album list it opens, once it shows the album. */
    private static Activity albumList(Activity home, String album) throws Exception {
        AppHarness.tap(home, R.id.ll_localalbum_ltem);
        final Activity albums = AppHarness.next(home);
        // Waits until the list has loaded and names the album.
        AppHarness.waitUntil(() -> AppHarness.texts(albums).contains(album));
        return albums;
    }

    /** Taps the home page's video call and returns the call screen's intent it starts. */
    private static Intent videoCall(Activity home) throws Exception {
        AppHarness.tap(home, R.id.ll_video_call);
        Intent call = null;
        // Polls every 100 ms for up to ten seconds, taking the next started intent from the home
        // page's shadow.
        for (long end = System.currentTimeMillis() + 10000; call == null && System.currentTimeMillis() < end; ) {
            AppHarness.idle(100);
            call = shadowOf(home).getNextStartedActivity();
        }
        // The started screen must be the call screen.
        assertEquals(AVChatActivity.class.getName(), call.getComponent().getClassName());
        return call;
    }

    /**
     * The master brings the member into the device's group and opens the member's permissions from
     * the device settings; video calls (talk) are on.
     */
    private Activity permissionDetails(String serial, long masterId, long memberId, String name) throws Exception {
        GroupMember member = new GroupMember();
        member.setUserId(memberId);
        final boolean[] invited = {false};
        // The member is added to the group the GroupDao keeps for the master; any failure is
        // turned into an AssertionError.
        new HwGroupMemberModel(context).addFriendIntoGroup(masterId,
                GroupDao.getInstance(context).queryGroup(serial, masterId), Collections.singletonList(member),
                new SimpleCallback() {
                    @Override
                    public void loading() {
                    }

                    @Override
                    public void failed(String msg) {
                        throw new AssertionError(msg);
                    }

                    @Override
                    public void success() {
                        invited[0] = true;
                    }
                });
        // Waits until the addition is accepted before the settings are opened.
        AppHarness.waitUntil(() -> invited[0]);
        Activity home = openHome(serial);
        AppHarness.tap(home, R.id.ll_setting);
        Activity settings = AppHarness.next(home);
        AppHarness.tap(settings, R.id.rl_device_set_permissions);
        final Activity permissions = AppHarness.next(settings);
        // The permission list is waited on until it holds exactly one row, which is then opened.
        AppHarness.waitUntil(() -> permissions.findViewById(R.id.plv_device_permisssionmanage) != null
                && items((ListView) permissions.findViewById(R.id.plv_device_permisssionmanage)) == 1);
        ListView members = (ListView) permissions.findViewById(R.id.plv_device_permisssionmanage);
        // The adapter builds the row for the click, so no laid-out row is needed.
        members.performItemClick(members.getAdapter().getView(0, null, members), 0, 0);
        // Built from a parcelled copy of the intent, as a phone would hand it over.
        Activity details = nextParceled(permissions);
        assertEquals(name, text(details, R.id.tv_header_title));
        assertTrue(((CompoundButton) details.findViewById(R.id.sw_permission_talk)).isChecked());
        return details;
    }

    /** The member's talk permission as the server stand-in keeps it. */
    private static long talkPermission(String serial, long userId) throws Exception {
        Object device = ((java.util.Map<?, ?>) AppHarness.field(AppHarness.backend(), "devices")).get(serial);
        // The device's members map is keyed by user id; each member's talkPermis field is read as
        // a Long.
        return (Long) AppHarness.field(((java.util.Map<?, ?>) AppHarness.field(device, "members")).get(userId), "talkPermis");
    }

    /** Opens the trends tab of the main pager and returns its my-groups page. */
    private static MyGroupListFragment myGroups() throws Exception {
        Activity main = Robolectric.buildActivity(MainPagerActivity.class).setup().get();
        // The trends tab holds the groups list as a child fragment of one of the activity's own
        // fragments.
        AppHarness.tap(main, R.id.lv_trends);
        final MyGroupListFragment[] found = new MyGroupListFragment[1];
        // Searches every top fragment's child fragments until a MyGroupListFragment with a view
        // turns up.
        AppHarness.waitUntil(() -> {
            for (Fragment tab : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
                // Only an added fragment's child manager is asked; any other fragment contributes
                // an empty list.
                for (Fragment page : tab.isAdded() ? tab.getChildFragmentManager().getFragments() : new ArrayList<Fragment>()) {
                    if (page instanceof MyGroupListFragment && page.getView() != null) {
                        found[0] = (MyGroupListFragment) page;
                    }
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The shown group row that names that master, or null. */
    private static View rowWith(ListView list, String master) {
        // Only the list's shown children are searched, not the whole adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView masterView = (TextView) list.getChildAt(i).findViewById(R.id.tv_group_item_master);
            if (masterView != null && master.equals(masterView.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The device list as the app loads it, then the list's entry for the device. */
    private Activity openHome(String serial) throws Exception {
        final boolean[] loaded = {false};
        // The presenter loads the user's devices before the list screen is built, so the grid has
        // the device to show.
        new GetDeviceStatePresenter(context).initDeviceListInfo(new GetDeviceStateInterface() {
            @Override
            public void getDeviceListInfo(List<DeviceInfo> list) {
                loaded[0] = true;
            }

            @Override
            public void failed(int code) {
                // A failed load ends the test with the code.
                throw new AssertionError("device list: " + code);
            }
        });
        AppHarness.waitUntil(() -> loaded[0]);
        Activity list = Robolectric.buildActivity(DevicesListActivity.class).setup().get();
        GridView devices = (GridView) list.findViewById(R.id.gv_devices_list);
        AppHarness.idle(200);
        // The last cell is the entry for adding a device, so it is skipped.
        for (int i = 0; i < devices.getCount() - 1; i++) {
            if (serial.equals(((DeviceInfo) devices.getItemAtPosition(i)).getSerialNum())) {
                // Clicks the cell whose DeviceInfo has this serial.
                devices.performItemClick(devices.getChildAt(i), i, 0);
            }
        }
        // Takes the home page that the click started.
        Activity home = AppHarness.next(list);
        assertTrue(home instanceof HomePageActivity);
        return home;
    }

    /** The names the naming screen offers, in its order. */
    private static final String[] NAMES = {"丁丁", "多多", "可可", "乐乐", "贝贝", "嗅嗅", "一一", "点点", "萌萌"};

    /**
     * Binds a new device to the logged-in user as the naming screen does (it also keeps the
     * device's group); the home page it opens is left unstarted.
     */
    private String bind(String nickname) throws Exception {
        String serial = serial();
        Activity naming = Robolectric.buildActivity(ConnDeviceSetNickNameActivity.class,
                new Intent(context, ConnDeviceSetNickNameActivity.class).putExtra("deviceId", serial)).setup().get();
        GridView names = (GridView) naming.findViewById(R.id.gv_setnickname);
        AppHarness.idle(200);
        // The grid offers names in NAMES order, so a name's index is its grid position: "乐乐" is 3.
        int at = Arrays.asList(NAMES).indexOf(nickname);
        names.performItemClick(names.getChildAt(at), at, 0);
        AppHarness.tap(naming.findViewById(R.id.btn_go_homepage));
        // Waits until the naming screen has started its next screen.
        AppHarness.waitUntil(() -> shadowOf(naming).peekNextStartedActivity() != null);
        // Takes the intent and checks it names the home page; no activity is built from it.
        assertEquals(HomePageActivity.class.getName(),
                shadowOf(naming).getNextStartedActivity().getComponent().getClassName());
        return serial;
    }

    /** Shares the user's published voices (count of them) into the device's group through the app's models. */
    private List<AudioItem> shareIntoGroup(String serial, long userId, int count) throws Exception {
        final List<AudioItem> mine = new ArrayList<AudioItem>();
        // Asks for the first page of the user's published voices.
        new HwGroupAddVoicePresenter(context).getPublisheAudio(userId, 1, new VoiceListCallback() {
            @Override
            public void loading() {
            }

            @Override
            public void success(ArrayList<AudioItem> voices) {
                // The list the app keeps comes first, then the server's.
                mine.clear();
                mine.addAll(voices);
            }

            @Override
            public void failed(String errMsg) {
                throw new AssertionError(errMsg);
            }
        });
        // Waits until the list holds exactly count voices.
        AppHarness.waitUntil(() -> mine.size() == count);
        // Shares one voice at a time, each with an empty description, and waits for each to be
        // accepted before the next.
        for (AudioItem voice : mine) {
            final boolean[] shared = {false};
            new HwShareVoicePresenter(context).shareVoiceToGroup(serial, userId, voice, "", new StatusCallback() {
                @Override
                public void loading() {
                }

                @Override
                public void success() {
                    shared[0] = true;
                }

                @Override
                public void failed(String errMsg) {
                    throw new AssertionError(errMsg);
                }
            });
            AppHarness.waitUntil(() -> shared[0]);
        }
        return mine;
    }

    /** Adds the voices to the device's custom play list through the app's model. */
    private void addToCustomList(String serial, long userId, List<AudioItem> voices) throws Exception {
        final boolean[] added = {false};
        // Only the add answer ends the wait; a bulk failure becomes an AssertionError with its
        // code.
        new ControlCustomListPresenter(context, new BulkoperateInterface() {
            @Override
            public void getDeleteVoiceState(String recode, Long code) {
            }

            @Override
            public void getAddVoiceState(String recode, Long code, ArrayList<AudioItem> list) {
                added[0] = true;
            }

            @Override
            public void bulkOperateFail(int code) {
                throw new AssertionError("add: " + code);
            }
        }).setAddListVoiceModel(userId, serial, voices);
        AppHarness.waitUntil(() -> added[0]);
    }

    /** The names the custom play list screen shows, in its order. */
    private static List<String> names(Activity custom) {
        List<String> names = new ArrayList<String>();
        ListView list = (ListView) custom.findViewById(R.id.trendsFollowList);
        if (list != null && list.getAdapter() != null) {
            // Data rows sit after the header views, so each index is shifted by the header count.
            for (int i = 0; i < items(list); i++) {
                names.add(((AudioItem) list.getAdapter().getItem(i + list.getHeaderViewsCount())).getName());
            }
        }
        return names;
    }

    /**
     * The screen the activity started, from its intent as a phone hands it over: its extras are
     * copies (Robolectric would pass the caller's very lists).
     */
    private static Activity nextParceled(Activity from) throws Exception {
        final Intent[] started = new Intent[1];
        // The assignment inside the poll keeps the first started intent that turns up.
        AppHarness.waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        Parcel parcel = Parcel.obtain();
        // Written to a parcel and read back, so the copy's extras are new objects, not the
        // caller's.
        started[0].writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The screen's class comes from the copied intent's component.
        Class<? extends Activity> type = Class.forName(copy.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, copy).setup().get();
    }

    /** A finger puts the row down on another row. */
    private static void drag(ListView list, int from, int to) {
        // A position becomes a child index by subtracting the first visible position and adding
        // the header count: position 0 with one header and the top shown is child 1.
        View fromRow = list.getChildAt(from - list.getFirstVisiblePosition() + list.getHeaderViewsCount());
        View toRow = list.getChildAt(to - list.getFirstVisiblePosition() + list.getHeaderViewsCount());
        long now = SystemClock.uptimeMillis();
        // Presses 10 pixels in from the row's left, halfway down, and lifts 300 ms later at the
        // same spot on the target row, with no move events in between.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                fromRow.getLeft() + 10, fromRow.getTop() + fromRow.getHeight() / 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP,
                toRow.getLeft() + 10, toRow.getTop() + toRow.getHeight() / 2, 0));
    }

    /** Publishes a recording of the user through the app's upload model, as the main page does. */
    private void publish(String title) throws Exception {
        // The nanosecond time keeps file names apart in the audio cache directory.
        File audio = new File(BasicUtil.audioCacheDir, System.nanoTime() + ".mp3");
        audio.getParentFile().mkdirs();
        // Bytes of its own, so that each recording has its own hash.
        byte[] data = new byte[44 + 16000];
        new Random().nextBytes(data);
        System.arraycopy("RIFF".getBytes(), 0, data, 0, 4);
        Files.write(audio.toPath(), data);
        // AppHarness uploads the file and publishes it under the title.
        AppHarness.publishRecording(audio, title);
    }

    /** The list's rows without its header and footer views. */
    private static int items(ListView list) {
        // With no adapter there are no rows.
        if (list.getAdapter() == null) {
            return 0;
        }
        // Header and footer views are counted by the adapter, so they are subtracted: 3 adapter
        // items with 1 header and 1 footer give 1 row.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static String serial() {
        // "SN" followed by the nanosecond time, so serials differ between calls within a run.
        return "SN" + System.nanoTime();
    }

    /** Registers a new account and logs it in; returns the account. */
    private String login(String nickname) throws Exception {
        // Each call moves lastAccount on by one; the account is that number as text.
        String account = String.valueOf(++lastAccount);
        long userId = AppHarness.register(account, nickname, "secret1").userId;
        // The signed-in user must be the user the register call returned.
        assertEquals(userId, AppHarness.signIn(account, "secret1"));
        return account;
    }

    /** Whether the shutdown option's mark shows, a picture beside its countdown. */
    private static boolean marked(Activity timing, int id) {
        TextView mark = (TextView) timing.findViewById(id);
        // isShown also needs every parent to be visible; compound drawables come as left, top,
        // right, bottom, so index 2 is the picture to the right of the text.
        return mark.isShown() && mark.getCompoundDrawables()[2] != null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The voice picker's search narrows to one voice for "睡前故" and finds both again for the
     * shorter "睡前", read straight after each change of the text.
     */
    @Test
    public void voicePickerSearchFindsMoreAgainWhenTheQueryIsShortened() throws Exception {
        login("Seeker");
        long userId = AppApplication.currentUser.getUserId();
        String serial = bind("萌萌");
        publish("睡前故事");
        publish("睡前儿歌");
        GroupInfo group = GroupDao.getInstance(context).queryGroup(serial, userId);
        Activity add = Robolectric.buildActivity(HwAddVoiceActivity.class,
                new Intent(context, HwAddVoiceActivity.class).putExtra("group", group)).setup().get();
        final ListView mine = (ListView) add.findViewById(R.id.lv_group_addVoice);
        // Both published voices are listed before the search.
        AppHarness.waitUntil(() -> items(mine) == 2);
        EditText search = (EditText) add.findViewById(R.id.edt_group_addVoice_search);
        search.setText("睡前故");
        // Only "睡前故事" contains "睡前故".
        assertEquals(1, items(mine));
        search.setText("睡前");
        // The shorter query matches both again, so the filter is worked out from the full list and
        // not from the narrowed one.
        assertEquals(2, items(mine));
    }

    /**
     * The Wi-Fi screen opened in mode 3 for a bound serial fills in the network name and password
     * that the server holds for the device.
     */
    @Test
    public void wifiScreenOfABoundDeviceShowsThePasswordTheDeviceReports() throws Exception {
        login("Keeper");
        String serial = bind("嗅嗅");
        Object device = ((java.util.Map<?, ?>) AppHarness.field(AppHarness.backend(), "devices")).get(serial);
        // Both values are written straight into the backend's record of the device.
        AppHarness.set(device, "wifiAccount", "HomeNet");
        AppHarness.set(device, "wifiPassword", "homepass1");
        final Activity wifi = Robolectric.buildActivity(ConnDeviceSetWifiAccountActivity.class,
                new Intent(context, ConnDeviceSetWifiAccountActivity.class).putExtra("mode", 3)
                        .putExtra("serialNum", serial)).setup().get();
        // Polls because the screen fills its fields from the server's answer.
        AppHarness.waitUntil(() -> "HomeNet".equals(text(wifi, R.id.edt_wifi_name)));
        assertEquals("homepass1", text(wifi, R.id.edt_wifi_password));
    }
}
