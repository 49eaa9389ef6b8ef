/*
 * Lists audio for the device named by HomePageActivity.serialNum, either offline sounds (intent
 * extra type 1) or the device SD card's sounds (any other type), twenty items per page with
 * pull-up loading. loadMainRun and onLoadMore ask DeviceDownloadListPresenter for the current
 * page, and its callback getDeviceDownloadList either replaces downAudioList for page 1 or appends
 * to it, while requestFail undoes a failed load-more. downAudioList is the list shown by the
 * adapter, sent to the bulk-operation screen and, through initPlayer, made the player view's play
 * list. A reload from page 1 follows a deletion reported by the bulk screen or a matching
 * DeviceDownloadEvent received between the EventBus register in setUseSocketAndInit and the
 * unregister in onDestroy.
 */
package com.galvivan.activities.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.entity.AudioItem;
import com.galvivan.bean.DeviceDownloadEvent;
import com.galvivan.activities.FrameBaseActivity;
import com.galvivan.adapter.DeviceCustomPlayListAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.FrameLoadLayout;
import com.galvivan.customview.PullToRefreshLayout;
import com.galvivan.customview.PullableListView;
import com.galvivan.customview.device.DevicePlayerViewLinearLayout;
import com.galvivan.customview.device.PlayerCallback;
import com.galvivan.customview.dialog.NoTitleOneButtonDialog;
import com.galvivan.presenters.device.DeviceDownloadListInterface;
import com.galvivan.presenters.device.DeviceDownloadListPresenter;
import com.galvivan.util.AppConfig;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/** * 设备的资源列表 */
public class SDCardAudioListDetailActivity extends FrameBaseActivity implements View.OnClickListener, PlayerCallback, DeviceDownloadListInterface {
	private Button btn_back;
	private TextView tv_audio_count;
	private RelativeLayout rl_actionmenu;
	private ImageView iv_bulk_operate;
	private PullToRefreshLayout refresh_view;
	private PullableListView lv_devicedownload_list;
	private DevicePlayerViewLinearLayout pv_common_player;
	private View view;
	/**
	 * Never reassigned; getDeviceDownloadList only clears and refills it, so it stays the instance
	 * handed to the adapter in initData.
	 */
	private ArrayList<AudioItem> downAudioList = new ArrayList<AudioItem>();
	private DeviceDownloadListPresenter deviceDownloadListPresenter;

	/**
	 * Request code for the bulk-operation screen.
	 */
	private int DOWNLOADLIST = 200;
	/**
	 * 1-based number of the last requested page; set back to 1 for every full reload.
	 */
	private int page = 1;

	// 1为离线声音，其他为设备SD卡声音
	private int type;

	@Override
	public Activity setActivityName() {
		return this;
	}

	@Override
	protected void setUseSocketAndInit() {
		// Pairs with the unregister in onDestroy; onEventMainThread receives events only while
		// registered.
		EventBus.getDefault().register(this);
		// Sets up the shared load page so its error view shows the no-voice icon and its no-data
		// button and layout stay hidden.
		loadPage.iv_getDataError.setImageResource(R.drawable.icon_public_novoice);
		loadPage.btn_noData.setVisibility(View.GONE);
		loadPage.rl_nodata.setVisibility(View.GONE);

		deviceDownloadListPresenter = new DeviceDownloadListPresenter(this, this);
	}

	@Override
	protected View onCreateTitleView(LayoutInflater inflater) {
		View titleView = inflater.inflate(R.layout.layout_device_header, null, false);
		// type is set here and then used by initData, onClick and every list request; until this
		// runs it is 0, which counts as SD card.
		type = getIntent().getIntExtra("type", -1);
		int titleHeight = (int) getResources().getDimension(R.dimen.titleHight);
		pv_common_player = titleView.findViewById(R.id.pv_common_player);
		pv_common_player.setCallback(this);
		pv_common_player.refreshVrAnimation();

		RelativeLayout.LayoutParams headerlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, titleHeight);
		titleView.setLayoutParams(headerlp);
		tv_header_title = titleView.findViewById(R.id.tv_header_title);
		btn_back = titleView.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_header_title.setVisibility(View.VISIBLE);

		if (type == 1) {
			loadPage.tv_getDataError.setText("暂无任何数据");
			tv_header_title.setText("离线声音");
		} else {
			loadPage.tv_getDataError.setText("SD卡暂无声音");
			tv_header_title.setText("设备SD卡声音");
		}

