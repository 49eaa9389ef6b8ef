/*
 * Runs the account jobs end to end through the app's own screens against the harness server. Each
 * test starts logged out with no saved account; start builds a screen and keeps its controller,
 * next takes the intent a screen started and starts the screen it names, and await waits for
 * replies by moving the main looper and the real clock forward together. register, login and
 * profile go straight through SocketManager and LoginModel, either to set up accounts or to check
 * what the server stored. newPhone gives each test numbers not used before in the run, so tests do
 * not run into accounts left by others, and every kept screen is destroyed after its test.
 */
package com.galvivan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.smssdk.SMSSDK;

import com.galvivan.AppHarness;
import com.galvivan.activities.guide.GuideActivity;
import com.galvivan.activities.my.UpdateConsumerDataActivity;
import com.galvivan.activities.register.RegisterActivity_First;
import com.galvivan.activities.register.RegisterActivity_Third;
import com.galvivan.activities.register.RegisterActivity_Two;
import com.galvivan.activities.settings.Account_socialbindActivity;
import com.galvivan.activities.settings.Setting_BindingPhone_OneActivity;
import com.galvivan.activities.settings.Setting_SafeVerify_Activity;
import com.galvivan.activities.settings.Setting_SetPasswordActivity;
import com.galvivan.activities.settings.Setting_VerifyPhone_activity;
import com.galvivan.activities.settings.SettingsMainActivity;
import com.galvivan.activities.settings.Settings_AccountSafeActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.UserInfo2;
import com.galvivan.db.AccountDao;
import com.galvivan.models.publish.LoginModel;
import com.galvivan.models.publish.callback.LoginCallback;
import com.galvivan.presenters.account.FormView;
import com.galvivan.presenters.account.RegisterFormPresenter;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;
import com.melrorio.galvivan.R;
import com.squareup.wire.Wire;

