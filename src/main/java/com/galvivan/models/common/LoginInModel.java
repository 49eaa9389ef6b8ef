/*
 * Drives login for a native account (phone number, email or other name) or a Sina Weibo, QQ or
 * WeChat account, and reports the outcome to a LoginInInterface. Native logins go straight to
 * SocketManager.loginSocket. Third-party logins first ask ShareSDK for the user profile, which
 * arrives in onComplete and is posted through UIHandler to handleMessage; only then does the
 * socket login start. The socket answer lands in success or failed, which fill and save
 * AppApplication.consumer. When the stored update time is older than the stored interval, the code
 * then fetches the user's id lists, prunes local tables and loads friend and follow lists. The
 * loginRequestState flag blocks a second login start until a result or an error clears it.
 */
package com.galvivan.models.common;

import Jjd.messagePush.vo.account.req.IdArrayReq;
import Jjd.messagePush.vo.account.resp.IdArrayResp;
import Jjd.messagePush.vo.account.resp.LoginResp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.mob.tools.utils.UIHandler;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.Consumer;
import com.galvivan.db.AttentionDao;
import com.galvivan.db.CacheControllerDao;
import com.galvivan.db.CollectVoiceDao;
import com.galvivan.db.ConsumerDao;
import com.galvivan.db.FriendDao;
import com.galvivan.db.ReleaseVoiceDao;
import com.galvivan.library.utils.LogUtil;
import com.galvivan.library.utils.PhoneNumUtil;
import com.galvivan.models.common.interfaces.LoginInInterface;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.MinaManager;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.thread.GetFollowListThread;
import com.galvivan.thread.GetFriendListThread;
import com.galvivan.util.AppConfig;
import com.galvivan.util.BasicUtil;
import com.galvivan.util.StringTools;
import com.galvivan.util.TimeUtils;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginInModel implements PlatformActionListener, Handler.Callback, OnMinaCallBackInterface {

    /**
     * Shared by the login answer and the id-list answer, both of which insert
     * AppApplication.consumer through it.
     */
    private ConsumerDao consumerDao;
    // 数据版本信息dao
    private CacheControllerDao controllerDao;
    // 上下文对象
    private Context context;
    // 界面接口实现类
    private LoginInInterface loginModelInterfaceImpl;
    // 用户类型
    private int user_from;
    // 登录账号
    private String userName;
    // 登录密码
    private String pwd;
    // 第三方标记号
    private String sign;
    // 昵称
    private String nickName;
    // 第三方头像地址
    private String avatarUrl;
    //注册渠道
    private String reg_channel;
    // 防止重复发起登录请求的标记位
    private boolean loginRequestState;

    // 获取id列表失败的次数
    private int position;

    // 第三方授权结果消息
    private final int MSG_AUTH_CANCEL = 6;
    /**
     * These what-codes never leave this object: the platform callbacks send them through
     * UIHandler, and handleMessage turns them into loginFail codes or the socket login.
     */
    private final int MSG_AUTH_ERROR = 7;
    private final int MSG_AUTH_COMPLETE = 8;
    private final int MSG_NO_WECHATACTION = 10;

    /**
     * init runs at once, so the DAOs and reg_channel are ready before any login method is called.
     */
    public LoginInModel(Context context, LoginInInterface loginModelInterfaceImpl) {
        this.context = context;
        this.loginModelInterfaceImpl = loginModelInterfaceImpl;
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        try {
            // A failure to start ShareSDK is only printed; construction carries on and the DAOs
            // are still set up.
            ShareSDK.initSDK(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        consumerDao = ConsumerDao.getInstance(context);
        controllerDao = CacheControllerDao.getInstance(context);
        // The channel name is sent only with third-party logins; native logins pass null in its
        // place.
        reg_channel = BasicUtil.getChannelNameFromXML(context);
    }

    /**
     * 返回最近登陆的本地账号
     *
     * @return
     */
    public String getLastNativeAccountLoginName() {
        // Only login types 0, 4 and 5 come from getDivisionUserFrom for typed-in names, so only
        // those return a stored name; Weibo, QQ and WeChat logins (1 to 3) yield "".
        Consumer consumer = consumerDao.getLastLoginUserInfo();
        if (consumer.getLoginType() == 0 || consumer.getLoginType() == 4 || consumer.getLoginType() == 5) {
            return consumer.getUserName();
        } else {
            return "";
        }
    }

    /**
     * 使用本地账号登陆
     *
     * @param userName
     * @param pwd
     */
    public void loginFromNativeAccount(String userName, String pwd) throws Exception {
        // A null name or password throws before the flag is checked, so it also throws while
        // another login is pending.
        if (userName == null || pwd == null) {
            throw new Exception("userName和pwd 不能为空");
        }
        if (loginRequestState) {
            return;
        }
        // The name's format picks the login type that is sent to the server and later stored with
        // the consumer.
        user_from = getDivisionUserFrom(userName);
        this.userName = userName;
        this.pwd = pwd;

        startNativeAccountLogin(user_from, userName, pwd);
        // The flag is raised after the request is handed to SocketManager and is cleared in
        // success or failed.
        loginRequestState = true;
    }

    /**
     * 使用新浪微博登陆
     */
    public void loginFromSinaWeibo() {
        if (loginRequestState) {
            return;
        }
        // Until the platform answers, the flag stays false; it is raised in handleMessage only
        // when the socket login actually starts.
        user_from = 1;
        authorize(new SinaWeibo(context));
    }

    /**
     * 使用QQ账号登陆
     */
    public void loginFromQQ() {
        if (loginRequestState) {
            return;
        }
        user_from = 2;
        authorize(new QZone(context));
    }

    // 使用微信账号登陆
    public void loginFromWechat() {
        if (loginRequestState) {
            return;
        }
        user_from = 3;
        authorize(new Wechat(context));
    }

    /**
     * 对选择的平台进行授权
     *
     * @param plat
     */
    private void authorize(Platform plat) {
        plat.setPlatformActionListener(this);
        // SSO is switched off, and showUser(null) asks for the signed-in user's profile, which
        // comes back in onComplete, onError or onCancel.
        plat.SSOSetting(false);
        plat.showUser(null); //获取用户资料
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
        // Other actions are ignored. sign and user_from are taken from the platform that answered:
        // WeChat uses the unionid entry of its db, the others use getUserId, and QQ maps to 2
        // while any other name maps to 1.
        if (action == Platform.ACTION_USER_INFOR) {
            if (Wechat.NAME.equals(platform.getName())) {
                sign = platform.getDb().get("unionid");
                user_from = 3;
            } else {
                sign = platform.getDb().getUserId();
                if (QZone.NAME.equals(platform.getName())) {
                    user_from = 2;
                } else {
                    user_from = 1;
                }
            }
            avatarUrl = platform.getDb().getUserIcon();
            nickName = platform.getDb().getUserName();
            // The profile is posted as MSG_AUTH_COMPLETE so that handleMessage starts the socket
            // login through this Handler.Callback.
            UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        loginRequestState = false;
        // A user-info error from a platform named "Wechataction" gets its own message, but
        // handleMessage maps it to failure code 3, the same code as any other authorization error.
        if ("Wechataction".equals(platform.getName()) && action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_NO_WECHATACTION, this);
            return;
        }
        UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
    }

    @Override
    public void onCancel(Platform platform, int action) {
        loginRequestState = false;
        UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
    }


    /**
     * 开始本地账号登陆
     */
    private void startNativeAccountLogin(int userFrom, String userName, String pwd) {
        // Both login paths call setPasswordError(true) before loginSocket and pass this object as
        // the callback, so success and failed below handle both kinds of answer.
        SocketManager.getInstance(context).setPasswordError(true);
        SocketManager.getInstance(context).loginSocket(userFrom, userName, pwd, null, null, true, null, this);
    }

    /**
     * 授权登陆
     *
     * @param userFrom  用户标记
     * @param sign      第三方人员标识
     * @param nickName  昵称
     * @param avatarUrl 头像
     */
    private void startOtherAuthorizeLogin(int userFrom, String sign, String nickName, String avatarUrl) {
        SocketManager.getInstance(context).setPasswordError(true);
        // The third-party sign goes in the user-name slot with a null password, along with the
        // nickname, avatar and registration channel.
        SocketManager.getInstance(context).loginSocket(userFrom, sign, null, nickName, avatarUrl, true, reg_channel, this);
    }

    /**
     * 分析用户来源类型是手机、邮箱还是其他账号
     */
    private int getDivisionUserFrom(String userName) {
        int userFrom;
        // 若为手机号
        if (PhoneNumUtil.isPhoneNum(userName)) {
            userFrom = 4;
        } else {
            // 邮箱验证规则
            String emailStr = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
            Pattern emailPat = Pattern.compile(emailStr);
            Matcher emailMatcher = emailPat.matcher(userName);
            if (emailMatcher.matches()) {
                userFrom = 0;
            } else {
                userFrom = 5;
            }
        }
        return userFrom;
    }

    /**
     * 保存用户信息到数据库
     */
    private void saveMessage() {
        // Writes whatever AppApplication.consumer holds at this moment, so success fills it before
        // calling here.
        consumerDao.insert(AppApplication.consumer);
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case MSG_AUTH_CANCEL:
                loginModelInterfaceImpl.loginFail(4);
                break;
            case MSG_AUTH_ERROR:
                loginModelInterfaceImpl.loginFail(3);
                break;
            case MSG_AUTH_COMPLETE:
                // 仅第三方账号(新浪微博、QQ、微信)走授权登陆
                if (user_from == 1 || user_from == 2 || user_from == 3) {
                    startOtherAuthorizeLogin(user_from, sign, nickName, avatarUrl);
                    loginRequestState = true;
                }
                break;
            case MSG_NO_WECHATACTION:
                loginModelInterfaceImpl.loginFail(3);
                break;
        }
        return false;
    }

    /**
     * 释放资源
     */
    public void release() {
        // Only the context reference is dropped. Any later call that reaches SocketManager or the
        // DAOs uses this null context.
        context = null;
    }

    //获取用户的各项id列表
    private void getSevenIdArrays(long userId, int lastReqTime) {
        // Every caller passes 0, which is widened to long as lastUpdTime.
        IdArrayReq req = new IdArrayReq.Builder()
                .userId(userId)
                .lastUdpTime((long) lastReqTime)
                .build();
        SocketManager.getInstance(context).sendRequest(-268308456, req.toByteArray(), new OnMinaCallBackInterface() {
                    @Override
                    public void loading() {

                    }

                    @SuppressWarnings("all")
                    @Override
                    public void success(MsgCmdVo msg) {
                        try {
                            Consumer consumer = AppApplication.consumer;
                            // The answer replaces eight id lists on the consumer. Each list is
                            // turned into one string, then the consumer is inserted again and the
                            // "user" update time takes the server's thisUpdtime.
                            IdArrayResp idArrayResp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), IdArrayResp.class);
                            consumer.setAttentionUserIdArray(StringTools.idListToString(idArrayResp.result.attentionUserIdArray));
                            consumer.setGroupIdArray(StringTools.idListToString(idArrayResp.result.groupIdArray));
                            consumer.setCollectVoiceIdArray(StringTools.idListToString(idArrayResp.result.collectVoiceIdArray));
                            consumer.setFriendUserIdArray(StringTools.idListToString(idArrayResp.result.friendUserIdArray));
                            consumer.setRecommendAlbumIdArray(StringTools.idListToString(idArrayResp.result.recommendAlbumidArray));
                            consumer.setReleaseVoiceIdArray(StringTools.idListToString(idArrayResp.result.releaseVoiceIdArray));
                            consumer.setSubscribeAlbumIdArray(StringTools.idListToString(idArrayResp.result.subscribeAlbumIdArray));
                            consumer.setCollectIdArray(StringTools.idListToString(idArrayResp.result.favoritesIdArray));
                            consumerDao.insert(consumer);
                            long lastUpdTime = idArrayResp.result.thisUpdtime;
                            /**
                             * 更新最后一次更新时间
                             */
                            controllerDao.updateUpdateTime("user", lastUpdTime);
                            /**
                             * 开始初始化好友列表和关注列表
                             */
                            SharedPreferences sp = context.getSharedPreferences("galvivan", Context.MODE_PRIVATE);
                            // The key is the user id plus a suffix, e.g. user 42 reads
                            // "42friendInited", so each account on the device is set up once.
                            boolean friendInited = sp.getBoolean(AppApplication.consumer.getUserId() + "friendInited", false);
                            if (friendInited == false) {
                                List<Long> friendIdArray = StringTools.stringToIdList(AppApplication.consumer.getFriendUserIdArray());
                                if (friendIdArray != null && !friendIdArray.isEmpty()) {
                                    GetFriendListThread getFriendListThread = new GetFriendListThread(context, mHandler, 0,
                                            friendIdArray);
                                    // run() executes the friend fetch on this thread, and mHandler
                                    // is handed over for its result. The follow fetch below uses
                                    // start() and gets no handler.
                                    getFriendListThread.run();
                                } else {
                                    // With no friends to load, the user is marked done and success
                                    // is reported at once.
                                    SharedPreferences.Editor editor = sp.edit();
                                    editor.putBoolean(AppApplication.consumer.getUserId() + "friendInited", true);
                                    editor.apply();
                                    loginModelInterfaceImpl.loginSucceed();
                                }
                            } else {
                                loginModelInterfaceImpl.loginSucceed();
                            }

                            // The follow setup is independent of the friend branch and never
                            // reports login success itself.
                            boolean followInited = sp.getBoolean(AppApplication.consumer.getUserId() + "followInited", false);
                            if (followInited == false) {
                                List<Long> followIdArray = StringTools.stringToIdList(AppApplication.consumer.getAttentionUserIdArray());
                                if (followIdArray != null && !followIdArray.isEmpty()) {
                                    GetFollowListThread getFollowListThread = new GetFollowListThread(context, null, 0,
                                            followIdArray);
                                    getFollowListThread.start();
                                } else {
                                    SharedPreferences.Editor editor = sp.edit();
                                    editor.putBoolean(AppApplication.consumer.getUserId() + "followInited", true);
                                    editor.apply();
                                }
                            }
                            // Local rows are pruned only after the new id lists have been saved.
                            deleteDbExtra(consumer);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // If the answer cannot be parsed, login is still reported as
                            // succeeded, and no lists are synced.
                            loginModelInterfaceImpl.loginSucceed();
                        }
                    }

                    @Override
                    public void failed(int respCode) {
                        LogUtil.e("Consumer初始化错误--" + respCode);
                        // success resets position to 0 before the first request. The first failure
                        // makes it 1 and retries once; a second failure reports login success
                        // without id lists.
                        position++;
                        // 失败后仅重试一次
                        if (position == 1) {
                            getSevenIdArrays(AppApplication.consumer.getUserId(), 0);
                        } else {
                            loginModelInterfaceImpl.loginSucceed();
                        }
                    }
                }
        );
    }

    /**
     * 这里需要处理id在本地多余的数据
     */
    private void deleteDbExtra(Consumer consumer) {
        //处理发布的声音
        ReleaseVoiceDao releaseVoiceDao = new ReleaseVoiceDao(context);
        // For each of the four kinds, the server id string and the local ids for this user go to
        // getExtraIds, and every id it returns is deleted. Collected voices are deleted in one
        // batch call, the others one id at a time.
        List<Long> releaseidArray = StringTools.stringToIdList(consumer.getReleaseVoiceIdArray());
        List<Long> dbReleaseArray = releaseVoiceDao.selectVoiceIds(consumer.getUserId());
        List<Long> allDbReleaseList = BasicUtil.getExtraIds(releaseidArray, dbReleaseArray);
        if (allDbReleaseList != null && !allDbReleaseList.isEmpty()) {
            for (Long voiceId : allDbReleaseList) {
                releaseVoiceDao.deleteVoice(consumer.getUserId(), voiceId);
            }
        }
        //处理好友
        FriendDao friendDao = new FriendDao(context);
        List<Long> friendIdArray = StringTools.stringToIdList(consumer.getFriendUserIdArray());
        List<Long> dbFriendArray = friendDao.selectFriendIds(consumer.getUserId());
        List<Long> allDbFriendsList = BasicUtil.getExtraIds(friendIdArray, dbFriendArray);
        if (allDbFriendsList != null && !allDbFriendsList.isEmpty()) {
            for (Long friendId : allDbFriendsList) {
                friendDao.deleteFriend(consumer.getUserId(), friendId);
            }
        }
        //删除关注列表多余数据
        AttentionDao attentionDao = new AttentionDao(context);
        List<Long> followIdArray = StringTools.stringToIdList(consumer.getAttentionUserIdArray());
        List<Long> dbFollowArray = attentionDao.selectAttentionIds(consumer.getUserId());
        List<Long> allDbFollowsList = BasicUtil.getExtraIds(followIdArray, dbFollowArray);
        if (allDbFollowsList != null && !allDbFollowsList.isEmpty()) {
            for (Long followId : allDbFollowsList) {
                attentionDao.deleteAttention(consumer.getUserId(), followId);
            }
        }
        //收藏声音多余数据
        CollectVoiceDao collectVoiceDao = new CollectVoiceDao(context);
        List<Long> collectIdArray = StringTools.stringToIdList(consumer.getCollectVoiceIdArray());
        List<Long> dbCollectArray = collectVoiceDao.selectVoiceIds(consumer.getUserId());
        List<Long> allDbcollectList = BasicUtil.getExtraIds(collectIdArray, dbCollectArray);
        if (allDbcollectList != null && ! allDbcollectList.isEmpty()){
            collectVoiceDao.deleteVoice(consumer.getUserId(), allDbcollectList);
        }
    }

    /**
     * The same what-code that mHandler turns into a success report.
     */
    private final static int UPDATE_VIEW = 400;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 更新UI界面
                case UPDATE_VIEW:
                    loginModelInterfaceImpl.loginSucceed();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    @Override
    public void loading() {

    }

    @SuppressWarnings("all")
    @Override
    public void success(MsgCmdVo msg) {
        try {
            // Answers from both native and third-party logins are parsed here. State 129 or 130
            // counts as a login, and any other state is checked bit by bit below.
            LoginResp loginResp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), LoginResp.class);
            LogUtil.d("LoginResp+" + loginResp);
            SocketManager.onLogin = false;
            if (loginResp.state == 129 || loginResp.state == 130) {
                // The server uuid is kept on IoHandler and in the Mina session, and the global
                // login flags are raised before the consumer is filled.
                IoHandler.uuid = UUID.fromString(loginResp.uuid);
                // 将IUUId保存在session中
                MinaManager.session.setAttribute("uid", IoHandler.uuid);
                AppConfig.isLogin = true;
                BasicUtil.LOGIN_HAND = true;
                if (loginResp.result != null) {
                    AppApplication.consumer.setUserId(loginResp.result.userId);
                    AppApplication.consumer.setNickname(loginResp.result.nickname);
                    AppApplication.consumer.setAvatar(BasicUtil.getPictureAddress(loginResp.result.avatar));

                    // isThirdPartRegist is copied only when present; every other result field is
                    // copied as given.
                    if (loginResp.result.isThirdPartRegist != null) {
                        AppApplication.consumer.setThirdPartRegist(loginResp.result.isThirdPartRegist);
                    }
                    AppApplication.consumer.setVoiceCount(loginResp.result.voiceCount);
                    AppApplication.consumer.setFriendCount(loginResp.result.friendCount);
                    AppApplication.consumer.setFollowCount(loginResp.result.followCount);
                    AppApplication.consumer.setFollowerCount(loginResp.result.followerCount);
                    AppApplication.consumer.setSignature(loginResp.result.signature);
                    AppApplication.consumer.setBindMobile(loginResp.result.bindMobile);
                    AppApplication.consumer.setLevel(loginResp.result.level);

                }
                // 存储账户
                if (user_from == 0 || user_from == 4 || user_from == 5) {
                    AppApplication.consumer.setPassword(pwd);
                    AppApplication.consumer.setUserName(userName);
                } else {
                    AppApplication.consumer.setUserName(sign);
                }
                AppApplication.consumer.setLoginType(user_from);
                // 获取当前时间
                Date date = new Date();
                // Whole seconds since the epoch, narrowed to int.
                int time = (int) (date.getTime() / 1000);
                AppApplication.consumer.setUpdateTime(time);

                // 保存 单次登录信息
                saveMessage();
                //判断此次登陆时间和上次登录时间,决定是否更新总数
                long lastUpdTime = Long.parseLong(controllerDao.getUpdateTime("user")) * 1000;
                long diffTime = TimeUtils.timeDiff(new Date(lastUpdTime), new Date());
                long interval = controllerDao.getInterval("user");
                position = 0;
                if (diffTime > interval) {
                    getSevenIdArrays(AppApplication.consumer.getUserId(), 0);
                } else {
                    loginModelInterfaceImpl.loginSucceed();
                }
            } else if ((loginResp.state & 0x10L) != 0) {
                loginModelInterfaceImpl.loginFail(1);
            } else if ((loginResp.state & 0x20L) != 0) {
                loginModelInterfaceImpl.loginFail(2);
            } else if ((loginResp.state & 0x40L) != 0) {
                loginModelInterfaceImpl.loginFail(6);
            } else {
                loginModelInterfaceImpl.loginFail(404);
            }
        } catch (IOException e) {
            e.printStackTrace();
            loginModelInterfaceImpl.loginFail(404);
        }
        // Reached on every path, including a parse error, so the next login can start.
        loginRequestState = false;
    }

    @Override
    public void failed(int respCode) {
        loginRequestState = false;
        loginModelInterfaceImpl.loginFail(respCode);
        // Clears the flags that success would have set, so nothing is left marked as logged in.
        AppConfig.isLogin = false;
        SocketManager.onLogin = false;
        LogUtil.e("login登陆失败---" + respCode);
    }
}
