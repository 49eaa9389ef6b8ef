/*
 * Shows one device album's audio list in a pull-to-refresh list under a blurred cover header,
 * loading it in pages of 20 through the presenter and tracking playback and bulk-download state.
 * onCreate builds the views, then initData reads the "album" extra, picks the album type and
 * stored download label, loads the cover and requests page 1. The presenter answers through
 * getLocalAlbumVoiceList or requestFail. Page 1 rebuilds the adapter around albumAudioList, and
 * later pages append to that same list, which initPlayer may also hand to the shared player.
 * Player callbacks and the play-all button compare the static current audio against albumAudioList
 * to switch the play-all icon, and leaving returns the album as the activity result.
 */
package com.galvivan.activities.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.entity.Album;
import com.galvivan.entity.AudioItem;
import com.galvivan.adapter.DeviceLocalAlbumAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.customview.LoadMoreFooter;
import com.galvivan.customview.PullToRefreshLayout;
import com.galvivan.customview.PullToRefreshLayout.OnRefreshListener;
import com.galvivan.customview.PullableListView;
import com.galvivan.customview.device.DevicePlayerViewLinearLayout;
import com.galvivan.customview.device.PlayerCallback;
import com.galvivan.customview.dialog.NoTitleOneButtonDialog;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.galvivan.library.util.NetworkUtil2;
import com.galvivan.presenters.device.LocalAlbumVoiceListInterface;
import com.galvivan.presenters.device.LocalAlbumVoiceListPresenter;
import com.galvivan.util.AppConfig;
import com.galvivan.util.BitmapBlurUtil;

import java.util.ArrayList;
import java.util.List;

