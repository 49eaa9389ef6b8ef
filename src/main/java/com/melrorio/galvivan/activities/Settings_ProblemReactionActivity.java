/*
 * Lets the user type a problem report or suggestion and submit it from a background thread.
 * onCreate wires the submit, back and text-change listeners, each of which receives this activity.
 * submitProblem rejects empty input with a toast; otherwise it shows the loading dialog and starts
 * SubmitProblemThread with the text.
 */
package com.melrorio.galvivan.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.melrorio.galvivan.R;
import com.melrorio.galvivan.utils.NetworkHelper;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.customview.dialog.LoadingDialog;

public class Settings_ProblemReactionActivity extends Activity {

	private EditText problemInput;
	ImageView submitButton;
	/**
	 * Created lazily on the first submitProblem call and cleared in onDestroy.
	 */
	NetworkHelper networkUtil;

	final int submitType = 1;
	LoadingDialog loadingDialog;

	Handler handler = new ProblemHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.settings_problemreaction);
		loadingDialog = new LoadingDialog(this);
		problemInput = findViewById(R.id.et_problemcontent);
		submitButton = findViewById(R.id.btn_problemsubmit);
		submitButton.setOnClickListener(new SubmitClickListener(this));
		problemInput.addTextChangedListener(new InputWatcher(this));

		Button btn = findViewById(R.id.btn_problemback);
		btn.setOnClickListener(new BackClickListener(this));
		super.onCreate(savedInstanceState);
	}

	public void submitProblem() {
		if (networkUtil == null) {
			networkUtil = new NetworkHelper(this);
		}
		// TextUtils.isEmpty treats both null and zero-length input as empty, so nothing is sent
		// and no dialog appears.
		if (TextUtils.isEmpty(problemInput.getText())) {
			ToastUtil.show(this, "请输入问题或建议！");
		} else {
			String content = problemInput.getText().toString();
			if (loadingDialog != null) {
				loadingDialog.setMessage("正在提交中");
				loadingDialog.show();
			}
			new SubmitProblemThread(this, content).start();
		}
	}

	@Override
	protected void onDestroy() {
		networkUtil = null;
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
