/*
 * Lists the audio items under one label (voiceLable from the intent) for the current device,
 * loading them 20 per page through DeviceTagListPresenter. Each reply reaches getDeviceTagList,
 * which updates audioList and posts a message to the handler: 100 builds the adapter for the first
 * page, 101 finishes a later page, and 200 handles an empty page. When the track playing now
 * belongs to this list, initPlayer points the shared player's static play list and id at it.
 * Player callbacks and onStart only refresh the adapter's play marks.
 */
package com.galvivan.activities.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.entity.AudioItem;
import com.galvivan.adapter.DeviceAudioListAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.DeleteListView;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.customview.PullToRefreshLayout;
import com.galvivan.customview.device.DevicePlayerViewLinearLayout;
import com.galvivan.customview.device.PlayerCallback;
import com.galvivan.customview.dialog.NoTitleOneButtonDialog;
import com.galvivan.library.utils.NetworkUtil;
import com.galvivan.presenters.device.DeviceTagListInterface;
import com.galvivan.presenters.device.DeviceTagListPresenter;
import com.galvivan.util.GlobalData;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签音乐详情界面
 */
public class LabelVoiceDetailActivity extends Activity implements View.OnClickListener, PlayerCallback, DeviceTagListInterface{

	private Button btn_devicelabelback;
	private TextView tv_devicelabelname;
	private DeleteListView lv_devicelabellist;
	private DeviceAudioListAdapter adapter;
	private PullToRefreshLayout refresh_device_lablevoice;
	private EasyLayerFrameLayout devicelabelsparelayout;
	private String voiceLable;
	private DeviceTagListPresenter deviceTagListPresenter;
	/**
	 * Accumulates every loaded page; the adapter is built over this same list, and initPlayer may
	 * hand it to the player too.
	 */
	private List<AudioItem> audioList = new ArrayList<AudioItem>();
	/**
	 * The last page requested, starting at 1; it is raised before a load-more request and lowered
	 * back when that page comes back empty or fails.
	 */
	private Long page = 1l;
	private long allPage;
	private NoTitleOneButtonDialog noTitleOneButtonDialog;
	private Runnable runnable;
	private DevicePlayerViewLinearLayout pv_devicelabel;
	@Override
	protected void onStart() {
		super.onStart();
		if(adapter!=null){
			adapter.refreshPlayState();
		}
		pv_devicelabel.refreshVrAnimation();
	}
	
