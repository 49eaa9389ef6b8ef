/*
 * Shows the home screen for one hardware device, whose serial number is kept in the static
 * serialNum, and keeps that screen in step with the device. onCreate builds the views, attaches
 * listeners, registers with EventBus and the IM online-status observer, then initData starts the
 * model and presenters. Their callbacks fill the album ViewPager (through the handler), the two
 * label rows and the IM login. Main-thread EventBus pushes update playback, permission, battery
 * and sleep state, much of it held in static fields read by other screens. A video call needs talk
 * permission, a live IM login and a gap of more than 10 since lastOpenTime, which is saved per
 * device in SharedPreferences between onPause and onResume.
 */
package com.galvivan.activities.device;

import Jjd.messagePush.vo.hardware.push.HwPermissionPush;
import Jjd.messagePush.vo.hardware.push.HwPowerStatusPush;
import Jjd.messagePush.vo.hardware.push.HwStatusToAppPush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrorio.galvivan.R;
import de.greenrobot.event.EventBus;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.galvivan.entity.AudioItem;
import com.galvivan.bean.DeviceDownloadEvent;
import com.galvivan.bean.DeviceInfo;
import com.galvivan.bean.AlbumType;
import com.galvivan.entity.DeviceTag;
import com.galvivan.entity.GroupInfo;
import com.galvivan.activities.device.avchat.activity.AVChatActivity;
import com.galvivan.activities.device.avchat.util.NimCache;
import com.galvivan.activities.device.avchat.util.Preferences;
import com.galvivan.activities.device.group.HwGroupDiscussActivity;
import com.galvivan.adapter.LocalAlbumAdapter;
import com.galvivan.adapter.ViewListPagerAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.dao.GroupDao;
import com.galvivan.contract.VideoCallContract;
import com.galvivan.customview.CircleImageView;
import com.galvivan.customview.ListenHorizontalScrollView;
import com.galvivan.customview.RoundImageView;
import com.galvivan.customview.UpOrDownScrollview;
import com.galvivan.customview.device.DevicePlayerViewLinearLayout;
import com.galvivan.customview.device.SwitchButton;
import com.galvivan.customview.dialog.HasTitleOneButtonDialog;
import com.galvivan.customview.dialog.DeviceRegisterDialog;
import com.galvivan.customview.dialog.LoadingDialog;
import com.galvivan.customview.dialog.NoMasterDialog;
import com.galvivan.customview.dialog.NoTitleOneButtonDialog;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.library.util.DensityUtil;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.library.widget.RobotBetteryView;
import com.galvivan.models.device.GetDeviceLocalInfoModel;
import com.galvivan.models.device.HwAvChatModel;
import com.galvivan.models.device.SleepModeModel;
import com.galvivan.presenters.device.DeviceHomePageInterface;
import com.galvivan.presenters.device.DeviceLablePresenter;
import com.galvivan.presenters.device.GetLocalAlbumTypePresenter;
import com.galvivan.presenters.device.HwAvChatPresenter;
import com.galvivan.presenters.device.LocalAlbumTypeListInterface;
import com.galvivan.presenters.device.SleepModePresenter;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;
import com.galvivan.util.TimeUtil;
import com.galvivan.util.device.DeviceStateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as the callback target for several models and presenters: the video-call presenter (token,
 * open and close results), the device local-state model (requestState), the label presenter
 * (getLableData), the album-type presenter (getLocalAlbumTypeList) and the sleep-mode presenter.
 * It is also the single click handler for most views.
 */
public class HomePageActivity extends Activity implements View.OnClickListener, VideoCallContract.View2, GetDeviceLocalInfoModel.LoadDeviceLocalInfo, DeviceHomePageInterface, LocalAlbumTypeListInterface, SleepModePresenter.SleepModeView {
    private static final String TAG = "HomepageActivity";

    RelativeLayout rl_customPlay, rl_offlineAudio, rl_sdcard_audio;
    LinearLayout ll_setting;
    LinearLayout ll_albumListdot;
    ViewPager vp_albumList;
    /**
     * Pages for vp_albumList, one GridView per eight albums; initDots rebuilds the list on each
     * SUCCESS message, before the adapter is created.
     */
    List<View> viewList;
    TextView tv_moreDevice;
    private TextView tv_nickname;
    private CircleImageView iv_avatar;
    private Button btn_back;
    private UpOrDownScrollview sv_main;
    private ListenHorizontalScrollView lhsv_kids_like;
    private LinearLayout ll_kids_like_dot;
    private LinearLayout ll_firstkids_like;
    private LinearLayout ll_secondkids_like;
    /**
     * Holds the measured width of ll_secondkids_like, taken on the first layout pass in
     * getLableData; it sets the dot count in initKidsLikeDots and the divisor in the scroll
     * listener.
     */
    private int ll_firstkidslike_width;
    private LinearLayout mLlVideoCall;
    private LinearLayout mLlVideoMonitor;

    private LinearLayout ll_homepage_sameage;
    private LinearLayout ll_group_send;
    private LinearLayout ll_group_share;

    /**
     * Static, so other screens see the same value; onResume reloads it from the per-device
     * preferences and onPause writes it back under "opentime". onClick blocks camera actions while
     * TimeUtil.getCurrentTime() minus this value is 10 or less.
     */
    public static long lastOpenTime;
    private DevicePlayerViewLinearLayout pv_common_player;
    private SwitchButton mSleepModeSwitch;
    private RobotBetteryView mRobotBetteryView;

    /**
     * First half of the label strings, rounded down; txt2 holds the rest, so txt2 gets the extra
     * label when the count is odd.
     */
    private String[] txt1;
    private String[] txt2;

    /**
     * Master user id of the shown device, taken from the intent's DeviceInfo; the avatar and
     * settings actions compare it with the current user id.
     */
    public static long masterId = 0;
    /**
     * Permission flags start at 1. setDeviceInfo and the permission push overwrite them, and
     * onClick treats 0 as "not allowed" for monitor and talk; playPermis is stored but not checked
     * here.
     */
    public static int monitorPermis = 1;
    public static int talkPermis = 1;
    public static int playPermis = 1;

    /**
     * True once the IM account is logged in. doImLogin's callbacks and userStatusObserver set it,
     * and a video-call tap needs it before it opens the call.
     */
    private boolean isVideoCallAccountLogin = false;
    /**
     * Set when a video-call tap had to start an IM login, so that the login success callback goes
     * on to open the call; cleared once used.
     */
    private boolean isOpenCall = false;

    private Context mContext;

    /**
     * Static key of the device on screen: set in initData from the intent, matched against the
     * serial in incoming pushes, and used as the preferences file name.
     */
    public static String serialNum;
    private String avatar;
    private GetDeviceLocalInfoModel getDeviceLocalInfoModel;

    List<AlbumType> albumList;

