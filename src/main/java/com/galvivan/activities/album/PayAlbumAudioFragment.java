/*
 * Shows the paged list of audios in one paid album, with sorting, offline download and audition
 * playback. The album comes from the host PayAlbumDetailActivity. An AlbumSubscribePresenter loads
 * pages of pageSize items through requestReviews and answers through showReviewList and the
 * loading and error callbacks. page and sortType are fields shared by the first load, the
 * load-more listener, the sort toggle and onResume. The inner AudioAdapter reads the same audios
 * list and picks each row's action label from the bought, audition and downloaded flags and the
 * login state. It also starts playback or a download directly through AudioPlayService and
 * AppApplication.
 */
package com.galvivan.activities.album;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.entity.Album;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.AudioUpdateEvent;
import com.galvivan.activities.AudioPlayActivity;
import com.galvivan.activities.LoginActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.contract.ReviewContract;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.customview.PullToRefreshLayout;
import com.galvivan.customview.PullToRefreshLayout.OnRefreshListener;
import com.galvivan.customview.PullableListView;
import com.galvivan.presenters.album.AlbumSubscribePresenter;
import com.galvivan.service.AudioPlayService;
import com.galvivan.util.AppConfig;
import com.galvivan.util.ModelFactory;
import com.galvivan.util.TimeUtil;
import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PayAlbumAudioFragment extends Fragment implements OnClickListener,ReviewContract.View2{
	
	private View rootView;
	private PullableListView listView;
	private EasyLayerFrameLayout layerFrame;
	private PullToRefreshLayout refreshLayout;
	private AudioAdapter adapter;
	private List<AudioItem> audios=new ArrayList<AudioItem>();
	private ReviewContract.Model presenter;
	private TextView sortView,countView,onlineView,updateView;
	private Album album;
	/**
	 * page starts at 1 and only grows through load-more; pageSize is 20; sortType toggles between
	 * 0 and 1.
	 */
	private int page,pageSize,sortType;
	private PayAlbumDetailActivity activity;
	/**
	 * Computed once in onCreateView, so the row labels do not change if the login state changes
	 * while this view exists.
	 */
	private boolean canPurchase;
	
	public PayAlbumAudioFragment(){
		page=1;
		pageSize=20;
		sortType = 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Login counts as valid only when AppConfig.isLogin is set and the user id is not 0;
		// checkLogin uses the same test.
		rootView = LayoutInflater.from(AppApplication.appContext).inflate(R.layout.activity_payalbum_audio_main, null);
		// 是否能交易订阅
		if(AppConfig.isLogin && AppApplication.userInfo.getUserId() != 0) {
			canPurchase = true;
		} else {
			canPurchase = false;
		}
		
		// The host must be a PayAlbumDetailActivity. Its album is read here and may be null, in
		// which case no first page is requested.
		EventBus.getDefault().register(this);
		activity = (PayAlbumDetailActivity) getActivity();
		album = activity.getAlbum();
		initViews();
		presenter = new AlbumSubscribePresenter(this, ModelFactory.createAlbumRecommendModel(rootView.getContext()));
		if(album!=null){
			presenter.requestReviews(AppApplication.userInfo.getUserId(), album, page, pageSize, sortType, 0);
		}
		return rootView;
	}
	
	private void initViews(){
		listView = rootView.findViewById(R.id.listView);
		layerFrame = rootView.findViewById(R.id.easylayerFrameLayout);
		refreshLayout = rootView.findViewById(R.id.pullToRefreshLayout);
		sortView = rootView.findViewById(R.id.tv_sort);
		countView =rootView.findViewById(R.id.tv_audio_count);
		onlineView = rootView.findViewById(R.id.tv_online);
		updateView = rootView.findViewById(R.id.tv_audio_all);
		// Pull-down refresh is turned off on the list, which is why onRefresh below is empty; only
		// pull-up load-more does work.
		listView.setCancelPullDown(true);
		refreshLayout.setOnRefreshListener(new OnRefreshListener(){

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				//加载更多逻辑处理
				page++;
				// page is incremented before the request, so after the first page this asks for
				// page 2, and showReviewList appends instead of clearing.
				presenter.requestReviews(AppApplication.userInfo.getUserId(), album, page, pageSize, sortType, 0);
			}
		});
		
		sortView.setOnClickListener(this);
		onlineView.setOnClickListener(this);
		
		// Opens the player the same way as a row tap elsewhere: the tapped audio, a copied play
		// queue, orderPlay=true and request code 714, which onActivityResult matches.
		listView.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int pos, long arg3) {
				Intent intent = new Intent(v.getContext(), AudioPlayActivity.class);
				intent.putExtra("audio", (Serializable)audios.get(pos));
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ArrayList<AudioItem> playList=new ArrayList<AudioItem>();
				playList.addAll(audios);
				intent.putExtra("playList", playList);
				intent.putExtra("orderPlay", true);
				startActivityForResult(intent, 714);
			}
		});
		
		// The offline download entry is only shown for a bought album or the user's own album
		if(album != null && (album.isBought() || album.getUserId()== AppApplication.userInfo.getUserId())){
			// The offline download entry is shown only when the album is bought or belongs to the
			// current user.
			onlineView.setVisibility(View.VISIBLE);
		} else {
			onlineView.setVisibility(View.GONE);
		} 
	}
	
	public void onEventMainThread(AudioUpdateEvent event) {
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Example: number 12 sets the text to "/预计更新12集" next to the episode count.
	 */
	public void showPlannedUpdate(int number) {
		updateView.setText("/预计更新"+number+"集");
	}
	
	@Override
	public void showReviewList(List<AudioItem> audios, long count) {
		// Ends any pending load-more animation first, so a page that comes back empty still stops
		// the spinner.
		refreshLayout.finishLoadMore(0);
		if(audios != null && audios.size()>0){
			layerFrame.showContent();
			// Only page 1 clears the list. A sort change or onResume therefore replaces the
			// contents, while later pages are appended.
			if(page==1){
				if(this.audios!=null && this.audios.size()>0){
					this.audios.clear();
				}
			}
			// Total pages are count/20 rounded up. For example, count 45 gives ceil(2.25) = 3, so
			// the list knows whether page 3 is the last.
			listView.setPageInfo(page, (int)Math.ceil(count/20.0));
			countView.setText("共"+count+"集");
			this.audios.addAll(audios);
		} else if(page == 1){
			//显示没有数据，占位图
			layerFrame.showNoDataView();
		}
		// The adapter is created on the first callback even if that page was empty, so later pages
		// can redraw through notifyDataSetChanged.
		if(adapter == null){
			adapter = new AudioAdapter();
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void attach() {
		
	}

	/**
	 * Stops the load-more animation and covers the list with the loading view.
	 */
	@Override
	public void showLoading() {
		refreshLayout.finishLoadMore(0);
		layerFrame.showLoadingView();
	}

	/**
	 * Ending the load switches the layer frame to the no-data view; showReviewList later switches
	 * to content if items arrive.
	 */
	@Override
	public void hideLoading() {
		layerFrame.showNoDataView();
	}

	/**
	 * The detach callback puts the error view on screen.
	 */
	@Override
	public void detach() {
		layerFrame.showGetDataErrorView();
	}

	@Override
	public void showToast(String text) {
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_sort :
			// Toggling the sort resets to page 1, so the result replaces the list in the new order
			// instead of being appended.
			page = 1;
			if(sortType == 0){
				sortType = 1;
				presenter.requestReviews(AppApplication.userInfo.getUserId(), album, page, pageSize, sortType, 0);
			} else {
				sortType = 0;
				presenter.requestReviews(AppApplication.userInfo.getUserId(), album, page, pageSize, sortType, 0);
			}
			break;
		case R.id.tv_online :
			// Without a valid login, checkLogin opens the login screen and the download screen is
			// not started. Otherwise the download screen gets a copy of the loaded audios and the
			// album.
			if(checkLogin()){
				Intent intent = new Intent();
				intent.setClass(rootView.getContext(), AlbumDownLoadActivity.class);
				ArrayList<AudioItem> audioList = new ArrayList<AudioItem>();
				audioList.addAll(audios);
				intent.putExtra("albumAudios", audioList);
				intent.putExtra("album", album);
				startActivity(intent);
			}
			break;
		default :
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 播放页列表刷新后的更新
		if (requestCode == 714 && data != null) {
			// For each loaded item with the same id as the returned audio, copies play count,
			// bought, like count and downloaded, except when the returned audio's user id is the
			// current user's.
			AudioItem receiver_audio = (AudioItem) data.getSerializableExtra("audio");
			if (receiver_audio != null) {
				for (int i = 0; i < audios.size(); i++) {
					if (audios.get(i).getId() == receiver_audio.getId()) {
						// Items owned by the current user keep their existing values.
						if(receiver_audio.getUserId() != AppApplication.userInfo.getUserId()) {
							audios.get(i).setPlayCount(receiver_audio.getPlayCount());
							audios.get(i).setBought(receiver_audio.isBought());
							audios.get(i).setLikeCount(receiver_audio.getLikeCount());
							audios.get(i).setDownloaded(receiver_audio.isDownloaded());
						}
					}
				}
				// Redraws the list once after every matching item has been updated.
				adapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns true only for a logged-in user with a non-zero id. Otherwise it starts LoginActivity
	 * with into_type 1 and returns false, so callers just stop.
	 */
	public boolean checkLogin(){
		if(AppConfig.isLogin && AppApplication.userInfo.getUserId() != 0) {
			return true;
		} else {
			Intent intent = new Intent();
			intent.putExtra("into_type", 1);
			intent.setClass(rootView.getContext(), LoginActivity.class);
			startActivity(intent);
			return false;
		}
	}
	
	@Override
	public void onResume() {
		// When the host has set shouldRefresh, returning to this page reloads from page 1 with the
		// current sort, which replaces the list.
		if (activity != null && activity.shouldRefresh) {
			if(album != null){
				page = 1;
				presenter.requestReviews(AppApplication.userInfo.getUserId(), album, page, pageSize, sortType, 0);
			}
		}
		super.onResume();
	}
	
	/**
	 * Reads the fragment's audios list and album directly. The row's action view stores the row
	 * position as its tag, which the two listeners read back as an Integer.
	 */
	public class AudioAdapter extends BaseAdapter{
		private DownloadClickListener downloadListener = new DownloadClickListener();
		private PlayClickListener playListener = new PlayClickListener();
		@Override
		public int getCount() {
			return audios.size();
		}

		@Override
		public Object getItem(int arg0) {
			return audios.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder ;
			// Row views are recycled. Every branch below therefore sets the text, color and
			// listener again, so a recycled row does not keep a previous row's state.
			if(convertView==null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(AppApplication.appContext).inflate(R.layout.itemview_album_audio, null);
				holder.nameView = convertView.findViewById(R.id.tv_voice_name);
				holder.playCountView = convertView.findViewById(R.id.tv_play_count);
				holder.durationView = convertView.findViewById(R.id.tv_voice_time);
				holder.createTimeView = convertView.findViewById(R.id.tv_creat_time);
				holder.payView = convertView.findViewById(R.id.tv_payOraudition);
				holder.voiceLayout = convertView.findViewById(R.id.rl_album_voice);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			AudioItem audio = audios.get(position);
			// Action label rules. A bought audio in someone else's album, with a logged-in user,
			// shows audition play, a greyed non-clickable "already downloaded" label, or a
			// clickable offline-download label. Every other audio shows audition play or a
			// non-clickable price.
			holder.payView.setVisibility(View.VISIBLE);
			holder.nameView.setText(audio.getName());
			holder.playCountView.setText(audio.getPlayCount()+"");
			holder.durationView.setText(TimeUtil.formatDuration(audio.getDuration())+"");
			holder.createTimeView.setText(TimeUtil.formatDate(audio.getCreateTime())+"");
			
			// album.getUserId() needs album to be non-null here.
			if (audio.isBought() && album.getUserId() != AppApplication.userInfo.getUserId() && canPurchase) {
				if (audio.isAudition()) {
					holder.payView.setText(R.string.album_audio_oraudition);
					holder.payView.setTag(position);
					holder.payView.setTextColor(Color.parseColor("#5dc215"));
					holder.payView.setOnClickListener(playListener);
				} else {
					// A downloaded item clears both the listener and clickability, because a
					// recycled view may carry the download or play listener from another row.
					if (audio.isDownloaded()) {
						holder.payView.setTextColor(Color.parseColor("#cccccc"));
						holder.payView.setText(R.string.album_audio_alreadyline);
						holder.payView.setOnClickListener(null);
						holder.payView.setClickable(false);
					} else {
						holder.payView.setText(R.string.album_audio_offline);
						holder.payView.setTag(position);
						holder.payView.setTextColor(Color.parseColor("#5dc215"));
						holder.payView.setOnClickListener(downloadListener);
					}
				}
			} else {
				// Audition items can be played even when not bought; everything else shows only
				// the price in 说币.
				if (audio.isAudition()) {
					holder.payView.setText(R.string.album_audio_oraudition);
					holder.payView.setTag(position);
					holder.payView.setTextColor(Color.parseColor("#5dc215"));
					holder.payView.setOnClickListener(playListener);
				} else {
					holder.payView.setTextColor(Color.parseColor("#333333"));
					holder.payView.setText(audio.getPrice() + "说币");
					holder.payView.setOnClickListener(null);
					holder.payView.setClickable(false);
				}
			}
			
			// The row of the audio AudioPlayService reports as current is highlighted while
			// playState is 0 or 1. Other states, and all other rows, get the normal selector
			// background.
			if(AudioPlayService.playIngAudio != null
					&& AudioPlayService.playIngAudio.getId()==audio.getId()) {
				if(AudioPlayService.playState == 1||AudioPlayService.playState == 0) {
					holder.voiceLayout.setBackgroundColor(getResources().getColor(R.color.color_dff3d0));
				} else {
					holder.voiceLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.select_white_e5e5e5));
				}
			} else {
				holder.voiceLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.select_white_e5e5e5));
			}
			return convertView;
		}
		class PlayClickListener implements OnClickListener{

			@Override
			public void onClick(View v) {
				// Tapping the audio that is already current with playType 0 toggles it: playState
				// 1 calls stopPlay, any other state calls goOnPlay.
				int playpos = (Integer)v.getTag();
				if(AudioPlayService.playIngAudio!=null && AudioPlayService.playType == 0
						&& AudioPlayService.playIngAudio.getId() == audios.get(playpos).getId()) {
					if(AudioPlayService.playState == 1) {
						AppApplication.audioPlayer.stopPlay();
					} else {
						AppApplication.audioPlayer.goOnPlay();
					}
				} else {
					// Any other audio replaces the service's shared play queue with this list,
					// enables auto-play of the next item, and starts playback from position 0.
					AudioPlayService.playList.clear();
					AudioPlayService.playList.addAll(audios);
					AudioPlayService.is_auto_play_next = true;
					AppApplication.audioPlayer.play(audios.get(playpos), 0);
					// The play count is raised by 1 locally so the row shows it at once, without
					// waiting for a reload.
					audios.get(playpos).setPlayCount(audios.get(playpos).getPlayCount() + 1L);
					refreshList();
				}
			}
		}
		
		class DownloadClickListener implements OnClickListener{

			@Override
			public void onClick(View v) {
				int playpos = (Integer)v.getTag();
				// The item is marked downloaded before the download is started, so the redraw
				// switches the row straight to the greyed non-clickable label.
				audios.get(playpos).setDownloaded(true);
				AppApplication.downloadService.startDownloadSingleAudio(audios.get(playpos));
				notifyDataSetChanged();
			}
		}
		
		private void refreshList(){
			notifyDataSetChanged();
		}
		
		class ViewHolder{
			private TextView nameView,playCountView,durationView,payView,createTimeView;
			private RelativeLayout voiceLayout;
		}
		
	}
	
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
}
