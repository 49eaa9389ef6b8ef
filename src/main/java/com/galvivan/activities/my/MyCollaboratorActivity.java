/*
 * Shows a web page in a WebView with JavaScript enabled and a bridge exposed as "android", loaded
 * with isWeb set to 0. Sharing builds the same address with isWeb set to 1 plus the account's
 * userId. The back button and the hardware back key step back through web history before
 * finishing. The activity also finishes on an ActivityFinishEvent, or when the page calls
 * goLivePage, which first posts a RefreshEvent("getAnimator").
 */
package com.galvivan.activities.my;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import de.greenrobot.event.EventBus;
import com.galvivan.bean.ActivityFinishEvent;
import com.galvivan.bean.RefreshEvent;
import com.galvivan.application.AppApplication;
import com.galvivan.util.ShareHelper;

public class MyCollaboratorActivity extends Activity implements View.OnClickListener{
	private WebView webView;
	private TextView titleView;
	/**
	 * Ends in the isWeb parameter, so the appended digit picks the mode: 0 when loaded here, 1 in
	 * the share link.
	 */
	private String baseUrl="https://www.host.example/mobile/activity/activity_10.html?isWeb=";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addv);
		EventBus.getDefault().register(this);

		Button backBtn = findViewById(R.id.btn_back);
		webView = findViewById(R.id.wb_fisrtconnectdevice);
		ImageView share = findViewById(R.id.iv_share);
		
		titleView=findViewById(R.id.tv_titlename);
		
		titleView.setText("");
		backBtn.setOnClickListener(this);
		share.setOnClickListener(this);
		WebSettings webSettings = webView.getSettings();
		// setMediaPlaybackRequiresUserGesture exists only from API 17, hence the version check; it
		// lets page media start without a tap.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1){
			webSettings.setMediaPlaybackRequiresUserGesture(false);
		}
		webSettings.setJavaScriptEnabled(true);
		// The bridge is added before loadUrl, so the first page's scripts can call it.
		webView.addJavascriptInterface(new JsBridge(this), "android");
		webView.loadUrl(baseUrl+0);
		// Returning true after view.loadUrl keeps every followed link inside this WebView.
		webView.setWebViewClient(new WebViewClient() {
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	          view.loadUrl(url);
	          return true;
	        }
	      });
	}
	
	public class JsBridge {
	      Context context;

	      public JsBridge(Context context) {
	         this.context = context;
	      }

	      @JavascriptInterface
	      public void goLivePage() {
    		EventBus.getDefault().post(new RefreshEvent("getAnimator"));
	      	MyCollaboratorActivity.this.finish();
	      }

	  }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	/**
	 * Finishes only when the event's isFinish is true.
	 */
	public void onEventMainThread(ActivityFinishEvent s) {
		if (s.isFinish()) {
			finish();
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			break;
		case R.id.iv_share:
			// The share link uses isWeb 1 and appends the signed-in account's userId.
			ShareHelper.shareDeviceLogo(baseUrl+1+"&userId="+AppApplication.account.getUserId(), 10);
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			return true;
		}
		return false;
	}
}
