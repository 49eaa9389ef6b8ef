/*
 * Shows whether the user's Sina Weibo, QZone and phone accounts are linked, and lets the user link
 * or unlink the two social accounts by tapping their icons. onCreate sets up ShareSDK and the
 * views, then updateBindingState marks platforms that are already authorised. onClick_Event either
 * removes a stored account or starts authorisation, with this activity as the listener. The SDK's
 * onComplete and onError callbacks turn results into message codes sent through UIHandler, and
 * handleMessage applies them to the icons or shows a failure toast.
 */
package com.melrorio.galvivan.activities;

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
import com.melrorio.galvivan.application.AppApplication;
import com.melrorio.galvivan.utils.ToastUtil;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

public class Settings_BindingAccountActivity extends Activity implements  Handler.Callback, PlatformActionListener{

	
	private ImageView sinaBindingImage;
	private ImageView phoneBindingImage;
	private ImageView emailBindingImage;
	private ImageView qqBindingImage;
	
	/**
	 * Message codes passed from the SDK callbacks to handleMessage; the three values only need to
	 * differ from each other.
	 */
	private final int authFailedWhat = 22;
	private final int sinaBoundWhat = 23;
	private final int qqBoundWhat = 24;
	
	private Handler handler = new Handler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		
		// ShareSDK is initialised here, before updateBindingState builds any SinaWeibo or QZone
		// object.
		ShareSDK.initSDK(this);
		setContentView(R.layout.settings_accountbinding);
		
		sinaBindingImage=(ImageView)findViewById(R.id.iv_sinabinding);
		phoneBindingImage=(ImageView)findViewById(R.id.iv_phonebinding);
		emailBindingImage=(ImageView)findViewById(R.id.iv_emailbinding);
		qqBindingImage= (ImageView) findViewById(R.id.iv_qqbinding);
		
		
		updateBindingState();

		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Switches icons only to the bound image and never back, so an icon for an unauthorised
	 * platform keeps whatever the layout gave it. Assumes AppApplication.currentUser is already
	 * set, and counts the phone as bound only when its number is non-null and non-empty.
	 */
	public void updateBindingState(){
		
		
		SinaWeibo sinaWeibo = new SinaWeibo(this);
		if (sinaWeibo.isAuthValid()) {
             sinaBindingImage.setImageResource(R.drawable.btn_accountbinding_bindingnormal);
		}
		
		
		QZone qZone = new QZone(this);
		if (qZone.isAuthValid()) {
			qqBindingImage.setImageResource(R.drawable.btn_accountbinding_bindingnormal);
		}
		
		if(AppApplication.currentUser.getPhoneNumber()!=null && AppApplication.currentUser.getPhoneNumber().length()>0){
			phoneBindingImage.setImageResource(R.drawable.btn_accountbinding_bindingnormal);
		}
		
	}
	
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case authFailedWhat:
			ToastUtil.show(this, "授权失败！");
			break;

		case sinaBoundWhat:
			sinaBindingImage.setImageResource(R.drawable.btn_accountbinding_bindingnormal);
			break;
		case qqBoundWhat:
			qqBindingImage.setImageResource(R.drawable.btn_accountbinding_bindingnormal);
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * A cancelled authorisation leaves the icon as it was.
	 */
	@Override
	public void onCancel(Platform platform, int action) {
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		if ("SinaWeibo".equals(platform.getName())) {
			UIHandler.sendEmptyMessage(sinaBoundWhat, this);
		}else if ("QZone".equals(platform.getName())) {
			UIHandler.sendEmptyMessage(qqBoundWhat, this);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		// Only action code 8 produces the failure toast; errors for any other action are dropped
		// silently.
		if (action == 8) {
			// 授权错误
			UIHandler.sendEmptyMessage(authFailedWhat, this);
		}
	}
	
	/**
	 * onClick事件响应方法
	 * 
	 * @param view
	 */
	public void onClick_Event(View view) {
		switch (view.getId()) {
		case R.id.btn_bingdingback:
			
			finish();
			break;

		case R.id.iv_sinabinding:
			
			
			SinaWeibo weibo = new SinaWeibo(this);
			// Works as a toggle. A platform with a stored account is unlinked and gets the unbound
			// image at once, without waiting for a callback. Otherwise showUser starts
			// authorisation, and the result arrives later in onComplete or onError.
			if (weibo.isValid()){
				weibo.removeAccount(true);
				
				sinaBindingImage.setImageResource(R.drawable.btn_accountbinding_bindinghl);
				
			}else {
				weibo.setPlatformActionListener(this);
				weibo.SSOSetting(false);
				weibo.showUser(null);
			}
			break;
		case R.id.iv_qqbinding:
			
			QZone qZone = new QZone(this);
			if (qZone.isValid()) {
				qZone.removeAccount(true);
				
				qqBindingImage.setImageResource(R.drawable.btn_accountbinding_bindinghl);
				
			}else{
				qZone.setPlatformActionListener(this);
				qZone.SSOSetting(false);
				qZone.showUser(null);
			}
			
			
			break;

		default:
			break;
		}
	}
}
