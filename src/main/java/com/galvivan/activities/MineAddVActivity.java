/*
 * Hosts a web page for the current user inside a WebView with JavaScript enabled, built by
 * appending the user id and an isWeb flag to urlBase. Script on the page calls back into the app
 * through JsInterface, exposed as "android", to open the live-launch screen after a login check or
 * the audio recording screen. Link taps stay in the WebView only when isSiteUrl accepts them, and
 * the rest go to an external app. The screen also closes on a FinishEvent from EventBus,
 * registered in onCreate and unregistered in onDestroy.
 */
package com.galvivan.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import de.greenrobot.event.EventBus;
import com.galvivan.activities.live.LanchNewLiveAvtivity;
import com.galvivan.application.AppApplication;
import com.galvivan.model.FinishEvent;
import com.galvivan.util.ShareHelper;

/**
 * 互动页
 */
public class MineAddVActivity extends Activity implements View.OnClickListener{
	
	private WebView webView;//互动页
	private TextView titleText;
	/**
	 * Used for loading with isWeb=0, for sharing with isWeb=1, and as the host and scheme
	 * reference in isSiteUrl.
	 */
	private String urlBase = "https://www.appsite.example/mobile/anchor_v/template/anchorOne.html?userId=";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addv);
		EventBus.getDefault().register(this);
		//初始化界面元素
		Button backButton = findViewById(R.id.btn_back);
		webView = findViewById(R.id.wb_fisrtconnectdevice);
		ImageView shareButton = findViewById(R.id.iv_share);
		titleText = findViewById(R.id.tv_titlename);
		titleText.setText("");
		backButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		webView.getSettings().setJavaScriptEnabled(true);//支持javascript
		webView.addJavascriptInterface(new JsInterface(this), "android");//供网页调用的接口，网页中以 android 标识
		// This reads currentUser's id directly, so currentUser must be set before this screen
		// starts.
		webView.loadUrl(urlBase+AppApplication.currentUser.getUserId()+"&isWeb=0");//加载互动页面
		webView.setWebViewClient(new WebViewClient(){//本站链接在当前WebView中打开，其他链接交给系统浏览器
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(isSiteUrl(url)){
					view.loadUrl(url);
				}else{
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						// 没有可处理该链接的应用
					}
				}
				// Returning true in every branch tells WebView the app handled the url. That
				// includes the case where no external app can open it and the link is dropped.
				return true;
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	//收到关闭事件时结束页面
	public void onEventMainThread(FinishEvent event){
		// Only events with isFinish set close the page; all other events are ignored.
		if(event.isFinish()){
			finish();
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.iv_share:
			// Shares the same page with isWeb=1 in place of 0. The 9 is passed through to
			// ShareHelper as given.
			ShareHelper.shareDeviceLogo(urlBase+AppApplication.currentUser.getUserId()+"&isWeb=1", 9);
			break;
		default:
			break;
		}
	}
	
	//监听安卓机的返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always finishes the screen and never steps back through WebView history. Other keys
		// return false, reporting them as unhandled.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			return true;
		}
		return false;
	}
	/**
	 * A link counts as on-site only if host (ignoring case) and scheme both match urlBase. Null or
	 * hostless URLs open outside, and so does http on the same host.
	 */
	private boolean isSiteUrl(String url){
		if(url == null){
			return false;
		}
		Uri uri = Uri.parse(url);
		Uri base = Uri.parse(urlBase);
		String host = uri.getHost();
		return host != null && host.equalsIgnoreCase(base.getHost())
				&& base.getScheme().equalsIgnoreCase(uri.getScheme());
	}
	private boolean redirectToLoginIfNeeded(){
		boolean isUnLogin = false;
		// A user id of 0 counts as logged out. The login screen is started with fromPage set, and
		// true tells the caller to stop.
		if(0l == AppApplication.currentUser.getUserId()){
			Intent intent = new Intent();
			intent.putExtra("fromPage", "FirstConnectDeviceActivity");
			intent.setClass(MineAddVActivity.this, LoginActivity.class);
			startActivity(intent);
			isUnLogin = true;
		}
		return isUnLogin;
	}
	
	public class JsInterface{//接口类
		Context context;

		public JsInterface(Context context){
			this.context = context;
		}
		@JavascriptInterface
		public void goLivePage() {
			// 未登录状态则跳转至登录页
			if(redirectToLoginIfNeeded()){
				return;
			}
			Intent intent = new Intent(MineAddVActivity.this, LanchNewLiveAvtivity.class);
			startActivity(intent);
		}

		@JavascriptInterface
		public void goUploadPage() {
			// Opens recording with no login check, unlike goLivePage.
			Intent intent = new Intent();
			intent.setClass(MineAddVActivity.this, RecordAudioActivity.class);
			startActivity(intent);
		}
	}
}
