/*
 * Drives the "my" tab of the main page. It shows either a logged-in panel (avatar, name,
 * signature, counts, badges) or a visitor panel with a login button, plus rows that open other
 * screens. Profile data is read from AppApplication.instance and AppConfig statics, and presenters
 * report back through the implemented view callbacks for the device list, free-flow checks and
 * user items. EventBus events trigger partial refreshes. onCreateView must run first: it inflates
 * the views, registers with EventBus and builds the presenters that onResume and the click handler
 * rely on. onResume then picks the panel by user id and refreshes the profile, device and
 * free-flow state.
 */
package com.galvivan.activities.my;

import Jjd.messagePush.vo.common.push.SysNotifPush;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.melrorio.galvivan.R;
import de.greenrobot.event.EventBus;
import com.galvivan.db.FreeFlowMessage;
import com.galvivan.bean.DeviceInfo;
import com.galvivan.bean.UpdateEvent;
import com.galvivan.bean.RefreshEvent;
import com.galvivan.entity.UserInfo;
import com.galvivan.activities.LoginActivity;
import com.galvivan.activities.MineAddVActivity;
import com.galvivan.activities.ToWebViewActivity;
import com.galvivan.activities.album.MyBuyAlbumActivity;
import com.galvivan.activities.album.VoucherActivity;
import com.galvivan.activities.album.WishListActivity;
import com.galvivan.activities.device.DevicesListActivity;
import com.galvivan.activities.device.FirstConnectDeviceActivity;
import com.galvivan.activities.device.HomePageActivity;
import com.galvivan.activities.freeflow.FreeFlowStateActivity;
import com.galvivan.activities.freeflow.FreeFlowTypeChooseActivity;
import com.galvivan.activities.message.FindFriendActivity;
import com.galvivan.activities.revenuecenter.RevenueCenterActivity;
import com.galvivan.activities.search.SearchMainActivity;
import com.galvivan.activities.settings.SettingsMainActivity;
import com.galvivan.activities.wallet.MyWalletActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.db.AccountDao;
import com.galvivan.db.FreeFlowManager;
import com.galvivan.customview.CircleImageView;
import com.galvivan.customview.PlayerViewLinearLayout;
import com.galvivan.customview.device.DevicePlayerViewLinearLayout;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.library.utils.LogUtil;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.phone.PhoneCheckView;
import com.galvivan.presenters.phone.PhoneVerifyPresenter;
import com.galvivan.presenters.device.GetDeviceStateInterface;
import com.galvivan.presenters.device.GetDeviceStatePresenter;
import com.galvivan.presenters.activity.ItemContracts;
import com.galvivan.presenters.group.FriendRequestPresenter;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;
import com.galvivan.util.HttpError;
import com.galvivan.util.ModelFactory;
import com.galvivan.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance handles every row click through onClick and also acts as the view for the
 * device-state, phone-verify and item presenters, so their callbacks land in the methods near the
 * end.
 */
public class MainPageMyFragment extends Fragment implements View.OnClickListener, PhoneCheckView, GetDeviceStateInterface, ItemContracts.ItemView {
	private View rootView;
	/**
	 * Shared scratch Intent that each click case overwrites before starting a screen;
	 * checkLoginAndRedirect overwrites it too, so it never carries state between clicks.
	 */
	private Intent intent;
	private Context context;

	private RelativeLayout loginLayout;
	/**
	 * Exactly one of visitorLayout and loginLayout is visible, chosen in onResume by whether the
	 * user id is 0.
	 */
	private RelativeLayout visitorLayout;

	/**
	 * The radio* views form the count bar for users with level 1 or higher (it includes fans);
	 * refreshUserInfo shows it and hides the userLayout bar, or the reverse.
	 */
	private LinearLayout radioLayout;
	private TextView radioAudioNum;
	private TextView radioFriendNum;
	private TextView radioFriendLabel;
	private TextView radioFollowNum;
	private TextView radioFansNum;
	private TextView radioFansLabel;

	private LinearLayout userLayout;
	private TextView audioNum;
	private TextView friendNum;
	private TextView friendLabel;
	private TextView followNum;


	private TextView moneyText;
	private TextView userName;
	private TextView userSign;
	private PlayerViewLinearLayout playerView;
	private CircleImageView headImage;

	private RelativeLayout revenueLayout;
	private RelativeLayout collaboratorLayout;
	private RelativeLayout mallLayout;
	private TextView revenueToast;

	private ImageView fansRedDot;
	private ImageView vBadge;
	private ImageView applyVIcon;

	private RelativeLayout settingLayout;
	private RelativeLayout suggestionLayout;
	private final String logTag = "MainPageMyFragment";

