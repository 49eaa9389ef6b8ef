/*
 * Drives the app's group screens under Robolectric with real activities, lists and dialogs, and
 * checks what they show and start. The data each test needs is made by the app's own socket
 * requests and models rather than by screens: `register`, `befriend`, `createGroup`, `publish` and
 * `myGroup`. Every wait goes through `AppHarness.waitUntil` or the `Reply` below, which run the
 * main looper until a reply or a list row arrives. The shared state is static: the app's current
 * user and login flag, which `logIn` replaces. So a test must log in as the right user before it
 * creates, publishes or loads anything. `startServer` runs first, before any socket request of a
 * test.
 */
package com.galvivan.activities.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvivan.AppHarness;
import com.galvivan.activities.MainPagerActivity;
import com.galvivan.activities.group.creategroup.CreateGroupOneActivity;
import com.galvivan.activities.group.creategroup.CreateGroupTwoActivity;
import com.galvivan.activities.group.fragment.MyGroupListFragment;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.GroupMember;
import com.galvivan.bean.PrivateMessage;
import com.galvivan.bean.UpdateRedDot;
import com.galvivan.bean.UserInfo2;
import com.galvivan.dao.GroupMemberDao;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.GroupInfo;
import com.galvivan.models.callback.MessageListCallback;
import com.galvivan.models.publish.VoiceUploadModel;
import com.galvivan.presenters.callback.VoiceActionCallback;
import com.galvivan.presenters.voice.RecordListPresenter;
import com.galvivan.presenters.voice.VoiceDataLoader;
import com.galvivan.protocol.SocketManager;
import com.galvivan.util.AppConfig;
import com.galvivan.util.BasicUtil;
import com.melrorio.galvivan.R;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;
import com.ypy.eventbus.EventBus;

