/*
 * Shows album search results for one keyword as a paged list inside the search screen.
 * onCreateView builds an AlbumSearchPresenterImpl and hands it this fragment as its MapView and
 * SubscribeCallback. show(map) appends each page and records currentPage and pageCount. attach,
 * showLoading, hideLoading and detach switch the EasyLayerFrameLayout between loading, error and
 * no-data layers. Scrolling to the footer asks for the next page until currentPage reaches
 * pageCount, setKeyword restarts from an empty list, and an album returned from its detail screen
 * updates that row's audio count.
 */
package com.galvivan.activities.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melrorio.galvivan.R;
import com.galvivan.entity.Album;
import com.galvivan.activities.album.AlbumDetailActivity;
import com.galvivan.activities.album.PayAlbumDetailActivity;
import com.galvivan.adapter.AlbumAdapter;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.customview.LoadMoreFooter;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.activity.MapCallbacks;
import com.galvivan.presenters.activity.SubscribeCallback;
import com.galvivan.presenters.search.AlbumSearchPresenterImpl;
import com.galvivan.util.ModelFactory;

import java.util.ArrayList;
import java.util.Map;

public class SearchAlbumFragment extends Fragment implements AdapterView.OnItemClickListener, MapCallbacks.MapView,SubscribeCallback {

