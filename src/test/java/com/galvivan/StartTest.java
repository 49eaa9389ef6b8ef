/*
 * Drives the app's start under Robolectric with native graphics, so screens can be drawn and saved
 * as pictures. Every test begins with the harness server running, the user logged out and no saved
 * account, so the splash never logs in on its own. Tests build activities, tap controls through
 * AppHarness and follow each started intent with AppHarness.next. The helpers do the rest: swipe
 * feeds a ViewPager a real touch drag and draws frames until it settles, opens checks which screen
 * each tap starts, fragment finds the tab on show, and show prints a screen's texts and saves it
 * as a PNG.
 */
package com.galvivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galvivan.activities.LoginActivity;
import com.galvivan.activities.LogoActivity;
import com.galvivan.activities.MainPagerActivity;
import com.galvivan.activities.guide.GuideActivity;
import com.galvivan.activities.my.MainPageMyFragment;
import com.galvivan.activities.settings.SettingsMainActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.UserInfo2;
import com.galvivan.db.AccountDao;
import com.galvivan.fragment.MainPage_FindingFragment;
import com.galvivan.fragment.MainPage_NewsFragment;
import com.galvivan.fragment.MainPage_TrendsFragment;
import com.melrorio.galvivan.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: splash, guide on the first run, then the main pager; later runs log in with the saved
 * account. The first test is the README's start command: it prints each screen's texts and saves it
 * as a PNG under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Before
    public void startServer() throws Exception {
        // The server has to be up before logOut, which may send a request to it.
        AppHarness.startServer();
        // Each test starts logged out, whatever an earlier one logged in.
        AppHarness.logOut();
        // A saved account would make LogoActivity log in by itself and skip the guide; removing it
        // makes each test a first start.
        AccountDao accounts = AccountDao.getInstance(RuntimeEnvironment.getApplication());
        UserInfo2 saved = accounts.load();
        // load returns null when nothing is saved, which is the usual case after a test that never
        // saved an account.
        if (saved != null) {
            accounts.removeAccount(String.valueOf(saved.getUserId()), 1);
        }
    }

    @Test
    public void firstStartShowsGuideThenMainPagerOnFindTab() throws Exception {
        // The same intent the launcher sends on a home-screen tap, so LogoActivity takes its
        // normal start path.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity logo = Robolectric.buildActivity(LogoActivity.class, launch).setup().get();
        show(logo, "1-splash");

        // With no saved account and the first-run flag unset, the splash goes to the guide, not to
        // the pager.
        Activity guide = AppHarness.next(logo);
        assertTrue(guide instanceof GuideActivity);
        show(guide, "2-guide");

        AppHarness.tap(guide, R.id.btn_startgoto);
        Activity main = AppHarness.next(guide);
        assertTrue(main instanceof MainPagerActivity);
        // Two seconds of main-looper time let the pager add its first tab and load it before the
        // fragment is looked up.
        AppHarness.idle(2000);
        assertNotNull(fragment(main, MainPage_FindingFragment.class));
        show(main, "3-main-find");

        AppHarness.tap(main, R.id.lv_mine);
        AppHarness.idle(500);
        // While anonymous, the mine tab shows the visitor login button instead of a profile.
        assertTrue(main.findViewById(R.id.btn_visitor_login).isShown());
        show(main, "4-mine-visitor");

        // The user is signed in only after the first pager is built, so a new MainPagerActivity is
        // built to read the signed-in user when it is created.
        AppHarness.register("13800000002", "Listener", "secret1");
        AppHarness.signIn("13800000002", "secret1");
        Activity signedIn = Robolectric.buildActivity(MainPagerActivity.class).setup().get();
        AppHarness.tap(signedIn, R.id.lv_mine);
        AppHarness.idle(500);
        // Once signed in, the visitor button is hidden and the nickname typed at registration is
        // shown.
        assertFalse(signedIn.findViewById(R.id.btn_visitor_login).isShown());
        assertEquals("Listener", ((TextView) signedIn.findViewById(R.id.tv_user_name)).getText().toString());
        show(signedIn, "5-mine-signed-in");
    }

    @Test
    public void firstStartGuideShowsOnlyTheButtonOfEachStepThenThePromo() throws Exception {
        // Building the pager on a first run opens the first step dialog;
        // ShadowDialog.getLatestDialog always returns the dialog opened last, so each step is read
        // after the tap that opens it.
        Robolectric.buildActivity(MainPagerActivity.class).setup();
        Dialog step = ShadowDialog.getLatestDialog();
        // In the first step only iv_go is offered; in the second only iv_know; the tap on
        // roundimageview then opens the promo dialog.
        assertEquals(View.GONE, step.findViewById(R.id.iv_know).getVisibility());
        AppHarness.tap(step.findViewById(R.id.iv_go));
        step = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, step.findViewById(R.id.iv_go).getVisibility());
        AppHarness.tap(step.findViewById(R.id.iv_know));
        AppHarness.tap(ShadowDialog.getLatestDialog().findViewById(R.id.roundimageview));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.iv_tohardcover).isShown());
    }

    @Test
    public void guideSwipedToTheLastPageAndBackShowsLoginAndRegisterOnlyOnTheFirstPage() throws Exception {
        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        AppHarness.idle(500);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.view_pager);
        // Three swipes to the left move through pages 1, 2 and 3, so the guide has four pages,
        // numbered 0 to 3.
        for (int page = 1; page <= 3; page++) {
            swipe(pager, -1);
            assertEquals(page, pager.getCurrentItem());
        }
        // Coming back, the pager has re-added the pages in another order: 登录 and 注册 fade in on the first page only.
        for (int page = 2; page >= 0; page--) {
            swipe(pager, 1);
            assertEquals(page, pager.getCurrentItem());
            // The login and register labels are expected fully shown on page 0 and fully hidden on
            // pages 2 and 1; 0.01 allows for a fade that stops close to its end value.
            assertEquals(page == 0 ? 1f : 0f, guide.findViewById(R.id.tv_login).getAlpha(), 0.01f);
            assertEquals(page == 0 ? 1f : 0f, guide.findViewById(R.id.tv_register).getAlpha(), 0.01f);
        }
    }

    @Test
    public void laterStartLogsInWithSavedAccount() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Setting isFirstInto to 1 in the galvivan preferences marks the guide as seen, so the
        // splash goes straight on to the pager.
        context.getSharedPreferences("galvivan", Context.MODE_PRIVATE).edit().putInt("isFirstInto", 1).commit();
        long userId = AppHarness.register("13800000001", "Saved", "secret1").userId;
        UserInfo2 saved = new UserInfo2();
        saved.setUserId(userId);
        saved.setAccount("13800000001");
        saved.setPassword("secret1");
        // Status 0 and a stored password are the saved-account state the splash logs in with.
        saved.setStatus(0);
        AccountDao.getInstance(context).save(saved);

        Activity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        Activity main = AppHarness.next(logo);
        assertTrue(main instanceof MainPagerActivity);
        // Login runs after the pager has started, so the test waits for the nickname instead of
        // checking it at once.
        AppHarness.waitUntil(() -> "Saved".equals(AppApplication.myInfo.getNickname()));
        assertEquals(userId, AppApplication.myInfo.getUserId());
    }

    @Test
    public void bottomBarSwitchesTabsAndSendsLoggedOutUserToLogin() throws Exception {
        Activity main = Robolectric.buildActivity(MainPagerActivity.class).setup().get();
        AppHarness.tap(main, R.id.lv_mine);
        AppHarness.idle(500);
        assertNotNull(fragment(main, MainPageMyFragment.class));

        AppHarness.tap(main, R.id.lv_trends);
        // The trends tab needs a signed-in user; since setup left the user logged out, tapping it
        // starts LoginActivity and no tab is checked.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void signedInUserOpensEveryRowOfTheMineTabTheNewsHeaderAndSettings() throws Exception {
        AppHarness.register("13800000003", "Browser", "secret1");
        AppHarness.signIn("13800000003", "secret1");
        // The device row pairs a new device only on a phone with Bluetooth LE.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Activity main = Robolectric.buildActivity(MainPagerActivity.class).setup().get();
        // Each row pairs a bottom-bar control with the fragment it must show; the loop ends on
        // lv_square, so the news tab is in front for the header rows checked next.
        Object[][] tabs = {{R.id.lv_find, MainPage_FindingFragment.class}, {R.id.lv_trends, MainPage_TrendsFragment.class},
                {R.id.lv_mine, MainPageMyFragment.class}, {R.id.lv_square, MainPage_NewsFragment.class}};
        for (Object[] tab : tabs) {
            AppHarness.tap(main, (Integer) tab[0]);
            AppHarness.idle(500);
            assertNotNull(fragment(main, ((Class<?>) tab[1]).asSubclass(Fragment.class)));
        }
        // These controls sit in the news tab's header, which is only on show after the loop above.
        opens(main, new Object[][]{{R.id.tv_send_private_letter, "FriendListActivity"},
                {R.id.rl_new_friend, "FriendIsAgreeActivity"}, {R.id.rl_relative_to_me, "MineNoticeManageActivity"},
                {R.id.rl_notification, "SystemNoticeActivity"}, {R.id.rl_group_notification, "SystemGroupNoticeActivity"},
                {R.id.rl_radio, "RadioNoticeActivity"}});

        AppHarness.tap(main, R.id.lv_mine);
        // The mine tab is given a second to fill in the signed-in user's rows before they are
        // tapped.
        AppHarness.idle(1000);
        opens(main, new Object[][]{{R.id.iv_my_search, "SearchMainActivity"}, {R.id.iv_user_head, "UpdateConsumerDataActivity"},
                {R.id.rl_user_data, "UserHomePageActivity"}, {R.id.iv_apply_v, "MineAddVActivity"},
                {R.id.ll_audio, "AudioListActivity"}, {R.id.ll_friend, "FriendListActivity"}, {R.id.ll_follow, "FollowListActivity"},
                {R.id.rl_wallet, "MyWalletActivity"}, {R.id.rl_collect, "CollectListActivity"},
                {R.id.rl_offline, "DownLoadManageActivity"}, {R.id.rl_draft, "DraftListActivity"},
                {R.id.rl_buyalbum, "MyBuyAlbumActivity"}, {R.id.rl_wishlist, "WishListActivity"},
                {R.id.rl_voucher, "VoucherActivity"}, {R.id.rl_my_connect_devices, "FirstConnectDeviceActivity"},
                {R.id.rl_add_friend, "FindFriendActivity"}, {R.id.rl_my_collaborator, "MyCollaboratorActivity"},
                {R.id.rl_my_mall, "ToWebViewActivity"}, {R.id.rl_free_flow, "FreeFlowTypeChooseActivity"},
                {R.id.rl_suggestion, "FeedBackActivity"}, {R.id.rl_setting, "SettingsMainActivity"}});

        // opens only records the intents a tap starts, so settings is built by hand, with an
        // intent from the pager, to test its own rows.
        Activity settings = Robolectric.buildActivity(SettingsMainActivity.class,
                new Intent(main, SettingsMainActivity.class)).setup().get();
        opens(settings, new Object[][]{{R.id.layout_account, "Settings_AccountSafeActivity"},
                {R.id.layout_aboutyishuo, "AboutWeActivity"}, {R.id.layout_item, "RegisterAgreementActivity"}});
    }

    /** Swipes the view across its width, to the next page (-1) or the previous one (1), and lets it settle. */
    private static void swipe(View view, int direction) throws Exception {
        // Events go to the root view with window coordinates, so the pager's place in the window
        // is needed to aim at its centre.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float y = at[1] + view.getHeight() / 2f;
        // The drag starts a third of the width off centre, on the side it moves away from: for
        // width 480 and direction -1, from = 240 + 160 = 400.
        float from = at[0] + view.getWidth() / 2f - direction * view.getWidth() / 3f;
        long down = SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        // Ten moves 20 ms apart, each 1/15 of the width further: at width 480 that is 32 px a
        // step, ending at 400 - 320 = 80, a drag of two thirds of the width.
        for (int step = 1; step <= 10; step++) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE,
                    from + direction * step * view.getWidth() / 15f, y, 0));
        }
        // The drag is released at 220 ms, at the last move's position, so the pager sees a fast
        // fling in one direction and turns one page.
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP,
                from + direction * 10 * view.getWidth() / 15f, y, 0));
        // The pager settles as frames are drawn, which Robolectric does not do on its own.
        Canvas frame = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // Ten frames with 100 ms of looper time each give the page a second to settle before its
        // index is checked.
        for (int i = 0; i < 10; i++) {
            root.draw(frame);
            AppHarness.idle(100);
        }
    }

    /** Taps each control as a user would and checks the screen it opens. */
    private static void opens(Activity activity, Object[][] taps) {
        for (Object[] tap : taps) {
            AppHarness.tap(activity, (Integer) tap[0]);
            // getNextStartedActivity takes the intent off the queue, so each tap is checked
            // against the intent it started and not an earlier one.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertNotNull(tap[1] + " not started", started);
            // endsWith "." plus the simple name matches the screen whatever its package; the
            // failure message is the class name that was started.
            assertTrue(started.getComponent().getClassName(), started.getComponent().getClassName().endsWith("." + tap[1]));
        }
    }

    private static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            // Tabs are switched by hiding fragments, so only a fragment that is both added and not
            // hidden is the tab on show.
            if (type.isInstance(fragment) && fragment.isAdded() && !fragment.isHidden()) {
                return type.cast(fragment);
            }
        }
        // No match gives null, which the tests catch with assertNotNull.
        return null;
    }

    private static void show(Activity activity, String name) throws Exception {
        // The texts are printed as one line per screen so a run can be read without opening the
        // pictures.
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + AppHarness.texts(activity));
        AppHarness.shoot(activity, new File("target/screens/" + name + ".png"));
    }
}
