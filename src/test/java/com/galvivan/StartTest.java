package com.galvivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.galvivan.activities.LoginActivity;
import com.galvivan.activities.LogoActivity;
import com.galvivan.activities.MainPagerActivity;
import com.galvivan.activities.guide.GuideActivity;
import com.galvivan.activities.my.MainPageMyFragment;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.UserInfo2;
import com.galvivan.db.AccountDao;
import com.galvivan.fragment.MainPage_FindingFragment;
import com.melrorio.galvivan.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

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
        AppHarness.startServer();
        // Each test starts logged out, whatever an earlier one logged in.
        AppHarness.logOut();
        AccountDao accounts = AccountDao.getInstance(RuntimeEnvironment.getApplication());
        UserInfo2 saved = accounts.load();
        if (saved != null) {
            accounts.removeAccount(String.valueOf(saved.getUserId()), 1);
        }
    }

    @Test
    public void firstStartShowsGuideThenMainPagerOnFindTab() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity logo = Robolectric.buildActivity(LogoActivity.class, launch).setup().get();
        show(logo, "1-splash");

        Activity guide = AppHarness.next(logo);
        assertTrue(guide instanceof GuideActivity);
        show(guide, "2-guide");

        guide.findViewById(R.id.btn_startgoto).performClick();
        Activity main = AppHarness.next(guide);
        assertTrue(main instanceof MainPagerActivity);
        AppHarness.idle(2000);
        assertNotNull(fragment(main, MainPage_FindingFragment.class));
        show(main, "3-main-find");
    }

    @Test
    public void laterStartLogsInWithSavedAccount() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("galvivan", Context.MODE_PRIVATE).edit().putInt("isFirstInto", 1).commit();
        long userId = AppHarness.register("13800000001", "Saved", "secret1").userId;
        UserInfo2 saved = new UserInfo2();
        saved.setUserId(userId);
        saved.setAccount("13800000001");
        saved.setPassword("secret1");
        saved.setStatus(0);
        AccountDao.getInstance(context).save(saved);

        Activity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        Activity main = AppHarness.next(logo);
        assertTrue(main instanceof MainPagerActivity);
        AppHarness.waitUntil(() -> "Saved".equals(AppApplication.myInfo.getNickname()));
        assertEquals(userId, AppApplication.myInfo.getUserId());
    }

    @Test
    public void bottomBarSwitchesTabsAndSendsLoggedOutUserToLogin() throws Exception {
        Activity main = Robolectric.buildActivity(MainPagerActivity.class).setup().get();
        main.findViewById(R.id.lv_mine).performClick();
        AppHarness.idle(500);
        assertNotNull(fragment(main, MainPageMyFragment.class));

        main.findViewById(R.id.lv_trends).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
    }

    private static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded() && !fragment.isHidden()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    private static void show(Activity activity, String name) throws Exception {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + AppHarness.texts(activity));
        AppHarness.shoot(activity, new File("target/screens/" + name + ".png"));
    }
}
