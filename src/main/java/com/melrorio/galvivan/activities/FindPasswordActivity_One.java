/*
 * First password recovery step: it checks whether the typed account is a mobile number or an email
 * address and stores the result as accountType. It then shows the loading dialog and starts
 * AccountCodeThread. The button listeners, the text watcher and the handler all get this activity
 * and work through its fields.
 */
package com.melrorio.galvivan.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.melrorio.galvivan.R;
import com.melrorio.galvivan.utils.NetworkHelper;
import com.melrorio.galvivan.utils.ToastUtil;
import com.melrorio.galvivan.view.LoadingDialog;

import java.util.regex.Pattern;

public class FindPasswordActivity_One extends Activity{
NetworkHelper httpHelper = new NetworkHelper(this);
	EditText inputEdit;
	LoadingDialog loadingDialog;
	Button nextButton;
	String account;
	/**
	 * 1 for a mobile number and 0 for an email address, the same values FindPasswordActivity_Two
	 * reads as inputType. It is set only after the matching pattern passes.
	 */
	int accountType;
	private final int stateOne = 1;
	private final int stateFive = 5;
	private final int stateSix = 6;
	Handler handler = new CodeHandler(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.findpasswordone_main);
		loadingDialog = new LoadingDialog(this);
		Button backButton = (Button) this.findViewById(R.id.btn_findpwdoneback);
		backButton.setOnClickListener(new BackClickListener2(this));
		nextButton = (Button) this.findViewById(R.id.btn_findpwdfirst);
		nextButton.setOnClickListener(new NextClickListener(this));
		inputEdit = (EditText) this.findViewById(R.id.et_inputcontent);
		inputEdit.addTextChangedListener(new AccountTextWatcher(this));
		super.onCreate(savedInstanceState);
	}
	

	/**
	 * @see 检查用户输入的账号是否合法
	 */
		final void checkAccount(){

			if(TextUtils.isEmpty(inputEdit.getText())){
				ToastUtil.show(this, "邮箱或手机号码不能为空！");
			}else{
				// The text is not trimmed, so a leading or trailing space makes either pattern
				// fail.
				account = inputEdit.getText().toString();	
				if(account.indexOf("@") == -1){
					//使用正则表达式验证账号是否正确
					Pattern pMobile = Pattern.compile("[1][358]\\d{9}");
					boolean b = pMobile.matcher(account).matches();
					if(b){
						accountType = 1;
					}else{
						ToastUtil.show(this, "输入有误！");
						// Returning here skips requestCode, so no dialog or thread starts for
						// invalid input.
						return;
					}
				}else{
					Pattern pMail = Pattern
							.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
					boolean b = pMail.matcher(account).matches();
					if(b){
					accountType = 0;
					}else{
						ToastUtil.show(this, "邮箱格式错误！");
						return;
					}
				}
				requestCode();
			}
		}
	private void requestCode(){
		// 走网络获取验证码
		if(loadingDialog != null){
			loadingDialog.show();
		}
		
			 new AccountCodeThread(this).start();
		}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
