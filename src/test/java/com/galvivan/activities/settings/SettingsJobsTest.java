/*
 * Drives the settings screen, the mine tab and the screens they open under Robolectric against the
 * harness's running server. It then checks what each action leaves behind: files on disk, the
 * saved account, toasts, started activities and records the backend holds. Each test starts the
 * server and logs out first, and most then call login, which registers a fresh account and
 * installs it as the current user. Backend state is read and set by reflection through
 * AppHarness.field and set, so those lines depend on the backend's field names such as discover,
 * feedbacks, codes and version.
 */
package com.galvivan.activities.settings;

import static com.galvivan.AppHarness.backend;
import static com.galvivan.AppHarness.field;
import static com.galvivan.AppHarness.set;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.galvivan.AppHarness;
import com.galvivan.activities.AboutWeActivity;
import com.galvivan.activities.LoginActivity;
import com.galvivan.activities.MainPagerActivity;
import com.galvivan.activities.MineAddVActivity;
import com.galvivan.activities.freeflow.FreeFlowActionActivity;
import com.galvivan.activities.freeflow.FreeFlowStateActivity;
import com.galvivan.activities.freeflow.FreeFlowTypeChooseActivity;
import com.galvivan.activities.my.FeedBackActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.UserInfo2;
import com.galvivan.customview.dialog.UpdateInfoDialog;
import com.galvivan.db.AccountDao;
import com.galvivan.service.UpdateVersionService;
import com.galvivan.util.AppConfig;
import com.galvivan.util.BasicUtil;
import com.melrorio.galvivan.R;

