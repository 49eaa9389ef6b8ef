/*
 * Shows the account's phone number with its middle four digits masked, for example 13812345678 as
 * 138****5678, taken from the cellPhone extra. The back button closes the screen. The change-phone
 * text opens Setting_BindingPhoneActivity with dataFrom set to the string "bind".
 */
package com.galvivan.activities.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melrorio.galvivan.R;

public class Setting_SetPhoneNumActivity extends Activity implements
		View.OnClickListener {

	private Button backButton;
	private TextView phoneNumText;
	private TextView changePhoneText;

	private String maskedPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accountsafe_setphone);

		initViews();
		loadPhoneNumber();
		setListeners();
	}

	// 设置监听器
	private void setListeners() {
		changePhoneText.setOnClickListener(this);
	}

	// 设置初始值
	private void loadPhoneNumber() {
		String phone = getIntent().getStringExtra("cellPhone");
		// Without the extra, the number view keeps its layout text.
		if (phone != null) {
			maskedPhone = phone.replaceAll("(\\d{3})\\d{4}(\\d{4})",
					"$1****$2");
			phoneNumText.setText(maskedPhone);
		}
	}

	// 初始化组件
	private void initViews() {

		backButton = findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		phoneNumText = findViewById(R.id.tv_accountsafe_phoneNum);
		changePhoneText = findViewById(R.id.tv_accountsafe_changePhone);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮
		case R.id.btn_back:
			finish();
			break;
		// 更换手机号
		case R.id.tv_accountsafe_changePhone:
			Intent intent = new Intent(Setting_SetPhoneNumActivity.this, Setting_BindingPhoneActivity.class);
                        intent.putExtra("dataFrom","bind");
			// This screen is not finished here, so going back from the binding screen returns to
			// it.
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
