/*
 * Shows a paged list of users for the circle passed in the "circle" intent extra, with a spare
 * layout that takes the list's place to show a loading, network-error or no-data view. onCreate
 * builds the adapter over userList, shows the loading view and calls loadNextPage. That method
 * either advances currentPage and starts a LoadThread or, when the network helper is missing or
 * unavailable, posts a LoadRunnable to the handler after 2000 ms. The handler, scroll listener,
 * retry listeners and thread are each constructed with this activity, and onDestroy clears the
 * handler queue so delayed posts are dropped.
 */
package com.melrorio.galvivan.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.melrorio.galvivan.adapters.CircleInviteUserAdapter;
import com.galvivan.application.AppApplication;
import com.melrorio.galvivan.data.ImageLoader;
import com.melrorio.galvivan.impl.ListViewImpl;
import com.melrorio.galvivan.models.CircleInfo;
import com.melrorio.galvivan.utils.NetworkHelper;
import com.galvivan.customview.LoadMoreFooter;
import com.galvivan.customview.PlayerViewLinearLayout;

import java.util.ArrayList;

public class CircleInviteUserActivity extends Activity implements View.OnClickListener, ListViewImpl {

	private ImageLoader requestManager;

	RelativeLayout spareLayout;
	private View startView, errorView, noDataView;
	ListView listView;
	CircleInviteUserAdapter adapter;
	LoadMoreFooter footerView;
	int currentPage, pageSize = 40, totalPages, retryCount;
	boolean isLoading;
	final private int initialPage = 1;
	final private int requestCodeMember = 200;
	final private int requestCodeMore = 201;

	CircleInfo circle;
	private Intent intent;
	/**
	 * Created during construction and handed to the adapter; onDestroy sets it to null, which
	 * loadNextPage treats the same as having no network.
	 */
	NetworkHelper userSession = new NetworkHelper(this);

	ArrayList userList = new ArrayList();
	ArrayList pendingList = new ArrayList();
	
