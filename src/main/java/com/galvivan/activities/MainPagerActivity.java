/*
 * Hosts the four bottom tabs as fragments in one container, and sends the user on to other screens
 * using launch extras, share fields, socket pushes and a pop-up record/live menu. onCreate wires
 * the views, picks the first tab, checks for an unfinished live broadcast, and shows either the
 * two-step guide or a promo dialog; five seconds later it opens a private chat or a related page
 * named in the launching intent. Each onResume posts a delayed refresh that rebuilds every tab
 * fragment when the signed-in uid differs from lastUid. EventBus events update the red dots and
 * react to pushes, including a forced logout that resets global counters and player state and then
 * restarts at the login screen. Voice uploads started from onNewIntent report back through the
 * PublishCallback methods.
 */
package com.galvivan.activities;

import Jjd.messagePush.vo.account.resp.LogoutResp;
import Jjd.messagePush.vo.common.push.SysNotifPush;
import Jjd.messagePush.vo.hardware.push.ConnectPush;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.mobstat.StatService;
import com.melrorio.galvivan.R;
import de.greenrobot.event.EventBus;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.galvivan.activities.album.AlbumDetailActivity;
import com.galvivan.activities.album.PayAlbumDetailActivity;
import com.galvivan.activities.device.avchat.util.NimCache;
import com.galvivan.activities.device.avchat.util.Preferences;
import com.galvivan.activities.group.GroupDetailsActivity;
import com.galvivan.activities.group.GroupDetailsNotJoinedActivity;
import com.galvivan.activities.live.LanchLiveActivity;
import com.galvivan.activities.live.LanchNewLiveAvtivity;
import com.galvivan.activities.live.LiveBroadcastActivity;
import com.galvivan.activities.live.LiveMonitor;
import com.galvivan.activities.live.LiveShareActivity;
import com.galvivan.activities.message.PrivateLetterDetailsActivity;
import com.galvivan.activities.my.DraftListActivity;
import com.galvivan.activities.my.MainPageMyFragment;
import com.galvivan.activities.my.UserHomePageActivity;
import com.galvivan.activities.square.SquareActivity;
import com.galvivan.activities.topic.TopicDetailsActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.ActivityInfo;
import com.galvivan.bean.Album;
import com.galvivan.entity.AudioItem;
import com.galvivan.bean.DeviceInfo;
import com.galvivan.entity.GroupInfo;
import com.galvivan.entity.LiveInfo;
import com.galvivan.bean.Notice;
import com.galvivan.bean.RefreshEvent;
import com.galvivan.bean.UpdateRedDot;
import com.galvivan.entity.UserInfo;
import com.galvivan.bean.UserInfo2;
import com.galvivan.contract.OrderContract;
import com.galvivan.customview.ArcEvaluator;
import com.galvivan.customview.RoundImageView;
import com.galvivan.customview.dialog.LeftRightConfirmDialog;
import com.galvivan.db.AccountDao;
import com.galvivan.db.GroupInfoDao;
import com.galvivan.fragment.MainPage_FindingFragment;
import com.galvivan.fragment.MainPage_NewsFragment;
import com.galvivan.fragment.MainPage_TrendsFragment;
import com.galvivan.library.util.DensityUtil;
import com.galvivan.library.log.Logger2;
import com.galvivan.library.util.NetworkUtil2;
import com.galvivan.models.publish.VoiceUploadModel;
import com.galvivan.models.publish.callback.PublishCallback;
import com.galvivan.presenters.ContentView;
import com.galvivan.presenters.MainPagerPresenter;
import com.galvivan.presenters.MessagePresenter;
import com.galvivan.presenters.VersionUpdatePresenter;
import com.galvivan.presenters.message.PrivatePushPresenter;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.service.AudioPlayService;
import com.galvivan.util.AppConfig;
import com.galvivan.util.BasicUtil;
import com.galvivan.util.TimeUtil;
import com.galvivan.util.notification.AudioPlayNotification;
import com.galvivan.util.notification.DownloadNotification;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Set;

/**
 * @Title: MainPagerActivity.java
 */
public class MainPagerActivity extends FragmentActivity implements PublishCallback {
    //底部tab
    private ImageView trendsIcon, findIcon, squareIcon, mineIcon;

    /**
     * Icons and labels are looked up lazily by updateTabIcon on a tab's first selection, so each
     * pair is null until then.
     */
    private TextView trendsLabel, findLabel, squareLabel, mineLabel;
    /**
     * 100 matches no tab, so the first switchTab call always counts as a change, and
     * updateTabIcon(100, false) hits the default case and does nothing. refreshAfterAccountChange
     * resets it to 100 for the same reason, to force the current tab to be rebuilt.
     */
    private int currentTab = 100;//当前tab

    // 消息按钮
    private ImageView messageIcon;
    /**
     * Red dots over the trends and mine tabs; their visibility comes from the AppConfig counters
     * checked in switchTab and in the RefreshEvent handler.
     */
    private ImageView trendsRedDot, mineRedDot;
    // fragments
    private FragmentManager fragmentManager;
    /**
     * Each tab fragment stays null until its tab is first shown, then is only hidden and shown;
     * refreshAfterAccountChange removes all four and nulls them so they are created again.
     */
    private MainPage_TrendsFragment trendsFragment;
    private MainPage_FindingFragment findingFragment;
    private MainPage_NewsFragment newsFragment;
    private MainPageMyFragment myFragment;
    /**
     * Asks for the Find tab to open on its second page (index 1). It is set by promo taps and by
     * result code 555 in onActivityResult, and cleared when switchTab(1) applies it. If tab 1 is
     * already current, switchTab moves the existing Find fragment to that page.
     */
    private boolean needsPromo;//跳到指定页面

    //私信
    private PrivatePushPresenter chatPresenter = null;
    private AppApplication app;
    /**
     * Main-thread handler; the delayed messages posted from onCreate and onResume let the first
     * layout and any pending activity results settle before navigation or refresh runs.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted with a one second delay from every onResume, so the account refresh runs
                // after each return to this screen.
                case 111:
                    refreshAfterAccountChange();
                    break;
                // Posted once from onCreate with a five second delay. Both steps read the
                // launching intent, so a chat target and a related target can each start a screen,
                // the chat first.
                case 222:
                    openPrivateChat();
                    openRelatedTarget();
                    break;
                // Re-runs the unfinished-live check, which cancels the dialog from any earlier
                // check before loading again.
                case 555:
                    checkUnfinishedLive();
                default:
                    break;
            }
        }
    };
    /**
     * Built fresh by showLiveStartToast on each LiveStartSuccess event and null before the first
     * one.
     */
    private Toast toast;
    //设置别名回调
    private final TagAliasCallback aliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    // Both sides are the same constant, so this branch runs and the stored alias
                    // is the uid as decimal text, e.g. uid 42 gives "42", the same value
                    // registerJPushAlias sends.
                    if ("http://api.example:8082/app3.0/".equals("http://api.example:8082/app3.0/")) {
                        AppApplication.myInfo.setJPushAlias(AppApplication.myInfo.getUid() + "");
                    } else {
                        AppApplication.myInfo.setJPushAlias(AppApplication.myInfo.getUid() + "t");
                    }
                    break;

                case 6002:
                    //重新设置别名
                    registerJPushAlias();
                    break;

