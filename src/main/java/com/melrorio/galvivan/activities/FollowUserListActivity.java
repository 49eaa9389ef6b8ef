/*
 * Shows the list of users that one user follows; that user arrives as the "user" intent extra.
 * Rows are fetched page by page into `users`, which backs a FollowUserAdapter. onCreate hides the
 * list behind a loading view in stateContainer and calls loadUsers. loadUsers either starts a
 * FollowUserListLoadThread for the next page, or, when offline, posts
 * FollowUserListOfflineRunnable to handler after 2 seconds. stateContainer swaps in one
 * placeholder (loading, network error, or no data) at a time. updateFooter adds the load-more
 * footer only while currentPage is below totalPages. A user-detail result with request code 207
 * copies follow state and counts back into the tapped row.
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
import com.melrorio.galvivan.adapters.FollowUserAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.entity.UserInfo;
import com.melrorio.galvivan.data.ImageLoader;
import com.melrorio.galvivan.impl.ListViewImpl;
import com.melrorio.galvivan.utils.NetworkHelper;
import com.galvivan.customview.LoadMoreFooter;
import com.galvivan.customview.PlayerViewLinearLayout;

import java.util.ArrayList;

// 关注列表
public class FollowUserListActivity extends Activity implements View.OnClickListener, ListViewImpl {

	// 从其他activity获得的用户对象
	UserInfo user;
	// 列表中显示的用户
	ArrayList<UserInfo> users = new ArrayList<UserInfo>();
	// 待加入列表的用户
	ArrayList<UserInfo> pendingUsers = new ArrayList<UserInfo>();

	private final int firstPage = 1;
	// List的适配器成员
	FollowUserAdapter adapter;
	// 用于显示加载、断网、无数据界面的容器
	RelativeLayout stateContainer;
	private View networkErrorView;
	private View noDataView;
	private View loadingView;
	ListView listView;
	private PlayerViewLinearLayout playerView;
	// 获取网络状态帮助类成员
	NetworkHelper networkChecker = new NetworkHelper(this);
	// 显示Listview底部加载更多的footer成员
	LoadMoreFooter footer;
	// 从其他activity获得的跳转到本界面的Intent
	private Intent intent;
	TextView noDataHint;

	final int requestCodeRefresh = 201;
	final int requestCodeLoad = 200;
	/**
	 * Matched in onActivityResult; results carrying any other request code are ignored there.
	 */
	private final int requestCodeUser = 207;
	// 标志数据是否正在加载
	boolean loading = false;
	// 当前点击的用户在列表中的位置
	int selectedIndex = -1;
	// 当前加载的页面索引
	int currentPage = 0;
	// 总共的页面数
	int totalPages;
	// 每页加载的数据量
	int pageSize = 40;
	int retryCount = 0;
	int loadedCount;
	private ImageLoader helper;

	/**
	 * Passed to the adapter and used for the delayed offline runnable; onDestroy drops everything
	 * still queued on it.
	 */
	Handler handler = new FollowUserListHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.followuserlist_main);
		intent = getIntent();
		// 获得要显示其关注列表的用户
		user = (UserInfo) intent.getSerializableExtra("user");
		helper = new ImageLoader(this);
		playerView = findViewById(R.id.pv_followuserlist);
		stateContainer = findViewById(R.id.followlistsparelayout);

		listView = findViewById(R.id.lv_followuserlist);

		// 添加滚动监听
		listView.setOnScrollListener(scrollListener);
		Button back = findViewById(R.id.btn_followback);
		back.setOnClickListener(this);
		TextView header = findViewById(R.id.tv_nodatahintmsg);
		this.noDataHint = header;
		// 在setAdapter之前添加一个临时header，之后再移除
		TextView emptyHeader = new TextView(this);
		listView.addHeaderView(emptyHeader);
		// AppApplication.currentUser must already be set, because its id is read here and again in
		// setNoDataView.
		adapter = new FollowUserAdapter(users, this, helper, AppApplication.currentUser.getUserId(), networkChecker, handler);
		listView.setAdapter(adapter);
		// Having had a header while setAdapter ran leaves the ListView wrapping the adapter in a
		// header/footer-aware adapter. That lets updateFooter add the footer after setAdapter,
		// which older Android versions otherwise reject.
		listView.removeHeaderView(emptyHeader);
		// The list stays hidden behind the loading placeholder until the first page is handled.
		this.startLoadingView();
		loadUsers();

		super.onCreate(savedInstanceState);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_followback:
			this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == requestCodeUser && data != null) {
			UserInfo user = (UserInfo) data.getSerializableExtra("user");
			// Skips the update when no row was tapped, when the list is empty, or when the
			// returned id no longer matches the row at selectedIndex (for example after the list
			// was reloaded).
			if (selectedIndex == -1 || user == null || users.isEmpty()
					|| user.getId() != users.get(selectedIndex).getId())
				return;

			// Only these four fields are copied over; the rest of the row keeps its earlier
			// values.
			this.users.get(selectedIndex).setFollowState(user.getFollowState());
			this.users.get(selectedIndex).setFansCount(user.getFansCount());
			this.users.get(selectedIndex).setFollowCount(user.getFollowCount());
			this.users.get(selectedIndex).setSignature(user.getSignature());
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 开始加载虚拟界面
	@Override
	public void startLoadingView() {
		if (listView.getVisibility() == View.VISIBLE) {
			listView.setVisibility(View.GONE);
		}
		if (stateContainer.getVisibility() == View.GONE) {
			stateContainer.setVisibility(View.VISIBLE);
		}
		// Each placeholder view is inflated once and reused. Clearing the container first detaches
		// whichever placeholder is showing, because adding a view that still has a parent throws.
		stateContainer.removeAllViews();
		if (loadingView == null) {
			loadingView = LayoutInflater.from(this).inflate(R.layout.public_startloading, null);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
			loadingView.setLayoutParams(params);
		}
		stateContainer.addView(loadingView);
	}

	// 断网的时候显示网络连接虚拟界面
	@Override
	public void notNetWorkView() {
		// With totalPages above zero at least one page has loaded, so the list stays visible and
		// only the footer goes back to its "load more" prompt. The full-screen error view is used
		// only when nothing has loaded yet.
		if (this.totalPages > 0)
			footer.showLoadMore();
		else {
			// Passing false for hasMore removes any footer and adds none.
			this.updateFooter(false, false);
			if (listView.getVisibility() == View.VISIBLE) {
				listView.setVisibility(View.GONE);
			}

			if (stateContainer.getVisibility() == View.GONE) {
				stateContainer.setVisibility(View.VISIBLE);
			}
			stateContainer.removeAllViews();
			if (networkErrorView == null) {
				networkErrorView = LayoutInflater.from(this).inflate(R.layout.mr_networkerror, null);
				((Button) networkErrorView.findViewById(R.id.btn_network)).setOnClickListener(new FollowUserListRetryListener(this));
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.FILL_PARENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
				networkErrorView.setLayoutParams(params);
			}

			stateContainer.addView(networkErrorView);
		}

	}

	// 没有拉取到数据的时候显示无数据的虚拟界面
	@Override
	public void setNoDataView() {
		if (listView.getVisibility() == View.VISIBLE) {
			listView.setVisibility(View.GONE);
		}
		if (stateContainer.getVisibility() == View.GONE) {
			stateContainer.setVisibility(View.VISIBLE);
		}
		stateContainer.removeAllViews();

		if (noDataView == null) {
			noDataView = LayoutInflater.from(this).inflate(R.layout.mr_public_nodata, null);
			TextView tv = noDataView.findViewById(R.id.tv_msgtext);
			// The text is picked only when the view is first inflated. For example, the logged-in
			// user viewing their own list gets the first-person wording, and anyone else's list
			// gets the third-person one.
			if (this.user.getId() == AppApplication.currentUser.getUserId())
				tv.setText("你还没有关注任何人呢！");
			else
				tv.setText("ta还没有关注任何人呢！");
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
			noDataView.setLayoutParams(params);
		}
		stateContainer.addView(noDataView);
	}

	AbsListView.OnScrollListener scrollListener = new FollowUserListScrollListener(this);

	// 更新listview的footer
	public void updateFooter(boolean hasMore, boolean isLoadingMore) {
		// Removing first keeps the footer from being added twice when this runs repeatedly.
		if (footer != null)
			listView.removeFooterView(footer.getView());
		// For example, with currentPage 3 and totalPages 3 the footer stays removed, because there
		// is nothing more to page.
		if (!hasMore || currentPage >= totalPages)
			return;
		// Created lazily, once; later calls reuse the same footer and its listener.
		if (footer == null) {
			footer = new LoadMoreFooter(this);
			footer.setOnLoadMoreListener(new FollowUserListFooterListener(this));
		}
		listView.addFooterView(footer.getView());
		// While a page is being fetched, the footer shows its loading state; otherwise it shows
		// the tap-to-load prompt.
		if (hasMore && isLoadingMore) {
			if (currentPage >= totalPages)
				listView.removeFooterView(footer.getView());
			footer.showLoading();
		} else {
			footer.showLoadMore();
		}

	}

	// 从网络获取关注的用户，无网络时延迟2秒后处理
	final synchronized void loadUsers() {
		// Being synchronized plus the flag means a call made while loading is true returns without
		// starting another request.
		if (loading)
			return;
		loading = true;

		// A null networkChecker (cleared in onDestroy) counts as offline.
		if (networkChecker == null || !networkChecker.isNetworkAvailable()) {
			handler.postDelayed(new FollowUserListOfflineRunnable(this), 2000);
			return;
		}

		// The page number goes up before the thread starts, so the first call moves from 0 to 1,
		// matching firstPage.
		this.currentPage += 1;

		new FollowUserListLoadThread(this).start();

	}

	@Override
	protected void onDestroy() {
		// Nulling the checker makes any later loadUsers call take the offline path. Removing
		// handler callbacks stops a pending offline runnable from firing after the screen is gone.
		networkChecker = null;
		handler.removeCallbacksAndMessages(null);
		if (helper != null) {
			helper.clearCache();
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
