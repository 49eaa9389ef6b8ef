/*
 * Shows the "desc" text from the intent under a title bar fixed to "活动详情". loadMainRun makes no
 * request: a non-null desc gives the success state, whose view shows the text after
 * StringUtils.toHalfWidth, and null gives the empty state. The title's player view is released in
 * onDestroy.
 */
package com.galvivan.activities;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.customview.FrameLoadLayout.PageState;
import com.galvivan.customview.PlayerViewLinearLayout;
import com.galvivan.util.StringUtils;

public class SquareDesActivity extends FrameBaseActivity {
	private String desc;
	private PlayerViewLinearLayout playerView;

	@Override
	public Activity setActivityName() {
		return this;
	}

	@Override
	protected void setUseSocketAndInit() {
		// This is read in setUseSocketAndInit, before loadMainRun checks it for null.
		desc = getIntent().getStringExtra("desc");
	}

	@Override
	protected View onCreateTitleView(LayoutInflater inflater) {
		View rootView = inflater.inflate(R.layout.layout_goback_common, null);
		TextView textView = rootView.findViewById(R.id.textView1);
		Button back = rootView.findViewById(R.id.btn_albumlistback);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		playerView = rootView.findViewById(R.id.pv_albumlist);
		textView.setText("活动详情");
		return rootView;
	}

	@Override
	protected View onCreateSuccessView() {
		View rootView = LayoutInflater.from(this).inflate(
				R.layout.layout_square_desc, null);
		TextView tv_detail = rootView
				.findViewById(R.id.tv_headview_detail);
		tv_detail.setText(StringUtils.toHalfWidth(desc));
		return rootView;
	}

	/**
	 * This screen has no refresh or paging, so there is nothing to do here.
	 */
	@Override
	protected void refreshOrLoadView() {

	}

	@Override
	protected void loadMainRun() {
		if (desc != null) {
			showPageState(PageState.success);
		} else {
			showPageState(PageState.empty);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		playerView.release();
	}
}
