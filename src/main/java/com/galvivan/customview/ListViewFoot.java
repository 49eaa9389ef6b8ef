/*
 * Builds a list footer that switches between a loading row, a hidden state and a tap-to-retry row.
 * The view is inflated with no parent, so the caller adds getView() to its list.
 */
package com.galvivan.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melrorio.galvivan.R;

/**
 * <p>
 * Title:刷新中显示图标
 * </p>
 */

public class ListViewFoot {
	private Context context;
	private View view;
	private ProgressBar pbRefresh;
	private TextView tvMessage;
	/**
	 * Only stored here; showTryAgain attaches it to the footer, and showLoading and hideLoading
	 * detach it again.
	 */
	private View.OnClickListener clickListener;
	
	public ListViewFoot(Context context) {
		this.context = context;
		view = LayoutInflater.from(context).inflate(R.layout.layout_listview_refreshmorefoot, null);
		pbRefresh = view.findViewById(R.id.pr_refreshpree);
		tvMessage = view.findViewById(R.id.tv_refreshmore);
	}
	
	/**
	 * 获取底部视图
	 */
	public View getView() {
		return view;
	}
	
	/**
	 * 显示刷新
	 */
	public void showLoading() {
		view.setVisibility(View.VISIBLE);
		// The spinner is made visible again because showTryAgain hides it.
		pbRefresh.setVisibility(View.VISIBLE);
		
		tvMessage.setText("正在加载中....");
		view.setOnClickListener(null);
	}
	
	/**
	 * 不显示刷新
	 */
	public void hideLoading() {
		view.setOnClickListener(null);
		view.setVisibility(View.GONE);
	}
	
	/**
	 * 显示重试，未设置点击监听时显示刷新
	 */
	public void showTryAgain() {
		if(clickListener == null) {
			showLoading();
		} else {
			view.setVisibility(View.VISIBLE);
			
			pbRefresh.setVisibility(View.GONE);
			tvMessage.setText("网络异常,点击重试");
			view.setOnClickListener(clickListener);
		}
	}
	
	/**
	 * 设置重试点击监听
	 */
	public void setOnClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}
}
