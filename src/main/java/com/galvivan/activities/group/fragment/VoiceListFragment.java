/*
 * Shows a paged feed of audio and live items with pull-to-refresh and scroll-to-load-more, and
 * opens the player or the live screen on tap. RecordPresenter loads pages with this fragment as
 * ResultListener. onLoaded stages each page in newVoiceList and then copies it into voiceList, the
 * list the adapter shows, while onError picks an error view and rolls page back. The page,
 * isRefreshing and showingEmpty fields are shared between listeners, callbacks and onResume.
 * initViews must run before initListeners, which starts the first load, because initViews creates
 * the presenter and lists and registers with EventBus.
 */
package com.galvivan.activities.group.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.melrorio.galvivan.R;
import de.greenrobot.event.EventBus;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.AudioUpdateEvent;
import com.galvivan.entity.FeedPage;
import com.galvivan.entity.LiveInfo;
import com.galvivan.entity.UpdateFlagEvent;
import com.galvivan.activities.AudioPlayActivity;
import com.galvivan.activities.live.LiveBroadcastActivity;
import com.galvivan.adapter.TrendsFollowAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.customview.pullloadmoredata.LoadMoreListView;
import com.galvivan.customview.pullrefreshdata.TapeRotateLayout;
import com.galvivan.presenters.RecordPresenter;
import com.galvivan.presenters.ResultListener;
import com.galvivan.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class VoiceListFragment extends Fragment implements ResultListener {

	private View rootView;

	private LoadMoreListView listView;

	private TapeRotateLayout refreshLayout;

	private TrendsFollowAdapter adapter;

	private List<AudioItem> voiceList;

	private RecordPresenter presenter;

	private List<AudioItem> newVoiceList;

	private int page = 1;

	private EasyLayerFrameLayout easyLayerFrame;

	private boolean showingEmpty;

	private TextView updateTipView;

	private Handler handler = new Handler();

	private boolean isRefreshing = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.mainpage_trendsfragment_follow,
				null);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
		initListeners();
	}

	@Override
	public void onLoaded(FeedPage feedPage) {
		easyLayerFrame.showContent();
		isRefreshing = false;
		// A null page on page 1 only ends a network load (its items come through the cache), so
		// the last list stays; a later page without a list adds nothing.
		boolean hasList = feedPage != null && feedPage.getAudioList() != null;
		if (hasList || page > 1) {
			newVoiceList.clear();
		}
		if (hasList) {
			// A page shorter than 15 items is treated as the last: 12 items turn load-more off,
			// while 15 or more keep it on.
			newVoiceList.addAll(feedPage.getAudioList());
			// 如果没有下一页的标志
			if (feedPage.getAudioList().size() < 15)
				listView.setPullLoadEnable(false);
			else
				listView.setPullLoadEnable(true);
		}
					
			// Page 1 replaces voiceList with the staged items, or shows the no-data view when the
			// staged list is empty and leaves voiceList as it was. Later pages append to
			// voiceList.
			if (page == 1) {
				if (newVoiceList.size() == 0) {
					showingEmpty = true;
					easyLayerFrame.configureNoDataView(R.drawable.icon_public_novoice,
							"还没有最新动态哦,多加几个好友吧");
					easyLayerFrame.showNoDataView();
				} else {
					showingEmpty = false;
					voiceList.clear();
					voiceList.addAll(newVoiceList);	
					easyLayerFrame.showContent();
					refreshLayout.finishRefresh();
					// The new-voice count appears once in the tip and is then zeroed, so the next
					// page-1 result shows no tip until the count is set again.
					if(AppConfig.newVoiceCount>0){
						updateTipView.setVisibility(View.VISIBLE);
						updateTipView.setText("更新"+AppConfig.newVoiceCount+"条新声音");
						AppConfig.newVoiceCount = 0;
					}
				}						
			} else {
				showingEmpty = false;
				voiceList.addAll(newVoiceList);
				refreshLayout.finishRefresh();
			}
		
		// The hide is posted after every result, so a shown tip stays visible for about 2 s.
		handler.postDelayed(new Runnable() {
			public void run() {
				updateTipView.setVisibility(View.GONE);
			}
		}, 2000);
		refreshAdapter();
	}

	@Override
	public void onError(String description) {
		refreshLayout.finishRefresh();
		// The network-error view replaces only an empty list outside a refresh or load-more, and
		// its retry reloads page 1.
		if (description.equals("没有网络连接，请检查网络") && !isRefreshing
				&& voiceList.size() < 1) {
			easyLayerFrame.showNetworkErrorView();
			easyLayerFrame.setNetWorkErrorView(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					presenter.loadFirstPage(AppApplication.loginUser.getUserId(), 1,
							VoiceListFragment.this);
				}
			});
			Toast.makeText(rootView.getContext(), description,
					Toast.LENGTH_SHORT).show();
		} else {
			// Other errors show the generic error view only on page 1 under the same conditions;
			// otherwise the current list stays.
			if (page == 1 && !isRefreshing && voiceList.size() < 1) {
				easyLayerFrame.showGetDataErrorView();
				easyLayerFrame.setGetDataErrorView(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						presenter.loadFirstPage(AppApplication.loginUser.getUserId(), 1,
								VoiceListFragment.this);
					}
				});
			}
		}
		// Undoes the load-more increment so the next scroll asks for the same page again. For
		// example, a failure while loading page 3 sets page back to 2, and the next scroll
		// requests 3.
		if (page > 1) {
			page--;
		}
		// Reset last because both checks above read it.
		isRefreshing = false;
	}

	public void onEventMainThread(AudioUpdateEvent event) {
		if (event.getState() == AudioUpdateEvent.UpdateState.STATE_UPDATA) {
			
			refreshAdapter();
			
		}
	}

	public void onEventMainThread(UpdateFlagEvent event) {
		if (event.getType() == 21
				|| event.getType() == 20) {
			page = 1;
			presenter.loadFirstPage(AppApplication.loginUser.getUserId(), 1, this);
		} 
	}

	/**
	 * Refreshes page 1 without resetting page, unlike the pull-down listener. onResume calls it
	 * after an empty first page.
	 */
	public void refreshData() {
		isRefreshing = true;
		presenter.refreshPage(AppApplication.loginUser.getUserId(), 1, this);
	}
	
	public void updateVoiceItem(AudioItem item){
		if (item != null && voiceList!=null) {		
			for (int i = 0; i < voiceList.size(); i++) {
				// Every item with a matching id takes the new play count, so duplicates in the
				// list are all updated.
				if (item.getId() == voiceList.get(i).getId()) {
					voiceList.get(i).setPlayCount(item.getPlayCount());
				}
			}
			refreshAdapter();
		}
		
	}

	private void refreshAdapter() {
		if (adapter == null) {
			adapter = new TrendsFollowAdapter(rootView.getContext(), voiceList,
					"VoiceListFragment");
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private void initListeners() {

		// The first load starts here, so it needs the presenter built in initViews.
		presenter.loadFirstPage(AppApplication.loginUser.getUserId(), page, this);

		refreshLayout.setOnRefreshListener(new TapeRotateLayout.OnRefreshListener() {

			public void onRefresh() {
				page = 1;
				isRefreshing = true;
				presenter.refreshPage(AppApplication.loginUser.getUserId(), 1,
						VoiceListFragment.this);
			}

		}, listView);
		listView.setXListViewListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMoreData() {
				// 加载下一页数据
				page = page + 1;
				// isRefreshing is also set for load-more, which keeps onError from replacing the
				// list with an error view.
				isRefreshing = true;
				presenter.loadFirstPage(AppApplication.loginUser.getUserId(), page,
						VoiceListFragment.this);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// No header view is used, so the position indexes voiceList directly, and the size
				// check drops out-of-range taps.
				if (voiceList.size() > position) {
					Intent intent = new Intent();
					// Type 2 items open the live screen with only their id. Any other item opens
					// the player with a play list made of all non-type-2 items, in feed order.
					if (voiceList.get(position).getType() == 2) {
						// 直播消息
						LiveInfo liveInfo = new LiveInfo();
						liveInfo.setId(voiceList.get(position).getId());
						intent.putExtra("live", liveInfo);
						intent.setClass(view.getContext(),
								LiveBroadcastActivity.class);
					} else {

						// 去掉直播消息后的列表
						intent.putExtra("audio", voiceList.get(position));
						ArrayList<Object> audioList = new ArrayList<Object>();
						for (int i = 0; i < voiceList.size(); i++) {
							if (voiceList.get(i).getType() != 2)
								audioList.add(voiceList.get(i));
						}
						intent.putExtra("playList", audioList);
						intent.putExtra("orderPlay", true);
						intent.setClass(view.getContext(),
								AudioPlayActivity.class);
					}
					// The result returns to onActivityResult under the same request code, which
					// copies the returned item's play count into voiceList.
					startActivityForResult(intent, 714);
				}
			}
		});
	}

	private void initViews() {

		easyLayerFrame = (EasyLayerFrameLayout) rootView
				.findViewById(R.id.elf_voice_list);

		refreshLayout = (TapeRotateLayout) rootView
				.findViewById(R.id.refresh_view);

		listView = (LoadMoreListView) rootView
				.findViewById(R.id.trendsFollowList);

		updateTipView = rootView.findViewById(R.id.tv_voice_list);

		EventBus.getDefault().register(this);

		presenter = new RecordPresenter(rootView.getContext());

		voiceList = new ArrayList<AudioItem>();

		newVoiceList = new ArrayList<AudioItem>();

	}

	public List<AudioItem> getVoiceList() {
		return voiceList;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 714
				&& data != null) {		
			updateVoiceItem((AudioItem)data.getSerializableExtra("audio"));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A page-1 result that came back empty is retried on every resume until a load returns
		// items.
		if (showingEmpty) {
			refreshData();
		}
	}

}
