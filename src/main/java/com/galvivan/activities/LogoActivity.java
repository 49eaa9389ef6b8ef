/*
 * Shows the launch splash screen, logs the user in over the socket connection, and then opens the
 * guide screen, the main screen or a screen chosen by the launch intent. onCreate starts the login
 * (saved account or anonymous) and records which payload the launch intent carries. initViews then
 * either asks ResourcePresenter for a splash ad or goes straight to goNext. The presenter's
 * answers arrive through onProgress or onDone, which post message 1 to the handler; that either
 * navigates after a fixed delay or starts a CountdownTask whose ticks navigate at zero. All
 * navigation passes through goNext, and a saved-account login can also trigger a resync that
 * deletes local records missing from the server's id lists.
 */
package com.galvivan.activities;

import Jjd.messagePush.vo.account.req.IdArrayReq;
import Jjd.messagePush.vo.account.resp.IdArrayResp;
import Jjd.messagePush.vo.account.resp.LoginResp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.entity.Album;
import com.galvivan.bean.ActivityInfo;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.GroupInfo;
import com.galvivan.entity.LiveInfo;
import com.galvivan.entity.Notice;
import com.galvivan.entity.UserInfo;
import com.galvivan.bean.UserInfo2;
import com.galvivan.activities.album.AlbumDetailActivity;
import com.galvivan.activities.device.group.HwGroupDiscussActivity;
import com.galvivan.activities.guide.GuideActivity;
import com.galvivan.activities.live.LiveBroadcastActivity;
import com.galvivan.activities.my.UserHomePageActivity;
import com.galvivan.activities.square.SquareActivity;
import com.galvivan.activities.topic.TopicDetailsActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.db.PublishedVoiceDao;
import com.galvivan.db.FollowDatabase;
import com.galvivan.db.ConfigStore;
import com.galvivan.db.FavoriteVoiceRecordDao;
import com.galvivan.db.AccountDao;
import com.galvivan.dao.FriendDao;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.library.log.Logger2;
import com.galvivan.library.util.NetworkUtil2;
import com.galvivan.models.live.LiveUserListModel;
import com.galvivan.presenters.ResourcePresenter;
import com.galvivan.presenters.activity.ProgressCallback;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.MinaManager;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.sync.FollowInitThread;
import com.galvivan.sync.FriendInitTask;
import com.galvivan.util.AppConfig;
import com.galvivan.util.StringUtils;
import com.galvivan.util.TimeUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Splash screen that is also the ProgressCallback given to its own ResourcePresenter, so the
 * presenter's ad results come back into onProgress and onDone here.
 */
