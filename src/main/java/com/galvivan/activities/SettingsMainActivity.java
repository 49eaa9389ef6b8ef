/*
 * Shows the settings screen. It displays the cache size and version name, which the presenter
 * reports back through cacheSizeMessage and VersionName. Taps are routed by view id in
 * onClick_Event to open other screens, check for updates, clear the cache or log out. The
 * presenter is created in onCreate and released in onDestroy. A successful logout resets login
 * state and returns to LoginActivity.
 */
package com.galvivan.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.melrorio.galvivan.R;
import com.galvivan.activities.register.RegisterAgreementActivity;
import com.galvivan.customview.PlayerViewLinearLayout;
import com.galvivan.models.privateletter.PrivateLetterPushModel;
import com.galvivan.presenters.SettingsMainPresenter;
import com.galvivan.presenters.VersionUpdatePresenter;
import com.galvivan.presenters.interfaces.SettingsMainInterface;
import com.galvivan.util.BasicUtil;

/**
 * 设置
 * 
 */
public class SettingsMainActivity extends Activity implements SettingsMainInterface {

	
	/**
	 * tv_cachesize text is both display and state: onClick_Event compares it with "0KB" to decide
	 * whether a clear is needed.
	 */
	private TextView tv_cachesize, tv_versioncode;				//缓存，版本号;
	private SettingsMainPresenter presenter;
	private PlayerViewLinearLayout pv_settingsmain;		//初始化声音

	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.activity_settingsmain_main);
		// Created before getCacheSize and getVersionName are called, since their results come back
		// through this activity's interface methods.
		presenter = new SettingsMainPresenter(this, this);
		tv_cachesize = (TextView) this.findViewById(R.id.tv_cachesize);
		pv_settingsmain = (PlayerViewLinearLayout) this.findViewById(R.id.pv_settingsmain);
		
		tv_versioncode = (TextView) this.findViewById(R.id.tv_versioncode);
		tv_cachesize = (TextView) findViewById(R.id.tv_cachesize);

		presenter.getCacheSize();
		presenter.getVersionName();
		super.onCreate(savedInstanceState);
	}

	public void onClick_Event(View v) {
		switch (v.getId()) {
		case R.id.layout_item:			//用户协议
			intent = new Intent();
			intent.putExtra("type", 0);
			intent.setClass(this, RegisterAgreementActivity.class);
			startActivity(intent);
			break;
			
		case R.id.layout_checkversion:			//检查版本
			new VersionUpdatePresenter(this).checkVersion(1);
			break;
		
		case R.id.btn_settingsback:			//返回
			this.finish();
			break;
			
		case R.id.layout_clearcache:			//清除缓存
			// Clearing is skipped only when the text reads exactly "0KB", the value
			// clearCacheSucceed writes. Any other text, including the initial text before a size
			// arrives, starts a clear.
			if(!"0KB".equals(tv_cachesize.getText().toString())){
				presenter.clearCache();
			}
			break;
		
		case R.id.layout_aboutyishuo:			//关于一说
			intent = new Intent();
			intent.setClass(this, AboutWeActivity.class);
			startActivity(intent);
			break;
			
		case R.id.layout_logoutlogin:			//注销账号
			presenter.logout();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onPause() {
		// StatService pause and resume are paired in onPause and onResume so each visit to the
		// page is counted.
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	public void VersionName(String version) {			//显示版本名字
		tv_versioncode.setText(version);
	}

	@Override
	public void cacheSizeMessage(String size) {			//显示缓存大小
		tv_cachesize.setText(size);
	}

	@Override
	public void logOutSucceed() {			//注销账号
		// Login state and the private letter push model are reset before leaving, so the next
		// login starts fresh.
		BasicUtil.FIRST_LOGIN_STATE = true;
		PrivateLetterPushModel.getInstance().release();
		intent = new Intent();
		// CLEAR_TOP finishes any activities above an existing LoginActivity in the task instead of
		// stacking a new one on them.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(this, LoginActivity.class);
		intent.putExtra("fromPage","SettingsMainActivity"); // 判断来自哪个页面
		startActivity(intent);
		finish();
		// Called right after finish so the zoom animation replaces the default exit transition.
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	}

	@Override
	public void clearCacheSucceed() {
		// Writing exactly "0KB" makes later clear-cache taps do nothing until the size text
		// changes.
		tv_cachesize.setText("0KB");
	}

	@Override
	protected void onDestroy() {
		pv_settingsmain.clear();
		// The null check and reset keep the presenter from being destroyed twice.
		if(presenter!=null){
			presenter.destroy();
			presenter = null;
		}
		super.onDestroy();
	}

}