import Jjd.messagePush.vo.account.resp.LoginResp;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings and the other jobs of the mine tab: clear the cache, log out, check for a newer
 * version and download it, send feedback, subscribe free data, apply for verification.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Counter added to the clock when login builds a phone number, so two accounts made in the
     * same microsecond still get different numbers.
     */
    private static int accounts;

    /**
     * Runs before every test, so each one starts with the server up and no user logged in; tests
     * that need an account call login themselves.
     */
    @Before
    public void startServer() throws Exception {
        AppHarness.startServer();
        AppHarness.logOut();
    }

    @Test
    public void clearCacheDeletesTheCachedImagesAndShowsZero() throws Exception {
        // The image goes straight into the app's image cache folder, whose size the settings
        // screen shows and whose files the clear removes.
        File image = new File(BasicUtil.imageCacheDir, "cover.jpg");
        image.getParentFile().mkdirs();
        // Pictures loaded by earlier tests share the folder.
        for (File earlier : image.getParentFile().listFiles()) {
            earlier.delete();
        }
        // After the loop the folder holds only these 4096 zero bytes, which the size label shows
        // as 4.0K: 4096 / 1024 = 4.0.
        Files.write(image.toPath(), new byte[4096]);

        Activity settings = settings();
        TextView size = (TextView) settings.findViewById(R.id.tv_cachesize);
        assertEquals("4.0K", size.getText().toString());
        AppHarness.tap(settings, R.id.layout_clearcache);
        // The clear asks for confirmation first, and the confirm button of the latest dialog
        // carries it out.
        AppHarness.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialogconfirm));
        // The size label changes later, so the test polls until it reads 0B instead of asserting
        // at once.
        AppHarness.waitUntil(() -> "0B".equals(size.getText().toString()));
        assertFalse(image.exists());
    }

    @Test
    public void logoutForgetsTheSavedAccountAndOpensLogin() throws Exception {
        // login saves the account, so the record can be checked after the logout.
        long userId = login("Leaving");
        Activity settings = settings();
        assertTrue(settings.findViewById(R.id.layout_logoutlogin).isShown());
        AppHarness.tap(settings, R.id.layout_logoutlogin);

        // next returns the activity the settings screen started; the settings screen itself is
        // finishing rather than staying behind the login screen.
        Activity next = AppHarness.next(settings);
        assertTrue(next instanceof LoginActivity);
        assertTrue(settings.isFinishing());
        assertFalse(AppConfig.isLogin);
        // The saved account stays, marked logged out (no login at the next start) and without its password.
        UserInfo2 saved = AccountDao.getInstance(settings).load();
        assertEquals(userId, saved.getUserId());
        assertEquals(1, saved.getStatus());
        assertNull(saved.getPassword());
    }

    @Test
    public void newerVersionIsOfferedAndItsInstallerDownloadedFromTheServer() throws Exception {
        login("Updater");
        byte[] installer = "installer of 4.1.0".getBytes("UTF-8");
        // Version code 410 is above 402, which
        // emptyFeedbackIsRefusedAndTheCurrentVersionIsReportedUpToDate shows is reported up to
        // date, so this version is offered; the installer bytes become the download body.
        serveVersion("4.1.0", 410, "Faster downloads", installer);
        // The download lands under the external storage directory and is read back below, so
        // storage is reported as mounted first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Robolectric binds no service by itself: the app's update service answers the bind.
        UpdateVersionService service = Robolectric.buildService(UpdateVersionService.class).create().get();
        // Maps a bind intent with this action and the app's package to the service built above, so
        // a bind matching it receives that service's binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.galvivan.updateversion").setPackage(RuntimeEnvironment.getApplication().getPackageName()),
                new ComponentName(RuntimeEnvironment.getApplication(), UpdateVersionService.class), service.onBind(null));

        Activity settings = settings();
        AppHarness.tap(settings, R.id.layout_checkversion);
        // The check answers later, so the test waits until the offer dialog is the latest one.
        AppHarness.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateInfoDialog);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("Faster downloads", ((TextView) offer.findViewById(R.id.tv_updateMessage)).getText().toString());
        // Accepts the offer; from here the result is seen only through the toast and the
        // downloaded file.
        AppHarness.tap(offer.findViewById(R.id.btn_startUpdate));

        // The download is no real package, so the app refuses to install it.
        AppHarness.waitUntil(() -> "安装包校验失败".equals(ShadowToast.getTextOfLatestToast()));
        // The file under download/NewVersion_GalviVan.apk in external storage must match the
        // served bytes exactly.
        File apk = new File(Environment.getExternalStorageDirectory() + "/download/NewVersion_GalviVan.apk");
        assertArrayEquals(installer, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void feedbackIsSentAndStoredByTheServer() throws Exception {
        long userId = login("Helpful");
        // FeedBackActivity is built directly rather than reached through the mine tab; setup runs
        // it to the resumed state.
        Activity feedback = Robolectric.buildActivity(FeedBackActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FeedBackActivity.class)).setup().get();
        ((EditText) feedback.findViewById(R.id.et_feedback_content)).setText("Please add a sleep timer");
        ((EditText) feedback.findViewById(R.id.et_feedback_contact)).setText("qq 12345");
        AppHarness.tap(feedback, R.id.btn_feedback_submit);

        // The screen finishing shows that sending is done, and only then is the toast checked.
        AppHarness.waitUntil(feedback::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // Reads the backend's stored feedback list by reflection; the newest entry is the one this
        // test just sent.
        Object stored = last((List<?>) field(field(backend(), "discover"), "feedbacks"));
        // The stored record carries the logged-in user's id alongside the typed content and
        // contact.
        assertEquals(userId, field(stored, "userId"));
        assertEquals("Please add a sleep timer", field(stored, "content"));
        assertEquals("qq 12345", field(stored, "contact"));
    }

    @Test
    public void freeDataIsSubscribedFromTheMineTabAndItsStateShown() throws Exception {
        login("Commuter");
        // The phone of the logged-in user; the verification code is requested for this number
        // below.
        String phone = AppApplication.instance.getPhone();
        // The controller is kept so that the activity can be paused and resumed at the end.
        ActivityController<MainPagerActivity> controller = Robolectric.buildActivity(MainPagerActivity.class).setup();
        MainPagerActivity main = controller.get();
        // Switches to the mine tab; idle(500) gives the tab time to fill in before its state label
        // is read.
        AppHarness.tap(main, R.id.lv_mine);
        AppHarness.idle(500);
        TextView state = (TextView) main.findViewById(R.id.tv_free_flow_state);
        assertEquals("未开通", state.getText().toString());

        AppHarness.tap(main, R.id.rl_free_flow);
        Activity choose = AppHarness.next(main);
        assertTrue(choose instanceof FreeFlowTypeChooseActivity);
        // Choosing the telecom option opens the screen where the phone and code are entered.
        AppHarness.tap(choose, R.id.bt_telecom);
        Activity action = AppHarness.next(choose);
        ((EditText) action.findViewById(R.id.et_cellphone)).setText(phone);
        AppHarness.tap(action, R.id.btn_getverifycode);
        // The test waits for the success toast before reading the issued code from the backend.
        AppHarness.waitUntil(() -> "发送验证码成功".equals(ShadowToast.getTextOfLatestToast()));
        // A code the server did not issue is refused; the one it issued for the phone is taken.
        String issued = (String) ((Map<?, ?>) AppHarness.field(AppHarness.backend(), "codes")).get(phone);
        ((EditText) action.findViewById(R.id.et_verifycode)).setText(issued.equals("1234") ? "4321" : "1234");
        AppHarness.tap(action, R.id.btn_complete);
        // The refused code leaves the action screen open, so the same screen is reused for the
        // right code.
        AppHarness.waitUntil(() -> "验证码错误！".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) action.findViewById(R.id.et_verifycode)).setText(issued);
        AppHarness.tap(action, R.id.btn_complete);

        Activity subscribed = AppHarness.next(action);
        assertTrue(subscribed instanceof FreeFlowStateActivity);
        assertEquals("已开通", ((TextView) subscribed.findViewById(R.id.tv_subscribestate_hint)).getText().toString());
        // Pausing and resuming the main pager makes the mine tab show its state again, and the
        // label read earlier now holds the subscribed text.
        controller.pause().resume();
        assertEquals("已开通", state.getText().toString());
    }

    @Test
    public void freeDataRefusesAMissingOrMalformedPhoneAndACompletionBeforeTheCode() throws Exception {
        login("Commuter");
        // The action screen is opened directly, with no code requested yet.
        Activity action = Robolectric.buildActivity(FreeFlowActionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FreeFlowActionActivity.class)).setup().get();
        // An empty phone is refused before anything is sent, so the toast is asserted at once
        // without waiting.
        AppHarness.tap(action, R.id.btn_getverifycode);
        assertEquals("手机号码不能为空!", ShadowToast.getTextOfLatestToast());
        ((EditText) action.findViewById(R.id.et_cellphone)).setText("12345");
        AppHarness.tap(action, R.id.btn_getverifycode);
        assertEquals("请输入正确的手机号码!", ShadowToast.getTextOfLatestToast());
        // Completing before any code has been requested is refused as well.
        AppHarness.tap(action, R.id.btn_complete);
        assertEquals("请先获取验证码!", ShadowToast.getTextOfLatestToast());
        // None of the three refusals opened another screen.
        assertNull(shadowOf(action).getNextStartedActivity());
    }

    @Test
    public void applyingForVerificationOpensTheUsersApplicationPage() throws Exception {
        long userId = login("Hopeful");
        // Built without keeping a controller, since this test never pauses the pager.
        MainPagerActivity main = Robolectric.buildActivity(MainPagerActivity.class).setup().get();
        AppHarness.tap(main, R.id.lv_mine);
        AppHarness.idle(500);
        AppHarness.tap(main, R.id.iv_apply_v);
        Activity apply = AppHarness.next(main);
        assertTrue(apply instanceof MineAddVActivity);
        // The application page is a WebView, and its shadow records the last URL loaded.
        String url = shadowOf((WebView) apply.findViewById(R.id.wb_fisrtconnectdevice)).getLastLoadedUrl();
        // The URL ends with the logged-in user's id and isWeb=0; for user 42 it must end in
        // anchorOne.html?userId=42&isWeb=0. The URL itself is the failure message.
        assertTrue(url, url.endsWith("anchorOne.html?userId=" + userId + "&isWeb=0"));
    }

    @Test
    public void emptyFeedbackIsRefusedAndTheCurrentVersionIsReportedUpToDate() throws Exception {
        login("Checker");
        Activity feedback = Robolectric.buildActivity(FeedBackActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FeedBackActivity.class)).setup().get();
        // Submitting with both fields empty is refused, and the screen stays open.
        AppHarness.tap(feedback, R.id.btn_feedback_submit);
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        // Code 402 with no installer: the check finds nothing newer and shows the up-to-date toast
        // instead of the offer dialog.
        serveVersion("4.0.2", 402, "This version", null);
        Activity settings = settings();
        AppHarness.tap(settings, R.id.layout_checkversion);
        AppHarness.waitUntil(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // No offer dialog has become the latest one.
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateInfoDialog);
    }

    @Test
    public void aboutPageShowsTheAppsNameAndVersion() throws Exception {
        // There is no login here: the about row is used by a logged-out user.
        Activity settings = settings();
        AppHarness.tap(settings, R.id.layout_aboutyishuo);
        Activity about = AppHarness.next(settings);
        assertTrue(about instanceof AboutWeActivity);
        // texts collects the page's texts, and using them as the message shows what was found when
        // the version line is absent.
        assertTrue(AppHarness.texts(about).toString(), AppHarness.texts(about).contains("Galvivan 4.0.2"));
    }

    // ---- helpers ----

    /** The settings screen as the mine tab starts it. */
    private static Activity settings() {
        // setup drives the activity through create, start and resume, so its views are ready for
        // taps.
        return Robolectric.buildActivity(SettingsMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsMainActivity.class)).setup().get();
    }

    /** The newest version the server knows: the app has no request that sets it. */
    private static void serveVersion(String name, long code, String description, byte[] installer) throws Exception {
        // Holds the backend's monitor while the new version is built and installed, so code that
        // locks the backend sees either the old version or the complete new one. A null installer
        // means no download is served.
        Object backend = backend();
        synchronized (backend) {
            // Version is loaded through the backend's own class loader: a class of the same name
            // from the test's loader would be a different type and could not go into the backend's
            // field.
            Object version = Class.forName("standin.DiscoverJobs$Version", true, backend.getClass().getClassLoader())
                    .getConstructor().newInstance();
            set(version, "version", name);
            set(version, "versionCode", code);
            set(version, "updDesc", description);
            set(version, "apk", installer);
            set(field(backend, "discover"), "version", version);
        }
    }

    private static Object last(List<?> list) {
        // Throws IndexOutOfBoundsException on an empty list; callers read a list they expect has
        // just grown.
        return list.get(list.size() - 1);
    }

    /** Registers a new account and logs it in as LogoActivity does with a saved account, saving it. */
    private static long login(String nickname) throws Exception {
        // Builds an 11-digit number from 159 and eight digits of the microsecond clock plus the
        // counter: a sum of 1234567890123 leaves 67890123 after % 100000000, giving 15967890123.
        String phone = String.format("159%08d", (System.nanoTime() / 1000 + accounts++) % 100000000);
        // register creates the account on the server, and only its userId is kept.
        long userId = AppHarness.register(phone, nickname, "secret1").userId;
        // Then logs in over the socket with the same password.
        LoginResp login = AppHarness.loginSocket(phone, "secret1");
        UserInfo2 user = new UserInfo2();
        user.setUserId(userId);
        user.setNickname(nickname);
        user.setPhone(phone);
        user.setAccount(phone);
        user.setPassword("secret1");
        // The user, the login flag and the saved account are set together, so screens see a
        // logged-in user and logout finds the saved record.
        AppApplication.setUser(user);
        AppConfig.isLogin = true;
        AccountDao.getInstance(RuntimeEnvironment.getApplication()).save(user);
        return userId;
    }

    @Test
    public void cancelFromTheUpdateNotificationBeforeAnyDownloadStopsNothing() throws Exception {
        // The notification's cancel reaching a service that has started no download, as after a restart.
        Intent cancel = new Intent(RuntimeEnvironment.getApplication(), UpdateVersionService.class)
                .putExtra("action", "cancel");
        // startCommand(0, 1) delivers the cancel intent, with no flags and start id 1, to a
        // freshly created service.
        Robolectric.buildService(UpdateVersionService.class, cancel).create().startCommand(0, 1);
        // The static download flag is still false after the cancel.
        assertFalse(UpdateVersionService.downloadState);
    }
}
