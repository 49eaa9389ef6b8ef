/*
 * Runs the app's discover screens (find page, topics, subjects, hardcover albums, subscriptions,
 * search, square and radio lists) under Robolectric against a running test server. Each test first
 * seeds the server's store by reflection, because the store's classes come from another class
 * loader: backend() finds the store through a server connection thread, and make, get, set, list
 * and field build and edit its objects by name. Then the test opens a screen with Robolectric,
 * waits for texts with waitForTexts, taps shown views or texts, and checks what follows, often the
 * next started activity. The screens' lists are laid out on a tall area before each search so that
 * their rows exist as views. Store edits run inside synchronized (backend()), the lock one test
 * also holds to hold back the server's replies.
 */
package com.galvivan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvivan.AppHarness;
import com.galvivan.activities.HotAudioListActivity;
import com.galvivan.activities.SpecialAlbumActivity;
import com.galvivan.activities.album.AlbumDetailActivity;
import com.galvivan.activities.album.AlbumListActivity;
import com.galvivan.activities.my.HotRadioListActivity;
import com.galvivan.activities.search.SearchMainActivity;
import com.galvivan.activities.square.SquareActivity;
import com.galvivan.activities.topic.TopicDetailsActivity;
import com.galvivan.activities.topic.TopicListActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.ActivityInfo;
import com.galvivan.bean.AlbumAdapterItem;
import com.galvivan.bean.TopicDiscuss;
import com.galvivan.bean.UserInfo2;
import com.galvivan.bean.Users;
import com.galvivan.entity.Album;
import com.galvivan.entity.UserInfo;
import com.galvivan.fragment.MainPageFindingHardcoverFragment;
import com.galvivan.models.publish.VoiceUploadModel;
import com.galvivan.presenters.TrendsFragmentSubscribePresenter;
import com.galvivan.presenters.interfaces.TrendsFragmentSubscribeInterface;
import com.galvivan.presenters.topic.TopicDiscussActivityInterface;
import com.galvivan.presenters.topic.TopicDiscussPresenter;
import com.galvivan.util.AppConfig;
import com.galvivan.util.StringUtils;
import com.melrorio.galvivan.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The discover jobs: find page, topics, albums, subscriptions, search, square and radio, each run
 * from its screen against the server stand-in. What the app has no request for (albums, topics,
 * activities, sections, banners, hot words, radio stations) is put in the server's store by the
 * test; users and voices come through the app's own requests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiscoverJobsTest {

    /**
     * Counts the accounts this class has registered; register adds it to the microsecond clock so
     * that two registrations in the same microsecond still get different phone numbers.
     */
    private static int accounts;

    /**
     * Runs before every test, so each test talks to a started server and seeds the store it needs.
     */
    @Before
    public void startServer() throws Exception {
        // The harness starts the server that backend() later finds through its connection threads.
        AppHarness.startServer();
        // Each test starts logged out; logIn makes a new account the app's user.
        AppHarness.logOut();
    }

    @Test
    public void findTabShowsBannersHotUsersTopicsAndSections() throws Exception {
        // logIn returns the new account's id, which is then used as the key of the store's users
        // map.
        long anchorId = logIn("Anchor Ann");
        // Fetched once and reused, since backend() scans every live thread on each call.
        Object backend = backend();
        // The store is edited under its own lock so that a server thread that takes the same lock
        // never sees a half-built list.
        synchronized (backend) {
            // The find page lists hot users above level 0; no request of the app sets a level.
            set(((Map<?, ?>) get(backend, "users")).get(anchorId), "level", 3L);
            // The "discover" object holds the lists the find page reads: banners, picked anchors,
            // topics, sections and more.
            Object store = get(backend, "discover");
            // Cleared first because the server keeps its store across tests, so banners seeded by
            // an earlier test would change the count checked below.
            List<Object> banners = list(store, "banners");
            banners.clear();
            // Two banners, ids 1 and 2 with pictures banner1.jpg and banner2.jpg, so the pager
            // below must reach exactly 2 pages.
            for (long i = 1; i <= 2; i++) {
                // Built from the server's own class by name, since a Banner class loaded here
                // would not be the class the store's list expects.
                Object banner = make("standin.DiscoverJobs$Banner");
                set(banner, "bannerId", i);
                set(banner, "bannerPic", "banner" + i + ".jpg");
                // The store's list holds the server's objects as they are, so adding the new
                // banner is all the seeding there is.
                banners.add(banner);
            }
            // Cleared and then given only the logged-in anchor, so the hot-user row shown is hers
            // and its follow button is her own.
            list(store, "pickedAnchors").clear();
            // The list holds user ids, not user objects.
            list(store, "pickedAnchors").add(anchorId);
            // Only one topic stays, so "#Morning Talk#" is the only topic text the page can show.
            list(store, "topics").clear();
            // Topic id 7; the details screen opened later must show the same name without the #
            // marks.
            list(store, "topics").add(topic(7, "Morning Talk", "Talk in the morning"));
            // onlySection leaves the store with one album section of type 5, and the new album's
            // id goes into it, so the page must show both "Book Voices" and "Sound of Rain".
            list(onlySection(5L, "Book Voices"), "albumIds").add(get(createAlbum(anchorId, "Sound of Rain"), "albumId"));
        }

        // setup() takes the pager through create, start, resume and visible, so its tabs load as
        // on a device.
        Activity main = Robolectric.buildActivity(MainPagerActivity.class).setup().get();
        // The int overload waits until a shown view with that id exists, since a hidden tab's page
        // may hold a view with the same id.
        tap(main, R.id.lv_find);
        // Passes only once every listed text shows at the same time, after each reply that fills
        // the page has come.
        waitForTexts(main, "#Morning Talk#", "Anchor Ann", "Book Voices", "Sound of Rain");
        // A hot user who is not live shows no live mark.
        assertFalse(main.findViewById(R.id.iv_live_state).isShown());
        // The banners come in a reply of their own.
        ViewPager banners = (ViewPager) main.findViewById(R.id.vp_find);
        // The adapter is null until the banner reply sets it, so the check guards against null
        // before counting pages.
        AppHarness.waitUntil(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 2);
        // Following herself is refused, and her row offers follow again.
        tap(main, R.id.bt_follow);
        // Waits for the button rather than asserting at once, since the refusal comes back from
        // the server.
        AppHarness.waitUntil(() -> main.findViewById(R.id.bt_follow).isShown());

        // Tapping the text climbs to the nearest view that takes clicks, or to the list row that
        // holds it.
        tap(main, "#Morning Talk#");
        // AppHarness.next starts the activity the tap asked for, so the topic screen is a real
        // running activity.
        Activity topic = AppHarness.next(main);
        assertTrue(topic instanceof TopicDetailsActivity);
        // The name shows bare here, while the find page wraps it in #...#.
        assertEquals("Morning Talk", ((TextView) topic.findViewById(R.id.tv_topicname)).getText().toString());
    }

    /**
     * Checks that a hot voice published without a cover still shows a picture in its row.
     */
    @Test
    public void findTabShowsAHotVoiceWithoutCoverAsItsPlaceholderPicture() throws Exception {
        // The user must be logged in because publish uploads through the app's own upload model as
        // that user.
        logIn("Bare Voice Maker");
        // Publishes the voice and makes it the only item of a voice section named "Hot Voices".
        publishAsHotVoice("Coverless Voice");
        Activity main = Robolectric.buildActivity(MainPagerActivity.class).setup().get();
        // AppHarness.tap is used directly here because the find tab's view has only one instance
        // to hit.
        AppHarness.tap(main, R.id.lv_find);
        // Waits for the section title before the cover is looked up, since the rows arrive with
        // that section.
        AppHarness.waitUntil(() -> AppHarness.texts(main).contains("Hot Voices"));
        // Looks only through shown views, so the cover found belongs to the visible find page.
        ImageView cover = (ImageView) shown(main.getWindow().getDecorView(), R.id.iv_hotaudiohead);
        assertTrue("the voice shows no picture", cover.getDrawable() != null);
        // Saves a screenshot under target/screens to review the row by eye.
        AppHarness.shoot(main, new File("target/screens/find_hot_voice.png"));
    }

    /**
     * Checks that the find page's sections survive a guest's round trip through login.
     */
    @Test
    public void findTabKeepsItsSectionsWhenThePagerReturnsFromLogin() throws Exception {
        // register does not log in, so the pager starts as a guest while the album still has an
        // owner.
        long userId = register("Shelf Keeper");
        synchronized (backend()) {
            // The lock is taken on a fresh backend() result, which is the same store object the
            // other edits use.
            list(onlySection(5L, "Story Hour"), "albumIds").add(get(createAlbum(userId, "Evening Tales"), "albumId"));
        }
        // The controller is kept so the test can pause, stop, restart and resume the pager as
        // Android does around the login screen.
        ActivityController<MainPagerActivity> pager = Robolectric.buildActivity(MainPagerActivity.class).setup();
        Activity main = pager.get();
        // The find page is the pager's first page here, so its sections load without a tap.
        waitForTexts(main, "Story Hour", "Evening Tales");

        // The trends tab sends a guest to login; once logged in, login returns to the pager.
        AppHarness.tap(main, R.id.lv_trends);
        // The pager's startActivity is only recorded by Robolectric, so the login intent is taken
        // from there and started by hand below.
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        // The pager is paused and stopped first, as it would be while the login screen covers it.
        pager.pause().stop();
        // Built with the pager's own intent, so the login screen sees the extras it was started
        // with.
        Activity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(lastAccount);
        ((EditText) login.findViewById(R.id.et_login_password)).setText("secret");
        // The fields hold the last registered phone number and "secret", the password register
        // used.
        AppHarness.tap(login, R.id.btn_login_submit);
        // Login finishing is the sign that it has taken the account and is going back.
        AppHarness.waitUntil(login::isFinishing);
        // restart() and resume() replay the pager's return to the front, which starts its rebuild
        // for the user.
        pager.restart().resume();

        // 1 s after the return the pager rebuilds its tabs for the user; the later replies leave the sections shown.
        AppHarness.idle(3000);
        // myInfo is set by the app's login, so it must now carry the account registered above.
        assertEquals(userId, AppApplication.myInfo.getUserId());
        // The sections must still show after the rebuild and the replies that follow it.
        waitForTexts(main, "Story Hour", "Evening Tales");
    }

    /**
     * Checks the subject tab and the subject screen opened from its "more".
     */
    @Test
    public void specialTabListsSubjectsAndOpensOneWithItsAlbums() throws Exception {
        // The owner's id is needed because createAlbum records who made the album.
        long owner = logIn("Subject Editor");
        synchronized (backend()) {
            // The album exists only in the store, since the app has no request that creates one.
            Object album = createAlbum(owner, "Quiet Hours");
            // A subject is a store Dissertation with id 9 and one album id.
            Object subject = make("standin.DiscoverJobs$Dissertation");
            set(subject, "dissertationId", 9L);
            set(subject, "dissertationName", "Night Shelf");
            list(subject, "albumIds").add(get(album, "albumId"));
            // Cleared before adding, so "Night Shelf" is the only subject on the tab.
            List<Object> subjects = list(get(backend(), "discover"), "dissertations");
            subjects.clear();
            subjects.add(subject);
        }

        Activity main = Robolectric.buildActivity(MainPagerActivity.class).setup().get();
        tap(main, R.id.lv_find);
        // Switches the find page to its subject tab.
        tap(main, R.id.textviewCircle);
        waitForTexts(main, "Night Shelf", "Quiet Hours");
        // The "more" view opens the subject screen, which must list the same subject and album.
        tap(main, R.id.tv_findspecial_more);
        Activity special = AppHarness.next(main);
        assertTrue(special instanceof SpecialAlbumActivity);
        waitForTexts(special, "Night Shelf", "Quiet Hours");
    }

    /**
     * Checks that the topic list pages at 20 rows and that a topic on the second page opens with
     * its voices.
     */
    @Test
    public void topicListPagesAndOpensTopicWithItsVoices() throws Exception {
        logIn("Topic Teller");
        // A voice with no activity; its id is looked up by name below.
        publish("Rainy Day Story", null);
        synchronized (backend()) {
            List<Object> topics = list(get(backend(), "discover"), "topics");
            topics.clear();
            // Topics 1 to 21: one more than a page of 20 holds, so the last topic comes only with
            // the second page.
            for (int i = 1; i <= 21; i++) {
                topics.add(topic(i, "Topic " + i, "About " + i));
            }
            // Index 20 is topic 21, the one only the second page brings, so the details must come
            // from that page's row.
            list(topics.get(20), "voiceIds").add(voiceId("Rainy Day Story"));
        }

        // As the find page's "more topics" starts it.
        Activity screen = Robolectric.buildActivity(TopicListActivity.class).setup().get();
        // The list is kept to count data rows without the header and footer.
        ListView list = (ListView) screen.findViewById(R.id.lv_topiclist);
        // 21 topics minus the page size of 20 leaves 1 row for the next page.
        AppHarness.waitUntil(() -> rows(list) == 20);
        // Moves to the last row and reports the scroll as ended, as a swipe to the end would.
        scrollToEnd(list);
        // 20 rows plus the 1 from the second page gives 21.
        AppHarness.waitUntil(() -> rows(list) == 21);

        // Tapping a row's text goes through the list's item click when no view on the way up takes
        // clicks.
        tap(screen, "Topic 21");
        Activity details = AppHarness.next(screen);
        assertTrue(details instanceof TopicDetailsActivity);
        waitForTexts(details, "Topic 21", "Rainy Day Story");
    }

    @Test
    public void topicListWithoutTopicsShowsNoData() throws Exception {
        // An empty topic list is set after login so the list screen's first reply is empty.
        logIn("Topic Teller");
        synchronized (backend()) {
            list(get(backend(), "discover"), "topics").clear();
        }
        Activity screen = Robolectric.buildActivity(TopicListActivity.class).setup().get();
        // The text the list shows when its first page brings no topics.
        waitForTexts(screen, "没有找到相关数据！");
    }

    @Test
    public void topicCommentThatCannotBeSentIsReportedAsAFailure() throws Exception {
        logIn("Topic Talker");
        // Synchronized because the presenter adds to it while the test thread polls it.
        final List<Integer> failures = Collections.synchronizedList(new ArrayList<Integer>());
        // The server has no handler for the comment, so sending it fails.
        AppHarness.withoutHandler(0xf007f007, () -> {
            // The presenter is built by hand with a listener that only records failures.
            new TopicDiscussPresenter(new TopicDiscussActivityInterface() {
                @Override
                public void successDataFromHttpSocket(List<TopicDiscuss> t, List<Users> u, int page, int all) {
                }

                @Override
                public void requestFailure(int flag) {
                    // Records the flag the presenter reports; the test waits only for the list to
                    // be non-empty.
                    failures.add(flag);
                }

                @Override
                public void successDataFromSocket(int flag) {
                    // Reaching this callback means the comment was sent, which would fail the
                    // test.
                    throw new AssertionError("sent: " + flag);
                }
            }, RuntimeEnvironment.getApplication()).setTopicDiscussFromSocket(7, "Nice talk", 0);
            // The wait sits inside the block, so the failure is seen while the handler is still
            // gone.
            AppHarness.waitUntil(() -> !failures.isEmpty());
            // The block must return a value; the caller ignores it here.
            return null;
        });
    }

    @Test
    public void searchByHotWordFindsCreatedAlbumAndOpensIt() throws Exception {
        // A word with a time suffix, so albums and voices from earlier tests with the same base
        // word do not match the search.
        String word = unique("Harbor");
        // The album's owner; the detail screen must later show this nickname.
        long owner = logIn("Album Maker");
        // The voice name starts with the word, and the album below lists it among its voices.
        publish(word + " Waves", null);
        synchronized (backend()) {
            // The album's name and description are what the album result row must show.
            Object album = createAlbum(owner, word + " Nights");
            set(album, "albumDesc", "Songs of the sea");
            list(album, "voiceIds").add(voiceId(word + " Waves"));
            // The only hot word is the unique one, so the search screen shows exactly that word to
            // tap.
            List<Object> hotWords = list(get(backend(), "discover"), "hotWords");
            hotWords.clear();
            // Hot words are plain strings in the store.
            hotWords.add(word);
        }
        // A second account searches, so the results come back to a user other than the album's
        // owner.
        logIn("Listener");

        // As the find page's search button starts it.
        Activity search = Robolectric.buildActivity(SearchMainActivity.class).setup().get();
        // The hot words arrive in a reply, so the test waits before tapping one.
        waitForTexts(search, word);
        // Tapping the hot word runs the search with it.
        tap(search, word);
        // The album tab shows the album results of the same search.
        tap(search, R.id.btn_searchalbum);
        waitForTexts(search, word + " Nights", "Songs of the sea");
        tap(search, word + " Nights");

        // Started from the tapped row's intent; the detail must list the album, its owner and its
        // voice.
        Activity detail = AppHarness.next(search);
        assertTrue(detail instanceof AlbumDetailActivity);
        waitForTexts(detail, word + " Nights", "Album Maker", word + " Waves");
    }

    @Test
    public void searchListsMatchingVoicesAndUsers() throws Exception {
        String word = unique("Lumen");
        // The nickname contains the word, so the user search finds this account.
        logIn(word + " Singer");
        publish(word + " Song", null);
        // A synced draft: a voice without a name stays private to its owner.
        publish("", null);
        // A different user searches, so the singer is "another user".
        logIn("Seeker");

        Activity search = Robolectric.buildActivity(SearchMainActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_serachkey)).setText(word);
        // Runs the search on the voice tab first.
        tap(search, R.id.btn_searchstart);
        waitForTexts(search, word + " Song");
        // Then the user tab of the same search.
        tap(search, R.id.btn_searchusers);
        waitForTexts(search, word + " Singer");
        // Another user's row counts the voices it is shown, the public ones.
        assertEquals("1", ((TextView) search.findViewById(R.id.tv_useraudionum)).getText().toString());
    }

    @Test
    public void searchRefusesEmptyKeywordAndShowsNoResult() throws Exception {
        // Checks that an empty keyword is refused and an unknown one shows the no-result note.
        logIn("Seeker");
        synchronized (backend()) {
            // With no hot words, the screen's load of them reports a failure as a toast.
            list(get(backend(), "discover"), "hotWords").clear();
        }
        Activity search = Robolectric.buildActivity(SearchMainActivity.class).setup().get();
        // The toast check is polled, since the hot-word reply comes after setup.
        AppHarness.waitUntil(() -> "获取热门搜索失败!".equals(ShadowToast.getTextOfLatestToast()));

        tap(search, R.id.btn_searchstart);
        // Asserted at once: the empty keyword is refused before any request is sent.
        assertEquals("请输入关键字！", ShadowToast.getTextOfLatestToast());

        ((EditText) search.findViewById(R.id.et_serachkey)).setText(unique("Nowhere"));
        tap(search, R.id.btn_searchstart);
        // The voice tab's note for a search with no results.
        waitForTexts(search, "啊勒，无搜索结果？换个关键字试试");
        // The album tab finds nothing either; the audio tab's note is hidden with its tab.
        tap(search, R.id.btn_searchalbum);
        // The album tab has its own copy of the note; exactly one shown copy proves the voice
        // tab's copy is hidden with its tab.
        AppHarness.waitUntil(() -> Collections.frequency(AppHarness.texts(search), "啊勒，无搜索结果？换个关键字试试") == 1);
    }

    /**
     * Checks that the user's own album opens from the home page's album tab and that the returned
     * result updates the row.
     */
    @Test
    public void ownAlbumOpensFromTheHomePageAlbumTabAndReturnsToIt() throws Exception {
        String word = unique("Quay");
        logIn(word + " Keeper");
        publish(word + " Song", null);
        synchronized (backend()) {
            // currentUser is the user logIn set, so the album belongs to the user who opens the
            // home page.
            list(createAlbum(AppApplication.currentUser.getUserId(), word + " Album"), "voiceIds").add(voiceId(word + " Song"));
        }
        Activity main = Robolectric.buildActivity(MainPagerActivity.class).setup().get();
        // The "mine" tab, whose user bar opens the user's home page.
        tap(main, R.id.lv_mine);
        tap(main, R.id.rl_user_data);
        Activity home = AppHarness.next(main);
        // Switches the home page to its album tab.
        tap(home, R.id.layout_albumlayout);
        waitForTexts(home, word + " Album");
        tap(home, word + " Album");
        // peek keeps the intent queued for AppHarness.next and keeps a copy to match the result
        // below.
        Intent opened = shadowOf(home).peekNextStartedActivity();
        Activity detail = AppHarness.next(home);
        assertTrue(detail instanceof AlbumDetailActivity);
        // The detail shows the album, the owner's nickname and the voice added to it.
        waitForTexts(detail, word + " Album", word + " Keeper", word + " Song");

        // Back on the album tab, the album the page hands back updates its row.
        tap(detail, R.id.bt_back);
        // Robolectric does not hand results between activities on its own, so the detail's result
        // is given to the home page by hand.
        shadowOf(home).receiveResult(opened, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        // The row must still show after the home page handles the result.
        waitForTexts(home, word + " Album");
    }

    /**
     * Checks the hardcover tab's album names and its old and special prices.
     */
    @Test
    public void hardcoverTabShowsItsAlbumsNamesOldAndSpecialPrices() throws Exception {
        long owner = logIn("Hardcover Maker");
        synchronized (backend()) {
            Object album = createAlbum(owner, "Gold Edition");
            set(album, "price", 30.0);
            set(album, "specialPrice", 20.0);
            // Hardcover sections live in the store's "paid" object, apart from the find page's
            // sections.
            List<Object> sections = list(get(backend(), "paid"), "sections");
            sections.clear();
            // 1: today's picks (old and special price), 3: new arrivals (the grid).
            for (long type : new long[] {1L, 3L}) {
                // Each section is a store Section whose secType picks the part of the page it
                // fills.
                Object section = make("standin.PaidJobs$Section");
                set(section, "secType", type);
                list(section, "albumIds").add(get(album, "albumId"));
                sections.add(section);
            }
        }
        Activity main = Robolectric.buildActivity(MainPagerActivity.class).setup().get();
        tap(main, R.id.lv_find);
        // Switches the find page to its hardcover tab.
        tap(main, R.id.textviewHardcover);
        waitForTexts(main, "Gold Edition", "30.00说币", "20.00");
        // Waits a second so that late layout changes settle before the labels are checked and the
        // screen saved.
        AppHarness.idle(1000);
        // Checks the three tab labels that are shown, since hidden pages may hold views with the
        // same ids.
        readable(main, R.id.textviewFollow, R.id.textviewHardcover, R.id.textviewCircle);
        AppHarness.shoot(main, new File("target/screens/find_hardcover.png"));
        // 2 = one row in today's picks plus one cell in the new arrivals grid.
        assertEquals(2, Collections.frequency(AppHarness.texts(main), "Gold Edition"));
    }

    /**
     * Checks that each hardcover section opens the detail of the album tapped in it.
     */
    @Test
    public void hardcoverAlbumTappedOpensTheDetailOfThatAlbum() throws Exception {
        long owner = logIn("Hardcover Seller");
        // Indexed by section type 1 to 3; index 0 stays unused.
        long[] ids = new long[4];
        synchronized (backend()) {
            List<Object> sections = list(get(backend(), "paid"), "sections");
            sections.clear();
            // 1: today's picks, 2: heavy fine, 3: new arrivals; one album each.
            for (int type = 1; type <= 3; type++) {
                // Each type gets its own album, so the id in the started intent shows which
                // section was tapped.
                ids[type] = (Long) get(createAlbum(owner, "Edition " + type), "albumId");
                Object section = make("standin.PaidJobs$Section");
                set(section, "secType", (long) type);
                list(section, "albumIds").add(ids[type]);
                sections.add(section);
            }
        }
        // The page on its own, in a plain host screen.
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment at once, before the wait for its texts.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MainPageFindingHardcoverFragment()).commitNow();
        waitForTexts(main, "Edition 1", "Edition 2", "Edition 3");
        // Each tap starts one activity; getNextStartedActivity takes it off the queue, so the next
        // turn reads the next intent.
        for (int type = 1; type <= 3; type++) {
            tap(main, "Edition " + type);
            // The detail gets the tapped album as a Serializable extra named "album".
            Album album = (Album) shadowOf(main).getNextStartedActivity().getSerializableExtra("album");
            assertEquals(ids[type], album.getAlbumId());
        }
    }

    /**
     * Checks the subscription feed's presenter when the user holds the store's only album.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void subscriptionFeedModelDeliversTheSubscribedAlbumWhenNoAlbumIsRecommended() throws Exception {
        // logIn returns the owner's id, which goes straight to createAlbum; the album id comes
        // back as a Long.
        long albumId = (Long) get(createAlbum(logIn("Shelf Owner"), "Lone Shelf"), "albumId");
        // The listener is the user logged in when the presenter runs.
        long listener = logIn("Shelf Reader");
        // The live map of the store, so edits to it change what the server answers.
        Map<Long, Object> albums = (Map<Long, Object>) get(backend(), "albums");
        // A copy kept to restore the store in the finally block, so later tests see every album
        // again.
        Map<Long, Object> kept = new LinkedHashMap<Long, Object>(albums);
        // Synchronized because the presenter's callback adds to it while the test polls it.
        final List<String> mine = Collections.synchronizedList(new ArrayList<String>());
        try {
            // The store's only album is the one the user subscribed, so none is recommended.
            synchronized (backend()) {
                // retainAll with one id drops every other album from the store.
                albums.keySet().retainAll(Collections.singleton(albumId));
                // The listener's subscriptions are a list of album ids on the store's user.
                list(((Map<?, ?>) get(backend(), "users")).get(listener), "subscribeAlbums").add(albumId);
            }
            // The presenter is driven directly with a listener that collects the subscribed
            // albums' names.
            new TrendsFragmentSubscribePresenter(new TrendsFragmentSubscribeInterface() {
                @Override
                public void successDataFromSocketAndHttp(List<AlbumAdapterItem> subscribed, List<AlbumAdapterItem> recommended) {
                    // Only the subscribed list is read; the recommended list is not checked here.
                    for (AlbumAdapterItem item : subscribed) {
                        // An item without an album adds null, which never equals the awaited name.
                        mine.add(item.getAlbum() != null ? item.getAlbum().getAlbum_name() : null);
                    }
                }

                @Override
                public void failDataFromSocketAndHttp(int code) {
                    // Any failure code fails the test at once.
                    throw new AssertionError("feed: " + code);
                }
            }, RuntimeEnvironment.getApplication()).getDataSubscribe();
            // Done once the subscribed list names the album.
            AppHarness.waitUntil(() -> mine.contains("Lone Shelf"));
        } finally {
            // Runs even when the test fails, under the store's lock.
            synchronized (backend()) {
                // Clearing before putAll also drops any album added while the map was narrowed.
                albums.clear();
                albums.putAll(kept);
            }
        }
    }

    /**
     * Checks that subscribing moves albums into the user's part of the feed and that leaving one
     * moves it back to the recommendations.
     */
    @Test
    public void subscribedAlbumsShowInTheFeedAndOneIsLeftFromThere() throws Exception {
        long owner = logIn("Album Owner");
        // Two albums of one owner; their ids are needed to open their details.
        long evening = (Long) get(createAlbum(owner, "Evening Letters"), "albumId");
        long morning = (Long) get(createAlbum(owner, "Morning Papers"), "albumId");
        // The subscriber holds neither album yet.
        long listener = logIn("Subscriber");
        Activity before = Robolectric.buildActivity(MainPagerActivity.class).setup().get();
        tap(before, R.id.tv_home_subscribe);
        // Before subscribing, both albums show as recommendations with join buttons.
        waitForTexts(before, "推荐", "加入", "Evening Letters", "Morning Papers");
        // The recommended row's cover and join button ids; the screenshot is saved under the given
        // name.
        assertAlbumRow(before, "Evening Letters", R.id.albumCoverRecommended, R.id.btnsubscriptionJoinRecommended, "subscribe_recommended");
        // The three home tabs' labels must be readable.
        readable(before, R.id.tv_home_friend, R.id.tv_home_group, R.id.tv_home_subscribe);
        for (long albumId : new long[]{evening, morning}) {
            // Opened with an empty name, so the owner's nickname shown proves the detail loaded
            // from the server.
            Activity detail = albumDetail(albumId, "");
            waitForTexts(detail, "Album Owner");
            // Reset, so the toast from the first album cannot satisfy the wait for the second.
            ShadowToast.reset();
            // The collect button subscribes the album.
            tap(detail, R.id.iv_album_collect);
            AppHarness.waitUntil(() -> "订阅成功".equals(ShadowToast.getTextOfLatestToast()));
        }
        // The server must record the subscription under the listener's id.
        assertTrue(((List<?>) get(((Map<?, ?>) get(backend(), "users")).get(listener), "subscribeAlbums")).contains(morning));

        // Both are the user's own rows now, above the recommendations: the server recommends no album the user holds.
        ActivityController<MainPagerActivity> pager = Robolectric.buildActivity(MainPagerActivity.class).setup();
        Activity main = pager.get();
        tap(main, R.id.tv_home_subscribe);
        AppHarness.waitUntil(() -> {
            // The lists are laid out again on each poll, since rows come and go as replies arrive.
            layOut(main);
            List<String> texts = AppHarness.texts(main);
            // indexOf gives -1 for a missing text, so the check fails until the header, both
            // albums and the recommendation header all show, with every copy of each album above
            // the recommendations.
            return texts.indexOf("我的订阅") < texts.indexOf("Evening Letters") && texts.lastIndexOf("Evening Letters") < texts.indexOf("推荐")
                    && texts.indexOf("我的订阅") < texts.indexOf("Morning Papers") && texts.lastIndexOf("Morning Papers") < texts.indexOf("推荐");
        });
        // Buttonless: 0 tells assertAlbumRow that the user's own rows have no join button.
        assertAlbumRow(main, "Evening Letters", R.id.albumCover, 0, "subscribe_mine");

        // Opens the album from the user's part of the feed.
        tap(main, "Evening Letters");
        Activity detail = AppHarness.next(main);
        waitForTexts(detail, "Album Owner");
        // Tapping collect on a subscribed album leaves it.
        tap(detail, R.id.iv_album_collect);
        AppHarness.waitUntil(() -> "取消订阅成功".equals(ShadowToast.getTextOfLatestToast()));
        // The pager is paused while the detail is in front, so the resume below acts as a return
        // to the feed.
        pager.pause();
        tap(detail, R.id.bt_back);
        // Resuming lets the feed load again after the change.
        pager.resume();
        // Back in the feed, the album left is a recommendation again, below the user's own.
        AppHarness.waitUntil(() -> {
            layOut(main);
            List<String> texts = AppHarness.texts(main);
            // Morning stays above the recommendation header, and Evening is now below it.
            return texts.indexOf("Morning Papers") < texts.indexOf("推荐") && texts.indexOf("推荐") < texts.indexOf("Evening Letters");
        });
    }

    /**
     * Checks that the feed still finds the subscriptions left when the newest fifty of them are
     * gone.
     */
    @Test
    public void feedShowsTheSubscriptionsLeftWhenTheNewestFiftyWereRemoved() throws Exception {
        long owner = logIn("Shelf Owner");
        List<Long> ids = new ArrayList<Long>();
        // Index 0 is the album kept; indexes 1 to 50 are the ones removed below.
        ids.add((Long) get(createAlbum(owner, "Kept Shelf"), "albumId"));
        // Fifty albums, exactly one batch of the feed's requests.
        for (int i = 1; i <= 50; i++) {
            ids.add((Long) get(createAlbum(owner, "Gone Shelf " + i), "albumId"));
        }
        // The reader holds none of them until the store is edited.
        long reader = logIn("Shelf Reader");
        synchronized (backend()) {
            // The reader holds 51 albums, and the 50 newest are gone: the feed asks for those first, in a
            // batch of 50 that comes back empty, then for the one left.
            list(((Map<?, ?>) get(backend(), "users")).get(reader), "subscribeAlbums").addAll(ids);
            ((Map<?, ?>) get(backend(), "albums")).keySet().removeAll(ids.subList(1, 51));
        }
        // As the login's id sync keeps them.
        AppApplication.currentUser.setSubscribeAlbumIds(StringUtils.joinLongs(ids));
        // The feed must show the header and the one album left.
        Activity main = Robolectric.buildActivity(MainPagerActivity.class).setup().get();
        tap(main, R.id.tv_home_subscribe);
        waitForTexts(main, "我的订阅", "Kept Shelf");
    }

    /**
     * Checks that subscribing asks a guest to log in and tells a logged-in user that the album
     * does not exist.
     */
    @Test
    public void albumSubscriptionNeedsLoginAndAnExistingAlbum() throws Exception {
        // 1L << 40 is 1099511627776; the test expects the server to report that no album has this
        // id.
        Activity guest = albumDetail(1L << 40, "Lost Album");
        tap(guest, R.id.iv_album_collect);
        // A guest's tap starts the login screen instead of a request.
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        logIn("Subscriber");
        // The same album, now opened as a logged-in user.
        Activity detail = albumDetail(1L << 40, "Lost Album");
        tap(detail, R.id.iv_album_collect);
        // The toast that the album does not exist comes from the server's reply, so it is polled.
        AppHarness.waitUntil(() -> "专辑不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Checks that a section's album list loads its next page at the end.
     */
    @Test
    public void sectionAlbumListLoadsNextPageAtItsEnd() throws Exception {
        long owner = logIn("Shelf Keeper");
        synchronized (backend()) {
            // Type 77 is the type the intent below names, so the screen reads this section.
            Object section = onlySection(77L, "Long Shelf");
            // 41 albums: a first page of 40 plus 1 on the next page.
            for (int i = 1; i <= 41; i++) {
                list(section, "albumIds").add(get(createAlbum(owner, "Shelf Album " + i), "albumId"));
            }
        }

        // As the find page's "more" of an album section starts it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumListActivity.class)
                .putExtra("section_type", 77L).putExtra("section_name", "Long Shelf").putExtra("section_p_type", 1L);
        // Started with the extras the find page's "more" would pass.
        Activity screen = Robolectric.buildActivity(AlbumListActivity.class, intent).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lv_albumlist);
        // The first page holds 40 rows.
        AppHarness.waitUntil(() -> rows(list) == 40);
        waitForTexts(screen, "Long Shelf", "Shelf Album 40");
        // Reports the scroll as ended at the last row, which asks for the next page.
        scrollToEnd(list);
        // 40 plus the 1 album of the next page.
        AppHarness.waitUntil(() -> rows(list) == 41);
        waitForTexts(screen, "Shelf Album 41");
    }

    /** Publishes a voice and puts it into the find page's voice section "Hot Voices". */
    private static void publishAsHotVoice(String title) throws Exception {
        // Published as the logged-in user, with no activity.
        publish(title, null);
        synchronized (backend()) {
            // onlySection drops every other section; the find page lists it as "Hot Voices".
            Object section = onlySection(6L, "Hot Voices");
            set(section, "sectionParentType", 0L);
            // The voice's id is looked up by name in the store's voices.
            list(section, "voiceIds").add(voiceId(title));
        }
    }

    /**
     * Checks the list screen of a voice section, its row and its play button.
     */
    @Test
    public void hotVoiceListShowsTheVoicesOfItsSection() throws Exception {
        logIn("Hot Voice");
        publishAsHotVoice("Rainy Morning");

        // As the find page's "more" of a voice section starts it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotAudioListActivity.class)
                .putExtra("section_type", 6L).putExtra("section_name", "Hot Voices").putExtra("section_p_type", 0L);
        // Started with type 6 and parent type 0, matching the section publishAsHotVoice set up.
        Activity screen = Robolectric.buildActivity(HotAudioListActivity.class, intent).setup().get();
        waitForTexts(screen, "Hot Voices", "Rainy Morning");
        // The harness must report nothing about the list for this check to pass.
        assertEquals(new ArrayList<String>(), AppHarness.unusable(screen.findViewById(R.id.lv_follow_list)));
        // The row's 播放 hands the player the voice's served file.
        AppHarness.assertPlaysServedMp3(AppHarness.shownRow((ListView) screen.findViewById(R.id.lv_follow_list), 0).findViewById(R.id.iv_playaudio));
        AppHarness.shoot(screen, new File("target/screens/hot_voices.png"));
    }

    /**
     * Checks that refreshing a voice section's list after a failed first load shows its voices.
     */
    @Test
    public void hotVoiceListRefreshedAfterAFailedLoadShowsTheVoicesOfItsSection() throws Exception {
        logIn("Hot Retry");
        publishAsHotVoice("Evening Tide");
        // The first load fails: the server answers the section's list with no handler once.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotAudioListActivity.class)
                .putExtra("section_type", 6L).putExtra("section_name", "Hot Voices").putExtra("section_p_type", 0L);
        // The handler is missing only while the block runs, so the screen's first load fails and
        // the refresh below succeeds.
        Activity screen = AppHarness.withoutHandler(0xf002f010, () -> {
            Activity started = Robolectric.buildActivity(HotAudioListActivity.class, intent).setup().get();
            // "刷新" shows once the first load has failed.
            waitForTexts(started, "刷新");
            // The started screen is handed out of the block for the refresh.
            return started;
        });
        // The handler is back here, so the refresh gets the section's voices.
        tap(screen, "刷新");
        waitForTexts(screen, "Hot Voices", "Evening Tide");
    }

    /**
     * Checks the square of an activity: its text, its voice and a vote.
     */
    @Test
    public void squareListsActivityShowsItsVoicesAndTakesAVote() throws Exception {
        long voter = logIn("Square Voice");
        synchronized (backend()) {
            // The activity is built in the store with id 5, the id the published voice joins.
            Object activity = make("standin.DiscoverJobs$Activity");
            set(activity, "activityId", 5L);
            set(activity, "activityName", "Spring Readings");
            set(activity, "activityBrief", "Read a spring poem");
            set(activity, "activityDesc", "Read a spring poem aloud");
            set(activity, "endTime", System.currentTimeMillis() / 1000 + 86400);
            List<Object> activities = list(get(backend(), "discover"), "activities");
            // Cleared, so the activities list shows only this one.
            activities.clear();
            activities.add(activity);
        }
        // Passing this ActivityInfo to publish files the voice under activity 5.
        ActivityInfo joined = new ActivityInfo();
        joined.setActivityId(5L);
        publish("Spring Poem", joined);

        // As the find page's "wonderful activities" starts it.
        Activity wonderful = Robolectric.buildActivity(WonderfulActivity.class).setup().get();
        // The activities list shows the brief of each activity.
        waitForTexts(wonderful, "Read a spring poem");
        tap(wonderful, "Read a spring poem");
        // Tapping the brief opens the square of that activity.
        Activity square = AppHarness.next(wonderful);
        assertTrue(square instanceof SquareActivity);
        waitForTexts(square, "Spring Readings", "Read a spring poem aloud", "Spring Poem", "Square Voice");
        // The first row's play view must start the served mp3.
        AppHarness.assertPlaysServedMp3(AppHarness.shownRow((ListView) square.findViewById(R.id.lv_square_audio), 0).findViewById(R.id.iv_audioplay));

        // Casts a vote for the voice on the square.
        tap(square, "投票");
        // The vote is read back from the store under its lock: votes maps a voice id to the list
        // of voter ids.
        AppHarness.waitUntil(() -> {
            Object votes;
            synchronized (backend()) {
                votes = ((Map<?, ?>) get(list(get(backend(), "discover"), "activities").get(0), "votes")).get(voiceId("Spring Poem"));
            }
            // No entry yet means the vote has not come.
            return votes != null && ((List<?>) votes).contains(voter);
        });
        // The row's label after one vote.
        waitForTexts(square, "已投（1票）");
    }

    /**
     * Checks that switching the square's order and back before any reply leaves each voice listed
     * once.
     */
    @Test
    public void squareSwitchedToHottestAndBackBeforeTheRepliesListsEachVoiceOnce() throws Exception {
        logIn("Order Switcher");
        synchronized (backend()) {
            Object activity = make("standin.DiscoverJobs$Activity");
            set(activity, "activityId", 6L);
            set(activity, "activityName", "Summer Readings");
            set(activity, "activityBrief", "Read a summer poem");
            set(activity, "endTime", System.currentTimeMillis() / 1000 + 86400);
            List<Object> activities = list(get(backend(), "discover"), "activities");
            activities.clear();
            activities.add(activity);
        }
        ActivityInfo joined = new ActivityInfo();
        // The voice joins activity 6 through setActivityId.
        joined.setActivityId(6L);
        publish("Summer Poem", joined);
        // The square reads the activity id from getId of the ActivityInfo it is started with, so
        // this one sets only that.
        ActivityInfo listed = new ActivityInfo();
        listed.setId(6L);
        // Passed as the "square" extra, as the activities list does.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SquareActivity.class).putExtra("square", listed);
        Activity square = Robolectric.buildActivity(SquareActivity.class, intent).setup().get();
        waitForTexts(square, "Summer Readings", "Summer Poem");

        // 最热, then at once 最新 again: the server answers both lists only after the second tap.
        synchronized (backend()) {
            tap(square, "最热");
            tap(square, "最新");
        }
        // Gives both replies time to come and be shown.
        AppHarness.idle(1000);
        waitForTexts(square, "Summer Poem");
        // Each voice must be listed once, although two replies of lists arrived.
        assertEquals(1, Collections.frequency(AppHarness.texts(square), "Summer Poem"));
    }

    /**
     * Checks that the radio list's footer loads the next page of stations.
     */
    @Test
    public void radioStationsLoadTheirNextPageFromTheFooter() throws Exception {
        // 31 stations: a page of 30 plus one more.
        List<Long> stations = new ArrayList<Long>();
        for (int i = 1; i <= 31; i++) {
            // register does not change the app's user, so all stations are set up before the fan
            // logs in.
            stations.add(register("Station " + i));
        }
        synchronized (backend()) {
            List<Object> radio = list(get(backend(), "discover"), "radioStations");
            radio.clear();
            // The store's radio stations are user ids.
            radio.addAll(stations);
        }
        // The fan is the user while the list loads.
        logIn("Radio Fan");

        // As the find page's "more hot users" starts it.
        Activity screen = Robolectric.buildActivity(TransceiverActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lv_transceiverlist);
        // The first page holds 30 rows.
        AppHarness.waitUntil(() -> rows(list) == 30);
        waitForTexts(screen, "Station 1", "Station 30");
        // Tapping the footer's text asks for the next page.
        tap(screen, "网络异常,点击重试");
        // 30 plus the 1 station of the next page.
        AppHarness.waitUntil(() -> rows(list) == 31);
        waitForTexts(screen, "Station 31");
    }

    /**
     * Checks that the hot radio list shows the no-data hint when empty and the stations when there
     * are some.
     */
    @Test
    public void hotRadioListShowsNoDataThenTheStations() throws Exception {
        long station = register("Night Radio");
        // The fan's id is passed to the list screen as its user.
        long fan = logIn("Radio Fan");
        synchronized (backend()) {
            // No stations yet, so the first screen gets an empty list.
            list(get(backend(), "discover"), "radioStations").clear();
        }
        Activity empty = hotRadioList(fan);
        // The hint view may not exist until the empty reply, so it is checked for null before
        // isShown.
        AppHarness.waitUntil(() -> empty.findViewById(R.id.tv_noDataHint) != null && empty.findViewById(R.id.tv_noDataHint).isShown());

        synchronized (backend()) {
            // After adding the station, a new list screen loads again and must show it.
            list(get(backend(), "discover"), "radioStations").add(station);
        }
        waitForTexts(hotRadioList(fan), "Night Radio");
    }

    // ---- helpers ----

    /** A word no earlier test has put in the server's store. */
    private static String unique(String word) {
        // Microseconds mod a million: for example a nanoTime of 123456789012345 gives
        // 123456789012, then 789012, so "Harbor" becomes "Harbor789012"; there is no zero padding,
        // so the suffix may be shorter.
        return word + (System.nanoTime() / 1000 % 1000000);
    }

    /** The album screen as the search and subscription lists start it. */
    private static Activity albumDetail(long albumId, String name) {
        // Only the id and name are set; the detail screen loads the rest from the server.
        Album album = new Album();
        album.setAlbumId(albumId);
        album.setAlbumName(name);
        // The album goes in the "album" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumDetailActivity.class).putExtra("album", album);
        return Robolectric.buildActivity(AlbumDetailActivity.class, intent).setup().get();
    }

    /** The hot radio list as the radio notices' "find more radios" starts it. */
    private static Activity hotRadioList(long userId) {
        // The list is started for the given user, through the "user" extra.
        UserInfo user = new UserInfo();
        user.setId(userId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotRadioListActivity.class).putExtra("user", user);
        return Robolectric.buildActivity(HotRadioListActivity.class, intent).setup().get();
    }

    /**
     * The phone number of the last account register made; login screens and logIn read it right
     * after.
     */
    private static String lastAccount;

    /** Registers a new account through the app's socket client. */
    private static long register(String nickname) throws Exception {
        // "1370" plus seven zero-padded digits: for example 123456789012 microseconds with
        // accounts becoming 1 gives 123456789013 % 10000000 = 6789013, so "13706789013".
        lastAccount = "1370" + String.format("%07d", (System.nanoTime() / 1000 + ++accounts) % 10000000);
        // Every account gets the password "secret", which logins use later.
        return AppHarness.register(lastAccount, nickname, "secret").userId;
    }

    /** Registers and logs in a new account through the app's socket client; the app then holds it as its user. */
    private static long logIn(String nickname) throws Exception {
        // register sets lastAccount, so it is read at once, before any other registration changes
        // it.
        long userId = register(nickname);
        String account = lastAccount;
        // Logs the app's socket client in on the server.
        AppHarness.loginSocket(account, "secret");
        // The app's user is then set by hand, so screens read the new account as the current user.
        UserInfo2 user = new UserInfo2();
        user.setUserId(userId);
        user.setNickname(nickname);
        AppApplication.setUser(user);
        // Screens check this flag to treat the app as logged in.
        AppConfig.isLogin = true;
        return userId;
    }

    /** Publishes a voice through the app's upload model, for the activity when one is given. */
    private static void publish(String name, ActivityInfo activity) throws Exception {
        // An array, so the callback can set it from inside a lambda or other thread and the wait
        // can read it.
        final boolean[] published = {false};
        // Uploads the harness's mp3 under the given name; a null activity publishes it on its own.
        new VoiceUploadModel(RuntimeEnvironment.getApplication(), new AppHarness.Published(published)).uploadVoiceFile(null, activity, AppHarness.mp3File().getPath(), name, 30, "", null, false, false, 0);
        // Waits until the upload reports that it was published.
        AppHarness.waitUntil(() -> published[0]);
    }

    /**
     * Linear scan of the store's voices; the first voice with that name wins, so tests give
     * distinct names where it matters.
     */
    private static long voiceId(String name) {
        // Called inside synchronized (backend()) blocks by the tests.
        for (Object voice : ((Map<?, ?>) get(backend(), "voices")).values()) {
            if (name.equals(get(voice, "voiceName"))) {
                return (Long) get(voice, "voiceId");
            }
        }
        // A missing voice fails the test with its name.
        throw new AssertionError("no voice " + name);
    }

    /** A topic as the store holds one (the app sends no request that creates a topic). */
    private static Object topic(long topicId, String name, String desc) throws Exception {
        // Built from the server's class so the store's topic list accepts it.
        Object topic = make("standin.DiscoverJobs$Topic");
        set(topic, "topicId", topicId);
        set(topic, "topicName", name);
        set(topic, "topicDesc", desc);
        return topic;
    }

    /** The store's only section, an album section (the app sends no request that creates a section). */
    private static Object onlySection(long type, String name) throws Exception {
        // Parent type 1 by default; callers set another parent type on the returned section when
        // they need one.
        Object section = make("standin.DiscoverJobs$Section");
        set(section, "sectionParentType", 1L);
        set(section, "sectionType", type);
        set(section, "sectionName", name);
        // Clears the store's sections first, so the returned section is the only one.
        list(get(backend(), "discover"), "sections").clear();
        list(get(backend(), "discover"), "sections").add(section);
        // Returned so callers can add albums or voices to its id lists.
        return section;
    }

    /** DiscoverJobs.createAlbum: the app sends no request that creates an album. */
    static Object createAlbum(long userId, String name) throws Exception {
        // The store's class loader also loads the server's classes, which this class cannot name
        // directly.
        Object backend = backend();
        // Static method, so it is invoked with a null target and the store as its first argument.
        return backend.getClass().getClassLoader().loadClass("standin.DiscoverJobs")
                .getMethod("createAlbum", backend.getClass(), long.class, String.class).invoke(null, backend, userId, name);
    }

    /** Taps the view once the screen shows it (a hidden tab's page may hold a view of the same id). */
    private static void tap(Activity activity, int id) throws Exception {
        // An array so the lambda can hand the found view out of the wait.
        final View[] shown = new View[1];
        try {
            // Polls until a shown view with the id exists, laying the lists out each time so that
            // list rows count.
            AppHarness.waitUntil(() -> {
                layOut(activity);
                return (shown[0] = shown(activity.getWindow().getDecorView(), id)) != null;
            });
        } catch (AssertionError e) {
            // Names the id and lists the shown texts, to tell which screen the wait gave up on.
            throw new AssertionError("no " + activity.getResources().getResourceEntryName(id) + " on " + AppHarness.texts(activity));
        }
        // Taps the shown copy, not one on a hidden page.
        AppHarness.tap(shown[0]);
    }

    /**
     * The feed's row of the album, once the pager has come to the feed (saved as the PNG): its cover shows a picture
     * beside its name, the name beside the button if any, its counts labelled.
     */
    private static void assertAlbumRow(Activity activity, String name, int coverId, int buttonId, String png) throws Exception {
        // Waits a second so that images and layout settle before the screenshot.
        AppHarness.idle(1000);
        AppHarness.shoot(activity, new File("target/screens/" + png + ".png"));
        layOut(activity);
        // The row is found through its name's view.
        View title = find(activity.getWindow().getDecorView(), name);
        View row = title;
        // Climbs until the direct child of the list, which is the row.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        ImageView cover = (ImageView) row.findViewById(coverId);
        // A null drawable means the cover shows no picture.
        assertTrue(name + " shows no cover", cover.getDrawable() != null);
        AppHarness.assertBeside(cover, title);
        // A buttonId of 0 means the row has no button to check.
        if (buttonId != 0) {
            AppHarness.assertBeside(title, row.findViewById(buttonId));
        }
        // The counts must come with their labels, as texts of their own in the row.
        assertTrue(name + "'s counts are bare", find(row, "人订阅") != null && find(row, "条声音") != null);
        AppHarness.assertReadable((TextView) title);
    }

    /** Checks the words of the shown views of those ids (a hidden tab's page may hold a view of the same id). */
    private static void readable(Activity activity, int... ids) {
        // Laid out first so list rows are searched as well.
        layOut(activity);
        for (int id : ids) {
            // Only the shown copy of each id is checked.
            AppHarness.assertReadable((TextView) shown(activity.getWindow().getDecorView(), id));
        }
    }

    /**
     * Depth-first search that skips every subtree not shown, and returns the first match in child
     * order.
     */
    private static View shown(View view, int id) {
        // isShown is false if this view or any ancestor is not visible, so a hidden page's copies
        // are never returned.
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        // Looks into children only when the view is a group and does not match itself.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Waits until every text is shown at once, laying the lists out on each poll.
     */
    private static void waitForTexts(Activity activity, String... texts) throws Exception {
        try {
            AppHarness.waitUntil(() -> {
                layOut(activity);
                return AppHarness.texts(activity).containsAll(Arrays.asList(texts));
            });
        } catch (AssertionError e) {
            // Lists the wanted texts and the shown ones, to tell which text never came.
            throw new AssertionError("wanted " + Arrays.asList(texts) + " on " + AppHarness.texts(activity));
        }
    }

    /** Taps the shown text: the nearest view around it that takes clicks, or the list row that holds it. */
    private static void tap(Activity activity, String text) {
        // Laid out first so that list rows can be found by their text.
        layOut(activity);
        // Matches whole texts only, never a part of one.
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no " + text + " on " + AppHarness.texts(activity));
        }
        // Climbs until a view that takes clicks.
        while (!view.hasOnClickListeners()) {
            ViewParent parent = view.getParent();
            // A row of a list takes taps through the list's item click, so the tap goes there once
            // the climb reaches the list.
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(view);
                // performItemClick is false when the list has no item click listener, which fails
                // the tap.
                assertTrue("nothing takes a tap on " + text, list.performItemClick(view, position, list.getItemIdAtPosition(position)));
                return;
            }
            view = (View) parent;
        }
        // The nearest view with a click listener gets the tap.
        AppHarness.tap(view);
    }

    /**
     * Depth-first search of shown views for a TextView whose whole text equals the given one.
     */
    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        // Buttons and edit fields are TextViews too, so they match by their text.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Lays out every shown list of the screen on a tall area, so that its rows exist as views (the
     * test window leaves the lists only a few rows' height); a second pass sizes the rows that the
     * first one added.
     */
    private static void layOut(Activity activity) {
        // Run twice; a single pass would leave the rows added by the first pass without size.
        layOutLists(activity.getWindow().getDecorView());
        layOutLists(activity.getWindow().getDecorView());
    }

    /**
     * Goes through shown views only, so hidden pages and tabs are not laid out.
     */
    private static void layOutLists(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof AbsListView) {
            // 480 wide and 20000 high, exactly, so the list makes a view for every row it can
            // fill.
            view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 480, 20000);
        }
        // Recurses into the list's own children too, so the rows and any lists inside them are
        // laid out.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                layOutLists(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The rows of a list without its header and footer views. */
    private static int rows(ListView list) {
        // For example 22 items with 1 header and 1 footer gives 20 data rows.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Scrolls the list to its last row and lets the fling end there, as a user's swipe does. */
    private static void scrollToEnd(AbsListView list) throws Exception {
        // Selects the last item, which can be the footer.
        list.setSelection(list.getCount() - 1);
        // Lays the list out so the selection takes effect and its last rows exist.
        layOutLists(list);
        // The scroll listener is kept in a private field of AbsListView, so it is read by
        // reflection.
        Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
        listener.setAccessible(true);
        ((AbsListView.OnScrollListener) listener.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * The server stand-in's store. The test class that started the server may have run in another
     * sandbox (other classes), so it is reached through the server's connection threads and read and
     * written by reflection.
     */
    private static Object backend() {
        // The first connection thread found is used.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Compared by name, since the server's class comes from another class loader and
            // instanceof would not match it.
            if (thread.getClass().getName().equals("standin.Connection")) {
                return get(thread, "backend");
            }
        }
        // Reached when no server connection thread is alive.
        throw new AssertionError("no connection to the server stand-in");
    }

    /**
     * Loaded through the store's class loader, so the object is of the server's own class; the
     * class needs a public no-argument constructor.
     */
    private static Object make(String className) throws Exception {
        return backend().getClass().getClassLoader().loadClass(className).getConstructor().newInstance();
    }

    /**
     * Unchecked cast: the store's fields are lists whose element types this class cannot name.
     */
    @SuppressWarnings("unchecked")
    private static List<Object> list(Object target, String name) {
        return (List<Object>) get(target, name);
    }

    /**
     * Reads a field of any store object by name, private or inherited.
     */
    private static Object get(Object target, String name) {
        try {
            return field(target, name).get(target);
        } catch (IllegalAccessException e) {
            // Failures become assertion errors, so tests fail with the cause attached.
            throw new AssertionError(e);
        }
    }

    /**
     * Writes a field by name; the value must match the field's type, so a long field gets a Long
     * such as 3L.
     */
    private static void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Walks from the object's class up through its superclasses, so inherited fields are found
     * too.
     */
    private static Field field(Object target, String name) {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                // Made accessible, since the store's fields may be private.
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // declared further up
            }
        }
        // No class in the chain declares the field.
        throw new AssertionError("no field " + name);
    }

    /**
     * Checks that the find page shows the albums of a section with parent type 3.
     */
    @Test
    public void findTabShowsTheAlbumsOfASectionOfParentTypeThree() throws Exception {
        // The logged-in user also owns the album.
        long userId = logIn("Shelf Three");
        synchronized (backend()) {
            Object section = onlySection(8L, "Picked Shelf");
            set(section, "sectionParentType", 3L);
            list(section, "albumIds").add(get(createAlbum(userId, "Harbour Nights"), "albumId"));
        }
        Activity main = Robolectric.buildActivity(MainPagerActivity.class).setup().get();
        tap(main, R.id.lv_find);
        // The section's name and its album must both show.
        waitForTexts(main, "Picked Shelf", "Harbour Nights");
    }

    /**
     * Checks that the album search's loading footer, when tapped, opens nothing.
     */
    @Test
    public void albumSearchOfMoreThanAPageTakesATapOnItsLoadingFooter() throws Exception {
        String word = unique("Cove");
        long owner = logIn("Album Maker");
        synchronized (backend()) {
            // 0 to 10 is 11 albums, one more than the page of ten, so the footer shows.
            for (int i = 0; i <= 10; i++) {
                createAlbum(owner, word + " Album " + i);
            }
        }
        Activity search = Robolectric.buildActivity(SearchMainActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_serachkey)).setText(word);
        tap(search, R.id.btn_searchstart);
        tap(search, R.id.btn_searchalbum);
        // Album 10 is one of the first page's results.
        waitForTexts(search, word + " Album 10");
        // A page holds ten albums; the footer below them shows while the next page loads.
        ListView list = (ListView) shown(search.getWindow().getDecorView(), R.id.lv_searchlist);
        // Moving to the last item brings the footer into view.
        list.setSelection(list.getCount() - 1);
        // The footer's text while the next page loads.
        waitForTexts(search, "正在加载中....");
        tap(search, "正在加载中....");
        // No activity was started, so the footer row does not open an album.
        assertEquals(null, shadowOf(search).getNextStartedActivity());
    }

    /**
     * Checks that tapping the hot radio list's footer opens no home page.
     */
    @Test
    public void hotRadioListFooterRowOpensNoHomePage() throws Exception {
        List<Long> stations = new ArrayList<Long>();
        // 21 stations: a page of 20 and one more, so a footer shows.
        for (int i = 1; i <= 21; i++) {
            stations.add(register("Station " + i));
        }
        synchronized (backend()) {
            List<Object> radio = list(get(backend(), "discover"), "radioStations");
            radio.clear();
            radio.addAll(stations);
        }
        // The fan logs in only after the stations are registered, so the list is the fan's.
        Activity screen = hotRadioList(logIn("Radio Fan"));
        ListView list = (ListView) screen.findViewById(R.id.lv_follow_list);
        // Waits for the first page and its one footer view.
        AppHarness.waitUntil(() -> rows(list) == 20 && list.getFooterViewsCount() == 1);
        tap(screen, "正在加载中....");
        // No activity was started by the footer.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    /**
     * Checks that a voice search that failed once finds the voice after a refresh.
     */
    @Test
    public void voiceSearchThatFailedOnceFindsTheVoiceOnRefresh() throws Exception {
        String word = unique("Ember");
        logIn(word + " Singer");
        // The voice belongs to the singer; the seeker searches for it.
        publish(word + " Song", null);
        logIn("Seeker");
        // The first search fails: the server answers the voice search with no handler once.
        Activity search = AppHarness.withoutHandler(-268046330, () -> {
            Activity screen = Robolectric.buildActivity(SearchMainActivity.class).setup().get();
            ((EditText) screen.findViewById(R.id.et_serachkey)).setText(word);
            tap(screen, R.id.btn_searchstart);
            // The refresh text shows once the search has failed.
            waitForTexts(screen, "刷新");
            return screen;
        });
        // The handler is back here, so the refresh finds the voice.
        tap(search, "刷新");
        waitForTexts(search, word + " Song");
    }

    /**
     * Checks that an album search that failed once finds the album after a refresh.
     */
    @Test
    public void albumSearchThatFailedOnceFindsTheAlbumOnRefresh() throws Exception {
        String word = unique("Inlet");
        long owner = logIn("Album Maker");
        synchronized (backend()) {
            // The album exists only in the store, with the unique word in its name.
            createAlbum(owner, word + " Album");
        }
        // The first album search fails: the server answers it with no handler once.
        Activity search = AppHarness.withoutHandler(-267849705, () -> {
            Activity screen = Robolectric.buildActivity(SearchMainActivity.class).setup().get();
            ((EditText) screen.findViewById(R.id.et_serachkey)).setText(word);
            tap(screen, R.id.btn_searchstart);
            // The album tab's search is the one that fails.
            tap(screen, R.id.btn_searchalbum);
            waitForTexts(screen, "刷新");
            return screen;
        });
        // The handler is back, so the refresh lists the album.
        tap(search, "刷新");
        waitForTexts(search, word + " Album");
    }
}
