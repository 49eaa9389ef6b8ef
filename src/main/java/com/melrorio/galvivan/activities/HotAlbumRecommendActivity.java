/*
 * Shows the hot recommended albums in one unpaged list backed by `albums` through
 * AlbumListAdapter. onCreate shows the loading placeholder and calls loadHotAlbums, which starts
 * HotAlbumLoadThread when online or posts HotAlbumOfflineRunnable to handler after 2 seconds.
 * showLoading, showNetworkError and showNoAlbum each hide the list and put a single placeholder
 * into `container`. An album-detail result with request code 205 either removes the tapped album,
 * when it comes back flagged deleted, or copies its subscription, play-count and title changes
 * into the row.
 */
package com.melrorio.galvivan.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.melrorio.galvivan.adapters.AlbumListAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.entity.Album;
import com.melrorio.galvivan.data.ImageLoader;
import com.melrorio.galvivan.utils.NetworkHelper;

import java.util.ArrayList;

/**
 * 这个类实现了热门推荐的专辑信息的显示，使用了适配器实现
 */
public class HotAlbumRecommendActivity extends Activity implements View.OnClickListener {

	// 保存专辑的集合
	ArrayList<Album> albums = new ArrayList<Album>();

	final int firstPage = 1;
	// List的适配器成员
	AlbumListAdapter adapter;
	// 用于显示加载、断网、无数据界面的容器
	RelativeLayout container;
	private View networkErrorView;
	private View noAlbumView;
	private View loadingView;
	ListView listView;
	// 返回按钮
	private Button backButton;
	/**
	 * Only results with this request code are applied in onActivityResult.
	 */
	private final int requestCodeAlbum = 205;
	// 获取网络状态的帮助类
	NetworkHelper networkChecker = new NetworkHelper(this);
	// 用于图片加载的帮助类
	private ImageLoader helper;
	// 当前点击的专辑在列表中的位置
	int selectedIndex = -1;

	/**
	 * Handles the delayed offline runnable; its queue is cleared in onDestroy.
	 */
	Handler handler = new HotAlbumHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.hotalbumrecommend_main);
		// 初始化图片加载帮助类实例
		helper = new ImageLoader(this);
		listView = findViewById(R.id.hotalbumrecommendalbumlv);
		container = findViewById(R.id.hotalbumrecommendsparelayout);
		backButton = findViewById(R.id.btn_hotalbumrecommendback);
		backButton.setOnClickListener(this);
		// 在setAdapter之前添加一个临时header，之后再移除
		TextView emptyHeader = new TextView(this);
		listView.addHeaderView(emptyHeader);
		// 初始化适配器并设置适配器
		adapter = new AlbumListAdapter(albums, this, helper, AppApplication.currentUser.getUserId(), networkChecker,
				handler);
		listView.setAdapter(adapter);
		// The temporary header forces the header/footer-aware adapter wrapping, even though this
		// screen adds no footer.
		listView.removeHeaderView(emptyHeader);
		// 网络加载热门专辑
		showLoading();
		loadHotAlbums();
		super.onCreate(savedInstanceState);

	}

	// 开始加载虚拟界面
	public void showLoading() {
		if (listView.getVisibility() == View.VISIBLE) {
			listView.setVisibility(View.GONE);
		}
		if (container.getVisibility() == View.GONE) {
			container.setVisibility(View.VISIBLE);
		}
		// Placeholders are inflated once and reused, so the container is emptied before each add;
		// a view cannot be added while it still has a parent.
		container.removeAllViews();
		if (loadingView == null) {
			loadingView = LayoutInflater.from(this).inflate(R.layout.public_startloading, null);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
			loadingView.setLayoutParams(params);
		}
		container.addView(loadingView);
	}

	// 断网的时候显示网络连接虚拟界面
	public void showNetworkError() {
		if (listView.getVisibility() == View.VISIBLE) {
			listView.setVisibility(View.GONE);
		}

		if (container.getVisibility() == View.GONE) {
			container.setVisibility(View.VISIBLE);
		}
		// Unlike the paged screens, the error view always replaces the list, because nothing is
		// kept on screen here.
		container.removeAllViews();
		if (networkErrorView == null) {
			networkErrorView = LayoutInflater.from(this).inflate(R.layout.mr_networkerror, null);
			((Button) networkErrorView.findViewById(R.id.btn_network)).setOnClickListener(new HotAlbumRetryListener(this));
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
			networkErrorView.setLayoutParams(params);
		}

		container.addView(networkErrorView);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == requestCodeAlbum && data != null) {
			Album album = (Album) data.getSerializableExtra("album");
			// Ignores results when no row was tapped, when the list is empty, or when the returned
			// album's id differs from the row at selectedIndex.
			if (selectedIndex == -1 || album == null || albums.isEmpty()
					|| album.getId() != albums.get(selectedIndex).getId())
				return;
			// A delete state of 1 drops the row; any other value refreshes the copied fields
			// instead.
			if (album.getDeleteState() == 1) {
				this.albums.remove(selectedIndex);
				adapter.notifyDataSetChanged();
			} else {
				this.albums.get(selectedIndex).setSubscribeState(album.getSubscribeState());
				this.albums.get(selectedIndex).setSubscribeCount(album.getSubscribeCount());
				// The row's count field takes the play count from the returned album.
				this.albums.get(selectedIndex).setCount(album.getPlayCount());
				this.albums.get(selectedIndex).setTitle(album.getTitle());

				adapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 显示没有专辑信息
	public void showNoAlbum() {
		if (listView.getVisibility() == View.VISIBLE) {
			listView.setVisibility(View.GONE);
		}
		if (container.getVisibility() == View.GONE) {
			container.setVisibility(View.VISIBLE);
		}
		container.removeAllViews();
		if (noAlbumView == null) {
			// Uses an album-specific empty layout with its own hint text view, rather than the
			// generic no-data layout.
			noAlbumView = LayoutInflater.from(this).inflate(R.layout.mr_noalbum_userpager, null);
			TextView tv = noAlbumView.findViewById(R.id.tv_notalbumhint);
			tv.setText("暂时没有热门专辑推荐,请持续关注！");
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
			noAlbumView.setLayoutParams(params);
		}
		container.addView(noAlbumView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 返回按钮
		case R.id.btn_hotalbumrecommendback:
			this.finish();
			break;
		default:
			break;

		}

	}

	// 加载热门专辑，无网络时延迟2秒后处理
	final void loadHotAlbums() {

		// There is no loading flag or page counter here. A null networkChecker, as after
		// onDestroy, falls to the offline branch.
		if (networkChecker != null && networkChecker.isNetworkAvailable()) {
			new HotAlbumLoadThread(this).start();
		} else {
			handler.postDelayed(new HotAlbumOfflineRunnable(this), 2000);
		}

	}

	@Override
	protected void onDestroy() {
		// Nulling the checker sends any later load down the offline path, and removing callbacks
		// stops a queued offline runnable from running after the screen is destroyed.
		networkChecker = null;
		handler.removeCallbacksAndMessages(null);
		if (helper != null) {
			helper.clearCache();
		}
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
