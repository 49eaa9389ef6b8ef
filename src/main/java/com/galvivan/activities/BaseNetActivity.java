/*
 * Base activity that runs a fixed setup sequence in onCreate and supplies shared helper views for
 * the loading, network-error and empty-data states. Subclasses supply the layout id and implement
 * view lookup, data setup, listeners and binding, which onCreate calls in that order after init
 * has created the handler. Messages posted to the handler are passed on to handleMessage, which
 * subclasses may override. The empty-data view keeps its image and text views in fields so
 * setCommentNoData can change them later.
 */
package com.galvivan.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.application.AppApplication;
import com.galvivan.util.AppConfig;
import com.galvivan.util.BasicUtil;

/**
 * acitvity的基类，包含5个抽象方法，需要子类实现
 * 
 */
public abstract class BaseNetActivity extends Activity implements
		View.OnClickListener {

	public Handler handler;
	public ImageView iv_getDataError;
	private TextView tv_getDataError;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before findViewById so that subclass lookups can find their views, and
		// init runs first so the handler exists before initData or setListener post to it.
		setContentView(onCreateView());
		init();
		findViewById();
		initData();
		setListener();
		bindData();
	}

	protected void init() {
		// A new handler is created only when none is set, so a handler assigned earlier is kept.
		if (null == handler) {
			handler = new Handler() {
				public void handleMessage(Message msg) {
					// Forwards each message to the overridable hook below, which does nothing by
					// default.
					BaseNetActivity.this.handleMessage(msg);
				};
			};
		}
	}

	protected void handleMessage(Message msg) {

	}

	/**
	 * 创建加载中的视图
	 */
	public View createLoadingView() {
		View startLoadView = LayoutInflater.from(this).inflate(
				R.layout.attach_public_loading, null);
		return startLoadView;
	}

	/**
	 * 创建网络异常的视图
	 */
	public View createErrorView() {
		View notNetWork = LayoutInflater.from(this).inflate(
				R.layout.mr_networkerror, null);
		RelativeLayout btn = notNetWork
				.findViewById(R.id.btn_network);
		// Clicks on the retry area reach onClick, which is empty here, so a subclass must override
		// onClick to react to them.
		btn.setOnClickListener(this);
		return notNetWork;
	}

	/**
	 * 创建数据为空的视图
	 */
	public View createEmptyView() {
		View noDataView = LayoutInflater.from(this).inflate(
				R.layout.attach_public_getdataerror, null);
		Button btn_noDataRefresh = noDataView
				.findViewById(R.id.btn_noDataRefresh);
		iv_getDataError = noDataView
				.findViewById(R.id.iv_getDataError);
		tv_getDataError = noDataView
				.findViewById(R.id.tv_getDataError);
		// The refresh button is hidden, so this view only shows an image and a message.
		btn_noDataRefresh.setVisibility(View.GONE);
		return noDataView;
	}

	/**
	 * 将数据为空的视图设置为评论为空的提示
	 */
	public void setCommentNoData() {
		// Has an effect only after createEmptyView has run, because that method sets these fields;
		// before that, the call changes nothing.
		if (null != iv_getDataError) {
			iv_getDataError.setImageResource(R.drawable.icon_public_sofa);
			tv_getDataError.setText("还没有人发言哦，赶紧抢沙发吧~");
		}
	}

	/**
	 * 为控件设置数据
	 */
	public abstract void bindData();

	/**
	 * 加载当前页面的布局，返回一个视图资源Id
	 */
	public abstract int onCreateView();

	/**
	 * 通过Id找到对应的控件
	 */
	public abstract void findViewById();

	/**
	 * 实例化控件要用到的数据
	 */
	public abstract void initData();

	/**
	 * 设置控件的监听事件
	 */
	public abstract void setListener();

	@Override
	public void onClick(View v) {
	}

	/**
	 * Returns true when the user is logged in. Otherwise it opens LoginActivity with into_type 1
	 * and returns false, so callers can stop the action that needs a user. A user id of 0 counts
	 * as not logged in even when the login flag is set.
	 */
	public boolean isInToLoginActivity() {
		boolean tag = true;
		if (!AppConfig.isLogin
				|| 0 == AppApplication.consumer.getUserId()) {
			Intent intent = new Intent();
			intent.putExtra("into_type", 1);
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			tag = false;
		}
		return tag;
	}
}