	//设备
	private RelativeLayout devicesLayout;
	/**
	 * Set by getDeviceListInfo when any device reports status 1, and reset to false after the
	 * device row has been used to navigate.
	 */
	private boolean hasOnlineDevice = false;
	private TextView devicesStatus;
	private GetDeviceStatePresenter devicePresenter;
	/**
	 * Time in ms of the last device request that was let through; starting at 0 means the first
	 * isRequestThrottled check never throttles.
	 */
	private long lastClickTime;
	/**
	 * Holds the boolean "MainPage_MyFragment", which showRedPacketGuide sets so the guide dialogs
	 * are not shown again.
	 */
	private SharedPreferences prefs;
	//免流量
	private TextView freeFlowState;	
	private PhoneVerifyPresenter freeFlowPresenter;
	/**
	 * Stored free-flow record matching the current phone, or null; it decides whether the
	 * free-flow row opens the state screen or the type chooser.
	 */
	private FreeFlowMessage freeFlowInfo;
	/**
	 * Replaced by the presenter's list in getDeviceListInfo and cleared after the device row
	 * navigates, so a later click depends on the next refresh.
	 */
	private ArrayList<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();
	/**
	 * Its results come back through showItem and showMessage, which both redraw the profile.
	 */
	private ItemContracts.ItemUpdater userPresenter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the returned view is attached by the fragment framework
		// rather than by the inflater.
		rootView = inflater.inflate(R.layout.mainpage_my_fragment, null);
		// Registration is paired with unregister in onDestroy; the three onEventMainThread
		// overloads receive the events on the main thread.
		EventBus.getDefault().register(this);
		context = rootView.getContext();
		userPresenter = new FriendRequestPresenter(this, ModelFactory.createMyPresenter(context), null, null);
		initViews();
		// prefs must be assigned before showSmartDeviceGuide runs, because the chained
		// showRedPacketGuide writes the seen flag through it.
		prefs = getActivity().getSharedPreferences("galvivan", Context.MODE_PRIVATE);
		if (!prefs.getBoolean("MainPage_MyFragment", false)) {
			showSmartDeviceGuide();
		}
		refreshFansAndToast();
		// Created before refreshDeviceStatus, which calls it for logged-in users; passing true
		// bypasses the 3 second throttle on this first load.
		devicePresenter = new GetDeviceStatePresenter(getContext());
		refreshDeviceStatus(true);
		return rootView;
	}

	@Override
	public void onResume() {
		// A user id of 0 means nobody is logged in.
		if (0 != AppApplication.instance.getUserId()) {
			visitorLayout.setVisibility(View.GONE);
			loginLayout.setVisibility(View.VISIBLE);

			// Profile and counts are redrawn on every resume, so edits made on other screens show
			// up when returning to this tab.
			refreshUserInfo();

			refreshDeviceStatus(false);

			// Cancels a toast left by the device player view and drops the static reference.
			if(null != DevicePlayerViewLinearLayout.toast){
				DevicePlayerViewLinearLayout.toast.cancel();
				DevicePlayerViewLinearLayout.toast = null;
			}
			// Rebuilt if missing so the call below always has a presenter.
			if(userPresenter==null){
				userPresenter = new FriendRequestPresenter(this, ModelFactory.createMyPresenter(context), null, null);
			}
			// Only the current user id is set on this UserInfo before it is passed to the
			// presenter; any item or message the presenter reports back triggers refreshUserInfo.
			UserInfo me = new UserInfo();
			me.setUserId(AppApplication.instance.getUserId());
			userPresenter.remove(me);
			
		} else {
			visitorLayout.setVisibility(View.VISIBLE);
			loginLayout.setVisibility(View.GONE);

		}		
		// A fresh verify presenter is built on every resume; onDestroy calls release on whichever
		// instance is held at that point.
		freeFlowPresenter = new PhoneVerifyPresenter(context, this, 1);
		FreeFlowManager freeFlowManager = new FreeFlowManager(context);
		freeFlowInfo = freeFlowManager.getFreeFlowMessage();
		// Three cases. With no stored record the label reads 未开通 (not activated). With a record
		// for a phone other than the account's, the record is wiped and treated as absent. With a
		// matching phone, the stored state is shown and verification is requested, and the answer
		// arrives in onFlowResult.
		if(freeFlowInfo == null){
			freeFlowState.setText("未开通");
		}else if(!freeFlowInfo.getPhone().equals(AppApplication.instance.getPhone())){
			freeFlowState.setText("未开通");
			freeFlowManager.clear();
			freeFlowInfo = null;
		}else{
			updateFreeFlowState(freeFlowInfo);
			LogUtil.log(logTag, freeFlowInfo.getPhone());
			freeFlowPresenter.requestVerify(freeFlowInfo.getPhone());
		}
		
		// The coin balance is re-read from AppConfig.accountMoney on each resume and suffixed with
		// the unit label 说币.
		if(moneyText != null){
			moneyText.setText(AppConfig.formatCoin(AppConfig.accountMoney)+ "说币");
		}

		super.onResume();
		
		// Page tracking starts here and is ended in onDestroy under the same page name.
		StatService.onPageStart(context, "我的");

	}

	/**
	 * 刷新设备状态,无设备就是无设备,有设备就是获取设备状态
	 *
	 * @param network 是否走网络
	 */
	private void refreshDeviceStatus(boolean network) {
		// Visitors never trigger a request; the status is forced to 无设备 (no device) in grey.
		if (0 == AppApplication.instance.getUserId()) {
			devicesStatus.setText("无设备");
			devicesStatus.setTextColor(Color.parseColor("#999999"));
		} else if (!isRequestThrottled() || network) {
			devicePresenter.initDeviceListInfo(this);
		}
	}

	/**
	 * Returns true when less than 3000 ms have passed since the last allowed request and leaves
	 * the timestamp unchanged. Otherwise it records now and returns false. For example, with last
	 * = 10000, a call at 12500 returns true; a call at 13200 returns false and stores 13200.
	 */
	private boolean isRequestThrottled() {
		long curClickTime = System.currentTimeMillis();
		if ((curClickTime - lastClickTime) < 3000) {
			return true;
		} else {
			lastClickTime = curClickTime;
		}
		return false;
	}

	@Override
	public void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		StatService.onPageEnd(context, "我的");
		// Unregistering here matches the registration in onCreateView, so events stop reaching
		// this fragment once it is destroyed.
		EventBus.getDefault().unregister(this);
		freeFlowPresenter.release();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Account-bound rows first call checkLoginAndRedirect; search, collaborator, mall, app
		// recommend, suggestion and setting rows skip that check.
		switch (v.getId()) {
		case R.id.rl_add_friend:
			// A true result means the login screen was already started, so returning skips the
			// target screen.
			if (checkLoginAndRedirect()) {
				return;
			}
			StatService.onEvent(getActivity(), "FindFriendActivity", "OnclickAction", 1);
			intent = new Intent();
			// The target list screens receive the current user object under the extra key "user".
			intent.putExtra("user", AppApplication.instance.getUser(AppApplication.instance));
			intent.setClass(context, FindFriendActivity.class);
			context.startActivity(intent);
			break;
			
		case R.id.iv_user_head:
			if (checkLoginAndRedirect()) {
				return;
			}
			Intent headIntent = new Intent();
			headIntent.setClass(context, UpdateConsumerDataActivity.class);
			context.startActivity(headIntent);
			break;
		// Each count bar has its own id (ll_* for regular users, ll_radio_* for level 1 or
		// higher), and both ids open the same screen.
		case R.id.ll_audio:
		case R.id.ll_radio_audio:
			if (checkLoginAndRedirect()) {
				return;
			}
			intent = new Intent();
			intent.putExtra("user", AppApplication.instance.getUser(AppApplication.instance));
			intent.setClass(context, AudioListActivity.class);
			context.startActivity(intent);
			break;
		case R.id.ll_friend:
		case R.id.ll_radio_friend:
			if (checkLoginAndRedirect()) {
				return;
			}
			intent = new Intent();
			intent.putExtra("user", AppApplication.instance.getUser(AppApplication.instance));
			intent.setClass(context, FriendListActivity.class);
			context.startActivity(intent);
			break;
		case R.id.ll_follow:
		case R.id.ll_radio_follow:
			if (checkLoginAndRedirect()) {
				return;
			}
			intent = new Intent();
			intent.putExtra("user", AppApplication.instance.getUser(AppApplication.instance));
			intent.setClass(context, FollowListActivity.class);
			context.startActivity(intent);
			break;
		
		case R.id.rl_collect:
			if (checkLoginAndRedirect()) {
				return;
			}
			intent = new Intent();
			intent.setClass(context, CollectListActivity.class);
			context.startActivity(intent);
			break;

		case R.id.rl_voucher:
			if (checkLoginAndRedirect()) {
				return;
			}
			intent = new Intent();
			intent.putExtra("frompage", 1);
			intent.setClass(context, VoucherActivity.class);
			// Started for a result with request code 555, the same code used for the bought-album
			// screen.
			startActivityForResult(intent,555);
			break;		
		
		case R.id.iv_my_search:
			intent = new Intent();
			intent.setClass(context, SearchMainActivity.class);
			context.startActivity(intent);
			break;
		case R.id.btn_visitor_login:
			// For the visitor login button only the redirect matters, so the return value is
			// ignored.
			checkLoginAndRedirect();
			break;
		case R.id.rl_user_data:
			if (checkLoginAndRedirect()) {
				return;
			}
			intent = new Intent();
			intent.putExtra("user", AppApplication.instance.getUser(AppApplication.instance));
			intent.setClass(context, UserHomePageActivity.class);
			context.startActivity(intent);
			break;
		case R.id.iv_apply_v:
			if (checkLoginAndRedirect()) {
				return;
			}
			intent = new Intent();
			intent.setClass(context, MineAddVActivity.class);
			context.startActivity(intent);
			break;
		case R.id.ll_radio_fans:
			if (checkLoginAndRedirect()) {
				return;
			}
			intent = new Intent();
			intent.putExtra("user", AppApplication.instance.getUser(AppApplication.instance));
			intent.setClass(context, FansListActivity.class);
			context.startActivity(intent);
			// Opening the fans list hides the red dot. When the new-fans flag was 1, it is cleared
			// in AppConfig, in the application, and in the account table column isFan, and
			// MainPagerActivity is told to refresh so its own indicator updates.
			fansRedDot.setVisibility(View.GONE);
			if (AppConfig.newFansFlag == 1) {
				AppConfig.newFansFlag = 0;
				AppApplication.instance.setNewFansFlag(0);
				EventBus.getDefault().post(new RefreshEvent("MainPagerActivity"));
				AccountDao accountDao = AccountDao.getInstance(context);
				String[] items = { "isFan" };
				String[] values = { "0" };
				accountDao.update(AppApplication.instance.getUserId() + "", items, values);
			}
			break;
		case R.id.rl_revenue_center:
			if (checkLoginAndRedirect()) {
				return;
			}
			// Once the revenue center is opened, the "new income" text is replaced by the default
			// caption 你赚到的都在这里.
			revenueToast.setText("你赚到的都在这里");
			intent = new Intent(context, RevenueCenterActivity.class);
			context.startActivity(intent);
			break;
		
		case R.id.rl_my_collaborator:
			
			
			intent = new Intent();
			// Users with level above 0 get a web page whose URL carries their user id; others open
			// MyCollaboratorActivity.
			if(AppApplication.instance.getUserLevel()>0){
				intent.putExtra("url", "http://www.appsite.example/mobile/activity/template/partnerLevel.html?userId="+AppApplication.instance.getUserId());
				intent.setClass(context, ToWebViewActivity.class);
			} else{
				intent.setClass(context, MyCollaboratorActivity.class);
			}

			startActivity(intent);
			break;
		case R.id.rl_my_connect_devices:
			// The pairing flow is chosen when no devices are known (or no user is logged in) and
			// the status text reads 无设备. Because refreshDeviceStatus writes 无设备 for visitors, a
			// visitor normally reaches pairing here rather than login. Pairing is refused with a
			// toast when the phone lacks the Bluetooth LE feature.
			if ((deviceList == null || deviceList.isEmpty() || 0 == AppApplication.instance.getUserId()) && devicesStatus.getText().equals("无设备")) {  //直接去配对连接页
				// 先判断是否支持BLE
				PackageManager  packageManager =   getActivity().getPackageManager(); //测试手机是否支持BLE
				boolean   blBlE =packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
				if(!blBlE){
					ToastUtil.show(getActivity(), "您的手机不支持蓝牙4.0功能,请更换手机后再连接智能硬件");
					return;
				}
				intent = new Intent();
				intent.setClass(context, FirstConnectDeviceActivity.class);
				context.startActivity(intent);
			} else if (!checkLoginAndRedirect()) {  // 有设备
				// With an online device and exactly one device in the list, its home page opens
				// directly with that DeviceInfo. With several devices, or when none are online,
				// the device list opens.
				if (hasOnlineDevice) {
					if (deviceList.size() == 1) {  // 只有一个设备，直接进入
						intent = new Intent();
						intent.setClass(context, HomePageActivity.class);
						intent.putExtra("DeviceInfo", deviceList.get(0));
						context.startActivity(intent);
					} else {
						intent = new Intent();
						intent.setClass(context, DevicesListActivity.class);
						context.startActivity(intent);
					}
				} else {
					intent = new Intent();
					intent.setClass(context, DevicesListActivity.class);
					context.startActivity(intent);
				}
				// Clearing after navigation means a second click before the next
				// getDeviceListInfo, with a status such as 离线, sees an empty list and falls
				// through to DevicesListActivity.
				hasOnlineDevice = false;
				deviceList.clear();
			}
			break;
		case R.id.rl_my_mall:
			intent = new Intent();
				intent.putExtra("url", "https://shop.example/mall");
				// Type 3 is passed to the web view screen alongside the mall URL.
				intent.putExtra("type",3);
				intent.setClass(context, ToWebViewActivity.class);
				context.startActivity(intent);
			
			break;
        case R.id.rl_buyalbum:
            if (checkLoginAndRedirect()) {
                return;
            }
            intent = new Intent(context, MyBuyAlbumActivity.class);
            intent.putExtra("fromPage", "MainPageMyFragment");
            startActivityForResult(intent,555);
            break;
        case R.id.rl_wishlist:
            if (checkLoginAndRedirect()) {
                return;
            }
            intent = new Intent(context, WishListActivity.class);
            context.startActivity(intent);
            break;
        case R.id.rl_wallet:
            if (checkLoginAndRedirect()) {
                return;
            }
            intent = new Intent();
            intent.setClass(context, MyWalletActivity.class);
            startActivity(intent);
            break;
		case R.id.rl_offline:
			if (checkLoginAndRedirect()) {
				return;
			}
			intent = new Intent();
			intent.setClass(context, DownLoadManageActivity.class);
			context.startActivity(intent);
			break;

		case R.id.rl_free_flow:
			if (checkLoginAndRedirect()) {
				return;
			}
			// A known record is passed to the state screen as "freeFlowMessage"; without one the
			// user picks a plan type.
			if(freeFlowInfo != null){
				intent = new Intent(context, FreeFlowStateActivity.class);
				intent.putExtra("freeFlowMessage", freeFlowInfo);
			}else{
				intent = new Intent(context, FreeFlowTypeChooseActivity.class);
			}
			startActivity(intent);
			break;

		case R.id.rl_draft:
			if (checkLoginAndRedirect()) {
				return;
			}
			intent = new Intent();
			intent.putExtra("user", AppApplication.instance.getUser(AppApplication.instance));
			intent.setClass(context, DraftListActivity.class);
			context.startActivity(intent);
			break;

		case R.id.rl_app_recommend:
			// Still wired even though initViews hides this row.
			intent = new Intent(context, RecommendedAppActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_suggestion:
			intent = new Intent();
			intent.setClass(context, FeedBackActivity.class);
			context.startActivity(intent);
			break;
		case R.id.rl_setting:
			intent = new Intent();
			intent.setClass(context, SettingsMainActivity.class);
			context.startActivity(intent);
			break;
		default:
			break;
		}
	}



	/**
	 * 初始化所有View
	 */
	private void initViews() {
		// Looks up every view once and sets this fragment as the click listener; the rest of the
		// class relies on these fields being non-null after onCreateView.
		playerView = rootView.findViewById(R.id.pv_my_fragment);
		((ImageView) rootView.findViewById(R.id.iv_my_search)).setOnClickListener(this);
		
		//访客
		visitorLayout=rootView.findViewById(R.id.rl_visitor);
		loginLayout = rootView.findViewById(R.id.rl_login_user);
		((RelativeLayout) rootView.findViewById(R.id.rl_user_data)).setOnClickListener(this);
		headImage = rootView.findViewById(R.id.iv_user_head);
		// A default avatar stays until refreshUserInfo finds a non-empty head URL.
		headImage.setImageResource(R.drawable.ic_public_mr_headpicture);
		headImage.setOnClickListener(this);
		vBadge = rootView.findViewById(R.id.iv_v);
		fansRedDot = rootView.findViewById(R.id.iv_fans_red);
		applyVIcon = rootView.findViewById(R.id.iv_apply_v);
		applyVIcon.setOnClickListener(this);
		userName = rootView.findViewById(R.id.tv_user_name);
		userSign = rootView.findViewById(R.id.tv_user_sign);

		radioLayout = rootView.findViewById(R.id.ll_radio);
		((LinearLayout) rootView.findViewById(R.id.ll_radio_audio)).setOnClickListener(this);
		radioAudioNum = rootView.findViewById(R.id.tv_radio_audio_num);
		((LinearLayout) rootView.findViewById(R.id.ll_radio_friend)).setOnClickListener(this);
		radioFriendNum = rootView.findViewById(R.id.tv_radio_friend_num);
		radioFriendLabel = rootView.findViewById(R.id.tv_radio_friend);
		((LinearLayout) rootView.findViewById(R.id.ll_radio_follow)).setOnClickListener(this);
		radioFollowNum = rootView.findViewById(R.id.tv_radio_follow_num);
		((LinearLayout) rootView.findViewById(R.id.ll_radio_fans)).setOnClickListener(this);
		radioFansNum = rootView.findViewById(R.id.tv_radio_fans_num);
		radioFansLabel = rootView.findViewById(R.id.tv_radio_fans);
		
		//说币文字初始化
		moneyText=rootView.findViewById(R.id.tv_money);
		// Sets the coin text once at creation; onResume repeats this so later balance changes
		// appear.
		moneyText.setText(AppConfig.formatCoin(AppConfig.accountMoney)+ "说币");
		

		userLayout = rootView.findViewById(R.id.ll_user);
		((LinearLayout) rootView.findViewById(R.id.ll_audio)).setOnClickListener(this);
		audioNum = rootView.findViewById(R.id.tv_audio_num);
		((LinearLayout) rootView.findViewById(R.id.ll_friend)).setOnClickListener(this);
		friendNum = rootView.findViewById(R.id.tv_friend_num);
		friendLabel = rootView.findViewById(R.id.tv_friend);
		((LinearLayout) rootView.findViewById(R.id.ll_follow)).setOnClickListener(this);
		followNum = rootView.findViewById(R.id.tv_follow_num);

		revenueLayout = rootView.findViewById(R.id.rl_revenue_center);
		revenueLayout.setOnClickListener(this);
		
		collaboratorLayout=rootView.findViewById(R.id.rl_my_collaborator);
		collaboratorLayout.setOnClickListener(this);
		mallLayout=rootView.findViewById(R.id.rl_my_mall);
		mallLayout.setOnClickListener(this);
		
		
		revenueToast = rootView.findViewById(R.id.tv_revenue_center_toast);
		((RelativeLayout) rootView.findViewById(R.id.rl_add_friend)).setOnClickListener(this);
		
		//设备连接布局
		devicesLayout = rootView.findViewById(R.id.rl_my_connect_devices);
		devicesStatus = rootView.findViewById(R.id.tv_my_devices_status);
		devicesLayout.setOnClickListener(this);

		((RelativeLayout) rootView.findViewById(R.id.rl_collect)).setOnClickListener(this);

		((RelativeLayout) rootView.findViewById(R.id.rl_offline)).setOnClickListener(this);
		((RelativeLayout) rootView.findViewById(R.id.rl_draft)).setOnClickListener(this);

		((RelativeLayout) rootView.findViewById(R.id.rl_free_flow)).setOnClickListener(this);
		freeFlowState = rootView.findViewById(R.id.tv_free_flow_state);
		// Left blank until onResume decides the free-flow label.
		freeFlowState.setText("");
		RelativeLayout appRecommendLayout = rootView.findViewById(R.id.rl_app_recommend);
		appRecommendLayout.setOnClickListener(this);
		// The recommend row is hidden but keeps its listener.
		appRecommendLayout.setVisibility(View.GONE);
		suggestionLayout = rootView.findViewById(R.id.rl_suggestion);
		suggestionLayout.setOnClickListener(this);
		settingLayout = rootView.findViewById(R.id.rl_setting);
		settingLayout.setOnClickListener(this);
		
		((Button)rootView.findViewById(R.id.btn_visitor_login)).setOnClickListener(this);

        ((RelativeLayout) rootView.findViewById(R.id.rl_buyalbum)).setOnClickListener(this);
        ((RelativeLayout) rootView.findViewById(R.id.rl_wishlist)).setOnClickListener(this);
        ((RelativeLayout) rootView.findViewById(R.id.rl_voucher)).setOnClickListener(this);
        ((RelativeLayout) rootView.findViewById(R.id.rl_wallet)).setOnClickListener(this);
	}
	
	public void refreshFansAndToast(){
		// Any non-zero flag counts as set; the dot and the income message depend only on AppConfig
		// statics.
		if (AppConfig.newFansFlag != 0) {
			fansRedDot.setVisibility(View.VISIBLE);
		} else {
			fansRedDot.setVisibility(View.GONE);
		}
		if (AppConfig.newIncomeFlag != 0) {
			revenueToast.setText("恭喜你又有新入账啦~");
		} else {
			// Guards the default caption on getResources, which is only reached when there is no
			// new-income flag.
			if (getResources() != null)
				revenueToast.setText("你赚到的都在这里");
		}
	}

	/**
	 * 刷新用户信息
	 */
	private void refreshUserInfo() {
		// The avatar is loaded only for a non-empty URL, with the URL stored as the view tag and
		// the default picture used as the placeholder; otherwise the current image is kept.
		if (AppApplication.instance.getHeadUrl() != null && AppApplication.instance.getHeadUrl().length() > 0) {
			headImage.setTag(AppApplication.instance.getHeadUrl());
			ImageLoader.getInstance().displayImage(AppApplication.instance.getHeadUrl(), headImage, R.drawable.ic_public_mr_headpicture);

		}
		userName.setText(AppApplication.instance.getNickName());
		userSign.setText(AppApplication.instance.getSignature());
		// Level 1 or higher shows the V badge, the radio count bar with fans and the revenue row.
		// Lower levels show the apply-V icon and the plain count bar without fans, and hide the
		// revenue row.
		if (AppApplication.instance.getUserLevel() >= 1) {  // 展示电台类型布局
			vBadge.setVisibility(View.VISIBLE);
			applyVIcon.setVisibility(View.GONE);
			radioLayout.setVisibility(View.VISIBLE);
			userLayout.setVisibility(View.GONE);
			revenueLayout.setVisibility(View.VISIBLE);

			// Concatenating with an empty string turns the formatted count into the text set on
			// the view.
			radioAudioNum.setText("" + StringUtils.formatCount(AppApplication.instance.getAudioCount()));
            radioFriendNum.setText("" + StringUtils.formatCount(AppApplication.instance.getFriendCount()));
			radioFollowNum.setText("" + StringUtils.formatCount(AppApplication.instance.getFollowCount()));
			radioFansNum.setText("" + StringUtils.formatCount(AppApplication.instance.getFansCount()));
		} else {
			vBadge.setVisibility(View.GONE);
			applyVIcon.setVisibility(View.VISIBLE);
			radioLayout.setVisibility(View.GONE);
			userLayout.setVisibility(View.VISIBLE);
			revenueLayout.setVisibility(View.GONE);


			audioNum.setText("" + StringUtils.formatCount(AppApplication.instance.getAudioCount()));
            friendNum.setText("" + StringUtils.formatCount(AppApplication.instance.getFriendCount()));
			followNum.setText("" + StringUtils.formatCount(AppApplication.instance.getFollowCount()));
		}
	}

	/**
	 * 检测用户是否登录，没有就跳转到登录页
	 * 
	 * @return 是否跳转
	 */
	private boolean checkLoginAndRedirect() {
		// Returns true only when the user id is 0 and LoginActivity has been started with fromPage
		// set to this fragment's name; callers treat true as "stop here".
		boolean redirected = false;
		if (0 == AppApplication.instance.getUserId()) {
			intent = new Intent();
			intent.putExtra("fromPage", "MainPageMyFragment");
			intent.setClass(context, LoginActivity.class);
			context.startActivity(intent);
			redirected = true;
		}
		return redirected;
	}

	/**
	 * 根据freeFlowMessage更新免流信息
	 * @param freeFlowInfo
	 */
	private void updateFreeFlowState(FreeFlowMessage freeFlowInfo){
		// Stores the record even when it is null. State 1 shows 已开通 (activated) and state 2 shows
		// 已退订 (unsubscribed); any other state, or null, leaves the label as it was.
		this.freeFlowInfo = freeFlowInfo;
		if(this.freeFlowInfo != null){
			if(this.freeFlowInfo.getState() == 1){
				freeFlowState.setText("已开通");
			}else if(this.freeFlowInfo.getState() == 2){
				freeFlowState.setText("已退订");
			}
		}
	}
	
	/**
	 * Only events addressed to "MainPageMyFragment" are handled, and they can show the fans dot
	 * but never hide it.
	 */
	public void onEventMainThread(RefreshEvent event) {
		String page = event.getPage();
		if (page != null) {
			if ("MainPageMyFragment".equals(page)) {
				if (AppConfig.newFansFlag != 0) {
					fansRedDot.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	public void onEventMainThread(UpdateEvent event) {
		// Type 1 forces a device refresh, type 9 redraws the fans dot and income text, type 2
		// updates the friend counts on both count bars, and types 4 and 5 update the fans count
		// and then the dot and text.
		if (event.getType() == 1) {
			refreshDeviceStatus(true);  // 更新设备状态
		} else if (event.getType() == 9) {
			refreshFansAndToast();
		} else if (event.getType() == 2) {
			friendNum.setText("" + StringUtils.formatCount(AppApplication.instance.getFriendCount()));
            radioFriendNum.setText("" + StringUtils.formatCount(AppApplication.instance.getFriendCount()));
		} else if (event.getType() == 4 || event.getType() == 5) {
			radioFansNum.setText("" + StringUtils.formatCount(AppApplication.instance.getFansCount()));
			refreshFansAndToast();
		}
	}

	public void onEventMainThread(MsgCmdVo msg) {
		// For this message type the payload is parsed as a SysNotifPush with the IoHandler wire
		// parser; any parse error is printed and the message is dropped.
		if (msg.getMsgType() == -267784184) {
			try {
				SysNotifPush sysNotifPush = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), SysNotifPush.class);
				Long supportMsgType = sysNotifPush.msgType;
				// msgType is a Long unboxed for the comparison, so a null value throws here and
				// ends up in the catch. Inner types 16 and 17 force a device refresh.
				if (supportMsgType == 16 || supportMsgType == 17) {
					Log.d(logTag, "设备主控已注销");
					refreshDeviceStatus(true);
				} else if (supportMsgType == 19) {

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (msg.getMsgType() == -267259803) {
			refreshDeviceStatus(true);
		}
	}

	@Override
	public void onVerifyError(String message) {
		// Verification failures are only logged, and only when the message is non-empty; the label
		// keeps its last value.
		if (message != null && message.length() > 0) {
			Log.d(logTag, message);
		}
	}

	@Override
	public void onFlowResult(FreeFlowMessage freeFlowInfo) {
		// The verify presenter's result goes through the same path as the stored record, so the
		// field and the label stay in sync.
		updateFreeFlowState(freeFlowInfo);
	}

	@Override
    public void report(int requestId, HttpError errCode, String errMsg) {

    }
	
	/**
	 * 显示引导层
	 */
	private void showSmartDeviceGuide(){
		// Shows a full-screen guide dialog. Tapping the guide itself dismisses it and opens the
		// red-packet guide. Tapping outside also dismisses it, but then the second guide never
		// runs and the seen flag is not written, so the guide appears again the next time
		// onCreateView runs.
		View layout = View.inflate(getContext(), R.layout.layout_my_smartdevice, null);
		final Dialog dialog = new Dialog(getContext(), R.style.matte_guide_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
	            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		dialog.setContentView(layout, layoutParams);
		dialog.setCanceledOnTouchOutside(true);
		
		layout.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showRedPacketGuide();
			}
		});
		
		dialog.show();
	}

	/**
	 * 显示红包提示页
	 */
	private void showRedPacketGuide(){
		View layout = View.inflate(getContext(), R.layout.layout_my_redpacket, null);
		final Dialog dialog = new Dialog(this.getContext(), R.style.matte_guide_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
	            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		dialog.setContentView(layout, layoutParams);
		dialog.setCanceledOnTouchOutside(true);
		
		layout.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		// The seen flag is committed when the second guide is shown, before the user dismisses it;
		// commit writes synchronously.
		android.content.SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("MainPage_MyFragment", true);
		editor.commit();
		
		dialog.show();
	}

	@Override
	public void showMessage(String message) {
		// Any presenter message just redraws the profile from the application's current data.
		refreshUserInfo();
	}

	@Override
	public void showEmpty() {
		
	}

	@Override
	public void showError(int errcode) {
		
	}

	@Override
	public void showItem(UserInfo item) {
		// The item itself is not read; the profile is redrawn from AppApplication.instance.
		refreshUserInfo();
	}

	@Override
	public void onVerified() {
		
	}

	@Override
	public void onNotice(String dataTypeId) {
		
	}

	@Override
	public void getDeviceListInfo(List<DeviceInfo> deviceList) {
		// The cast assumes the presenter delivers an ArrayList, and the field keeps that same list
		// object rather than a copy.
		this.deviceList = (ArrayList<DeviceInfo>) deviceList;
		// Resets the clickable state left by failed(), so the status text is no longer clickable
		// and the device row can be tapped again.
		devicesLayout.setClickable(true);
		devicesStatus.setClickable(false);
		hasOnlineDevice = false;
		// Any device with status 1 marks the state as online (green 在线); a non-empty list with
		// none online shows grey 离线; a null or empty list shows 无设备.
		if (null != deviceList && !deviceList.isEmpty()) {  //如果设备不为空，遍历查看有无在线设备
			for (DeviceInfo deviceInfo : deviceList) {
				if (deviceInfo.getStatus() == 1) {
					hasOnlineDevice = true;
				}
			}
			if (hasOnlineDevice) {
				devicesStatus.setText("在线");
				devicesStatus.setTextColor(Color.parseColor("#5dc215"));
			} else {
				devicesStatus.setText("离线");
				devicesStatus.setTextColor(Color.parseColor("#999999"));
			}
		} else {
			devicesStatus.setText("无设备");
			devicesStatus.setTextColor(Color.parseColor("#999999"));
			// This list is the same object now held in the field, so clearing it also empties the
			// field; a null list leaves the field null, which onClick checks.
			if (deviceList != null) {
				deviceList.clear();
			}
		}
	}

	@Override
	public void failed(int errorCode) {
		// On failure the status text becomes a retry control. Tapping it shows 获取状态中 (fetching)
		// and forces a request that ignores the throttle.
		devicesStatus.setClickable(true);
		devicesStatus.setText("获取状态失败，点击刷新");
		devicesStatus.setTextColor(Color.parseColor("#999999"));
		devicesStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				devicesStatus.setTextColor(Color.parseColor("#999999"));
				devicesStatus.setText("获取状态中");
				refreshDeviceStatus(true);
			}
		});
	}

}
