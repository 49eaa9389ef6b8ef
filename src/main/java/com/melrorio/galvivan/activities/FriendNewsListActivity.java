/*
 * Shows one friend-activity feed (album subscriptions, group joins, or likes), chosen by the
 * "newsType" extra, for the friends named in the "friend_user_ids" extra. onCreate sets the title
 * and calls the loader matching the type. The three loaders share one shape: guard on `loading`,
 * then either post a type-specific offline runnable after 2 seconds or advance currentPage and
 * start a type-specific thread. They all share `news`, currentPage, totalPages and the loading
 * flag, and onCreate starts only one of them. The same stateContainer placeholder swapping and
 * footer paging rules as the other list screens apply here.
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
import com.melrorio.galvivan.adapters.FriendNewsAdapter;
import com.melrorio.galvivan.data.ImageLoader;
import com.melrorio.galvivan.impl.ListViewImpl;
import com.melrorio.galvivan.utils.NetworkHelper;
import com.galvivan.customview.LoadMoreFooter;
import com.galvivan.customview.PlayerViewLinearLayout;

import java.util.ArrayList;

// 好友动态列表：订阅专辑、加入圈子、点赞
public class FriendNewsListActivity extends Activity implements View.OnClickListener, ListViewImpl {

	// 保存所有新闻的集合
	ArrayList news = new ArrayList();
	// 保存待加载的数据
	ArrayList pendingNews = new ArrayList();

	private final int firstPage = 1;
	final int requestCodeNews = 200;
	// List的适配器
	FriendNewsAdapter adapter;
	// 用于显示加载、断网、无数据界面的容器
	RelativeLayout stateContainer;
	private View networkErrorView;
	private View noDataView;
	private View loadingView;
	ListView listView;
	private PlayerViewLinearLayout playerView;
	// 获取网络状态的帮助类
	NetworkHelper networkChecker = new NetworkHelper(this);
	// 底部加载更多的footer
	LoadMoreFooter footer;
	// 从其他activity获得的新闻类型
	int newsType = -1;
	// 保存好友用户的id
	String friendUserIds;
	// 当前加载的页
	int currentPage = 0;
	// 总共的页数
	int totalPages;
	// 每页数据量
	int pageSize = 40;
	/**
	 * Starts at 0 for a fresh screen.
	 */
	int loadedCount = 0;
	private ImageLoader helper;

	// 标志数据是否正在加载
	boolean loading = false;
	/**
	 * Receives the delayed offline runnables; onDestroy removes whatever is still queued.
	 */
	Handler handler = new FriendNewsHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.friendnewslist_main);
		helper = new ImageLoader(this);
		Intent intent = getIntent();
		// Read once as a single string, with no parsing here.
		friendUserIds = intent.getStringExtra("friend_user_ids");
		// Defaults to -1 when the extra is absent, which matches none of the switch cases below.
		newsType = intent.getIntExtra("newsType", -1);
		stateContainer = findViewById(R.id.friendnewssparelayout);

		listView = findViewById(R.id.lv_friendnews);
		playerView = findViewById(R.id.pv_friendnews);

		// 添加滚动监听
		listView.setOnScrollListener(scrollListener);
		Button back = findViewById(R.id.btn_friendnewsback);

		back.setOnClickListener(this);

		TextView title = findViewById(R.id.tv_friendnewstitlename);
		// 在setAdapter之前添加一个临时header，之后再移除
		View emptyHeader = new View(this);
		// Temporary header so the ListView wraps the adapter in a header/footer-aware adapter,
		// letting updateFooter add the footer after setAdapter on older Android versions.
		listView.addHeaderView(emptyHeader);
		// 设置适配器
		adapter = new FriendNewsAdapter(this, news, helper);
		this.listView.setAdapter(adapter);
		listView.removeHeaderView(emptyHeader);

		// Each case below leaves this loading placeholder up until its loader's result is handled.
		this.startLoadingView();
		switch (newsType) {
		// 好友订阅专辑动态
		case 0:
			title.setText("好友订阅专辑动态");
			loadAlbumNews();
			break;
		// 好友加入圈子动态
		case 1:
			title.setText("好友加入圈子动态");
			loadGroupNews();
			break;

		// 好友点赞动态
		case 2:
			title.setText("好友点赞动态");
			this.loadLikeNews();
			break;

		// With an unknown type, no loader runs, so the loading placeholder stays and the title
		// keeps its layout text.
		default:
			break;

		}

		super.onCreate(savedInstanceState);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_friendnewsback:
			this.finish();
			break;
		default:
			break;
		}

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
		// Placeholders are inflated once and reused, so the container is emptied first; adding a
		// view that still has a parent throws.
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
		// A positive totalPages means a page already arrived, so only the footer resets and the
		// list stays.
		if (this.totalPages > 0)
			this.footer.showLoadMore();
		else {
			// 如果此时没有数据的话，就更新脚布局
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
				((Button) networkErrorView.findViewById(R.id.btn_network)).setOnClickListener(new FriendNewsRetryListener(this));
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
			// Unlike the follow list, this message is fixed text whatever the feed type.
			tv.setText("没有找到相关数据！");
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
			noDataView.setLayoutParams(params);
		}
		stateContainer.addView(noDataView);
	}

	/**
	 * 用于listview滚动的监听事件
	 */
	AbsListView.OnScrollListener scrollListener = new FriendNewsScrollListener(this);

	// 更新listview的footer
	public void updateFooter(boolean hasMore, boolean isLoadingMore) {
		// Always detached first, so repeated calls never stack footers.
		if (footer != null)
			listView.removeFooterView(footer.getView());
		// For example, with currentPage 2 and totalPages 2, no footer is shown because every page
		// is loaded.
		if (!hasMore || currentPage >= totalPages)
			return;
		if (footer == null) {
			footer = new LoadMoreFooter(this);
			footer.setOnLoadMoreListener(new FriendNewsFooterListener(this));
		}
		listView.addFooterView(footer.getView());
		// true/true shows the footer's loading state; any other call that reaches here shows the
		// load-more prompt.
		if (hasMore && isLoadingMore) {
			if (currentPage >= totalPages)
				listView.removeFooterView(footer.getView());
			footer.showLoading();
		} else {
			footer.showLoadMore();
		}

	}

	// 从网络获得好友订阅专辑的动态
	final synchronized void loadAlbumNews() {
		// A call made while loading is true is ignored; the synchronized modifier also serialises
		// the check and set.
		if (loading)
			return;
		loading = true;

		// A null networkChecker, as after onDestroy, is treated as offline.
		if (networkChecker == null || !networkChecker.isNetworkAvailable()) {
			handler.postDelayed(new FriendAlbumNewsOfflineRunnable(this), 2000);
			return;
		}

		// Advanced before the thread starts, so the first request is for page 1.
		this.currentPage += 1;

		new FriendAlbumNewsThread(this).start();

	}

	// 从网络获得好友加入圈子的动态
	final synchronized void loadGroupNews() {
		if (loading)
			return;
		loading = true;

		if (networkChecker == null || !networkChecker.isNetworkAvailable()) {
			handler.postDelayed(new FriendGroupNewsOfflineRunnable(this), 2000);
			return;
		}

		// Same paging step as loadAlbumNews; the shared currentPage works because one activity
		// only ever loads one feed type.
		this.currentPage += 1;

		new FriendGroupNewsThread(this).start();

	}

	// 从网络获得好友点赞的动态
	final synchronized void loadLikeNews() {
		if (loading)
			return;
		loading = true;

		if (networkChecker == null || !networkChecker.isNetworkAvailable()) {
			handler.postDelayed(new FriendLikeNewsOfflineRunnable(this), 2000);
			return;
		}

		// The first call raises currentPage from 0 to 1.
		this.currentPage += 1;

		new FriendLikeNewsThread(this).start();

	}

	@Override
	protected void onDestroy() {
		// Later loader calls then take the offline path. Clearing handler callbacks stops queued
		// offline runnables from running on a destroyed screen.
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
