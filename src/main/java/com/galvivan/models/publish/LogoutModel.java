/*
 * Signs the current user out and returns the app to an anonymous session. When AppConfig.isLogin
 * is true and the user id is not 0, logout2 clears local account data, sends a logout request,
 * removes cached ShareSDK accounts, unbinds the JPush alias, clears the launcher badge on OS
 * versions below 7 and logs out of NetEase IM. In every case resetSession zeroes the counters,
 * stops playback, starts an anonymous socket login and installs a blank user with id 0 before
 * calling listener.onSuccess.
 */
package com.galvivan.models.publish;

import Jjd.messagePush.vo.account.req.LogoutReq;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.galvivan.activities.device.avchat.util.NimCache;
import com.galvivan.activities.device.avchat.util.Preferences;
import com.galvivan.application.AppApplication;
import com.galvivan.db.AccountDao;
import com.galvivan.db.AttentionDao;
import com.galvivan.db.RecommendDao;
import com.galvivan.bean.UserInfo2;
import com.galvivan.library.log.Logger2;
import com.galvivan.models.publish.callback.LogoutCallback;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.service.AudioPlayService;
import com.galvivan.util.AppConfig;
import com.galvivan.util.DeviceUtils;

import java.util.Set;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * 注销模型
 */
public class LogoutModel {
    private Context context;
    private AppApplication app;
    private LogoutCallback listener;
    /**
     * Counts retries of alias unbinding after code 6002; it is never reset, so one instance
     * retries at most twice in total.
     */
    private int retryCount = 0;

    public LogoutModel(Context context, LogoutCallback listener) {
        this.context = context;
        this.listener = listener;
        // Kept so resetSession can call onUserChanged after replacing the current user.
        app = (AppApplication) context.getApplicationContext();
    }