		return titleView;
	}

	@Override
	protected View onCreateSuccessView() {
		view = View.inflate(this, R.layout.activity_device_sdcard_audio_list_detail, null);
		initViews();
		initData();
		initListener();

		// Without play permission a notice dialog is shown and a runnable posted on the base
		// handler cancels it after 3 * 1000 ms; onDestroy removes that runnable and cancels the
		// dialog if the screen closes sooner.
		if (HomePageActivity.playPermis == 0) {
			noTitleOneButtonDialog = new NoTitleOneButtonDialog(this);
			noTitleOneButtonDialog.show("你还没有播放音乐的权限哦");
			runnable = new Runnable() {
				@Override
				public void run() {
					if (noTitleOneButtonDialog != null) {
						noTitleOneButtonDialog.cancel();
					}
				}

			};
			handler.postDelayed(runnable, 3 * 1000);
		}
		return view;
	}

	@Override
	protected void refreshOrLoadView() {
		bindData();
	}

	/**
	 * Re-links the player to the list and redraws play state; used on refresh and after an empty
	 * first page.
	 */
	private void bindData() {
		initPlayer();
		pv_common_player.refreshVrAnimation();
		if (adapter != null) {
			adapter.refreshPlayState();
		}
	}

	private TextView tv_header_title;
	private NoTitleOneButtonDialog noTitleOneButtonDialog;
	private Runnable runnable;

	@Override
	protected void handleMessage(Message msg) {

	}

	private DeviceCustomPlayListAdapter adapter;
	private Long allCount;
	private Long allPage;

	@Override
	protected void loadMainRun() {
		deviceDownloadListPresenter.loadDeviceDownloadList(AppApplication.instance.getUserId(), HomePageActivity.serialNum, page, 20L, type);
	}


	private void initData() {

		adapter = new DeviceCustomPlayListAdapter(this, downAudioList, type);
		lv_devicedownload_list.setAdapter(adapter);

		initPlayer();
		tv_audio_count.setText(allCount + "");
		// The bulk-operation menu appears only when the list already has items.
		if (downAudioList.isEmpty()) {
			rl_actionmenu.setVisibility(View.GONE);
		} else {
			rl_actionmenu.setVisibility(View.VISIBLE);
		}
	}

	private void initPlayer() {
		// Only when the current audio is in this list and the player's relType is 2 does this list
		// become the player's static play list, with relId cleared; otherwise the player's list is
		// left alone. It runs again after each appended page, so an item that is playing and
		// arrives on a later page still links the player to this list.
		if (AppConfig.currentAudio != null && downAudioList.contains(AppConfig.currentAudio)) {
			if (DevicePlayerViewLinearLayout.relType == 2) {
				DevicePlayerViewLinearLayout.playList = downAudioList;
				DevicePlayerViewLinearLayout.relId = "";
			}
		}
	}

	private void initViews() {
		refresh_view = view.findViewById(R.id.refresh_view);
		rl_actionmenu = view.findViewById(R.id.rl_actionmenu);
		lv_devicedownload_list = view.findViewById(R.id.lv_devicedownload_list);
		tv_audio_count = view.findViewById(R.id.tv_audio_count);
		iv_bulk_operate = view.findViewById(R.id.iv_bulk_operate);
		// The bulk button is hidden without play permission, and onClick checks playPermis again
		// before opening the bulk screen.
		if (HomePageActivity.playPermis == 0) {
			iv_bulk_operate.setVisibility(View.GONE);
		} else {
			iv_bulk_operate.setVisibility(View.VISIBLE);
		}
	}

	private void initListener() {
		iv_bulk_operate.setOnClickListener(this);
		lv_devicedownload_list.setCancelPullDown(true);
		// onRefresh is empty, so only pulling up to load more issues a request.
		refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// page is advanced before the request and is stepped back in requestFail if the
				// request fails.
				page++;
				deviceDownloadListPresenter.loadDeviceDownloadList(AppApplication.instance.getUserId(), HomePageActivity.serialNum, page, 20L, type);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_bulk_operate:
				if (HomePageActivity.playPermis != 0) {
					Intent intent = new Intent(this, CustomPlayListBulkOperateActivity.class);
					// The bulk screen gets the whole loaded list and the current audio, with
					// dataFrom 1 for offline sounds and 2 for SD card sounds.
					intent.putExtra("audioList", downAudioList);
					intent.putExtra("playAudio", AppConfig.currentAudio);
					if (type == 1) {
						intent.putExtra("dataFrom", 1); // 1代表离线下载
					} else {
						intent.putExtra("dataFrom", 2);
					}
					startActivityForResult(intent, DOWNLOADLIST);
				}
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without data is ignored; only RESULT_OK with isDelete true reloads the list
		// from page 1.
		if (data == null) {
			return;
		}
		if (requestCode == DOWNLOADLIST && resultCode == RESULT_OK) {
			boolean isDelete = data.getBooleanExtra("isDelete", false);
			if (isDelete) {
				page = 1;
				deviceDownloadListPresenter.loadDeviceDownloadList(AppApplication.instance.getUserId(), HomePageActivity.serialNum, page, 20L, type);
			}
		}
	}

	@Override
	public void getDeviceDownloadList(List<AudioItem> deviceDownloadList, Long allcount) {
		if (page == 1) {
			this.allCount = allcount;
			// allPage is the page count rounded up: 45 items give 45 / 20 = 2 with remainder 5, so
			// allPage becomes 3, while 40 items give exactly 2.
			allPage = (allcount) / 20;
			if (allcount % 20 != 0) {
				allPage = (allcount) / 20 + 1;
			}

			FrameLoadLayout.PageState state = checkData(deviceDownloadList);
			if (state == FrameLoadLayout.PageState.success) {
				downAudioList.clear();
				if (tv_audio_count != null) {
					tv_audio_count.setText(allcount + "");
				}

				downAudioList.addAll(deviceDownloadList);
				showPageState(FrameLoadLayout.PageState.success);
				// updatePage receives the current page and the total page count, with the Long
				// allPage turned into an int through its decimal string.
				lv_devicedownload_list.updatePage(Integer.parseInt(page + ""), Integer.parseInt(allPage + ""));
			} else if (state == FrameLoadLayout.PageState.empty) {
				downAudioList.clear();
				showPageState(FrameLoadLayout.PageState.empty);
				bindData();
			} else if (state == FrameLoadLayout.PageState.error) {
				showPageState(FrameLoadLayout.PageState.error);
				refresh_view.refreshFinish(0);
				lv_devicedownload_list.updatePage(Integer.parseInt(String.valueOf(page)), Integer.parseInt(allPage + ""));
			}

		} else {
			// 加载更多

			if (deviceDownloadList == null) {
				// On later pages a null list ends loading with refreshFinish(1), and an empty list
				// ends it with loadMoreFinish(0) and adds nothing.
				refresh_view.refreshFinish(1);
			} else if (deviceDownloadList != null && !deviceDownloadList.isEmpty()) {
				downAudioList.addAll(deviceDownloadList);
				adapter.refreshPlayState();
				initPlayer();
				lv_devicedownload_list.updatePage(Integer.parseInt(page + ""), Integer.parseInt(allPage + ""));
				refresh_view.loadMoreFinish(0);
			} else {
				refresh_view.loadMoreFinish(0);
			}
		}
	}

	@Override
	public void requestFail(int errorCode) {
		if (page == 1) {
			// On the first page, error code 301 shows the empty state and any other code shows the
			// error state.
			if (errorCode == 301) {
				showPageState(FrameLoadLayout.PageState.empty);
			} else {
				showPageState(FrameLoadLayout.PageState.error);
			}
		} else {
			// Items loaded earlier stay in the list and the success view is kept.
			page--;
			refresh_view.loadMoreFinish(0);
			showPageState(FrameLoadLayout.PageState.success);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			// The player is released and the adapter dropped only when initData has built an
			// adapter.
			pv_common_player.release();
			adapter = null;
		}
		EventBus.getDefault().unregister(this);
		if (handler != null) {
			// Removes the pending dialog-cancel runnable so it cannot run after the screen is
			// gone.
			handler.removeCallbacks(runnable);
		}
		if (noTitleOneButtonDialog != null) {
			noTitleOneButtonDialog.cancel();
		}
	}

	@Override
	public void startPlayState() {
		if (adapter != null) {
			adapter.refreshPlayState();
		}
	}

	@Override
	public void controlState(int playStateCome) {
		if (adapter != null) {
			adapter.refreshPlayState();
		}
	}

	@Override
	public void voiceListChange(List<AudioItem> changeAudioList) {

	}

	/**
	 * EventBus delivers this on the main thread because of the method name. Only events for the
	 * current device serial with type 1 and action type 2 reload from page 1, whichever list type
	 * this screen shows.
	 */
	public void onEventMainThread(final DeviceDownloadEvent event) {
		if (event.getSerialNum().equals(HomePageActivity.serialNum) && event.getType() == 1) {
			if (event.getActionType() == 2L) {
				page = 1;
				deviceDownloadListPresenter.loadDeviceDownloadList(AppApplication.instance.getUserId(), HomePageActivity.serialNum, page, 20L, type);
			}
		}
	}

}