public class LogoActivity extends Activity
        implements View.OnClickListener, ProgressCallback {
    private Intent launchIntent;
    /**
     * Delay in milliseconds used both for the first ad request and by every goNext call; message 1
     * resets it to 2000 for a static ad or 0 for a countdown ad.
     */
    private int splashDelay = 2000;

    private String loginWay;
    private AudioItem audioItem = null;
    private Notice notice;
    private Album album;
    private ActivityInfo activityInfo;
    private long dissertationId;
    private GroupInfo groupInfo;
    private String extUrl;
    private UserInfo mainPagerUser;
    private LiveInfo liveInfo;
    private UserInfo homeUser;
    /**
     * -1 means no ad data has arrived yet; onClick ignores taps while it is -1 or 0.
     */
    private long adType = -1;
    private String adImageUrl;
    private String adLinkUrl;
    private long relId;
    /**
     * Countdown start value; message 2 shows it and then decrements it, and onClick ignores the ad
     * once it drops below 1.
     */
    private int remainingSeconds = 4;
    private ImageView stationaryLogo, dynamicLogo;
    private TextView skipText;
    /**
     * Cleared in onDestroy so the CountdownTask loop ends with the activity.
     */
    private boolean running = true;
    /**
     * Set when the ad opens the in-app web page, so the countdown reaching zero no longer calls
     * goNext.
     */
    private boolean webOpened;
    private ConfigStore configStore;
    private RelativeLayout rootLayout;
    /**
     * -1 means the ad carried no id, in which case a tap is not reported.
     */
    private long adId = -1;
    private ResourcePresenter resourcePresenter;
    private long relType = 0;
    private FrameLayout webLayout;
    private FrameLayout timeLayout;
    /**
     * Set inside goNext's delayed runnable just before starting the next screen; once true, later
     * goNext calls schedule nothing.
     */
    private boolean navigated;
    private SharedPreferences prefs;
    /**
     * Read from preferences in initViews; 0 (the default) sends the user to GuideActivity and
     * skips the ad request.
     */
    private int isFirstInto;

    /**
     * The no-argument Handler binds to the looper of the thread creating the activity, the main
     * thread, so the countdown thread's ticks update views there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 1 follows either presenter callback. Without an image URL (as after
                // onDone) it just calls goNext with the current splashDelay.
                case 1:
                    if (!TextUtils.isEmpty(adImageUrl)) {
                        rootLayout.setVisibility(View.VISIBLE);
                        // 显示图片
                        ImageLoader.getInstance().displayImage(adImageUrl, dynamicLogo, R.drawable.icon_logo_bg1);
                        // 隐藏静态图片
                        stationaryLogo.setVisibility(View.GONE);
                        // adType 0 is a static ad: it stays visible for the 2000 ms goNext delay
                        // with no skip button. Any other type shows the skip and web controls and
                        // navigates with no extra delay when the countdown ends.
                        if (adType == 0) {
                            splashDelay = 2000;
                            webLayout.setVisibility(View.GONE);
                            timeLayout.setVisibility(View.GONE);
                            goNext();
                        } else {
                            splashDelay = 0;
                            webLayout.setVisibility(View.VISIBLE);
                            timeLayout.setVisibility(View.VISIBLE);
                            // The countdown runs on its own thread; it only sleeps and posts
                            // message 2, leaving all view changes to this handler.
                            CountdownTask countDown = new CountdownTask();
                            new Thread(countDown).start();
                        }
                    } else {
                        goNext();
                    }
                    break;
                // One countdown tick. Starting from 4, the ticks show 4s, 3s, 2s and 1s; the
                // fourth tick brings the value to 0 and calls goNext, about four seconds after the
                // ad appeared.
                case 2:
                    if (skipText != null)
                        if (remainingSeconds > 0)
                            skipText.setText("跳过" + remainingSeconds + "s");
                    remainingSeconds--;
                    // Exactly zero is required, so the skip button (which sets 0 itself) and
                    // values driven below zero do not call goNext again here.
                    if (remainingSeconds == 0 && !webOpened) {
                        goNext();
                    }
                    break;
                // Posted two seconds after a relType 9 ad tap; it opens the ad link in an external
                // viewer via ACTION_VIEW.
                case 555:
                    Intent intent555 = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.fullLinkUrl(adLinkUrl)));
                    startActivity(intent555);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Posted splashDelay after startup; the presenter is expected to answer through onProgress or
     * onDone.
     */
    private Runnable showAdRunnable = new Runnable() {
        @Override
        public void run() {
            resourcePresenter.loadSplash();
        }
    };
    /**
     * Fallback posted for 5000 ms after startup; onProgress and onDone cancel it, so it fires only
     * if neither arrives in time.
     */
    private Runnable goNextRunnable = new Runnable() {
        @Override
        public void run() {
            goNext();
        }
    };

    /**
     * Prepares a full-screen window, starts the login, stores the payload matching the launch
     * intent's loginWay extra, then sets up views and the splash flow.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
                .FLAG_FULLSCREEN);
        setContentView(R.layout.activity_logo_main);
        prefs = getSharedPreferences("galvivan", Context.MODE_PRIVATE);
        // The login is started before the ad logic, so it runs while the splash is on screen.
        loginSession();
        try {
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            // The channel meta-data value is only logged; a missing meta-data bundle makes
            // getMetaData null, and calling getString on it throws.
            String msg = appInfo.metaData.getString("BaiduMobAd_CHANNEL");
            Log.d("from", msg + "==========");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        resourcePresenter = new ResourcePresenter(this, this);
        launchIntent = getIntent();
        loginWay = launchIntent.getStringExtra("loginWay");
        // Each loginWay value fills exactly one payload field, which goNext later reads for the
        // same loginWay; an unknown or missing value leaves all of them unset and leads to the
        // main screen.
        if ("hotTalkJPush".equals(loginWay)) {
            // 热点谈论跳转(极光)
            notice = (Notice) launchIntent.getSerializableExtra("topicList");
        } else if ("hotAudioJPush".equals(loginWay)) {
            // 热点音频跳转(极光)
            audioItem = (AudioItem) launchIntent.getSerializableExtra("audio");
        } else if ("album".equals(loginWay)) {
            // 专辑跳转(极光)
            album = (Album) launchIntent.getSerializableExtra("album");
        } else if ("square".equals(loginWay)) {
            // 广场跳转(极光)
            activityInfo = (ActivityInfo) launchIntent.getSerializableExtra("square");
        } else if ("dissertation".equals(loginWay)) {
            // The extra must be present: unboxing a missing value throws NullPointerException.
            dissertationId = (long) launchIntent.getSerializableExtra("dissertation");
        } else if ("group".equals(loginWay)) {
            // 讨论组跳转(极光)
            groupInfo = (GroupInfo) launchIntent.getSerializableExtra("group");
        } else if ("extUrl".equals(loginWay)) {
            // 外链跳转(极光)
            extUrl = launchIntent.getStringExtra("extUrl");
        } else if ("users".equals(loginWay)) {
            mainPagerUser = (UserInfo) launchIntent.getSerializableExtra("users");
        } else if ("live".equals(loginWay)) {
            // 直播跳转(极光)
            liveInfo = (LiveInfo) launchIntent.getSerializableExtra("live");
        } else if ("user".equals(loginWay)) {
            // 极光跳入个人首页
            homeUser = (UserInfo) launchIntent.getSerializableExtra("user");
        }
        initViews();
        // Runs after initViews, so any navigation scheduled there still waits at least splashDelay
        // first.
        resourcePresenter.prepareStorageFiles();
        final Intent intent = getIntent();
        // For a view-intent launch, the id and type query parameters of the data URI are copied
        // into static AppConfig fields for use elsewhere.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            final Uri uri = intent.getData();
            if (uri != null) {
                AppConfig.shareId = uri.getQueryParameter("id");
                AppConfig.shareType = uri.getQueryParameter("type");
            }
        }
    }

    /**
     * Finds the splash views and wires taps on the ad image and skip area to onClick. It then
     * chooses between the ad path and direct navigation.
     */
    private void initViews() {
        rootLayout = findViewById(R.id.rl_all);
        stationaryLogo = findViewById(R.id.icon_logo_stationary);
        dynamicLogo = findViewById(R.id.icon_logo_dynamic);
        skipText = findViewById(R.id.tv_time_logo);
        timeLayout = findViewById(R.id.rl_time);
        webLayout = findViewById(R.id.rl_to_webpage);
        timeLayout.setOnClickListener(this);
        dynamicLogo.setOnClickListener(this);
        isFirstInto = prefs.getInt("isFirstInto", 0);
        // The ad is requested only when the network is up and this is not a first run. Otherwise
        // goNext runs at once and still waits splashDelay (2000 ms).
        if (NetworkUtil2.isNetworkAvailable(this) && isFirstInto != 0) {
            handler.postDelayed(showAdRunnable, splashDelay);
            // Five-second fallback so the splash cannot stay forever if the presenter never calls
            // back.
            handler.postDelayed(goNextRunnable, 5000);
        } else {
            goNext();
        }
    }

    /**
     * Schedules navigation after splashDelay milliseconds. First runs go to the guide screen;
     * otherwise the target depends on loginWay.
     */
    public void goNext() {
        // The navigated check happens when goNext is called, but the flag is only set when the
        // delayed runnable runs.
        if (isFirstInto == 0 && !navigated) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    navigated = true;
                    launchIntent = new Intent();
                    launchIntent.setClass(LogoActivity.this, GuideActivity.class);
                    startActivity(launchIntent);
                    finish();
                    // The zoom transition is applied only on the path to the guide screen.
                    overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                }
            }, splashDelay);
        } else if (!navigated) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    navigated = true;
                    Intent intent = new Intent();
                    // Each push route forwards the payload captured in onCreate under the key its
                    // target reads. Most of them also add "jpushInto" set to true, but the users,
                    // live and user routes do not.
                    if ("hotTalkJPush".equals(loginWay)) {
                        intent.putExtra("jpushInto", true);
                        intent.putExtra("topicList", notice);
                        intent.setClass(LogoActivity.this, TopicDetailsActivity.class);
                    } else if ("hotAudioJPush".equals(loginWay)) {
                        // The audio player gets the item both on its own and as a one-element play
                        // list.
                        List<AudioItem> playList = new ArrayList<AudioItem>();
                        playList.add(audioItem);
                        intent.putExtra("audio", audioItem);
                        intent.putExtra("playList", (Serializable) playList);
                        intent.putExtra("jpushInto", true);
                        intent.setClass(LogoActivity.this, AudioPlayActivity.class);
                    } else if ("album".equals(loginWay)) {
                        intent.putExtra("album", album);
                        intent.putExtra("jpushInto", true);
                        intent.setClass(LogoActivity.this, AlbumDetailActivity.class);
                    } else if ("square".equals(loginWay)) {
                        intent.putExtra("square", activityInfo);
                        intent.putExtra("jpushInto", true);
                        intent.setClass(LogoActivity.this, SquareActivity.class);
                    } else if ("dissertation".equals(loginWay)) {
                        // The id is passed under "dissertation_id", not the "dissertation" key it
                        // arrived with.
                        intent.putExtra("dissertation_id", dissertationId);
                        intent.putExtra("jpushInto", true);
                        intent.setClass(LogoActivity.this, SpecialAlbumActivity.class);
                    } else if ("group".equals(loginWay)) {
                        intent.putExtra("group", groupInfo);
                        intent.putExtra("jpushInto", true);
                        intent.setClass(LogoActivity.this, HwGroupDiscussActivity.class);
                    } else if ("extUrl".equals(loginWay)) {
                        intent.putExtra("url", extUrl);
                        intent.putExtra("jpushInto", true);
                        intent.setClass(LogoActivity.this, ToWebViewActivity.class);
                    } else if ("users".equals(loginWay)) {
                        intent.setClass(LogoActivity.this, MainPagerActivity.class);
                        intent.putExtra("user", mainPagerUser);
                    } else if ("live".equals(loginWay)) {
                        intent.setClass(LogoActivity.this, LiveBroadcastActivity.class);
                        intent.putExtra("live", liveInfo);
                    } else if ("user".equals(loginWay)) {
                        intent.setClass(LogoActivity.this, UserHomePageActivity.class);
                        intent.putExtra("user", homeUser);
                    } else {
                        // Default destination when loginWay is missing or unrecognised.
                        intent.setClass(LogoActivity.this, MainPagerActivity.class);
                    }
                    startActivity(intent);
                    finish();
                }
            }, splashDelay);
        }
    }

    /**
     * Signs in over the socket. It uses the stored account if it is usable; otherwise it installs
     * an id-0 placeholder user and logs in anonymously.
     */
    public void loginSession() {
        AccountDao accountDao = AccountDao.getInstance(getApplicationContext());
        UserInfo2 userInfo = accountDao.load();
        // A saved account is used only if it exists, has a non-zero user id and a password, and
        // has status 0.
        if (userInfo != null && userInfo.getUserId() != 0 && userInfo.getPassword() != null && userInfo.getStatus() == 0) {
            AppApplication.setUser(userInfo);
            AppConfig.accountKey = AppApplication.currentUser.getAccountKey();
            Logger2.info("app登陆");
            if (AppApplication.currentUser.getPassword() != null)
                SocketManager.getInstance(this).loginSocket(AppApplication.currentUser.getLoginType(),
                        AppApplication.currentUser.getAccount(), AppApplication.currentUser.getPassword(),
                        AppApplication.currentUser.getOpenId(), AppApplication.currentUser.getAccessToken(), true, null,
                        new OnMinaCallBackInterface() {

                            @Override
                            public void loading() {

                            }

                            // Parses the login reply and records the session uuid. When the reply
                            // has a result, it copies the profile into the current user, saves it,
                            // and decides whether user data needs a resync.
                            @Override
                            public void success(MsgCmdVo msgCmdVo) {
                                try {
                                    LoginResp loginResp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), LoginResp.class);
                                    Logger2.info("app登陆成功=" + loginResp);
                                    // A reply without a uuid keeps the previous IoHandler.uuid,
                                    // which is still written to the session on the next line.
                                    if (loginResp.uuid != null) {
                                        IoHandler.uuid = UUID.fromString(loginResp.uuid);
                                    }
                                    MinaManager.session.setAttribute("uid", IoHandler.uuid);
                                    SocketManager.onLogin = false;
                                    AppConfig.isLogin = true;
                                    // Without a result object the profile is left unchanged, and
                                    // neither the sync nor loadUserList runs.
                                    if (loginResp.result != null) {
                                        AppApplication.currentUser.setUserId((loginResp.result.userId).longValue());
                                        AppApplication.currentUser.setNickname(loginResp.result.nickname);
                                        AppApplication.currentUser.setAvatar(AppConfig.fullImageUrl(loginResp.result.avatar));
                                        AppApplication.currentUser.setVoiceCount((loginResp.result.voiceCount).longValue());
                                        AppApplication.currentUser.setFriendCount(loginResp.result.friendCount.longValue());
                                        AppApplication.currentUser.setFollowCount(loginResp.result.followCount.longValue());
                                        AppApplication.currentUser.setFollowerCount(loginResp.result.followerCount.longValue());
                                        AppApplication.currentUser.setSignature(loginResp.result.signature);
                                        AppApplication.currentUser.setBindMobile(loginResp.result.bindMobile);
                                        AppApplication.currentUser.setLevel((loginResp.result.level).longValue());
                                        AppConfig.accountMoney = loginResp.result.accountMoney;
                                        AppConfig.latestVersion = loginResp.result.latestVersion;
                                        // Login time is stored in whole seconds since the epoch,
                                        // truncated to int.
                                        int loginTime = (int) (new Date().getTime() / 1000);
                                        AppApplication.currentUser.setLoginTime(loginTime);
                                        accountDao.save(AppApplication.currentUser);
                                        //本地数据同步
                                        configStore = ConfigStore.getInstance(LogoActivity.this);
                                        // The stored update time is in seconds, so it is
                                        // multiplied by 1000 for Date; for example a stored
                                        // "86400" becomes 86,400,000 ms.
                                        long lastLocalUpdTime = 1000 * Long.parseLong(configStore.getUpdateTime("user"));
                                        Date lastUpdTime = new Date(lastLocalUpdTime),
                                                currentTime = new Date();
                                        int timeInterval = TimeUtil.daysBetween(lastUpdTime, currentTime);
                                        int expiredTime = configStore.getExpireDays("user");
                                        // Strictly greater: with an expiry of 7 days, an interval
                                        // of 10 triggers a full resync (lastUpdTime 0), while
                                        // exactly 7 does not.
                                        if (timeInterval > expiredTime) {
                                            syncUserData(AppApplication.currentUser.getUserId(), 0,
                                                    accountDao);
                                        }
                                        loadUserList();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            // On failure the login flags are cleared, so the app treats itself as
                            // not logged in.
                            @Override
                            public void failed(int erroCode) {
                                Logger2.error("app登陆失败---" + erroCode);
                                AppConfig.isLogin = false;
                                SocketManager.onLogin = false;
                            }
                        });
            // The saved-account path ends here, so the anonymous setup below runs only when no
            // usable saved account exists.
            return;
        }
        Logger2.info("app匿名登录");
        final UserInfo2 accountInfo = new UserInfo2();
        // The anonymous success callback loads the user list. Error code 301 triggers one retry,
        // whose success is only logged; any other error is logged.
        SocketManager.getInstance(this).anonymousLogin(new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                Logger2.info("app匿名登录成功");
                loadUserList();
            }

            @Override
            public void failed(int i) {
                if (301 == i) {
                    SocketManager.getInstance(LogoActivity.this).anonymousLogin(new OnMinaCallBackInterface() {
                        @Override
                        public void loading() {

                        }

                        @Override
                        public void success(MsgCmdVo msgCmdVo) {
                            Logger2.info("app匿名登录成功");
                        }

                        @Override
                        public void failed(int i) {
                            Logger2.error("app匿名登录失败--" + i);
                        }
                    });
                } else {
                    Logger2.error("app匿名登录失败--" + i);
                }
            }
        });
        // The placeholder user is installed after the request is issued. loadUserList in the
        // success callback reads AppApplication.currentUser, so it gets this id-0 user unless the
        // callback ran before these lines.
        accountInfo.setUserId(0);
        AppApplication.setUser(accountInfo);
        AppConfig.isLogin = false;
    }

    /**
     * Fetches a list of user ids for the current user. A non-empty result replaces
     * AppConfig.cachedIds; an empty or null result, or an error, leaves the old cache as it is.
     */
    private void loadUserList() {
        new LiveUserListModel(LogoActivity.this, new LiveUserListModel.LiveUserListCallback() {
            @Override
            public void onSuccess(List<Long> data) {
                if (data != null && !data.isEmpty()) {
                    AppConfig.cachedIds = data;
                }
            }

            @Override
            public void onError(int errNo, String errMsg) {
            }
        }).loadUserList(AppApplication.currentUser.getUserId());
    }

    /**
     * Asks the server for the user's id arrays since lastUpdTime, stores them on the user as
     * joined strings, and saves the user. It then records the server's update time, runs
     * first-time friend and follow setup, and prunes local tables.
     */
    private void syncUserData(long userId, int lastUpdTime, final AccountDao accountDao) {
        IdArrayReq idArrayReq = new IdArrayReq.Builder().userId(userId)
                .lastUdpTime((long) lastUpdTime).build();
        // The request goes out under a fixed numeric command code with the serialized IdArrayReq
        // as its body.
        SocketManager.getInstance(this).sendRequest(-268308456, idArrayReq.toByteArray(),
                new OnMinaCallBackInterface() {
                    @Override
                    public void loading() {

                    }

                    @Override
                    public void success(MsgCmdVo msgCmdVo) {
                        try {
                            final UserInfo2 u = AppApplication.currentUser;
                            // Each id array in the reply replaces the matching string field on the
                            // current user; the field is not merged with its old value.
                            IdArrayResp idArrayResp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), IdArrayResp.class);
                            // 更新关注用户Id数组
                            u.setAttentionUserIds(StringUtils.joinLongs(idArrayResp.result.attentionUserIdArray));
                            // 更新讨论组Id数组
                            u.setGroupIds(StringUtils.joinLongs(idArrayResp.result.groupIdArray));
                            // 更新收藏音频Id数组
                            u.setCollectVoiceIds(StringUtils.joinLongs(idArrayResp.result.collectVoiceIdArray));
                            // 更新好友用户Id数组
                            u.setFriendUserIds(StringUtils.joinLongs(idArrayResp.result.friendUserIdArray));
                            // 更新推荐专辑Id数组
                            u.setRecommendAlbumIds(StringUtils.joinLongs(idArrayResp.result.recommendAlbumidArray));
                            // 更新发布音频Id数组
                            u.setReleaseVoiceIds(StringUtils.joinLongs(idArrayResp.result.releaseVoiceIdArray));
                            // 更新订阅专辑Id数组
                            u.setSubscribeAlbumIds(StringUtils.joinLongs(idArrayResp.result.subscribeAlbumIdArray));
                            // 更新收藏专辑Id数组
                            u.setFavoritesIds(StringUtils.joinLongs(idArrayResp.result.favoritesIdArray));
                            // The user is saved before the flags and local tables are handled, so
                            // later steps read the refreshed id strings.
                            accountDao.save(u);

                            // The server's own timestamp becomes the new baseline, so the next
                            // staleness check in the login callback measures from it.
                            long now = idArrayResp.result.thisUpdtime;
                            configStore.setUpdateTime("user", now);
                            // The flag key combines the user id with a suffix, e.g.
                            // "42friendInited" for user 42, so each account on the device keeps
                            // its own flag. An empty friend list sets it here; a non-empty one
                            // starts FriendInitTask and leaves the flag unset in this method.
                            if (!prefs.getBoolean(AppApplication.currentUser.getUserId() + "friendInited", false)) {
                                List<Long> friendIds = StringUtils.splitToLongList(AppApplication.currentUser.getFriendUserIds());
                                // 如果没有好友，直接修改标识
                                if (friendIds == null || friendIds.isEmpty()) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putBoolean(AppApplication.currentUser.getUserId() + "friendInited", true);
                                    editor.apply();
                                } else {
                                    // 初始化好友
                                    new FriendInitTask(LogoActivity.this,
                                            null,
                                            0, friendIds, 0).execute();
                                }
                            }
                            // Same per-user flag scheme for follows, e.g. "42followInited". An
                            // empty list marks it done; otherwise FollowInitThread is started.
                            if (!prefs.getBoolean(AppApplication.currentUser.getUserId() + "followInited",
                                    false)) {
                                List<Long> followIds = StringUtils.splitToLongList(AppApplication
                                        .currentUser.getAttentionUserIds());
                                // 如果没有关注，直接修改标识
                                if (followIds == null || followIds.isEmpty()) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putBoolean(AppApplication.currentUser.getUserId() +
                                            "followInited", true);
                                    editor.apply();
                                } else {
                                    // 初始化关注
                                    new FollowInitThread(LogoActivity.this,
                                            null,
                                            0,
                                            followIds).start();
                                }
                            }
                            // 删除不存在的音频、好友、关注、收藏音频
                            syncLocalData(u);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failed(int erroCode) {
                        Logger2.error("Consumer初始化错误--" + erroCode);
                    }
                });
    }

    /**
     * Closes the config store only if a login callback opened it, and stops the countdown loop.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (configStore != null) {
            configStore.close();
        }
        running = false;
    }

    /**
     * For published voices, friends, follows and favourite voices, deletes every locally stored id
     * that is absent from the matching server list now on the user.
     */
    private void syncLocalData(UserInfo2 currUser) {
        // 删除本地音频
        PublishedVoiceDao voiceDao = new PublishedVoiceDao(this);
        List<Long> localVoiceIds = voiceDao.getVoiceIds(currUser.getUserId());
        List<Long> remoteVoiceIds = StringUtils.splitToLongList(currUser.getReleaseVoiceIds());
        // missingIds gets the server list first and the local list second, so it returns the local
        // ids to delete.
        List<Long> voiceIds = missingIds(remoteVoiceIds, localVoiceIds);
        if (voiceIds != null && !voiceIds.isEmpty()) {
            for (Long id : voiceIds) {
                voiceDao.deleteVoice(currUser.getUserId(), id, 0);
            }
        }
        // 删除本地好友
        FriendDao friendDao = new FriendDao(this);
        List<Long> localFriendIds = friendDao.getFriendIds(currUser.getUserId());
        List<Long> remoteFriendIds = StringUtils.splitToLongList(currUser.getFriendUserIds());
        List<Long> friendIds = missingIds(remoteFriendIds, localFriendIds);
        if (friendIds != null && !friendIds.isEmpty()) {
            for (Long id : friendIds) {
                friendDao.deleteFriend(currUser.getUserId(), id);
            }
        }
        // 删除本地关注
        FollowDatabase followDatabase = new FollowDatabase(this);
        List<Long> localFollowIds = followDatabase.getFollowIds(currUser.getUserId());
        List<Long> remoteFollowIds = StringUtils.splitToLongList(currUser.getAttentionUserIds());
        List<Long> followIds = missingIds(remoteFollowIds, localFollowIds);
        if (followIds != null && !followIds.isEmpty()) {
            for (Long id : followIds) {
                followDatabase.deleteFollow(currUser.getUserId(), id);
            }
        }
        // 删除本地收藏音频
        FavoriteVoiceRecordDao voiceCollectionDao = new FavoriteVoiceRecordDao(this);
        List<Long> collectionVoiceIds3 = voiceCollectionDao.getCollectedIds(currUser.getUserId());
        List<Long> localVoiceIds3 = StringUtils.splitToLongList(currUser.getCollectVoiceIds());
        List<Long> collectionIds = missingIds(localVoiceIds3, collectionVoiceIds3);
        if (collectionIds != null && !collectionIds.isEmpty()) {
            // Favourites are deleted in one call with the whole id list, unlike the per-id loops
            // above.
            voiceCollectionDao.deleteCollected(currUser.getUserId(), collectionIds);
        }
    }

    /**
     * Returns the ids in stored that do not appear in fetched, in stored's order and keeping
     * duplicates. For example, fetched [1,2] and stored [2,3,4] give [3,4].
     */
    private List<Long> missingIds(List<Long> fetched, List<Long> stored) {
        List<Long> ids = new ArrayList<>();
        // An empty fetched list returns an empty result, so an empty server list never deletes
        // local records.
        if (!fetched.isEmpty()) {
            // The map is used only as a set: the value 1 is a marker, and a null lookup means the
            // id is absent from fetched.
            Map<Long, Integer> localIds = new HashMap<Long, Integer>(fetched.size()
                    + stored.size());
            for (Long id : fetched) {
                localIds.put(id, 1);
            }
            for (Long id : stored) {
                Integer value = localIds.get(id);
                if (value == null)
                    ids.add(id);
            }
        }
        return ids;
    }


    /**
     * Back kills the whole process rather than returning to a previous screen. Every key returns
     * false without calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        return false;
    }

    /**
     * Presenter result carrying ad data: cancels the five-second fallback, stores the ad fields,
     * then lets message 1 display the ad on the main thread.
     */
    @Override
    public void onProgress(long adType, String adImageUrl, String adLinkUrl, long mAdId, long mRelType, long relId) {
        handler.removeCallbacks(goNextRunnable);
        this.adType = adType;
        this.adImageUrl = adImageUrl;
        this.adLinkUrl = adLinkUrl;
        this.relId = relId;
        this.adId = mAdId;
        this.relType = mRelType;
        handler.sendEmptyMessage(1);
    }

    /**
     * Presenter finished without ad data: adImageUrl stays unset, so message 1 goes straight to
     * goNext.
     */
    @Override
    public void onDone() {
        handler.removeCallbacks(goNextRunnable);
        handler.sendEmptyMessage(1);
    }

    /**
     * Ad taps count only for a loaded, non-static ad whose countdown has not finished. The image
     * opens the ad target, and the skip area ends the splash at once.
     */
    @Override
    public void onClick(View view) {
        if (adType == -1 || adType == 0 || remainingSeconds < 1) {
            return;
        }
        switch (view.getId()) {
            case R.id.icon_logo_dynamic:
                // The click is reported before navigation whenever the ad has an id.
                if (adId != -1) {
                    resourcePresenter.reportSplashClick(adId);
                }
                Intent intent = new Intent();
                // relType 9 navigates normally and opens the link externally two seconds later
                // through message 555. relType 6 opens the link in the in-app web view instead.
                if ((relType == 6 || relType == 9) && adType == 1) {
                    if (relType == 9) {
                        goNext();
                        handler.sendEmptyMessageDelayed(555, 2000);
                    } else {
                        // webOpened stops the countdown from also navigating, and isFirstInto 1
                        // marks the app as past its first run; this tap is the only place in this
                        // class that writes that preference.
                        webOpened = true;
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("isFirstInto", 1);
                        editor.apply();
                        intent.putExtra("url", AppConfig.fullLinkUrl(adLinkUrl));
                        intent.putExtra("type", 1);
                        intent.setClass(this, ToWebViewActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else if (adType == 0) {

                } else {// 跳转到默认首页
                    // Other ad types go to the main screen with the related type and id, under the
                    // keys "relType" and "mRelId".
                    intent.putExtra("relType", relType);
                    intent.putExtra("mRelId", relId);

                    intent.setClass(this, MainPagerActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.rl_time:
                // Zero stops the countdown thread from posting more ticks and makes later taps on
                // the ad image ignored.
                remainingSeconds = 0;
                goNext();
                break;
        }
    }

    /**
     * Background countdown: while the activity lives and the count is positive, it sleeps one
     * second and posts message 2; the handler does the decrement, so this loop only reads
     * remainingSeconds.
     */
    class CountdownTask implements Runnable {
        @Override
        public void run() {
            while (running) {
                try {
                    if (remainingSeconds > 0) {
                        Thread.sleep(1000);
                        Message msg = new Message();
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
