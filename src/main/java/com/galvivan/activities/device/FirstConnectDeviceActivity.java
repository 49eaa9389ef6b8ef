/*
 * Shows the first-time connection guide web page in a WebView, with JavaScript enabled and a Java
 * object exposed to the page under the name "android". Links whose scheme and host match the guide
 * URL load inside the WebView; any other link is handed to an outside app through ACTION_VIEW.
 * Both the on-screen back button and the hardware back key step back through web history before
 * closing the screen. The page can call connectingEquipment, which goes to the login screen when
 * no user is logged in and to the Bluetooth connection screen otherwise, or shareHardwareBoot to
 * share the guide. The screen also closes on an ActivityFinishEvent.
 */
package com.galvivan.activities.device;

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
import android.widget.TextView;

import com.melrorio.galvivan.R;
import de.greenrobot.event.EventBus;
import com.galvivan.bean.ActivityFinishEvent;
import com.galvivan.activities.LoginActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.util.ShareHelper;

/**
 * 初次连接设备指南
 */
public class FirstConnectDeviceActivity extends Activity {
	/** 加载h5页面的webview */
	private WebView wb_fisrtconnectdevice;
	private TextView tv_titlename;// 标题
	/** h5页面接口 */
	private String webUrl = "https://www.app.example/mobile/robotGuide/robotGuide.html?isWeb=";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_firstconnectdevice);
		EventBus.getDefault().register(this);

		Button btn_back = findViewById(R.id.btn_back);
		wb_fisrtconnectdevice = findViewById(R.id.wb_fisrtconnectdevice);
		tv_titlename = findViewById(R.id.tv_titlename);
		tv_titlename.setText("");

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (wb_fisrtconnectdevice.canGoBack()) {
					wb_fisrtconnectdevice.goBack();
				} else {
					finish();
				}
			}
		});

		wb_fisrtconnectdevice.getSettings().setJavaScriptEnabled(true);
		wb_fisrtconnectdevice.addJavascriptInterface(new JavaScriptinterface(this), "android");
		// The in-app page is loaded with isWeb=0, while the shared link built in shareHardwareBoot
		// uses isWeb=1.
		wb_fisrtconnectdevice.loadUrl(webUrl + "0");
		wb_fisrtconnectdevice.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true below stops the WebView from handling the link itself, so links
				// from the guide's own origin must be loaded explicitly here.
				if (isGuidePage(url)) {
					view.loadUrl(url);
				} else {
					try {
						// If no app can handle the link, the exception is caught and the tap does
						// nothing.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						// 没有可以打开此链接的应用
					}
				}
				return true;
			}
		});

	}

	/** 判断链接是否与指南页面同源 */
	private boolean isGuidePage(String url) {
		if (url == null) {
			return false;
		}
		Uri base = Uri.parse(webUrl);
		Uri target = Uri.parse(url);
		// Only the scheme and host are compared, case-insensitively; port, path and query are
		// ignored. For example, the http form of the guide host differs in scheme from the https
		// guide URL, so it would open outside the app.
		return base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
				&& base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/** 收到关闭页面事件时关闭此页面 */
	public void onEventMainThread(ActivityFinishEvent event) {
		if (event.shouldFinish()) {
			this.finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (wb_fisrtconnectdevice.canGoBack()) {
				wb_fisrtconnectdevice.goBack();
			} else {
				finish();
			}
			// The back key is always consumed here. Other keys return false without going through
			// super.
			return true;
		}
		return false;
	}

	public class JavaScriptinterface {
		Context context;

		public JavaScriptinterface(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public void connectingEquipment() {
			if (inToLoginActivity()) {
				return;
			}
			Intent intent = new Intent(context, ConnDeviceOpenBluetoothActivity.class);
			context.startActivity(intent);
		}

		@JavascriptInterface
		public void shareHardwareBoot() {
			// Shares the isWeb=1 form of the guide URL; the 4 is passed on to ShareHelper
			// unchanged.
			ShareHelper.shareDeviceLogo(webUrl + "1", 4);
		}
	}

	/** 首先判断是否登陆 如果没有登陆 就进入登陆界面,返回值：true:没登陆，false:已登陆 */
	private boolean inToLoginActivity() {
		// 判断是否登录
		if (0 == AppApplication.userInfo.getUserId()) {
			// A user id of 0 is treated as not logged in. fromPage carries this class's simple
			// name to LoginActivity.
			Intent intent = new Intent();
			intent.putExtra("fromPage", FirstConnectDeviceActivity.class.getSimpleName());
			intent.setClass(FirstConnectDeviceActivity.this, LoginActivity.class);
			startActivity(intent);
			return true;
		}
		return false;
	}
}
