/*
 * Shows a paged list of the users who follow the user passed in the intent. spareLayout swaps
 * between a loading view, a no-data view and a network-error view while the ListView is hidden.
 * loadData is guarded by isLoading and advances currentPage before starting LoadFansThread; when
 * offline, it posts a retry 2000 ms later instead. Each inflated state view is cached, and
 * spareLayout is cleared before a view is re-added. When an edited user comes back from another
 * screen, onActivityResult copies its follow and count fields into the selected row.
 */
package com.melrorio.galvivan.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.melrorio.galvivan.adapters.FansUserAdapter;
import com.galvivan.application.AppApplication;
import com.melrorio.galvivan.data.ImageLoader;
import com.melrorio.galvivan.impl.ListViewImpl;
import com.galvivan.entity.UserInfo;
import com.galvivan.util.AppConfig;
import com.melrorio.galvivan.utils.NetworkHelper;
import com.galvivan.customview.LoadMoreFooter;
import com.galvivan.customview.PlayerViewLinearLayout;

import java.util.ArrayList;

public class FansUserListActivity extends Activity implements OnClickListener,ListViewImpl{
	RelativeLayout spareLayout;
	private View loadingView;
	private View noDataView;
	private View networkErrorView;
    NetworkHelper httpHelper = new NetworkHelper(this);
	private PlayerViewLinearLayout playerView;
	ListView listView;
	FansUserAdapter adapter;
	ArrayList<UserInfo> users = new ArrayList<UserInfo>();
	ArrayList<UserInfo> cachedUsers = new ArrayList<UserInfo>();
	UserInfo user;
	LoadMoreFooter loadMoreFooter;
	Intent intent;
	private ImageLoader imageLoader;
	
	TextView noDataHintView;
	private final int stateLoading = 1;
	
	final int resultOk = 200;
	final int resultFail = 201;
	private final int requestEditUser = 207;
	
	/**
	 * Stays 0 until a page count is known; notNetWorkView uses a positive value to keep the list
	 * and show the error only in the footer.
	 */
	int pageCount;
	/**
	 * -1 means no row is selected, and onActivityResult then ignores the returned user.
	 */
	int selectedPosition = -1;
	/**
	 * Incremented before each request, so the first request asks for page 1.
	 */
	int currentPage = 0;
	int pageSize = 40;
	int offset;
	int loadCount = 0;
	/**
	 * loadData sets this flag but never clears it; while it stays true, later loadData calls do
	 * nothing.
	 */
	boolean isLoading = false;
	
	Handler handler = new FansListHandler(this);

