/*
 * Shows an album's audio tracks as a paged, sortable list under a header with a play-all button, a
 * track count and a sort toggle. setUseSocketAndInit registers for EventBus and builds the
 * presenter, loadMainRun asks the presenter for page pageIndex, and the presenter answers through
 * getAlbum_AudioData, which stores the page and the total before switching page state. refreshList
 * then merges that page into audioItems, which feeds the adapter and the play-list copies.
 * Playback state is read from, and the shared queue written to, the static fields of
 * AudioPlayService, and AudioUpdateEvent posts keep the rows and the play-all button in step with
 * it.
 */
package com.galvivan.activities.album;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.melrorio.galvivan.R;
import de.greenrobot.event.EventBus;
import com.galvivan.entity.Album;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.AudioUpdateEvent;
import com.galvivan.activities.AudioPlayActivity;
import com.galvivan.activities.LoginActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.db.AlbumDao;
import com.galvivan.customview.FrameLoadLayout;
import com.galvivan.customview.PullToRefreshLayout;
import com.galvivan.customview.PullableListView;
import com.galvivan.adapter.CommonAdapter;
import com.galvivan.adapter.ViewHolder;
import com.galvivan.fragment.BaseNewFragment;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.album.AlbumAudioView;
import com.galvivan.presenters.album.AlbumDetailAudioPresenter;
import com.galvivan.service.AudioPlayService;
import com.galvivan.util.AppConfig;
import com.galvivan.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class AlbumDetailAudioFragment extends BaseNewFragment implements
		OnClickListener, AlbumAudioView {

	/**
	 * One-based page number sent to the presenter: load-more raises it, a sort change resets it to
	 * 1, and refreshList clears audioItems only when it is 1.
	 */
	private int pageIndex = 1;
	private int pageSize = 20;
	/**
	 * Toggled between "DESC" and "ASC" by the sort header and passed unchanged to loadAudioPage.
	 */
	private String sortOrder = "DESC";

	private PullToRefreshLayout refreshLayout;
	private PullableListView listView;

	private View rootView;

	private TextView playAllButton;
	private TextView voiceCountView;

	private RelativeLayout sortLayout;
	private ImageView sortIcon;

	/**
	 * Holds only the page most recently delivered to getAlbum_AudioData; refreshList appends it to
	 * audioItems.
	 */
	private List<AudioItem> audioList;
	/**
	 * Every page loaded so far for the current sort order; the adapter is bound to this list
	 * object, so it must be changed in place and never replaced.
	 */
	private ArrayList<AudioItem> audioItems = new ArrayList<AudioItem>();
	public ArrayList<AudioItem> getAudioItems() {
		return audioItems;
	}

	private CommonAdapter<AudioItem> adapter;
	private AlbumDetailAudioPresenter presenter;
	/**
	 * Set in onDestroy so that updatePlayAllButton stops touching resources once the fragment is
	 * gone.
	 */
	private boolean isDestroyed;

	private long totalCount;
	private AlbumDetailActivity activity;
	private Album album;

	@Override
	protected void setUseSocketAndInit() {
		// Registered here and unregistered with EventBus.getDefault().unregister(this) in onDestroy. The two calls must
		// stay paired.
		EventBus.getDefault().register(this);
		// The cast throws ClassCastException unless the host is an AlbumDetailActivity, which must
		// also already hold its album here.
		activity = (AlbumDetailActivity) getActivity();
		album = activity.getAlbum();
		presenter = new AlbumDetailAudioPresenter(this,activity);
	}
	

	@Override
	protected View onCreateTitleView(LayoutInflater inflater) {
		
		return null;
	}
	
	@Override
	protected View onCreateSuccessView() {
		rootView = LayoutInflater.from(loadPage.getContext()).inflate(
				R.layout.mainpage_trendsfragment_subscribe, null);
		refreshLayout = rootView.findViewById(R.id.refresh_view);
		listView = rootView.findViewById(R.id.trendsFollowList);
		View headerView = LayoutInflater.from(loadPage.getContext()).inflate(R.layout.itemview_album_header, null);
		// The header takes list position 0, so data rows start at position 1 and the item click
		// handler skips 0.
		listView.addHeaderView(headerView);
		playAllButton = headerView.findViewById(R.id.tv_play_album);
		voiceCountView = headerView.findViewById(R.id.tv_album_voice_count);
		sortLayout = headerView.findViewById(R.id.rl_album_desc);
		sortIcon = headerView.findViewById(R.id.iv_album_sort);
			
		refreshList();
		setListeners();
		return rootView;
	}

	
	/**
	 * 刷新界面数据或状态
	 */
	@Override
	protected void refreshOrLoadView() {
		// Merges the page held in audioList into the shown list, then ends the load-more
		// indicator.
		refreshList();	

		// 停止刷新
		refreshLayout.finishLoading(0);
	}
	
	private void setListeners() {
		
		listView.setCancelPullDown(true);
		
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			}
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Requests the next page: pageIndex moves on and the page state is reloaded, which
				// leads to loadMainRun fetching that page.
				pageIndex ++;
				loadPage.showState();
			}
		});
		
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (position != 0) {
				AudioItem audioItem = (AudioItem) parent
						.getItemAtPosition(position);

				Intent intent = new Intent(loadPage.getContext(),
						AudioPlayActivity.class);
				// The player gets a snapshot copy of audioItems as its queue, so later paging here
				// does not change the list it received. Only a result code of 714 is acted on in
				// onActivityResult.
				intent.putExtra("audio", audioItem);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 不重复创建
				ArrayList<AudioItem> list = new ArrayList<AudioItem>();
				list.addAll(audioItems);
				intent.putExtra("playList", list);
				intent.putExtra("orderPlay", true); // 播放
				startActivityForResult(intent, 714);
				}
			}
		});
		
		playAllButton.setOnClickListener(this);
		sortLayout.setOnClickListener(this);	
	}

	private void refreshList() {				
		// totalCount is narrowed to int for the list's paging info.
		listView.setPageInfo(pageIndex, (int) totalCount);
					
		// On page 1 the old rows are dropped; on later pages rows are appended, so two pages of 20
		// give 40 rows.
		if (pageIndex == 1) {
			audioItems.clear();
		}
		audioItems.addAll(audioList);
		
		// States -1 and 2 are handled as not playing, so the button shows play-all; in any other
		// state each row whose id matches the playing track updates the activity's playing name
		// and the button.
		if(AudioPlayService.playState == -1 || AudioPlayService.playState == 2) {
			updatePlayAllButton(false);
		}else{
			// 更改空间状态
			for (AudioItem item : audioItems) {
				if (AudioPlayService.playIngAudio != null
						&& AudioPlayService.playIngAudio.getId() == item.getId()) {
					activity.updatePlayingName();
					updatePlayAllButton(true);
				}
			}
		}
		
		// The adapter is built once over audioItems; later calls only notify it of changes.
		if (adapter == null) {
			adapter = new CommonAdapter<AudioItem>(loadPage.getContext(),
					audioItems, R.layout.itemview_album_audio) {

				@Override
				public void convert(ViewHolder holder, final AudioItem item,
						int position) {
					bindAudio(holder, item, position);
				}
				

				// Fills one row and wires its download and play buttons. The item is captured by
				// the download listener, and the position is stored as a tag for the play
				// listener.
				public void bindAudio(ViewHolder holder,final AudioItem item,final int position) {
					holder.setText(R.id.tv_voice_name, item.getName()); // 设置声音名字
					holder.setText(R.id.tv_play_count, ""+item.getPlayCount()); // 设置播放次数
					holder.setText(R.id.tv_voice_time, "" + TimeUtil.formatDuration(item.getDuration())); // 设置声音时间

					holder.setText(R.id.tv_creat_time, "" + TimeUtil.formatDate(item.getCreateTime())); // 上传时间

					final RelativeLayout audioLayout = (RelativeLayout) holder.getView(R.id.rl_album_voice);
					ImageView playVoiceView = (ImageView) holder.getView(R.id.iv_playaudio);
					ImageView downloadView = (ImageView) holder.getView(R.id.iv_downlaod);
					//显示
					playVoiceView.setVisibility(View.VISIBLE);
					downloadView.setVisibility(View.VISIBLE);
					downloadView.setTag(position);
					// The downloaded icon appears only when the item is flagged downloaded and the
					// user is logged in.
					if(item.isDownloaded() && AppConfig.isLogin) {
						downloadView.setImageResource(R.drawable.icon_audio_downloaded_small);
					}else{
						downloadView.setImageResource(R.drawable.icon_audio_down_normal_small);
					}
					
					downloadView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// 下载
							if (checkLoggedIn()) {
								return;
							}else{
	
								if (!item.isDownloaded()) {
									StatService.onEvent(
											loadPage.getContext(),
											"DownloadAudioBtnOnClick",
											"OnclickAction", 1);
									// 加入下载队列
									AppApplication.downloadService.startDownloadSingleAudio(item);
									ToastUtil.show(loadPage.getContext(),
											"成功添加到下载！");
									// The item is flagged as soon as it is queued, so a second tap
									// shows the already-offline toast instead of queueing it
									// again.
									item.setDownloaded(true);
									adapter.notifyDataSetChanged();
								} else {
									ToastUtil.show(loadPage.getContext(),"该声音已经离线");
								}
								return;
							}
						}
					});
	
					// 更改空间状态
					if (AudioPlayService.playIngAudio != null
							&& AudioPlayService.playIngAudio.getId() == item.getId()) {
	
						// Only the row matching the playing track gets the highlight colour, and
						// only in states 1 and 0.
						if (AudioPlayService.playState == 1
								|| AudioPlayService.playState == 0) {
							audioLayout.setBackgroundColor(getResources().getColor(R.color.color_dff3d0));;
							playVoiceView
									.setImageResource(R.drawable.btn_albumaudio_play);
						} else {
							playVoiceView
									.setImageResource(R.drawable.btn_albumaudio_stop);
						}
	
					} else {
						audioLayout
								.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.select_white_e5e5e5));
						playVoiceView.setImageResource(R.drawable.btn_albumaudio_stop);
					}
	
					// PlayClickListener reads this position back to index audioItems.
					playVoiceView.setTag(position);
					// 播放或停止音频的监听事件
					playVoiceView.setOnClickListener(new PlayClickListener());
					
				}							
			};
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		updateVoiceCount();
	}
	
	/**
	 * 更新专辑声音列表界面声音个数
	 */
	public void updateVoiceCount(){
		// The album is read again from the activity each time, so the count follows any change the
		// activity makes.
		if(activity != null){
			album = activity.getAlbum();
			if(album != null && voiceCountView != null){
				voiceCountView.setText("共("+album.getAudioCount()+")条");
			}
		}
	}
	
	/**
	 * Guards the saved-album lookup in updatePlayAllButton so that it runs at most once for each
	 * fragment instance.
	 */
	private boolean hasCheckedDownloads = false;

	/**
	 * With false it shows the play icon and the play-all label. With true it shows the stop icon
	 * and the pause-all label only in state 1, then runs the one-time lookup and calls loadAudio
	 * if the album is stored for the current user.
	 */
	private void updatePlayAllButton(boolean isOnlyPlayView) {

		if (!isOnlyPlayView && loadPage != null && loadPage.getContext() != null) {
			Drawable drawable = loadPage.getContext().getResources()
					.getDrawable(R.drawable.btn_album_play);
			// setCompoundDrawables draws with the bounds already on the drawable, so they are set
			// to its minimum size first.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			playAllButton.setCompoundDrawables(drawable, null, null, null);
			playAllButton.setText("全部播放");
		} else {
			if(AudioPlayService.playState == 1 && loadPage.getContext() != null && !isDestroyed) {
				Drawable drawable = getResources().getDrawable(R.drawable.btn_album_stop);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());

				playAllButton.setCompoundDrawables(drawable, null, null, null);
				playAllButton.setText("全部暂停");
			}
			
			if(album != null){
					if (!hasCheckedDownloads) {
						hasCheckedDownloads = true;
						// 检测下载
						boolean result = new AlbumDao(loadPage.getContext())
								.hasAlbum(
										"" + album.getId(),
										"" + AppApplication.userInfo
												.getUserId());
						if (result) {
							presenter.loadAudio(album.getId());
						}
				}
			}
		}

	}
	

	@Override
	protected void loadMainRun(){
		// 加载专辑声音
		presenter.loadAudioPage(album.getId(),pageIndex,pageSize,sortOrder);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		
		// Stops playback only when this album is playing with source "AlbumDetailsActivity";
		// otherwise it replaces the shared queue with audioItems, turns on auto-next and plays the
		// first item as type 0.
		case R.id.tv_play_album: {
			// 判断专辑的去播放状态
			// 第一步，判断专辑是否有声音

			if (audioItems.isEmpty()) {
				ToastUtil.show(getActivity(), "暂无数据！");
			} else {
				// 第二步，判断是否正在播放当前声音
				if(AudioPlayService.playState == 1
						&& AudioPlayService.playIngAudio != null
						&& "AlbumDetailsActivity".equals(AudioPlayService.playIngAudio.getPlaySource())
						&& AudioPlayService.playIngAudio.getAlbumId() == album.getId()) {
					// 停止当前播放
					AppApplication.playService.stopPlay();
					updatePlayAllButton(false);
				}else {
					updatePlayAllButton(true);
					//将当前专辑的声音保存
					AudioPlayService.playList.clear();
					AudioPlayService.playList.addAll(audioItems);
					AudioPlayService.is_auto_play_next = true;
					// 播放第一条
					AppApplication.playService.play(AudioPlayService.playList.get(0),0);
				}
				adapter.notifyDataSetChanged();
			}

		}
			break;
		case R.id.rl_album_desc: {// 排序

			// With rows present, rotates the icon by 180 degrees, flips the order and reloads from
			// page 1 so that the list is rebuilt in the new order.
			if (!audioItems.isEmpty()) {
				if (sortOrder.equals("DESC")) {
					presenter.rotateView(0, 180, sortIcon);
					sortOrder = "ASC";
				} else {
					presenter.rotateView(180, 0, sortIcon);
					sortOrder = "DESC";
				}
				// 加载数据
				pageIndex = 1;
				showState();
			}
		}
			break;
		default:
			break;
		} 

	}
	
	// 播放或停止监听事件
	class PlayClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// A tap on the playing track (same owner and id) toggles stop and resume when the play
			// type is 0 or 3, and otherwise plays it again. Local tracks use type 3 and others
			// type 0.
			int mPosition = (Integer) v.getTag();
			// 判断是否点的当前声音
			if (AudioPlayService.playIngAudio != null
					&& AudioPlayService.playIngAudio.getOwnerId() == audioItems.get(mPosition).getOwnerId()
					&& AudioPlayService.playIngAudio.getId() == audioItems.get(mPosition).getId()) {

				if (AudioPlayService.playType == 0 || AudioPlayService.playType == 3) {
					if (AudioPlayService.playState == 1) {
						// 停止播放
						AppApplication.playService.stopPlay();
					} else {
						// 继续播放
						AppApplication.playService.goOnPlay();
					}
				} else {
					// 播放
					if (audioItems.get(mPosition).isLocalAudio()) {
						AppApplication.playService.play(audioItems.get(mPosition), 3);
					} else {
						AppApplication.playService.play(audioItems.get(mPosition), 0);
					}
				}
			} else {

				// 播放
				if (audioItems.get(mPosition).isLocalAudio()) {
					AppApplication.playService.play(audioItems.get(mPosition), 3);
				} else {
					AppApplication.playService.play(audioItems.get(mPosition), 0);
				}

				// 设置播放次数
				if (!audioItems.isEmpty()) {
					audioItems
							.get(mPosition)
							.setPlayCount(audioItems.get(mPosition).getPlayCount() + 1);
					
					// 缓存播放列表
					AudioPlayService.playList.clear();
					AudioPlayService.playList.addAll(audioItems);
					AudioPlayService.is_auto_play_next = true;
				}
			}
		}
	}

	// 播放状态变化时刷新列表和全部播放按钮
	public void onEventMainThread(AudioUpdateEvent event) {

		// Redraws rows so that their highlight and icons follow the new state, then updates the
		// button.
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}

		if(AudioPlayService.playState == 1){
			// 更改空间状态
			for (AudioItem item : audioItems) {
				if (AudioPlayService.playIngAudio != null
						&& AudioPlayService.playIngAudio.getId() == item.getId()) {
					activity.updatePlayingName();
					updatePlayAllButton(true);
					
					// The queue is replaced only when it holds no more items than this list: with
					// a queue of 50 and 40 rows here, the 50 are kept.
					if (AudioPlayService.playList.size() <= audioItems.size()) {
						AudioPlayService.playList.clear();
						AudioPlayService.playList.addAll(audioItems);
					}
				}
			}
		}else{
			updatePlayAllButton(false);
		}

		if (event.getState() != AudioUpdateEvent.UpdateState.STATE_UPDATA) {

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Set before unregistering so that any later button update skips resource access.
		isDestroyed = true;
		EventBus.getDefault().unregister(this);
		if(presenter != null){
			presenter.destroy();
		}
	}

	@Override
	public void getAlbum_AudioData(List<AudioItem> developList,long totalCount) {
		
		this.audioList = developList;
		this.totalCount = totalCount; 
		
		// For an empty page the empty view gets this message; checkData then picks the page state
		// from the list.
		if(developList == null || developList.size() == 0){
			loadPage.rl_nodata.setVisibility(View.GONE);
			loadPage.iv_getDataError.setVisibility(View.GONE);
			loadPage.tv_getDataError.setText("此人比较高冷，还没有发布声音哦...");
		}
		showPageState(checkData(developList));
				
	}
	
	@Override
	public void requestFail(int returnCode) {
		// A 504 code leaves the page state unchanged; any other code shows the empty state.
		if(returnCode != 504){
			showPageState(FrameLoadLayout.PageState.empty);
		}		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The returned item's downloaded flag is copied onto every row with the same id.
		if(data != null && resultCode == 714){
			
			AudioItem audioItem = (AudioItem) data.getSerializableExtra("audio");
			if(audioItem != null){
				//判断其中哪个音频需要修改
				for(int i = 0;i < audioItems.size();i++) {
					if(audioItem.getId() == audioItems.get(i).getId()) {
						audioItems.get(i).setDownloaded(audioItem.isDownloaded());
						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
		
	}
	
	/**
	 * 校验是否登录
	 * 
	 * @return true:未登录 false,已登录
	 */
	private boolean checkLoggedIn() {
		// Returns false only when the login flag is set and the user id is non-zero; otherwise it
		// opens LoginActivity with into_type 1 and returns true.
		if (AppConfig.isLogin
				&& 0 != AppApplication.userInfo.getUserId()) {
			return false;
		}

		else {
			Intent intent = new Intent();
			intent.putExtra("into_type", 1);
			intent.setClass(loadPage.getContext(), LoginActivity.class);
			startActivity(intent);
			return true;
		}

	}
}
