/*
 * Shows the albums stored in the local download database and keeps the list in step with download
 * events. Loading goes through MessageListPresenter, whose successDataFromDataBase callback stores
 * the result in as_albumList and posts to the handler; the handler then moves it into albumList,
 * the list the adapter holds. A broadcast receiver reloads on download success or deletion, a
 * header button deletes every album, and opening an album sends its updated downloaded count back
 * through onActivityResult. The receiver is registered when the view is created and released in
 * onDestroy.
 */
package com.galvivan.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.melrorio.galvivan.R;
import com.galvivan.entity.DownloadTask;
import com.galvivan.activities.DownedNativeAlbumAudioActivity;
import com.galvivan.activities.album.AlbumListActivity;
import com.galvivan.adapter.DownAlbumAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.customview.dialog.MessageDialog;
import com.galvivan.presenters.MessageListPresenter;
import com.galvivan.presenters.activity.DatabaseCallback;
import com.galvivan.service.AudioPlayService;

import java.util.ArrayList;

public class DownAlbumFragment extends Fragment implements DatabaseCallback {

	private View viewFragment;
	private ListView downloadalbumlv;
	private EasyLayerFrameLayout downloadalbumsparelayout;
	private ArrayList<DownloadTask> albumList = new ArrayList<DownloadTask>();// 数据库的数据
	private ArrayList<DownloadTask> as_albumList = new ArrayList<DownloadTask>();// 异步的数据
	private DownAlbumAdapter adapter;
	private DownLoadBroadCastReceiver broadCast;
	private MessageListPresenter downAlbumFragmentPresenter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		viewFragment = inflater.inflate(R.layout.fragment_downloadmanage_downalbum, null);
		downAlbumFragmentPresenter = new MessageListPresenter(this, viewFragment.getContext());
		downloadalbumlv = viewFragment.findViewById(R.id.downloadalbumlv);
		downloadalbumsparelayout = viewFragment.findViewById(R.id.downloadalbumsparelayout);
		// Registered before loading starts, so broadcasts that arrive during the first load are
		// not missed.
		registBroadCast();
		addHeadView();

