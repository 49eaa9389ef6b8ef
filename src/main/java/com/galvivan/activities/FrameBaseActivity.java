/*
 * Builds a base screen with an optional title bar above a FrameLoadLayout, whose shown state, such
 * as success, empty or error, is chosen by subclasses. onCreate adds the activity to
 * AppApplication.activityList and creates the load page, whose callbacks forward to the subclass's
 * onCreateSuccessView, refreshOrLoadView and loadMainRun. It then calls setUseSocketAndInit,
 * builds the title and attaches the load page. Subclasses start loading in loadMainRun and report
 * the outcome with checkData and showPageState. onDestroy clears the handler and removes the
 * activity from the list.
 */
package com.galvivan.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.melrorio.galvivan.R;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.FrameLoadLayout;
import com.galvivan.customview.FrameLoadLayout.PageState;

import java.util.List;

public abstract class FrameBaseActivity extends Activity {
	protected FrameLoadLayout loadPage;
	protected Handler handler;
	protected LayoutInflater inflater;

	public abstract Activity setActivityName();

	protected abstract void setUseSocketAndInit();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_new);
		// setActivityName is added here and removed in onDestroy, so both calls must return the
		// same object; every subclass in this document returns this.
		AppApplication.activityList.add(setActivityName());
		// 实例化加载页
		loadPage = new FrameLoadLayout(this) {
			/**
			 * 成功加载之后的视图。
			 */
			public View createSuccessView() {
				return onCreateSuccessView();
			}

			/**
			 * 加载正在进行的动作
			 */
			public void setRefreshORLoad() {
				refreshOrLoadView();
			}

			/**
			 * 主加载进程
			 */
			public void loadMainRun() {
				FrameBaseActivity.this.loadMainRun();
			}
		};
		// Messages are passed to the overridable handleMessage, which ignores them unless a
		// subclass overrides it.
		if (handler == null) {
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					FrameBaseActivity.this.handleMessage(msg);
				}
			};
		}
		// 初始化相关通信。
		setUseSocketAndInit();
		// 父view
		FrameLayout title_parent = findViewById(R.id.fl_base_title);
		FrameLayout content_parent = findViewById(R.id.fl_base_content);
		inflater = LayoutInflater.from(this);
		// This runs after setUseSocketAndInit, so fields set there are already available. A null
		// title view hides the title container instead of leaving it empty.
		View mTitleView = onCreateTitleView(inflater);
		if (mTitleView != null) {
			title_parent.addView(mTitleView);
		} else {
			title_parent.setVisibility(View.GONE);
		}
		content_parent.addView(loadPage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		loadPage.showState();
	}

	protected abstract View onCreateTitleView(LayoutInflater inflater);

	protected void handleMessage(Message msg) {

	}

	protected abstract View onCreateSuccessView();

	protected abstract void refreshOrLoadView();

	/**
	 * The default only redraws the current state. Subclasses override it to start their own
	 * loading and later call showPageState.
	 */
	protected void loadMainRun() {
		loadPage.showPage();
	}

	protected void loadVisitor() {
		showPageState(PageState.success);
	}

	/**
	 * A null list gives error, an empty list gives empty, and a list such as [a] gives success.
	 */
	protected PageState checkData(List items) {
		return items == null ? PageState.error
				: items.size() == 0 ? PageState.empty : PageState.success;
	}

	/**
	 * A null state is ignored. Otherwise the state's value is stored before showPage redraws.
	 */
	protected void showPageState(PageState state) {
		if (state != null) {
			loadPage.setState(state.getValue());
			loadPage.showPage();
		}
	}

	protected void showState() {
		if (loadPage != null) {
			loadPage.showState();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler = null;
		AppApplication.activityList.remove(setActivityName());
		finish();
	}
}