import Jjd.messagePush.vo.account.resp.RegisterResp;
import Jjd.messagePush.vo.user.resp.ViewPersonalInfoResp;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs against the server stand-in: log in, register, find password, log out, account
 * safety and edit profile, each from the screen its caller starts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {

    /**
     * A static counter, so phone numbers stay unique across all tests in the same JVM and never
     * reach a server account made earlier in the run.
     */
    private static int lastPhone;

    private Context context;
    /**
     * Controllers are added in start order; destroyScreens walks them backwards so a screen goes
     * before the one that started it.
     */
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    @Before
    public void loggedOut() throws Exception {
        AppHarness.startServer();
        context = RuntimeEnvironment.getApplication();
        // A login still marked running by an earlier test would hold back this test's requests.
        SocketManager.onLogin = false;
        // User id 0 is the anonymous user; the tests assert 0L after a cancelled or logged-out
        // login.
        UserInfo2 anonymous = new UserInfo2();
        anonymous.setUserId(0L);
        AppApplication.setUser(anonymous);
        // isLogin is reset as well, since an earlier test may have left it true and the tests
        // assert on it.
        AppConfig.isLogin = false;
        AccountDao accounts = AccountDao.getInstance(context);
        UserInfo2 saved = accounts.load();
        // Removes the account saved under its own user id, so LoginActivity and the splash find no
        // saved login.
        accounts.removeAccount(String.valueOf(saved.getUserId()), 1);
    }

    /**
     * The screens register with the SMSSDK stand-in, whose handlers outlive the test; destroyed, they
     * unregister and no longer answer the next test's codes.
     */
    @After
    public void destroyScreens() {
        // Pause, stop and destroy follow Android's order, which runs each screen's teardown
        // including its SMSSDK unregistering.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        // Clearing matters when a test calls destroyScreens itself, so the @After call does not
        // destroy the same screens twice.
        screens.clear();
    }

    @Test
    public void registeredUserLogsInFromGuide() throws Exception {
        String phone = newPhone();
        long userId = register(phone, "Morning", "secret1");

        // A null intent starts the guide as the launcher path would, with no extras.
        Activity guide = start(GuideActivity.class, null);
        AppHarness.tap(guide, R.id.tv_login);
        Activity login = next(guide);
        assertTrue(login instanceof LoginActivity);
        type(login, R.id.et_login_phone, phone);
        type(login, R.id.et_login_password, "secret1");
        AppHarness.tap(login, R.id.btn_login_submit);

        // Only the intent is checked here; the main pager itself is never built.
        Intent main = awaitStarted(login);
        assertEquals(MainPagerActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(userId, AppApplication.myInfo.getUserId());
        assertEquals("Morning", AppApplication.myInfo.getNickname());
        assertTrue(AppConfig.isLogin);
        // A successful login saves the account, so a later start can log in with it.
        assertEquals(userId, AccountDao.getInstance(context).load().getUserId());
    }

    @Test
    public void loginRefusesEmptyInputWrongPasswordAndUnknownAccount() throws Exception {
        String phone = newPhone();
        register(phone, "Evening", "secret1");
        // fromGuide gives LoginActivity the extras it gets when opened from the guide.
        Activity login = start(LoginActivity.class, fromGuide());

        AppHarness.tap(login, R.id.btn_login_submit);
        // The empty-field checks run before any request, so the toast is there at once; the server
        // refusals below are awaited.
        assertEquals("手机号码不能为空哦", ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_login_phone, phone);
        AppHarness.tap(login, R.id.btn_login_submit);
        assertEquals("密码不能为空哦", ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_login_password, "wrong-pw");
        AppHarness.tap(login, R.id.btn_login_submit);
        awaitToast("密码输入不正确哦!");

        // newPhone was never registered, so the server answers for an unknown account whatever the
        // password.
        type(login, R.id.et_login_phone, newPhone());
        AppHarness.tap(login, R.id.btn_login_submit);
        awaitToast("帐号未注册哦!");

        // A platform account that is not signed in answers cancelled.
        AppHarness.tap(login, R.id.tv_login_qq);
        awaitToast("已经取消了授权");
        // A cancelled platform login leaves the anonymous user and starts no screen.
        assertEquals(0L, AppApplication.myInfo.getUserId());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void newUserRegistersWithSmsCodeFromGuideAndFillsInTheProfile() throws Exception {
        String phone = newPhone();
        Activity login = start(LoginActivity.class,
                fromGuide().putExtra("fromPage", "GuideActivityToRegister"));
        Activity first = next(login);
        assertTrue(first instanceof RegisterActivity_First);
        type(first, R.id.et_registerFirst_cellphone, phone);
        AppHarness.tap(first, R.id.btn_registerFirst_sendProvingCode);
        awaitToast("申请成功了，请留意短信哦");
        // 完成 is offered once the code is typed.
        assertFalse(first.findViewById(R.id.btn_registerFirst_finish).isEnabled());
        // SMSSDK.sentCode returns the code sent to that phone, so the test types the right one
        // without reading a message.
        type(first, R.id.et_registerFirst_provingCode, SMSSDK.sentCode(phone));
        assertTrue(first.findViewById(R.id.btn_registerFirst_finish).isEnabled());
        AppHarness.shoot(first, new File("target/screens/register_first.png"));
        AppHarness.tap(first, R.id.btn_registerFirst_finish);

        Activity two = next(first);
        assertTrue(two instanceof RegisterActivity_Two);
        type(two, R.id.ed_nickname, "Newcomer");
        type(two, R.id.ed_pwd, "secret2");
        type(two, R.id.ed_repwd, "secret2");
        AppHarness.tap(two, R.id.btn_twofinish);

        // The profile step: a photo from the camera, cropped into the file the screen asked for.
        Activity third = next(two);
        assertTrue(third instanceof RegisterActivity_Third);
        assertEquals("Newcomer", text(third, R.id.tv_usernickname));
        AppHarness.tap(third, R.id.iv_userphoto);
        AppHarness.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_takephoto));
        Intent camera = shadowOf(third).getNextStartedActivity();
        // The camera intent names, in EXTRA_OUTPUT, the file the screen wants the photo in; a
        // 64x64 PNG is written there in the camera's place.
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The camera's OK result makes the screen start the crop, whose own EXTRA_OUTPUT names the
        // file the crop must fill.
        shadowOf(third).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(third).getNextStartedActivity();
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // REPLACE_EXISTING lets the copy succeed even if a file is already at the crop's output
        // path.
        Files.copy(shot.toPath(), new File(cropped.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(third).receiveResult(crop, Activity.RESULT_OK, null);
        AppHarness.tap(third, R.id.btn_thirdfinish);

        Activity main = AppHarness.next(third);
        assertTrue(main instanceof MainPagerActivity);
        AppHarness.tap(main, R.id.lv_mine);
        // The mine tab's views are added after the tap, so the test waits for tv_user_name to
        // exist; text() would otherwise fail on a null view.
        await(() -> main.findViewById(R.id.tv_user_name) != null);
        awaitText(main, R.id.tv_user_name, "Newcomer");
        String avatar = AppApplication.myInfo.getAvatar();
        assertTrue(avatar.startsWith("http://127.0.0.1"));
        assertEquals(avatar, profile(AppApplication.myInfo.getUserId()).avatar);
        UserInfo2 saved = AccountDao.getInstance(context).load();
        assertEquals(phone, saved.getAccount());
        assertEquals(AppApplication.myInfo.getUserId(), saved.getUserId());
        // The new account logs in with its password.
        assertEquals(Integer.valueOf(0), login(phone, "secret2"));
    }

    @Test
    public void registerRefusesEmptyAndTakenPhoneWrongCodeAndUnequalPasswords() throws Exception {
        String taken = newPhone();
        register(taken, "Earlier", "secret1");
        Activity first = start(RegisterActivity_First.class, null);
        AppHarness.tap(first, R.id.btn_registerFirst_sendProvingCode);
        assertEquals("手机号码不能为空哦", ShadowToast.getTextOfLatestToast());

        type(first, R.id.et_registerFirst_cellphone, taken);
        AppHarness.tap(first, R.id.btn_registerFirst_sendProvingCode);
        awaitToast("这个手机号码已经注册过了哦");
        // A phone already registered gets no code: the check happens before the SMS request.
        assertNull(SMSSDK.sentCode(taken));

        String phone = newPhone();
        type(first, R.id.et_registerFirst_cellphone, phone);
        AppHarness.tap(first, R.id.btn_registerFirst_sendProvingCode);
        awaitToast("申请成功了，请留意短信哦");
        // wrongCode gives a four-digit code that differs from the one sent, so only the code check
        // can fail.
        type(first, R.id.et_registerFirst_provingCode, wrongCode(phone));
        AppHarness.tap(first, R.id.btn_registerFirst_finish);
        awaitToast("验证码不正确哦");
        assertNull(shadowOf(first).getNextStartedActivity());

        // The second screen is started directly with the cellPhone extra, skipping the code step
        // tested above.
        Activity two = start(RegisterActivity_Two.class,
                new Intent(context, RegisterActivity_Two.class).putExtra("cellPhone", phone));
        type(two, R.id.ed_nickname, "Newcomer");
        type(two, R.id.ed_pwd, "secret2");
        type(two, R.id.ed_repwd, "secret3");
        AppHarness.tap(two, R.id.btn_twofinish);
        assertEquals("两次密码不一致！", ShadowToast.getTextOfLatestToast());
        // Login answers 1, the code these tests get for a phone with no account, so the unequal
        // passwords created nothing.
        assertEquals(Integer.valueOf(1), login(phone, "secret2"));
    }

    @Test
    public void registerFormShowsFailureTextForTakenPhone() throws Exception {
        String taken = newPhone();
        register(taken, "Earlier", "secret1");
        // A one-cell array lets the anonymous FormView hand its message back out of the callback.
        final String[] error = {null};
        // The presenter is driven without a screen, so only showError's message is checked;
        // loading calls do nothing.
        new RegisterFormPresenter(context).register(taken, "Later", "secret2", "secret2", new FormView() {
            @Override
            public void showError(String msg, int index) {
                error[0] = msg;
            }

            @Override
            public void showLoading() {
            }

            @Override
            public void hideLoading() {
            }
        });
        await(() -> error[0] != null);
        assertEquals("注册失败，请稍后再试", error[0]);
    }

    @Test
    public void forgottenPasswordIsResetWithSmsCodeAndNewPasswordWorks() throws Exception {
        String phone = newPhone();
        register(phone, "Forgetful", "oldpass1");
        Activity login = start(LoginActivity.class, fromGuide());
        AppHarness.tap(login, R.id.tv_login_forgetpwd);
        Activity one = next(login);
        assertTrue(one instanceof FindPasswordActivity_One);
        type(one, R.id.et_inputcontent, phone);
        AppHarness.tap(one, R.id.btn_findpwdfirst);

        Activity two = next(one);
        assertTrue(two instanceof FindPasswordActivity_Two);
        AppHarness.tap(two, R.id.btn_sendprovingcode);
        // The hint changes only after the code request went out, naming the phone it went to.
        awaitText(two, R.id.tv_smshint, "验证信息已发送至 " + phone);
        type(two, R.id.et_verifycode, SMSSDK.sentCode(phone));
        // The same submit button first checks the code and, once that has passed, sends the new
        // password with the second tap.
        AppHarness.tap(two, R.id.btn_findpwdsubmit);
        awaitText(two, R.id.tv_smshint, "验证成功，请输入新密码");
        type(two, R.id.ed_password, "newpass1");
        AppHarness.tap(two, R.id.btn_findpwdsubmit);

        awaitToast("密码修改成功");
        assertTrue(two.isFinishing());
        // The old password now fails with 2, the code for a wrong password, and the new one logs
        // in.
        assertEquals(Integer.valueOf(2), login(phone, "oldpass1"));
        assertEquals(Integer.valueOf(0), login(phone, "newpass1"));
    }

    @Test
    public void findPasswordRefusesEmptyInputUnknownAccountAndWrongCode() throws Exception {
        Activity one = start(FindPasswordActivity_One.class, null);
        AppHarness.tap(one, R.id.btn_findpwdfirst);
        // An empty input is refused before any request, so the toast is checked at once.
        assertEquals("邮箱名/手机号码不能为空哦", ShadowToast.getTextOfLatestToast());
        type(one, R.id.et_inputcontent, newPhone());
        AppHarness.tap(one, R.id.btn_findpwdfirst);
        awaitToast("该账号不存在哦");
        assertNull(shadowOf(one).getNextStartedActivity());

        String phone = newPhone();
        register(phone, "Forgetful", "oldpass1");
        // The code screen is started directly with the account type and name extras, after the
        // account has been registered.
        Activity two = start(FindPasswordActivity_Two.class, new Intent(context,
                FindPasswordActivity_Two.class).putExtra("inputType", 1).putExtra("userName", phone));
        AppHarness.tap(two, R.id.btn_sendprovingcode);
        type(two, R.id.et_verifycode, wrongCode(phone));
        AppHarness.tap(two, R.id.btn_findpwdsubmit);
        awaitToast("验证码错误");
        // After a wrong code the submit button does not move on to the reset step.
        assertNotEquals("重置密码", text(two, R.id.btn_findpwdsubmit));
    }

    @Test
    public void loggedInUserLogsOutFromSettingsAndLogsInAgain() throws Exception {
        String phone = newPhone();
        register(phone, "Leaving", "secret1");
        assertEquals(Integer.valueOf(0), login(phone, "secret1"));
        long userId = AppApplication.myInfo.getUserId();

        Activity settings = start(SettingsMainActivity.class, null);
        AppHarness.tap(settings, R.id.layout_logoutlogin);

        Activity login = next(settings);
        assertTrue(login instanceof LoginActivity);
        assertEquals(0L, AppApplication.myInfo.getUserId());
        assertFalse(AppConfig.isLogin);
        UserInfo2 saved = AccountDao.getInstance(context).load();
        assertEquals(userId, saved.getUserId());
        // Logging out keeps the saved account's user id but sets its status to 1 and clears its
        // password, so the next start does not log in by itself.
        assertEquals(1L, saved.getStatus());
        assertNull(saved.getPassword());

        // The login screen it opens signs in again, its request queued behind the logout's.
        type(login, R.id.et_login_phone, phone);
        type(login, R.id.et_login_password, "secret1");
        AppHarness.tap(login, R.id.btn_login_submit);
        Intent main = awaitStarted(login);
        assertEquals(MainPagerActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(userId, AppApplication.myInfo.getUserId());
    }

    @Test
    public void weiboUserLogsInThroughShareSdk() throws Exception {
        // Filling ShareSDK's store for Weibo with a user id and nickname makes the platform answer
        // as signed in, so no web login is shown.
        SinaWeibo weibo = new SinaWeibo(context);
        weibo.getDb().putUserId("weibo-" + newPhone());
        weibo.getDb().put("nickname", "WeiboFan");
        try {
            Activity login = start(LoginActivity.class, fromGuide());
            AppHarness.tap(login, R.id.tv_login_weibo);

            Intent main = awaitStarted(login);
            assertEquals(MainPagerActivity.class.getName(), main.getComponent().getClassName());
            assertEquals("WeiboFan", AppApplication.myInfo.getNickname());
            // A Weibo login saves the Weibo user id as the account name.
            assertEquals(weibo.getDb().getUserId(), AccountDao.getInstance(context).load().getAccount());
        } finally {
            // The Weibo account is removed even on failure, or later tests would find a signed-in
            // platform.
            weibo.removeAccount(true);
        }
    }

    @Test
    public void accountSafetyChangesPasswordAfterSmsVerification() throws Exception {
        String phone = newPhone();
        register(phone, "Careful", "oldpass1");
        assertEquals(Integer.valueOf(0), login(phone, "oldpass1"));
        Activity settings = start(SettingsMainActivity.class, null);
        AppHarness.tap(settings, R.id.layout_account);
        Activity safe = next(settings);
        // The safety screen shows the phone masked, and waits for the account info to come back
        // before doing so.
        awaitText(safe, R.id.tv_accountsafe_phonenum, masked(phone));
        assertEquals("修改密码", text(safe, R.id.TextView_account));

        AppHarness.tap(safe, R.id.rl_accountsafe_accountpass);
        Activity verify = next(safe);
        assertTrue(verify instanceof Setting_SafeVerify_Activity);
        AppHarness.tap(verify, R.id.btn_change_sendcode);
        Activity code = next(verify);
        assertTrue(code instanceof Setting_VerifyPhone_activity);
        type(code, R.id.et_verifycode_phone, SMSSDK.sentCode(phone));
        AppHarness.tap(code, R.id.btn_verifycode_position);
        Activity password = next(code);
        assertTrue(password instanceof Setting_SetPasswordActivity);
        type(password, R.id.edt_setpassword, "newpass1");
        type(password, R.id.edt_setpassword_again, "newpass1");
        AppHarness.tap(password, R.id.btn_setpassword_finish);

        // Setting the password starts the safety screen again instead of finishing back to it.
        Intent back = awaitStarted(password);
        assertEquals(Settings_AccountSafeActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Integer.valueOf(2), login(phone, "oldpass1"));
        assertEquals(Integer.valueOf(0), login(phone, "newpass1"));
    }

    @Test
    public void accountSafetyMovesAccountToNewPhone() throws Exception {
        String phone = newPhone();
        String newPhone = newPhone();
        register(phone, "Mover", "secret1");
        assertEquals(Integer.valueOf(0), login(phone, "secret1"));
        Activity safe = start(Settings_AccountSafeActivity.class, null);
        // The phone shown is awaited to be sure the account info arrived before the phone row is
        // tapped.
        awaitText(safe, R.id.tv_accountsafe_phonenum, masked(phone));

        AppHarness.tap(safe, R.id.rl_accountsafe_phonenum);
        Activity verify = next(safe);
        AppHarness.tap(verify, R.id.btn_change_sendcode);
        Activity oldCode = next(verify);
        type(oldCode, R.id.et_verifycode_phone, SMSSDK.sentCode(phone));
        AppHarness.tap(oldCode, R.id.btn_verifycode_position);
        Activity number = next(oldCode);
        assertTrue(number instanceof Setting_BindingPhone_OneActivity);
        // Moving the phone checks the old number's code first, then binds the new one through the
        // same binding screens.
        Activity newCode = bindPhone(number, newPhone);

        Intent back = awaitStarted(newCode);
        // Starting the returned intent builds a new safety screen, which fetches the account again
        // and must show the new number.
        Activity safeAgain = start(Settings_AccountSafeActivity.class, back);
        awaitText(safeAgain, R.id.tv_accountsafe_phonenum, masked(newPhone));
        assertEquals(Integer.valueOf(0), login(newPhone, "secret1"));
    }

    @Test
    public void weiboUserBindsFirstPhoneAndSetsPassword() throws Exception {
        String phone = newPhone();
        long userId = loginWithWeibo("weibo-" + phone, "Listener");
        Activity safe = start(Settings_AccountSafeActivity.class, null);
        // A Weibo-only account has no phone, so the row shows the unset label and the social row
        // names Weibo.
        awaitText(safe, R.id.tv_accountsafe_phonenum, "未设置");
        assertEquals("已绑定微博", text(safe, R.id.tv_accountsafe_social));

        AppHarness.tap(safe, R.id.rl_accountsafe_phonenum);
        // With no phone to check, the phone row goes straight to the binding screen, and after the
        // code the flow asks for a first password.
        Activity number = next(safe);
        assertTrue(number instanceof Setting_BindingPhone_OneActivity);
        Activity code = bindPhone(number, phone);
        Activity password = next(code);
        type(password, R.id.edt_setpassword, "secret3");
        type(password, R.id.edt_setpassword_again, "secret3");
        AppHarness.tap(password, R.id.btn_setpassword_finish);

        Intent back = awaitStarted(password);
        assertEquals(Settings_AccountSafeActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Integer.valueOf(0), login(phone, "secret3"));
        assertEquals(userId, AppApplication.myInfo.getUserId());
    }

    @Test
    public void accountSafetyBindsQqAccount() throws Exception {
        String phone = newPhone();
        register(phone, "Social", "secret1");
        assertEquals(Integer.valueOf(0), login(phone, "secret1"));
        QZone qq = new QZone(context);
        qq.getDb().putUserId("qq-" + phone);
        try {
            Activity safe = start(Settings_AccountSafeActivity.class, null);
            awaitText(safe, R.id.tv_accountsafe_social, "未绑定");
            AppHarness.tap(safe, R.id.rl_accountsafe_social);
            // The safety screen starts the social binding screen for a result; the test builds
            // that screen with the very intent it was started with.
            Intent request = awaitStarted(safe);
            Activity social = start(Account_socialbindActivity.class, request);
            AppHarness.tap(social, R.id.ll_socialbind_qq);
            awaitText(social, R.id.tv_socialbind_qq, "已绑定");
            AppHarness.tap(social, R.id.btn_socialbind_back);

            // The binding screen's result intent is handed back to the safety screen as Android
            // would on its return, so its label updates at once.
            shadowOf(safe).receiveResult(request, Activity.RESULT_OK, shadowOf(social).getResultIntent());
            assertEquals("已绑定QQ", text(safe, R.id.tv_accountsafe_social));
            // A freshly started safety screen reads the binding from the server, so the QQ binding
            // was stored and not only shown.
            Activity safeAgain = start(Settings_AccountSafeActivity.class, null);
            awaitText(safeAgain, R.id.tv_accountsafe_social, "已绑定QQ");
        } finally {
            qq.removeAccount(true);
        }
    }

    @Test
    public void accountSafetyRefusesWrongCodeUnequalPasswordsAndTakenPhone() throws Exception {
        String phone = newPhone();
        String taken = newPhone();
        register(taken, "Holder", "secret1");
        register(phone, "Careful", "secret1");
        assertEquals(Integer.valueOf(0), login(phone, "secret1"));

        // The verify screen is started directly with the phone and dataFrom extras its callers
        // pass.
        Activity verify = start(Setting_SafeVerify_Activity.class, new Intent(context,
                Setting_SafeVerify_Activity.class).putExtra("cellPhone", phone).putExtra("dataFrom", 1));
        AppHarness.tap(verify, R.id.btn_change_sendcode);
        Activity code = next(verify);
        type(code, R.id.et_verifycode_phone, wrongCode(phone));
        AppHarness.tap(code, R.id.btn_verifycode_position);
        awaitToast("验证码输入不正确哦");
        // A wrong code keeps the user on the code screen.
        assertNull(shadowOf(code).getNextStartedActivity());

        Activity password = start(Setting_SetPasswordActivity.class, new Intent(context,
                Setting_SetPasswordActivity.class).putExtra("cellPhone", phone).putExtra("dataFrom", 1));
        type(password, R.id.edt_setpassword, "newpass1");
        type(password, R.id.edt_setpassword_again, "newpass2");
        AppHarness.tap(password, R.id.btn_setpassword_finish);
        assertEquals("输入密码不一致，请重试", ShadowToast.getTextOfLatestToast());
        // The code screens opened above are destroyed here so they stop answering SMSSDK before
        // bindPhone asks for a new code.
        destroyScreens();

        Activity number = start(Setting_BindingPhone_OneActivity.class, new Intent(context,
                Setting_BindingPhone_OneActivity.class).putExtra("cellPhone", phone).putExtra("dataFrom", 3));
        Activity newCode = bindPhone(number, taken);
        awaitToast("这个手机号码已经绑定过了哦");
        // A phone bound to another account is refused after its code is typed, and the account
        // keeps logging in with its own phone.
        assertNull(shadowOf(newCode).getNextStartedActivity());
        assertEquals(Integer.valueOf(0), login(phone, "secret1"));
    }

    @Test
    public void profileEditUploadsAvatarThatASecondSaveKeeps() throws Exception {
        String phone = newPhone();
        long userId = register(phone, "Plain", "secret1");
        assertEquals(Integer.valueOf(0), login(phone, "secret1"));
        // The mine tab's head opens the profile editor; the pager pauses while it is open.
        ActivityController<MainPagerActivity> pager = Robolectric.buildActivity(MainPagerActivity.class).setup();
        // The pager is kept in screens so it is destroyed after the test with the others.
        screens.add(pager);
        Activity main = pager.get();
        AppHarness.tap(main, R.id.lv_mine);
        AppHarness.idle(500);
        AppHarness.tap(main, R.id.iv_user_head);
        // Pausing and stopping the pager stands for it going to the background behind the editor,
        // so it can be restarted later.
        pager.pause().stop();
        Activity edit = next(main);
        assertTrue(edit instanceof UpdateConsumerDataActivity);
        assertEquals("Plain", text(edit, R.id.et_usernickname));

        // A picture from the album, decoded with the native graphics, cropped into the file the screen asked for.
        AppHarness.tap(edit, R.id.iv_userphoto);
        AppHarness.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_photoalbum));
        Intent gallery = shadowOf(edit).getNextStartedActivity();
        // The picked picture is written to the app's cache dir and given back as a file Uri, as a
        // gallery result would be.
        File picture = new File(context.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(edit).getNextStartedActivity();
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(picture.toPath(), new File(cropped.getPath()).toPath());
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, null);

        type(edit, R.id.et_usernickname, "Renamed");
        type(edit, R.id.et_consumersign, "Morning voices");
        AppHarness.tap(edit, R.id.btn_updatesubmit);

        await(edit::isFinishing);
        // The editor finishes with result code 444, which its caller reads as a saved profile.
        assertEquals(444, shadowOf(edit).getResultCode());
        assertEquals("Renamed", AppApplication.myInfo.getNickname());
        assertTrue(AppApplication.myInfo.getAvatar().startsWith("http://127.0.0.1"));
        ViewPersonalInfoResp.Result profile = profile(userId);
        assertEquals("Renamed", profile.nickname);
        assertEquals("Morning voices", profile.signature);
        // The app keeps the full avatar URL; the server's stored value is its tail, so endsWith
        // compares them.
        assertTrue(AppApplication.myInfo.getAvatar().endsWith(profile.avatar));

        // Back on the pager, its refresh 1 s after the return leaves the mine tab showing the new name.
        pager.restart().resume();
        AppHarness.idle(2000);
        await(() -> AppHarness.texts(main).contains("Renamed"));

        // A second save without a new picture sends an empty avatar; the stored one stays.
        Activity again = start(UpdateConsumerDataActivity.class, null);
        type(again, R.id.et_usernickname, "Renamed again");
        AppHarness.tap(again, R.id.btn_updatesubmit);
        await(again::isFinishing);
        assertEquals("Renamed again", profile(userId).nickname);
        // The second save sent no picture, so the server keeps the avatar stored by the first
        // save.
        assertEquals(profile.avatar, profile(userId).avatar);
    }

    @Test
    public void agreementOpenedFromRegisterShowsItsText() throws Exception {
        Activity two = start(RegisterActivity_Two.class,
                new Intent(context, RegisterActivity_Two.class).putExtra("cellPhone", newPhone()));
        AppHarness.tap(two, R.id.btn_clauseshow);
        Activity agreement = next(two);
        // The agreement text is checked only by its first words.
        assertTrue(text(agreement, R.id.tv_greementtext).startsWith("用户协议"));
    }

    @Test
    public void profileEditRefusesEmptyAndShortNickname() throws Exception {
        String phone = newPhone();
        long userId = register(phone, "Plain", "secret1");
        assertEquals(Integer.valueOf(0), login(phone, "secret1"));
        Activity edit = start(UpdateConsumerDataActivity.class, null);

        // Clearing the nickname tests the empty case first; one character tests the shortest
        // length, both refused before any request.
        type(edit, R.id.et_usernickname, "");
        AppHarness.tap(edit, R.id.btn_updatesubmit);
        assertEquals("昵称不能为空！", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.et_usernickname, "P");
        AppHarness.tap(edit, R.id.btn_updatesubmit);
        assertEquals("昵称不能少于两个字哦", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        // Neither refused save reached the server, so the stored nickname is still the registered
        // one.
        assertEquals("Plain", profile(userId).nickname);
    }

    // ---- helpers

    /** The intent GuideActivity starts login with. */
    private Intent fromGuide() {
        // into_type 0 and fromPage GuideActivity are the extras the guide's login link sends.
        return new Intent(context, LoginActivity.class).putExtra("into_type", 0).putExtra("fromPage", "GuideActivity");
    }

    /**
     * synchronized keeps two callers from getting the same number if tests ever run on several
     * threads.
     */
    private static synchronized String newPhone() {
        lastPhone++;
        // The counter is padded to seven digits after 1357, giving 11 digits: the 42nd call
        // returns "13570000042".
        return String.format("1357%07d", lastPhone);
    }

    /** Types the phone on the binding screen, asks for its code and enters the code the SMS stand-in sent; returns the code screen. */
    private Activity bindPhone(Activity number, String phone) throws Exception {
        // The binding screen sends its code and starts the code screen; the code typed is the one
        // SMSSDK recorded for that phone.
        type(number, R.id.et_bindingphone_phone, phone);
        AppHarness.tap(number, R.id.btn_bindingphone_sendcode);
        Activity code = next(number);
        type(code, R.id.et_verifycode_phone, SMSSDK.sentCode(phone));
        AppHarness.tap(code, R.id.btn_verifycode_position);
        return code;
    }

    /**
     * setText fires the field's text watchers, so screens that enable a button on input react as
     * to typing.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Registers an account through the app's socket request; returns its user id. */
    private long register(String phone, String nickname, String password) throws Exception {
        // Zero means no answer yet; the callbacks set the user id on success or the negative error
        // code on failure.
        final long[] userId = {0};
        SocketManager.getInstance(context).getAcount_Register(phone, nickname, password, "huawei",
                new OnMinaCallBackInterface() {
                    @Override
                    public void loading() {
                    }

                    @Override
                    public void success(MsgCmdVo vo) {
                        try {
                            // The reply body is a RegisterResp encoded with Wire; a body that
                            // cannot be parsed fails the test.
                            userId[0] = new Wire().parseFrom(vo.getMsg(), RegisterResp.class).userId;
                        } catch (java.io.IOException e) {
                            throw new AssertionError(e);
                        }
                    }

                    @Override
                    public void failed(int errorCode) {
                        // Negating the error code makes the wait end on failure and the assertion
                        // below fail, since a failure is never above zero.
                        userId[0] = -errorCode;
                    }
                });
        await(() -> userId[0] != 0);
        // A failed registration stops the test here, before it can use an account that does not
        // exist.
        assertTrue(userId[0] > 0);
        return userId[0];
    }

    /** Logs in through the app's login model; returns 0 on success or the model's error code. */
    private Integer login(String phone, String password) throws Exception {
        // null until a callback runs, so the wait ends on either outcome; 0 means success, any
        // other value is the model's error code.
        final Integer[] result = {null};
        new LoginModel(context, new LoginCallback() {
            @Override
            public void onLoginSuccess() {
                result[0] = 0;
            }

            @Override
            public void onLoginFailed(int errCode) {
                result[0] = errCode;
            }
        }).login(phone, password);
        await(() -> result[0] != null);
        return result[0];
    }

    private static Intent awaitStarted(Activity from) throws Exception {
        final Intent[] started = new Intent[1];
        // The assignment inside the condition keeps the intent that ended the wait, since
        // getNextStartedActivity takes it off the queue.
        await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * Starts the screen the activity has started; a screen that finished itself is destroyed first,
     * as Android would (Robolectric leaves it alive, still answering the SMSSDK stand-in).
     */
    private Activity next(Activity from) throws Exception {
        Intent started = awaitStarted(from);
        // Only a screen that called finish is destroyed; one that stays, like the safety screen
        // under its dialogs, is kept as Android would keep it.
        if (from.isFinishing()) {
            for (ActivityController<?> screen : screens) {
                if (screen.get() == from) {
                    screen.pause().stop().destroy();
                    screens.remove(screen);
                    // Breaking right after the remove ends the loop before the changed list is
                    // read again.
                    break;
                }
            }
        }
        // The new screen is built with the started intent itself, so it gets every extra its
        // caller put in.
        return start(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started);
    }

    /** Starts the screen and keeps it, to be destroyed after the test. */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup takes the screen through create, start and resume, so it is visible and can be
        // tapped at once.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    private static String masked(String phone) {
        // Keeps the first three and the last four digits of an 11-digit phone: "13570000042"
        // becomes "135****0042".
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Logs in through the app's login model with a Weibo account; returns the user id. */
    private long loginWithWeibo(String weiboId, String nickname) throws Exception {
        // As in the Weibo test above, the platform store is filled so the login goes through
        // without a web page.
        SinaWeibo weibo = new SinaWeibo(context);
        weibo.getDb().putUserId(weiboId);
        weibo.getDb().put("nickname", nickname);
        final Integer[] result = {null};
        try {
            new LoginModel(context, new LoginCallback() {
                @Override
                public void onLoginSuccess() {
                    result[0] = 0;
                }

                @Override
                public void onLoginFailed(int errCode) {
                    result[0] = errCode;
                }
            }).loginSina();
            await(() -> result[0] != null);
        } finally {
            // The platform account is removed whatever the outcome, before the result is checked.
            weibo.removeAccount(true);
        }
        assertEquals(Integer.valueOf(0), result[0]);
        // The user id comes from the app's state, as set by the successful login.
        return AppApplication.myInfo.getUserId();
    }

    /** The profile as the server keeps it, through the app's request. */
    private ViewPersonalInfoResp.Result profile(long userId) throws Exception {
        final MsgCmdVo[] reply = {null};
        // The profile is read as the user themselves, with the same id as viewer and viewed.
        SocketManager.getInstance(context).getUserInfo(userId, userId, new OnMinaCallBackInterface() {
            @Override
            public void loading() {
            }

            @Override
            public void success(MsgCmdVo vo) {
                reply[0] = vo;
            }

            // A failed request leaves reply null, so the wait below times out instead of going on
            // with no profile.
            @Override
            public void failed(int errorCode) {
            }
        });
        await(() -> reply[0] != null);
        return new Wire().parseFrom(reply[0].getMsg(), ViewPersonalInfoResp.class).result;
    }

    /** A code of four digits that is not the one sent to the phone. */
    private static String wrongCode(String phone) {
        // When the sent code is "1000", "1001" is used; otherwise, including when no code was
        // sent, "1000".
        return "1000".equals(SMSSDK.sentCode(phone)) ? "1001" : "1000";
    }

    private static void awaitText(Activity activity, int id, String text) throws Exception {
        try {
            await(() -> text.equals(text(activity, id)));
        } catch (AssertionError e) {
            // On timeout the comparison is made once more, so the failure shows the expected and
            // the actual text instead of only a timeout.
            assertEquals(text, text(activity, id));
        }
    }

    private static void awaitToast(String text) throws Exception {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * As AppHarness.waitUntil, but with the app's clock in step with the real one, so that a slow
     * first reply does not run into the app's 10 s request timeout.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        // A 15 s real-time deadline; the condition is checked first, so an answer already there
        // returns without waiting.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each round moves the app's clock by 50 ms and sleeps 50 ms of real time, so the
            // server's replies on other threads and the app's timers stay in step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    @Test
    public void registerRefusesNicknameOfOneCharacterAmidSpaces() throws Exception {
        String phone = newPhone();
        Activity two = start(RegisterActivity_Two.class,
                new Intent(context, RegisterActivity_Two.class).putExtra("cellPhone", phone));
        // With the spaces around it removed, the nickname is one character long.
        type(two, R.id.ed_nickname, " N ");
        type(two, R.id.ed_pwd, "secret2");
        type(two, R.id.ed_repwd, "secret2");
        AppHarness.tap(two, R.id.btn_twofinish);
        assertEquals("昵称长度不能小于两位", ShadowToast.getTextOfLatestToast());
        // Half a second gives any request the screen might have sent time to be made before the
        // check below.
        AppHarness.idle(500);
        // Login answers 1 for a phone with no account, so no registration reached the server.
        assertEquals(Integer.valueOf(1), login(phone, "secret2"));
    }

    @Test
    public void registerAsksBeforeLeavingOnceTheCodeIsSent() throws Exception {
        Activity first = start(RegisterActivity_First.class, null);
        type(first, R.id.et_registerFirst_cellphone, newPhone());
        AppHarness.tap(first, R.id.btn_registerFirst_sendProvingCode);
        awaitToast("申请成功了，请留意短信哦");
        // onKeyDown is called directly, as the back key would call it, once a code has gone out.
        first.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(first.isFinishing());
        // Instead of leaving, the screen asks in a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void registerSendsCodeToMobileNumberStartingWith199() throws Exception {
        // Keeps newPhone's last seven digits behind 1997: "13570000042" becomes "19970000042",
        // still 11 digits and still unused.
        String phone = "1997" + newPhone().substring(4);
        Activity first = start(RegisterActivity_First.class, null);
        type(first, R.id.et_registerFirst_cellphone, phone);
        AppHarness.tap(first, R.id.btn_registerFirst_sendProvingCode);
        awaitToast("申请成功了，请留意短信哦");
        // A code recorded for the phone shows the number passed the screen's phone check.
        assertTrue(SMSSDK.sentCode(phone) != null);
    }

    @Test
    public void findPasswordTakesMobileNumberStartingWith199() throws Exception {
        String phone = "1997" + newPhone().substring(4);
        register(phone, "Forgetful", "oldpass1");
        Activity one = start(FindPasswordActivity_One.class, null);
        type(one, R.id.et_inputcontent, phone);
        AppHarness.tap(one, R.id.btn_findpwdfirst);
        // The first step accepts the number and starts the second one, whose screen is then built.
        assertTrue(next(one) instanceof FindPasswordActivity_Two);
    }

    @Test
    public void chineseNicknameSurvivesTheRegistrationProfileStep() throws Exception {
        // The server's reply to the profile step names no charset; the profile the app takes from it
        // keeps the Chinese text as typed.
        String phone = newPhone();
        Activity first = start(RegisterActivity_First.class, null);
        type(first, R.id.et_registerFirst_cellphone, phone);
        AppHarness.tap(first, R.id.btn_registerFirst_sendProvingCode);
        awaitToast("申请成功了，请留意短信哦");
        type(first, R.id.et_registerFirst_provingCode, SMSSDK.sentCode(phone));
        AppHarness.tap(first, R.id.btn_registerFirst_finish);
        Activity two = next(first);
        type(two, R.id.ed_nickname, "新来的人");
        type(two, R.id.ed_pwd, "secret2");
        type(two, R.id.ed_repwd, "secret2");
        AppHarness.tap(two, R.id.btn_twofinish);
        Activity third = next(two);
        type(third, R.id.et_consumersign, "你好");
        AppHarness.tap(third, R.id.btn_thirdfinish);
        // The profile step's success toast comes before the app's user is read back.
        awaitToast("提交成功");
        // Both the nickname from the second step and the signature from the third keep their
        // Chinese text.
        assertEquals("新来的人", AppApplication.myInfo.getNickname());
        assertEquals("你好", AppApplication.myInfo.getSignature());
    }

    @Test
    public void profilePhotoTakenWhileTheScreenIsRecreatedIsCropped() throws Exception {
        ActivityController<UpdateConsumerDataActivity> controller =
                Robolectric.buildActivity(UpdateConsumerDataActivity.class).setup();
        screens.add(controller);
        // The photo choice is made on the first instance of the screen, which starts the camera
        // for a result.
        AppHarness.tap(controller.get(), R.id.iv_userphoto);
        AppHarness.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_takephoto));
        Intent camera = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // The system recreates the screen while the camera is in front; the camera then saves.
        controller.recreate();
        // The file written is not an image; the crop request only needs a file at the path the
        // camera was given.
        Files.write(new File(photo.getPath()).toPath(), "photo".getBytes());
        // Request code 2 is delivered to the new instance, which must still know the photo file
        // from before it was recreated to ask for the crop.
        shadowOf(controller.get()).callOnActivityResult(2, Activity.RESULT_OK, null);

        Intent crop = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop is asked of the same Uri the camera was told to write to.
        assertEquals(photo, crop.getData());
    }
}