	OnScrollListener scrollListener = new FansScrollListener(this);
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.fansuserlist_main);
		AppConfig.playingIndex = 0;
		intent = getIntent();
		user = (UserInfo) intent.getSerializableExtra("user");
		
		imageLoader = new ImageLoader(this);
		spareLayout = this.findViewById(R.id.fanslistsparelayout);
		playerView = this.findViewById(R.id.pv_fansuserlist);
		listView = this.findViewById(R.id.lv_fansuserlist);
		listView.setOnScrollListener(scrollListener);
		Button backButton = this.findViewById(R.id.btn_fansback);
		backButton.setOnClickListener(this);
		noDataHintView = this.findViewById(R.id.tv_nodatahintmsg);
			// 先添加再移除头部，使之后可以添加footer
			TextView dummyView = new TextView(this);
			// On older platform versions, a ListView whose adapter was set with no header or
			// footer cannot take a footer later. Adding a header first makes setAdapter wrap the
			// adapter, so updateFooter can add one afterwards.
			listView.addHeaderView(dummyView);
			// The adapter keeps the users list itself, so editing users and calling
			// notifyDataSetChanged refreshes the rows.
			adapter = new FansUserAdapter(users,this,imageLoader,AppApplication.UserSession.getUserId(),httpHelper,handler);
			listView.setAdapter(adapter);
			listView.removeHeaderView(dummyView);
			startLoadingView();
			loadData();
		
		super.onCreate(savedInstanceState);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_fansback:
			this.finish();
			break;

		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode ==requestEditUser && data != null){
			UserInfo rightUser = (UserInfo) data.getSerializableExtra("user");
			// The row is updated only if a row is selected, a user came back, the list is not
			// empty and the IDs match. Otherwise the method returns without calling super.
			if(selectedPosition !=-1 && rightUser !=null && !users.isEmpty() && rightUser.getUserId() == users.get(selectedPosition).getUserId()){
				users.get(selectedPosition).setFollowState(rightUser.getFollowState());
				users.get(selectedPosition).setFollowerCount(rightUser.getFollowerCount());
				users.get(selectedPosition).setFollowingCount(rightUser.getFollowingCount());
				users.get(selectedPosition).setVoiceCount(rightUser.getVoiceCount());
				adapter.notifyDataSetChanged();
			}else{
				return;
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void startLoadingView() {
		// 显示加载view
		if(listView.getVisibility() == View.VISIBLE){
			listView.setVisibility(View.GONE);
		}
		if(spareLayout.getVisibility() == View.GONE){
			spareLayout.setVisibility(View.VISIBLE);
		}
		// Cached views are reused, and adding one that still has a parent throws
		// IllegalStateException, so spareLayout is cleared first.
		spareLayout.removeAllViews();
		if (loadingView == null) {
			loadingView = LayoutInflater.from(this).inflate(
					R.layout.public_startloading, null);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT,
					RelativeLayout.CENTER_IN_PARENT);
			loadingView.setLayoutParams(params);
		}
		spareLayout.addView(loadingView);
	}

	@Override
	public void notNetWorkView() {
		// pageCount > 0 keeps the list on screen with a retry footer. Otherwise the footer is
		// removed and the full-screen error view is shown.
		if(pageCount > 0){
			loadMoreFooter.showRetry();
		}else{
			updateFooter(false,false);
		if (listView.getVisibility() == View.VISIBLE) {
			listView.setVisibility(View.GONE);
		}
			if (spareLayout.getVisibility() == View.GONE) {
				spareLayout.setVisibility(View.VISIBLE);
			}
			spareLayout.removeAllViews();
		// 显示网络错误
		if (networkErrorView == null) {
			networkErrorView = LayoutInflater.from(this).inflate(
					R.layout.mr_networkerror, null);
			Button retryButton = networkErrorView
					.findViewById(R.id.btn_network);
			// The retry listener is attached once, because the error view is inflated only on
			// first use.
			retryButton.setOnClickListener(new FansUserListNetworkRetryListener(this));
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT,
					RelativeLayout.CENTER_IN_PARENT);
			networkErrorView.setLayoutParams(params);
		}

		spareLayout.addView(networkErrorView);
		}
	}

	@Override
	public void setNoDataView() {
			if(listView.getVisibility() == View.VISIBLE){
				listView.setVisibility(View.GONE);
			}
			if(spareLayout.getVisibility() == View.GONE){
				spareLayout.setVisibility(View.VISIBLE);
			}
		spareLayout.removeAllViews();
		if (noDataView == null) {
			noDataView = LayoutInflater.from(this).inflate(
					R.layout.mr_public_nodata, null);
			TextView textView = noDataView.findViewById(R.id.tv_msgtext);
			// The message is fixed at first inflation: it depends on whether the list's owner is
			// the logged-in user.
			if(user.getUserId() == AppApplication.UserSession.getUserId()){
			textView.setText("没有任何人关注你呢！");
			}else{
			textView.setText("没有任何人关注Ta呢！！");}
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT,
					RelativeLayout.CENTER_IN_PARENT);
			noDataView.setLayoutParams(params);
		}
		
		spareLayout.addView(noDataView);
	}
	
	/**
	 * The existing footer is always removed first, so it is never attached twice. It is added back
	 * only when isMore is true and pages remain: with currentPage 2 and pageCount 3 it shows
	 * loading when isVisible is true and retry when false.
	 */
	public void updateFooter(boolean isMore,boolean isVisible){
		if(loadMoreFooter != null){
			listView.removeFooterView(loadMoreFooter.getView());
		}
		if(isMore){
			if(currentPage<pageCount){
			if (loadMoreFooter == null) {
				loadMoreFooter = new LoadMoreFooter(this);
				loadMoreFooter
						.setOnFooterClickListener(new FansUserListFooterLoadListener(this));
			}
			listView.addFooterView(loadMoreFooter.getView());

				if (isMore && isVisible) {
					if (currentPage >= pageCount) {
						listView.removeFooterView(loadMoreFooter.getView());
					}
					loadMoreFooter.showLoading();
				} else {
					loadMoreFooter.showRetry();
				}
			}
		}
	}
	/**
	 * The lock and the isLoading flag together keep a fast scroll from starting overlapping
	 * fetches.
	 */
	final synchronized void loadData() {
		if(!isLoading){
			isLoading = true;
			// 请求数据
			if(httpHelper != null && httpHelper.isNetworkAvailable()){
				currentPage +=1;
					new LoadFansThread(FansUserListActivity.this).start();
			}else{
				// No page is used up in this branch, and isLoading stays true while the delayed
				// task waits.
				handler.postDelayed(new DelayedLoadTask(this), 2000);
			}
		}
		
	}
	
	@Override
	protected void onDestroy() {
		httpHelper = null;
		// Drops pending delayed loads and queued messages so they do not run against this
		// destroyed activity.
		handler.removeCallbacksAndMessages(null);
		if(imageLoader != null){
			imageLoader.release();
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