    /**
     * Static reference to the latest created instance, assigned in onCreate.
     */
    public static HomePageActivity instence;

    /**
     * Side length in pixels of each indicator dot; getViewpageItem also uses it as the grid's left
     * and right padding.
     */
    private int dotsW;
    private GetLocalAlbumTypePresenter getLocalAlbumTypePresenter;

    //左右滚动条的一屏宽度
    private int screenWidth;

    // 模拟相同年龄的小朋友
    private int[] sameAgeIcon = new int[]{R.drawable.icon_sameage_0_3, R.drawable.icon_sameage_4_6, R.drawable.icon_sameage_7_8, R.drawable.icon_sameage_8};
    /**
     * Loads the label list that drives the two label rows.
     */
    private DeviceLablePresenter deviceLablePresenter;

    /**
     * Either the list from the presenter or a one-item placeholder when the result is empty.
     */
    private List<DeviceTag> lableList;
    private SleepModePresenter mSleepModePresenter;

    /**
     * Typed as the contract's Model; it fetches the IM token and asks the device to open a video
     * call, reporting back through onGetTokenSuccess and onOpenSuccess.
     */
    private VideoCallContract.Model mHwAvChatPresenter;


    /**
     * The only message code the handler reacts to, sent by getLocalAlbumTypeList.
     */
    private static final int SUCCESS = 100;