		getDataForNativeDB();
		return viewFragment;
	}

	/**
	 * 使用Presenter从本地数据库获取数据
	 */
	private void getDataForNativeDB() {
		downAlbumFragmentPresenter.loadAudioList();
	}

	/**
	 * 添加顶部删除全部布局
	 */
	private void addHeadView() {
		View deleteall = LayoutInflater.from(viewFragment.getContext()).inflate(R.layout.itemview_assist_downedaudio_deleteall, null);
		Button btn_deleteall = deleteall.findViewById(R.id.btn_deleteall);
		btn_deleteall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing happens on an empty list; after confirmation, playback is stopped and
				// the play list emptied only when audio of type 3 is playing with state 1 and came
				// from the downloaded-album screen.
				if (!albumList.isEmpty()) {
					final MessageDialog dialog = new MessageDialog(viewFragment.getContext());
					dialog.setTitle("提示");
					dialog.setMessage("删除全部专辑？");
					dialog.setOnConfirmListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
							downAlbumFragmentPresenter.play();
							albumList.clear();
							adapter.notifyDataSetChanged();
							if (AudioPlayService.playIngAudio != null && AudioPlayService.playState == 1 && AudioPlayService.playType == 3) {
								if ("DownedNativeAlbumAudioActivity".equals(AudioPlayService.playIngAudio.getPlayFrom())) {
									AppApplication.playService.endPlayAudio();
									AudioPlayService.playList.clear();
								}
							}
						}
					});
					dialog.show();
				}
			}
		});
		downloadalbumlv.addHeaderView(deleteall);
	}

	/**
	 * 添加尾部布局
	 */
	public void addFootView() {
		View hotAlbumRecomond = LayoutInflater.from(viewFragment.getContext()).inflate(R.layout.itemview_assist_hotalbum_recommend, null);
		((RelativeLayout) hotAlbumRecomond.findViewById(R.id.layout_hotalbumrecommendlayout)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(viewFragment.getContext(), AlbumListActivity.class);
				viewFragment.getContext().startActivity(intent);
			}
		});
		// Added only when the handler first creates the adapter, so reloads do not add further
		// footers.
		downloadalbumlv.addFooterView(hotAlbumRecomond);
	}

	/**
	 * 接收已下载专辑界面返回的数据，更新对应专辑
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Matches by album id and stores the downloaded count sent back from the album screen; a
		// missing data intent leaves the list unchanged.
		if (requestCode == TO_DOWNEDNATIVE_ALBUM && data != null) {
			DownloadTask downAlbum = (DownloadTask) data.getSerializableExtra("downAlbum");// 要修改的albuminfo
			int downednativealbumlv = (Integer) data.getSerializableExtra("downednativealbumlv");
			for (int i = 0; i < albumList.size(); i++) {
				if (downAlbum.getAlbumId() == (albumList.get(i).getAlbumId())) {
					albumList.get(i).setDownloadedCount(downednativealbumlv);
				}
			}
			adapter.notifyDataSetChanged();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private final int GET_DOWNALBUM_OK_CODE = 200;
	private final int DELETE_SIGLEALBUM_CODE = 90;
	private final int AGEIN_GETDATA_CODE = 91;
	private final int TO_DOWNEDNATIVE_ALBUM = 255;;

	/**
	 * Message codes: 90 deletes one album, 200 publishes loaded data, 91 reloads, 255 opens an
	 * album; the adapter receives this handler, and the 90 and 255 cases expect a DownloadTask in
	 * msg.obj.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case DELETE_SIGLEALBUM_CODE:
				DownloadTask downAlbum = (DownloadTask) msg.obj;
				downAlbumFragmentPresenter.removeItem(downAlbum.getAlbumId(), albumList);
				if (AudioPlayService.playIngAudio != null && AudioPlayService.playType == 3 && "DownedNativeAlbumAudioActivity".equals(AudioPlayService.playIngAudio.getPlayFrom())) {
					AppApplication.playService.endPlayAudio();
				}
				// The remaining albums are copied into as_albumList because the 200 case clears
				// albumList and refills it from as_albumList; without the copy the list would be
				// emptied.
				if (!albumList.isEmpty()) {
					as_albumList.addAll(albumList);
				}
				handler.sendEmptyMessage(GET_DOWNALBUM_OK_CODE);
				break;
			case GET_DOWNALBUM_OK_CODE:
				downloadalbumsparelayout.showContent();
				albumList.clear();
				albumList.addAll(as_albumList);
				as_albumList.clear();
				// The adapter and footer are created on the first publish only; later publishes
				// just notify.
				if (adapter == null) {
					adapter = new DownAlbumAdapter(viewFragment.getContext(), albumList, this);
					downloadalbumlv.setAdapter(adapter);
					addFootView();
				}
				adapter.notifyDataSetChanged();
				break;
			case AGEIN_GETDATA_CODE:
				downloadalbumsparelayout.showLoadingView();
				getDataForNativeDB();
				break;
			case TO_DOWNEDNATIVE_ALBUM:
				Intent intent = new Intent();
				intent.putExtra("downAlbum", (DownloadTask) msg.obj);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(viewFragment.getContext(), DownedNativeAlbumAudioActivity.class);
				startActivityForResult(intent, TO_DOWNEDNATIVE_ALBUM);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 注册广播
	 */
	public void registBroadCast() {
		// Guarded so a repeated onCreateView does not register a second receiver.
		if (broadCast == null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.download.downalbum");
			broadCast = new DownLoadBroadCastReceiver();
			viewFragment.getContext().registerReceiver(broadCast, intentFilter);
		}
	}

	public class DownLoadBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String downAlbum = intent.getStringExtra("downAlbum");
			// Only the succeed, deleteAudio and deleteAllAudio values of the downAlbum extra
			// trigger a reload; any other value is ignored.
			if (downAlbum != null && ("succeed".equals(downAlbum) || "deleteAudio".equals(downAlbum) || "deleteAllAudio".equals(downAlbum)) && handler != null) {
				handler.sendEmptyMessage(AGEIN_GETDATA_CODE);
			}
		}

	}

	/**
	 * 成功返回数据，刷新
	 */
	@Override
	public void successDataFromDataBase(ArrayList<DownloadTask> albumList) {
		// A null result is dropped, leaving the current list and any loading view unchanged.
		if (albumList != null) {
			as_albumList = albumList;
			if (handler != null) {
				handler.sendEmptyMessage(GET_DOWNALBUM_OK_CODE);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters with the same view context used in registBroadCast and clears the field so a
		// later registration can happen.
		if (broadCast != null) {
			viewFragment.getContext().unregisterReceiver(broadCast);
			broadCast = null;
		}
		super.onDestroy();
	}
}
