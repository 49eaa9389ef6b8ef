/*
 * Shows a user's audio as two switchable pages, published and synced, each a fragment given only
 * the user's id. onCreate also builds a list with an AudioListAdapter3, a load-more footer and the
 * spareLayout screens, which follow the same steps as the album list: screens are swapped into
 * spareLayout while the list is hidden, updateFooter drives the footer from loadedCount and
 * totalCount, and loadAudios starts AudioFirstLoadThread or retries after two seconds. onClick
 * switches pages by showing one fragment and hiding the other.
 */
package com.galvivan.activities.my;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.adapter.AudioListAdapter3;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.Users;
import com.galvivan.customview.LoadMoreFooter;
import com.galvivan.customview.PlayerViewLinearLayout;
import com.galvivan.entity.UserInfo;
import com.galvivan.library.util.NetworkUtil2;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.util.NetWorkManager;

import java.util.ArrayList;

/**
 * Paged audio list of the user passed as "user". While nothing can be listed, a loading,
 * network-error or no-data screen in spareLayout takes the list's place.
 */
public class AudioListActivity extends FragmentActivity implements View.OnClickListener {
	ListView audioListView;
	RelativeLayout spareLayout;
	private ImageLoader helper;
	private View loadingView, networkErrorView, noDataView;
	LoadMoreFooter footerView;
	NetWorkManager networkChecker = new NetWorkManager(this);

	AudioListAdapter3 adapter;
	/**
	 * Cast from the "user" extra; onCreate passes its id to both pages.
	 */
	Users user;
	// 列表显示数据
	ArrayList audios = new ArrayList();
	ArrayList pendingAudios = new ArrayList();

	private PlayerViewLinearLayout playerView;
	/**
	 * Both pages are added once in onCreate and swapped by onClick, so only one is visible at a
	 * time.
	 */
	private PublishedAudioFragment publishedPage;// 已发布
	private SyncedAudioFragment syncedPage;// 已同步
	private final int MSG_LOAD = 1;// handler更新ui
	private final int REQUEST_PAGE = 200;// 分页查询
	private final int REQUEST_DETAIL = 201;// 查看详情
	private final int REQUEST_AUDIO = 203;// 声音详情返回标识

	/** 总共加载的数量 **/
	int loadedCount = 0 ;
	int pageSize = 40;// 当前加载量
	int offset = 0;// 偏移
	/**
	 * Zero until a load reports a total; notNetWorkView uses zero to choose the full-screen error
	 * over the footer retry.
	 */
	int totalCount;

	/** 从头开始加载 **/
	boolean loading = false;

