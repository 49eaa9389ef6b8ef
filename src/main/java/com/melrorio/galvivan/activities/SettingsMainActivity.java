/*
 * Shows the settings screen: the version name, the cache size, and entries that open the account,
 * feedback, about and agreement screens, check for updates, clear the cache or log out. Clicks are
 * dispatched by view id in onClick_Event. Logout takes one of two paths. With auto-login on and a
 * non-zero user id, logout writes the preference, clears third-party accounts and the saved audio
 * list, and starts a background thread while a message goes to the handler. Otherwise logoutLocal
 * resets the play service and the current user and returns to the login screen at once.
 */
package com.melrorio.galvivan.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.melrorio.galvivan.R;
import com.melrorio.galvivan.application.AppApplication;
import com.melrorio.galvivan.models.UserInfo2;
import com.melrorio.galvivan.storage.AudioListDao;
import com.melrorio.galvivan.storage.DataSyncer;
import com.melrorio.galvivan.utils.AppConfig;
import com.melrorio.galvivan.utils.CacheSizeCalculator;
import com.melrorio.galvivan.utils.NetworkHelper;
import com.melrorio.galvivan.utils.UpdateChecker;
import com.melrorio.galvivan.view.ConfirmDialog;
import com.melrorio.galvivan.view.LoadingDialog;
import com.melrorio.galvivan.view.PlayerViewLinearLayout;

import java.io.File;

public class SettingsMainActivity extends Activity{

	/**
	 * Shared by the navigation branches; each branch assigns a fresh Intent before starting an
	 * activity.
	 */
	private Intent intent;
	private PlayerViewLinearLayout playerView;
	private TextView versionView;
	TextView cacheSizeView;
	
	/**
	 * 数据同步超时
	 */
	private final int msgSyncTimeout = 50;
	/**
	 * 消息常量：清空缓存
	 */
	private final int msgClearCache = 3;
	/**
	 * 消息常量：退出
	 */
	private final int msgLogout = 4;
	private AppApplication app;
	LoadingDialog loadingDialog;
	/**
	 * Stays null until logout creates it.
	 */
	NetworkHelper connectionChecker;
	
