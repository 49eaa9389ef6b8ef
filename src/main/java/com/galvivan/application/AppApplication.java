package com.galvivan.application;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.galvivan.bean.Consumer;
import com.galvivan.bean.DeviceInfo;
import com.galvivan.bean.Hardware;
import com.galvivan.bean.UserInfo2;
import com.galvivan.entity.GroupInfo;
import com.galvivan.service.AudioPlayService;
import com.galvivan.service.DownLoadAudioService;
import com.galvivan.service.SyncAudioService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The process-wide state: the logged-in user (one object under every name its callers use), the
 * bound services, the device caches and the open activities.
 */
public class AppApplication extends Application {

	/**
	 * The logged-in user. All names hold the same object; a user id of 0 means not logged in.
	 */
	public static UserInfo2 currentUser, loginUser, userInfo, instance, myInfo, user, account, session,
			accountInfo, userSession, UserSession, sp, sharePref, accountManager, userManager, loginInfo;
	public static Consumer consumer;

	static {
		UserInfo2 anonymous = new UserInfo2();
		anonymous.setUserId(0L);
		setUser(anonymous);
	}

	public static Context context, appContext;

	public static AudioPlayService playService, mediaPlayer, audioPlayer, audioPlayService, player;
	public static DownLoadAudioService downloadService, downloadAudioService;
	public static SyncAudioService syncService;

	/** Sequence number of the next socket request. */
	public static int sequenceNo = 1;

	/** Devices of the user by serial number (one map under every name). */
	public static Map<String, DeviceInfo> deviceMap = new HashMap<String, DeviceInfo>(), deviceInfoMap = deviceMap,
			deviceInfos = deviceMap, deviceCache = deviceMap;
	public static Map<String, Hardware> hardwareMap = new HashMap<String, Hardware>(), hardwareList = hardwareMap;
	/** Device groups as last read from the store, by serial number (the id their details give). */
	public static Map<String, GroupInfo> groups = new HashMap<String, GroupInfo>();
	public static List<Object> pageStats = new ArrayList<Object>();

	public static Handler handler = new Handler(Looper.getMainLooper());

	public static List<Activity> activityList = new ArrayList<Activity>(), activityNames = activityList;

	/** Where pictures, recordings and downloads of the older screens are kept. */
	public static String imagesDir = Environment.getExternalStorageDirectory().getPath() + "/com.clickku/images/",
			audiosDir = Environment.getExternalStorageDirectory().getPath() + "/com.clickku/audios/",
			downCacheDir = Environment.getExternalStorageDirectory().getPath() + "/com.clickku/downcache/";

	public static int screenWidth;

	/**
	 * Makes u the user under every name.
	 */
	public static void setUser(UserInfo2 u) {
		currentUser = loginUser = userInfo = instance = myInfo = user = account = session = accountInfo = userSession = UserSession
				= sp = sharePref = accountManager = userManager = loginInfo = u;
		consumer = u;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = appContext = this;
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		CrashHandler.getInstance(this).init(this);
		startAndBind(AudioPlayService.class);
		startAndBind(DownLoadAudioService.class);
		startAndBind(SyncAudioService.class);
	}

	private void startAndBind(Class<?> service) {
		Intent intent = new Intent(this, service);
		startService(intent);
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			if (service instanceof AudioPlayService.PlayServiceBinder) {
				playService = mediaPlayer = audioPlayer = audioPlayService = player
						= ((AudioPlayService.PlayServiceBinder) service).getService();
			} else if (service instanceof DownLoadAudioService.DownloadServiceBinder) {
				downloadService = downloadAudioService = ((DownLoadAudioService.DownloadServiceBinder) service).getService();
			} else if (service instanceof SyncAudioService.SyncServiceBinder) {
				syncService = ((SyncAudioService.SyncServiceBinder) service).getService();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	/**
	 * Hands the user that was just assigned to currentUser on to every other name.
	 */
	public void onUserChanged() {
		setUser(currentUser);
	}

	/**
	 * Hands the user that was just assigned to consumer on to every other name, then closes the
	 * open screens.
	 */
	public void exitActivity() {
		if (consumer instanceof UserInfo2) {
			setUser((UserInfo2) consumer);
		}
		finishAllActivities();
	}

	public void finishAllActivities() {
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			if (activity != null) {
				activity.finish();
			}
		}
		activityList.clear();
	}

	@Override
	public void onTerminate() {
		unbindService(serviceConnection);
		super.onTerminate();
	}
}
