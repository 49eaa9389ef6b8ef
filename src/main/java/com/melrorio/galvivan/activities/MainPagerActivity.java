package com.melrorio.galvivan.activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.melrorio.galvivan.application.AppApplication;
import com.melrorio.galvivan.fragment.MainPage_FindFragment;
import com.melrorio.galvivan.fragment.MainPage_MineFragment;
import com.melrorio.galvivan.fragment.MainPage_SquareFragment;
import com.melrorio.galvivan.fragment.MainPage_TrendsFragment;
import com.melrorio.galvivan.models.MessageEvent;
import com.melrorio.galvivan.utils.AppConfig;
import com.melrorio.galvivan.utils.NetworkHelper;
import com.melrorio.galvivan.utils.ToastUtil;

/**
 * Hosts the four main tabs (trends, find, square, mine), keeps the tab bar and red dots in step
 * with them, and rebuilds the tabs when the current user changes.
 */
public class MainPagerActivity extends android.support.v4.app.f {
	private MainPage_TrendsFragment trendsFragment; // 动态
	private MainPage_FindFragment findFragment; // 发现
	private MainPage_SquareFragment squareFragment; // 广场
	private MainPage_MineFragment mineFragment; // 我的
	private AppApplication app;
	Handler handler = new MainPagerHandler(this);
	/**
	 * 100 matches no tab, so the first selectTab call always passes its same-index check, and
	 * setTabState(100, false) changes nothing.
	 */
	private int currentIndex=100;
	private android.support.v4.app.j fragmentManager;
	private ConnectivityManager connectivityManager;
	NetworkHelper sessionHelper = new NetworkHelper(this);
	private ImageView mineRedDot;
	private ImageView trendsRedDot;
	private final int requestCode = 756;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainpage_main);
		// 注册消息订阅者
		com.a.a.c.a().a(this);
		fragmentManager = e();
		app = (AppApplication) this.getApplication();
		// Remembered so onResume can tell that a different user logged in or out while this
		// activity was in the background.
		lastUserId = AppApplication.currentUser.getUserId();
		
		mineRedDot = (ImageView) findViewById(R.id.iv_minereddot);
		trendsRedDot = (ImageView) findViewById(R.id.iv_trendsreddot);
		app.activities.add(this);
		// A user id of 0 is treated as not logged in here and in the login checks below.
		if (isNetworkAvailable()&& AppApplication.currentUser.getUserId() != 0) {
			startBackgroundSync();
		}
		if (!AppConfig.loggedIn || AppApplication.currentUser.getUserId() == 0) {
			// Logged-out users start on the square tab (index 2); logged-in users start on trends
			// (index 0).
			selectTab(2);// 未登录默认跳转到广场
		} else {
			selectTab(0);
		}
	}

	/*
	 * 跳转到登录界面
	 */
	private boolean redirectIfNotLoggedIn() {
		if (!AppConfig.loggedIn || AppApplication.currentUser.getUserId() == 0) {
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			return true;
		}
		return false;
	}

	/**
	 * 点击事件监听
	 */
	public void onClick_Event(View view) {
		switch (view.getId()) {
		case R.id.lv_trends: // 动态
			selectTab(0);
			break;
		case R.id.lv_find: // 发现
			selectTab(1);
			break;
		case R.id.lv_record: // 录音实现
			if (!redirectIfNotLoggedIn()) {
				Intent intent = new Intent();
				intent.setClass(this, RecordAudioActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activitychange_bottomslidetotop, // 进场动画
						R.anim.activitychange_alphachange);// 退场动画
			}
			break;
		case R.id.lv_square: // 广场
			selectTab(2);
			break;
		case R.id.lv_mine: // 我的界面
			selectTab(3);
			break;
		}
	}

	public boolean isNetworkAvailable() {
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network this returns false instead of dereferencing null.
		if (connectivityManager.getActiveNetworkInfo() != null) {
			return connectivityManager.getActiveNetworkInfo().isAvailable();
		}
		return false;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 根据更改当前的Fragment
	 */
	private void selectTab(int index) {
		if (index != currentIndex) {
			setTabState(currentIndex, false);
			setTabState(index, true);
			// Must be set before the switch below, which reads currentIndex rather than index.
			currentIndex = index;
			android.support.v4.app.s transaction = fragmentManager
					.a();
			// 淡入淡出切换动画
			transaction.a(4099);
			// 隐藏当前的Fragment
			hideFragments(transaction);
			switch (currentIndex) {
			case 0: // 动态
				if (trendsFragment == null) {
					trendsFragment = new MainPage_TrendsFragment();
					transaction.a(R.id.content, trendsFragment,
							"MAINPAGE_TRENDSFRAGMENT");
				} else {
					transaction.c(trendsFragment);
				}
				transaction.a();
				break;
			case 1: // 发现
				if (findFragment == null) {
					findFragment = new MainPage_FindFragment();
					transaction.a(R.id.content, findFragment);
				} else {
					transaction.c(findFragment);
				}
				transaction.a();
				break;
			case 2: // 广场
				if (squareFragment == null) {
					squareFragment = new MainPage_SquareFragment();
					transaction.a(R.id.content, squareFragment);
				} else {
					transaction.c(squareFragment);
				}
				transaction.a();
				break;
			case 3: // 我的
				if (mineFragment == null) {
					mineFragment = new MainPage_MineFragment();
					transaction.a(R.id.content, mineFragment);
				} else {
					transaction.c(mineFragment);
				}
				transaction.a();
				break;
			}
		}
	}

	/**
	 * 设置某个Tab为选中状态
	 */
	private void setTabState(int index, boolean state) {
		switch (index) {
		case 0: {// 动态
			ImageView trends = (ImageView) findViewById(R.id.iv_trends);
			TextView textTrends = (TextView) findViewById(R.id.tv_trends);
			if (state) {
				trends.setImageResource(R.drawable.btn_mainpagetrends_select);
				textTrends.setTextColor(getResources().getColor(
						R.color.text_mgreen_5dc215));
			} else {
				trends.setImageResource(R.drawable.btn_mainpagetrends_unselect);
				textTrends.setTextColor(getResources().getColor(
						R.color.text_lblack_999999));
			}
		}
			break;
		case 1: {// 发现
			ImageView find = (ImageView) findViewById(R.id.iv_find);
			TextView textFind = (TextView) findViewById(R.id.tv_find);
			if (state) {
				find.setImageResource(R.drawable.btn_mainpagefind_select);
				textFind.setTextColor(getResources().getColor(
						R.color.text_mgreen_5dc215));
			} else {
				find.setImageResource(R.drawable.btn_mainpagefind_unselect);
				textFind.setTextColor(getResources().getColor(
						R.color.text_lblack_999999));
			}
		}
			break;
		case 2: {// 广场
			ImageView square = (ImageView) findViewById(R.id.iv_square);
			TextView textSquare = (TextView) findViewById(R.id.tv_square);
			if (state) {
				square.setImageResource(R.drawable.btn_mainpagesquare_select);
				textSquare.setTextColor(getResources().getColor(
						R.color.text_mgreen_5dc215));
			} else {
				square
						.setImageResource(R.drawable.btn_mainpagesquare_unselect);
				textSquare.setTextColor(getResources().getColor(
						R.color.text_lblack_999999));
			}
		}
			break;
		case 3: {// 我的
			ImageView record = (ImageView) findViewById(R.id.iv_mine);
			TextView textRecord = (TextView) findViewById(R.id.tv_mine);
			if (state) {
				record.setImageResource(R.drawable.btn_mainpagemine_select);
				textRecord.setTextColor(getResources().getColor(
						R.color.text_mgreen_5dc215));
			} else {
				record.setImageResource(R.drawable.btn_mainpagemine_unselect);
				textRecord.setTextColor(getResources().getColor(
						R.color.text_lblack_999999));
			}
		}
			break;
		}
	}

	public void onEventMainThread(MessageEvent event) {
		String target = event.getTarget();
		// Only events whose target is exactly "MainPagerActivity" refresh the dots; every other
		// event is ignored.
		if (target != null && "MainPagerActivity".equals(target)) {
			updateRedDots();
		}
	}
	
	private int lastUserId;
	@Override
	protected void onResume() {
		// On a user change all four fragments are dropped and their fields nulled, so selectTab
		// builds fresh ones for the new user.
		if(lastUserId != AppApplication.currentUser.getUserId()){
			android.support.v4.app.s transaction = fragmentManager
					.a();
			if (trendsFragment != null) {
				transaction.a(trendsFragment);
				trendsFragment = null;
			}
			if (findFragment != null) {
				transaction.a(findFragment);
				findFragment = null;
			}
			if (squareFragment != null) {
				transaction.a(squareFragment);
				squareFragment = null;
			}
			if (mineFragment != null) {
				transaction.a(mineFragment);
				mineFragment = null;
			}
			lastUserId = AppApplication.currentUser.getUserId();
			transaction.a();
			int i = currentIndex;
			// Reset to 100 so selectTab does not skip the tab the user was already on; i keeps
			// that tab.
			currentIndex = 100;
			selectTab(i);
		}
		// Runs on every resume because the AppConfig flags can change while another screen is
		// showing.
		updateRedDots();
		registerPushAliasIfNeeded();
		super.onResume();
	}

	/**
	 * 隐藏所有页面
	 */
	private void hideFragments(android.support.v4.app.s transaction) {
		if (trendsFragment != null) {
			transaction.b(trendsFragment);
		}
		if (findFragment != null) {
			transaction.b(findFragment);
		}
		if (squareFragment != null) {
			transaction.b(squareFragment);
		}
		if (mineFragment != null) {
			transaction.b(mineFragment);
		}
	}

	@Override
	protected void onDestroy() {
		// 注销消息订阅者
		com.a.a.c.a().b(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A first press, or one 2000 ms or more after the previous press, only shows the toast
			// and restarts the timer. Presses at 0 and 1500 ms exit; presses at 0 and 2500 ms show
			// the toast twice.
			if (lastBackPressTime == 0
					|| System.currentTimeMillis() - lastBackPressTime >= 2000) {
				ToastUtil.show(this, "再按一次退出程序");
				lastBackPressTime = System.currentTimeMillis();
			} else {
				app.finishAllActivities();
				app.onTerminate();
			}
			// The back key is always consumed here, so the default back handling never runs.
			return true;
		}
		return false;
	}

	private long lastBackPressTime = 0;

	/**
	 * 注册别名
	 */
	private void registerPushAliasIfNeeded() {
		if (AppApplication.currentUser == null
				|| AppApplication.currentUser.getUserId() == 0) {
			return;
		}
		boolean loggedIn = AppConfig.loggedIn;
		if (loggedIn
				&& (AppApplication.currentUser.getPushAlias() == null || AppApplication.currentUser
						.getPushAlias().length() == 0)) {
			registerPushAlias();
		}
	}

	final void registerPushAlias() {
		// 非正式服务器时别名加后缀 t
		if ("http://www.voiceapp.example/api/".equals("http://www.voiceapp.example/api/")) {
			// The user id is sent as decimal text, for example 1024 becomes "1024"; aliasCallback
			// receives the outcome.
			cn.jpush.android.b.f.a(this,AppApplication.currentUser.getUserId()+ "", null, this.aliasCallback);
		} else {
			cn.jpush.android.b.f.a(this,AppApplication.currentUser.getUserId()+ "t", null, this.aliasCallback);
		}
	}
	
	private final cn.jpush.android.b.h aliasCallback = new MainPagerAliasCallback(this);

	/**
	 * 根据未读状态显示红点
	 */
	final void updateRedDots() {
		if (AppConfig.trendsNewComment == 1 || AppConfig.trendsNewLike == 1
				|| AppConfig.trendsNewFollow == 1) {
			trendsRedDot.setVisibility(View.VISIBLE);
		} else {
			trendsRedDot.setVisibility(View.GONE);
		}

		if (AppConfig.mineNewComment == 1 || AppConfig.mineNewLike == 1
				|| AppConfig.mineNewFollow == 1 || AppConfig.mineNewMessage == 1) {
			mineRedDot.setVisibility(View.VISIBLE);
		} else {
			mineRedDot.setVisibility(View.GONE);
		}
	}

	public void startBackgroundSync() {
		// Each call starts a new thread.
		new MainPagerSyncThread(this).start();
	}
}