public class LocalAlbumDetailActivity extends FragmentActivity implements
		OnClickListener, PlayerCallback, LocalAlbumVoiceListInterface {
	private PullableListView trendsFollowList;
	// 头布局
	private View head;
	// 头布局中专辑简介
	private ImageView iv_album_cover;
	private TextView tv_album_name,tv_album_count;
	private EasyLayerFrameLayout efl_localAlbum_state;
	private DevicePlayerViewLinearLayout pv_common_player;
	private RelativeLayout  float_layout_top, relativeLayout01,rl_allplay,rl_alldownload;
	private ImageView iv_album_play_all;
	private TextView tv_alldownload;
	/**
	 * Bottom strip of the blurred cover, painted on the title bar once the header has scrolled
	 * under it; set by backgroudVirtual.
	 */
	private Bitmap titleBg;
	/**
	 * Rows on screen: cleared and refilled on page 1, appended on later pages. The adapter is
	 * built on this same list object.
	 */
	private List<AudioItem> albumAudioList = new ArrayList<AudioItem>();
	private DeviceLocalAlbumAdapter deviceLocalAlbumAdapter;
	private Album album;
	/**
	 * Header height in pixels, applied to float_layout_top and used with titleHight as the scroll
	 * threshold for the title background.
	 */
	private int localAlbumHeigh;
	private LocalAlbumVoiceListPresenter localAlbumVoiceListPresenter;
	private Button bt_back;
	/**
	 * Last page requested: incremented before a load-more, decremented again by requestFail.
	 */
	private int page = 1;
	/**
	 * Page count derived from the total on page 1; stays 0 until the first page arrives.
	 */
	private int pageSize;
	
	private int titleHight;
	private PullToRefreshLayout refresh_view;
	
	/**
	 * Per-album store keyed by album id, holding the download state 0, 1 or 2 that picks the
	 * download-all label.
	 */
	private SharedPreferences localAlbumDownStatus;
	private SharedPreferences.Editor edit;
	private int albumDownState;
	LoadMoreFooter mListViewFoot;
	/**
	 * Copied from the album type in setAllDownButton, or forced to 2. initPlayer uses it to choose
	 * the expected playType and whether to filter the play list.
	 */
	private int albumType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_local_album_detail);
		// Both dimensions must be read before initView, because the header layout params there use
		// localAlbumHeigh.
		localAlbumHeigh = (int) getResources().getDimension(R.dimen.localalbumheigh);
		titleHight = (int)getResources().getDimension(R.dimen.titleHight);
		initView();
		pv_common_player.resetPlayIcon();
		// initData runs after initView because it fills views and adds the header that initView
		// inflated.
		initData();
		initEvent();
	}

	//标题栏颜色相应滑动距离变化
	private void initEvent() {
		trendsFollowList.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				//当第一条可见item为第一条时,监听（零）
				if (firstVisibleItem < 1) {
					// With a 300px header and a 50px title bar, the blurred strip appears once the
					// list has scrolled 250px.
					if (listViewScorllY() >= (localAlbumHeigh - titleHight)) {
						relativeLayout01
								.setBackground(new BitmapDrawable(titleBg));
					} else {
						relativeLayout01.setBackgroundColor(Color
								.parseColor("#00000000"));
					}
				}
			}
		});
		// The retry on the network error view requests the first page with size 20 again.
		efl_localAlbum_state.setNetWorkErrorView(new OnClickListener() {

			@Override
			public void onClick(View v) {
				localAlbumVoiceListPresenter
				.loadLocalAlbumVoiceList(AppApplication.instance.getUserId(),
						HomePageActivity.serialNum, album.getId(), 1L, 20L);
			}
		});
		bt_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The result carries the album object, which getLocalAlbumVoiceList may have
				// changed by setting its type to 2.
				Intent intent = new Intent(LocalAlbumDetailActivity.this,
						LocalAlbumListActivity.class);
				intent.putExtra("album", album);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		trendsFollowList.setCancelPullDown(true);
		refresh_view.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Pull-down requests the first page again, with page size 20.
				localAlbumVoiceListPresenter
						.loadLocalAlbumVoiceList(AppApplication.instance.getUserId(),
								HomePageActivity.serialNum, album.getId(), 1L, 20L);
				
			}
			
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// page is raised before the request so the callback treats the reply as an
				// appended page; requestFail undoes this on failure.
				page++;
				localAlbumVoiceListPresenter
				.loadLocalAlbumVoiceList(AppApplication.instance.getUserId(),
						HomePageActivity.serialNum, album.getId(), (long) page, 20L);
			}
		});
		iv_album_play_all.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Does nothing when playPermis is 0. Starts the whole album when no audio is
				// current or the current one is not in this album; otherwise toggles between
				// play-all and pause.
				if (HomePageActivity.playPermis != 0) {
					if (AppConfig.currentAudio == null ||!albumAudioList.contains(AppConfig.currentAudio)) {
						deviceLocalAlbumAdapter.playAll();
					}else {
						if (!AppConfig.isPlaying) {
							deviceLocalAlbumAdapter.playAll();
						} else {
							deviceLocalAlbumAdapter.pauseAudio();
						}
					}
				}
			}
		});
	}

	@Override
	public void onBackPressed(){
		Intent intent = new Intent(LocalAlbumDetailActivity.this,
				LocalAlbumListActivity.class);
		intent.putExtra("album", album);
		setResult(RESULT_OK, intent);
		finish();
	};
	
	// listview 的y偏移量
	private int listViewScorllY() {
		int top = 0;
		View c = trendsFollowList.getChildAt(0);
		if (c != null) {
			int firstVisiblePosition = trendsFollowList.getFirstVisiblePosition();
			top = -c.getTop() + firstVisiblePosition * c.getHeight();
		}
		return top;

	}
	@SuppressLint("WrongViewCast") 
	private void initView() {
		//刷新控件
		refresh_view = findViewById(R.id.refresh_view);
		// listView
		trendsFollowList = findViewById(R.id.trendsFollowList);
		efl_localAlbum_state = findViewById(R.id.efl_localAlbum_state);
		// back button
		bt_back = findViewById(R.id.bt_back);
		// 标题布局中得专辑名
		tv_album_name = findViewById(R.id.tv_album_name);
		//标题布局中专辑数
		tv_album_count = findViewById(R.id.tv_album_count);
		relativeLayout01 = findViewById(R.id.RelativeLayout01);
		pv_common_player = findViewById(R.id.pv_common_player);

		pv_common_player.setCallback(this);
		// 获得head
		head = View.inflate(this, R.layout.item_device_localalbum_head, null);
		
		// Header height is fixed to localAlbumHeigh and applied to float_layout_top below.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, localAlbumHeigh);

		iv_album_cover = head.findViewById(R.id.iv_album_cover);
		
		//播放全部RelativeLayout
		rl_allplay = head.findViewById(R.id.rl_allplay);
		//播放全部
		iv_album_play_all = head
				.findViewById(R.id.iv_album_play_all);
		// 标题栏RelativeLayout
		float_layout_top = head
				.findViewById(R.id.float_layout_top);
		//全部下载RelativeLayout
		rl_alldownload = head.findViewById(R.id.rl_alldownload);
		tv_alldownload = head.findViewById(R.id.tv_alldownload);
		// Shown here by default; setAllDownButton hides it again for playPermis 0 or type-2
		// albums.
		rl_alldownload.setVisibility(View.VISIBLE);
		tv_alldownload.setOnClickListener(this);
		float_layout_top.setLayoutParams(params);
		pv_common_player.refreshVrAnimation();
		mListViewFoot = new LoadMoreFooter(this);
		mListViewFoot.hide();
	}

	/**
	 * Points the shared player list at this album only when the current audio is in albumAudioList
	 * and the player's playType matches the album: 3 for type 2, 6 otherwise. Type 2 shares
	 * albumAudioList itself, so appended pages reach the player. Other types get a new list of
	 * items whose download status is 2. The call from initData runs while the list is still empty,
	 * so only the calls after each page can match.
	 */
	private void initPlayer(String albumId) {
		if (AppConfig.currentAudio != null) {
			if (albumAudioList.contains(AppConfig.currentAudio)
					&& DevicePlayerViewLinearLayout.playType ==  (albumType == 2 ? 3 : 6)) {
				if (albumType == 2) {
					DevicePlayerViewLinearLayout.playList = (ArrayList<AudioItem>) albumAudioList;
				} else {
					List<AudioItem> pay = new ArrayList<AudioItem>();
					for (AudioItem audioItem : albumAudioList) {
						if (audioItem.getDownloadStatus() == 2) {
							pay.add(audioItem);
						}
					}
					DevicePlayerViewLinearLayout.playList = (ArrayList<AudioItem>) pay;
				}
				DevicePlayerViewLinearLayout.playAlbumId = albumId;
			}
		}
	}

	private void initData() {
		// 添加头布局
		trendsFollowList.addHeaderView(head);
		// The code assumes the caller always passes an Album under "album"; every later step reads
		// it.
		album = (Album) getIntent().getSerializableExtra("album");
		// Must run before initPlayer, which depends on the albumType chosen here.
		setAllDownButton();
		initPlayer(album.getId()+"");
		// 专辑名
		tv_album_name.setText(album.getName());
		//专辑下声音数
		tv_album_count.setText(album.getCount()+"条声音");
		// 专辑图片显示
		ImageSize imageSize = new ImageSize(174, 174, 0);
		if (album.getCover() != null) {
			ImageLoader.getInstance().loadImage(AppConfig.getImageUrl(album.getCover()), imageSize,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							// A failed cover load still produces a header background, from the
							// default drawable.
							backgroudVirtual(null);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							iv_album_cover.setImageBitmap(loadedImage);
							backgroudVirtual(loadedImage);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});
		} else {
			backgroudVirtual(null);
		}
		localAlbumVoiceListPresenter = new LocalAlbumVoiceListPresenter(this, this);
		// When offline, no request is made; the error view's retry issues it later.
		if (NetworkUtil2.isNetworkAvailable(this)) {
			getData();
		} else {
			efl_localAlbum_state.showNetworkErrorView();
		}
		// pageSize is still 0 at this point, because the first page has not arrived.
		trendsFollowList.setPageState(page, pageSize);
	}
	public void getData() {
		localAlbumVoiceListPresenter
				.loadLocalAlbumVoiceList(AppApplication.instance.getUserId(),
						HomePageActivity.serialNum, album.getId(), 1L, 20L);
	}

	private void setAllDownButton() {
		// The type comes from the album's numeric type. The download label comes from the stored
		// state, which defaults to 0 for an album with nothing stored; stored 2, for example,
		// selects the third label.
		if (HomePageActivity.playPermis == 0) {
			rl_alldownload.setVisibility(View.GONE);
			albumType = Integer.parseInt(album.getType()+"");
		} else if(album.getType() == 2L) {
			rl_alldownload.setVisibility(View.GONE);
			albumType = 2;
		} else {
			albumType =  Integer.parseInt(album.getType()+"");
			rl_alldownload.setVisibility(View.VISIBLE);
		}
		localAlbumDownStatus=getSharedPreferences("localAlbumDownStatus", Context.MODE_PRIVATE);
		edit = localAlbumDownStatus.edit();
		albumDownState = localAlbumDownStatus.getInt(album.getId()+"", 0);
		Log.d("LocalAlbumDetailActivit", "albumDownState:"+albumDownState);
		if (albumDownState == 0 ) {
			tv_alldownload.setText("全部下载");
		} else if(albumDownState == 1 ) {
			tv_alldownload.setText("全部暂停");
		} else if(albumDownState == 2) {
			tv_alldownload.setText("继续下载");
		}
	}
	//专辑详情背景设置
	private void backgroudVirtual(Bitmap map) {
		if (map == null)
			map = BitmapFactory.decodeResource(getResources(),
					R.drawable.bg_device_default_player_background);
		BitmapDrawable sourcedrawable = new BitmapDrawable(getResources(),BitmapBlurUtil.blur(this, map, 25));
		Bitmap sourcemap = sourcedrawable.getBitmap();
		titleBg = Bitmap.createBitmap(sourcemap, 0,
				(int) (sourcemap.getHeight() * 0.82), sourcemap.getWidth(),
				(int) (sourcemap.getHeight() * 0.18), null, false);
		
		// API 16 and above reuse the blurred drawable; older versions blur the source a second
		// time for setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			float_layout_top.setBackground(sourcedrawable);
		}else {
			float_layout_top.setBackgroundDrawable(new BitmapDrawable(getResources(), BitmapBlurUtil.blur(this, map, 25)));
		}
	}
	public Album getAlbum() {
		// Returns null before initData has read the intent.
		return album != null ? album : null;
	}
	


	@Override
	public void requestFail(int returnCode) {
		// A failed load-more gives its page back, so the next pull asks for it again; a failed
		// first page shows the network error view, whose retry asks for page 1.
		if (page > 1) {
			page--;
		} else {
			efl_localAlbum_state.showNetworkErrorView();
		}
		refresh_view.finishLoad(PullToRefreshLayout.FAIL);
	}


	@Override
	public void getLocalAlbumVoiceList(List<AudioItem> list, Long total) {
		// Any empty result, on any page, shows the no-data view, ends a running load-more and
		// skips everything below.
		if (list.isEmpty()) {
			efl_localAlbum_state.showNoDataView();
			refresh_view.finishLoad(0);
		} else {
			if (page == 1) {
				// Page count is the ceiling of total/20: total 45 gives 2 with a remainder, so 3
				// pages, while total 40 gives exactly 2.
				if (total % 20L == 0L) {
					pageSize = (int) (total / 20L);
				} else {
					pageSize = (int) (total / 20L + 1L);
				}
				//设置全部下载图标
				boolean isHasPlay = false;
				boolean isOtherType = false;
				int countType0 = 0;
				int countType1 = 0;
				int countType2 = 0;
				int countType3 = 0;
				int countType4 = 0;
				albumAudioList.clear();
				//设置item原始状态
				for (AudioItem audioItem : list) {
					// Every first-page item starts with play status 2 and progress -1 before the
					// adapter sees it.
					audioItem.setPlayStatus(2L);
					audioItem.setProgress(-1L);
					// isHasPlay becomes true if any item has download status 2 or 5, and
					// isOtherType if any item has some other status.
					if (audioItem.getDownloadStatus() == 2  || audioItem.getDownloadStatus() == 5) {
						isHasPlay = true;
					} else {
						isOtherType = true;
					}
					// Only statuses 0 to 4 are counted. An item with status 5 falls outside every
					// sum below, so any such item makes all size tests fail and selects state 0.
					switch (Integer.parseInt(audioItem.getDownloadStatus()+"")) {
					case 0:
						countType0++;
						break;
					case 1:
						countType1++;
						break;
					case 2:
						countType2++;
						break;
					case 3:
						countType3++;
						break;
					case 4:
						countType4++;
						break;
					}
				}
				Log.d("DeviceLocalAlbumAdapter", "noDown2:"+countType0+":"+countType1+":"+countType3+":"+countType4+":"+countType2);
				// The tests look only at the first page and run in order. Statuses 3,2,2 give 3 ==
				// size, so state 1; statuses 2,2 also match here first. Statuses 1,4 fall to the
				// second branch, giving state 2.
				if (countType3+ countType2 == list.size() || countType3 == list.size()) {
					tv_alldownload.setText("继续下载");
					Log.d("DeviceLocalAlbumAdapter", "继续下");
					albumDownState = 1;
				} else if((countType2 + countType1 == list.size() )|| (countType2 + countType1 + countType4 == list.size() ) || (countType1 + countType4 == list.size() ) || (countType2 + countType4 == list.size() ) || (countType4 == list.size())) {
					Log.d("DeviceLocalAlbumAdapter", "全暂停");
					albumDownState = 2;
					tv_alldownload.setText("全部暂停");
				}else {
					albumDownState = 0;
					Log.d("DeviceLocalAlbumAdapter", "全下载");
					tv_alldownload.setText("全部下载");
				} 
				// The computed state is stored under the album id, so setAllDownButton shows the
				// matching label the next time this album opens.
				edit.putInt(album.getId()+"", albumDownState);
				edit.commit();
				albumAudioList.addAll(list);
				
				
				if (isHasPlay) {
					rl_allplay.setVisibility(View.VISIBLE);
				} else {
					rl_allplay.setVisibility(View.GONE);
				}
				if (HomePageActivity.playPermis == 0) {
					rl_alldownload.setVisibility(View.GONE);
				} else {
					// If every item has status 2 or 5, the album is set to type 2 and download-all
					// is hidden. The changed album goes back to the caller through the result
					// intent.
					if (isOtherType) {
						albumType =  Integer.parseInt(album.getType()+"");
						rl_alldownload.setVisibility(View.VISIBLE);
					} else {
						album.setType(2L);
						rl_alldownload.setVisibility(View.GONE);
						albumType = 2;
					}
				}
				// The adapter is rebuilt on every first-page reply and receives the label and
				// layout views so it can update them itself.
				deviceLocalAlbumAdapter  = new DeviceLocalAlbumAdapter(this,
						albumAudioList, album, tv_alldownload,rl_allplay,rl_alldownload,this);
				if (AppConfig.isPlaying && albumAudioList.contains(AppConfig.currentAudio) && (AppConfig.currentAudio.getRelType() == 3 || AppConfig.currentAudio.getRelType() == 6)) {
					Log.d("LocalAlbumDetailActivit", "在播放");
					iv_album_play_all.setImageResource(R.drawable.btn_recordlisten_stop);
				}else {
					Log.d("LocalAlbumDetailActivit", "在暂停");
					iv_album_play_all.setImageResource(R.drawable.icon_device_local_album_detail_playall);
				}
				trendsFollowList.setAdapter(deviceLocalAlbumAdapter);
				// Without play permission, a notice appears and is cancelled by the handler after
				// 3 seconds; onDestroy removes that pending runnable.
				if (HomePageActivity.playPermis == 0) {
					noTitleOneButtonDialog  = new NoTitleOneButtonDialog(LocalAlbumDetailActivity.this);
					noTitleOneButtonDialog.show("你还没有播放音乐的权限哦");
					runnable = new Runnable() {
						
						@Override
						public void run() {
							if (noTitleOneButtonDialog != null) {
								noTitleOneButtonDialog.cancel();
							}
						}
					};
					handler.postDelayed(runnable, 3000L);
				}
				efl_localAlbum_state.setVisibility(View.GONE);
			} else {
				// Appended items only get their play status reset; their progress is left as
				// received.
				for (AudioItem temp : list) {
					temp.setPlayStatus(2L);
				}
				albumAudioList.addAll(list);
				deviceLocalAlbumAdapter.refreshPlayState();
				deviceLocalAlbumAdapter.notifyDataSetChanged();
			}
			// Runs after every page so the shared player list includes newly appended items.
			initPlayer(album.getId() + "");
			// Tells the list the current page and page count, so it knows whether more pages
			// exist.
			trendsFollowList.setPageState(page, pageSize);
			refresh_view.finishLoad(0);
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter is created only once a first page arrives, so it may still be null here.
		if (deviceLocalAlbumAdapter != null) {
			deviceLocalAlbumAdapter.unregisterEvents();
		}
		if (handler != null) {
			handler.removeCallbacks(runnable);
		}
		pv_common_player.release();
	}
	
	@Override
	public void startPlayState() {
		Log.d("LocalAlbumDetailActivit", "BasicUtil.devicePlayAudio.getRelType():"+AppConfig.isPlaying+AppConfig.currentAudio.getRelType() + ":" +albumType);
		if (AppConfig.isPlaying && albumAudioList.contains(AppConfig.currentAudio)
				&& (AppConfig.currentAudio.getRelType() == 3 || AppConfig.currentAudio.getRelType() == 6)) {
			iv_album_play_all
					.setImageResource(R.drawable.btn_recordlisten_stop);
		}
		if (deviceLocalAlbumAdapter != null) {
			deviceLocalAlbumAdapter.refreshPlayState();
		}
	}
	
	@Override
	public void controlState(int state) {
		// State 2 restores the play-all icon, and state 3 shows the stop icon only while playing.
		// Both apply only when the current audio is in this album and has relType 3 or 6.
		if (state == 2) {
			if (albumAudioList.contains(AppConfig.currentAudio)
					&& (AppConfig.currentAudio.getRelType() == 3 || AppConfig.currentAudio.getRelType() == 6)) {
				iv_album_play_all
						.setImageResource(R.drawable.icon_device_local_album_detail_playall);
			}
		} else if (state == 3) {
			if (AppConfig.isPlaying && albumAudioList.contains(AppConfig.currentAudio)
					&& (AppConfig.currentAudio.getRelType() == 3 || AppConfig.currentAudio.getRelType() == 6)) {
				iv_album_play_all
						.setImageResource(R.drawable.btn_recordlisten_stop);
			}
		}
		if (deviceLocalAlbumAdapter != null) {
			deviceLocalAlbumAdapter.refreshPlayState();
		}
	}
	
	@Override
	public void voiceListChange(List<AudioItem> list) {
		
	}
	/**
	 * Only used to post and cancel the delayed dialog dismissal; it handles no messages of its
	 * own.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		};
	};
	private NoTitleOneButtonDialog noTitleOneButtonDialog;
	private Runnable runnable;
	
	

	@Override
	public void onClick(View v) {
		// A tap before the first page arrives is ignored, because the adapter does not exist yet.
		if (v.getId() == R.id.tv_alldownload) {
			if (deviceLocalAlbumAdapter != null) {
				deviceLocalAlbumAdapter.onDownloadAllClick();
			}
		} 
		
	}
}
