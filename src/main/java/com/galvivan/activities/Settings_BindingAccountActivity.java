/*
 * Shows and changes which third-party accounts are bound, using the ShareSDK SinaWeibo and QZone
 * platforms. On open, each icon switches to the bound image if its platform has valid auth, and
 * the phone icon does so when the consumer has a bound mobile number. Tapping a platform icon
 * unbinds it if it is valid; otherwise it starts authorization through showUser. The SDK reports
 * the result in onComplete or onError, which post one of three message codes through UIHandler.
 * handleMessage then updates the icon or shows a toast.
 */
package com.galvivan.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.melrorio.galvivan.R;
import com.mob.tools.utils.UIHandler;
import com.galvivan.application.AppApplication;
import com.galvivan.library.util.ToastUtil;

import java.util.HashMap;

/**
 * 绑定账号
 * 
 */
public class Settings_BindingAccountActivity extends Activity implements PlatformActionListener,Handler.Callback{
	/**
	 * These three codes are shared by the SDK callbacks and handleMessage, so they must stay
	 * distinct.
	 */
	private final int MSG_AUTH_ERROR = 22;
	private final int SINA_AUTH_CODE = 23;
	private final int QQ_AUTH_CODE = 24;
	private ImageView iv_sinabinding, iv_phonebinding, iv_emailbinding,iv_qqbinding;
	private Handler handler = new Handler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The SDK is initialised before getBindingMessage creates platform objects.
		ShareSDK.initSDK(this);
		setContentView(R.layout.activity_settings_accountbinding);
		
		iv_sinabinding = this.findViewById(R.id.iv_sinabinding);
		iv_phonebinding = this.findViewById(R.id.iv_phonebinding);
		iv_emailbinding = this.findViewById(R.id.iv_emailbinding);
		iv_qqbinding = this.findViewById(R.id.iv_qqbinding);
		getBindingMessage();
	
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Only switches icons to the bound image; unbound icons keep whatever the layout sets. The
	 * email icon is never changed here.
	 */
	public void getBindingMessage(){
		//新浪
		SinaWeibo sina = new SinaWeibo(this);
		if(sina.isAuthValid()){
			iv_sinabinding.setImageResource(R.drawable.btn_accountbinding_bindingnormal);
		}
		
		//QQ
		QZone qq = new QZone(this);
		if(qq.isAuthValid()){
			iv_qqbinding.setImageResource(R.drawable.btn_accountbinding_bindingnormal);
		}
		
		//手机号码
		if(AppApplication.consumer.getBindMobile() != null){
			// A bound phone needs a non-null, non-empty number; "" leaves the icon unchanged.
			if(AppApplication.consumer.getBindMobile().length() >0){
				iv_phonebinding.setImageResource(R.drawable.btn_accountbinding_bindingnormal);
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what) {
			case MSG_AUTH_ERROR:
				ToastUtil.show(this, "授权失败！");
				break;
			case SINA_AUTH_CODE:
				iv_sinabinding.setImageResource(R.drawable.btn_accountbinding_bindingnormal);
				break;
			case QQ_AUTH_CODE:				
				iv_qqbinding.setImageResource(R.drawable.btn_accountbinding_bindingnormal);
				break;
		}
		// Returning false leaves the message unclaimed by this callback.
		return false;
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {
		
	}

	@Override
	public void onComplete(Platform pf, int action, HashMap<String, Object> res) {
		// Platforms are told apart by name string; a completion from any other platform is
		// ignored.
		if ("SinaWeibo".equals(pf.getName())) {
			UIHandler.sendEmptyMessage(SINA_AUTH_CODE, this);
		}else if("QZone".equals(pf.getName())){
			UIHandler.sendEmptyMessage(QQ_AUTH_CODE, this);
		}
	}

	@Override
	public void onError(Platform pf, int action, Throwable t) {
		// 8: 获取用户信息（showUser）失败
		if (action == 8) {
			UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
		}
	}
	
	public void onClick_Event(View v){
		switch (v.getId()) {
		case R.id.btn_bingdingback:
			this.finish();
			break;
		
		case R.id.iv_sinabinding:
			SinaWeibo sina = new SinaWeibo(this);
			// A valid account is unbound and its icon reset to the unbound image at once.
			// Otherwise this activity listens for the showUser result, which later arrives as
			// SINA_AUTH_CODE or MSG_AUTH_ERROR.
			if(sina.isValid()) {
				sina.removeAccount(true);
				iv_sinabinding.setImageResource(R.drawable.btn_accountbinding_bindinghl);
			} else {
				sina.setPlatformActionListener(this);
				sina.SSOSetting(false);
				sina.showUser(null);
			}
			break;
			
		case R.id.iv_qqbinding:
			
			QZone qq = new QZone(this);
			// Same bind/unbind toggle as the SinaWeibo case, ending in QQ_AUTH_CODE on success.
			if(qq.isValid()) {
				qq.removeAccount(true);
				iv_qqbinding.setImageResource(R.drawable.btn_accountbinding_bindinghl);
			} else {
				qq.setPlatformActionListener(this);
				qq.SSOSetting(false);
				qq.showUser(null);
			}
			break;

		default:
			break;
		}
	}

}
