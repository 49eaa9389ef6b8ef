/*
 * Shows a paged news list whose body area swaps between a loading view, a network-error view and a
 * no-data view while data is fetched. onCreate builds the list, its header and the adapter. It
 * then shows the loading view and calls loadData. loadData raises currentPage and starts
 * LoadNewsThread when the network is up; otherwise it schedules NewsDelayedLoadTask on the handler
 * after two seconds. updateFooter shows the load-more footer only while currentPage is below
 * totalCount, and onDestroy clears pending handler work and releases the player and image loader.
 */
package com.melrorio.galvivan.activities;

import android.app.Activity;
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
import com.melrorio.galvivan.adapters.NewsAdapter;
import com.melrorio.galvivan.data.ImageLoader;
import com.galvivan.util.AppConfig;
import com.melrorio.galvivan.utils.NetworkHelper;
import com.galvivan.customview.LoadMoreFooter;
import com.galvivan.customview.PlayerViewLinearLayout;

import java.util.ArrayList;

public class MineNewsActivity extends Activity {
	
	ListView newsList;
	NewsAdapter newsAdapter;
	
	private ImageLoader imageLoader;
	
	RelativeLayout contentLayout;
	private View loadingView;//启动加载提示界面
	private View networkErrorView;//网络错误重新加载界面
	private View noDataView;//没有找到相关数据界面
	
	/**
	 * The adapter is built over this same list in onCreate, so its rows come from whatever this
	 * list holds.
	 */
	ArrayList newsItems = new ArrayList();//动态数据集合
	ArrayList pendingItems = new ArrayList();//暂存数据集合
	private final int firstPage = 1,pageSize=200;//第一页与数据每页大小
	/**
	 * Compared with currentPage in updateFooter, so it counts pages; while it is zero,
	 * showNetworkError replaces the whole list with the error view.
	 */
	int totalCount;//获取的总页数
	/**
	 * currentPage starts at 0 and loadData raises it by one before each fetch, so it equals 1
	 * during the first fetch.
	 */
	int currentPage = 0,itemsPerPage=40,loadThreshold = 0;//当前页数
	LoadMoreFooter loadMoreFooter;
	
