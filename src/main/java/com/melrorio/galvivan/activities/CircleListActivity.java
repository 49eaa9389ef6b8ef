/*
 * Shows a paged list of circles using the same spare-layout scheme, which swaps in a loading,
 * network-error or no-data view in place of the list. onCreate records the logged-in account id,
 * builds a CircleListAdapter2 over circleList and calls loadNextPage. That method starts a
 * ListThread or, when offline, posts a ListRunnable after 2000 ms. A result returned under request
 * code 203 is matched against the row at selectedPosition, and that row is either removed or has
 * its changed fields copied in. onResume restarts the screen when the logged-in account no longer
 * matches the one recorded at creation.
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
import com.melrorio.galvivan.adapters.CircleListAdapter2;
import com.galvivan.application.AppApplication;
import com.melrorio.galvivan.data.ImageLoader;
import com.melrorio.galvivan.impl.ListViewImpl;
import com.melrorio.galvivan.models.CircleInfo;
import com.melrorio.galvivan.utils.NetworkHelper;
import com.galvivan.customview.LoadMoreFooter;
import com.galvivan.customview.PlayerViewLinearLayout;

import java.util.ArrayList;

public class CircleListActivity extends Activity implements View.OnClickListener, ListViewImpl {

	private ImageLoader requestManager;

	RelativeLayout spareLayout;
	private View startView, errorView, noDataView;
	ListView listView;
	CircleListAdapter2 adapter;
	LoadMoreFooter footerView;
	/**
	 * Captured in onCreate so onResume can detect a change of login.
	 */
	private long accountId;
	int currentPage, pageSize = 40, totalPages, retryCount;
	boolean isLoading;
	final private int initialPage = 1;
	final private int requestCodeMember = 200;
	final private int requestCodeMore = 201;
	final private int requestCodeCircle = 203;
	NetworkHelper userSession = new NetworkHelper(this);

	ArrayList circleList = new ArrayList();
	ArrayList pendingList = new ArrayList();
	
	private PlayerViewLinearLayout playerView;
	
	/**
	 * -1 means no row is chosen; onActivityResult then ignores any returned circle.
	 */
	int selectedPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.circlelist_main);
		

		AppApplication application = (AppApplication) this.getApplication();

		requestManager = new ImageLoader(this);
		spareLayout = this.findViewById(R.id.circlelistsparelayout);
		listView = this.findViewById(R.id.lv_circlelist);
		listView.setOnScrollListener(scrollListener);
		Button backButton = this.findViewById(R.id.btn_circlelistback);
		backButton.setOnClickListener(this);
		this.playerView = this.findViewById(R.id.pv_cirlelist);
		this.accountId=AppApplication.currentUser.getAccountId();
		TextView headerView = new TextView(this);
		listView.addHeaderView(headerView);
		// handler is a field initializer, so it already exists here although it is declared below.
		adapter = new CircleListAdapter2(circleList, this, requestManager,AppApplication.currentUser.getAccountId(),userSession,handler);
		listView.setAdapter(adapter);
		listView.removeHeaderView(headerView);
		startLoadingView();
		loadNextPage();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_circlelistback:
			this.finish();
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Only request code 203 with a data intent is handled, whatever the result code is.
		if (requestCode == requestCodeCircle && intent != null) {
			CircleInfo cgi = (CircleInfo) intent.getSerializableExtra("circle");
			if(selectedPosition==-1){
				return;
			}
			// The returned circle must carry the same id as the chosen row; if the list is empty
			// or that row now holds another circle, nothing changes.
			if(cgi==null || this.circleList.isEmpty() || cgi.getId()!=((CircleInfo)this.circleList.get(selectedPosition)).getId()){
				return;
			}
			// Status 0 drops the row, so selectedPosition 2 in a list of 5 leaves 4 rows. Any
			// other status copies role, member count, name and intro onto the existing object,
			// keeping its position.
			if(cgi.getStatus()==0){
				this.circleList.remove(selectedPosition);
				this.adapter.notifyDataSetChanged();
			}else{
				((CircleInfo)this.circleList.get(selectedPosition)).setRole(cgi.getRole());
				((CircleInfo)this.circleList.get(selectedPosition)).setMemberCount(cgi.getMemberCount());
				((CircleInfo)this.circleList.get(selectedPosition)).setName(cgi.getName());
				((CircleInfo)this.circleList.get(selectedPosition)).setIntro(cgi.getIntro());
				this.adapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void startLoadingView() {
		if (listView.getVisibility() == View.VISIBLE) {
			listView.setVisibility(View.GONE);
		}
		if (spareLayout.getVisibility() == View.GONE) {
			spareLayout.setVisibility(View.VISIBLE);
		}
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
		// After the first page count is known, a failure only puts the footer into retry and
		// leaves the rows on screen; with totalPages 0 the full-screen error view replaces the
		// list.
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
			retryButton.setOnClickListener(new ListRetryListener(this));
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
	AbsListView.OnScrollListener scrollListener = new ListScrollListener(
			this);

	// Used for the list view page to the next page
	public void updateFooter(boolean enable, boolean visible) {

		// Removing the footer first prevents duplicates. It is added back only while currentPage
		// is below totalPages, so page 3 of 3 leaves it off.
		if (this.footerView != null) {

			this.listView.removeFooterView(this.footerView.getView());
		}
		if (enable && currentPage < totalPages) {

			if (this.footerView == null) {

				this.footerView = new LoadMoreFooter(this);

				this.footerView.setRetryListener(new ListFooterRetryListener(this));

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
		// A call made during a load returns immediately, and synchronized keeps this check-and-set
		// together.
		if (isLoading)
			return;
		isLoading = true;
		// A null session after onDestroy counts as offline; the page number stays unchanged until
		// the delayed runnable fires.
		if (this.userSession == null || (!this.userSession.isAvailable())) {
			handler.postDelayed(new ListRunnable(this), 2000);
		} else {

			currentPage++;
			new ListThread(this).start();

		}
	}

	Handler handler = new ListHandler(this);


	// 页面销毁前的操作

	@Override
	protected void onDestroy() {

		// Nulling the session and clearing the handler queue stop delayed loads from running after
		// the screen is gone.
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
		// Restart the list when the logged-in account has changed
		if(this.accountId!=AppApplication.currentUser.getAccountId()){
			// A fresh instance is started with CLEAR_TOP and this one is finished, so the list
			// reloads under the new account; for example, a recorded id of 100 against a current
			// id of 200 triggers the restart.
			Intent intent=new Intent();
			intent.setClass(CircleListActivity.this,CircleListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			this.finish();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