    /**
     * 註銷
     */
    public void logout2() {
        // When not logged in or when the user id is 0, only resetSession runs.
        if (AppConfig.isLogin && 0 != AppApplication.currentUser.getUserId()) {
            // Local data is cleared and isLogin set to false before the logout request is sent.
            clearUserData();

            LogoutReq msg = new LogoutReq.Builder().build();
            // No callback is passed, so the server's reply is not handled.
            SocketManager.getInstance(context).sendRequest(-268308478, msg.toByteArray(), null);
            removeShareAccounts(context);

            if (AppApplication.currentUser.getUserId() != 0) {
                // The alias is only unbound when the user has a non-empty one stored.
                if (AppApplication.currentUser.getPushAlias() != null && AppApplication.currentUser.getPushAlias().length() != 0) {
                    if (context != null && aliasCallback != null) {
                        try {
                            // An empty alias with null tags is sent, and the result arrives in
                            // aliasCallback.
                            JPushInterface.setAliasAndTags(context, "", null, aliasCallback);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            try {
                // A version string that is not an integer throws and is caught here, so the badge
                // is left alone.
                int osVersion = Integer.parseInt(DeviceUtils.getOsVersion());
                if (osVersion < 7) {
                    // set count
                    ShortcutBadger.removeCount(AppApplication.appContext);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Called only after the cleanup steps, since it replaces currentUser and the steps
            // above read its id.
            resetSession();
            logoutNim();
        } else {
            resetSession();
        }

    }

    /**
     * 退出网易云的im监听
     */
    private void logoutNim() {
        // The local token and cache are cleared before the IM logout call.
        clearLocalToken();
        NIMClient.getService(AuthService.class).logout();
    }

    private void clearLocalToken() {
        // 清理缓存&清除状态
        NimCache.clear();
        Preferences.saveUserToken("");
    }

    /**
     * 清除账户注销数据
     */
    private void clearUserData() {
        new RecommendDao(context).clear();                        // 清除推荐信息
        // The user id is passed as a string by concatenating it with an empty string.
        AccountDao.getInstance(context).removeAccount("" + AppApplication.currentUser.getUserId(), 1);   // 清除登陆信息
        AppConfig.isLogin = false;
        new AttentionDao(context).deleteAll(AppApplication.currentUser.getUserId());
        AppApplication.pageStats.clear();
    }

    /**
     * 清除回话信息
     */
    private void resetSession() {
        // reset statistics
        AppConfig.newMessageCount = 0;
        // Every new-item counter and the login count and balance are set to 0.
        AppConfig.newCommentCount = 0;
        AppConfig.newPraiseCount = 0;
        AppConfig.newFansCount = 0;
        AppConfig.newAtCount = 0;
        AppConfig.newNoticeCount = 0;
        AppConfig.newGroupCount = 0;
        AppConfig.loginCount = 0;
        AppConfig.newFriendCount = 0;
        AppConfig.newVisitorCount = 0;
        AppConfig.accountMoney = 0;
        // clear status

        if (AudioPlayService.playState == 1) {
            // Playback is ended only when playState is 1; the playlist index and current audio are
            // reset either way.
            AppApplication.playService.endPlayAudio();
        }
        AudioPlayService.playing_sequence_playlist = -1;
        AudioPlayService.playIngUrl = null;
        AudioPlayService.playIngAudio = null;
        // 执行游客登录
        SocketManager.getInstance(context).anonymousLogin(new OnMinaCallBackInterface() {
            @Override
            public void loading() {
            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                Logger2.info("登出后匿名登录成功", new Object[0]);

            }

            @Override
            public void failed(int i) {
                // Code 301 triggers one more anonymous login; any other code, or a second failure,
                // is only logged.
                if (i == 301) {
                    SocketManager.getInstance(context).anonymousLogin(new OnMinaCallBackInterface() {
                        @Override
                        public void loading() {
                        }

                        @Override
                        public void success(MsgCmdVo msgCmdVo) {
                            Logger2.info("登出后匿名登录成功", new Object[0]);

                        }

                        @Override
                        public void failed(int i) {
                            Logger2.error("登出后匿名登录失败-->" + i);
                        }
                    });
                } else {
                    Logger2.error("登出后匿名登录失败-->" + i);
                }
            }
        });

        // Set right after the anonymous login is started, without waiting for its result.
        AppConfig.isLogin = false;
        SocketManager.onLogin = false;
        // 恢复默认用户对象
        UserInfo2 info2 = new UserInfo2();
        // A user id of 0 is what logout2 treats as signed out.
        info2.setUserId(0L);
        AppApplication.currentUser = info2;
        app.onUserChanged();

        // The listener may be null, in which case logout finishes silently.
        if (listener != null) {
            listener.onSuccess();
        }
    }

    /**
     * Code 0 clears the stored alias; code 6002 resends the unbind request until retryCount
     * reaches 2, after which the failure is only logged; other codes are ignored.
     */
    private TagAliasCallback aliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    AppApplication.currentUser.setPushAlias("");
                    Logger2.info("解除推送成功!", new Object[0]);
                    break;
                case 6002:
                    if (LogoutModel.this.retryCount < 2) {
                        JPushInterface.setAliasAndTags(context, "", null, aliasCallback);
                        LogoutModel.this.retryCount++;
                    } else {
                        Logger2.error("解除推送失败-->" + code);//多次后解除推送失败，会话已在登出时重置
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void removeShareAccounts(Context context) {

        // Each of QZone, Sina Weibo and WeChat is cleared only if it is present and valid; any
        // exception ends the removal without a report.
        try {
            Platform platform = ShareSDK.getPlatform(context, QZone.NAME);
            // 移除缓存信息
            if (platform != null && platform.isValid()) {
                platform.removeAccount(true);
            }
            platform = ShareSDK.getPlatform(context, SinaWeibo.NAME);
            // 移除缓存信息
            if (platform != null && platform.isValid()) {
                platform.removeAccount(true);
            }

            platform = ShareSDK.getPlatform(context, Wechat.NAME);
            // 移除缓存信息
            if (platform != null && platform.isValid()) {
                platform.removeAccount(true);
            }

            // Also asks ShareSDK to remove cookies on the next authorization.
            ShareSDK.removeCookieOnAuthorize(true);
        } catch (Exception e) {
        }
    }

}