	private void initPlayer(){
		// Shares the list only if the current track is in it and relType is 4; the cast holds
		// because audioList is created as an ArrayList.
		if(GlobalData.currentPlayAudio!=null&&audioList.contains(GlobalData.currentPlayAudio)&&DevicePlayerViewLinearLayout.relType==4){
			DevicePlayerViewLinearLayout.playList = (ArrayList<AudioItem>) audioList;
			DevicePlayerViewLinearLayout.relId = voiceLable;
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				adapter = new DeviceAudioListAdapter(audioList, LabelVoiceDetailActivity.this);
				adapter.setPlaySource(voiceLable);
				devicelabelsparelayout.setVisibility(View.GONE);
				lv_devicelabellist.setAdapter(adapter);
				// With no play permission, a notice opens and the runnable cancels it 3000 ms
				// later.
				if(HomePageActivity.playPermis==0){
					noTitleOneButtonDialog = new NoTitleOneButtonDialog(LabelVoiceDetailActivity.this);
					noTitleOneButtonDialog.show("你还没有播放音乐的权限哦");
					runnable = new Runnable() {
						public void run() {
							if(noTitleOneButtonDialog!=null)
								noTitleOneButtonDialog.cancel();
						}
					};
					handler.postDelayed(runnable, 3000);
				}
				initPlayer();
			} else if (msg.what == 200) {
				// On an empty later page the page counter is rolled back; an empty first page
				// shows the no-data view instead.
				if (page > 1) {
					page -= 1;
				} else {
					devicelabelsparelayout.showNoDataView();
				}
				refresh_device_lablevoice.loadmoreFinish(PullToRefreshLayout.FAIL);
			} else if (msg.what == 101) {
				if(adapter!=null){
					initPlayer();
					refresh_device_lablevoice.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					// Converts the Long page counters to int through their string form.
					lv_devicelabellist.setPageInfo(Integer.parseInt(""+page), Integer.parseInt(""+allPage));
				}
			}
		}
	};

	public Handler getHandler() {
		return handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_label_share_audio_detail);
		initView();
		initData();
		initEvent();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		deviceTagListPresenter = new DeviceTagListPresenter(this, this);
		Intent intent = getIntent();
		voiceLable = intent.getStringExtra("voiceLable");
		tv_devicelabelname.setText(voiceLable);
		if (NetworkUtil.isNetworkConnected(this)) {
			deviceTagListPresenter.loadDeviceTagList(AppApplication.loginUser.getUserId(), HomePageActivity.serialNum, voiceLable, 1l, 20l);
		} else {
			devicelabelsparelayout.showNetworkErrorView();
		}
	}

	private void initEvent() {
		// Retry always reloads from page 1.
		devicelabelsparelayout.setNetWorkErrorView(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deviceTagListPresenter.loadDeviceTagList(AppApplication.loginUser.getUserId(), HomePageActivity.serialNum, voiceLable, 1l, 20l);
			}
		});
		btn_devicelabelback.setOnClickListener(this);
		refresh_device_lablevoice.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// do refresh
				refresh_device_lablevoice.refreshFinish(PullToRefreshLayout.SUCCEED);
			}
			
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// do load more
				page += 1;
				deviceTagListPresenter.loadDeviceTagList(AppApplication.loginUser.getUserId(), HomePageActivity.serialNum, voiceLable, page, 20l);
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		refresh_device_lablevoice = findViewById(R.id.refresh_device_lablevoice);
		pv_devicelabel = findViewById(R.id.pv_devicelabel);
		pv_devicelabel.setCallback(this);
		btn_devicelabelback = findViewById(R.id.btn_devicelabelback);
		tv_devicelabelname = findViewById(R.id.tv_devicelabelname);
		lv_devicelabellist = findViewById(R.id.lv_devicelabellist);
		devicelabelsparelayout = findViewById(R.id.devicelabelsparelayout);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_devicelabelback:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending auto-cancel so it does not run after the screen is gone.
		if(handler!=null){
			handler.removeCallbacks(runnable);
		}
		if(noTitleOneButtonDialog!=null){
			noTitleOneButtonDialog.cancel();
		}
		if(adapter!=null){
			adapter = null;
		}
		pv_devicelabel.release();
	}

	@Override
	public void getDeviceTagList(List<AudioItem> list, Long allrows) {
		if (list != null && !list.isEmpty()) {
			for (AudioItem audio : list) {
				// Marks each loaded item with source type 1 before it reaches the list.
				audio.setSourceType(1l);
			}
			if (page == 1) {
				audioList.clear();
				audioList.addAll(list);
				// Rounds the page count up: 45 rows give 45 / 20 = 2 and a remainder of 5, so 3
				// pages.
				allPage = allrows / 20;
				if (allrows % 20 != 0) {
					allPage += 1;
				}
				lv_devicelabellist.setPageInfo(Integer.parseInt(""+page), Integer.parseInt(""+allPage));
				// UI work is posted to the handler, created with this activity, instead of running
				// in the presenter's callback.
				handler.sendEmptyMessage(100);
			} else {
				audioList.addAll(list);
				// Later pages are appended to the list the adapter already holds, so
				// notifyDataSetChanged is enough to show them.
				initPlayer();
				handler.sendEmptyMessage(101);
				if(adapter!=null){
					adapter.refreshPlayState();
					adapter.notifyDataSetChanged();
				}
			}

		} else if (list != null && list.isEmpty()) {
			handler.sendEmptyMessage(200);
		} else {
			// A null list shows the no-data view without rolling back the page counter.
			devicelabelsparelayout.showNoDataView();
		}
		
	}

	@Override
	public void requestfail(int type) {
		handler.post(new Runnable() {
			public void run() {
				// A failed load-more rolls the page back; a failed first load shows the network
				// error view with its retry.
				if (page > 1) {
					page -= 1;
					refresh_device_lablevoice.loadmoreFinish(PullToRefreshLayout.FAIL);
				} else {
					devicelabelsparelayout.showNetworkErrorView();
				}
			}
		});
	}

	@Override
	public void startPlayState() {
		if(adapter!=null){
			adapter.refreshPlayState();
		}
	}

	@Override
	public void controlState(int state) {
		if(adapter!=null){
			adapter.refreshPlayState();;
		}
	}

	/**
	 * Left empty: changes to the player's list do not alter this screen.
	 */
	@Override
	public void voiceListChange(List<com.galvivan.entity.AudioItem> list) {
		
	}
}
