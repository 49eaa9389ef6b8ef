/*
 * Signs a user in over the app's long-lived socket, either with an account and password or with a
 * Sina Weibo, QQ Zone or WeChat identity obtained through ShareSDK. Third-party results arrive in
 * onComplete, onError and onCancel, which post message codes through UIHandler to handleMessage,
 * and the completion code then sends the socket login. Both login paths register this object as
 * the socket callback, so success parses the LoginResp, fills the shared
 * AppApplication.currentUser and saves it. When the last stored user sync is older than the
 * configured interval, syncIdArrays fetches the user's id lists and prunes local caches before
 * success is reported. The loginInProgress flag makes new login calls do nothing from the moment a
 * socket login is sent until the socket answers.
 */
package com.galvivan.models.publish;

import Jjd.messagePush.vo.account.req.IdArrayReq;
import Jjd.messagePush.vo.account.resp.IdArrayResp;
import Jjd.messagePush.vo.account.resp.LoginResp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.mob.tools.utils.UIHandler;
import com.galvivan.application.AppApplication;
import com.galvivan.db.AccountDao;
import com.galvivan.db.ConfigStore;
import com.galvivan.db.FollowDatabase;
import com.galvivan.dao.FriendDao;
import com.galvivan.db.PublishedVoiceDao;
import com.galvivan.db.FavoriteVoiceRecordDao;
import com.galvivan.entity.GroupInfo;
import com.galvivan.bean.UserInfo2;
import com.galvivan.library.log.Logger2;
import com.galvivan.library.util.PhoneUtils;
import com.galvivan.models.group.GroupListModel;
import com.galvivan.models.callback.MessageListCallback;
import com.galvivan.models.live.LiveUserListModel;
import com.galvivan.models.publish.callback.LoginCallback;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.MinaManager;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.task.SerialFetcher;
import com.galvivan.task.UserInfoFetchTask;
import com.galvivan.util.AppConfig;
import com.galvivan.util.StringUtils;
import com.galvivan.util.TimeUtil;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 登陆模型
 */