	/**
	 * Replaced with a new calculator on each calculateCacheSize call.
	 */
	CacheSizeCalculator cacheCalculator = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.settingsmain_main);
        app = (AppApplication)getApplication();
        
        // ShareSDK is initialised here, so clearPlatformAccounts can look up its platforms during
        // logout.
        ShareSDK.initSDK(this);
        loadingDialog = new LoadingDialog(this);
        cacheSizeView = (TextView)findViewById(R.id.tv_cachesize);
        playerView = (PlayerViewLinearLayout)findViewById(R.id.pv_settingsmain);
        versionView = (TextView)findViewById(R.id.tv_versioncode);
        versionView.setText(getVersionName());
        cacheSizeView = (TextView)findViewById(R.id.tv_cachesize);
        // The cache size is computed once, on the main thread, at creation. The clear-cache click
        // later compares this label text with "0KB".
        cacheSizeView.setText(calculateCacheSize());
        
		super.onCreate(savedInstanceState);
	}

	/**
	 * Dispatches clicks by view id; ids without a case do nothing.
	 */
	public void onClick_Event(View view){
		
        switch (view.getId()){
			case R.id.btn_settingsback:
				finish();
				break;
			case R.id.layout_account:
	            intent = new Intent();
	            intent.setClass(this,Settings_BindingAccountActivity.class);
                startActivity(intent);
				break;
			case R.id.layout_opinion:
	            intent = new Intent();
	            intent.setClass(this,Settings_ProblemReactionActivity.class);
                startActivity(intent);
				break;
			case R.id.layout_checkversion:
				// Constructing the checker is the whole action; the object is not kept.
				UpdateChecker update = new UpdateChecker(this, 1, 0);
				break;
			case R.id.layout_clearcache:
				// calculateCacheSize returns "0KB" as its default and on any exception, so no
				// confirmation dialog appears while the label shows that text.
				if(!"0KB".equals(cacheSizeView.getText().toString())){
					showClearCacheDialog();
				}
				break;
			case R.id.layout_aboutyishuo:
				intent = new Intent();
	            intent.setClass(this,AboutWeActivity.class);
	            startActivity(intent);
			break;
			case R.id.layout_item:
	            intent = new Intent();
	            intent.setClass(this,RegisterAgreementActivity.class);
                startActivity(intent);
			break;
			case R.id.layout_logoutlogin:
				// A user id of 0 is the placeholder user both logout paths install, so this branch
				// runs only for a signed-in user with auto-login on.
				if(AppConfig.autoLogin && AppApplication.currentUser.getUserId() != 0){
					if(loadingDialog!=null){
						loadingDialog.setLoadingText("正在退出");
						loadingDialog.show();
					}
					// logout only starts the background thread; msgLogout is sent right after,
					// without waiting for the thread.
					logout();
                	if(handler!=null){
                		handler.sendEmptyMessage(msgLogout);
                	}
	    		}else{
	    			// The local path uses no network and shows no loading dialog.
	    			logoutLocal();
	    		}
			break;
        }
	}
	
    /**
     * Reads versionName from the package manager; any failure returns a fixed text, which is then
     * shown in place of the version.
     */
    public String getVersionName(){  
        String versionName;
		try {
			versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0 ).versionName;
		} 
		catch (Exception e) {
			versionName = "获取失败";
		}
        return versionName;  

    }
    
    /**
     * 计算缓存大小
     */
    private String calculateCacheSize(){
    	// Adds up the image folder, the audio folder counted for the current user id, and the
    	// files folder. A missing folder adds nothing, and any exception turns the whole result
    	// into "0KB".
    	String cacheSize = "0KB";
    	long fileSize = 0;
    	File imageFile = new File(AppApplication.imagesDir);
    	File audioFile = new File(AppApplication.audiosDir);
    	File fileFile = new File(AppApplication.filesDir);
    	
    	cacheCalculator = new CacheSizeCalculator();
    	try {
        	if (imageFile.exists()) {
        		fileSize = cacheCalculator.getFolderSize(imageFile);
        	}
        	if (audioFile.exists()) {
        		fileSize += cacheCalculator.getAudioFolderSize(audioFile,AppApplication.currentUser.getUserId());
        	}
        	if (fileFile.exists()) {
        		fileSize += cacheCalculator.getFolderSize(fileFile);
        	}
        	
        	cacheSize = cacheCalculator.formatSize(fileSize);
    	} catch (Exception ex) {
    		cacheSize = "0KB";
    	}
    	
    	return cacheSize;
    }
    
    /**
     * 显示清除缓存确认框
     */
    private void showClearCacheDialog(){
    	// The listener receives both this activity and the dialog it is attached to.
    	final ConfirmDialog clearDialog = new ConfirmDialog(this);
    	clearDialog.setTitleText("提示");
    	clearDialog.setContentText("该操作会删除保存在一说本地的声音文件和图片文件!");
    	clearDialog.setCancelText("放弃");
    	clearDialog.setConfirmText("删除");
    	clearDialog.setOnButtonClickListener(new ClearCacheDialogListener(this, clearDialog));
        //确认dialog显示
    	clearDialog.show();
    }
    
	private void logout() {
    	// commit writes the auto-login flag synchronously, so it is stored before the accounts are
    	// cleared and the thread starts.
    	SharedPreferences.Editor _editor = this.getSharedPreferences("galvivan", MODE_PRIVATE).edit();
	    _editor.putInt("isAutoLogin", 0);
	    _editor.commit();
	    clearPlatformAccounts();
	    
	    // The network helper is created lazily here, so the field is set before the logout thread
	    // starts.
	    if (connectionChecker == null) {
	    	connectionChecker = new NetworkHelper(this);
	    }
	    new SettingsLogoutThread(this).start();
	}
	
	/**
     * 退出登录，并且清空本地播放记录
     */
    private void logoutLocal(){
    	//清空播放历史记录
        app.playService.play_playlist_sx = -1;
        // Resets the play service's current-track fields and stops playback if it is running.
        app.playService.playaudio_endtime = 0;
        app.playService.playcomment_path = null;
        app.playService.PLAY_AUDIO_ALLTIME = 0;
        app.playService.playIngAudio = null;
        app.playService.playaudio_path=null;
        if(app.playService.PLAYING){
    		app.playService.stopPlay();
    	}
        
         
        //设置状态为不自动登录
    	AppConfig.autoLogin = false;
    	// A new user with id 0 replaces the current one; the logout click treats id 0 as signed
    	// out.
    	UserInfo2 currentUser = new UserInfo2();
        currentUser.setUserId(0);
        AppApplication.currentUser = currentUser;
        // Broadcasts an "error" play state with position 1 to receivers of this action.
        intent = new Intent("com.click.playstate");
        intent.putExtra("playPosition", 1);
        intent.putExtra("playState", "error");
        sendBroadcast(intent);
        // Opens the login screen with CLEAR_TOP, then asks the application to finish its
        // activities and finishes this one.
        intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
		app.finishAllActivities();
		finish();
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
    }
	
    /**
     * Performs the same reset as logoutLocal, except that the play-state broadcast goes out before
     * the user is replaced. It is package-visible and is not called within this class.
     */
    final void logoutAndClearPlayback() {
		//清空播放历史记录
        app.playService.play_playlist_sx = -1;
        app.playService.playaudio_endtime = 0;
        app.playService.playcomment_path = null;
        app.playService.PLAY_AUDIO_ALLTIME = 0;
        app.playService.playIngAudio = null;
        app.playService.playaudio_path=null;
        if(app.playService.PLAYING){
        	app.playService.stopPlay();
        }
        intent = new Intent("com.click.playstate");
        intent.putExtra("playPosition", 1);
        intent.putExtra("playState", "error");
        sendBroadcast(intent);
        
        //设置状态为不自动登录
    	AppConfig.autoLogin = false;
    	UserInfo2 currentUser = new UserInfo2();
        currentUser.setUserId(0);
        AppApplication.currentUser = currentUser;
        intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
		app.finishAllActivities();
		finish();
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	}
    
    /**
     * 清楚第三方平台留存帐号
     */
    private void clearPlatformAccounts() {
    	// Removes the stored QZone and Sina Weibo authorizations only when ShareSDK reports them
    	// valid. It then sets ShareSDK to remove cookies on authorization and deletes every saved
    	// audio list row.
    	Platform qzone = ShareSDK.getPlatform(this, QZone.NAME);
        if (qzone != null && qzone.isValid()) {
        	qzone.removeAccount(true);
        }
        
        Platform sinaWeibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
        if (sinaWeibo != null && sinaWeibo.isValid()) {
        	sinaWeibo.removeAccount(true);
        }
        ShareSDK.removeCookieOnAuthorize(true);
        new AudioListDao(this).deleteAll();
	}
	
	/**
	 * Persists the current user through DataSyncer; not called within this class.
	 */
	final void saveUserInfo() {
		new DataSyncer(this).saveUser(AppApplication.currentUser);
	}

	@Override
	protected void onDestroy() {
		// Releases the player view before the activity is torn down.
		playerView.release();
		super.onDestroy();
	}
	
    cn.jpush.android.b.h pushListener = new SettingsMainPushCallback(this);
    
	/**
	 * Created at instance construction, so it exists before any logout click sends msgLogout to
	 * it.
	 */
	Handler handler = new SettingsMainHandler(this);
	
}
