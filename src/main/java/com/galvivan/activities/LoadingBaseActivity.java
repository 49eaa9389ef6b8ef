/*
 * Sets the layout from getLayoutId and then runs initHandler, initViews, initData, initListeners
 * and loadData in that fixed order, so each step can use what the earlier ones set up. Handler
 * messages are passed to onHandlerMessage. It also builds shared loading and error views, and
 * checkLogin opens LoginActivity when no user is logged in.
 */
package com.galvivan.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.application.AppApplication;

public abstract class LoadingBaseActivity extends Activity implements
		OnClickListener {

	private TextView errorText;
	public Handler handler;

	public ImageView emptyImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(getLayoutId());
		initHandler();
		initViews();
		initData();
		initListeners();
		loadData();

	}

	/**
	 * 创建handler用于处理子线程传递过来的消息
	 */
	protected void initHandler() {
		// The handler is created only if a subclass has not already set one.
		if (handler == null) {
			handler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					onHandlerMessage(msg);
				};
			};
		}

	}

	/**
	 * 可在子类中重写处理handler传递过来的消息处理器
	 */
	protected void onHandlerMessage(Message msg) {
	}

	/**
	 * 创建加载中的view视图
	 */
	public View createLoadingView() {
		return LayoutInflater.from(this).inflate(R.layout.attach_public_loading,
				null);
	}

	/**
	 * 创建错误页的view视图
	 */
	public View createErrorView() {
		// Besides returning the view, this stores emptyImage and errorText in fields, and the
		// error view's refresh button is hidden.
		View notdata = LayoutInflater.from(this).inflate(
				R.layout.attach_public_getdataerror, null);
		Button btn_noDataRefresh = notdata
				.findViewById(R.id.btn_noDataRefresh);
		emptyImage = notdata.findViewById(R.id.iv_getDataError);
		errorText = notdata.findViewById(R.id.tv_getDataError);
		btn_noDataRefresh.setVisibility(View.GONE);
		return notdata;
	}
	
	public void showEmptyView() {
		// Nothing happens until createErrorView has set emptyImage. errorText is assigned in the
		// same call, so it is set whenever emptyImage is.
		if (emptyImage != null) {
			emptyImage.setImageResource(R.drawable.icon_public_sofa);
			errorText.setText("还没有人发言哦，赶紧抢沙发吧~");
		}
	}

	public abstract void initViews();

	public abstract void initListeners();

	/**
	 * 加载数据
	 */
	public abstract void loadData();

	public abstract void initData();

	@Override
	public void onClick(View v) {
	}

	/**
	 * 由页面决定布局id
	 */
	public abstract int getLayoutId();

	public boolean checkLogin() {
		// A login counts only when AppConfig.isLogin is true and the current user id is non-zero.
		// Otherwise the login screen is started with into_type 1 and false is returned, so callers
		// should stop what they were doing.
		if (com.galvivan.util.AppConfig.isLogin && 0 != AppApplication.currentUser.getUserId()) {
			return true;
		} else {
			Intent intent = new Intent();
			intent.putExtra("into_type", 1);
			intent.setClass(LoadingBaseActivity.this, LoginActivity.class);
			startActivity(intent);
			return false;
		}
	}
}