	private PlayerViewLinearLayout playerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.circleinviteuser_main);
		
		this.intent = this.getIntent();
		// The extra must be present, because circle.getId() is dereferenced when the adapter is
		// built below.
		this.circle = (CircleInfo) intent.getSerializableExtra("circle");

		requestManager = new ImageLoader(this);
		spareLayout = this.findViewById(R.id.circleinvitesparelayout);
		listView = this.findViewById(R.id.lv_circleinvite);
		// scrollListener and handler are field initializers, so they already exist here even
		// though they are declared further down the class.
		listView.setOnScrollListener(scrollListener);

		Button backButton = this.findViewById(R.id.btn_circleinviteback);
		this.playerView = this.findViewById(R.id.pv_circleinviteuser);
		backButton.setOnClickListener(this);

		// A throwaway header is added before setAdapter and removed after it, so that ListView
		// wraps the adapter in a way that accepts header and footer views. updateFooter relies on
		// this to add the load-more footer later on older platform versions.
		TextView headerView = new TextView(this);
		listView.addHeaderView(headerView);
		adapter = new CircleInviteUserAdapter(userList, this, requestManager,circle.getId(),AppApplication.currentUser.getAccountId(),userSession,handler);
		listView.setAdapter(adapter);
		listView.removeHeaderView(headerView);
		startLoadingView();
		loadNextPage();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_circleinviteback:
			this.finish();
			break;
		}
	}

	@Override
	public void startLoadingView() {
		if (listView.getVisibility() == View.VISIBLE) {
			listView.setVisibility(View.GONE);
		}
		if (spareLayout.getVisibility() == View.GONE) {
			spareLayout.setVisibility(View.VISIBLE);
		}
		// The cached startView can have only one parent, so the layout is emptied before the view
		// is added again; otherwise a second call would throw.
		spareLayout.removeAllViews();
		if (startView == null) {
			startView = LayoutInflater.from(this).inflate(R.layout.public_startloading, null);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
			startView.setLayoutParams(params);
		}
		spareLayout.addView(startView);
	}

	@Override
	public void notNetWorkView() {
		// Once a page count is known, a failure only switches the footer to retry and keeps the
		// loaded rows visible. For example, totalPages 3 keeps the list, while totalPages 0 shows
		// the full-screen error view below.
		if (totalPages > 0) {
			footerView.showRetry();
			return;
		}

		updateFooter(false, false);
		if (listView.getVisibility() == View.VISIBLE) {
			listView.setVisibility(View.GONE);
		}
		if (spareLayout.getVisibility() == View.GONE) {
			spareLayout.setVisibility(View.VISIBLE);
		}
		spareLayout.removeAllViews();
		if (errorView == null) {
			errorView = LayoutInflater.from(this).inflate(R.layout.mr_networkerror, null);
			Button retryButton = errorView.findViewById(R.id.btn_network);
			retryButton.setOnClickListener(new CircleInviteUserRetryClickListener(this));
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
			errorView.setLayoutParams(params);
		}
		spareLayout.addView(errorView);
	}

	@Override
	public void setNoDataView() {
		if (listView.getVisibility() == View.VISIBLE) {
			listView.setVisibility(View.GONE);
		}
		if (spareLayout.getVisibility() == View.GONE) {
			spareLayout.setVisibility(View.VISIBLE);
		}
		spareLayout.removeAllViews();
		if (noDataView == null) {
			noDataView = LayoutInflater.from(this).inflate(R.layout.mr_public_nodata, null);
			TextView nodataText = noDataView.findViewById(R.id.tv_msgtext);
			nodataText.setText("没有找到相关数据！");
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
			noDataView.setLayoutParams(params);
		}
		spareLayout.addView(noDataView);
	}

	// **************************分页加载信息***********************
	AbsListView.OnScrollListener scrollListener = new CircleInviteUserScrollListener(
			this);

	// Used for the list view page to the next page
	public void updateFooter(boolean enable, boolean visible) {

		// The footer is always removed first so that repeated calls never stack it. It is added
		// back only when enable is set and pages remain: currentPage 2 of 3 adds it, while 3 of 3
		// leaves it off.
		if (this.footerView != null) {

			this.listView.removeFooterView(this.footerView.getView());
		}
		if (enable && currentPage < totalPages) {

			if (this.footerView == null) {

				this.footerView = new LoadMoreFooter(this);

				this.footerView.setRetryListener(new FooterRetryListener(this));

			}
			this.listView.addFooterView(footerView.getView());

			if (enable && visible) {
				if (currentPage >= totalPages)
					this.listView.removeFooterView(footerView.getView());
				footerView.showLoading();

			} else {

				footerView.showRetry();

			}
		}
	}

	// Loads the next page, or retries after 2 seconds when the network is unavailable
	final synchronized void loadNextPage() {
		// A call made while a load is in flight returns at once; synchronized makes the check and
		// the flag set a single step for threads calling this method.
		if (isLoading)
			return;
		isLoading = true;
		// currentPage is not advanced on this path, so the page number is unchanged when the
		// delayed LoadRunnable runs.
		if (this.userSession == null || (!this.userSession.isAvailable())) {
			handler.postDelayed(new LoadRunnable(this), 2000);
		} else {

			// Incremented before the thread starts so the thread sees the new number; the first
			// load turns 0 into 1.
			currentPage++;
			new LoadThread(this).start();

		}
	}

	Handler handler = new LoadHandler(this);

	// 页面销毁前的操作

	@Override
	protected void onDestroy() {
		// Nulling the session sends later loadNextPage calls down the offline branch, and clearing
		// the handler drops any delayed runnable already posted.
		userSession = null;
		handler.removeCallbacksAndMessages(null);
		if (this.requestManager != null) {
			this.requestManager.release();
		}
		playerView.release();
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