                default:
                    break;
            }

        }

    };
    /**
     * Both buttons are shown only while the menu is open; a tap on either hides both, and onStop
     * hides them too.
     */
    private ImageView recordButton, liveButton;
    /**
     * Flipped by toggleRecordMenu, which opens when it becomes true; it is set back to false by
     * the button taps, onResume and onStop, so the next toggle opens the menu.
     */
    private boolean menuOpen;//浮层已经打开
    private RelativeLayout blurBg;
    private View blurLine;

    /**
     * 关闭弹出层按钮
     */
    private ImageView closeButton;
    /**
     * Preferences file "galvivan"; key "MainPagerActivity" turns true once the guide's last step
     * is shown, which switches later launches from the guide to the promo.
     */
    private SharedPreferences prefs;
    /**
     * Set when an upload starts before the trends fragment exists; uploadProgress applies the
     * release to the fragment on the first progress call after it exists, then clears the flag.
     */
    private boolean pendingVoiceRelease;
    /**
     * Kept in a field so that a later checkUnfinishedLive call can cancel the dialog shown by an
     * earlier one.
     */
    private LeftRightConfirmDialog dialog;
    /**
     * Same application object as app; used for the activity list and for onTerminate on quit.
     */
    private AppApplication appInstance;
    /**
     * Stops the version check from running twice in onCreate; a RefreshEvent with the version tag
     * still triggers it directly.
     */
    private boolean promptShown;
    //直播
    private MessagePresenter livePresenter = null;
    /**
     * Uid whose data the tab fragments were built for. refreshAfterAccountChange rebuilds the
     * fragments when the signed-in uid no longer matches it.
     */
    private long lastUid;
    private boolean needsFundStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainpage_main);
        // Created first because checkUnfinishedLive and showPromo, both called later in onCreate,
        // go through it.
        livePresenter = new MessagePresenter(this);
        // Registered before loadAccountNotices runs, so red-dot events posted by that load are
        // received.
        EventBus.getDefault().register(this);
        app = (AppApplication) this.getApplication();
        prefs = this.getSharedPreferences("galvivan", Context.MODE_PRIVATE);
        // False until the guide has been shown through its last step; decides between showGuide
        // and showPromo below.
        boolean mainPagerActiviyWelcome = prefs.getBoolean("MainPagerActivity", false);
        fragmentManager = getSupportFragmentManager();
        appInstance = (AppApplication) this.getApplication();
		/*判断未退出之前是否已经有用户登陆*/
        if (AppConfig.isLogin && 0L != AppApplication.myInfo.getUid()) {
            // A user already signed in at start is recorded here, so the first account refresh in
            // onResume sees the same uid and keeps the fragments instead of rebuilding them.
            lastUid = AppApplication.myInfo.getUid();
            loadAccountNotices();
        }
        //消息
        messageIcon = findViewById(R.id.iv_message);
        //发言&我的界面
        trendsRedDot = findViewById(R.id.iv_trendsreddot);
        mineRedDot = findViewById(R.id.iv_minereddot);
        //弹出层
        blurBg = findViewById(R.id.blur_bg);
        blurLine = findViewById(R.id.blur_line);
        //关闭弹出层按钮
        closeButton = findViewById(R.id.img_close);
        // Registers this activity in the application's list, which finishAllActivities uses during
        // a forced logout.
        appInstance.activityList.add(this);
        //录音和直播按钮
        recordButton = findViewById(R.id.iv_mainpageractivity_record);
        liveButton = findViewById(R.id.iv_mainpageractivity_live);
        // Taps hide both buttons and clear menuOpen without running the close animation; the
        // blurred background and close button stay until onResume or onStop hides them.
        recordButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                liveButton.setVisibility(View.GONE);
                recordButton.setVisibility(View.GONE);
                menuOpen = false;
                // Reports the tap to the analytics service before opening the recording screen.
                StatService.onEvent(MainPagerActivity.this, "RecordAudioActivity", "OnclickAction", 1);
                Intent intent = new Intent();
                intent.setClass(MainPagerActivity.this, RecordAudioActivity.class);
                startActivity(intent);
            }
        });
        liveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                liveButton.setVisibility(View.GONE);
                recordButton.setVisibility(View.GONE);
                menuOpen = false;
                Intent intent = new Intent(MainPagerActivity.this, LanchLiveActivity.class);
                MainPagerActivity.this.startActivity(intent);
            }
        });
        //根据登陆状态跳转到指定页面
        if (0L != AppApplication.myInfo.getUid() && !AppConfig.jumpToFind) {
            switchTab(0);
        } else {
            switchTab(1);
        }
        // Runs again in refreshAfterAccountChange after onResume; that second call cancels this
        // dialog if one was already shown, so only one stays open.
        checkUnfinishedLive();
        //显示引导页
        if (!mainPagerActiviyWelcome) {
            showGuide();
        } else {
            showPromo();//启动APP，弹出推广
        }
        //检查版本升级
        if (NetworkUtil2.isNetworkAvailable(this) && !promptShown) {
            checkVersionUpdate();
            promptShown = true;
        }
        //延迟进入私信页面和相关指定页面
        if (null != handler) {
            // The five second delay gives the first tab and the dialogs above time to appear
            // before a private chat or related page opens over them.
            handler.sendEmptyMessageDelayed(222, 5000L);
        }
    }


    /**
     * 发布声音
     */
    @Override
    protected void onNewIntent(Intent intent) {
        VoiceUploadModel voiceUploadModel;
        // Two upload paths, chosen by publishSyncedVoice; in each one an empty or missing audio
        // path means nothing is uploaded and the tab does not change.
        if (null != intent) {
            boolean publishSyncedVoice = intent.getBooleanExtra("publishSyncedVoice", false);//是否为同步的声音
            ArrayList<String> audioPicList;//录制的声音图片列表
            if (publishSyncedVoice) {
                // Missing extras fall back to 0 for the id and the length.
                long publishAlbumRelId = intent.getLongExtra("voiceId", 0L);//同步得到的声音ID
                String audioPath = intent.getStringExtra("audioPath");//同步得到的声音路径
                String audioName = intent.getStringExtra("audioName");//录制的声音名称
                int audioLength = intent.getIntExtra("audioLength", 0);//录制的声音长度
                String audioDesc = intent.getStringExtra("audioDesc");//录制的声音介绍
                // getSerializableExtra returns null when the extra is absent, so the picture list
                // passed to the upload may be null.
                audioPicList = (ArrayList<String>) intent.getSerializableExtra("picList");
                // This activity is both the context and the PublishCallback that receives
                // progress, success and failure.
                voiceUploadModel = new VoiceUploadModel(this, this);
                if (!TextUtils.isEmpty(audioPath)) {
                    voiceUploadModel.uploadVoiceWithPics(null, null, audioPath, publishAlbumRelId, audioName, audioLength,
                            audioDesc, audioPicList, true, 1);
                    // Puts the trends fragment into its releasing state now, or defers that
                    // through pendingVoiceRelease when the fragment has not been created yet.
                    if (trendsFragment != null) {
                        trendsFragment.releaseVoice();
                    } else {
                        pendingVoiceRelease = true;
                    }
                    // Showing the trends tab creates its fragment if it is missing, so the
                    // deferred release can be applied on the next progress callback.
                    switchTab(0);
                }
            } else {
                String audioPathStr = intent.getStringExtra("audioPath");
                String audioName = intent.getStringExtra("audioName");//录制的声音名称
                int audioLength = intent.getIntExtra("audioLength", 0);//录制的声音长度
                String audioDesc = intent.getStringExtra("audioDesc");//录制的声音介绍
                audioPicList = (ArrayList<String>) intent.getSerializableExtra("picList");
                //是否删除声音原文件
                boolean completeDeleteVoiceSource = intent.getBooleanExtra("completeDeleteVoiceSource", false);
                //是否是应用内录制的声音
                boolean galvivanRecord = intent.getBooleanExtra("galvivanRecord", false);
                voiceUploadModel = new VoiceUploadModel(this, this);
                if (!TextUtils.isEmpty(audioPathStr)) {
                    voiceUploadModel.uploadVoiceFile(null, null, audioPathStr, audioName, audioLength, audioDesc, audioPicList,
                            completeDeleteVoiceSource, galvivanRecord, 1);
                    if (trendsFragment != null) {
                        trendsFragment.releaseVoice();
                    } else {
                        pendingVoiceRelease = true;
                    }
                    switchTab(0);
                }
            }
        }
        // setIntent is never called, so getIntent still returns the launching intent and the
        // delayed 222 message reads the original extras, not these.
        super.onNewIntent(intent);
    }

    /**
     * 跳转私信界面
     */
    private void openPrivateChat() {
        // Reads the launching intent's "user" extra; a chat opens only for a user with a positive
        // id, and the id is also passed as participant_uid.
        UserInfo userInfo = (UserInfo) getIntent().getSerializableExtra("user");
        if (null != userInfo && userInfo.getUserId() > 0L) {
            Intent intent = new Intent();
            intent.setClass(this, PrivateLetterDetailsActivity.class);
            intent.putExtra("user", userInfo);
            intent.putExtra("participant_uid", userInfo.getUserId());
            startActivity(intent);
        }

    }

    /**
     * 根据关联类型跳转到指定页面
     */
    private void openRelatedTarget() {
        // A missing extra reads as -1, so a page opens only when both the type and the id are
        // present.
        long relType = getIntent().getLongExtra("relType", -1L);
        long mRelId = getIntent().getLongExtra("mRelId", -1L);
        if (relType != -1L && mRelId != -1L) {
            Intent intent = new Intent();
            // The type picks the screen: 1 topic, 2 audio, 3 album, 4 square, 5 special album, 7
            // paid album, 8 paid audio, 10 live, 11 user page. Any other value, such as 6 or 9,
            // returns without starting anything.
            if (relType == 1L) {
                Notice notice = new Notice();
                notice.setId(mRelId);
                intent.putExtra("topicList", notice);
                intent.setClass(this, TopicDetailsActivity.class);
            } else if (relType == 2L) {
                AudioItem audio = new AudioItem();
                audio.setAudioId(mRelId);
                intent.putExtra("audio", audio);
                // CLEAR_TOP brings an existing audio player in the task to the front and finishes
                // the screens above it; the player gets a one-item play list with this audio.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ArrayList<AudioItem> audioList = new ArrayList<AudioItem>();
                audioList.add(audio);
                intent.putExtra("playList", audioList);
                intent.setClass(this, AudioPlayActivity.class);
            } else if (relType == 3L) {
                Album album = new Album();
                album.setAlbumId(mRelId);
                intent.putExtra("album", album);
                intent.setClass(this, AlbumDetailActivity.class);
            } else if (relType == 4L) {
                ActivityInfo square = new ActivityInfo();
                square.setId(mRelId);
                intent.putExtra("square", square);
                intent.setClass(this, SquareActivity.class);
                // Starts and returns straight away; this has the same effect as reaching the
                // shared startActivity at the end.
                startActivity(intent);
                return;
            } else if (relType == 5L) {
                intent.putExtra("dissertation_id", mRelId);
                intent.setClass(this, SpecialAlbumActivity.class);
            } else if (relType == 7L) {
                Album album = new Album();
                album.setAlbumId(mRelId);
                intent.putExtra("album", album);
                intent.setClass(this, PayAlbumDetailActivity.class);
            } else if (relType == 8L) {
                AudioItem audio = new AudioItem();
                audio.setAudioId(mRelId);
                // Pay type 1 is the only difference from type 2 and sends the audio in as a paid
                // item.
                audio.setPayType(1L);
                intent.putExtra("audio", audio);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ArrayList<AudioItem> audioList = new ArrayList<AudioItem>();
                audioList.add(audio);
                intent.putExtra("playList", audioList);
                intent.setClass(this, AudioPlayActivity.class);
            } else if (relType == 10L) {
                LiveInfo liveInfo = new LiveInfo();
                liveInfo.setLiveId(mRelId);
                intent.putExtra("live", liveInfo);
                intent.setClass(this, LiveBroadcastActivity.class);
            } else if (relType == 11L) {
                UserInfo userInfo = new UserInfo();
                userInfo.setUserId(mRelId);
                intent.putExtra("user", userInfo);
                intent.setClass(this, UserHomePageActivity.class);
            } else {
                return;
            }
            startActivity(intent);
        }
    }

    /**
     * 检查未完成直播
     */
    private void checkUnfinishedLive() {
        // Cancelling first keeps repeated checks (from onCreate, each account refresh and message
        // 555) from stacking several dialogs.
        if (dialog != null) {
            dialog.cancel();
        }
        // Only onLiveLoaded acts: it shows a two-button dialog that cannot be dismissed. The other
        // callbacks are empty, so having no unfinished live shows nothing.
        livePresenter.loadUnfinishedLive(new ContentView() {

            @Override
            public void onLiveLoaded(final LiveInfo liveInfo) {
                dialog = new LeftRightConfirmDialog(MainPagerActivity.this);
                dialog.setRightListener(new LeftRightConfirmDialog.ConfirmDialogListener() {

                    @Override
                    public void onClickRight() {
                        // Continuing reopens the live screen with the same LiveInfo.
                        dialog.cancel();
                        Intent intent = new Intent();
                        intent.putExtra("live", liveInfo);
                        intent.setClass(MainPagerActivity.this, LiveBroadcastActivity.class);
                        startActivity(intent);
                    }
                });

                dialog.setLeftListener(new LeftRightConfirmDialog.LeftClickListener() {

                    @Override
                    public void onClickLeft() {
                        // Ending first calls closeLive with an empty flag and zero duration; its
                        // showOrder callback then asks whether to keep a replay.
                        dialog.cancel();
                        livePresenter.closeLive(AppApplication.myInfo.getUid(), liveInfo.getLiveId(), "", 0L,
                                new OrderContract.Callback() {

                            @Override
                            public void showOrderItem(LiveInfo liveInfo) {

                            }

                            @Override
                            public void showOrder(long liveState, int status,
                                                  final LiveInfo liveInfo_replay) {
                                final LeftRightConfirmDialog dialog_save = new LeftRightConfirmDialog(
                                        MainPagerActivity.this);
                                dialog_save.setRightListener(new LeftRightConfirmDialog.ConfirmDialogListener() {

                                    @Override
                                    public void onClickRight() {
                                        dialog_save.cancel();
                                        // Keeping the replay closes the live again with "true" and
                                        // the replay's duration, then opens the share screen with
                                        // the zoom transition.
                                        livePresenter.closeLive(AppApplication.myInfo.getUid(),
                                                liveInfo_replay.getLiveId(), "true",
                                                liveInfo_replay.getDuration(), null);
                                        Intent intent = new Intent();
                                        intent.putExtra("live", liveInfo_replay);
                                        intent.setClass(MainPagerActivity.this, LiveShareActivity.class);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.zoomin_share, R.anim.zoomout_share);
                                    }
                                });
                                dialog_save.setLeftListener(new LeftRightConfirmDialog.LeftClickListener() {

                                    @Override
                                    public void onClickLeft() {
                                        dialog_save.cancel();
                                        // Declining closes the live with "false" and zero duration
                                        // and opens no other screen.
                                        livePresenter.closeLive(AppApplication.myInfo.getUid(),
                                                liveInfo_replay.getLiveId(), "false", 0L, null);
                                    }
                                });
                                if (dialog_save != null) {
                                    dialog_save.showMessage("是否需要保存为直播回放？");
                                }
                            }

                            @Override
                            public void showError(int type, String failMsg, int requestId) {

                            }
                        });
                    }
                });
                // Both flags are off, so the user has to pick one of the two buttons.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setButtonText("结束直播", "继续直播");
                dialog.showMessage("你还有个未结束的直播哦~");
            }

            @Override
            public void onTimeLoaded(long time) {

            }

            @Override
            public void onPromoLoaded(long time, double purchaseNum, double cheapestDiscount) {
            }

            @Override
            public void onEmpty() {

            }
        });

    }

    /**
     * Guide pages in order: the first page has a next button, the second a button that ends the
     * guide.
     */
    private int[] layoutIds = new int[]{R.layout.layout_live_shut, R.layout.layout_live_shut1};

    /**
     * 展示引导
     */
    private void showGuide() {
        showGuideDialog(layoutIds[0], false);
    }

    /**
     * endGuide selects the button: false wires iv_go to open the second page, and true wires
     * iv_know to end the guide and show a promo. The copy in isKnowStep lets the listeners read
     * the flag.
     */
    private void showGuideDialog(int layoutId, boolean endGuide) {
        final View layout = View.inflate(this, layoutId, null);
        final boolean isKnowStep = endGuide;
        final Dialog dialog = new Dialog(this, R.style.matte_guide_dialog);//用自己写的style
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
        dialog.setContentView(layout, params);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        if (!endGuide) {
            ImageView btn_next = layout.findViewById(R.id.iv_go);
            btn_next.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // In this branch isKnowStep is false, so a tap always opens the second page
                    // with endGuide true.
                    if (!isKnowStep) {
                        showGuideDialog(layoutIds[1], true);
                    }
                }
            });
        } else {
            ImageView btn_know = layout.findViewById(R.id.iv_know);
            btn_know.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // A guest (uid 0) gets the register promo, and a signed-in user the normal
                    // promo flow.
                    if (0L == AppApplication.myInfo.getUid()) {
                        showRegisterPromo();
                    } else {
                        showPromo();
                    }
                }
            });
        }
        dialog.show();//显示对话框
        // The flag is written when the last page is shown, not when it is dismissed, so the guide
        // is skipped on the next launch even if the user never taps. commit writes synchronously.
        if (isKnowStep) {
            //提交初始化流程完成
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("MainPagerActivity", true);
            editor.commit();
        }
    }


    /**
     * 展示推广
     */
    private void showPromo() {
        // Guests see nothing here; their promo comes from showRegisterPromo.
        if (0L != AppApplication.myInfo.getUid()) {
            // The flag is set by showRegisterPromo and used up here, being cleared before the
            // request, so later calls take the loadPromoTime branch.
            if (AppConfig.newRegisterPromo) {
                AppConfig.newRegisterPromo = false;
                //弹出有效期内推广，且为刚注册
                livePresenter.loadPromoInfo(new ContentView() {

                    @Override
                    public void onPromoLoaded(long time, double purchaseNum, double cheapestDiscount) {
                        //弹出推广
                        final View promoView = View.inflate(MainPagerActivity.this, R.layout.layout_promo, null);
                        RoundImageView ivPromo = promoView.findViewById(R.id.roundimageview);
                        ImageView ivToHardcover = promoView.findViewById(R.id.iv_tohardcover);
                        TextView tvTimeLimit = promoView.findViewById(R.id.tv_time);
                        ImageView ivClose = promoView.findViewById(R.id.iv_close);
                        final Dialog promoDialog = new Dialog(MainPagerActivity.this, R.style.matte_guide_dialog);//用自己写的style
                        promoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
                        promoDialog.setContentView(promoView, params);
                        // This dialog can be dismissed at once, unlike the locked variants below.
                        promoDialog.setCanceledOnTouchOutside(true);
                        promoDialog.setCancelable(true);
                        ivToHardcover.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                promoDialog.cancel();
                                // 跳转至推广界面
                                if (null != findingFragment) {
                                    findingFragment.setCurrtItem(1);
                                } else {
                                    needsPromo = true;
                                }
                                switchTab(1);
                            }
                        });
                        tvTimeLimit.setText("有效期至" + TimeUtil.formatDate(time));
                        ivPromo.setImageResource(R.drawable.icon_promo_open);
                        ivClose.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                promoDialog.cancel();
                            }
                        });
                        promoDialog.show();//显示对话框
                    }

                    @Override
                    public void onEmpty() {

                    }

                    @Override
                    public void onLiveLoaded(LiveInfo liveInfo) {

                    }

                    @Override
                    public void onTimeLoaded(long time) {

                    }

                });
            } else {
                // 非刚注册
                livePresenter.loadPromoTime(new ContentView() {

                    @Override
                    public void onTimeLoaded(long time) {
                        // 弹出推广
                        final View promoView = View.inflate(MainPagerActivity.this, R.layout.layout_promo, null);
                        RoundImageView ivPromo = promoView.findViewById(R.id.roundimageview);
                        final ImageView ivToHardcover = promoView.findViewById(R.id.iv_tohardcover);
                        final TextView tvTimeLimit = promoView.findViewById(R.id.tv_time);
                        final ImageView ivClose = promoView.findViewById(R.id.iv_close);

                        final Dialog promoDialog = new Dialog(MainPagerActivity.this, R.style.matte_guide_dialog);//用自己写的style
                        promoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
                        promoDialog.setContentView(promoView, params);
                        promoDialog.setCanceledOnTouchOutside(false);
                        promoDialog.setCancelable(false);
                        // time为无则弹出当前充值，否则显示过期时间
                        if (time == 0) {
                            ivToHardcover.setVisibility(View.GONE);
                            ivClose.setVisibility(View.GONE);
                            tvTimeLimit.setVisibility(View.GONE);
                            ivPromo.setImageResource(R.drawable.icon_promo);

                            ivToHardcover.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    promoDialog.cancel();
                                    // 跳转至推广界面
                                    needsPromo = true;
                                    switchTab(1);
                                }
                            });

                            // A tap on the image loads the promo details and unlocks the dialog.
                            // onPromoLoaded shows the server's expiry time, and onEmpty shows a
                            // date computed locally instead.
                            ivPromo.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    // 获得推广价格及有效期
                                    livePresenter.loadPromoInfo(new ContentView() {

                                        @Override
                                        public void onPromoLoaded(long time, double purchaseNum, double cheapestDiscount) {
                                            promoDialog.setCanceledOnTouchOutside(true);
                                            promoDialog.setCancelable(true);
                                            // 弹出推广
                                            ivToHardcover.setVisibility(View.VISIBLE);
                                            tvTimeLimit.setVisibility(View.VISIBLE);
                                            ivClose.setVisibility(View.VISIBLE);
                                            tvTimeLimit.setText("有效期至" + TimeUtil.formatDate(time));
                                            ivPromo.setImageResource(R.drawable.icon_promo_open);
                                            ivClose.setOnClickListener(new OnClickListener() {

                                                @Override
                                                public void onClick(View view) {
                                                    promoDialog.cancel();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onEmpty() {
                                            promoDialog.setCanceledOnTouchOutside(true);
                                            promoDialog.setCancelable(true);

                                            // 弹出推广
                                            ivToHardcover.setVisibility(View.VISIBLE);
                                            tvTimeLimit.setVisibility(View.VISIBLE);
                                            ivClose.setVisibility(View.VISIBLE);
                                            // Fallback expiry is 15 days from today, formatted
                                            // yyyy.MM.dd; Calendar rolls the month over, so the
                                            // 20th of a 30-day month gives the 5th of the next
                                            // month.
                                            Calendar c = Calendar.getInstance();
                                            c.add(Calendar.DATE, 15);// 延后15天
                                            SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
                                            String timeLimit = format.format(c.getTime());
                                            tvTimeLimit.setText("有效期至" + timeLimit);
                                            ivPromo.setImageResource(R.drawable.icon_promo_open);
                                            ivClose.setOnClickListener(new OnClickListener() {

                                                @Override
                                                public void onClick(View view) {
                                                    promoDialog.cancel();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onLiveLoaded(LiveInfo liveInfo) {

                                        }

                                        @Override
                                        public void onTimeLoaded(long time) {

                                        }
                                    });

                                }
                            });
                        } else {
                            // A non-zero time shows the dialog already unlocked, with the overdue
                            // image and that time as its expiry.
                            promoDialog.setCanceledOnTouchOutside(true);
                            promoDialog.setCancelable(true);
                            // 弹出推广
                            tvTimeLimit.setText("有效期至" + TimeUtil.formatDate(time));
                            ivPromo.setImageResource(R.drawable.icon_promo_overdue);
                            ivToHardcover.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    promoDialog.cancel();
                                    // 跳转至推广界面
                                    needsPromo = true;
                                    switchTab(1);
                                }
                            });
                            ivClose.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    promoDialog.cancel();
                                }
                            });
                        }

                        promoDialog.show();//显示对话框
                    }

                    @Override
                    public void onEmpty() {
                    }

                    @Override
                    public void onLiveLoaded(LiveInfo liveInfo) {

                    }

                    @Override
                    public void onPromoLoaded(long time, double purchaseNum, double cheapestDiscount) {

                    }

                });
            }
        }
    }

    /**
     * 展示注册推广
     */
    private void showRegisterPromo() {
        // The flag makes the next showPromo after sign-in take its first branch, loading the promo
        // info for the new user.
        AppConfig.newRegisterPromo = true;
        final View promoView = View.inflate(MainPagerActivity.this, R.layout.layout_promo, null);
        RoundImageView ivPromo = promoView.findViewById(R.id.roundimageview);
        final ImageView ivToHardcover = promoView.findViewById(R.id.iv_tohardcover);
        final TextView tvTimeLimit = promoView.findViewById(R.id.tv_time);
        final ImageView ivClose = promoView.findViewById(R.id.iv_close);

        final Dialog promoDialog = new Dialog(MainPagerActivity.this, R.style.matte_guide_dialog);//用自己写的style
        promoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
        promoDialog.setContentView(promoView, params);
        // Locked until the image is tapped; the tap reveals a date 15 days ahead and a button that
        // opens login with fromPage "MainPageMyFragment".
        promoDialog.setCanceledOnTouchOutside(false);
        promoDialog.setCancelable(false);

        ivToHardcover.setVisibility(View.GONE);
        ivClose.setVisibility(View.GONE);
        tvTimeLimit.setVisibility(View.GONE);
        ivPromo.setImageResource(R.drawable.icon_promo);

        ivPromo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                promoDialog.setCanceledOnTouchOutside(true);
                promoDialog.setCancelable(true);

                // 弹出推广
                ivToHardcover.setVisibility(View.VISIBLE);
                ivToHardcover.setImageResource(R.drawable.icon_promo_register);
                tvTimeLimit.setVisibility(View.VISIBLE);
                ivClose.setVisibility(View.VISIBLE);
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DATE, 15);// 延后15天
                SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
                String timeLimit = format.format(c.getTime());
                tvTimeLimit.setText("有效期至" + timeLimit);
                ivPromo.setImageResource(R.drawable.icon_promo_toregister);
                ivClose.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        promoDialog.cancel();
                    }
                });
                ivToHardcover.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        promoDialog.cancel();
                        // 跳转登录
                        Intent intent = new Intent();
                        intent.putExtra("fromPage", "MainPageMyFragment");
                        intent.setClass(MainPagerActivity.this, LoginActivity.class);
                        MainPagerActivity.this.startActivity(intent);
                    }
                });
            }
        });

        promoDialog.show();//显示对话框
    }

    @Override
    public void publishSucceed() {
        // Ends the trends fragment's releasing state as a success before the toast.
        trendsFragment.releaseOver(true);
        Toast.makeText(this, "发布成功!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void publishFail(int result) {
        // Result 1 ends the release as failed and offers the draft list, since the voice was kept
        // as a draft; result 2 only shows a failure toast; other values are ignored.
        if (1 == result) {
            trendsFragment.releaseOver(false);
            LeftRightConfirmDialog cd = new LeftRightConfirmDialog(MainPagerActivity.this);
            cd.setButtonText("我知道了", "去看看");
            cd.showMessage("啊呀，声音发布失败，小说已经帮你保存到草稿箱啦");
            cd.setRightListener(new LeftRightConfirmDialog.ConfirmDialogListener() {

                @Override
                public void onClickRight() {
                    Intent intent = new Intent(MainPagerActivity.this, DraftListActivity.class);
                    startActivity(intent);
                }
            });
        } else if (2 == result) {
            trendsFragment.releaseOver(false);
            Toast.makeText(this, "发布失败!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void uploadProgress(int progress) {
        // Applies a release deferred by onNewIntent once the trends fragment exists; clearing the
        // flag first means it is applied only once.
        if (pendingVoiceRelease) {
            if (trendsFragment != null) {
                pendingVoiceRelease = false;
                trendsFragment.releaseVoice();
            }
        }
        Logger2.debug("发布进度-->" + progress);
    }

    @Override
    public void baiduIdentifyResult(String result) {

    }

    /**
     * 跳转到相应分享到页面
     */
    private void openPendingTarget() {
        // Both share fields must be set. shareType is parsed for each comparison, and a
        // non-numeric value makes Long.parseLong throw NumberFormatException. The numbering
        // differs from openRelatedTarget's: here 5 is an album, there 3.
        if (null != AppConfig.shareId && null != AppConfig.shareType) {
            if (Long.parseLong(AppConfig.shareType) == 1L) {
                Intent intent = new Intent(MainPagerActivity.this, AudioPlayActivity.class);
                AudioItem audio = new AudioItem();
                audio.setAudioId(Long.parseLong(AppConfig.shareId));
                intent.putExtra("audio", audio);
                startActivity(intent);

            } else if (Long.parseLong(AppConfig.shareType) == 2L) {

                Intent intent = new Intent(MainPagerActivity.this, AudioPlayActivity.class);
                AudioItem audio = new AudioItem();
                audio.setAudioId(Long.parseLong(AppConfig.shareId));
                audio.setPayType(1L);
                intent.putExtra("audio", audio);
                startActivity(intent);

            } else if (Long.parseLong(AppConfig.shareType) == 3L) {
                // Types 3 and 11 need a signed-in user; a guest's share is dropped, with both
                // fields cleared so it is not retried.
                if (0L == AppApplication.myInfo.getUid()) {
                    AppConfig.shareId = null;
                    AppConfig.shareType = null;
                    return;
                }
                GroupInfoDao groupDao2 = GroupInfoDao.getInstance(MainPagerActivity.this);
                Intent intent = new Intent();
                GroupInfo group = new GroupInfo();
                group.setGroupId(Long.parseLong(AppConfig.shareId));
                // Membership is looked up in the local database. A member gets the full stored
                // group row; anyone else gets a GroupInfo holding only the id.
                boolean isJoined = groupDao2.isJoined(AppConfig.shareId, "" + AppApplication.myInfo.getUid());// 是否已经加入
                if (isJoined) {
                    group = groupDao2.queryGroup(AppApplication.myInfo.getUid(), Long.parseLong(AppConfig.shareId));
                    intent.setClass(MainPagerActivity.this, GroupDetailsActivity.class);
                } else {
                    intent.setClass(MainPagerActivity.this, GroupDetailsNotJoinedActivity.class);

                }
                intent.putExtra("group", group);
                startActivity(intent);

            } else if (Long.parseLong(AppConfig.shareType) == 4L) {
                Intent intent = new Intent();
                Notice vo = new Notice();
                vo.setId(Long.parseLong(AppConfig.shareId));
                intent.putExtra("topicList", vo);
                intent.setClass(MainPagerActivity.this, TopicDetailsActivity.class);
                startActivity(intent);

            } else if (Long.parseLong(AppConfig.shareType) == 5L) {
                Intent intent = new Intent();
                Album album = new Album();
                album.setAlbumId(Long.parseLong(AppConfig.shareId));
                intent.putExtra("album", album);
                intent.setClass(MainPagerActivity.this, AlbumDetailActivity.class);
                startActivity(intent);

            } else if (Long.parseLong(AppConfig.shareType) == 6L) {
                Intent intent = new Intent();
                ActivityInfo square = new ActivityInfo();
                square.setId(Long.parseLong(AppConfig.shareId));
                intent.putExtra("square", square);
                intent.setClass(MainPagerActivity.this, SquareActivity.class);

                startActivity(intent);
            } else if (Long.parseLong(AppConfig.shareType) == 7L) {
                Intent intent = new Intent();
                intent.putExtra("dissertation_id", Long.parseLong(AppConfig.shareId));
                intent.setClass(MainPagerActivity.this, SpecialAlbumActivity.class);
                startActivity(intent);

            } else if (Long.parseLong(AppConfig.shareType) == 8L) {
                LiveInfo liveInfo = new LiveInfo();
                liveInfo.setLiveId(Long.parseLong(AppConfig.shareId));
                Intent intent = new Intent();
                intent.setClass(MainPagerActivity.this, LiveBroadcastActivity.class);
                intent.putExtra("live", liveInfo);
                startActivity(intent);
            } else if (Long.parseLong(AppConfig.shareType) == 9L) {
                Intent intent = new Intent();
                Album album = new Album();
                album.setAlbumId(Long.parseLong(AppConfig.shareId));
                intent.putExtra("album", album);
                intent.setClass(MainPagerActivity.this, PayAlbumDetailActivity.class);
                startActivity(intent);

            } else if (Long.parseLong(AppConfig.shareType) == 10L) {
                Intent intent = new Intent();
                UserInfo userInfo = new UserInfo();
                userInfo.setUserId(Long.parseLong(AppConfig.shareId));
                intent.putExtra("user", userInfo);
                intent.setClass(MainPagerActivity.this, UserHomePageActivity.class);
                startActivity(intent);
            } else if (Long.parseLong(AppConfig.shareType) == 11L) {
                //分享直播/直播预约
                if (0L == AppApplication.myInfo.getUid()) {
                    AppConfig.shareId = null;
                    AppConfig.shareType = null;
                    return;
                }
                Intent intent = new Intent(this, LanchNewLiveAvtivity.class);
                startActivity(intent);
            }

        }
        // Cleared on every path that gets this far, so each share opens at most once even when the
        // type matched no branch.
        AppConfig.shareId = null;
        AppConfig.shareType = null;
    }


    /**
     * 事件响应方法
     */
    public void onClick_Event(View v) {
        // Shared click handler chosen by view id. Trends and square open only when ensureLoggedIn
        // returns false, while a guest may open Find and Mine.
        switch (v.getId()) {
            case R.id.lv_record:
                toggleRecordMenu();
                break;
            case R.id.lv_trends:
                if (!ensureLoggedIn()) {
                    switchTab(0);
                }
                break;
            case R.id.lv_find:
                switchTab(1);
                break;
            case R.id.lv_square:
                if (!ensureLoggedIn()) {
                    switchTab(2);
                }
                break;
            case R.id.lv_mine:
                switchTab(3);
                break;
            case R.id.img_close:
                toggleRecordMenu();
                break;
            default:
                break;
        }
    }

    /**
     * 动画相关
     */
    private void toggleRecordMenu() {
        // Guests are sent to login instead of seeing the menu; ensureLoggedIn returns true for
        // them.
        if (ensureLoggedIn()) {
            return;
        }
        menuOpen = !menuOpen;
        if (menuOpen) {
            blurBg.setVisibility(View.VISIBLE);
            blurLine.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
            liveButton.setVisibility(View.VISIBLE);
            // The record button appears 100 ms after the live button, matching the 70 ms start
            // delay of its own rise.
            Handler mHandler = new Handler();
            Runnable showCamera = new Runnable() {

                @Override
                public void run() {
                    recordButton.setVisibility(View.VISIBLE);
                }
            };
            mHandler.postDelayed(showCamera, 100);
            // The live button rises from 317 dp below its place along an arc of height 80, and the
            // record button from 180 dp; both take 400 ms.
            ValueAnimator object_live = ObjectAnimator.ofFloat(liveButton, "translationY", DensityUtil.dip2px(this, 317), 0).setDuration(400);
            ArcEvaluator arc_live = new ArcEvaluator();
            arc_live.setArcHeight(80);
            object_live.setEvaluator(arc_live);

            ValueAnimator object_camera = ObjectAnimator.ofFloat(recordButton, "translationY", DensityUtil.dip2px(this, 180), 0).setDuration(400);
            ArcEvaluator arc_camera = new ArcEvaluator();
            arc_camera.setArcHeight(80);
            object_camera.setEvaluator(arc_camera);

            ObjectAnimator objectBlur = ObjectAnimator.ofFloat(blurBg, "alpha", 0, 1).setDuration(300);

            ObjectAnimator objectClose = ObjectAnimator.ofFloat(closeButton, "alpha", 0, 1).setDuration(100);

            ObjectAnimator objectClose2 = ObjectAnimator.ofFloat(closeButton, "rotation", 0, -45).setDuration(300);

            ObjectAnimator objectLine = ObjectAnimator.ofFloat(blurLine, "alpha", 0, 1).setDuration(100);
            AnimatorSet set = new AnimatorSet();
            // Live rise, blur fade-in and close fade-in start together; the record rise starts at
            // 70 ms and the close button's turn to -45 degrees at 30 ms.
            set.play(object_live).with(objectBlur).with(objectClose);
            set.play(object_camera).after(70);
            set.play(objectClose2).after(30);
            set.start();
        } else {
            // 点击后关闭
            ValueAnimator animator_live_out_x = ObjectAnimator.ofFloat(liveButton, "translationX", DensityUtil.dip2px(this, 0), DensityUtil.dip2px(this, 0)).setDuration(260);
            ValueAnimator animator_live_out = ObjectAnimator.ofFloat(liveButton, "translationY", 0, DensityUtil.dip2px(this, 317)).setDuration(260);

            ValueAnimator animator_camera_out_x = ObjectAnimator.ofFloat(recordButton, "translationX", DensityUtil.dip2px(this, 0), DensityUtil.dip2px(this, 0)).setDuration(260);
            ValueAnimator animator_camera_out = ObjectAnimator.ofFloat(recordButton, "translationY", 0, DensityUtil.dip2px(this, 180)).setDuration(260);
            animator_live_out.setInterpolator(new AccelerateInterpolator());
            animator_camera_out.setInterpolator(new AccelerateInterpolator());

            ObjectAnimator objectBlur = ObjectAnimator.ofFloat(blurBg, "alpha", 1, 0).setDuration(200);

            ObjectAnimator objectClose = ObjectAnimator.ofFloat(closeButton, "alpha", 1, 0).setDuration(200);

            ObjectAnimator objectClose2 = ObjectAnimator.ofFloat(closeButton, "rotation", -45, 0).setDuration(300);


            AnimatorSet set = new AnimatorSet();
            set.setInterpolator(new LinearInterpolator());
            // Closing order: the close button turns back at once, fades from 100 ms, the record
            // button leaves at 200 ms, the live button at 300 ms, and the blur fades from 500 to
            // 700 ms.
            set.play(objectClose2);
            set.play(animator_camera_out_x).with(animator_camera_out).after(200);
            set.play(animator_live_out_x).with(animator_live_out).after(300);
            set.play(objectBlur).after(500);
            set.play(objectClose).after(100);
            set.start();

            Handler mHandler = new Handler();
            Runnable hideCamera = new Runnable() {

                @Override
                public void run() {
                    blurBg.setVisibility(View.GONE);
                }
            };
            // 700 ms is when the blur fade ends, so the background is removed only after it turns
            // transparent; the buttons stay visible but moved down until onStop hides them.
            mHandler.postDelayed(hideCamera, 700);
        }
    }

    /**
     * 如果当前处于离线状态，则弹出登录窗口
     *
     * @return 是否未登录
     */
    private boolean ensureLoggedIn() {
        // Uid 0 means nobody is signed in; the method then opens login and returns true, so
        // callers go on only when it returns false.
        if (0L == AppApplication.myInfo.getUid()) {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * 跳转至指定tab页面
     *
     * @param position
     */
    private void switchTab(int position) {
        // Selecting the current tab does nothing beyond applying a pending promo page on Find.
        // Fragments are created on first use and only hidden afterwards, so they keep their state
        // between tabs.
        if (position == currentTab && 1 == position && needsPromo && null != findingFragment) {
            needsPromo = false;
            findingFragment.setCurrtItem(1);
        }
        if (position != currentTab) {
            updateTabIcon(currentTab, false);
            updateTabIcon(position, true);
            currentTab = position;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            hideAllFragments(transaction);
            switch (currentTab) {
                case 0:
                    // Opening the tab zeroes the interaction count only, so the dot stays when
                    // follow or @ counts remain; e.g. follow 0 and @ 2 keep it visible.
                    AppConfig.trendsInteractCount = 0;
                    if (0 == AppConfig.trendsFollowCount && 0 == AppConfig.trendsInteractCount && 0 == AppConfig.trendsAtCount) {
                        trendsRedDot.setVisibility(View.GONE);
                    } else {
                        trendsRedDot.setVisibility(View.VISIBLE);
                    }
                    if (null == trendsFragment) {
                        trendsFragment = new MainPage_TrendsFragment();
                        // Only this fragment gets a tag. It is committed with
                        // commitAllowingStateLoss, which does not throw after the state is saved,
                        // while the other tabs use commit, which does.
                        transaction.add(R.id.content, trendsFragment, "MAINPAGE_TRENDSFRAGMENT");
                    } else {
                        transaction.show(trendsFragment);
                    }
                    transaction.commitAllowingStateLoss();
                    break;
                case 1:
                    Logger2.info("点击了发现:", new Object[0]);
                    if (null == findingFragment) {
                        findingFragment = new MainPage_FindingFragment();
                        // A new fragment gets currentPage set before it is added, so it opens on
                        // page 1; an existing one is moved with setCurrtItem(1) after it is shown.
                        if (needsPromo && null != findingFragment) {
                            needsPromo = false;
                            findingFragment.currentPage = 1;
                        }
                        transaction.add(R.id.content, findingFragment);
                    } else {
                        transaction.show(findingFragment);
                        if (needsPromo && null != findingFragment) {
                            needsPromo = false;
                            findingFragment.setCurrtItem(1);
                        }
                    }
                    transaction.commit();
                    break;
                case 2:
                    if (null == newsFragment) {
                        newsFragment = new MainPage_NewsFragment();
                        transaction.add(R.id.content, newsFragment);
                    } else {
                        transaction.show(newsFragment);
                    }
                    // Leaving the trends tab for this one dismisses the trends fragment's dialog.
                    if (null != trendsFragment) {
                        trendsFragment.dialogDis();
                    }
                    transaction.commit();
                    break;
                case 3:
                    if (null == myFragment) {
                        myFragment = new MainPageMyFragment();
                        transaction.add(R.id.content, myFragment);
                    } else {
                        // An existing mine fragment refreshes its fans data before it is shown
                        // again; a new one loads its own data when created.
                        myFragment.refreshFansAndToast();
                        transaction.show(myFragment);
                    }
                    transaction.commit();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 改变底部按钮的引用及图标颜色
     *
     * @param position  索引
     * @param isSelect  是否选中
     */
    private void updateTabIcon(int position, boolean isSelect) {
        // Views are found on first use. The selected tab gets the green icon and text, the other
        // tabs grey; a position outside 0 to 3, such as the starting 100, does nothing.
        switch (position) {
            case 0:
                if (null == trendsIcon || null == trendsLabel) {
                    trendsIcon = findViewById(R.id.iv_trends);
                    trendsLabel = findViewById(R.id.tv_trends);
                }
                if (isSelect) {
                    trendsIcon.setImageResource(R.drawable.btn_mainpagetrends_select);
                    trendsLabel.setTextColor(getResources().getColor(R.color.text_mgreen_5dc215));
                } else {
                    trendsIcon.setImageResource(R.drawable.btn_mainpagetrends_unselect);
                    trendsLabel.setTextColor(getResources().getColor(R.color.text_mblack_666666));
                }
                break;
            case 1:
                if (null == findIcon || null == findLabel) {
                    findIcon = findViewById(R.id.iv_find);
                    findLabel = findViewById(R.id.tv_find);
                }
                if (isSelect) {
                    findIcon.setImageResource(R.drawable.btn_mainpagefind_select);
                    findLabel.setTextColor(getResources().getColor(R.color.text_mgreen_5dc215));
                } else {
                    findIcon.setImageResource(R.drawable.btn_mainpagefind_unselect);
                    findLabel.setTextColor(getResources().getColor(R.color.text_mblack_666666));
                }
                break;
            case 2:
                if (null == squareIcon || null == squareLabel) {
                    squareIcon = findViewById(R.id.iv_square);
                    squareLabel = findViewById(R.id.tv_square);
                }
                if (isSelect) {
                    squareIcon.setImageResource(R.drawable.btn_mainpagesquare_select);
                    squareLabel.setTextColor(getResources().getColor(R.color.text_mgreen_5dc215));
                } else {
                    squareIcon.setImageResource(R.drawable.btn_mainpagesquare_unselect);
                    squareLabel.setTextColor(getResources().getColor(R.color.text_mblack_666666));
                }
                break;
            case 3:
                if (null == mineIcon || null == mineLabel) {
                    mineIcon = findViewById(R.id.iv_mine);
                    mineLabel = findViewById(R.id.tv_mine);
                }
                if (isSelect) {
                    mineIcon.setImageResource(R.drawable.btn_mainpagemine_select);
                    mineLabel.setTextColor(getResources().getColor(R.color.text_mgreen_5dc215));
                } else {
                    mineIcon.setImageResource(R.drawable.btn_mainpagemine_unselect);
                    mineLabel.setTextColor(getResources().getColor(R.color.text_mblack_666666));
                }
                break;
            default:
                break;
        }
    }

    /**
     * bus 通知
     *
     * @param event
     */
    public void onEventMainThread(RefreshEvent event) {
        // A null tag matches no branch: the first two test for null, and the others call equals on
        // the constant.
        String key = event.getTag();
        if (key != null && "MainPagerActivity".equals(key)) {
            //消息按钮标记
            if (!AppConfig.hasUnreadMessage() &&
                    0 == AppConfig.unreadCommentCount &&
                    0 == AppConfig.unreadLikeCount &&
                    0 == AppConfig.unreadAtCount &&
                    0 == AppConfig.unreadSystemCount &&
                    0 == AppConfig.unreadGroupCount) {
                messageIcon.setVisibility(View.GONE);
            } else {
                messageIcon.setVisibility(View.VISIBLE);
            }
            //trends标记
            if (0 == AppConfig.trendsFollowCount && 0 == AppConfig.trendsInteractCount && 0 == AppConfig.trendsAtCount) {
                trendsRedDot.setVisibility(View.GONE);
            } else {
                trendsRedDot.setVisibility(View.VISIBLE);
            }
            //我的界面标记
            if (0 == AppConfig.mineUnreadCount && 0 == AppConfig.mineUnreadNoticeCount) {
                mineRedDot.setVisibility(View.GONE);
            } else {
                mineRedDot.setVisibility(View.VISIBLE);
            }

        } else if (key != null && "MainPagerActivity_version".equals(key)) {
            checkVersionUpdate();
        } else if ("LiveStartSuccess".equals(key)) {
            // A new toast is built for each event and shown straight away.
            showLiveStartToast();
            toast.show();
        } else if ("getAnimator".equals(key)) {
            //切换弹出层
            toggleRecordMenu();
        }
    }

    /**
     * The red-dot checks' news: new activity in a group shows the trends tab's red dot. The dot is
     * looked up, as the first check posts from onCreate before trendsRedDot is set.
     */
    public void onEventMainThread(UpdateRedDot event) {
        // Only turns the dot on; switchTab and the RefreshEvent handler turn it off when the
        // counters are zero.
        if ("MainPagerActivity".equals(event.getMsg()) && BasicUtil.trends_group_has_dynamic == 1) {
            findViewById(R.id.iv_trendsreddot).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 处理服务端推送
     */
    public void onEventMainThread(MsgCmdVo msgCmdVo) throws IOException {
        // Each case decodes the payload with the shared Wire parser into the type it expects; a
        // decode failure throws IOException out of this handler. Message types not listed are
        // ignored.
        switch (msgCmdVo.getMsgType()) {
            case -267259903:
                ConnectPush connectPush = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), ConnectPush.class);
                String serialNum = connectPush.serialNum;
                // Only devices already in deviceMap are updated; a serial number missing from it
                // is ignored.
                DeviceInfo deviceInfo = AppApplication.deviceMap.get(serialNum);
                if (deviceInfo != null) deviceInfo.setConnectState((long) connectPush.state.intValue());
                break;
            case -267784184:
                SysNotifPush notifPush = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), SysNotifPush.class);
                Log.d("MainPagerActivity", "notifPush.msgType:" + notifPush.msgType);
                // For notice type 19, the link address becomes a key set to true in the
                // "AlterOwner" preferences file; other types are only logged.
                if (notifPush.msgType == 19L) {
                    SharedPreferences sharedPreferences = getSharedPreferences("AlterOwner", Context.MODE_PRIVATE);
                    Log.d("MainPagerActivity", notifPush.linkAddress);
                    sharedPreferences.edit().putBoolean(notifPush.linkAddress, true).commit();
                }
                break;
            case -268308478:
                LogoutResp logoutResp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), LogoutResp.class);
                // State 201 forces a logout: cleanup runs first, then the recording screen and
                // every listed activity are finished, the login screen starts cleared to the top,
                // and this activity finishes.
                if (logoutResp.state == 201L) {
                    logoutCleanup();//处理完数据清理后再登录
                    Intent intent = new Intent();
                    intent.putExtra("into_type", 0);
                    intent.putExtra("fromPage", "MainPagerActivity_BeCompelledLogout");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setClass(this, LoginActivity.class);
                    if (RecordAudioActivity.activityInstance != null) {
                        RecordAudioActivity.activityInstance.finish();
                    }
                    app.finishAllActivities();//销毁所有activity
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }

    private void showLiveStartToast() {

        // The toast is placed 48 dp below the top, and its text fills the screen width at a height
        // of 40 dp; the caller shows it.
        toast = new Toast(this);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP, 0, DensityUtil.dip2px(this, 48));

        View view = View.inflate(this, R.layout.toast_changemusic_alert,
                null);
        TextView tvAlertText = view.findViewById(R.id.tv_alert_txt);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.getScreenWidth(this),
                DensityUtil.dip2px(this, 40));
        tvAlertText.setLayoutParams(params);
        tvAlertText.setText("你预约的直播即将开始，快去准备准备吧");
        toast.setView(view);

    }

    /**
     * 注销的时候的release
     */
    private void logoutCleanup() {
        //清理messageService新系统通知
        AppConfig.trendsInteractCount = 0;
        // Zeroing these counters makes the next red-dot refresh hide the message icon and both tab
        // dots.
        AppConfig.trendsFollowCount = 0;
        AppConfig.trendsAtCount = 0;
        AppConfig.trendsNewCount = 0;

        AppConfig.unreadCommentCount = 0;
        AppConfig.unreadLikeCount = 0;
        AppConfig.unreadAtCount = 0;
        //清理个人中心新的系统通知
        AppConfig.mineUnreadCount = 0;
        AppConfig.mineUnreadNoticeCount = 0;
        AppConfig.unreadSystemCount = 0;
        /*清理播放器数据*/
        AudioPlayService.playing_sequence_playlist = -1;
        AudioPlayService.is_auto_play_next = false;
        AudioPlayService.playIngAudio = null;
        AudioPlayService.playIngUrl = null;
        AudioPlayService.playIngAudio = null;
        // Playback stops only while playing (state 1), and the broadcast with state "error" and
        // position 1 tells listeners of the player that play has ended.
        if (AudioPlayService.playState == 1) {
            AppApplication.audioPlayService.stopPlay();
            Intent intent = new Intent("com.click.playstate");
            int playPosition = 1;
            intent.putExtra("playPosition", playPosition);
            intent.putExtra("playState", "error");
            sendBroadcast(intent);
        }
        AccountDao accountDao = AccountDao.getInstance(this);
        // Marks the signed-out uid's login state as 1 in the local account table; this must run
        // before myInfo is replaced below, which would turn the uid into 0.
        accountDao.updateLoginState("" + AppApplication.myInfo.getUid(), 1);
        SocketManager.getInstance(this).anonymousLogin(new OnMinaCallBackInterface() {
            @Override
            public void loading() {
            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                Logger2.info("登出后匿名登录成功", new Object[0]);
            }

            @Override
            public void failed(int errCode) {
                // Error 301 gets one more anonymous login try; any other error, or a second
                // failure, is only logged.
                if (errCode == 301) {
                    SocketManager.getInstance(MainPagerActivity.this).anonymousLogin(new OnMinaCallBackInterface() {
                        @Override
                        public void loading() {
                        }

                        @Override
                        public void success(MsgCmdVo msgCmdVo) {
                            Logger2.info("登出后匿名登录成功", new Object[0]);
                        }

                        @Override
                        public void failed(int errCode) {
                            Logger2.debug("登出后匿名登录失败-->" + errCode);
                        }
                    });
                } else {
                    Logger2.debug("登出后匿名登录失败-->" + errCode);
                }
            }
        });//直接匿名登录
        AppConfig.isLogin = false;//登出状态
        SocketManager.onLogin = false;
        //清除myinfo
        UserInfo2 useraccountinfo = new UserInfo2();
        useraccountinfo.setUid(0L);
        AppApplication.setUser(useraccountinfo);
        app.finishAllActivities();
    }

    @Override
    protected void onResume() {
        Logger2.info("onResume()=", new Object[0]);
        //需要跳转到发现页
        if (AppConfig.jumpToFind) {
            AppConfig.jumpToFind = false;
            switchTab(1);
        }
        //跳转到推广页
        if (needsPromo) {
            // switchTab(1) applies needsPromo whether or not Find is already current, creating the
            // fragment or moving it to page 1.
            switchTab(1);
        }
        handler.sendEmptyMessageDelayed(111, 1000L);
        //隐藏弹出浮层
        menuOpen = false;
        blurBg.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        super.onResume();
    }

    /**
     * 登录后页面更新
     */
    private void refreshAfterAccountChange() {
        //未完成的直播
        checkUnfinishedLive();
        //外部分享跳转
        openPendingTarget();
        // Fragments are rebuilt only when the signed-in uid differs from lastUid, e.g. a guest
        // start (lastUid 0) followed by sign-in as 7. After that lastUid is 7, so later resumes
        // keep the fragments; after logout isLogin is false and no rebuild happens.
        if (lastUid != AppApplication.myInfo.getUid() && AppConfig.isLogin) {
            //共用activity 两重检测;比较上次存在缓存的用户和登录用户是否相同
            //为新的登录用户则更换数据删除所有fragment 各自重置
            showPromo();//登陆后弹出推广
            //切换用户时刷新主要界面的数据
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (null != trendsFragment) {
                transaction.remove(trendsFragment);
                trendsFragment = null;
            }
            if (null != findingFragment) {
                transaction.remove(findingFragment);
                findingFragment = null;
            }
            if (null != newsFragment) {
                transaction.remove(newsFragment);
                newsFragment = null;
            }
            if (null != myFragment) {
                transaction.remove(myFragment);
                myFragment = null;
            }
            // The remove transaction is committed before switchTab queues the add, so the old
            // fragments leave before the new ones arrive.
            transaction.commit();
            int savedTab = currentTab;
            // With currentTab set to 100, the saved tab counts as a change, and switchTab creates
            // a new fragment for it.
            currentTab = 100;
            switchTab(savedTab);
            if (AppConfig.isLogin && 0L != AppApplication.myInfo.getUid()) {
                lastUid = AppApplication.myInfo.getUid();
                loadAccountNotices();
            }
        }
        //补推别名
        ensureAliasRegistered();
        //特定类型的音频正在播放则停止
        if (AudioPlayService.playState == 1 &&
                AudioPlayService.playType == 1) {
            AppApplication.audioPlayService.stopPlay();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // onActivityResult runs before onResume, so the flag set here is applied by the
        // switchTab(1) call in onResume.
        if (resultCode == 555) {
            needsPromo = true;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 隐藏所有页面
     *
     * @param ft
     */
    private void hideAllFragments(FragmentTransaction ft) {
        // Only fragments already created are hidden; null ones have never been added.
        if (null != trendsFragment) {
            ft.hide(trendsFragment);
        }
        if (null != findingFragment) {
            ft.hide(findingFragment);
        }
        if (null != newsFragment) {
            ft.hide(newsFragment);
        }
        if (null != myFragment) {
            ft.hide(myFragment);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The presenter is released on each pause and used again after resume by the checks and
        // promos.
        if (livePresenter != null) {
            livePresenter.release();
        }
        Logger2.info("******MainPagerActivity onPause***", new Object[0]);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // A new LiveMonitor is created with this handler only to call release on it.
        new LiveMonitor(this, handler).release();
        // 私信push释放
        if (null != chatPresenter) {
            chatPresenter.startPushes();
        }
        //退出程序的时候主动停止播放
        if (AudioPlayService.playState == 1
                && AudioPlayService.playType == 0) {
            AppApplication.audioPlayService.stopPlay();
        }
        new AudioPlayNotification(this).cancel();
        new DownloadNotification(this).cancel();
        releaseNimSession();
        super.onDestroy();
        Logger2.info("******MainPagerActivity onDestroy()***", new Object[0]);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always opens the quit dialog and is consumed. Other keys return false without
        // calling super, so the activity's default handling of them does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            View view = LayoutInflater.from(this).inflate(R.layout.activity_quit, null);
            final Dialog quitDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
            quitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            quitDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            quitDialog.setCanceledOnTouchOutside(true);

            Button btn_minimize = view.findViewById(R.id.bt_minimize);
            Button btn_quit = view.findViewById(R.id.bt_quit);
            Button btn_cancel = view.findViewById(R.id.bt_cancel);

            btn_minimize.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Minimising opens the home screen and leaves this activity and its audio
                    // running.
                    Intent i = new Intent(Intent.ACTION_MAIN);
                    i.addCategory(Intent.CATEGORY_HOME);
                    startActivity(i);
                    quitDialog.dismiss();
                }
            });

            btn_quit.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Quitting releases the presenter, stops any playing audio, cancels both
                    // notifications and then terminates the application before finishing.
                    if (null != livePresenter) {
                        livePresenter.release();
                    }
                    //退出程序的时候主动停止播放
                    if (AudioPlayService.playState == 1) {
                        AppApplication.audioPlayService.stopPlay();
                    }
                    new AudioPlayNotification(MainPagerActivity.this).cancel();
                    new DownloadNotification(MainPagerActivity.this).cancel();
                    quitDialog.dismiss();
                    appInstance.onTerminate();
                    finish();
                }
            });

            btn_cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    quitDialog.dismiss();
                }
            });

            quitDialog.show();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 私信
     */
    private void releaseNimSession() {
        // The cache and saved token are cleared before logging out of the chat service.
        clearChatCache();
        NIMClient.getService(AuthService.class).logout();
    }

    /**
     * 清理聊天缓存
     */
    private void clearChatCache() {
        NimCache.clear();
        // Saves an empty token, so no saved chat token is left after logout.
        Preferences.saveUserToken("");
    }

    /**
     * Pulls what reached the account while it was signed out (friend requests, notices, group
     * lists) and the red dots, for the account now known.
     */
    private void loadAccountNotices() {
        // Each call replaces the shared static presenter, so the newest account's load is the one
        // kept.
        MainPagerPresenter.instance = new MainPagerPresenter(this);
        MainPagerPresenter.instance.loadDataFromSocket();
    }

    /**
     * 注册极光
     */
    private void ensureAliasRegistered() {
        // Registers only when the stored alias is null or empty; a successful result stores the
        // alias through aliasCallback, which stops later calls here.
        if (AppApplication.myInfo != null) {
            if (AppApplication.myInfo.getJPushAlias() == null || AppApplication.myInfo.getJPushAlias().length() == 0) {
                registerJPushAlias();
            }
        }
    }

    /**
     * 注册极光alias
     */
    private void registerJPushAlias() {
        //设置极光推送别名
        try {
            // Same constant comparison as in aliasCallback, so the uid alone is sent as the alias.
            // Any exception is printed, and the alias stays empty until the next attempt.
            if ("http://api.example:8082/app3.0/".equals("http://api.example:8082/app3.0/")) {
                JPushInterface.setAliasAndTags(this, AppApplication.myInfo.getUid() + "", null, aliasCallback);
            } else {
                JPushInterface.setAliasAndTags(this, AppApplication.myInfo.getUid() + "t", null, aliasCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查版本升级
     */
    private void checkVersionUpdate() {
        VersionUpdatePresenter versionUpdatePresenter = new VersionUpdatePresenter(this);
        // Argument 0 is passed to checkUpdate as it stands.
        versionUpdatePresenter.checkUpdate(0);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        // Hides the whole menu and resets menuOpen, so the screen shows the menu closed when the
        // user comes back.
        super.onStop();
        //隐藏弹出浮层
        menuOpen = false;
        blurBg.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        liveButton.setVisibility(View.GONE);
        recordButton.setVisibility(View.GONE);
    }

}
