/*
 * Shows a paged list of users fetched over the network, switching a shared placeholder layout
 * between loading, network-error and no-data views until a page arrives. loadUsers sets the
 * isLoading guard, advances currentPage and fetches on a worker thread. The result comes back to
 * the main thread as a Handler message, which appends the page to userList and refreshes the
 * adapter. A load-more footer and the scroll listener request further pages while currentPage is
 * below pageCount. A result from a user screen patches the chosen row in place, and resuming under
 * a different logged-in user restarts this screen.
 */
package com.melrorio.galvivan.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.adapter.UserListAdapter;
import com.galvivan.application.AppApplication;
import com.melrorio.galvivan.data.ImageLoader;
import com.melrorio.galvivan.impl.ListViewImpl;
import com.galvivan.entity.UserInfo;
import com.melrorio.galvivan.utils.NetworkHelper;
import com.galvivan.customview.LoadMoreFooter;
import com.galvivan.customview.PlayerViewLinearLayout;

import java.util.ArrayList;

public class UserListActivity extends Activity implements
		View.OnClickListener,ListViewImpl {
	ListView listView;
	RelativeLayout spareLayout;
	/**
	 * Created during field initialization with this activity as argument; onDestroy sets it to
	 * null, after which loadUsers takes the failure branch instead of fetching.
	 */
	NetworkHelper userDataLoader = new NetworkHelper(this);
	private PlayerViewLinearLayout playerView;
	UserListAdapter adapter;
	
	
	private ImageLoader imageLoader;
	
	
	/**
	 * Shared with the adapter by reference, so pages are appended in place and followed by
	 * notifyDataSetChanged; entries are UserInfo.
	 */
	ArrayList userList = new ArrayList();
	ArrayList cachedUsers = new ArrayList();
	
	private View loadingView;
	private View networkErrorView;
	private View noDataView;
	private final int startPage = 1;
	private final int loadOkCode = 200;
	private final int loadFailCode = 201;
	private final int requestUserCode = 207;
	
	/**
	 * Index in userList of the row opened for a result; while it is -1, onActivityResult ignores
	 * incoming results.
	 */
	int selectedIndex = -1;
	
	
	/**
	 * Number of the last page requested; loadUsers increments it before fetching, so the first
	 * request asks for page 1.
	 */
	int currentPage = 0;
	/**
	 * Taken from the first item's total count and compared with currentPage, e.g. a total of 3
	 * keeps the footer after pages 1 and 2 but not after page 3.
	 */
	int pageCount;
	private long userId;
	
	int pageSize = 40;
	int loadCount = 0;
	LoadMoreFooter footerView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.userlist_main);
		
		imageLoader = new ImageLoader(this); 
		
		spareLayout = findViewById(R.id.userlistsparelayout);
		
		playerView = findViewById(R.id.pv_userlist);
		
		listView = findViewById(R.id.lv_hotuserlist);
		listView.setOnScrollListener(scrollListener);
		
		Button backBtn = findViewById(R.id.btn_circlelistback);
		backBtn.setOnClickListener(this);
		
		// A throwaway header added before setAdapter and removed right after, so the ListView
		// wraps the adapter in its header/footer adapter and updateFooter can add and remove the
		// footer later on older platform versions.
		TextView textView = new TextView(this);
		listView.addHeaderView(textView);
		
		userId = AppApplication.currentUser.getUserId();
		
		// The handler is passed in so rows can post messages back to this activity.
		adapter = new UserListAdapter(userList,this,imageLoader,
				AppApplication.currentUser.getUserId(),userDataLoader,handler);
		listView.setAdapter(adapter);
		
		listView.removeHeaderView(textView);
		
		// The loading placeholder goes up first; the first page's message later hides it again.
		startLoadingView();
		loadUsers();
		
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_circlelistback:
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Created on the main thread, so it applies the results that loadUsers posts from its worker
	 * thread or from its delayed runnable.
	 */
	Handler handler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			// A page whose first item reports a total count above zero sets pageCount, shows the
			// list, appends every item and clears isLoading; a zero total shows the no-data view
			// instead.
			case loadOkCode:
				UserInfo[] userInfos = (UserInfo[]) msg.obj;

				if(userInfos == null){
					
					isLoading = false;
					setNoDataView();
					footerView.showLoadMore();
					footerView.getView().setVisibility(View.GONE);
					return;
				}
				
				
				if(userInfos[0].getTotalCount()>0){
					pageCount = userInfos[0].getTotalCount();
				}else
				{
					pageCount = 0;
					updateFooter(pageCount>0, false);
					setNoDataView();
					return;
				}
				
				
				
				// The footer is offered only while more pages remain.
				if(currentPage<pageCount){
					updateFooter(currentPage<pageCount, false);
				}
				
				if(listView.getVisibility()==View.GONE){
					listView.setVisibility(View.VISIBLE);
				}
				// The placeholder is hidden and emptied so that the list alone fills the screen.
				spareLayout.setVisibility(View.GONE);
				spareLayout.removeAllViews();
				
				for (UserInfo userInfo : userInfos) {
					userList.add(userInfo);
				}
				
				adapter.notifyDataSetChanged();
				
				isLoading = false;
				
				break;
				
			case loadFailCode:
				// Clearing the flag lets the retry button or the footer call loadUsers again.
				isLoading = false;
				notNetWorkView();
				break;
				
			}
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results for requestUserCode that carry data are used; resultCode is not checked.
		if (requestCode == requestUserCode && data != null) {
			UserInfo newUserInfo = (UserInfo) data.getSerializableExtra("user");
			// The row is patched only when the returned user id matches the stored row, so a stale
			// selectedIndex pointing at another user leaves the list untouched.
			if (selectedIndex == -1 || newUserInfo == null || userList.isEmpty()
					|| newUserInfo.getUserId()!=((UserInfo)userList.get(selectedIndex)).getUserId()) {
				return;
			}
			((UserInfo)userList.get(selectedIndex)).setTotalCount(newUserInfo.getTotalCount());
			((UserInfo)userList.get(selectedIndex)).setFollowStatus(newUserInfo.getFollowStatus());
			((UserInfo)userList.get(selectedIndex)).setFansCount(newUserInfo.getFansCount());
			((UserInfo)userList.get(selectedIndex)).setAudioCount(newUserInfo.getAudioCount());
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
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

		if (loadingView == null) {
			LayoutInflater inflater = LayoutInflater.from(this);

			loadingView = inflater.inflate(R.layout.public_startloading, null);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT,
					RelativeLayout.CENTER_IN_PARENT);
			loadingView.setLayoutParams(params);
		}
		spareLayout.addView(loadingView);
	}
	@Override
	public void notNetWorkView() {
		
		if(pageCount>0){
			footerView.showLoadMore();
		}else
		{
		updateFooter(pageCount>0, false);

		if (listView.getVisibility() == View.VISIBLE) {
			listView.setVisibility(View.GONE);
		}

		if (spareLayout.getVisibility() == View.GONE) {
			spareLayout.setVisibility(View.VISIBLE);
		}
		spareLayout.removeAllViews();

		if (networkErrorView == null) {
			LayoutInflater inflater = LayoutInflater.from(this);

			networkErrorView = inflater.inflate(R.layout.mr_networkerror, null);
			Button refreshBtn = networkErrorView
					.findViewById(R.id.btn_network);
			// isLoading was cleared by the failure message, so this loadUsers call proceeds.
			refreshBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listView.getVisibility() == View.VISIBLE) {
						listView.setVisibility(View.GONE);
					}

					if (spareLayout.getVisibility() == View.GONE) {
						spareLayout.setVisibility(View.VISIBLE);
					}
					spareLayout.removeAllViews();

					startLoadingView();
					loadUsers();
				}
			});
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT,
					RelativeLayout.CENTER_IN_PARENT);
			networkErrorView.setLayoutParams(params);
		}
		spareLayout.addView(networkErrorView);
	  }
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
			LayoutInflater inflater = LayoutInflater.from(this);

			noDataView = inflater.inflate(R.layout.mr_public_nodata, null);
			TextView msgTextView=noDataView.findViewById(R.id.tv_msgtext);
			msgTextView.setText("没有找到相关数据！");
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT,
					RelativeLayout.CENTER_IN_PARENT);
			noDataView.setLayoutParams(params);
		}
		spareLayout.addView(noDataView);
	}
	/**
	 * Always detaches the current footer first, then reattaches it only when isHasFootor is true
	 * and currentPage < pageCount; isChangeState selects the loading look, otherwise load-more.
	 * The footer is created once, with a listener that calls loadUsers.
	 */
	public void updateFooter(boolean isHasFootor,boolean isChangeState){
		if(footerView!=null){
			listView.removeFooterView(footerView.getView());
		}
		if(isHasFootor && currentPage<pageCount){
			if (footerView == null) {
				footerView = new LoadMoreFooter(this);
				footerView.setOnLoadMoreListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						loadUsers();
					}
				});
			}
			listView.addFooterView(footerView.getView());
			if(isHasFootor && isChangeState){
				if (currentPage>=pageCount) {
					listView.removeFooterView(footerView.getView());
				}
				footerView.showLoading();
				
			}else
			{
				footerView.showLoadMore();
			}	
		}
	}
	
	/**
	 * synchronized together with isLoading allows one request at a time. When offline, or once
	 * onDestroy has cleared the loader, it posts loadFailCode after 2000 ms instead of fetching.
	 * Otherwise it requests page currentPage of pageSize users on a new thread.
	 */
	final synchronized void loadUsers() {
		if (isLoading)
			return;
		isLoading = true;
		
		if (userDataLoader == null || !userDataLoader.isNetworkConnected()) {
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					handler.sendEmptyMessage(loadFailCode);
				}
			}, 2000);
			
		}else
		{
			// Incremented on the caller's thread before the worker starts; the worker copies it
			// into start.
			currentPage++;
			new Thread() {
				public void run() {
					try {
						int start = currentPage;
						UserInfo[] userInfos = userDataLoader.getUserList(pageSize, start);
						// Both a null result and any exception become loadFailCode, so the handler
						// sees one failure path.
						if (userInfos== null) {
							handler.sendEmptyMessage(loadFailCode);
						} else {
							Message msg = new Message();
							msg.what = loadOkCode;
							msg.obj = userInfos;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						handler.sendEmptyMessage(loadFailCode);
					}
				};
			}.start();
		}
	}

	/**
	 * When scrolling stops with the last visible position past loadCount and pages remaining, it
	 * shows the footer's loading state and requests the next page; loadUsers' guard drops repeated
	 * requests.
	 */
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		
		int lastItem;
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if(lastItem>loadCount && currentPage<pageCount
					&&scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE ){
				listView.removeFooterView(footerView.getView());
				footerView.showLoading();
				loadUsers();
			}
			
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Counts the items up to the last visible one, e.g. first visible 30 with 10 visible
			// gives 40.
			lastItem = firstVisibleItem+visibleItemCount;
		}
	};
	/**
	 * Set by loadUsers and cleared by the handler on a loaded page or on failure.
	 */
	boolean isLoading = false;

	@Override
	protected void onDestroy() {
		userDataLoader=null;
		// Drops queued messages and the delayed failure runnable so that they don't reach views
		// after destruction.
		handler.removeCallbacksAndMessages(null);
		if (imageLoader != null) {
			imageLoader.clearCache();
		}
		playerView.release();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// 登录用户已切换，重新打开本页面
		if(userId!=AppApplication.currentUser.getUserId()){
			final Intent intent=new Intent();
		  	intent.setClass(this,UserListActivity.class);
		  	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		  	startActivity(intent);
		  	finish();
		}
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	
	
}
