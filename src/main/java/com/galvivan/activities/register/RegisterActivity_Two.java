/*
 * Second registration step, which collects a nickname and password for the phone number passed in
 * the "cellPhone" extra and starts the registration request. submitRegistration checks its inputs
 * in order and stops at the first failure with a toast and a shake of that field: nickname
 * non-empty and at least 2 characters, password non-empty and at least 6, and the repeat matching.
 * When all pass, it replaces password with its PasswordEncoder form, shows the loading dialog and
 * starts a RegisterThread given this activity. writeUserDataToLocal saves userData through
 * AccountDao.
 */
package com.galvivan.activities.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.melrorio.galvivan.R;
import com.galvivan.bean.UserInfo2;
import com.galvivan.customview.ClearEditText;
import com.galvivan.customview.dialog.LoadingDialog;
import com.galvivan.db.AccountDao;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.util.NetWorkManager;
import com.galvivan.util.PasswordEncoder;

/**
 * @ClassName: RegisterActivity_Two
 * @Description:注册界面第二步，填写个人信息
 * 
 */
public class RegisterActivity_Two extends Activity implements View.OnClickListener {
	Intent intent;
	UserInfo2 userData;
	LoadingDialog loadingDialog;
	ClearEditText passwordEdit;// 密码编辑框
	ClearEditText repasswordEdit;// 重复输入密码
	ClearEditText nicknameEdit;// 昵称编辑框
	Button finishButton;// 完成注册按钮
	/**
	 * Created at field initialisation with this activity and set to null in onDestroy.
	 */
	NetWorkManager helper = new NetWorkManager(RegisterActivity_Two.this);
	String phone;// 手机号码
	String nickname;// 用户昵称
	String password;// 密码
	private Button clauseButton;// 服务协议条款
	private Button backButton;// 退回上一界面
	String fromPlace;
	private final int initialGender = 1;

	Handler handler = new TwoHandler(RegisterActivity_Two.this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 注册界面第二步，填写个性信息
		setContentView(R.layout.registertwo_main);
		loadingDialog = new LoadingDialog(RegisterActivity_Two.this);
		fromPlace = getResources().getString(R.string.from_Place);
		intent = this.getIntent();
		// Null if the previous screen did not supply the "cellPhone" extra.
		phone = intent.getStringExtra("cellPhone");
		nicknameEdit = findViewById(R.id.ed_nickname);
		passwordEdit = findViewById(R.id.ed_pwd);
		backButton = findViewById(R.id.btn_registertwoback);
		backButton.setOnClickListener(this);
		repasswordEdit = findViewById(R.id.ed_repwd);
		clauseButton = findViewById(R.id.btn_clauseshow);
		clauseButton.setOnClickListener(this);
		finishButton = findViewById(R.id.btn_twofinish);
		finishButton.setOnClickListener(this);
		// The watcher is given this activity so it can react as the repeat password is typed.
		repasswordEdit
				.addTextChangedListener(new RepasswordTextWatcher(
						RegisterActivity_Two.this));
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_registertwoback:
			// 退回上一界面
			finish();
			break;
		case R.id.btn_clauseshow:
			// 点击条款信息，显示条款内容
			intent = new Intent();
			intent.setClass(RegisterActivity_Two.this,
					RegisterAgreementActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_twofinish:
			// 点击完成注册
			submitRegistration();
			break;
		default:
			break;
		}
	}

	private void submitRegistration() {
		// 判断用户的数据填写是否合法，如果合法，则进行注册请求
		if (TextUtils.isEmpty(nicknameEdit.getText())) {
			nicknameEdit.shake();
			ToastUtil.show(this, "昵称不能为空");
			return;
		}
		nickname = nicknameEdit.getText().toString().trim();
		// The two-character minimum is measured on the nickname after trimming.
		if (nickname.length() < 2) {
			nicknameEdit.shake();
			ToastUtil
					.show(RegisterActivity_Two.this, "昵称长度不能小于两位");
			return;
		}
		if (TextUtils.isEmpty(passwordEdit.getText())) {
			ToastUtil.show(this, "密码不能为空");
			passwordEdit.shake();
			return;
		}
		password = passwordEdit.getText().toString().trim();
		// Length is checked after trimming, so " abcdef " counts as 6 and surrounding spaces never
		// reach the encoder.
		if (password.length() < 6) {
			ToastUtil
					.show(RegisterActivity_Two.this, "密码长度不能小于六位");
			passwordEdit.shake();
			return;
		}
		// Both entries are trimmed before comparing, so they differ only if their inner text
		// differs.
		if (!password.equals(repasswordEdit.getText().toString().trim())) {// 判断输入的密码是否一致
			ToastUtil
					.show(RegisterActivity_Two.this, "两次密码不一致！");
			// Moves the cursor to the end of the repeat field before shaking it.
			repasswordEdit.setSelection(repasswordEdit.getText().length());
			repasswordEdit.shake();
			return;
		}
		// 进行注册的网络请求
		password = PasswordEncoder.encode(password);
		if (loadingDialog != null) {
			loadingDialog.setMessage("正在处理中");
			loadingDialog.show();
		}
		// The thread starts only after password has been replaced by its encoded form, so reading
		// this field from now on gives the encoded value.
		RegisterThread registerThread = new RegisterThread(
				RegisterActivity_Two.this);
		registerThread.start();
	}

	/**
	 * 
	* @Title: writeUserDataToLocal
	* @Description: 将用户资料写到本地
	 */
	public void writeUserDataToLocal() {
		// Saves whatever userData holds when this is called.
		AccountDao syncer = AccountDao.getInstance(
				RegisterActivity_Two.this);
		syncer.save(userData);
	}

	@Override
	protected void onDestroy() {
		helper = null;
		super.onDestroy();
	}
}