    /**
     * Created with no Looper argument, so it runs on the thread that builds the activity, the main
     * thread; it also serves postDelayed in the settings branch of onClick.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    // Must come before the adapter is created, because initDots is what rebuilds
                    // viewList from albumList.
                    initDots();
                    deviceHomePageViewPagerAdapter = new ViewListPagerAdapter(viewList);
                    vp_albumList.setAdapter(deviceHomePageViewPagerAdapter);//设置ViewPager都适配器

                    break;

            }
        }
    };

    /**
     * The IM login call in flight; onLoginDone clears it whichever callback fires.
     */
    private AbortableFuture<LoginInfo> loginRequest;
    /**
     * Last status from userStatusObserver; onClick checks it only for NET_BROKEN before trying a
     * login.
     */
    private StatusCode curStatus;
    /**
     * Per-device preferences, opened in onResume and used in onPause, so onPause relies on
     * onResume having run first, as the lifecycle ensures.
     */
    private SharedPreferences sp;
    /**
     * Cached IM credentials, set only by saveLoginInfo after a successful login and cleared in
     * onDestroy; while empty, a video-call tap fetches a new token.
     */
    private String videoCallAccount;
    private String videoCallToken;
    private LoadingDialog mWaitDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_homepage);
        // Registration happens before initData, so pushes that arrive while the presenters are
        // loading already reach the onEventMainThread handlers; onDestroy unregisters.
        EventBus.getDefault().register(this);
        instence = this;
        // dotsW must be read before initData, whose album callback builds grids and dots that use
        // it.
        dotsW = (int) getResources().getDimension(R.dimen.dots_width);
        mContext = this;
        // Order matters: listeners attach to views from initViews, and initData's callbacks and
        // initSameage write into those views.
        initViews();
        initListener();
        initData();

        // Offsets the main scroll view 20 px from the top after the layout is built.
        sv_main.smoothScrollTo(0, 20);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume so that nickname, avatar or permission changes made on other
        // screens show up here.
        setDeviceInfo();
        // serialNum has to be set already, by initData; naming the file after the serial keeps a
        // separate open time for each device.
        sp = getSharedPreferences(serialNum, Context.MODE_PRIVATE);
        lastOpenTime = sp.getLong("opentime", 0);

        updateRobotSleepModeView();
        updateRobotPowerSize();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // apply() writes asynchronously, so the pause is not delayed by disk work.
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("opentime", lastOpenTime);
        editor.apply();
    }

    /**
     * Looks up the DeviceInfo for serialNum in the application-wide map. Unless the entry exists
     * and has a nickname, only the player animation is refreshed. Otherwise it copies the three
     * permissions into the statics, shows the avatar and greeting, and may show the register
     * dialog once.
     */
    private void setDeviceInfo() {
        pv_common_player.refreshVrAnimation();
        DeviceInfo curDeviceInfo = AppApplication.deviceInfos.get(serialNum);
        if (curDeviceInfo != null && curDeviceInfo.getNickname() != null) {
            monitorPermis = curDeviceInfo.getMonitorPermis();
            talkPermis = curDeviceInfo.getTalkPermis();
            playPermis = curDeviceInfo.getPlayPermis();

            avatar = curDeviceInfo.getAvatar();
            String loadAvtarUrl = AppConfig.getImageUrl(avatar);
            // The default head picture is passed as the fallback image for the avatar.
            ImageLoader.getInstance().displayImage(loadAvtarUrl, iv_avatar, R.drawable.icon_device_head_pic_default);

            String nickName = curDeviceInfo.getNickname();
            tv_nickname.setText("HI,我是" + nickName + "宝宝");

            SharedPreferences sharedPreferences = getSharedPreferences("AlterOwner", MODE_PRIVATE);
            boolean isAlterOwner = sharedPreferences.getBoolean(serialNum, false);

            // Either trigger shows the dialog, and both are cleared at once (the global flag and
            // this device's "AlterOwner" entry), so later resumes do not show it again.
            if (AppConfig.isNeedShowRegister || isAlterOwner) {
                AppConfig.isNeedShowRegister = false;
                final DeviceRegisterDialog deviceRegisterDialog = new DeviceRegisterDialog(HomePageActivity.this, nickName);
                deviceRegisterDialog.show();
                // commit() writes synchronously, so the flag is already false by the time the next
                // resume reads it.
                sharedPreferences.edit().putBoolean(serialNum, false).commit();

                // Dismisses the dialog from a plain thread after about five seconds, with no user
                // action needed.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        SystemClock.sleep(5000);
                        if (deviceRegisterDialog != null) {
                            deviceRegisterDialog.dismiss();
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * Sets up the device chosen on the previous screen and starts every load whose callback fills
     * this screen: group and device state, album types, labels and the IM token. It then records
     * the screen width and builds the same-age cards.
     */
    private void initData() {

        // 判断来源，可能直接跳转到首页需要添加绑定逻辑。可能未绑定群关系
        DeviceInfo deviceInfo = (DeviceInfo) getIntent().getSerializableExtra("DeviceInfo");
        if (deviceInfo != null) {
            // masterId and serialNum are static, so the values for this device replace those of
            // any device shown before.
            masterId = deviceInfo.getMasterId();

            serialNum = deviceInfo.getSerialNum();
            // Clears the shared playback state, so the player shows no track from another device
            // until a status push arrives.
            AppConfig.currentAudio = null;
            AppConfig.isPlaying = false;

            getDeviceLocalInfoModel = new GetDeviceLocalInfoModel(this, this);
            getDeviceLocalInfoModel.initGroup(deviceInfo);

            // The third argument is 1 while VideoMonitorActivity reports itself active and 0
            // otherwise; requestState receives the result.
            getDeviceLocalInfoModel.loadDeviceLocalState(
                    serialNum,
                    AppApplication.userInfo.getUserId(),
                    VideoMonitorActivity.isActive ? 1L : 0L
            );
        } else {
            // Without a DeviceInfo extra, this prepares a notice whose confirm button opens
            // DevicesListActivity and finishes this screen; the notice cannot be closed by
            // touching outside it.
            final HasTitleOneButtonDialog dialog = new HasTitleOneButtonDialog(this);
            dialog.setOnConfirmListener(new HasTitleOneButtonDialog.ConfirmListener() {
                @Override
                public void onClick() {
                    dialog.dismiss();
                    Intent intent = new Intent();
                    intent.setClass(mContext, DevicesListActivity.class);
                    mContext.startActivity(intent);
                    finish();
                }
            });
            dialog.setTitle("温馨提示");
            dialog.setConfirmText("我知道了");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setSize(0f, 1.25f);
            dialog.setContent(
                    "您还不是群成员," +
                            "需要先将硬件解绑才行哦~\n" +
                            "长按脑门播放按钮15秒,听到解绑提示进行解绑操作"
            );
        }

        //加载专辑列表
        getLocalAlbumTypePresenter = new GetLocalAlbumTypePresenter(this, this);
        // The result arrives in getLocalAlbumTypeList, which hands off to the handler to build the
        // pager.
        getLocalAlbumTypePresenter.loadLocalAlbumTypeList(AppApplication.userInfo.getUserId(), 1L, 20L, 0L);

        //加载标签
        deviceLablePresenter = new DeviceLablePresenter(this, this);
        // Labels come back through getLableData, which builds both label rows.
        deviceLablePresenter.loadLableData(AppApplication.userInfo.getUserId());

        mHwAvChatPresenter = new HwAvChatPresenter(this, this, new HwAvChatModel(this));
        // Kept false, so the token fetched here only logs the IM account in and does not open a
        // call on its own.
        isOpenCall = false;
        mHwAvChatPresenter.getImToken(AppApplication.userInfo.getUserId() + "");

        // Needed before the kids-like dots are built, which happens once labels have arrived and
        // been laid out.
        screenWidth = DensityUtil.getScreenWidth(this);

        initSameage();
    }

    private void updateRobotSleepModeView() {
        // A stored value of 1 means sleep mode is on; any other value shows the switch as off.
        int sleep = DeviceStateUtil.getSleepMode(serialNum);
        boolean isSleepMode = sleep == 1 ? true : false;
        mSleepModeSwitch.setChecked(isSleepMode);
    }

    /**
     * Shows the battery view only when DeviceStateUtil reports a capacity from 1 to 100, with
     * charge state 1 shown as charging. Zero, negative or larger values hide it with INVISIBLE,
     * which keeps its layout space.
     */
    private void updateRobotPowerSize() {
        int betteryCapacity = DeviceStateUtil.getBatteryCapacity(serialNum);
        if (betteryCapacity > 0 && betteryCapacity <= 100) {
            boolean isCharging = DeviceStateUtil.getChargeState(serialNum) == 1 ? true : false;
            mRobotBetteryView.setBetteryCapacity(betteryCapacity);
            mRobotBetteryView.setCharging(isCharging);
            mRobotBetteryView.setVisibility(View.VISIBLE);
        } else {
            mRobotBetteryView.setVisibility(View.INVISIBLE);
        }
        // Called in both branches, so the view redraws whether it was just filled in or hidden.
        mRobotBetteryView.refresh();
    }

    /**
     * Adds one clickable card per entry in sameAgeIcon, each with a rounded label pill. With four
     * icons, card 0 gets 10 dp margins on the left and right, cards 1 and 2 get a 10 dp right
     * margin, and card 3, the last, keeps zero margins because its branch sets none.
     */
    private void initSameage() {
        for (int i = 0; i < sameAgeIcon.length; i++) {
            // A fresh drawable for each card, because every pill gets its own color.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(DensityUtil.dp2px(this, 10));//圆角
            drawable.setSize(DensityUtil.dp2px(this, 49), DensityUtil.dp2px(this, 22));


            View view = View.inflate(this, R.layout.itemview_device_sameage, null);
            // Each card is fixed at 79 by 128 dp, converted to pixels for the current density.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dp2px(this, 79), DensityUtil.dp2px(this, 128));

            RoundImageView icon = view.findViewById(R.id.riv_sameage);
            TextView tv = view.findViewById(R.id.tv_sameage);
            icon.setImageResource(sameAgeIcon[i]);

            if (i == sameAgeIcon.length - 1) {
                tv.setText(">8岁");
                drawable.setColor(getResources().getColor(R.color.text_FF9CA5));
                tv.setBackground(drawable);
            } else {
                if (i == 0) {
                    tv.setText("0-3岁");
                    params.setMargins(DensityUtil.dp2px(this, 10), 0, DensityUtil.dp2px(this, 10), 0);
                    drawable.setColor(getResources().getColor(R.color.text_orange));
                    tv.setBackground(drawable);
                } else if (i == 1) {
                    drawable.setColor(getResources().getColor(R.color.text_B3DE07));
                    tv.setBackground(drawable);
                    tv.setText("4-6岁");
                } else if (i == 2) {
                    drawable.setColor(getResources().getColor(R.color.text_FFC700));
                    tv.setBackground(drawable);
                    tv.setText("6-7岁");
                }

                if (i != 0) {
                    params.setMargins(0, 0, DensityUtil.dp2px(this, 10), 0);
                }
            }

            view.setLayoutParams(params);
            // The index passed here picks the matching case in SameAgeListener's switch.
            view.setOnClickListener(new SameAgeListener(i));
            ll_homepage_sameage.addView(view);
        }
    }

    /**
     * The switch was disabled when the request started; the click has already moved it to its new
     * state, so re-enabling it is all that remains.
     */
    @Override
    public void onSleepModeSwitchSuccess() {
        mSleepModeSwitch.setEnabled(true);
    }

    /**
     * Re-enables the switch and, 500 ms later, toggles it back to undo the click's change. Codes
     * 301 and 302 also show a toast; any other code only reverts the switch.
     */
    @Override
    public void onSleepModeSwitchFail(final int state) {
        mSleepModeSwitch.setEnabled(true);
        mSleepModeSwitch.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSleepModeSwitch.toggle();
                if (state == 301) {
                    ToastUtil.show(HomePageActivity.this, "硬件不在线");
                } else if (state == 302) {
                    ToastUtil.show(HomePageActivity.this, "没有关闭权限");
                }
            }
        }, 500);
    }


    /**
     * Opens LocalAlbumListActivity for one same-age card, with dataFrom 2 and an AlbumType whose
     * id is position + 1 (1 to 4) and whose name matches that age group. Positions outside 0 to 3
     * do nothing.
     */
    class SameAgeListener implements View.OnClickListener {

        private int position;

        public SameAgeListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (position) {
                case 0: //0-3岁
                    Intent intent = new Intent(HomePageActivity.this, LocalAlbumListActivity.class);
                    AlbumType albumType = new AlbumType();
                    albumType.setAlbumTypeId(new Long(1));
                    albumType.setAlbumTypeName("0-3岁");
                    intent.putExtra("dataFrom", 2);
                    intent.putExtra("albumType", albumType);
                    startActivity(intent);
                    break;
                case 1://4-6岁
                    albumType = new AlbumType();
                    albumType.setAlbumTypeId(new Long(2));
                    albumType.setAlbumTypeName("4-6岁");

                    intent = new Intent(HomePageActivity.this, LocalAlbumListActivity.class);
                    intent.putExtra("dataFrom", 2);
                    intent.putExtra("albumType", albumType);
                    startActivity(intent);
                    break;
                case 2: //6-7岁
                    albumType = new AlbumType();
                    albumType.setAlbumTypeId(new Long(3));
                    albumType.setAlbumTypeName("6-7岁");

                    intent = new Intent(HomePageActivity.this, LocalAlbumListActivity.class);
                    intent.putExtra("dataFrom", 2);
                    intent.putExtra("albumType", albumType);
                    startActivity(intent);
                    break;
                case 3: //8岁以上
                    albumType = new AlbumType();
                    albumType.setAlbumTypeId(new Long(4));
                    albumType.setAlbumTypeName("8岁以上");

                    intent = new Intent(HomePageActivity.this, LocalAlbumListActivity.class);
                    intent.putExtra("dataFrom", 2);
                    intent.putExtra("albumType", albumType);
                    startActivity(intent);
                    break;
            }
        }
    }

    /**
     * 初始化小朋友喜欢儿歌模块
     */
    private void initKidsLikeDots() {
        // Builds one dot for each full screen width of the label row, with the first dot selected.
        // Integer division drops the remainder: a 2500 px row on a 1080 px screen gives 2 dots,
        // and a row narrower than the screen gives none.
        int kidsLikeMargin = (int) getResources().getDimension(R.dimen.kidslikemargin);

        int count = ll_firstkidslike_width / screenWidth;
        // Clears any earlier dots so that a second call does not add more.
        ll_kids_like_dot.removeAllViews();
        View dotView = null;
        LinearLayout.LayoutParams params = null;
        for (int i = 0; i < count; i++) {
            dotView = new View(this);
            params = new LinearLayout.LayoutParams(dotsW, dotsW);
            params.gravity = Gravity.CENTER;
            params.setMargins(kidsLikeMargin, 0, kidsLikeMargin, 0);
            if (i == 0) {
                dotView.setBackgroundResource(R.drawable.indicator_device_select_shape);
            } else {
                dotView.setBackgroundResource(R.drawable.indicator_device_normal_shape);
            }
            ll_kids_like_dot.addView(dotView, params);
        }

    }

    private void initViews() {
//		初始化控件
        btn_back = findViewById(R.id.btn_back);
        sv_main = findViewById(R.id.sv_main_content);
        tv_moreDevice = findViewById(R.id.tv_more_device);
        rl_customPlay = findViewById(R.id.rl_custom_play);
        rl_offlineAudio = findViewById(R.id.rl_offline_audio);
        rl_sdcard_audio = findViewById(R.id.rl_sdcard_audio);
        ll_setting = findViewById(R.id.ll_setting);
        tv_nickname = findViewById(R.id.tv_nickname);

        vp_albumList = findViewById(R.id.vp_local_albums);

        ll_albumListdot = findViewById(R.id.ly_local_albums_dots);
        ll_kids_like_dot = findViewById(R.id.ll_kids_like_dot);
        iv_avatar = findViewById(R.id.iv_avatar);
        lhsv_kids_like = findViewById(R.id.lhsv_kids_like);
        ll_firstkids_like = findViewById(R.id.ll_firstkids_like);
        ll_secondkids_like = findViewById(R.id.ll_secondkids_like);

        mLlVideoCall = findViewById(R.id.ll_video_call);

        mLlVideoMonitor = findViewById(R.id.ll_video_monitor);

        ll_group_send = findViewById(R.id.ll_group_send);
        ll_group_share = findViewById(R.id.ll_group_share);

        ll_homepage_sameage = findViewById(R.id.ll_homepage_sameage);

        pv_common_player = findViewById(R.id.pv_common_player);

        mSleepModeSwitch = findViewById(R.id.sw_sleep_mode);
        mRobotBetteryView = findViewById(R.id.robotBettery);

        // Prepared here with its message and outside-touch cancel turned off.
        mWaitDialog = new LoadingDialog(this);
        mWaitDialog.setCanceledOnTouchOutside(false);
        mWaitDialog.setMessage("正在打开，请稍候...");
        pv_common_player.refreshVrAnimation();
    }

    /**
     * 初始化监听事件
     */
    private void initListener() {
        // Every view registered with this goes through onClick, which branches on the view id.
        mLlVideoCall.setOnClickListener(this);
        mLlVideoMonitor.setOnClickListener(this);
        tv_moreDevice.setOnClickListener(this);
        rl_customPlay.setOnClickListener(this);
        rl_offlineAudio.setOnClickListener(this);
        rl_sdcard_audio.setOnClickListener(this);
        ll_setting.setOnClickListener(this);
        iv_avatar.setOnClickListener(this);
        ll_group_send.setOnClickListener(this);
        ll_group_share.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        // Picks the highlighted dot as the scroll offset divided by (row width minus screen
        // width). With a 2160 px row on a 1080 px screen, offsets 0 to 1079 select dot 0 and 1080
        // selects dot 1. An index past the last dot leaves every dot unselected.
        lhsv_kids_like.setScrollViewListener(new ListenHorizontalScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ListenHorizontalScrollView arg0, int l, int t, int oldl, int oldt) {
                int childCount = ll_kids_like_dot.getChildCount();
                int childIndex = l / (ll_firstkidslike_width - screenWidth);
                for (int i = 0; i < childCount; i++) {
                    if (i == childIndex) {
                        ll_kids_like_dot.getChildAt(i).setBackgroundResource(R.drawable.indicator_device_select_shape);
                    } else {
                        ll_kids_like_dot.getChildAt(i).setBackgroundResource(R.drawable.indicator_device_normal_shape);
                    }
                }
            }
        });
        // Uses a click listener, so the request starts only from a user tap; the setChecked calls
        // in updateRobotSleepModeView do not send one.
        mSleepModeSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchRobotSleepMode();

            }
        });
        // Starts observing IM online status; onDestroy calls registerObservers(false) to remove
        // the same observer.
        registerObservers(true);
    }

    private void switchRobotSleepMode() {
        // Disabled until onSleepModeSwitchSuccess or onSleepModeSwitchFail re-enables it, so taps
        // cannot send overlapping requests. The presenter is created on the first tap and reused
        // after that.
        mSleepModeSwitch.setEnabled(false);
        if (mSleepModePresenter == null) {
            mSleepModePresenter = new SleepModePresenter(this, new SleepModeModel(), this);
        }
        long userId = AppApplication.userInfo.getUserId();
        if (mSleepModeSwitch.isChecked()) {
            mSleepModePresenter.close(serialNum, userId);
        } else {
            mSleepModePresenter.open(serialNum, userId);
        }
    }

    @Override
    public void onClick(View v) {
        // Some cases fill this shared Intent; others replace it with a new one.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;

            case R.id.iv_avatar:
                // Only the device master can edit the device info; any other user's tap does
                // nothing. CHANGEINFO makes onActivityResult refresh the header afterwards.
                if (AppApplication.userInfo.getUserId() == masterId) {
                    intent = new Intent(HomePageActivity.this, InfoManageActivity.class);
                    intent.putExtra("homeskip", true);
                    startActivityForResult(intent, CHANGEINFO);
                }
                break;

            case R.id.tv_more_device: //更多设备
                intent.setClass(HomePageActivity.this, DevicesListActivity.class);
                intent.putExtra("fromHome", true);
                startActivity(intent);
                break;

            case R.id.rl_custom_play://自选播放
                intent.setClass(HomePageActivity.this, CustomPlayActivity.class);
                startActivity(intent);
                break;

            case R.id.rl_offline_audio://内置音频
                intent.putExtra("type", 1);
                intent.setClass(HomePageActivity.this, SDCardAudioListDetailActivity.class);
                startActivity(intent);
                break;

            case R.id.rl_sdcard_audio://SD卡音频
                intent.putExtra("type", 2);
                intent.setClass(HomePageActivity.this, SDCardAudioListDetailActivity.class);
                startActivity(intent);
                break;
            // Video call. A talk permission of 0 shows a dialog. Without an IM login, the tap
            // either reports a broken network or starts a login that opens the call once it
            // succeeds. With a login in place, the call opens only after the camera cooldown.
            case R.id.ll_video_call:
                if (talkPermis == 0) {
                    new NoTitleOneButtonDialog(this).show("你还没有视频通话的权限哦");
                    break;
                }
                if (!isVideoCallAccountLogin) {
                    if (curStatus == StatusCode.NET_BROKEN) {
                        ToastUtil.show(this, "网络连接失败,请检查您的网络连接");
                        break;
                    } else {
                        // Marks the call as wanted, so doImLogin's success callback opens it after
                        // the login finishes.
                        isOpenCall = true;
                        // The login uses cached credentials when both are present; otherwise it
                        // fetches a token first, and onGetTokenSuccess then logs in with it.
                        if (videoCallAccount == null || videoCallToken == null || videoCallAccount.isEmpty() || videoCallToken.isEmpty()) {
                            mHwAvChatPresenter.getImToken(AppApplication.userInfo.getUserId() + "");
                        } else {
                            doImLogin(videoCallAccount, videoCallToken);
                        }
                        break;
                    }

                }
                // Same cooldown as the monitor branch: the difference must be more than 10, so
                // exactly 10 still shows the rest toast.
                if (TimeUtil.getCurrentTime() - lastOpenTime > 10) {
                    mHwAvChatPresenter.openVideoCall(serialNum, AppApplication.userInfo.getUserId(), "");
                } else {
                    ToastUtil.show(this, ":)让摄像头休息一下吧");
                }

                break;
            case R.id.ll_video_monitor:
                // Video monitor needs monitor permission and the cooldown but no IM login.
                if (monitorPermis == 0) {
                    new NoTitleOneButtonDialog(this).show("你还没有视频监控的权限哦");
                    break;
                }
                if (TimeUtil.getCurrentTime() - lastOpenTime > 10) {
                    startActivity(new Intent(this, VideoMonitorActivity.class));
                } else {
                    ToastUtil.show(this, ":)让摄像头休息一下吧");
                }
                break;

            case R.id.ll_group_send:
                // Looks up the local group row for this device and user. The discussion screen
                // opens only when the row has a hardware group with a group id, using request code
                // 104.
                GroupDao groupDao = GroupDao.getInstance(this);
                GroupInfo groupInfo = groupDao.queryGroup(serialNum, AppApplication.userInfo.getUserId());
                intent = new Intent(this, HwGroupDiscussActivity.class);
                intent.putExtra("from", "HomePageActivity");
                intent.putExtra("group", groupInfo);

                if (groupInfo == null || groupInfo.getHardwareGroup() == null || groupInfo.getHardwareGroup().getGroupId() == null) {
                    ToastUtil.show(this, "用户不在硬件群组内");
                } else {
                    startActivityForResult(intent, 104);
                }
                break;
            case R.id.ll_group_share: // 群分享
                startActivity(new Intent(this, GroupShareVoiceActivity.class));
                break;
            case R.id.ll_setting:
                long userId = AppApplication.userInfo.getUserId();
                // For a non-master user, shows a notice and cancels it after 3000 ms through the
                // handler if it is still showing.
                if (userId != masterId) {
                    final NoMasterDialog noMasterDialog = new NoMasterDialog(this);
                    noMasterDialog.setMessage("你不是设备主控，不能设置哦");
                    noMasterDialog.show();

                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (noMasterDialog.isShowing())
                                noMasterDialog.cancel();
                        }
                    }, 3000);

                } else {
                    intent.setClass(HomePageActivity.this, DeviceSettingActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }


    /**
     * An instance field declared after onClick; it is initialised during construction, before any
     * click can arrive, so onClick sees 101.
     */
    private final int CHANGEINFO = 101;

    /**
     * Any result from the CHANGEINFO request refreshes the header, whatever its resultCode.
     * Otherwise this screen finishes only when the result code is 104 and the data carries
     * isFinish set to true.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent date) {
        super.onActivityResult(requestCode, resultCode, date);
        if (requestCode == CHANGEINFO) {
            setDeviceInfo();
        } else if (resultCode == 104 && date != null && date.getBooleanExtra("isFinish", false)) {
            finish();
        }
    }


    /**
     * 获取ViewPager的子项
     *
     * @param pager 第几页
     */
    private View getViewpageItem(int pager) {

        int verticalspacing = (int) getResources().getDimension(R.dimen.verticalspacing);
        int horizontalspacing = (int) getResources().getDimension(R.dimen.horizontalspacing);

        // Four columns, so a page of eight albums fills two rows.
        GridView gv = new GridView(this);
        gv.setNumColumns(4);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        gv.setLayoutParams(layoutParams);
        gv.setHorizontalSpacing(horizontalspacing);//设置列距
        gv.setVerticalSpacing(verticalspacing);//设置行距
        gv.setPadding(dotsW, verticalspacing, dotsW, 0);//设置上下左右的padding值
        gv.setBackgroundColor(Color.WHITE);//设置背影颜色
        gv.setSelector(R.color.white);//设置选中某一条item时的背景显示

        LocalAlbumAdapter adapter = null;
        // Each page covers albums from pager*8 up to, but not including, the smaller of pager*8+8
        // and the list size. With 19 albums, page 2 gets indices 16 to 18, three items.
        if (pager * 8 + 8 > albumList.size()) {
            adapter = new LocalAlbumAdapter(this, albumList.subList(pager * 8, albumList.size()));
        } else {
            adapter = new LocalAlbumAdapter(this, albumList.subList(pager * 8, pager * 8 + 8));
        }
        gv.setAdapter(adapter);
        return gv;
    }


    /**
     * Filled only when the page count is not one; each entry is the ImageView added to
     * ll_albumListdot at the same index.
     */
    private ImageView[] dots;//记录圆点数组
    int currentIndex;//记录当前选中位置
    private ViewListPagerAdapter deviceHomePageViewPagerAdapter;
    /**
     * Number of album pages, computed in initDots and used as the bound in setCurDot.
     */
    int albumPagerCount;

    /**
     * Rebuilds the album pages and their indicator from albumList. The page count is the list size
     * divided by 8, rounded up: 17 albums give 2 + 1 = 3 pages, and 16 give 2. Dots are hidden for
     * a single page; otherwise the first dot is selected and a page listener keeps the dots in
     * step.
     */
    private void initDots() {
        ImageView dotView;

        if (null != albumList) {
            albumPagerCount = albumList.size() % 8 == 0 ? 0 : 1;
            albumPagerCount += albumList.size() / 8;
        } else {
            albumPagerCount = 1;
        }

        viewList = new ArrayList<>();
        for (int i = 0; i < albumPagerCount; i++) {
            View item_pager_device_homepage = getViewpageItem(i);
            viewList.add(item_pager_device_homepage);
        }

        if (albumPagerCount > 0) {
            // Removes the old dots before adding new ones, so repeated SUCCESS messages do not add
            // more.
            ll_albumListdot.removeAllViews();
            if (1 == albumPagerCount) {
                ll_albumListdot.setVisibility(View.GONE);
            } else if (1 < albumPagerCount) {
                ll_albumListdot.setVisibility(View.VISIBLE);
                for (int i = 0; i < albumPagerCount; i++) {
                    dotView = new ImageView(this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotsW, dotsW);
                    // Margins here are raw pixels, not density-scaled values.
                    params.setMargins(12, 0, 12, 0);
                    dotView.setBackgroundResource(R.drawable.indicator_device_normal_shape);
                    ll_albumListdot.addView(dotView, params);
                }
            }

        }

        // The dots array is read back from the container's children in the order they were added,
        // so dots[i] belongs to page i.
        if (albumPagerCount != 1) {
            //初始化小圆点数组
            dots = new ImageView[albumPagerCount];
            for (int i = 0; i < albumPagerCount; i++) {
                dots[i] = (ImageView) ll_albumListdot.getChildAt(i);
            }

            currentIndex = 0;
            dots[currentIndex].setBackgroundResource(R.drawable.indicator_device_select_shape);
            vp_albumList.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                public void onPageSelected(int arg0) { //设置当前选中的position对应的小圆点的状态
                    setCurDot(arg0);
                }

                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }

                public void onPageScrollStateChanged(int arg0) {

                }
            });
        }
    }

    //设置当前圆点方法
    private void setCurDot(int positon) {
        // Ignores positions outside 0 to albumPagerCount - 1, and the page that is already
        // current.
        if (positon < 0 || positon > albumPagerCount - 1 || currentIndex == positon) {
            return;
        }
        for (int i = 0; i < dots.length; i++) {
            dots[i].setBackgroundResource(R.drawable.indicator_device_normal_shape);
        }
        dots[positon].setBackgroundResource(R.drawable.indicator_device_select_shape);
        currentIndex = positon;

    }


    /**
     * Adds one tappable text pill per string to the given row, each followed by a
     * kidsliketextspace right margin. Tapping a pill opens LabelVoiceDetailActivity with that
     * pill's text and isLable set to true.
     */
    private void initAddView(final String[] xxx, LinearLayout ll) {
        int kidsliketextpadding = (int) getResources().getDimension(R.dimen.kidsliketextpadding);
        final int stoken = (int) getResources().getDimension(R.dimen.stoken);
        int clickstoken = (int) getResources().getDimension(R.dimen.clickstoken);
        //view和text的高度
        int high = (int) getResources().getDimension(R.dimen.kidslikeheigh);
        int rd = (int) getResources().getDimension(R.dimen.kidslikeradius);
        //view和text之间的距离
        int ks = (int) getResources().getDimension(R.dimen.kidsliketextspace);

        for (int i = 0; i < xxx.length; i++) {
            final TextView tagView = new TextView(this);
            tagView.setText(xxx[i]);
            tagView.setTextSize(12);
            tagView.setPadding(kidsliketextpadding, 0, kidsliketextpadding, 0);
            tagView.setGravity(Gravity.CENTER);
            tagView.setTextColor(Color.parseColor("#999999"));
            //设置背景
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(rd);//圆角
            drawable.setColor(Color.parseColor("#025DC215"));
            drawable.setSize(tagView.getMeasuredWidth(), high);
            drawable.setStroke(stoken, Color.parseColor("#2D5DC215")); //设置边框的宽度和颜色
            //控制点击时的背景
            GradientDrawable pressedBG = new GradientDrawable();
            pressedBG.setShape(GradientDrawable.RECTANGLE);
            pressedBG.setCornerRadius(rd);
            pressedBG.setSize(tagView.getMeasuredWidth(), high);
            pressedBG.setColor(Color.parseColor("#025DC215"));
            pressedBG.setStroke(clickstoken, Color.parseColor("#2D5DC215")); //设置边框的宽度和颜色
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[]{android.R.attr.state_pressed}, pressedBG);
            // The empty state set matches any state, so it must be added after the pressed entry;
            // StateListDrawable uses the first entry that matches.
            background.addState(new int[]{}, drawable);
            //添加事件
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HomePageActivity.this, LabelVoiceDetailActivity.class);
                    intent.putExtra("voiceLable", tagView.getText());
                    intent.putExtra("isLable", true);
                    startActivity(intent);
                }
            });
            tagView.setBackgroundDrawable(background);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, ks, 0);
            ll.addView(tagView, params);
        }
    }

    /**
     * A null or empty result stores a one-item placeholder and returns before any row is built, so
     * both label rows stay empty. Otherwise only the first DeviceTag's labels are used: 5 labels
     * put indices 0 and 1 in txt1 and indices 2 to 4 in txt2.
     */
    @Override
    public void getLableData(List<DeviceTag> lableResultBean) {
        if (lableResultBean == null || lableResultBean.isEmpty()) {
            lableList = new ArrayList<>();
            DeviceTag tempLable = new DeviceTag();
            tempLable.setName("当前暂无标签");
            lableList.add(tempLable);
            return;
        }
        this.lableList = lableResultBean;
        List<String> lable = lableResultBean.get(0).getLabels();

        if (lable.size() % 2 != 0) {
            txt1 = new String[lable.size() / 2];
            txt2 = new String[lable.size() / 2 + 1];
        } else {
            txt2 = new String[lable.size() / 2];
            txt1 = new String[lable.size() / 2];
        }

        for (int i = 0; i < lable.size(); i++) {
            if (i < lable.size() / 2) {
                txt1[i] = lable.get(i);
            } else {
                txt2[i - (lable.size() / 2)] = lable.get(i);
            }
        }

        initAddView(txt1, ll_firstkids_like);
        initAddView(txt2, ll_secondkids_like);

        // The second row's width is known only after layout, so the dots are built from a
        // global-layout callback. isFirst limits that work to the first pass, although the
        // listener stays registered.
        ll_secondkids_like.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            boolean isFirst = true;

            @Override
            public void onGlobalLayout() {
                if (isFirst) {
                    isFirst = false;
                    ll_firstkidslike_width = ll_secondkids_like.getMeasuredWidth();
                    initKidsLikeDots();
                }
            }
        });
    }

    @Override
    public void getLableDataFail(int state) {

    }

    /**
     * Called through EventBus, registered in onCreate. Pushes for any device other than
     * serialNum are dropped before anything is changed.
     */
    public void onEventMainThread(MsgCmdVo event) {
        //-267259867音频同步消息
        if (event.getMsgType() == -267259867) {
            HwStatusToAppPush hwStatusToAppPush;
            try {
                // Decodes the raw message bytes into HwStatusToAppPush with IoHandler's parser; a
                // decoding error goes to the catch below.
                hwStatusToAppPush = IoHandler.getInstance().wire.parseFrom(event.getMsg(), HwStatusToAppPush.class);
                List<HwStatusToAppPush.ObjVoice> objVoice = hwStatusToAppPush.objVoice;
                String serialNum0 = hwStatusToAppPush.serialNum;
                if (!serialNum0.equals(serialNum)) {
                    return;
                }
                // Converts the numbers through string concatenation; a null field would become
                // "null" and throw NumberFormatException, which the catch below handles.
                int playMode = Integer.parseInt(hwStatusToAppPush.playMode + "");
                int volume = Integer.parseInt(hwStatusToAppPush.volume + "");
                pv_common_player.setPlayParams(playMode, volume);

                ArrayList<AudioItem> playList = new ArrayList<>();

                // With relType 0, only play mode and volume are applied; the playlist, current
                // track, battery and sleep views are left as they were.
                if (hwStatusToAppPush.relType != 0) {
                    DevicePlayerViewLinearLayout.relType = Integer.parseInt(hwStatusToAppPush.relType + "");
                    Long currentVoiceId = hwStatusToAppPush.voiceId;

                    for (int i = 0; i < objVoice.size(); i++) {
                        AudioItem audioItem = new AudioItem();
                        Long voiceId = objVoice.get(i).voiceId;
                        audioItem.setVoiceId(voiceId);
                        // A download status of 2 is kept; any other value, including null, is
                        // stored as 1.
                        if (objVoice.get(i).downloadStatus != null && objVoice.get(i).downloadStatus == 2) {
                            audioItem.setDownloadStatus(2L);
                        } else {
                            audioItem.setDownloadStatus(1L);
                        }

                        audioItem.setVoiceLength(objVoice.get(i).voiceLength);
                        audioItem.setVoiceName(objVoice.get(i).voiceName);
                        List<String> pics = objVoice.get(i).voicePic;
                        if (pics != null && !pics.isEmpty()) {
                            audioItem.setVoicePic(objVoice.get(i).voicePic.get(0));
                        }

                        // The item whose id matches the push's voiceId becomes
                        // AppConfig.currentAudio, and status 1 marks it as playing. If no item
                        // matches, currentAudio keeps its previous value.
                        if (voiceId.equals(currentVoiceId)) {
                            AppConfig.currentAudio = audioItem;
                            AppConfig.currentAudio.setRelType(DevicePlayerViewLinearLayout.relType);
                            if (hwStatusToAppPush.status == 1) {
                                AppConfig.isPlaying = true;
                                pv_common_player.refreshVrAnimation();
                            } else {
                                AppConfig.isPlaying = false;
                                pv_common_player.refreshVrAnimation();
                            }
                        }

                        playList.add(audioItem);
                    }
                    DevicePlayerViewLinearLayout.playUserId = 0L;
                    DevicePlayerViewLinearLayout.playNickname = "";

                    // These statics are the player view's shared playback state; they are replaced
                    // as a group so it reads one consistent push.
                    DevicePlayerViewLinearLayout.playList = playList;
                    DevicePlayerViewLinearLayout.relId = hwStatusToAppPush.relId;

                    DevicePlayerViewLinearLayout.playUserId = hwStatusToAppPush.userId;
                    DevicePlayerViewLinearLayout.playNickname = hwStatusToAppPush.nickname;

                    updateRobotPowerSize();
                    updateRobotSleepModeView();

                }
            } catch (Exception e) {
                // Any decode, format or null error here is only logged, and fields set before the
                // failing step keep their new values.
                e.printStackTrace();
            }
        } else if (event.getMsgType() == -267259803) {     //-267259803权限推送
            HwPermissionPush hwPermissionPush;
            try {
                hwPermissionPush = IoHandler.getInstance().wire.parseFrom(event.getMsg(), HwPermissionPush.class);
                String serialNum0 = hwPermissionPush.serialNum;
                if (!serialNum0.equals(serialNum)) {
                    return;
                }
                // Updates the statics read by onClick, then writes the same values into the cached
                // DeviceInfo for this serial, so setDeviceInfo on a later resume does not bring
                // back the old permissions.
                monitorPermis = Integer.parseInt(hwPermissionPush.monitorPermis + "");
                Log.d("HomePageActivity", "monitorPermis2:" + monitorPermis + ":" + talkPermis + ":" + playPermis);
                talkPermis = Integer.parseInt(hwPermissionPush.talkPermis + "");
                playPermis = Integer.parseInt(hwPermissionPush.playPermis + "");
                Map<String, DeviceInfo> deviceInfos = AppApplication.deviceInfos;
                for (Map.Entry<String, DeviceInfo> entry : deviceInfos.entrySet()) {
                    String key = entry.getKey();
                    if (serialNum0.equals(key)) {
                        DeviceInfo deviceInfo = entry.getValue();
                        deviceInfo.setMonitorPermis(monitorPermis);
                        deviceInfo.setTalkPermis(talkPermis);
                        deviceInfo.setPlayPermis(playPermis);
                        deviceInfos.put(key, deviceInfo);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onEventMainThread(HwPowerStatusPush mHwPowerStatusPush) {


        // A timing value of 0 shows the shutting-down toast; in every case battery and sleep views
        // are re-read from DeviceStateUtil.
        if (mHwPowerStatusPush.timing == 0) {
            ToastUtil.show(this, "你的小星机器人正在关闭中");
        }
        updateRobotPowerSize();
        updateRobotSleepModeView();
    }

    /**
     * This handler takes the decoded push object directly, unlike the MsgCmdVo route; it re-reads
     * only battery and sleep state and does not check the serial.
     */
    public void onEventMainThread(HwStatusToAppPush hwStatusToAppPush) {
        updateRobotPowerSize();
        updateRobotSleepModeView();
    }

    /**
     * The posted list itself is not read; the header is rebuilt from AppApplication.deviceInfos.
     */
    public void onEventMainThread(List<DeviceInfo> deviceInfos) {
        setDeviceInfo();
    }

    public void onEventMainThread(DeviceDownloadEvent event) {
        // Only type 2 events for the device on screen refresh the player animation.
        if (event.getType() == 2) {
            if (event.getSerialNum().equals(HomePageActivity.serialNum)) {
                pv_common_player.refreshVrAnimation();
                Log.d("DevicePlayerViewLinearL", "列表切换");
            }
        }
    }

    public void onEventMainThread() {

    }

    @Override
    public void showToast(String mess) {
        Toast.makeText(this, mess, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onGetTokenSuccess(String token) {
        doImLogin(AppApplication.userInfo.getUserId() + "", token);
    }

    @Override
    public void onOpenSuccess() {
        // Reached once the presenter confirms the device accepted the call; the video call screen
        // opens for this serial with the video chat type.
        AVChatActivity.start(this, serialNum, AVChatType.VIDEO.getValue(), 1);
    }

    @Override
    public void onCloseSuccess() {

    }

    @Override
    protected void onDestroy() {
        // Unregisters EventBus and the IM status observer to match the registrations in onCreate,
        // and drops the cached credentials so a new instance fetches a fresh token.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        videoCallAccount = null;
        videoCallToken = null;
        registerObservers(false);
        pv_common_player.release();
    }

    /**
     * Logs in to the IM service asynchronously. On success it caches the account in NimCache,
     * Preferences and the local fields, marks the login, and opens the call if a tap asked for
     * one. On failure, codes 302 and 404 show a wrong-credentials toast and other codes are shown
     * as numbers; failure and exception both leave the login flag false.
     */
    private void doImLogin(final String accid, final String token) {

        // 登录
        loginRequest = NIMClient.getService(AuthService.class).login(new LoginInfo(accid, token));
        loginRequest.setCallback(new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                onLoginDone();
                NimCache.setAccount(accid);
                // 保存登录信息
                saveLoginInfo(accid, token);

                isVideoCallAccountLogin = true;
                if (isOpenCall) {
                    isOpenCall = false;
                    mHwAvChatPresenter.openVideoCall(serialNum, AppApplication.userInfo.getUserId(), "");
                }
            }

            @Override
            public void onFailed(int code) {
                onLoginDone();
                if (code == 302 || code == 404) {
                    Toast.makeText(HomePageActivity.this, "账号或密码错误", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(HomePageActivity.this, "登录失败: " + code, Toast.LENGTH_SHORT).show();
                }
                isVideoCallAccountLogin = false;
            }

            @Override
            public void onException(Throwable exception) {
                onLoginDone();
                Toast.makeText(HomePageActivity.this, "无效输入", Toast.LENGTH_LONG).show();
                isVideoCallAccountLogin = false;
            }
        });
    }

    /**
     * Clears the pending request reference; every login callback calls it first.
     */
    private void onLoginDone() {
        loginRequest = null;
    }

    /**
     * Stores the credentials both in app preferences and in this screen's fields; onClick checks
     * the fields before logging in again.
     */
    private void saveLoginInfo(final String account, final String token) {
        Preferences.saveUserAccount(account);
        Preferences.saveUserToken(token);
        videoCallAccount = account;
        videoCallToken = token;
    }


    private void registerObservers(boolean register) {
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(userStatusObserver, register);
    }

    /**
     * Records every status. When a status allows automatic re-login, the flag is recomputed:
     * NET_BROKEN, UNLOGIN, CONNECTING and LOGINING set it to false, and any other such status sets
     * it to true. Statuses that do not allow automatic re-login leave the flag unchanged.
     */
    Observer<StatusCode> userStatusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode code) {
            curStatus = code;
            if (!code.wontAutoLogin()) {
                isVideoCallAccountLogin = false;
                if (code == StatusCode.NET_BROKEN || code == StatusCode.UNLOGIN ||
                        code == StatusCode.CONNECTING || code == StatusCode.LOGINING) {

                } else { //宝宝在线
                    isVideoCallAccountLogin = true;
                }
            }
        }
    };

    @Override
    public void requestState(Long status, String desc) {
        if (status != 200) {
            AppConfig.currentAudio = null;
            AppConfig.isPlaying = false;
            DevicePlayerViewLinearLayout.playUserId = 0L;
            DevicePlayerViewLinearLayout.playNickname = null;
        }
    }

    /**
     * A null or empty result becomes eight placeholder albums named 默认专辑, so the pager shows one
     * full page rather than none. The UI is then built through the handler's SUCCESS message
     * rather than directly in this callback.
     */
    @Override
    public void getLocalAlbumTypeList(Long state, List<AlbumType> albumListResultBean) {

        //判断数据，如果为空，加载默认数据
        if (albumListResultBean == null || albumListResultBean.isEmpty()) {
            albumList = new ArrayList<>();
            for (int i = 0; i < 8; i++) {
                AlbumType arrayAlbum = new AlbumType();
                arrayAlbum.setAlbumTypeName("默认专辑");
                albumList.add(arrayAlbum);
            }
        } else {
            albumList = albumListResultBean;
        }

        if (handler != null) {
            handler.sendEmptyMessage(SUCCESS);
        }
    }

    @Override
    public void LocalAlbumTypeFail(int status) {

    }
}