	/**
	 * loadAudios posts its delayed retry here, and onDestroy clears everything queued on it.
	 */
	Handler handler = new AudioMessageHandler(this);
	AbsListView.OnScrollListener scrollListener = new AudioScrollListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.audiolist_main);
		user = (Users) getIntent().getSerializableExtra("user");
		helper = ImageLoader.getInstance();
		spareLayout = findViewById(R.id.audiolistsparelayout);
		audioListView = findViewById(R.id.lv_audiolist);

		audioListView.setOnScrollListener(scrollListener);

		Button back = findViewById(R.id.btn_audiolistback);
		back.setOnClickListener(this);

		AppApplication app = (AppApplication) getApplication();
		playerView = findViewById(R.id.pv_audiolist);

		// Unlike the album list, this empty header is never removed, so it stays in the list.
		View header = new View(this);
		// header added before setAdapter so footers can be added later
		audioListView.addHeaderView(header);
		adapter = new AudioListAdapter3(audios, this);
		audioListView.setAdapter(adapter);
		// The published and synced pages below list the voices: this older list is neither
		// loaded nor shown here.

		super.onCreate(savedInstanceState);

		// The published and synced pages of the user's audio, switched by their words.
		UserInfo owner = new UserInfo();
		owner.setUserId(user.getUserId());
		Bundle args = new Bundle();
		args.putSerializable("user", owner);
		publishedPage = new PublishedAudioFragment();
		publishedPage.setArguments(args);
		syncedPage = new SyncedAudioFragment();
		syncedPage.setArguments(args);
		// Both fragments go into the same container and the synced one is hidden in the same
		// commit, so the published page shows first, matching the label selected just below.
		getSupportFragmentManager().beginTransaction().add(R.id.fl_audiopages, publishedPage)
				.add(R.id.fl_audiopages, syncedPage).hide(syncedPage).commit();
		findViewById(R.id.tv_publishedpage).setOnClickListener(this);
		findViewById(R.id.tv_publishedpage).setSelected(true);
		findViewById(R.id.tv_syncedpage).setOnClickListener(this);
	}

	/**
	 * Both page labels share one branch: published is true only for the published label, and it
	 * sets the selected state of both labels and shows the matching fragment while hiding the
	 * other. For example, tapping the synced label deselects published, selects synced and hides
	 * publishedPage.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_audiolistback:
			finish();
			break;
		case R.id.tv_publishedpage:
		case R.id.tv_syncedpage:
			boolean published = v.getId() == R.id.tv_publishedpage;
			findViewById(R.id.tv_publishedpage).setSelected(published);
			findViewById(R.id.tv_syncedpage).setSelected(!published);
			getSupportFragmentManager().beginTransaction().show(published ? publishedPage : syncedPage)
					.hide(published ? syncedPage : publishedPage).commit();
			break;
		}
	}

	/**
	 * 设置加载界面
	 */
	public void startLoadingView() {
		// Hides the list and puts the loading screen, inflated once and reused, into spareLayout;
		// removeAllViews first detaches any earlier screen so the reused view never has two
		// parents.
		if (audioListView.getVisibility() == View.VISIBLE) {
			audioListView.setVisibility(View.GONE);
		}

		if (spareLayout.getVisibility() == View.GONE) {
			spareLayout.setVisibility(View.VISIBLE);
		}
		spareLayout.removeAllViews();

		if (loadingView == null) {
			loadingView = LayoutInflater.from(this).inflate(R.layout.public_startloading, null);
			RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			layout.addRule(RelativeLayout.CENTER_IN_PARENT,
					RelativeLayout.CENTER_IN_PARENT);
			loadingView.setLayoutParams(layout);
		}
		// 添加loading 到 spareLayout
		spareLayout.addView(loadingView);
	}

	/**
	 * 网络未连接界面
	 */
	public void notNetWorkView() {

		// With a known total the list stays and only the footer turns to retry; with none the
		// footer is dropped and the network-error screen, whose button gets an
		// AudioNetworkRetryListener on first inflation, fills spareLayout.
		if (totalCount > 0) {
			footerView.showRetry();
		} else {
			this.updateFooter(false, false);
			if (audioListView.getVisibility() == View.VISIBLE) {
				audioListView.setVisibility(View.GONE);
			}
			if (spareLayout.getVisibility() == View.GONE) {
				spareLayout.setVisibility(View.VISIBLE);
			}

			spareLayout.removeAllViews();
			if (networkErrorView == null) {
				networkErrorView = LayoutInflater.from(this).inflate(R.layout.mr_networkerror, null);
				Button btn_network = networkErrorView.findViewById(R.id.btn_network);
				btn_network.setOnClickListener(new AudioNetworkRetryListener(this));

				android.widget.RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				layout.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
				networkErrorView.setLayoutParams(layout);
			}
			spareLayout.addView(networkErrorView);
		}

	}

	/**
	 * 没有数据界面
	 */
	public void setNoDataView() {
		// Swaps in the no-data screen the same way; its message text is set only on first
		// inflation.
		if (audioListView.getVisibility() == View.VISIBLE) {
			audioListView.setVisibility(View.GONE);
		}
		if (spareLayout.getVisibility() == View.GONE) {
			spareLayout.setVisibility(View.VISIBLE);
		}
		spareLayout.removeAllViews();

		if (noDataView == null) {
			noDataView = LayoutInflater.from(this).inflate(R.layout.mr_public_nodata, null);
			TextView msgText = noDataView.findViewById(R.id.tv_msgtext);
			msgText.setText("没有找到相关数据！");
			android.widget.RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			layout.addRule(RelativeLayout.CENTER_IN_PARENT,
					RelativeLayout.CENTER_IN_PARENT);
			noDataView.setLayoutParams(layout);
		}
		spareLayout.addView(noDataView);
	}

	/**
	 * @param hasMore
	 * @param success
	 * @category 更新加载按钮
	 */
	public void updateFooter(boolean hasMore, boolean success) {
		// Removes the footer, then re-adds it only while hasMore is true and loadedCount <
		// totalCount. For example with loadedCount 80 and totalCount 80 it stays off even when
		// hasMore is true. When re-added, success shows loading and failure shows retry; the
		// footer and its AudioFooterLoadListener are made on first need.
		if (this.footerView != null) {
			audioListView.removeFooterView(this.footerView.getView());
		}
		if (hasMore && loadedCount < totalCount) {
			if (this.footerView == null) {
				footerView = new LoadMoreFooter(this);
				footerView.setOnRetryListener(new AudioFooterLoadListener(this));
			}
			audioListView.addFooterView(footerView.getView());
			if (hasMore && success) {
				if (loadedCount >= totalCount) {
					audioListView.removeFooterView(footerView.getView());
				}
				footerView.showLoading();
			} else {
				// 加载错误，需要继续加载
				footerView.showRetry();
			}
		}
	}

	/**
	 * @category 首次加载声音列表
	 */
	final synchronized void loadAudios() {
		// synchronized and the loading flag admit one start at a time, and the flag is not cleared
		// here. With a network it raises loadedCount and starts AudioFirstLoadThread; without one,
		// or once onDestroy has nulled networkChecker, it posts AudioDelayedLoadTask to run after
		// 2000 ms.
		if (!loading) {
			loading = true;
			if (networkChecker != null
					&& NetworkUtil2.isNetworkAvailable(this)) {
				loadedCount++;
				AudioFirstLoadThread albumLoadThread = new AudioFirstLoadThread(this);
				albumLoadThread.start();
			} else {
				handler.postDelayed(new AudioDelayedLoadTask(this), 2000);
			}
		}
	}

	@Override
	protected void onDestroy() {
		networkChecker = null;
		// Drops every pending message and posted task, including a delayed AudioDelayedLoadTask,
		// so none of them runs against the destroyed activity.
		handler.removeCallbacksAndMessages(null);

		if (helper != null) {
			helper.clearMemoryCache();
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
