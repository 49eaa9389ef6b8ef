/*
 * Logs the current user out and returns the app to an anonymous, logged-out state.
 * sendLoginOutRequest clears cached data, tells the server over the socket, removes social-login
 * authorizations, unbinds the push alias and clears the badge. It then resets local state and
 * signs out of the IM service. loginOutInit does the local reset on both paths: it zeroes unread
 * counters, clears playback, starts an anonymous socket login, installs a user with id 0 and
 * closes activities before notifying the delegate.
 */
package com.galvivan.models.common;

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
import com.galvivan.bean.Consumer;
import com.galvivan.bean.UserInfo2;
import com.galvivan.db.AlbumRecommendDao;
import com.galvivan.db.ConsumerDao;
import com.galvivan.db.JsonDao;
import com.galvivan.library.utils.LogUtil;
import com.galvivan.models.common.interfaces.LogOutInterface;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.service.AudioPlayService;
import com.galvivan.util.AppConfig;
import com.galvivan.util.BasicUtil;

import java.util.Set;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * 退出登录类
 *
 */

public class LogOutModel {

    private LogOutInterface loginOutImpl;
    private Context context;

    public LogOutModel(Context con, LogOutInterface delegate) {
        context = con;
        loginOutImpl = delegate;
        // Needed by loginOutInit, which calls exitActivity on the application.
        appApplication = (AppApplication) con.getApplicationContext();
    }

    private AppApplication appApplication;

    /**
     * 发送登出参数
     */
    public void sendLoginOutRequest() {
        // When not logged in, or already on the guest id 0, only the local reset runs and the
        // server and third-party steps are skipped.
        if (!AppConfig.isLogin || 0 == AppApplication.consumer.getUserId()) {
            loginOutInit();
            return;
        }
//        清空相关数据Dao
        deleteBoldDao();

        // The server logout result is ignored, and the local steps below run without waiting for
        // it.
        SocketManager.getInstance(context).logoutSocket(new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msg) {

            }

            @Override
            public void failed(int respCode) {
            }
        });

        removeAuthorize(context);