public class LoginModel implements
        // 消息处理
        Handler.Callback,
        // 第三方回调
        PlatformActionListener,
        // 长连接回调
        OnMinaCallBackInterface {

    /**
     * Used for ShareSDK, the DAOs, SharedPreferences and SocketManager; detachContext sets it to
     * null.
     */
    private Context context;
    /**
     * Receives onLoginSuccess, or onLoginFailed with 1, 2 or 6 from response state bits, 3 for an
     * authorization error, 4 for a cancel, 404 for a parse failure or unmatched state, or the
     * socket's own failure code.
     */
    private LoginCallback listener;
    /**
     * Holds the last "user" sync time and the sync interval that success compares.
     */
    private ConfigStore syncStore;
    /**
     * Source of the last user for getToken, of the login count, and the store that saveUser writes
     * to.
     */
    private AccountDao userCache;
    // 登陆方式
    private int loginType;
    /**
     * Read once in init and sent only with third-party logins.
     */
    private String deviceId;
    /**
     * Set after a socket login request is sent and cleared in success, failed, onError and
     * onCancel; while true, login and the three platform methods do nothing.
     */
    private boolean loginInProgress;
    // 等待登陆确认
    private String userNickname;
    /**
     * userIcon, userNickname and unionId are filled by onComplete from the platform's stored data
     * and passed to loginWithThirdParty; on success unionId becomes the stored account for login
     * types 1 to 3.
     */
    private String userIcon;
    private String unionId;

    // 账户登陆密码
    private String userName;
    /**
     * Kept until success so it can be stored on currentUser for login types 0, 4 and 5.
     */
    private String password;

    /**
     * Counts failed syncIdArrays requests; success resets it to 0 before each sync so the first
     * failure retries once.
     */
    private int failCount;

    // 400 由 UserInfoFetchTask 发出
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 400 is the only code handled; it ends a login that waited on the friend info
            // fetch started in syncIdArrays.
            switch (msg.what) {
                case 400:
                    listener.onLoginSuccess();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public LoginModel(Context context, LoginCallback listener) {
        this.context = context;
        this.listener = listener;
        // Runs init at once, so ShareSDK and the DAOs are set up before any login method can be
        // called.
        init();
    }

    private void init() {
        try {
            // A failed ShareSDK init is only printed; construction goes on.
            ShareSDK.initSDK(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        userCache = AccountDao.getInstance(context);
        syncStore = ConfigStore.getInstance(context);
        deviceId = AppConfig.getDeviceId(context);

    }

    /**
     * 读取缓存token
     */
    public String getToken() {
        String token = "";
        UserInfo2 userInfo = userCache.getLastUser();
        // Only login types 0, 4 and 5 return the cached token; a last user of type 1, 2 or 3 gives
        // an empty string.
        if (userInfo.getLoginType() == 0 || userInfo.getLoginType() == 4
                || userInfo.getLoginType() == 5)
            token = userInfo.getToken();
        return token;
    }

    /**
     * 手机密码登陆
     *
     * @param userName 账号
     * @param pwd      密码
     */
    public void login(String userName, String pwd) throws Exception {
        // Both must be non-null, but empty strings pass and are sent as they are.
        if (userName == null || pwd == null)
            throw new Exception("userName和pwd 不能为空");
        // A call made while a login is pending is ignored without any callback.
        if (!loginInProgress) {
            loginType = checkAccountType(userName);
            this.userName = userName;
            password = pwd;
            // 本地不加密
            loginWithPassword(loginType, userName, pwd);
            loginInProgress = true;
        }
    }

    /**
     * 微博登陆
     */
    public void loginSina() {
        // The type set here is overwritten in onComplete from the platform name; loginInProgress
        // is only set once handleMessage sends the socket login.
        if (!loginInProgress) {
            loginType = 1;
            SinaWeibo sinaWeibo = new SinaWeibo(context);
            authorize(sinaWeibo);
        }
    }

    /**
     * QQ登陆
     */
    public void loginQZone() {
        if (!loginInProgress) {
            loginType = 2;
            QZone qZone = new QZone(context);
            authorize(qZone);
        }
    }

    /**
     * 微信登陆
     */
    public void loginWechat() {
        if (!loginInProgress) {
            loginType = 3;
            Wechat wechat = new Wechat(context);
            authorize(wechat);
        }
    }

    /**
     * 授权执行login操作
     *
     * @param platform platform
     */
    private void authorize(Platform platform) {
        // Routes the platform's result to onComplete, onError or onCancel on this object.
        platform.setPlatformActionListener(this);
        platform.SSOSetting(false);
        // Requesting the user's profile starts authorization, and the profile fields are read back
        // in onComplete.
        platform.showUser(null);
    }

    /**
     * 授权完成回调
     *
     * @param platform platrorm
     * @param i        status
     */
    @Override
    public void onComplete(Platform platform,
                           int i,
                           HashMap<String, Object> stringObjectHashMap) {
        // Only action code 8 is handled; any other completion is ignored and leaves
        // loginInProgress unchanged.
        if (i == 8) {
            Log.d("LoginInModel", "登录成功");
            // WeChat supplies its id from the stored "unionid" field, while other platforms use
            // their user id and are told apart by name, QZone giving 2 and any other giving 1.
            if (Wechat.NAME.equals(platform.getName())) {
                unionId = platform.getDb().get("unionid");
                loginType = 3;
            } else {
                unionId = platform.getDb().getUserId();
                if (QZone.NAME.equals(platform.getName())) {
                    loginType = 2;

                } else {
                    loginType = 1;
                }
            }
            userIcon = platform.getDb().getUserIcon();
            userNickname = platform.getDb().getUserName();
            // The socket login is not sent here; handleMessage does it when msgComplete arrives.
            UIHandler.sendEmptyMessage(msgComplete, this);
        }
    }

    /**
     * 授权异常回调
     *
     * @param platform platrorm
     * @param i        status
     * @param throwable throwable
     */
    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        // 发送异常信息
        loginInProgress = false;
        // The WeChat case posts its own code, but handleMessage maps it to failure code 3 like
        // msgError.
        if ("Wechataction".equals(platform.getName()) && i == 8) {
                UIHandler.sendEmptyMessage(msgWechatError, this);
        } else {
                UIHandler.sendEmptyMessage(msgError, this);
        }
    }

    /**
     * 取消授权操作
     *
     * @param platform platrorm
     * @param i        status
     */
    @Override
    public void onCancel(Platform platform, int i) {
        // Clears the flag so the user can start another login after backing out.
        loginInProgress = false;
        UIHandler.sendEmptyMessage(msgCancel, this);
    }

    /**
     * 账号密码登陆
     */
    private void loginWithPassword(int loginType, String userName, String userPwd) {
        SocketManager.getInstance(context).setPasswordError(true);
        // Password logins send the account text and password with no nickname, icon or device id,
        // and this object receives the reply.
        SocketManager.getInstance(context).loginSocket(loginType, userName, userPwd, null, null, true, null, this);
    }

    /**
     * 第三方登陆，不加密
     *
     * @param loginType 登陆方式
     * @param unionId    unionId
     * @param userNickname
     * @param userIcon
     */
    private void loginWithThirdParty(int loginType, String unionId, String userNickname, String userIcon) {
        Log.d("LoginInModel", userNickname + ":" + userIcon);
        SocketManager.getInstance(context).setPasswordError(true);
        // Third-party logins send the platform id in the account slot with a null password, plus
        // nickname, icon and device id.
        SocketManager.getInstance(context).loginSocket(loginType, unionId, null, userNickname, userIcon, true, deviceId, this);
    }

    /**
     * 根据是否是手机号码获取登陆方式
     *
     * @param loginType 账号
     * @return int
     */
    private int checkAccountType(String loginType) {
        int l;
        // The phone check runs first, so text that is both a phone number and a mail match is type
        // 4.
        if (PhoneUtils.isPhoneNumber(loginType)) {
            l = 4;
        } else {
            // Matches a local part of letters, digits, underscore, hyphen or dot, then either a
            // bracketed numeric prefix or dotted labels, and ends with 2 to 4 letters or 1 to 3
            // digits with an optional closing bracket; the pattern is compiled on every call.
            Pattern p = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@" +
                    "((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|" +
                    "(([a-zA-Z0-9\\-]+\\.)+))" +
                    "([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
            Matcher m = p.matcher(loginType);
            if (m.matches())//是邮箱
            {
                l = 0;
            } else {
                l = 5;
            }
        }
        return l;

    }

    /**
     * 保存用户信息到数据库
     */
    private void saveUserInfo() {
        // Persists the shared currentUser object after success has filled it.
        userCache.saveUser(AppApplication.currentUser);
    }

    /**
     * Codes posted through UIHandler by the ShareSDK callbacks and switched on in handleMessage.
     */
    private final int msgCancel = 6;
    private final int msgError = 7;
    private final int msgComplete = 8;
    private final int msgWechatError = 10;

    @Override
    public boolean handleMessage(Message msg) {
        // Cancel maps to failure 4, both error codes to failure 3, and completion sends the
        // third-party socket login.
        switch (msg.what) {
            case msgCancel: {
                this.listener.onLoginFailed(4);
                break;
            }
            case msgError: {
                this.listener.onLoginFailed(3);
                break;
            }
            case msgComplete: {
                // 第三方登陆，不加密
                if ((loginType == 1
                        || loginType == 2
                        || loginType == 3)) {
                    loginWithThirdParty(loginType, unionId, userNickname, userIcon);
                    loginInProgress = true;
                }
                break;
            }
            case msgWechatError:
                listener.onLoginFailed(3);
                break;
        }
        // Returning false leaves the message for any further handling by UIHandler.
        return false;
    }

    /**
     * Drops the Context; later SDK, DAO, preference and socket calls in this class read this
     * field.
     */
    public void detachContext(){
        this.context = null;
    }

    /**
     * Asks the server for the user's id arrays; lastUDPTime is 0 on both the call from success and
     * the retry.
     */
    private void syncIdArrays(long userId, final int lastUDPTime) {
        // 同步Account到本地
        IdArrayReq req = new IdArrayReq.Builder()
                .userId(userId)
                .lastUdpTime((long)lastUDPTime)
                .build();

        SocketManager.getInstance(context).sendRequest(-268308456, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                try {
                    // The reply replaces every id list string on the shared user before it is
                    // saved.
                    UserInfo2 currentUser = AppApplication.currentUser;
                    IdArrayResp idArrayResp = IoHandler.getInstance().wire.parseFrom(
                            msgCmdVo.getMsg(), IdArrayResp.class);

                    currentUser.setAttentionUserIds(StringUtils.joinLongs(idArrayResp.result.attentionUserIdArray));    //关注多个和它们的大v用逗号分隔开
                    currentUser.setGroupIds(StringUtils.joinLongs(idArrayResp.result.groupIdArray));        //群组Id
                    currentUser.setCollectVoiceIds(StringUtils.joinLongs(idArrayResp.result.collectVoiceIdArray)); //收藏声音音乐
                    currentUser.setFriendUserIds(StringUtils.joinLongs(idArrayResp.result.friendUserIdArray));
                    currentUser.setRecommendAlbumIds(StringUtils.joinLongs(idArrayResp.result.recommendAlbumidArray));
                    currentUser.setReleaseVoiceIds(StringUtils.joinLongs(idArrayResp.result.releaseVoiceIdArray));         //发布的声音集
                    currentUser.setSubscribeAlbumIds(StringUtils.joinLongs(idArrayResp.result.subscribeAlbumIdArray));
                    currentUser.setFavoriteIds(StringUtils.joinLongs(idArrayResp.result.favoritesIdArray));        //喜欢的声音集

                    userCache.saveUser(currentUser);

                    long thisUpdTime = idArrayResp.result.thisUpdtime;
                    // Stores the server's time so the next login's interval check measures from
                    // this sync.
                    syncStore.setUpdateTime("user", thisUpdTime);

                    // 获取头像等信息
                    SharedPreferences sp = context.getSharedPreferences("galvivan", Context.MODE_PRIVATE);
                    // Preference keys are the user id followed by a suffix, so user 42 reads
                    // "42friendInited".
                    boolean friendInited = sp.getBoolean(AppApplication.currentUser.getUserId() + "friendInited", false);
                    // On first sync per user, an empty friend list marks the flag and reports
                    // success at once; otherwise the friend fetch runs and its message 400 to the
                    // handler reports success.
                    if (!friendInited) {
                        List<Long> oldFriends = StringUtils.splitToLongList(AppApplication.currentUser.getFriendUserIds());    //获得好友ID集合
                        if (null == oldFriends || oldFriends.isEmpty()) {
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putBoolean(AppApplication.currentUser.getUserId() + "friendInited", true);
                            editor.apply();
                            listener.onLoginSuccess();
                        } else {
                            new UserInfoFetchTask(context, handler, 0, oldFriends, 0).fetch();        //实例化获取好友信息的方法
                        }
                    } else {
                        listener.onLoginSuccess();
                    }
                    // Follow data is fetched in the background with SerialFetcher and has no part
                    // in reporting success.
                    boolean followInited = sp.getBoolean(AppApplication.currentUser.getUserId() + "followInited", false);
                    if (!followInited) {
                        List<Long> oldFollows = StringUtils.splitToLongList(AppApplication.currentUser.getFollowUserIds());
                        if (null == oldFollows || oldFollows.isEmpty()) {
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putBoolean(AppApplication.currentUser.getUserId() + "followInited", true);
                            editor.apply();
                        } else {
                            SerialFetcher serialFetcher = new SerialFetcher(context, null, 0,
                                    oldFollows);
                            serialFetcher.start();
                        }
                    }

                    // A non-empty group list loads the first page of 20 groups with a callback
                    // that does nothing with the result.
                    boolean groupInited = sp.getBoolean(AppApplication.currentUser.getUserId() + "groupInited", false);
                    List<Long> oldGroups = StringUtils.splitToLongList(AppApplication.currentUser.getGroupIds());
                    if (!groupInited) {
                        if (null == oldGroups || oldGroups.isEmpty()) {
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putBoolean(AppApplication.currentUser.getUserId() + "groupInited", true);
                            editor.apply();
                        } else {
                            new GroupListModel(context).loadGroups(AppApplication.currentUser.getUserId(), 1, 20,
                                    false, new MessageListCallback() {
                                        @Override
                                        public void onListLoaded(List<GroupInfo> list) {

                                        }

                                        @Override
                                        public void onListAppended(List<GroupInfo> list) {

                                        }

                                        @Override
                                        public void onCleared() {

                                        }

                                        @Override
                                        public void showMessage(String s, int i) {

                                        }
                                    });
                        }
                    }

                    // Runs after success may already have been reported to the listener.
                    syncLocalData(currentUser);
                } catch (IOException io) {
                    io.printStackTrace();
                    listener.onLoginSuccess();
                }

            }

            @Override
            public void failed(int i) {
                Logger2.error("Consumer初始化错误--" + i);
                // The first failure retries with time 0 and a second reports success anyway, so a
                // failing sync never blocks login.
                failCount++;
                if (failCount == 1)
                    syncIdArrays(AppApplication.currentUser.getUserId(), 0);
                else
                    listener.onLoginSuccess();
            }
        });
    }

    /**
     * 同步用户拥有的声音，收藏声音，好友，关注
     *
     * @param user UserInfo2 变量
     */
    private void syncLocalData(UserInfo2 user) {
        // 声音投影
        PublishedVoiceDao vCache = new PublishedVoiceDao(context);
        // For voices, friends, follows and favorite voices the same steps repeat: read the
        // server's id string, read the cached ids, and remove from the cache each id that
        // AppConfig.difference returns.
        List<Long> newVoices = StringUtils.splitToLongList(user.getVoiceIds());
        List<Long> oldVocies = vCache.getVoiceIds(user.getUserId());
        List<Long> deleteVocies = AppConfig.difference(newVoices, oldVocies);
        if (deleteVocies != null && !deleteVocies.isEmpty()) {
            for (Long voiceId : deleteVocies) {
                vCache.removeVoice(user.getUserId(), voiceId, 0L);
            }
        }

        // 好友投影
        FriendDao fCache = new FriendDao(context);
        List<Long> nF = StringUtils.splitToLongList(user.getFriendUserIds());
        List<Long> oF = fCache.getFriendIds(user.getUserId());
        List<Long> deleteFs = AppConfig.difference(nF, oF);
        if (deleteFs != null && !deleteFs.isEmpty()) {
            for (Long fId : deleteFs) {
                fCache.removeFriend(user.getUserId(), fId);
            }
        }

        FollowDatabase fdCache = new FollowDatabase(context);
        List<Long> nFd = StringUtils.splitToLongList(user.getFollowUserIds());
        List<Long> oFd = fdCache.getFollowIds(user.getUserId());
        List<Long> deleteFds = AppConfig.difference(nFd, oFd);
        if (deleteFds != null && !deleteFds.isEmpty()) {
            for (Long fdId : deleteFds) {
                fdCache.removeFollow(user.getUserId(), fdId);
            }
        }

        // Favorite voices are removed in a single batch call rather than one id at a time.
        FavoriteVoiceRecordDao voiceDao3 = new FavoriteVoiceRecordDao(context);
        List<Long> nVoice3 = StringUtils.splitToLongList(user.getCollectVoiceIds());
        List<Long> oVoice3 = voiceDao3.getVoiceIds(user.getUserId());
        List<Long> deleteVoice3 = AppConfig.difference(nVoice3, oVoice3);
        if (deleteVoice3 != null && !deleteVoice3.isEmpty()) {
            voiceDao3.removeVoices(user.getUserId(), deleteVoice3);
        }
    }

    @Override
    public void loading() {

    }

    @Override
    public void success(MsgCmdVo msgCmdVo) {
        try {
            // The reply to either socket login lands here, because both pass this object as the
            // callback.
            LoginResp resp = IoHandler.getInstance().wire.parseFrom(
                    msgCmdVo.getMsg(), LoginResp.class);
            Logger2.info("LoginResp+" + resp.state, new Object[0]);
            // Cleared for every parsed reply, whether the state is success or failure.
            SocketManager.onLogin = false;
            // States 129 and 130 are the two success values; any other state goes to the bit
            // checks below.
            if (resp.state.longValue() == 129
                    || resp.state.longValue() == 130) {
                // 登陆成功
                IoHandler.uuid = UUID.fromString(resp.uuid);
                // Ties the server-issued uuid to the socket session.
                MinaManager.session.setAttribute("uid", IoHandler.uuid);
                AppConfig.isLogin = true;
                AppConfig.everLoggedIn = true;
                // With a null result the profile fields keep their old values, but login still
                // proceeds.
                if (resp.result != null) {
                    AppApplication.currentUser.setUserId(resp.result.userId.longValue());
                    AppApplication.currentUser.setNickname(resp.result.nickname);
                    AppApplication.currentUser.setAvatar(AppConfig.getFullUrl(resp.result.avatar));      //获取头像
                    if (resp.result.isThirdPartRegist != null) {
                        AppApplication.currentUser.setThirdPartRegist(resp.result.isThirdPartRegist.booleanValue());        //判断第三方是否已经注册
                    }
                    AppApplication.currentUser.setVoiceCount(resp.result.voiceCount.longValue());            //声音数量
                    AppApplication.currentUser.setFriendCount(resp.result.friendCount.longValue());            //好友数量
                    AppApplication.currentUser.setFollowCount(resp.result.followCount.longValue());            //关注数量
                    AppApplication.currentUser.setFollowerCount(resp.result.followerCount.longValue());        //被关注人数
                    AppApplication.currentUser.setSignature(resp.result.signature);                //获取个性签名
                    AppApplication.currentUser.setBindMobile(resp.result.bindMobile);            //判断手机是否绑定
                    AppApplication.currentUser.setLevel(resp.result.level.longValue());
                    AppApplication.currentUser.setUpdFlags(msgCmdVo.getUpdFlags());
                    AppConfig.accountMoney = resp.result.accountMoney;
                }
                // Account logins store the typed name and password; third-party logins store the
                // platform id as the account.
                if (loginType == 0 || loginType == 4 || loginType == 5) {
                    AppApplication.currentUser.setPassword(password);
                    AppApplication.currentUser.setAccount(userName);
                } else
                    AppApplication.currentUser.setAccount(unionId);

                // Starts the live user list request; its result only updates AppConfig.liveUserIds
                // and does not delay login.
                loadFlagList();

                AppApplication.currentUser.setLoginType(loginType);
                // The login count is read from the cache by user id, so the user id must be set
                // above before this line.
                AppConfig.loginCount = userCache.getLoginCount(AppApplication.currentUser.getUserId());
                AppApplication.currentUser.setLoginCount(AppConfig.loginCount);
                // 首先获取登录时间
                int lastUpdTime = (int) (new Date().getTime() / 1000);
                // The login time in whole seconds, from milliseconds divided by 1000.
                AppApplication.currentUser.setLastUpdTime(lastUpdTime);
                // 保存用户信息到数据库
                saveUserInfo();
                // Always 0, so the id array request asks from time 0.
                int udpTime = 0;
                // 获取上次同步账户信息的时间
                long lastComsumerUpdTime = Long.parseLong(syncStore.getUpdateTime("user")) * 1000;
                // The stored sync time is in seconds and is scaled to milliseconds, so a stored
                // 1000 becomes 1000000.
                Date now = new Date();
                Date last = new Date(lastComsumerUpdTime);
                // The gap is compared directly with the interval from syncStore; the sync runs
                // only when the gap is strictly larger.
                long t = TimeUtil.between(last, now);
                // 时间间隔
                long sep = syncStore.getInterval("user");
                // 如果大于时间间隔，向服务器请求数据
                failCount = 0;
                // When no sync is needed, success is reported here; otherwise syncIdArrays reports
                // it later.
                if (t > sep) {
                    syncIdArrays(AppApplication.currentUser.getUserId(), udpTime);
                } else {
                    listener.onLoginSuccess();
                }

            } else {
                // Bits are checked in this order, so state 0x30 has both 0x10 and 0x20 set and
                // gives failure 1.
                if ((resp.state.longValue() & 0x10L) != 0L) {
                    listener.onLoginFailed(1);
                } else if ((resp.state.longValue() & 0x20L) != 0L) {
                    listener.onLoginFailed(2);
                } else if ((resp.state.longValue() & 0x40L) != 0L) {
                    listener.onLoginFailed(6);
                } else
                    listener.onLoginFailed(404);
            }

        } catch (IOException e) {
            e.printStackTrace();
            // A reply that cannot be parsed reports 404.
            listener.onLoginFailed(404);
        }
        // Cleared on every path, including parse failure.
        loginInProgress = false;
    }

    private void loadFlagList() {
        LiveUserListModel model = new LiveUserListModel(context, new LiveUserListModel.LiveUserListCallback() {
            @Override
            public void onSuccess(List<Long> respList) {
                Log.d("LoginInModel", "走了");
                // An empty or null list leaves the previous AppConfig.liveUserIds in place.
                if (respList != null && !respList.isEmpty()) {
                    AppConfig.liveUserIds = respList;
                }
            }

            @Override
            public void onError(int code, String s) {
                Log.d("LoginInModel", "code:" + code + ":" + s);
            }
        });
        model.loadUserList(AppApplication.currentUser.getUserId());
    }

    @Override
    public void failed(int i) {
        // A socket failure clears the flags and passes the socket's code straight to the listener.
        loginInProgress = false;

        this.listener.onLoginFailed(i);
        AppConfig.isLogin = false;
        SocketManager.onLogin = false;
        Logger2.error("login登陆失败---" + i);
    }
}
