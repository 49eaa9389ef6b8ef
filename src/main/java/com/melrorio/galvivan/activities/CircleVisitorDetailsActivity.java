/*
 * Shows a circle passed as the "circle" extra to a visitor: name, head, founder with an optional
 * verified badge, member and audio counts, and sign. The views are filled from the passed object
 * first, then LoadCircleThread starts. The join button and the action icon share one path. A
 * logged-in user with a non-zero id gets a request dialog whose confirm listener reads the typed
 * message. Anyone else is sent to LoginActivity with into_type 1. requestJoinInBackground shows a
 * loading dialog and starts RequestJoinThread.
 */
package com.melrorio.galvivan.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.activities.LoginActivity;
import com.galvivan.application.AppApplication;
import com.melrorio.galvivan.models.CircleInfo;
import com.galvivan.util.AppConfig;
import com.melrorio.galvivan.utils.NetworkHelper;
import com.melrorio.galvivan.data.ImageLoader;
import com.galvivan.customview.CircleImageView;
import com.galvivan.customview.dialog.LoadingDialog;

public class CircleVisitorDetailsActivity extends Activity implements View.OnClickListener{
	
	/**
	 * 传递过来的数据
	 */
	CircleInfo circleInfo;
	
	
	/**
	 * 请求网络辅助类
	 */
	NetworkHelper requestHelper = new NetworkHelper(this);
	
	/**
	 * A new dialog is built and stored here each time showRequestDialog runs.
	 */
	Dialog requestDialog;
	
	/**
	 * intent
	 */
	private Intent intent;
	
	/**
	 * Loading
	 */
	LoadingDialog loadingDialog;
	
	/**
	 * 请求码定义
	 */
	final int requestAddCode = 20;
	final int requestDetailCode = 200;
	final int handlerCode321 = 321;
	final int handlerCode121 = 121;
	
	private ImageLoader imageLoader;
	
	String joinText = "求加入";
	
	/**
	 * 记录异步加载
	 */
	Handler handler = new VisitorHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.circlevisitordetails_main);
		loadingDialog = new LoadingDialog(this);
		
		intent = getIntent();
		circleInfo = (CircleInfo)intent.getSerializableExtra("circle");
		
		imageLoader = new ImageLoader(this);
		initViews();
		// Runs after initViews, so the screen already shows the passed circle while the background
		// load is running.
		loadCircleInBackground();
		super.onCreate(savedInstanceState);
	}
	
	
	final void initViews(){
		//点击返回按钮
		Button backButton = findViewById(R.id.btn_circledetailsback);
		backButton.setOnClickListener(this);
		
		//设置圈子版主及头像
		TextView circleNameView = findViewById(R.id.tv_circlename);
		CircleImageView circleHead = findViewById(R.id.iv_circlehead);
		CircleImageView userHead = findViewById(R.id.iv_circlefounduserhead);
		TextView userName = findViewById(R.id.tv_circlefoundusername);
		TextView circleUserNum = findViewById(R.id.tv_circleusernum);
		TextView circleAudioNum = findViewById(R.id.tv_circleaudionum);
		TextView circleSignView = findViewById(R.id.tv_circlesign);
		ImageView appAction = findViewById(R.id.iv_circleaction);
		
		//提交请求
		Button requestJoin = findViewById(R.id.btn_requestaddcircle);
		requestJoin.setOnClickListener(this);
		
		// With no circle, the texts stay as in the layout and the action icon gets no click
		// listener; the join button still has one.
		if(circleInfo != null){
			/**
			 * 圈子名称
			 */
			circleNameView.setText(circleInfo.getName());
			
			/**
			 * 圈子头像
			 */
			if(circleInfo.getHeadUrl() != null && circleInfo.getHeadUrl().length() > 0){
				circleHead.setTag(circleInfo.getHeadUrl());
				imageLoader.loadImage(circleInfo.getHeadUrl(), circleHead, false, true, false);
			}
			/**
			 * 创建者头像
			 */
			if(circleInfo.getFounderHead() != null && circleInfo.getFounderHead().length() > 0){
				userHead.setTag(circleInfo.getFounderHead());
				imageLoader.loadImage(circleInfo.getFounderHead(), userHead, false, true, false);
			}
			// Only the value 1 adds the small verified badge at the bottom right of the founder's
			// head.
			if(circleInfo.getFounderVerified() == 1){
				userHead.setDrawableBottom_right(R.drawable.icon_publicuseraddv_small);
			}
			
			userName.setText(circleInfo.getFounderName()); //创建者昵称
			// Appending "" passes a String, so setText does not treat the count as a resource id.
			circleUserNum.setText(circleInfo.getUserCount() + "");
			circleAudioNum.setText(circleInfo.getAudioCount() + "");
			circleSignView.setText(AppConfig.formatText(circleInfo.getSign()));
			appAction.setOnClickListener(this); //选择其他操作
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_circledetailsback:{
			finish();
			break;
		}
		case R.id.iv_circleaction:
		case R.id.btn_requestaddcircle:{
			// Both conditions are needed: the login flag alone is not enough if the current user's
			// id is 0.
			if (AppConfig.isLogin
					&& AppApplication.currentUser.getUserId() != 0) {
				/*Dialog*/
				showRequestDialog();
			} else {
				// Replaces the launch intent kept in this field with the login intent.
				intent = new Intent();
				intent.setClass(CircleVisitorDetailsActivity.this, LoginActivity.class);
				intent.putExtra("into_type", 1);
				startActivity(intent);
			}
			break;
		}
		
		}
	}
	
	
	private void showRequestDialog(){
		//构建Dialog
		View popwinView = getLayoutInflater().inflate(R.layout.popwin_circleprivate_requestaddcircle, null);
		requestDialog = new Dialog(this,R.style.transparentFrameWindowStyle);
		requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = requestDialog.getWindow();
		requestDialog.setContentView(popwinView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		
        /*对话框背景*/
        requestDialog.setCanceledOnTouchOutside(true);
		
		/*对话框内容定义*/
		ImageView closeButton = popwinView.findViewById(R.id.iv_popwinclose);
		closeButton.setOnClickListener(new RequestCloseListener(this));
		final EditText requestMessage = popwinView.findViewById(R.id.et_inputmessage);
		// Puts the cursor after any text already in the message box.
		requestMessage.setSelection(requestMessage.getText().length());
		Button requestButton = popwinView.findViewById(R.id.btn_popwinconfirm);
		// The listener gets the EditText itself, so it reads the message at the moment confirm is
		// pressed, not when the dialog is built.
		requestButton.setOnClickListener(new RequestConfirmListener(this, requestMessage));
		//显示
		requestDialog.show();
	}
	
	
	/**
	 * 加载圈子数据
	 */
	private void loadCircleInBackground(){
		new LoadCircleThread(this).start();
	}
	
	
	final void requestJoinInBackground(){
		/**
		 * 显示加载等待页面
		 */
		if(loadingDialog != null){
			// The loading dialog is shown before the join thread starts.
			loadingDialog.setMessage("请稍后");
			loadingDialog.show();
		}
		new RequestJoinThread(this).start();
	}
	
	
	@Override
	protected void onDestroy() {
		requestHelper = null;
		if(imageLoader != null){
			// The image loader is released on destroy.
			imageLoader.release();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	
	
}
