/*
 * Entry page for free-flow subscription: its subscribe button opens FreeFlowActionActivity, its
 * query button opens FreeFlowStateActivationActivity, and back closes the page. It stays on the
 * back stack while either page is open, so returning from them lands here again.
 */
package com.galvivan.activities.freeflow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;

import com.melrorio.galvivan.R;
import com.galvivan.db.FreeFlowMessage;

/**
 * 免流类型选择页
 */
public class FreeFlowTypeChooseActivity extends Activity implements View.OnClickListener {

	private Intent intent;
	private FreeFlowMessage freeFlowMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_freeflowtypechoose);

		Button bt_telecom=findViewById(R.id.bt_telecom);
		bt_telecom.setOnClickListener(this);
		Button btn_freeFlowback=findViewById(R.id.btn_freeFlowback);
		btn_freeFlowback.setOnClickListener(this);
		Button btn_activationation=findViewById(R.id.btn_activationation);

		String common="我已开通畅听包，";
		String special="立即查询>";
		// A grey lead-in and an orange call-to-action are joined into one HTML string, so a single
		// button label shows two colours after Html.fromHtml.
		String activationHint="<font color='#666666'>"+common+"</font><font color='#fd8956'>"+special;
		btn_activationation.setText(Html.fromHtml(activationHint));
		btn_activationation.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_freeFlowback://退出返回键
			this.finish();
			break;
		case R.id.bt_telecom://点击立即开通
			// The activity is not finished here, so pressing back on the opened page returns to
			// this chooser.
			intent=new Intent(this, FreeFlowActionActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_activationation://点击查询已开通
			intent=new Intent(this, FreeFlowStateActivationActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