	Handler handler = new MineNewsHandler(this);
	/**
	 * Set by loadData to block overlapping loads; loadData itself never clears it.
	 */
	boolean loading = false;
	NetworkHelper userSession;
	private PlayerViewLinearLayout playerView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_minenews_comment);
		// Clears the global new-news flag when this screen opens.
		AppConfig.newNewsFlag = 0;
		newsList = findViewById(R.id.minenewslv);
		newsList.setOnScrollListener(scrollListener);
		playerView = findViewById(R.id.pv_minenewsmanage);
		contentLayout = findViewById(R.id.minenewssparelayout);
		((Button) findViewById(R.id.btn_minenewsback)).setOnClickListener(new NewsBackClickListener(this));
		imageLoader = new ImageLoader(this);
		userSession = new NetworkHelper(this);
		// On older Android versions headers must be added before setAdapter, so this call stays
		// ahead of it.
		addHeaderHint();
		newsAdapter = new NewsAdapter(newsItems, this,imageLoader);
		newsList.setAdapter(newsAdapter);
		// The loading view goes up before the fetch, so the list stays hidden until a result state
		// replaces it.
		showLoading();
		loadData();
		
		super.onCreate(savedInstanceState);
	}
	
	/**      
	  * 显示加载数据提示
	  */
	public void showLoading() {
		if (newsList.getVisibility() == View.VISIBLE) {
			newsList.setVisibility(View.GONE);
		}

		if (contentLayout.getVisibility() == View.GONE) {
			contentLayout.setVisibility(View.VISIBLE);
		}

		// The three state views are cached and reused, so clearing the container first keeps only
		// one of them in it at a time.
		contentLayout.removeAllViews();

		// Inflated once and cached; with a null parent the inflated root gets no layout params, so
		// they are set here to fill and center it in contentLayout.
		if (loadingView == null) {
			loadingView = LayoutInflater.from(this).inflate(R.layout.public_startloading,
					null);

			RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
							android.view.ViewGroup.LayoutParams.FILL_PARENT);
			itemParams.addRule(RelativeLayout.CENTER_IN_PARENT,
					RelativeLayout.CENTER_IN_PARENT);
			loadingView.setLayoutParams(itemParams);
		}

		contentLayout.addView(loadingView);
	}
	
	/**      
	  * 显示网络错误提示
	  */
	public void showNetworkError() {
		// Once pages are counted the list stays visible and only the footer returns to its normal
		// state; otherwise the footer is dropped and the error view replaces the list.
		if ((this.totalCount>0)) {
			this.loadMoreFooter.showNormalState();
		} else {
			updateFooter(false, false);
			
			if (newsList.getVisibility() == View.VISIBLE) {
				newsList.setVisibility(View.GONE);
			}

			if (contentLayout.getVisibility() == View.GONE) {
				contentLayout.setVisibility(View.VISIBLE);
			}

			contentLayout.removeAllViews();

			if (networkErrorView == null) {
				networkErrorView = LayoutInflater.from(this).inflate(
						R.layout.mr_networkerror, null);

				Button btnRetry = networkErrorView
						.findViewById(R.id.btn_network);
				btnRetry.setOnClickListener(new NewsRetryClickListener(this));

				RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
								android.view.ViewGroup.LayoutParams.FILL_PARENT);
				itemParams.addRule(RelativeLayout.CENTER_IN_PARENT,
						RelativeLayout.CENTER_IN_PARENT);
				networkErrorView.setLayoutParams(itemParams);
			}

			contentLayout.addView(networkErrorView);
		}
	}
	
	/**      
	  * 给列表头部添加说明界面
	  */
	private void addHeaderHint() {
		View headHint = LayoutInflater.from(this).inflate(R.layout.assist_minenews_headhint,
				null);
		this.newsList.addHeaderView(headHint);
	}
	
	/**      
	  * 显示无数据提示
	  */
	public void showNoData() {
		if (newsList.getVisibility() == View.VISIBLE) {
			newsList.setVisibility(View.GONE);
		}

		if (contentLayout.getVisibility() == View.GONE) {
			contentLayout.setVisibility(View.VISIBLE);
		}

		contentLayout.removeAllViews();

		if (noDataView == null) {
			noDataView = LayoutInflater.from(this).inflate(R.layout.mr_public_nodata,
					null);

			TextView msgText = noDataView
					.findViewById(R.id.tv_msgtext);
			msgText.setText("没有找到相关数据！");
			
			RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
							android.view.ViewGroup.LayoutParams.FILL_PARENT);
			itemParams.addRule(RelativeLayout.CENTER_IN_PARENT,
					RelativeLayout.CENTER_IN_PARENT);
			noDataView.setLayoutParams(itemParams);
		}

		contentLayout.addView(noDataView);
	}
	
	/**
	 * 更新列表底部的加载更多视图
	 */
	public void updateFooter(boolean hasMore, boolean isEnable) {
		// Detaching the old footer first keeps the addFooterView call below from stacking
		// duplicates.
		if (this.loadMoreFooter != null) {
			this.newsList.removeFooterView(this.loadMoreFooter.getView());
		}

		// Example: hasMore true, currentPage 2 and totalCount 5 add the footer, in its loading
		// state if isEnable is true and its normal state otherwise; at currentPage 5 no footer is
		// added.
		if (hasMore&&(currentPage<totalCount)) {
			if (this.loadMoreFooter == null) {
				this.loadMoreFooter = new LoadMoreFooter(MineNewsActivity.this);
				this.loadMoreFooter
						.setOnFooterClickListener(new FooterClickListener(this));
			}
			newsList.addFooterView(loadMoreFooter.getView());

			if (hasMore && isEnable) {
				if (currentPage>=totalCount) {//数据已经全部加载完毕
					newsList.removeFooterView(loadMoreFooter.getView());
				}
				loadMoreFooter.showLoadingState();
			} else {
				loadMoreFooter.showNormalState();
			}
		}
	}
	
	AbsListView.OnScrollListener scrollListener = new NewsScrollListener(this);
	
	/**
	 * 线程方式加载数据
	 */
	final void loadData() {
		// The flag is set before either branch, so calls made while it stays true do nothing.
		if (!this.loading) {
			this.loading = true;
			if ((userSession!=null)&&userSession.isNetworkAvailable()) {
				// 每一次需要更新currentPage
				currentPage++;
				LoadNewsThread loadNewsThread = new LoadNewsThread(this);
				loadNewsThread.start();
			} else {
				// No network: NewsDelayedLoadTask is scheduled after 2000 ms, and currentPage is
				// not advanced in this branch.
				handler.postDelayed(new NewsDelayedLoadTask(this), 2000);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Drops pending delayed tasks and messages so none of them run against the destroyed
		// activity.
		handler.removeCallbacksAndMessages(null);
		if (playerView!=null) {
			playerView.release();
		}
		if (imageLoader!=null) {
			imageLoader.release();
		}
		super.onDestroy();
	}

}