	private View rootView;
	private ListView listView;
	private AlbumAdapter adapter;
	private LoadMoreFooter footerView;
	private EasyLayerFrameLayout emptyLayout;
	/**
	 * Passed to AlbumAdapter in onCreateView; show(map) appends each page here before notifying
	 * the adapter.
	 */
	private ArrayList<Album> albums = new ArrayList<Album>();
	private MapCallbacks.MapUpdater presenter;
	/**
	 * Last page number from show(map) and the total page count; updateFooter and the scroll
	 * listener compare them, and pageCount 0 makes showLoading treat a failure as a first-load
	 * failure.
	 */
	private int currentPage = 0;
	private long pageCount = 0;
	private String keyword;
	/**
	 * Row index of the album opened by onItemClick, or -1 before any is opened; onActivityResult
	 * uses it to find the row to update.
	 */
	private int selectedIndex = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.layout_search_list, null);
		listView = rootView.findViewById(R.id.lv_searchlist);
		emptyLayout = rootView.findViewById(R.id.easy_layout);
		// Tapping the full-screen network error repeats the first request with the same flags as
		// the initial load.
		emptyLayout.setNetWorkErrorView(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.updateWithFlags(keyword, false, true);
			}
		});

		// A throwaway header is added before setAdapter and removed after it, so the list keeps an
		// adapter wrapper that accepts the footer updateFooter adds later.
		View headerView = new View(rootView.getContext());
		presenter = new AlbumSearchPresenterImpl(this,ModelFactory.createSearchAlbumModel(rootView.getContext()),this,rootView.getContext());
		adapter = new AlbumAdapter(albums,presenter,rootView.getContext(),false);
		listView.addHeaderView(headerView);
		listView.setDividerHeight(0);
		listView.setAdapter(adapter);
		listView.removeHeaderView(headerView);

		listView.setOnScrollListener(scrollListener);
		listView.setOnItemClickListener(SearchAlbumFragment.this);

		// The keyword comes from the "keywords" argument that SearchMainActivity.switchTab puts in
		// the bundle.
		keyword = getArguments().getString("keywords");
		presenter.bind(adapter);
		// The first load uses flags (false, true); keyword changes use (true, true) and further
		// pages use (false, false).
		presenter.updateWithFlags(keyword,false,true);

		return rootView;
	}

	@Override
	public void onDestroy() {
		presenter.detach();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
							long id) {
		// Positions at or past the album count belong to the load-more footer, so taps on them are
		// ignored.
		if (position >= albums.size()) {
			return;
		}
		selectedIndex = position;
		Intent intent = new Intent();
		// payType 2 opens the paid-album detail screen; any other value opens the regular detail
		// screen with FLAG_ACTIVITY_CLEAR_TOP.
		if (albums.get(selectedIndex).getPayType() == 2) {
			intent.setClass(rootView.getContext(), PayAlbumDetailActivity.class);
			intent.putExtra("album", albums.get(selectedIndex));
		}else {
			intent.putExtra("album", albums.get(selectedIndex));
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(rootView.getContext(), AlbumDetailActivity.class);
		}

		// onActivityResult checks request code 205 to recognise the returning detail screen.
		startActivityForResult(intent, 205);
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent data) {
		// Only results for request 205 that carry data are handled. The returned album must have
		// the id of the remembered row; otherwise nothing changes and super is not called.
		if (data != null && requestCode == 205) {
			if (adapter != null) {
				Album album = (Album) data.getSerializableExtra("album");
				if (selectedIndex == -1 || album == null || albums.isEmpty()
						|| album.getId() != albums.get(selectedIndex).getId()) {
					return;
				}
				// Only the audio count is copied from the returned album into the existing row
				// object, then the list redraws.
				albums.get(selectedIndex).setAudioCount(album.getAudioCount());
				adapter.notifyDataSetChanged();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Restarts the search when the key differs or nothing is loaded yet: it removes the footer,
	 * resets pageCount and the list, and asks the presenter with flags (true, true). A null key,
	 * or the same key with rows present, does nothing.
	 */
	public void setKeyword(String key){
		if (key != null) {
			if (!key.equals(keyword) || albums.isEmpty()) {
				updateFooter(false, false);
				pageCount = 0;
				albums.clear();
				adapter.notifyDataSetChanged();
				keyword = key;
				presenter.updateWithFlags(keyword, true, true);
			}
		}
	}

	/**
	 * Any attached footer is removed first, and one is added back only when available is true and
	 * currentPage < pageCount. Example: after page 1 of 3 with retry true, the footer shows
	 * loading; after page 3 of 3, no footer is added. The footer view is created once and reused.
	 */
	public void updateFooter(boolean available,boolean retry) {
		if (footerView != null) {
			listView.removeFooterView(footerView.getView());
		}
		//currentPage >= pageCount 表示没有更多数据,pageCount = 0;表示查询数据出错或者首次查询
		if (available && currentPage < pageCount) {
			if (footerView == null) {
				footerView = new LoadMoreFooter(rootView.getContext());
				footerView.setOnRetryListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						footerView.showLoading();
						presenter.updateWithFlags(keyword, false, false);

					}
				});
			}
			listView.addFooterView(footerView.getView());
			if (available &&  retry) {
				if (currentPage >= pageCount) {
					listView.removeFooterView(footerView.getView());
				}
				footerView.showLoading();
			}else {
				footerView.showRetry();
			}
		}
	}

	/**
	 * When scrolling stops with the footer as the last visible row, the next page is requested. If
	 * currentPage has already reached pageCount, it shows a no-more-data toast and removes the
	 * footer instead.
	 */
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		private int lastVisibleItem;
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					if (lastVisibleItem == adapter.getCount() - 1) {
						footerView.showLoading();
						if (currentPage >= pageCount) {
							showToast("没有更多数据了");
							updateFooter(false, false);
						} else {
							presenter.updateWithFlags(keyword, false, false);
						}
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
							 int totalItemCount) {
			// Last visible position minus one more, so it equals adapter.getCount() - 1 when the
			// row after the last album is visible. Example: 10 albums with the footer at position
			// 10, first 5 and 6 visible: 5 + 6 - 2 = 9 = 10 - 1.
			lastVisibleItem = firstVisibleItem + visibleItemCount -1 -1;
		}
	};

	@Override
	public void attach() {
		emptyLayout.showLoadingView();
	}

	@Override
	public void showLoading() {
		// A failure with pages already loaded only turns the footer to retry. With pageCount 0,
		// the footer is dropped and the full-screen network error appears.
		if (pageCount > 0) {
			footerView.showRetry();
		}else {
			updateFooter(false,false);
			emptyLayout.showNetworkErrorView(); //网络连接失败
		}
	}

	@Override
	public void hideLoading() {
		emptyLayout.configureNoDataView(R.drawable.icon_search_nodata, "啊勒，无搜索结果？换个关键字试试");
		emptyLayout.showNoDataView();
	}

	@Override
	public void detach() {
		emptyLayout.showGetDataErrorView();
	}

	@Override
	public void showToast(String msg) {
		if (msg != null && msg.length() > 0) {
			ToastUtil.show(getActivity(), msg);
		}
	}

	@Override
	public void show(Map<String, Object> map) {
		emptyLayout.showContent();
		// page must be stored as an Integer for this cast, while page_count may be any value whose
		// string form parses as a long.
		currentPage = (int) map.get("page");
		pageCount = Long.parseLong(map.get("page_count").toString());
		// Pages are appended to earlier ones. The adapter and footer update only when the
		// accumulated list is non-empty, so an empty first page leaves the content layer over an
		// empty list.
		ArrayList<Album> list = (ArrayList<Album>) map.get("list");
		albums.addAll(list);
		if (albums.size() != 0) {
			adapter.notifyDataSetChanged();
			updateFooter(true, true);
		}
	}

	@Override
	public void getSubscribeData(int code, String msg) {

	}

}