//      登出操作，消息推送解绑
        if (0 != AppApplication.consumer.getUserId()) {
            // The alias is cleared only when a push registration id was stored; mAliasCallback
            // clears that id once unbinding succeeds.
            if (AppApplication.consumer.getJpushSetSuccessID() == null || AppApplication.consumer.getJpushSetSuccessID().length() == 0) {
            } else {
                try {
                    JPushInterface.setAliasAndTags(context, "", null, mAliasCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        //小红点数字恢复初始
        ShortcutBadger.removeCount(AppApplication.context);

        // Runs after deleteBoldDao has used the real user id, because loginOutInit replaces the
        // user with id 0.
        loginOutInit();
        doImLogout();
    }

    //网易云信登出
    private void doImLogout() {
        // Clears the cached IM account and stored token before the IM logout call.
        removeLoginState();
        NIMClient.getService(AuthService.class).logout();
    }

    /**
     * 清除登录信息
     */
    private void removeLoginState() {
        NimCache.clear();
        Preferences.saveUserToken("");
    }


    /**
     * 清空相关数据Dao
     */
    private void deleteBoldDao() {
        //推荐专辑缓存数据删除
        AlbumRecommendDao albumRecommendDao = new AlbumRecommendDao(context);
        albumRecommendDao.deleteAlbum();

        //数据库 登出状态 更改
        ConsumerDao consumerDao = ConsumerDao.getInstance(context);
        // The user id is read here before loginOutInit swaps in the guest user, which is why this
        // method runs first in sendLoginOutRequest.
        String userId = AppApplication.consumer.getUserId() + "";
        consumerDao.updateIsNeedLogin(userId, 1);
        //主页联网状态更改
        AppConfig.isLogin = false;
        //Json缓存删除
        JsonDao jsonDao = new JsonDao(context);
        jsonDao.deleteJson();
        //设备列表清除
        AppApplication.hardwareList.clear();
    }

    /**
     * 登出完成后所有的操作
     */
    private void loginOutInit() {
        // Resets every unread and new-activity counter so a guest session starts with no badges.
        BasicUtil.trends_friend_has_dynamic = 0;
        BasicUtil.trends_group_has_dynamic = 0;
        BasicUtil.trends_subscribe_has_dynamic = 0;

        BasicUtil.message_private_letter_has_dynamic = 0;
        BasicUtil.message_new_friend_has_dynamic = 0;
        BasicUtil.message_related_to_me_has_dynamic = 0;
        BasicUtil.message_notification_has_dynamic = 0;
        BasicUtil.message_mine_has_fans = 0;
        BasicUtil.message_radio_has_dynamic = 0;
        //清除登录后产生的播放信息
        if (AudioPlayService.playState == 1) {
            AppApplication.mediaPlayer.endPlayAudio();
        }

        // Playback is stopped only when playState is 1; the playlist position and current track
        // are cleared either way.
        AudioPlayService.playing_sequence_playlist = -1;
        AudioPlayService.playIngUrl = null;
        AudioPlayService.playIngAudio = null;

        //发起匿名登录
        SocketManager.getInstance(context).anonymousLogin(new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msg) {
                LogUtil.d("登出后匿名登录成功");
            }

            @Override
            public void failed(int respCode) {
                // Response code 301 gets exactly one more anonymous login attempt. Any other code,
                // or a second failure, is only logged.
                if (respCode == 301) {
                    SocketManager.getInstance(context).anonymousLogin(new OnMinaCallBackInterface() {
                        @Override
                        public void loading() {

                        }

                        @Override
                        public void success(MsgCmdVo msg) {
                            LogUtil.d("登出后匿名登录成功");
                        }

                        @Override
                        public void failed(int respCode) {
                            LogUtil.e("登出后匿名登录失败-->" + respCode);
                        }

                    });
                } else {
                    LogUtil.e("登出后匿名登录失败-->" + respCode);
                }
            }
        });
        // The logged-out flags and guest user are set right away, without waiting for the
        // anonymous login result, and loginOutSucceed is also called before that result arrives.
        AppConfig.isLogin = false;
        SocketManager.onLogin = false;
        //恢复成未登录账号
        UserInfo2 consumer = new UserInfo2();
        consumer.setUserId(0L);
        // Guest state is a new UserInfo2 with user id 0, the same value sendLoginOutRequest treats
        // as not logged in.
        AppApplication.setUser(consumer);
        appApplication.exitActivity();
        loginOutImpl.loginOutSucceed();
    }

    //解绑极光推送回调处理
    private int tryTagAliasCount = 0;
    /**
     * Code 0 clears the stored push id. Code 6002 retries the unbind with this same callback while
     * tryTagAliasCount, which is per instance and never reset, is below 2; counts 0 and 1 retry,
     * and at 2 the failure is logged. Other codes are ignored.
     */
    private TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0: {
                    AppApplication.consumer.setJpushSetSuccessID("");
                    LogUtil.d("解除推送成功!");
                    break;
                }
                case 6002: {
                    if (tryTagAliasCount < 2) {
                        JPushInterface.setAliasAndTags(context, "", null, mAliasCallback);
                        tryTagAliasCount++;
                    } else {
                        LogUtil.e("解除推送失败-->" + code);
                    }
                    break;
                }
                default: {

                    break;
                }
            }
        }

    };


    /**
     * Removes stored accounts for the QZone, SinaWeibo and Wechat platforms when each is valid,
     * then clears authorization cookies. Any exception is discarded so logout carries on.
     */
    private void removeAuthorize(Context con) {
        try {
            Platform qZone = ShareSDK.getPlatform(con, QZone.NAME);
            if (qZone != null && qZone.isValid()) {
                qZone.removeAccount(true);
            }
            Platform sinaWeibo = ShareSDK.getPlatform(con, SinaWeibo.NAME);
            if (sinaWeibo != null && sinaWeibo.isValid()) {
                sinaWeibo.removeAccount(true);
            }
            Platform wx = ShareSDK.getPlatform(con, Wechat.NAME);
            if (wx != null && wx.isValid()) {
                wx.removeAccount(true);
            }
            ShareSDK.removeCookieOnAuthorize(true);
        } catch (Exception e) {
        }
    }
}
