/*
 * Shows audio search results for one keyword as a paged list and opens the player for a tapped
 * item. AudioSearchPresenterImpl receives this fragment as its MapPageView. showMap appends each
 * page and records currentPage and pageCount, while the other view callbacks switch the
 * EasyLayerFrameLayout between loading, error and no-data layers. Scrolling to the footer requests
 * the next page, and setKeyword restarts from an empty list. The fragment stays registered on the
 * default EventBus from onCreateView until onDestroy, and each AudioUpdateEvent redraws the rows.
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
import com.galvivan.entity.AudioUpdateEvent;
import com.galvivan.entity.AudioItem;
import com.galvivan.activities.AudioPlayActivity;
import com.galvivan.adapter.HeartStationAdapter;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.customview.LoadMoreFooter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.activity.MapActions;
import com.galvivan.presenters.search.AudioSearchPresenterImpl;
import com.galvivan.util.ModelFactory;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Map;

public class SearchAudioFragment extends Fragment implements AdapterView.OnItemClickListener, MapActions.MapPageView {

	private View rootView;
	private ListView listView; 
	private HeartStationAdapter adapter;
	private LoadMoreFooter footerView;
	private EasyLayerFrameLayout loadingView;
	private ArrayList<AudioItem> audioList = new ArrayList<AudioItem>();
	private MapActions.MapPageUpdater presenter;
	private int currentPage = 0;
	private long pageCount = 0;
	private String keyword;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// A recreated view first drops the previous registration and presenter; the last
		// registration stays paired with the b(this) call in onDestroy.
		if (presenter != null) {
			presenter.detach();
			EventBus.getDefault().unregister(this);
			// Paging state and the footer are reset along with the list because the new view gets
			// a fresh ListView and adapter.
			audioList.clear();
			currentPage = 0;
			pageCount = 0;
			footerView = null;
		}
		EventBus.getDefault().register(this);

		rootView = inflater.inflate(R.layout.layout_search_list, null);
		listView = rootView.findViewById(R.id.lv_searchlist);
		loadingView = rootView.findViewById(R.id.easy_layout);
		loadingView.setNetWorkErrorView(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.updateFlags(keyword,false,true);
			}
		});

		// A throwaway header is added before setAdapter and removed after it, so updateFooter can
		// still attach a footer after the adapter is set.
		View headerView = new View(rootView.getContext());
		listView.addHeaderView(headerView);
		adapter = new HeartStationAdapter(rootView.getContext(), audioList);
		listView.setAdapter(adapter);
		listView.removeHeaderView(headerView);

		listView.setOnScrollListener(scrollListener);
		listView.setDividerHeight(20);
		listView.setOnItemClickListener(this);

		keyword = getArguments().getString("keywords");
		presenter = new AudioSearchPresenterImpl(this,ModelFactory.createSearchAudioModel(rootView.getContext()));
		// The first load uses flags (false, true); keyword changes use (true, true) and further
		// pages use (false, false).
		presenter.updateFlags(keyword,false,true);

		return rootView;
	}

	@Override
	public void onDestroy() {
		presenter.detach();
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
							long id) {

		// Positions at or past the item count are the load-more footer, so taps on them are
		// ignored.
		if (position >= audioList.size()) {
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("audio", audioList.get(position));
		ArrayList<AudioItem> playList = new ArrayList<AudioItem>();
		// An item whose source is "SearchAudioFragment" is played alone. Any other item is passed
		// with the whole loaded list as its play list.
		if (!"SearchAudioFragment".equals(audioList.get(position).getSource())) {
			playList.addAll(audioList);
		}else {
			playList.add(audioList.get(position));
		}

		intent.putExtra("playList", playList);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(rootView.getContext(), AudioPlayActivity.class);
		startActivity(intent);

	}

	/**
	 * Searches again only when the key differs or the list is empty. It resets currentPage and
	 * pageCount to 0 and clears the list, then asks the presenter with flags (true, true); a null
	 * key does nothing.
	 */
	public void setKeyword(String key){
		if (key != null) {
			if (!key.equals(keyword) || audioList.isEmpty()) {
				updateFooter(false, false);
				audioList.clear();
				currentPage = 0;
				pageCount = 0;
				adapter.notifyDataSetChanged();
				keyword = key;
				presenter.updateFlags(keyword, true, true);
			}
		}
	}

	/**
	 * Any attached footer is removed first and re-added only while currentPage < pageCount. It
	 * shows loading when retry is true and the retry button otherwise; its retry click requests
	 * the next page.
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
						presenter.updateFlags(keyword, false, false);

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
	 * The Universal Image Loader listener is built with pauseOnScroll true and pauseOnFling false.
	 * The onScrollStateChanged here loads the next page when scrolling stops with the footer
	 * visible last, or toasts that there is no more data.
	 */
	PauseOnScrollListener scrollListener = new PauseOnScrollListener(ImageLoader.getInstance(),true,false) {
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
							presenter.updateFlags(keyword, false, false);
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
			// Last visible position minus one more, so it matches adapter.getCount() - 1 when the
			// footer row is the last one visible.
			lastVisibleItem = firstVisibleItem + visibleItemCount -1 -1;
		}
	};

	@Override
	public void attach() {
		loadingView.showLoadingView();
	}

	@Override
	public void showLoading() {
		// A failure with pages loaded only turns the footer to retry. With pageCount 0, the footer
		// is dropped and the full-screen network error, whose click repeats the first request,
		// appears.
		if (pageCount > 0) {
			footerView.showRetry();
		}else {
			updateFooter(false,false);
			loadingView.showNetworkErrorView(); //网络连接失败
		}
	}

	@Override
	public void hideLoading() {
		loadingView.configureNoDataView(R.drawable.icon_search_nodata, "啊勒，无搜索结果？换个关键字试试");
		loadingView.showNoDataView();
	}

	@Override
	public void showProgress() {
		// Only redraws the current rows; paging state is unchanged.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void detach() {
		loadingView.showGetDataErrorView();
	}

	@Override
	public void showToast(String msg) {
		if (msg != null && msg.length() > 0) {
			ToastUtil.show(getActivity(), msg);
		}
	}

	@Override
	public void showMap(Map<String, Object> map) {
		loadingView.showContent();
		// page and page_count are both read through their string form, so any numeric type is
		// accepted. The list is appended to earlier pages, and the footer updates only when the
		// total is non-empty.
		currentPage = Integer.parseInt(map.get("page").toString());
		pageCount = Long.parseLong(map.get("page_count").toString());
		ArrayList<AudioItem> list = (ArrayList<AudioItem>) map.get("list");
		audioList.addAll(list);
		if (audioList.size() != 0) {
			adapter.notifyDataSetChanged();
			updateFooter(true, true);
		}
	}

	/**
	 * EventBus calls onEventMainThread methods on the main thread for each posted event of the
	 * parameter type, so the adapter can be notified directly.
	 */
	public void onEventMainThread(AudioUpdateEvent event) {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

}
