/*
 * Sets up process-wide state at start-up. It restores the logged-in user, starts the playback and
 * download services, binds to playback to keep a service reference, records the screen size and
 * runs further initializers. After onCreate, currentUser is set in every branch, and user id 0
 * means nobody is logged in; other screens compare against this. onTerminate unbinds and stops
 * playback, then exits the process one second later.
 */
package com.melrorio.galvivan.application;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.WindowManager;

import cn.jpush.android.b.f;

import com.melrorio.galvivan.models.UserInfo2;
import com.melrorio.galvivan.storage.DataSyncer;
import com.melrorio.galvivan.utils.AppConfig;
import com.melrorio.galvivan.utils.ToastUtil;
import com.melrorio.galvivan.service.AudioPlayService;
import com.melrorio.galvivan.service.DownLoadAudioService;

import java.util.ArrayList;
import java.util.Iterator;

public class AppApplication extends Application {
	/**
	 * 当前登录用户的信息：如果没登录用户，则值为空白
	 */
	public static UserInfo2 currentUser;

    /**
     * These paths are built once, when the class loads, under the external storage root.
     */
    public static   String imagesDir=Environment.getExternalStorageDirectory().getPath().toString()+"/com.clickku/images/";
    public static   String audiosDir=Environment.getExternalStorageDirectory().getPath().toString()+"/com.clickku/audios/";
    public static   String filesDir=Environment.getExternalStorageDirectory().getPath().toString()+"/com.clickku/files/";
    public static   String downCacheDir=Environment.getExternalStorageDirectory().getPath().toString()+"/com.clickku/downcache/";
    
	
	/**
	 * finishAllActivities calls finish on each non-null entry.
	 */
	public ArrayList activities = new ArrayList();
	public SparseArray sparseValues = new SparseArray();
	/**
	 * Stays null until onServiceConnected runs; binding is asynchronous, so code running right
	 * after onCreate can still see null.
	 */
	public AudioPlayService playService;
	
	private PlayServiceConnection playServiceConnection;

	public int screenWidth;
	public int screenHeight;
	
	private DataSyncer dbHelper;

	@Override
	public void onCreate() {
		initUser();
		// 开启播放service
		startPlayService();
		// 绑定playService
		bindPlayService();
		// 开启下载service
		startDownLoadService();
		
		// An unmounted card only shows a toast; start-up continues.
		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			
			ToastUtil.showToast(AppApplication.this, "SD卡加载异常！");
		}
		// 获取屏幕高宽
		initScreenMetrics();
		
		AppInitializer.getInstance().init(this);
		f.a(false);
        f.a(this);  
        com.baidu.a.a_2.a(false);
	
		super.onCreate();
	}

	/**
	 * An auto-login flag of 1 in the "galvivan" preferences loads the saved user from the local
	 * store. That user is accepted only if it is non-null with a nonzero id. Every other case
	 * installs a blank user with id 0 and sets isLogin to false.
	 */
	private void initUser() {
		SharedPreferences preferences = getSharedPreferences("galvivan", Context.MODE_PRIVATE);
		int intAutoLogin = preferences.getInt("isAutoLogin", 0);
		if (intAutoLogin==1) {
			dbHelper = new DataSyncer(getApplicationContext());
			UserInfo2 userInfo = dbHelper.getLoginUser();
			if (userInfo != null&&userInfo.getUserId()!=0) {
				currentUser = userInfo;
				AppConfig.isLogin = true;
			} else {
				UserInfo2 userInfo2=new UserInfo2();
				userInfo2.setUserId(0);
				currentUser = userInfo2;
				AppConfig.isLogin = false;
			}
		}else
		{
			UserInfo2 userInfo=new UserInfo2();
			userInfo.setUserId(0);
			currentUser = userInfo;
			AppConfig.isLogin = false;
		}
	}

	private void initScreenMetrics() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
	
	}

	private void startPlayService() {
		Intent intent = new Intent();
		intent.setClass(this, AudioPlayService.class);
		startService(intent);
	}

	/**
	 * Guarded by the connection field, so repeated calls bind only once. Flags of 0 do not
	 * auto-create the service, which is why startPlayService runs first in onCreate.
	 */
	public void bindPlayService() {
		if (playServiceConnection == null) {
			Intent intent = new Intent();
			intent.setAction("com.clickku.playservice");
			playServiceConnection = new PlayServiceConnection();
			bindService(intent, playServiceConnection, 0);
		}
	}

	private void startDownLoadService() {
		Intent intent = new Intent();
		intent.setClass(this, DownLoadAudioService.class);
		startService(intent);
	}

	class PlayServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast assumes that the binder comes from AudioPlayService.
			AudioPlayService.PlayServiceBinder serviceBinder = (AudioPlayService.PlayServiceBinder) service;
			playService = serviceBinder.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}

	}

	@Override
	public void onTerminate() {
		if (playServiceConnection != null) {
			unbindService(playServiceConnection);
			playServiceConnection = null;
		}
		Intent intent = new Intent();
		intent.setClass(this, AudioPlayService.class);
		stopService(intent);

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				System.exit(0);
			}
		}, 1 * 1000);

		super.onTerminate();
	}

	public void finishAllActivities() {
		for (Iterator localIterator = this.activities.iterator(); localIterator
				.hasNext();) {
			Activity activity = (Activity) localIterator.next();
			if (activity != null) {
				activity.finish();
			}
		}
	}

}
