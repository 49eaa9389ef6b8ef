/*
 * Shows the free-flow subscription carried in the "freeFlowMessage" extra and lets the user cancel
 * it or go on to subscribe again. onCreate finishes at once when the extra is missing; otherwise
 * it wires the views, creates the presenter and fills the page through updateViewData. For state 1
 * the action button shows a wait dialog and asks the presenter to cancel, and the cancel callbacks
 * close that dialog. A successful cancel rereads the latest record from FreeFlowDao and redraws
 * the page. For state 2 the button hands over to the type-choose page and closes this one.
 */
package com.galvivan.activities.freeflow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.customview.PlayerViewLinearLayout;
import com.galvivan.customview.dialog.ActionWaitDialog;
import com.galvivan.db.FreeFlowDao;
import com.galvivan.db.FreeFlowMessage;
import com.galvivan.library.utils.PhoneNumUtil;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.freeflow.FreeFlowStateActiviytInterface;
import com.galvivan.presenters.freeflow.FreeFlowStatePresenter;
import com.galvivan.util.RequestFailureCode;

/**
 * 免流订阅状态页
 */
public class FreeFlowStateActivity extends Activity implements View.OnClickListener,  FreeFlowStateActiviytInterface {

	private PlayerViewLinearLayout playerViewLinearLayout;
	private FreeFlowStatePresenter presenter;

	//根据状态改变文字
	private Button bt_subscribeaction;

	private Intent intent;
	private TextView tv_subscribestate_hint;

	private TextView tv_actioncellPhone, tv_actiontime;

	private FreeFlowMessage mFreeFlowMessage;
	private ActionWaitDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_freeflow_state);

		Button btn_freeFlowStateback=findViewById(R.id.btn_freeFlowStateback);
		btn_freeFlowStateback.setOnClickListener(this);
		intent=getIntent();

		//从界面带数据过来
		mFreeFlowMessage=(FreeFlowMessage)intent.getSerializableExtra("freeFlowMessage");

		//没有获取到数据，就结束界面
		if(mFreeFlowMessage == null){
			// The return keeps the views from being wired and keeps updateViewData from running
			// with a null message, so presenter and dialog stay null.
			this.finish();
			return;
		}

		bt_subscribeaction=findViewById(R.id.bt_subscribeaction);
		bt_subscribeaction.setOnClickListener(this);
		tv_subscribestate_hint=findViewById(R.id.tv_subscribestate_hint);
		tv_actioncellPhone=findViewById(R.id.tv_actioncellPhone);
		tv_actiontime=findViewById(R.id.tv_actiontime);
		dialog = new ActionWaitDialog(this);
		presenter = new FreeFlowStatePresenter(this, this, 1);

		updateViewData(mFreeFlowMessage);
	}

	//根据状态改变界面信息
	private void updateViewData(FreeFlowMessage message){
		// The phone comes from the field, not the parameter; every caller passes the field, so the
		// two are the same object.
		tv_actioncellPhone.setText(PhoneNumUtil.hideMiddle(mFreeFlowMessage.getCellPhone()));
		tv_actiontime.setText(message.getDuetime());
		// Any state other than 1 or 2 leaves the hint and button text as they were, either the
		// layout defaults or the previous state's text.
		switch(message.getState()){
		case 1:
			tv_subscribestate_hint.setText("已开通");
			bt_subscribeaction.setText("退订");
			break;
		case 2:
			tv_subscribestate_hint.setText("已退订，可继续使用至月底");
			bt_subscribeaction.setText("重新开通");
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// This local Intent shadows the field and is only used by the state-2 branch.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btn_freeFlowStateback://返回按钮
			this.finish();
			break;
		case R.id.bt_subscribeaction://退订，或重新开通进入选择页面
			// The cancel result arrives through cancelOrderSuccess, cancelOrderFailure or
			// requestFailure, and each of them dismisses the dialog shown here.
			if(mFreeFlowMessage.getState() == 1){
				if(dialog != null){
					dialog.setDiaLogMessage("请稍后...");
					dialog.show();
				}
				presenter.cancelOrder(mFreeFlowMessage.getCellPhone());
			}else if(mFreeFlowMessage.getState() == 2){
				intent.setClass(this, FreeFlowTypeChooseActivity.class);
				// CLEAR_TOP together with finish() keeps this page off the back stack once the
				// user returns to choosing a type.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void cancelOrderFailure(String msg) {
		if(dialog != null){
			dialog.dismiss();
		}
		ToastUtil.show(this, msg);
	}

	@Override
	public void cancelOrderSuccess() {
		if(dialog != null){
			dialog.dismiss();
		}
		ToastUtil.show(this, "退订成功!");
		//退订成功，从本地读取最新的订单记录
		FreeFlowDao freeDao = new FreeFlowDao(this);
		// The page redraws from the newest locally stored record rather than from any server
		// reply, so it shows whatever the DAO now holds.
		mFreeFlowMessage = freeDao.getLastSubscribeMessage();
		updateViewData(mFreeFlowMessage);
	}

	@Override
	public void findOrderStateFailure(String msg) {
		// Null or empty messages are dropped, so a lookup failure without text stays silent.
		if(msg != null && msg.length() > 0){
			ToastUtil.show(this, msg);
		}
	}

	@Override
	public void findOrderStateSuccess(FreeFlowMessage freeFlowMessage) {
		mFreeFlowMessage = freeFlowMessage;
		updateViewData(mFreeFlowMessage);
	}

	@Override
	public void requestFailure(int MessageTypeId, RequestFailureCode failureCode, String msg) {
		if(dialog != null){
			dialog.dismiss();
		}
		//断网或其他异常
		if(failureCode == RequestFailureCode.NETWORK_CONNECT_FAILURE){
			ToastUtil.show(this, msg);
		}
	}

	@Override
	protected void onDestroy() {
		// presenter is still null when onCreate finished early because the extra was missing, so
		// the check is needed.
		if(presenter != null){
			presenter.destroy();
		}
		presenter = null;
		super.onDestroy();
	}
}