import Jjd.messagePush.vo.account.resp.RegisterResp;
import Jjd.messagePush.vo.group.req.GroupDismissReq;
import Jjd.messagePush.vo.group.req.SendDiscussReq;
import Jjd.messagePush.vo.group.resp.GroupDismissResp;
import Jjd.messagePush.vo.group.resp.SendDiscussResp;
import Jjd.messagePush.vo.user.resp.FriendResp;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The group jobs against the server stand-in: creating a group with a logo, its details, its
 * members (listed, removed, invited by an anchor, invited into a full group), voices added to it, its discussion, the hot
 * groups and joining a group from outside.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {

    /**
     * Each `phone()` call takes the next value, so every registration in a run gets a number no
     * earlier one used. The seed, under 40000 and taken from the clock, lets separate runs start
     * from different numbers.
     */
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 40000));

    /**
     * The application context and the app's socket singleton, fetched again before each test once
     * the server is up.
     */
    private Context context;
    private SocketManager socket;

    @Before
    public void startServer() throws Exception {
        // The server has to be running before the socket singleton is fetched and any request is
        // sent.
        AppHarness.startServer();
        // A login still marked running by an earlier test would hold back this test's requests.
        SocketManager.onLogin = false;
        // The socket is taken only after the server start above, so it talks to the server this
        // test just started.
        context = RuntimeEnvironment.getApplication();
        socket = SocketManager.getInstance(context);
        // The app keeps its user in statics that outlive a test. Each test therefore starts as an
        // anonymous user with id 0, logged out, until it calls `logIn` or `signUp`.
        UserInfo2 anonymous = new UserInfo2();
        anonymous.setUserId(0L);
        AppApplication.setUser(anonymous);
        AppConfig.isLogin = false;
    }

    /**
     * Walks the two create screens with a name, description and album logo. The new group must
     * then show in the my-groups list with three members and a logo served by the local server,
     * laid out as one readable row.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void createdGroupWithNameAndLogoShowsInMyGroups() throws Exception {
        // The owner befriends both users, so the second create screen lists exactly these two
        // friends.
        long owner = register("Owner");
        long first = register("Amy");
        long second = register("Ben");
        befriend(owner, first);
        befriend(owner, second);
        logIn(owner, "Owner");
        // Ann Club is made through the model before the screens are used. With Night Talk this
        // gives the server at least two groups, which the hot-group strip check further down
        // needs.
        createGroup("Ann Club", first, second);

        Activity one = Robolectric.buildActivity(CreateGroupOneActivity.class).setup().get();
        ((EditText) one.findViewById(R.id.edt_group_create_one_name)).setText("Night Talk");
        ((EditText) one.findViewById(R.id.edt_group_create_one_desc)).setText("Voices after dark");
        // Goes through the album pick and crop hand-off, so the first screen holds a logo before
        // Next is tapped.
        pickLogo(one);
        AppHarness.shoot(one, new File("target/screens/group_create_one.png"));
        AppHarness.tap(one.findViewById(R.id.tv_group_create_one_next));
        // Robolectric only records the start-for-result of the second screen. The test builds that
        // screen itself from the recorded intent, so the name and description extras reach it.
        ShadowActivity.IntentForResult toTwo = shadowOf(one).getNextStartedActivityForResult();
        Activity two = Robolectric.buildActivity(CreateGroupTwoActivity.class, toTwo.intent).setup().get();

        ListView friends = (ListView) two.findViewById(R.id.lv_group_friend);
        // The friend rows load asynchronously; both friends of the owner must be listed before
        // rows 0 and 1 can be tapped.
        AppHarness.waitUntil(() -> count(friends) == 2);
        clickRow(friends, 0);
        clickRow(friends, 1);
        AppHarness.shoot(two, new File("target/screens/group_create_two.png"));
        AppHarness.tap(two.findViewById(R.id.tv_group_friend_right));
        // A successful create finishes the second screen with the app's own result code 200, which
        // is then handed back to the first screen.
        AppHarness.waitUntil(two::isFinishing);
        assertEquals(200, shadowOf(two).getResultCode());
        // The first screen finishes only when given the second screen's result, as the system
        // would do on return.
        shadowOf(one).receiveResult(toTwo.intent, 200, new Intent());
        assertTrue(one.isFinishing());

        MyGroupListFragment groups = myGroups();
        ListView list = (ListView) groups.getView().findViewById(R.id.plv_fragment_currency_list);
        GroupInfo created = awaitItem(list, GroupInfo.class, GroupInfo::getGroupName, "Night Talk");
        // Three members means the owner counts as one, alongside the two friends invited.
        assertEquals(3, created.getMemberCount());
        // The logo was uploaded during the create, so its URL points at the server on the loopback
        // address.
        assertTrue(created.getImageUrl(), created.getImageUrl().startsWith("http://127.0.0.1:"));

        // Each group is one row: the picture, then the name over 群主 and the count beside it.
        int position = 0;
        // Looks for the row by identity rather than by name. `awaitItem` has already returned this
        // very object from the adapter, so the loop stops within the list.
        while (adapter(list).getItem(position) != created) {
            position++;
        }
        View row = AppHarness.shownRow(list, position);
        AppHarness.assertBeside(row.findViewById(R.id.iv_group_item_pic), row.findViewById(R.id.tv_group_item_name));
        AppHarness.assertBeside(row.findViewById(R.id.tv_group_item_master), row.findViewById(R.id.tv_group_item_number));
        assertAbove(row.findViewById(R.id.tv_group_item_name), row.findViewById(R.id.tv_group_item_master));
        // The hot-group strip above: each item its picture over its name, apart from its neighbour.
        ViewGroup strip = (ViewGroup) ((ViewGroup) groups.getView().findViewById(R.id.grouphead_horizontalscrollview)).getChildAt(0);
        // The strip fills after the hot groups load, so the check waits for at least two items
        // before comparing neighbours.
        AppHarness.waitUntil(() -> strip.getChildCount() >= 2);
        AppHarness.assertBeside(strip.getChildAt(0).findViewById(R.id.group_name), strip.getChildAt(1).findViewById(R.id.group_name));
        for (View item : new View[] {strip.getChildAt(0), strip.getChildAt(1)}) {
            assertAbove(item.findViewById(R.id.group_image), item.findViewById(R.id.group_name));
        }
        for (int id : new int[] {R.id.tv_group_item_name, R.id.tv_group_item_master, R.id.tv_group_item_number}) {
            AppHarness.assertReadable((TextView) row.findViewById(id));
        }
        AppHarness.assertReadable((TextView) strip.getChildAt(0).findViewById(R.id.group_name));
        AppHarness.shoot(groups.getActivity(), new File("target/screens/my_groups.png"));
    }

    /**
     * With no groups on the server, two groups are made one after the other while the page is
     * stopped. Each restart must list the new group, and a short press on each row must open
     * details for that row's own group.
     */
    @Test
    public void firstGroupOpensFromMyGroupsWithOneTapAndEachRowItsOwn() throws Exception {
        long owner = register("Starter");
        long first = register("Ivy");
        long second = register("Jon");
        logIn(owner, "Starter");
        // No groups on the server: the hot groups come back empty and the page drops its hot-group header.
        ((java.util.Map<?, ?>) AppHarness.field(AppHarness.backend(), "groups")).clear();
        ActivityController<MainPagerActivity> main = Robolectric.buildActivity(MainPagerActivity.class).setup();
        ListView list = (ListView) myGroups(main.get()).getView().findViewById(R.id.plv_fragment_currency_list);
        // The header count falling to 0 shows that the empty hot-group answer has been handled
        // before any group exists.
        AppHarness.waitUntil(() -> list.getHeaderViewsCount() == 0);

        for (String name : new String[] {"First Talk", "Second Talk"}) {
            // Made on the create screens; back on the page, it loads again as it starts.
            main.pause().stop();
            // The group is made while the pager is stopped. Only the restart on the next line
            // gives the page a reason to load again.
            createGroup(name, first, second);
            main.restart().start().resume();
            awaitItem(list, GroupInfo.class, GroupInfo::getGroupName, name);
        }
        // After both rounds the page must hold both groups and nothing more. Two rows also proves
        // the second load did not duplicate the first group.
        AppHarness.waitUntil(() -> count(list) == 2);
        for (int i = 0; i < 2; i++) {
            // A 10 ms hold acts as a tap on the shown row. The activity it starts must carry, as
            // its "group" extra, the group at that same position.
            AppHarness.hold(AppHarness.shownRow(list, i), 10);
            Activity details = AppHarness.next(main.get());
            assertTrue(details instanceof GroupDetailsActivity);
            assertEquals(((GroupInfo) adapter(list).getItem(i)).getGroupName(),
                    ((GroupInfo) details.getIntent().getSerializableExtra("group")).getGroupName());
        }
    }

    /**
     * A user who belongs to no group sees the empty hint and the hot-group strip together. They
     * follow 更多 to the hot groups, apply to join the only group, and find it listed on their page
     * afterwards.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void userWithNoGroupsReachesHotGroupsFromTheEmptyPageAndJoinsOne() throws Exception {
        // Opener makes the only group; its two members are freshly registered and never
        // befriended, since the model call needs no friendship.
        signUp("Opener");
        createGroup("Open Door", register("Kay"), register("Lee"));
        // Newcomer is now the logged-in user and has no groups of its own.
        signUp("Newcomer");
        ActivityController<MainPagerActivity> main = Robolectric.buildActivity(MainPagerActivity.class).setup();
        View page = myGroups(main.get()).getView();
        // No groups of its own: the page says so, and the hot-group strip with 更多 stays on the screen with it.
        ViewGroup strip = (ViewGroup) ((ViewGroup) page.findViewById(R.id.grouphead_horizontalscrollview)).getChildAt(0);
        // The hint is looked up anew on each pass, because the page may not have inflated it yet.
        // Both the hint and the strip entry must be there at the same moment.
        AppHarness.waitUntil(() -> {
            TextView hint = (TextView) page.findViewById(R.id.tv_noDataHint);
            return hint != null && hint.isShown() && "你还没有加入任何群组哦".equals(hint.getText().toString())
                    && withText(strip, "Open Door") != null;
        });
        AppHarness.shoot(main.get(), new File("target/screens/my_groups_empty.png"));
        assertTrue("the hot-group strip is not shown", withText(strip, "Open Door").isShown());
        AppHarness.tap(page.findViewById(R.id.btn_morehotgroup));
        // The pager is stopped as it would be behind the hot-groups screen, so the restart further
        // down makes the page load again.
        main.pause().stop();
        Activity hot = AppHarness.next(main.get());
        assertTrue(hot instanceof HotGroupActivity);

        ListView groups = (ListView) hot.findViewById(R.id.listView);
        GroupInfo door = awaitItem(groups, GroupInfo.class, GroupInfo::getGroupName, "Open Door");
        // The server has just this one group, so it must be the first row, which the join button
        // below relies on.
        assertEquals(door, adapter(groups).getItem(0));
        AppHarness.tap(AppHarness.shownRow(groups, 0).findViewById(R.id.btn_join));
        Dialog dialog = ShadowDialog.getLatestDialog();
        AppHarness.shoot(hot, dialog, new File("target/screens/join_dialog.png"));
        AppHarness.assertReadable(dialog);
        // Confirming the join dialog sends the application; the row's button then changes to the
        // pending text.
        click(dialog.getWindow().getDecorView(), "申请加入");
        AppHarness.waitUntil(() -> "验证中".equals(((TextView) AppHarness.shownRow(groups, 0).findViewById(R.id.btn_join)).getText().toString()));

        // Back on the page, it loads again as it starts: the group the server took the user into is listed.
        main.restart().start().resume();
        // The same page view is reused after the restart, so its list must now hold the group the
        // user applied to.
        ListView list = (ListView) page.findViewById(R.id.plv_fragment_currency_list);
        awaitItem(list, GroupInfo.class, GroupInfo::getGroupName, "Open Door");
    }

    /**
     * A voice published into a group must show in that group's details, under the group's name and
     * with the publisher's user id.
     */
    @Test
    public void groupDetailsShowNameAndTheVoicesReleasedIntoTheGroup() throws Exception {
        long owner = signUp("Host");
        // The model's returned group is used to publish into. The details screen is opened with
        // the group as the my-groups list hands it on.
        GroupInfo created = createGroup("Radio Club", register("Cat"), register("Dan"));
        publish("Morning Show", created);
        GroupInfo group = myGroup("Radio Club");

        Activity details = open(GroupDetailsActivity.class, group);
        assertEquals("Radio Club", ((TextView) details.findViewById(R.id.tv_group_title)).getText().toString());
        ListView voices = (ListView) details.findViewById(R.id.plv_fragment_currency_list);
        AudioItem voice = awaitItem(voices, AudioItem.class, AudioItem::getVoiceName, "Morning Show");
        // The voice belongs to the logged-in host, whose id `signUp` returned.
        assertEquals(owner, voice.getUserId());
    }

    /**
     * A member, not the owner, opens a group holding 31 voices and must see the newest of them.
     */
    @Test
    public void memberOpeningAGroupOf31VoicesSeesItsNewestFirst() throws Exception {
        signUp("Host");
        long ivy = register("Ivy");
        // Ivy is kept so the test can later log in as a member who did not publish the voices.
        GroupInfo created = createGroup("Long Play", ivy, register("Jon"));
        // 31 voices: their ids come in two batches, 30 and 1.
        for (int i = 1; i <= 31; i++) {
            // Published one after another, so "Track 31" is the newest voice and "Track 20" is
            // eleven places older.
            publish("Track " + i, created);
        }

        logIn(ivy, "Ivy");
        Activity details = open(GroupDetailsActivity.class, myGroup("Long Play"));
        ListView voices = (ListView) details.findViewById(R.id.plv_fragment_currency_list);
        // The newest voice must be listed, and so must a voice well below it in the newest-first
        // order.
        awaitItem(voices, AudioItem.class, AudioItem::getVoiceName, "Track 31");
        awaitItem(voices, AudioItem.class, AudioItem::getVoiceName, "Track 20");
    }

    /**
     * After another member shares a voice, only that group gets the new-activity mark. At the next
     * start the trends tab shows a red dot, which leaves once the group page is opened and does
     * not come back for news already seen.
     */
    @Test
    public void onlyTheGroupWithNewVoicesIsMarkedAndAtTheNextStartTheTrendsTabShowsItsRedDot() throws Exception {
        long owner = register("Host");
        long mia = register("Mia");
        long nat = register("Nat");
        logIn(owner, "Host");
        GroupInfo night = createGroup("Night Talk", mia, nat);
        createGroup("Day Talk", mia, nat);
        ActivityController<MainPagerActivity> main = Robolectric.buildActivity(MainPagerActivity.class).setup();
        ListView list = (ListView) myGroups(main.get()).getView().findViewById(R.id.plv_fragment_currency_list);
        // Both groups must be listed before their marks can be compared.
        AppHarness.waitUntil(() -> count(list) == 2);

        // Mia shares a voice into Night Talk. The page, started again a second later, syncs the groups: the next
        // sync's time is past the share.
        main.pause().stop();
        // Switching users is only a change of the app's static user, so Mia's publish is sent as
        // Mia, and the owner is logged in again before the page resumes.
        logIn(mia, "Mia");
        publish("Night Song", night);
        logIn(owner, "Host");
        AppHarness.idle(1100);
        main.restart().start().resume();
        // The restart syncs the groups; Night Talk's mark must appear, and Day Talk's must stay
        // hidden as it got no new voice.
        AppHarness.waitUntil(() -> mark(list, "Night Talk").isShown());
        assertFalse("Day Talk is marked", mark(list, "Day Talk").isShown());

        // The program started again (the flag is a static an earlier run may have left set): its red-dot check reads
        // the stored groups, and Night Talk's news dots the trends tab.
        main.pause().stop().destroy();
        // Cleared before the next pager is built, so the dot must come from this start's own
        // red-dot check.
        BasicUtil.trends_group_has_dynamic = 0;
        ActivityController<MainPagerActivity> again = Robolectric.buildActivity(MainPagerActivity.class).setup();
        View dot = again.get().findViewById(R.id.iv_trendsreddot);
        // The dot is shown by the fresh pager alone, from the groups the earlier sync stored.
        AppHarness.waitUntil(dot::isShown);
        // Both groups are stored locally for the owner, which is the data the start-up red-dot
        // check reads.
        assertEquals(2, com.galvivan.db.GroupDao.getInstance(context).selectGroupList(owner + "", 1, 50).size());

        // The user opens 群组 (the dot goes) and the group: a notice arriving later does not bring the dot back.
        AppHarness.tap(again.get(), R.id.tv_home_group);
        // Opening the group page clears the dot at once, before any list load.
        assertFalse("the dot stays with 群组 open", dot.isShown());
        ListView seen = (ListView) myGroups(again.get()).getView().findViewById(R.id.plv_fragment_currency_list);
        AppHarness.waitUntil(() -> count(seen) == 2);
        // The hold lands on Night Talk's row through its mark, so the details screen of that group
        // opens.
        AppHarness.hold(mark(seen, "Night Talk"), 10);
        assertTrue(AppHarness.next(again.get()) instanceof GroupDetailsActivity);
        // The same notice the app posts on new messages must not bring the dot back for group news
        // the user has already seen.
        EventBus.getDefault().post(new UpdateRedDot("MainPagerActivity"));
        // Lets the main looper handle the posted event before the dot is checked.
        AppHarness.idle(500);
        assertFalse("a notice brings back the dot for group news already seen", dot.isShown());

        // New group news still dots it: Mia shares into Night Talk again, and the check at the next start finds it.
        again.pause().stop().destroy();
        logIn(mia, "Mia");
        publish("Night Song 2", night);
        logIn(owner, "Host");
        // A brand-new pager after Mia's second share must show the dot again, since that news is
        // new.
        View back = Robolectric.buildActivity(MainPagerActivity.class).setup().get().findViewById(R.id.iv_trendsreddot);
        AppHarness.waitUntil(back::isShown);
    }

    /** The new-activity mark of the group's row in the my-groups list. */
    private static View mark(ListView list, String name) {
        // Scans by group name and returns the mark of the shown row. Callers wait for the list to
        // be filled first, because a name not listed throws instead of returning null.
        for (int i = 0; i < count(list); i++) {
            if (name.equals(((GroupInfo) adapter(list).getItem(i)).getGroupName())) {
                return AppHarness.shownRow(list, i).findViewById(R.id.tv_group_item_count);
            }
        }
        throw new AssertionError("not listed: " + name);
    }

    /**
     * A member opens a group's members list from its details. Every member must be listed, the
     * owner in the first row.
     */
    @Test
    public void membersListShowsTheOwnerFirstAndEveryMember() throws Exception {
        long owner = register("Leader");
        long first = register("Eve");
        long second = register("Fay");
        logIn(owner, "Leader");
        createGroup("Book Talk", first, second);
        // Eve is a member but not the owner. Logging in as her before `myGroup` loads the group
        // from her own group list.
        logIn(first, "Eve");
        GroupInfo group = myGroup("Book Talk");

        Activity details = open(GroupDetailsActivity.class, group);
        AppHarness.tap(details.findViewById(R.id.btn_group_deco));
        Activity members = AppHarness.next(details);
        assertTrue(members instanceof GroupMembersActivity);
        ListView list = (ListView) members.findViewById(R.id.lv_group_friend);
        // The owner plus the two invited members make three rows.
        AppHarness.waitUntil(() -> count(list) == 3);
        // The owner must be row 0, whatever order the other members arrive in.
        assertEquals(owner, ((GroupMember) adapter(list).getItem(0)).getUserId());
        awaitItem(list, GroupMember.class, GroupMember::getNickName, "Fay");
    }

    /**
     * A voice published outside any group is added to a group through the add-voice screen, and
     * then shows in the group's details under its publisher.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void voiceAddedToTheGroupIsListedInItsDetails() throws Exception {
        long owner = signUp("Singer");
        createGroup("Song Corner", register("Gus"), register("Hal"));
        // A null group publishes the voice only to the user's own list, so it first reaches the
        // group through the add-voice screen.
        publish("Evening Song", null);
        GroupInfo group = myGroup("Song Corner");

        Activity details = open(GroupDetailsActivity.class, group);
        AppHarness.tap(details.findViewById(R.id.btn_group_detail_add_voice));
        Activity add = AppHarness.next(details);
        assertTrue(add instanceof AddVoiceActivity);
        AppHarness.assertBeside(add.findViewById(R.id.btn_group_addVoice_back), add.findViewById(R.id.tv_group_addVoice_title));
        // It opens on the published voices, their tab marked, both tab words readable.
        assertTrue(add.findViewById(R.id.view_group_addvoice_release).isShown());
        assertFalse(add.findViewById(R.id.view_group_addVoice_collection).isShown());
        AppHarness.assertReadable((TextView) add.findViewById(R.id.tv_group_addVoice_release));
        AppHarness.assertReadable((TextView) add.findViewById(R.id.tv_group_addVoice_collection));
        ListView mine = (ListView) add.findViewById(R.id.lv_group_addVoice);
        AudioItem song = awaitItem(mine, AudioItem.class, AudioItem::getVoiceName, "Evening Song");
        // Its row lays play button, picture and name side by side.
        View row = AppHarness.shownRow(mine, 0);
        AppHarness.assertBeside(row.findViewById(R.id.iv_item_group_addVoice_play), row.findViewById(R.id.iv_item_group_addVoice_pic));
        AppHarness.assertBeside(row.findViewById(R.id.iv_item_group_addVoice_pic), row.findViewById(R.id.tv_item_group_addVoice_name));
        AppHarness.assertReadable((TextView) row.findViewById(R.id.tv_item_group_addVoice_name));
        AppHarness.shoot(add, new File("target/screens/group_add_voice.png"));
        // Clicking the item opens a confirm dialog; confirming adds the voice to the group and
        // finishes the screen with `RESULT_OK`.
        clickItem(mine, song);
        AppHarness.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialogconfirm));
        AppHarness.waitUntil(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // A new details screen loads from the server again, so the voice shown there comes from
        // the server, not from the earlier screen.
        Activity again = open(GroupDetailsActivity.class, group);
        ListView voices = (ListView) again.findViewById(R.id.plv_fragment_currency_list);
        AudioItem voice = awaitItem(voices, AudioItem.class, AudioItem::getVoiceName, "Evening Song");
        assertEquals(owner, voice.getUserId());
    }

    /**
     * A text typed into the discussion and sent must come back as a message from the sender.
     */
    @Test
    public void discussionMessageAppearsInTheDiscussion() throws Exception {
        long owner = signUp("Talker");
        createGroup("Chat Room", register("Ivy"), register("Jon"));
        GroupInfo group = myGroup("Chat Room");

        Activity details = open(GroupDetailsActivity.class, group);
        AppHarness.tap(details.findViewById(R.id.linear_group_detail_to_discuss));
        Activity discuss = AppHarness.next(details);
        assertTrue(discuss instanceof GroupDiscussActivity);
        ((EditText) discuss.findViewById(R.id.ed_commenttext)).setText("Who is on tonight?");
        AppHarness.tap(discuss.findViewById(R.id.iv_sendcomment));
        ListView messages = (ListView) discuss.findViewById(R.id.plv_fragment_currency_list);
        // The list holds the sent message once the server has answered, with the sender's user id.
        PrivateMessage message = awaitItem(messages, PrivateMessage.class, PrivateMessage::getContent, "Who is on tonight?");
        assertEquals(owner, message.getUserId());
    }

    /**
     * Holding the record button sends a voice message, type 1. Another member opening the
     * discussion gets that message with MP3 content.
     */
    @Test
    public void heldRecordButtonSendsAnMp3DiscussionThatMembersHear() throws Exception {
        signUp("Singer");
        long ivy = register("Ivy");
        createGroup("Open Mic", ivy, register("Jon"));

        Activity discuss = open(GroupDiscussActivity.class, myGroup("Open Mic"));
        // The microphone icon turns the input into the record button, held for three seconds; Robolectric's AudioRecord
        // answers each read at once with a full buffer of silence, which LAME still encodes into frames.
        AppHarness.tap(discuss, R.id.iv_changecommenttype);
        AppHarness.hold(discuss.findViewById(R.id.btn_recordbutton), 3000);
        ListView sent = (ListView) discuss.findViewById(R.id.plv_fragment_currency_list);
        // The voice message is picked out by its discussion type. Type 1 is turned into a string
        // so the name-based `awaitItem` can match it.
        awaitItem(sent, PrivateMessage.class, m -> String.valueOf(m.getDiscussType()), "1");

        // Ivy opens the discussion anew, so her list is loaded from the server rather than from
        // the sender's screen.
        logIn(ivy, "Ivy");
        Activity member = open(GroupDiscussActivity.class, myGroup("Open Mic"));
        ListView heard = (ListView) member.findViewById(R.id.plv_fragment_currency_list);
        AppHarness.assertMp3(awaitItem(heard, PrivateMessage.class, m -> String.valueOf(m.getDiscussType()), "1").getContent());
    }

    /**
     * A member opening a discussion of 51 messages must see the newest ones listed.
     */
    @Test
    public void memberOpeningALongDiscussionSeesItsNewestMessages() throws Exception {
        long owner = signUp("Host");
        long ivy = register("Ivy");
        GroupInfo group = createGroup("Busy Room", ivy, register("Jon"));
        // 51 messages: their ids come in two batches, 50 and 1.
        for (int i = 1; i <= 51; i++) {
            // Each message is sent with the raw socket request rather than through the screen.
            Reply sent = new Reply();
            // The messages use discussion type 0, where the record tests wait for type 1. Each
            // reply is awaited before the next send, so the 51 messages reach the server in order.
            socket.sendRequest(-267980781, new SendDiscussReq.Builder().groupId(group.getGroupId()).userId(owner)
                    .discussType(0L).discussString("Message " + i).discussLength(0L).build().toByteArray(), sent);
            assertEquals(Long.valueOf(200), sent.await(SendDiscussResp.class).state);
        }

        logIn(ivy, "Ivy");
        Activity discuss = open(GroupDiscussActivity.class, myGroup("Busy Room"));
        ListView messages = (ListView) discuss.findViewById(R.id.plv_fragment_currency_list);
        // "Message 51" is the newest; "Message 40" is eleven older and must be listed as well.
        awaitItem(messages, PrivateMessage.class, PrivateMessage::getContent, "Message 51");
        awaitItem(messages, PrivateMessage.class, PrivateMessage::getContent, "Message 40");
    }

    /**
     * A tap released at once is refused as too short. A hold that comes after the button's wait
     * still records and sends a voice message.
     */
    @Test
    public void recordButtonTappedTooBrieflyThenHeldSendsTheHeldMp3Discussion() throws Exception {
        signUp("Quick");
        createGroup("Short Takes", register("Kit"), register("Lee"));

        Activity discuss = open(GroupDiscussActivity.class, myGroup("Short Takes"));
        AppHarness.tap(discuss, R.id.iv_changecommenttype);
        // A tap let go at once records nothing and is refused as too short; the hold after it, once the button's
        // 300 ms are past, records and is sent.
        AppHarness.hold(discuss.findViewById(R.id.btn_recordbutton), 0);
        // The refusal shows up as a toast right away, with no recording sent.
        assertEquals("录音时间不能太短！", ShadowToast.getTextOfLatestToast());
        // Moves the looper half a second on, past the 300 ms the comment above says must pass
        // before the next press counts.
        AppHarness.idle(500);
        AppHarness.hold(discuss.findViewById(R.id.btn_recordbutton), 3000);
        ListView sent = (ListView) discuss.findViewById(R.id.plv_fragment_currency_list);
        AppHarness.assertMp3(awaitItem(sent, PrivateMessage.class, m -> String.valueOf(m.getDiscussType()), "1").getContent());
    }

    /**
     * A press that the screen takes over gets a cancel instead of a release. The button must go
     * back to its idle label so it is ready for the next press.
     */
    @Test
    public void recordPressTakenOverByTheScreenLeavesTheRecordButtonReadyAgain() throws Exception {
        signUp("Whisperer");
        createGroup("Quiet Room", register("Ivy"), register("Jon"));

        Activity discuss = open(GroupDiscussActivity.class, myGroup("Quiet Room"));
        AppHarness.tap(discuss, R.id.iv_changecommenttype);
        TextView record = (TextView) discuss.findViewById(R.id.btn_recordbutton);
        AppHarness.idle(100); // lays the button out where the finger goes down
        int[] at = new int[2];
        record.getLocationInWindow(at);
        // The touch lands at the button's centre, worked out from its window position plus half
        // its width and height.
        float x = at[0] + record.getWidth() / 2f;
        float y = at[1] + record.getHeight() / 2f;
        // The down and cancel events share this down time, so the view treats them as one gesture.
        long down = SystemClock.uptimeMillis();
        // The press starts a recording; the screen then takes the gesture over, so the button gets a cancel, not a release.
        record.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Gives the press time to start the recording, which changes the button's label.
        AppHarness.idle(500);
        // The pressed label shows that a recording is under way.
        assertEquals("松开  发送", record.getText().toString());
        // The cancel goes through the root view at the same point, as when a parent takes the
        // gesture over.
        record.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, x, y, 0));
        // After the cancel the label is the idle one again, so the button is ready for the next
        // press.
        assertEquals("按住说话", record.getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void hotGroupsListGroupsAndOpenOneNotJoinedWithItsVoices() throws Exception {
        // The owner's id is not used again, but Curator has to be logged in so the group and its
        // voice are made as Curator.
        long owner = signUp("Curator");
        GroupInfo created = createGroup("Jazz Hour", register("Kim"), register("Lou"));
        publish("Blue Notes", created);
        // The visitor is registered and logged in at once without joining, so clicking the group
        // must open the not-joined details.
        logIn(register("Visitor"), "Visitor");

        Activity hot = Robolectric.buildActivity(HotGroupActivity.class).setup().get();
        ListView groups = (ListView) hot.findViewById(R.id.listView);
        // Jazz Hour is taken as row 0 for the layout checks below.
        GroupInfo jazz = awaitItem(groups, GroupInfo.class, GroupInfo::getGroupName, "Jazz Hour");
        // Each group is one row: the picture, the name over its description, 加入 at the right.
        View row = AppHarness.shownRow(groups, 0);
        AppHarness.assertBeside(row.findViewById(R.id.group_image), row.findViewById(R.id.tv_groupname));
        AppHarness.assertBeside(row.findViewById(R.id.tv_groupname), row.findViewById(R.id.btn_join));
        assertAbove(row.findViewById(R.id.tv_groupname), row.findViewById(R.id.tv_groupdesc));
        AppHarness.assertReadable((TextView) row.findViewById(R.id.tv_groupname));
        AppHarness.assertReadable((TextView) row.findViewById(R.id.tv_groupdesc));
        AppHarness.shoot(hot, new File("target/screens/hot_groups.png"));
        // Clicking the group, as a visitor who has not joined, opens the outside view of it
        // listing its voices.
        clickItem(groups, jazz);
        Activity outside = AppHarness.next(hot);
        assertTrue(outside instanceof GroupDetailsNotJoinedActivity);
        ListView voices = (ListView) outside.findViewById(R.id.listView);
        awaitItem(voices, AudioItem.class, AudioItem::getVoiceName, "Blue Notes");
        assertEquals("Jazz Hour", ((TextView) outside.findViewById(R.id.tv_titlename)).getText().toString());
    }

    /**
     * A user applies from the outside view of a group. The owner then finds that user in the
     * group's members list under the joiner's own id.
     */
    @Test
    public void userJoinsFromOutsideAndIsListedAsMember() throws Exception {
        long owner = signUp("Keeper");
        GroupInfo created = createGroup("Poetry Night", register("Max"), register("Ned"));
        // Olga registers and becomes the logged-in user, so the application is sent as her.
        long joiner = signUp("Olga");

        Activity outside = open(GroupDetailsNotJoinedActivity.class, created);
        TextView join = (TextView) outside.findViewById(R.id.tv_add_group);
        AppHarness.tap(join);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) find(dialog, EditText.class)).setText("Me too");
        click(dialog, "申请加入");
        // The pending label on the join view shows that the server took the application.
        AppHarness.waitUntil(() -> "验证中".equals(join.getText().toString()));

        // The owner's members list is loaded from the server as the owner sees it.
        logIn(owner, "Keeper");
        Activity members = open(GroupMembersActivity.class, myGroup("Poetry Night"));
        ListView list = (ListView) members.findViewById(R.id.lv_group_friend);
        GroupMember member = awaitItem(list, GroupMember.class, GroupMember::getNickName, "Olga");
        assertEquals(joiner, member.getUserId());
    }

    /**
     * The owner picks a member on the removal screen and confirms. The member leaves the open list
     * at once and is gone when the list is loaded again.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ownerRemovesAMemberFromTheMembersList() throws Exception {
        long owner = signUp("Chief");
        createGroup("Garden Club", register("Pam"), register("Quinn"));
        GroupInfo group = myGroup("Garden Club");

        Activity members = open(GroupMembersActivity.class, group);
        ListView list = (ListView) members.findViewById(R.id.lv_group_friend);
        AppHarness.waitUntil(() -> count(list) == 3);
        AppHarness.shoot(members, new File("target/screens/group_members.png"));
        AppHarness.tap(members.findViewById(R.id.tv_group_friend_right));
        // The action dialog's three entries must be readable, and the dialog is saved as a picture
        // over the screen.
        shootReadable(members, ShadowDialog.getLatestDialog(), "group_member_actions", "添加", "删除成员", "取消");
        ShadowActivity.IntentForResult toRemove = removalScreen(members);
        Activity remove = Robolectric.buildActivity(AddOrDeleteMembersActivity.class, toRemove.intent).setup().get();
        ListView choices = (ListView) remove.findViewById(R.id.lv_group_friend);
        AppHarness.waitUntil(() -> count(choices) == 3);
        // Pam is chosen by nickname, since her row's position is not fixed.
        clickRow(choices, indexOf(choices, "Pam"));
        AppHarness.shoot(remove, new File("target/screens/group_remove_members.png"));
        AppHarness.tap(remove.findViewById(R.id.tv_group_friend_right));
        // Confirming the removal sends it; the screen finishes when the server has answered.
        AppHarness.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialogconfirm));
        AppHarness.waitUntil(remove::isFinishing);
        // The removal screen's result and data are handed back to the members screen as the system
        // would. The members screen then drops Pam from its own list without loading again.
        shadowOf(members).receiveResult(toRemove.intent, shadowOf(remove).getResultCode(), shadowOf(remove).getResultIntent());
        assertEquals(2, count(list));
        assertEquals(-1, indexOf(list, "Pam"));

        // A fresh screen loads the members from the server, so Pam must be missing there too.
        Activity reopened = open(GroupMembersActivity.class, group);
        ListView fresh = (ListView) reopened.findViewById(R.id.lv_group_friend);
        AppHarness.waitUntil(() -> count(fresh) == 2 && indexOf(fresh, "Pam") == -1);
    }

    /**
     * On the removal screen the owner cannot be chosen, and confirming with no one chosen is
     * refused. Neither case leaves the screen.
     */
    @Test
    public void removalRefusesTheOwnerAndAnEmptyChoice() throws Exception {
        long owner = signUp("Boss");
        createGroup("Film Club", register("Rae"), register("Sid"));
        Activity members = open(GroupMembersActivity.class, myGroup("Film Club"));
        // All three members must be loaded before the removal screen opens, as that screen starts
        // from the members screen's data.
        AppHarness.waitUntil(() -> count((ListView) members.findViewById(R.id.lv_group_friend)) == 3);
        Activity remove = Robolectric.buildActivity(AddOrDeleteMembersActivity.class, removalScreen(members).intent)
                .setup().get();
        ListView choices = (ListView) remove.findViewById(R.id.lv_group_friend);
        AppHarness.waitUntil(() -> count(choices) == 3);

        // Boss is the owner, so picking that row is refused with a toast and nothing is selected.
        clickRow(choices, indexOf(choices, "Boss"));
        assertEquals("不能选择群主", ShadowToast.getTextOfLatestToast());
        // With no member selected, confirming shows a toast instead of asking for confirmation.
        AppHarness.tap(remove.findViewById(R.id.tv_group_friend_right));
        assertEquals("请选择需要删除的成员", ShadowToast.getTextOfLatestToast());
        assertFalse(remove.isFinishing());
    }

    /**
     * The first create screen refuses a one-character name with a hint dialog. The second refuses
     * to create with no friend, or with only one friend chosen.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void createRefusesAShortNameAndFewerThanTwoFriends() throws Exception {
        long owner = register("Solo");
        befriend(owner, register("Tom"));
        befriend(owner, register("Uma"));
        logIn(owner, "Solo");

        Activity one = Robolectric.buildActivity(CreateGroupOneActivity.class).setup().get();
        ((EditText) one.findViewById(R.id.edt_group_create_one_name)).setText("A");
        AppHarness.tap(one.findViewById(R.id.tv_group_create_one_next));
        assertEquals("亲，要先填好群组名称(2到12个字)哦~", latestDialogMessage());
        assertNull(shadowOf(one).getNextStartedActivity());
        Dialog hint = ShadowDialog.getLatestDialog();
        shootReadable(one, hint, "group_name_hint", "亲，要先填好群组名称(2到12个字)哦~", "确定");
        // The dialog's confirm button only closes it.
        AppHarness.tap(hint.findViewById(R.id.btn_dialogconfirm));
        assertFalse(hint.isShowing());

        // The second screen is built straight from these extras, skipping the first screen, with a
        // valid name and an empty description.
        Intent fromOne = new Intent().putExtra("groupName", "Duo").putExtra("groupDesc", "");
        Activity two = Robolectric.buildActivity(CreateGroupTwoActivity.class, fromOne).setup().get();
        ListView friends = (ListView) two.findViewById(R.id.lv_group_friend);
        AppHarness.waitUntil(() -> count(friends) == 2);
        // Nothing is chosen yet, so the first refusal is the one about no invitees.
        AppHarness.tap(two.findViewById(R.id.tv_group_friend_right));
        assertEquals("你还没有选择邀请对象哦~", latestDialogMessage());
        // With one friend chosen the group would have two members, owner included, which the next
        // refusal rejects.
        clickRow(friends, 0);
        AppHarness.tap(two.findViewById(R.id.tv_group_friend_right));
        assertEquals("群组成员必须大于2个哦", latestDialogMessage());
        // Time is moved on, so any late finish would have happened before the check.
        AppHarness.idle(500);
        assertFalse(two.isFinishing());
    }

    /**
     * Inviting a friend into a group already at its cap is refused with a toast, and the add
     * screen stays open.
     */
    @Test
    public void inviteIsRefusedWhenTheGroupIsFull() throws Exception {
        long owner = register("Crowd");
        befriend(owner, register("Vic"));
        // A group of level-0 owner holds 200: the owner and 199 members.
        long[] fans = registerMany("Fan", 199);
        logIn(owner, "Crowd");
        // The 199 fans fill the group together with the owner; Vic, the one friend, is left
        // outside.
        createGroup("Big Stage", fans);
        GroupInfo group = myGroup("Big Stage");
        Activity members = open(GroupMembersActivity.class, group);
        // The members come in batches; the owner's row, which the add screen reads, is in the last.
        AppHarness.waitUntil(() -> GroupMemberDao.getInstance(context)
                .queryMember(group.getGroupId() + "", owner + "") != null);
        // The add screen is built after the owner's member row is stored, so it can read it.
        Activity add = addScreen(members, AddOrDeleteMembersActivity.class);
        ListView friends = (ListView) add.findViewById(R.id.lv_group_friend);
        // Only Vic is a friend of the owner; the fans were never befriended, so the list has one
        // row.
        AppHarness.waitUntil(() -> count(friends) == 1);

        clickRow(friends, 0);
        AppHarness.tap(add.findViewById(R.id.tv_group_friend_right));
        // The refusal comes at once as a toast, without a confirm dialog.
        assertEquals("已达群成员上限", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    /**
     * An owner with a level above 0 gets the anchor add screen. It opens on the friends tab,
     * switches tabs, and invites the friend it lists.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anchorInvitesAFriendFromTheFriendsTabItOpensOn() throws Exception {
        long owner = register("Anchor");
        befriend(owner, register("Wes"));
        logIn(owner, "Anchor");
        // An anchor: a level above 0, which the login answer carries and no request of the app sets.
        AppApplication.currentUser.setLevel(2L);
        // The group is made after the level is set, so it is made by the anchor.
        createGroup("Late Show", register("Xia"), register("Yan"));
        Activity details = open(GroupDetailsActivity.class, myGroup("Late Show"));
        AppHarness.tap(details.findViewById(R.id.btn_group_deco));
        Activity members = AppHarness.next(details);
        // For an anchor the add entry starts `AddMembersFromAnchorActivity`, which is built here
        // from the recorded intent.
        Activity add = addScreen(members, AddMembersFromAnchorActivity.class);
        ListView friends = (ListView) add.findViewById(R.id.lv_group_friend);
        // Wes is the one friend, so the friends tab lists one row.
        AppHarness.waitUntil(() -> count(friends) == 1);

        // It opens on the friends, their tab marked; the tabs sit side by side, 完成 beside the title.
        assertTrue(add.findViewById(R.id.view_group_addfriend).isShown());
        assertFalse(add.findViewById(R.id.view_group_addfans).isShown());
        AppHarness.assertBeside(add.findViewById(R.id.tv_group_addfans), add.findViewById(R.id.tv_group_addfriend));
        AppHarness.assertBeside(add.findViewById(R.id.tv_group_friend_title), add.findViewById(R.id.tv_group_friend_right));
        for (int id : new int[] {R.id.tv_group_addfans, R.id.tv_group_addfriend, R.id.tv_group_friend_right}) {
            AppHarness.assertReadable((TextView) add.findViewById(id));
        }
        AppHarness.shoot(add, new File("target/screens/group_anchor_invite.png"));
        // Tapping the fans tab swaps the markers. The test taps back to friends before picking, so
        // row 0 is Wes again.
        AppHarness.tap(add.findViewById(R.id.tv_group_addfans));
        assertTrue(add.findViewById(R.id.view_group_addfans).isShown());
        assertFalse(add.findViewById(R.id.view_group_addfriend).isShown());
        AppHarness.tap(add.findViewById(R.id.tv_group_addfriend));

        clickRow(friends, 0);
        AppHarness.tap(add.findViewById(R.id.tv_group_friend_right));
        // Inviting a friend into a group with room finishes the screen with `RESULT_OK`.
        AppHarness.waitUntil(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
    }

    // ---- helpers: data set up through the app's own requests ----

    private long register(String nickname) throws Exception {
        // Registers with a fresh phone number and a fixed password, and returns the user id from
        // the server's answer. Nobody is logged in as a result.
        Reply reply = new Reply();
        socket.getAcount_Register(phone(), nickname, "secret", "huawei", reply);
        return reply.await(RegisterResp.class).userId;
    }

    /** Registers a user and makes it the app's logged-in user. */
    private long signUp(String nickname) throws Exception {
        // Registers, then makes the new user the current user; later models and screens act as
        // this user.
        long userId = register(nickname);
        logIn(userId, nickname);
        return userId;
    }

    /** Registers n users, sending each request before the next is queued (the app keeps one waiting request per type). */
    private long[] registerMany(String prefix, int n) throws Exception {
        // All n requests are sent first; each `idle` lets the queued request go out before the
        // next call adds another of the same type. The replies are then awaited in order, so with
        // n = 199 the registrations run together instead of one round trip each.
        Reply[] replies = new Reply[n];
        for (int i = 0; i < n; i++) {
            replies[i] = new Reply();
            socket.getAcount_Register(phone(), prefix + i, "secret", "huawei", replies[i]);
            shadowOf(Looper.getMainLooper()).idle();
        }
        long[] userIds = new long[n];
        for (int i = 0; i < n; i++) {
            userIds[i] = replies[i].await(RegisterResp.class).userId;
        }
        return userIds;
    }

    private static String phone() {
        // Pads the counter to eight digits after the "135" prefix: a counter value of 5 gives
        // 21000005 and the number "13521000005".
        return "135" + String.format("%08d", 21000000 + PHONES.incrementAndGet());
    }

    /** Asks and accepts a friendship, as the two users' friend screens do. */
    private void befriend(long asker, long other) throws Exception {
        // The asker sends operation 0 with a short note, and the other user answers with operation
        // 1. Both answers must carry state 200 before the two are friends.
        Reply ask = new Reply();
        socket.friendOperate(asker, other, 0, "hi", ask);
        assertEquals(Long.valueOf(200), ask.await(FriendResp.class).state);
        Reply accept = new Reply();
        socket.friendOperate(other, asker, 1, null, accept);
        assertEquals(Long.valueOf(200), accept.await(FriendResp.class).state);
    }

    /** A group made by the logged-in user through the app's create model, with the given friends. */
    private GroupInfo createGroup(String name, long... memberIds) throws Exception {
        // Each member holds only a user id, which is all the create model is given here.
        List<GroupMember> members = new ArrayList<GroupMember>();
        for (long memberId : memberIds) {
            GroupMember member = new GroupMember();
            member.setUserId(memberId);
            members.add(member);
        }
        final GroupInfo[] created = new GroupInfo[1];
        // The group is made by the app's presenter as the current user, so callers log in first.
        // The description is "About " plus the name.
        new RecordListPresenter(context).createGroup(name, "About " + name, 1, null, members, new VoiceActionCallback() {
            @Override
            public void onVoiceResult(GroupInfo group) {
                // The group the callback returns is kept in an array so the lambda below can read
                // it.
                created[0] = group;
            }

            @Override
            public void onVoiceError(String eMsg) {
                // An error from the model becomes an assertion failure carrying the model's
                // message.
                throw new AssertionError(eMsg);
            }
        });
        // Waits, with the looper running, until the create callback has handed over the group.
        AppHarness.waitUntil(() -> created[0] != null);
        // The returned group is marked with the current user as master before tests pass it on as
        // a screen extra.
        created[0].setMasterId(AppApplication.currentUser.getUserId());
        return created[0];
    }

    /** Publishes a voice of the logged-in user through the app's publish model, into the group when one is given. */
    private void publish(String name, GroupInfo group) throws Exception {
        // The flag is set through `AppHarness.Published` when the upload finishes, and waited for
        // below.
        final boolean[] done = new boolean[1];
        // The file path comes from the name with spaces made underscores, so "Night Song" becomes
        // "voices/Night_Song.mp3". A null group publishes outside any group.
        new VoiceUploadModel(context, new AppHarness.Published(done)).uploadVoiceWithPics(group, null, "voices/" + name.replace(' ', '_') + ".mp3", 0, name, 30, "", null, false, 1);
        AppHarness.waitUntil(() -> done[0]);
    }

    /** The group as the my-groups page holds it (the group extra its list passes on). */
    private GroupInfo myGroup(String name) throws Exception {
        // Matches are gathered in a list the callback can fill. If more than one arrives, across
        // one or more loaded lists, the last one added is returned.
        final List<GroupInfo> found = new ArrayList<GroupInfo>();
        // Loads the groups of `loginUser`, the user `logIn` set, through the loader the my-groups
        // page uses.
        new VoiceDataLoader(context).loadVoices(AppApplication.loginUser.getUserId(), 1, true, new MessageListCallback() {
            @Override
            public void showMessage(String message, int type) {
            }

            @Override
            public void onListLoaded(List<GroupInfo> list) {
                for (GroupInfo group : list) {
                    if (name.equals(group.getGroupName())) {
                        found.add(group);
                    }
                }
            }

            @Override
            public void onListAppended(List<GroupInfo> list) {
            }

            @Override
            public void onCleared() {
            }
        });
        // Waits until at least one group with the name has arrived.
        AppHarness.waitUntil(() -> !found.isEmpty());
        return found.get(found.size() - 1);
    }

    /** Asserts that the upper view ends above the top of the lower one. */
    private static void assertAbove(View upper, View lower) {
        // Compares the screen y positions. With the upper view at y 100 and 40 high it ends at
        // 140, so a lower top of 150 passes and one of 130 fails.
        int[] a = new int[2];
        int[] b = new int[2];
        upper.getLocationOnScreen(a);
        lower.getLocationOnScreen(b);
        // Both views must be on screen too, so a hidden view cannot pass the check.
        assertTrue(upper.isShown() && lower.isShown() && a[1] + upper.getHeight() <= b[1]);
    }

    /** The user the app holds after a login. */
    private static void logIn(long userId, String nickname) {
        // Only the app's static user and login flag change; no request is sent, so the server sees
        // this user only in later requests that carry its id.
        UserInfo2 user = new UserInfo2();
        user.setUserId(userId);
        user.setNickname(nickname);
        AppApplication.setUser(user);
        AppConfig.isLogin = true;
    }

    /** The group screen as the group's pages start it, with the group extra. */
    private static Activity open(Class<? extends Activity> screen, GroupInfo group) {
        // Builds the screen through create, start and resume, with the group as its "group" extra.
        return Robolectric.buildActivity(screen, new Intent().putExtra("group", group)).setup().get();
    }

    /** The owner's members screen: its right button, then the remove entry of the dialog it shows. */
    private static ShadowActivity.IntentForResult removalScreen(Activity members) {
        // The right button of the members screen opens a dialog of actions. The remove entry
        // starts the removal screen for a result, and the recorded request is returned for the
        // caller to build.
        AppHarness.tap(members.findViewById(R.id.tv_group_friend_right));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除成员");
        return shadowOf(members).getNextStartedActivityForResult();
    }

    /** The members screen's right button, then the add entry of the dialog it shows: the add screen it starts. */
    private static Activity addScreen(Activity members, Class<? extends Activity> screen) {
        // Same path as `removalScreen`, but picks the add entry by its string resource, then
        // builds the given add-screen class from the recorded intent.
        AppHarness.tap(members.findViewById(R.id.tv_group_friend_right));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), members.getString(R.string.group_add_member));
        return Robolectric.buildActivity(screen, shadowOf(members).getNextStartedActivityForResult().intent).setup().get();
    }

    /** The position of the member with the nickname in the list, or -1. */
    private static int indexOf(ListView list, String nickname) {
        // Reads every item as a `GroupMember`, so it only suits member lists. Returns the first
        // position whose nickname matches.
        for (int i = 0; i < count(list); i++) {
            if (nickname.equals(((GroupMember) adapter(list).getItem(i)).getNickName())) {
                return i;
            }
        }
        return -1;
    }

    private static String latestDialogMessage() {
        // Reads the message view of the most recent dialog, which is where the create screens'
        // refusals show up.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialogmessage)).getText().toString();
    }

    /** Taps the picture, picks one from the album and hands back the cropped copy, as the system screens do. */
    private static void pickLogo(Activity activity) throws Exception {
        // The picture opens a dialog whose album entry starts a pick for a result.
        AppHarness.tap(activity.findViewById(R.id.iv_group_create_one_pic));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从手机相册选择");
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // A real PNG is written to the cache and returned as a file URI, standing for what the
        // album would hand back.
        File picture = new File(activity.getCacheDir(), "album.png");
        writePicture(picture);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The app then starts a crop with an output URI. The same picture is written at that path
        // before a plain `RESULT_OK` with no data is returned, so the app reads the file it asked
        // for.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(new File(output.getPath()));
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
    }

    private static void writePicture(File file) throws Exception {
        // A 64 by 64 solid blue bitmap, saved as PNG at full quality; the parent folders are
        // created first so the crop path can be written.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Opens the trends tab of the main pager and returns its my-groups page. */
    private static MyGroupListFragment myGroups() throws Exception {
        // Builds a new main pager and moves to its group page.
        return myGroups(Robolectric.buildActivity(MainPagerActivity.class).setup().get());
    }

    /** Opens the trends tab of the started main pager, then its 群组 page, and returns that page once on the screen. */
    private static MyGroupListFragment myGroups(Activity main) throws Exception {
        // The trends tab first, then the group page inside it.
        AppHarness.tap(main, R.id.lv_trends);
        AppHarness.tap(main, R.id.tv_home_group);
        final MyGroupListFragment[] found = new MyGroupListFragment[1];
        final int[] at = new int[2];
        AppHarness.waitUntil(() -> {
            // The screen draws as a phone's does, which moves the pager on to the page.
            main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
            // The page may sit inside child fragments, so the search goes through nested fragment
            // managers.
            found[0] = find(((FragmentActivity) main).getSupportFragmentManager().getFragments(), MyGroupListFragment.class);
            if (found[0] == null || found[0].getView() == null) {
                return false;
            }
            found[0].getView().getLocationInWindow(at);
            // The page counts as shown once its left edge is at the window's left edge, which
            // means the pager has moved onto it.
            return at[0] == 0;
        });
        return found[0];
    }

    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        // Depth-first: a fragment is checked before its children, and only added fragments are
        // searched into. Returns null when no fragment of the type is found.
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            if (fragment.isAdded()) {
                T child = find(fragment.getChildFragmentManager().getFragments(), type);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    /** Waits for the list to hold an item of the type that the name function maps to the name, and returns it. */
    private static <T> T awaitItem(ListView list, Class<T> type, Function<T, String> nameOf, String name) throws Exception {
        // The list lets the lambda hand the match out. The first matching item in adapter order is
        // returned.
        final List<T> hit = new ArrayList<T>();
        AppHarness.waitUntil(() -> {
            ListAdapter adapter = adapter(list);
            // The adapter is read anew on every pass; before it is set the pass finds nothing and
            // the wait continues.
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                Object item = adapter.getItem(i);
                if (type.isInstance(item) && name.equals(nameOf.apply(type.cast(item)))) {
                    hit.add(type.cast(item));
                    return true;
                }
            }
            return false;
        });
        return hit.get(0);
    }

    /** Clicks the list row that shows the item, as a tap on it does. */
    private static void clickItem(ListView list, Object item) {
        // Finds the item by identity and clicks its position. The row view is made fresh by the
        // adapter, and the position is passed as the row id.
        for (int i = 0; i < count(list); i++) {
            if (adapter(list).getItem(i) == item) {
                list.performItemClick(adapter(list).getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("not listed: " + item);
    }

    private static void clickRow(ListView list, int position) {
        // Unlike `clickItem`, this taps the row as it is drawn on screen, so the click goes
        // through the view's own touch handling.
        AppHarness.tap(AppHarness.shownRow(list, position));
    }

    /** The list's own adapter, without the header and footer rows the pull views add. */
    private static ListAdapter adapter(ListView list) {
        // Pull lists wrap their adapter to add header and footer rows. Unwrapping it keeps
        // positions and counts to the list's own items.
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static int count(ListView list) {
        ListAdapter adapter = adapter(list);
        // Zero while the list has no adapter yet, so waits on the count simply go on.
        return adapter == null ? 0 : adapter.getCount();
    }

    /** Clicks the view showing the text. */
    private static void click(View root, String text) {
        View view = withText(root, text);
        // A missing text fails with that text as the message, rather than a null pointer in the
        // tap.
        assertNotNull(text, view);
        AppHarness.tap(view);
    }

    private static View find(View view, Class<?> type) {
        // Depth-first, in child order; returns the first view of the type, or null.
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Checks that the dialog's words read against what is behind them and saves it over the screen as a PNG. */
    private static void shootReadable(Activity screen, Dialog dialog, String name, String... words) throws Exception {
        // Each word has to be found in the dialog as the full text of some view; otherwise the
        // cast gets null.
        for (String word : words) {
            AppHarness.assertReadable((TextView) withText(dialog.getWindow().getDecorView(), word));
        }
        AppHarness.shoot(screen, dialog, new File("target/screens/" + name + ".png"));
    }

    private static View withText(View view, String text) {
        // The whole text must be equal, so a view whose text only contains the word does not
        // match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The harness's reply, awaited without moving the app's clock. */
    private static class Reply extends AppHarness.Reply {
        /** Runs what the main looper has due until the reply is there, without moving the app's clock. */
        @Override
        public <T extends Message> T await(Class<T> type) throws Exception {
            // A 15-second wall-clock limit. The loop only runs tasks already due on the main
            // looper, so the app's timers are not moved on while it waits.
            long end = System.currentTimeMillis() + 15000;
            // Stops once the reply has arrived or a failure was recorded; `failure` stays 0 on
            // success.
            while (vo == null && failure == 0) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                // A short sleep gives the socket's own thread time to deliver the reply between
                // looper passes.
                Thread.sleep(1);
            }
            assertEquals(0, failure);
            // Parses the reply's message bytes with Wire into the expected response type.
            return new Wire().parseFrom(vo.getMsg(), type);
        }
    }

    /**
     * After applying to a hot group the row shows the pending label. Tapping that label again must
     * not open a second application dialog.
     */
    @Test
    public void appliedHotGroupShowsPendingAndOpensNoSecondApplication() throws Exception {
        signUp("Host");
        createGroup("Quiet Room", register("Max"), register("Nia"));
        signUp("Asker");
        Activity hot = Robolectric.buildActivity(HotGroupActivity.class).setup().get();
        ListView groups = (ListView) hot.findViewById(R.id.listView);
        awaitItem(groups, GroupInfo.class, GroupInfo::getGroupName, "Quiet Room");
        AppHarness.tap(AppHarness.shownRow(groups, 0).findViewById(R.id.btn_join));
        Dialog apply = ShadowDialog.getLatestDialog();
        click(apply.getWindow().getDecorView(), "申请加入");
        // The pending label appears once the server has taken the application.
        AppHarness.waitUntil(() -> "验证中".equals(((TextView) AppHarness.shownRow(groups, 0).findViewById(R.id.btn_join)).getText().toString()));
        // 验证中 is no button to apply again.
        AppHarness.tap(AppHarness.shownRow(groups, 0).findViewById(R.id.btn_join));
        // Comparing by identity shows that the latest dialog is still the first one.
        assertTrue("a second application opened", ShadowDialog.getLatestDialog() == apply);
    }

    /**
     * A tap on the message list while the record button is shown must not close the discussion.
     */
    @Test
    public void tapOnTheDiscussionInVoiceModeLeavesItOpen() throws Exception {
        signUp("Caller");
        createGroup("Night Line", register("Ivy"), register("Jon"));
        Activity discuss = open(GroupDiscussActivity.class, myGroup("Night Line"));
        ((EditText) discuss.findViewById(R.id.ed_commenttext)).setText("Anyone up?");
        AppHarness.tap(discuss.findViewById(R.id.iv_sendcomment));
        ListView messages = (ListView) discuss.findViewById(R.id.plv_fragment_currency_list);
        // A message is sent first, so the list has rows under the tap.
        awaitItem(messages, PrivateMessage.class, PrivateMessage::getContent, "Anyone up?");
        // The microphone icon swaps the text box for the record button; a tap on the list then hides the keyboard.
        AppHarness.tap(discuss, R.id.iv_changecommenttype);
        // A 50 ms hold on the list acts as a plain tap on it.
        AppHarness.hold(messages, 50);
        assertFalse(discuss.isFinishing());
    }

    /**
     * In the add-voice search, shortening the text lists the wider matches again instead of
     * filtering what the longer text left.
     */
    @Test
    public void shorterSearchInAddVoiceListsTheWiderMatchesAgain() throws Exception {
        signUp("Teller");
        createGroup("Story Hour", register("Kai"), register("Lea"));
        publish("Night Song", null);
        publish("Nice Day", null);
        Activity add = open(AddVoiceActivity.class, myGroup("Story Hour"));
        ListView mine = (ListView) add.findViewById(R.id.lv_group_addVoice);
        // Both published voices are listed before the search starts.
        AppHarness.waitUntil(() -> count(mine) == 2);
        EditText search = (EditText) add.findViewById(R.id.edt_group_addVoice_search);
        search.setText("Nig");
        // The filter runs as the text is set: "Nig" matches only "Night Song", so one row is left.
        assertEquals(1, count(mine));
        search.setText("Ni");
        // "Ni" matches both "Night Song" and "Nice Day", so the row hidden by the longer search
        // comes back, making two.
        assertEquals(2, count(mine));
    }

    /**
     * In a group at its cap, the owner can still remove a member: the member cap refusal must not
     * apply to a removal.
     */
    @Test
    public void ownerRemovesAMemberFromAFullGroup() throws Exception {
        long owner = signUp("Host");
        // A group of level-0 owner holds 200: the owner and 199 members.
        createGroup("Full House", registerMany("Guest", 199));
        GroupInfo group = myGroup("Full House");
        Activity members = open(GroupMembersActivity.class, group);
        // The owner's stored member row shows that the last batch of members has arrived.
        AppHarness.waitUntil(() -> GroupMemberDao.getInstance(context)
                .queryMember(group.getGroupId() + "", owner + "") != null);
        ShadowActivity.IntentForResult toRemove = removalScreen(members);
        Activity remove = Robolectric.buildActivity(AddOrDeleteMembersActivity.class, toRemove.intent).setup().get();
        ListView choices = (ListView) remove.findViewById(R.id.lv_group_friend);
        // All 200 members, owner included, must be listed before one is chosen.
        AppHarness.waitUntil(() -> count(choices) == 200);
        // Row 1 is chosen, leaving row 0 alone.
        clickRow(choices, 1);
        AppHarness.tap(remove.findViewById(R.id.tv_group_friend_right));
        // The cap toast must not be the latest one, and the confirm dialog must come instead.
        assertFalse("removal refused as over the cap", "已达群成员上限".equals(ShadowToast.getTextOfLatestToast()));
        AppHarness.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialogconfirm));
        AppHarness.waitUntil(remove::isFinishing);
        // The removal finishes the screen with `RESULT_OK`, so it went through even with the group
        // full.
        assertEquals(Activity.RESULT_OK, shadowOf(remove).getResultCode());
    }

    /**
     * A group dismissed by its owner, opened from outside by another user, closes its screen
     * instead of showing a pending application.
     */
    @Test
    public void dismissedGroupOpenedFromOutsideClosesRatherThanShowingPending() throws Exception {
        long owner = signUp("Leaver");
        GroupInfo created = createGroup("Last Call", register("Rae"), register("Sol"));
        Reply dismissed = new Reply();
        // The group is dismissed with the raw request from the owner; the reply must carry state
        // 200 before anyone opens it.
        socket.sendRequest(-267980798, new GroupDismissReq.Builder().userId(owner).groupId(created.getGroupId())
                .build().toByteArray(), dismissed);
        assertEquals(Long.valueOf(200), dismissed.await(GroupDismissResp.class).state);

        signUp("Latecomer");
        Activity outside = open(GroupDetailsNotJoinedActivity.class, created);
        // The outside view finishes once it finds that the group no longer exists.
        AppHarness.waitUntil(outside::isFinishing);
        // The join view must not show the pending label for a group that has gone.
        assertFalse("验证中".equals(((TextView) outside.findViewById(R.id.tv_add_group)).getText().toString()));
    }
}
