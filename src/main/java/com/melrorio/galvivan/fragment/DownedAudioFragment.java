/*
 * Shows the audios whose download has finished and lets the user delete them or queue them for
 * playback. onCreateView builds the list, its header and adapter, registers a broadcast receiver
 * and starts getData, which reads storage on a worker thread, drops records whose file is gone and
 * posts the result to the handler. Every change to downAudioList then runs inside the handler: the
 * refresh case moves the staging list as_downAudioList into it and either redraws the adapter or
 * shows the empty panel. A "succeed" download broadcast triggers a reload, and onDestroy
 * unregisters the receiver and releases the adapter.
 */
package com.melrorio.galvivan.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.melrorio.galvivan.R;
import com.melrorio.galvivan.adapters.LoadedAudioAdapter;
import com.melrorio.galvivan.application.AppApplication;
import com.melrorio.galvivan.data.ImageLoader;
import com.melrorio.galvivan.service.AudioPlayService;
import com.melrorio.galvivan.storage.AlbumDao;
import com.melrorio.galvivan.storage.AudioDao;
import com.melrorio.galvivan.storage.DownLoadAudio;
import com.melrorio.galvivan.utils.ToastUtil;
import com.melrorio.galvivan.view.ConfirmDialog;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * 已下载的音频
 * 
 */
public class DownedAudioFragment extends Fragment {
	/**
	 * Application object; its playService is handed to the adapter and stopped when a deleted
	 * audio is the one playing.
	 */
	AppApplication app;
	/**父视图面板*/
	View viewFragment;
	/**已下载音频列表控件*/
	ListView downedaudiolv;
	/**辅助面板*/
	RelativeLayout downedaudiosparelayout;
	/**下载音频数据存储对象*/
	AudioDao downDao;
	/** 专辑数据存储对象 */
	AlbumDao albumDao;
	/**已下载音频列表数据*/
	LinkedList downAudioList = new LinkedList();
	/**查询已下载音频时，临时存储数据容器*/
	LinkedList as_downAudioList = new LinkedList();
	
	/**已下载的音频列表适配器*/
	LoadedAudioAdapter loadedAudioAdapter;
	/**
	 * msg.obj carries the toast text; a null or empty string shows nothing.
	 */
	private final int MESSAGE_SHOW = 22;
	/**
	 * Refresh code; msg.obj is either null or a LinkedList of DownLoadAudio from getData that
	 * becomes the new staging list.
	 */
	private final int GET_DOWNAUDIO_OK_CODE = 300;
	/** 删除全部已下载音频 **/
	private final int DELETEALL_AUDIO_CODE = 23;
	/** 删除单个已下载音频 **/
	private final int DELETE_SINGLE_CODE = 24;
	/** 主线程刷新数据 */  
	private final int AGAIN_GETDATA_CODE = 25;
	
	/**
	 * Header view with the delete-all button, inflated once by getHeadView and reused.
	 */
	private View deleteAllView;
	private View startLoadView;
	
	
	/**
	 * Empty-state panel, inflated once on first use and re-added to the spare layout each time.
	 */
	private View notDownedData;
	
	private ImageLoader imageLoader;
	
	/**
	 * The handler is bound to the looper of the thread that constructs the fragment, so every list
	 * mutation and view change below is serialized on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_SHOW:
				String shows = (String) msg.obj;
				if(shows != null && shows.length() > 0) {
					ToastUtil.show(viewFragment.getContext(), shows);
				}
				break;
			case DELETEALL_AUDIO_CODE: // 删除全部
				// Playback is stopped before the records go, and only if an audio in the list
				// matches the service's current path; the loop breaks after the first match
				// because only one path is playing.
				for (DownLoadAudio ad: (LinkedList<DownLoadAudio>) downAudioList) {
					if(AudioPlayService.PLAYING && ad.getAudio().getPath().equals(AudioPlayService.playaudio_path)) {
						app.playService.stopPlay();
						break;
					}
				}
				albumDao = new AlbumDao(viewFragment.getContext());
				for (DownLoadAudio ad: (LinkedList<DownLoadAudio>) downAudioList) {
					downDao.delete(ad);
				}
				// Album records are cleared with deleteAll after each audio record has been
				// deleted one by one.
				albumDao.deleteAll();
				downAudioList.clear();
				// With both lists empty the refresh case ends in setNoDataView.
				handler.sendEmptyMessage(GET_DOWNAUDIO_OK_CODE); // 刷新列表
				break;
			case DELETE_SINGLE_CODE: // 删除单个音频
				// msg.obj must be an Integer id; every entry with that id is removed, so
				// duplicates all go.
				int phid = (Integer) msg.obj;
				Iterator iterator = downAudioList.iterator();
				while (iterator.hasNext()) {
					DownLoadAudio da = (DownLoadAudio) iterator.next();
					if(da.getAudio().getId() == phid) {
						downDao.delete(da);
						iterator.remove();
					}
				}
				// Survivors are copied into the staging list so the refresh case re-fills
				// downAudioList from it; e.g. three entries, one deleted, leaves two staged and
				// two shown. If none survive, staging stays empty and the refresh shows the empty
				// panel.
				if(!downAudioList.isEmpty()) {
					as_downAudioList.addAll(downAudioList);
				}
				handler.sendEmptyMessage(GET_DOWNAUDIO_OK_CODE); // 刷新列表
				break;
			case AGAIN_GETDATA_CODE: // 刷新数据
				// The loading panel goes up first, then a fresh query replaces the list when it
				// arrives.
				getStartLoadingView();
				getData();
				break;
			case GET_DOWNAUDIO_OK_CODE:
				// The loading or empty panel is removed and the list shown before deciding;
				// setNoDataView below reverses this when there is nothing to show.
				downedaudiosparelayout.removeAllViews(); // 移除视图面板
				if (downedaudiolv.getVisibility() == View.GONE) {
					downedaudiolv.setVisibility(View.VISIBLE);
				}
				if (downedaudiosparelayout.getVisibility() == View.VISIBLE) {
					downedaudiosparelayout.setVisibility(View.GONE);
				}
				// An empty staging list leaves downAudioList as it is, so only a non-empty result
				// replaces the current entries.
				if (msg.obj instanceof LinkedList) {
					as_downAudioList = (LinkedList) msg.obj;
				}
				if (!as_downAudioList.isEmpty()) { // 从数据库查询的已下载音频不为空
					downAudioList.clear();
					downAudioList.addAll(as_downAudioList);
					as_downAudioList.clear();
				}
				if (!downAudioList.isEmpty()) {
					// downAudioList is only cleared and re-filled in place, never reassigned, so
					// the reference given to the adapter stays current.
					loadedAudioAdapter.notifyDataSetChanged();
				} else {
					setNoDataView();
				}
				break;
				
			case 333:
				// Both static playlists are replaced by the downloaded audios in list order and
				// auto-advance is switched on; an empty list leaves the playlists untouched.
				if (!downAudioList.isEmpty()) {
					AudioPlayService.playList.clear();
					AudioPlayService.as_playList.clear();
					for (int i=0; i < downAudioList.size(); i++) {
						AudioPlayService.playList.add(((DownLoadAudio)downAudioList.get(i)).getAudio());
						AudioPlayService.as_playList.add(((DownLoadAudio)downAudioList.get(i)).getAudio());
					}
					AudioPlayService.is_auto_playnext = true;
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Inflates the header once and wires its button; the confirm dialog only appears when the list
	 * has entries, and confirming sends DELETEALL_AUDIO_CODE. viewFragment must already be set.
	 */
	public View getHeadView() {
		if (deleteAllView == null) {
			deleteAllView = LayoutInflater.from(viewFragment.getContext()).inflate(R.layout.assist_downedaudio_deleteall, null);
			btn_deleteall = (Button) deleteAllView.findViewById(R.id.btn_deleteall);
			btn_deleteall.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (!downAudioList.isEmpty()) {
						final ConfirmDialog dialog = new ConfirmDialog(viewFragment.getContext());
						dialog.setTitle("提示");
						dialog.setMessage("删除全部下载内容？");
						dialog.setOnConfirmListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								if (handler != null) {
									handler.sendEmptyMessage(DELETEALL_AUDIO_CODE); // 删除所有已下载内容
								}
							}
						});
						dialog.show();
					}
				}
			});
		}
		return deleteAllView;
	}
	private Button btn_deleteall;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// viewFragment is assigned first because every helper below takes its context from it.
		viewFragment = inflater.inflate(R.layout.fragment_downloadmanage_downedaudio, null);
		app = (AppApplication) inflater.getContext().getApplicationContext();
		imageLoader = new ImageLoader(viewFragment.getContext());
		
		downedaudiolv = (ListView) viewFragment.findViewById(R.id.downedaudiolv);
		downedaudiosparelayout = (RelativeLayout) viewFragment.findViewById(R.id.downedaudiosparelayout);
		downDao = new AudioDao(viewFragment.getContext());
		loadedAudioAdapter = new LoadedAudioAdapter(downAudioList, viewFragment.getContext(), handler, app.playService,imageLoader);
		// The header is added before setAdapter, the order that older ListView releases require.
		downedaudiolv.addHeaderView(getHeadView());
		downedaudiolv.setAdapter(loadedAudioAdapter);

		// The receiver is registered before the first load so a download finishing meanwhile still
		// triggers a reload.
		registBroadCast();

		getStartLoadingView();
		getData();

		return viewFragment;
	}

	/**
	 * 启动加载动画面板
	 */
	public void getStartLoadingView() {
		// Hides the list and shows the spare layout holding the loading view, centred at full
		// size.
		if (downedaudiolv.getVisibility() == View.VISIBLE) {
			downedaudiolv.setVisibility(View.GONE);
		}
		if (downedaudiosparelayout.getVisibility() == View.GONE) {
			downedaudiosparelayout.setVisibility(View.VISIBLE);
		}
		// Children are removed first; adding startLoadView again while it still has a parent would
		// throw IllegalStateException.
		downedaudiosparelayout.removeAllViews(); // 清空辅助面板所有孩子视图
		if (startLoadView == null) {
			startLoadView = LayoutInflater.from(viewFragment.getContext()).inflate(R.layout.public_startloading, null);
			RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			layout.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
			startLoadView.setLayoutParams(layout);
		}
		downedaudiosparelayout.addView(startLoadView);
	}
	/**
	 * 获取已下载音频列表
	 */
	final void getData() {
		// Each call starts its own thread; the query and file checks touch only the local result
		// list.
		new Thread() {
			@Override
			public void run() {
				// This runs off the main thread. The query result is handed to the handler, which
				// replaces the staging list with it and merges it into downAudioList.
				LinkedList result = downDao.queryByState(1); // 获取已下载的音频列表
				Iterator it = result.iterator();
				while (it.hasNext()) {
					DownLoadAudio o = (DownLoadAudio) it.next();
					// Records whose saved file is gone are removed from storage and from the list.
					// The rest get their saved file as the playable path.
					File f = new File(o.getSavePath());
					if (!f.exists()) { // 不存在了
						downDao.delete(o);
						it.remove();
					} else {
						o.getAudio().setPath(o.getSavePath()); // 设置可播放路径
						o.getAudio().setDownloaded(true); // 已下载
					}
				}
				if (handler != null) {
					// The result travels as msg.obj so the handler can adopt it as the staging
					// list.
					handler.sendMessage(handler.obtainMessage(GET_DOWNAUDIO_OK_CODE, result));
				}
			};
		}.start();
	}

	/**
	 * Same panel swap as getStartLoadingView, with the empty-state view instead of the loading
	 * view.
	 */
	public void setNoDataView() {
		if (downedaudiolv.getVisibility() == View.VISIBLE) {
			downedaudiolv.setVisibility(View.GONE);
		}
		if (downedaudiosparelayout.getVisibility() == View.GONE) {
			downedaudiosparelayout.setVisibility(View.VISIBLE);
		}
		downedaudiosparelayout.removeAllViews(); // 清空辅助面板所有孩子视图
		if (notDownedData == null) {
			notDownedData = LayoutInflater.from(viewFragment.getContext()).inflate(R.layout.mr_download_nodowning, null);
			RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			layout.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
			notDownedData.setLayoutParams(layout);
		}
		downedaudiosparelayout.addView(notDownedData);
	}

	/**
	 * Non-null exactly while the receiver is registered.
	 */
	private DownLoadedBroadCastReceiver broadCast;
	/**
	 * 注册广播对象
	 */
	public void registBroadCast() {
		if (broadCast == null) {
			// Only broadcasts with this action reach the receiver.
			IntentFilter filter = new IntentFilter("com.click.downprogress");
			broadCast = new DownLoadedBroadCastReceiver();
			viewFragment.getContext().registerReceiver(broadCast, filter);

		}
	}
	/**
	 * 内部广播接收器
	 *
	 */
	public class DownLoadedBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String downState = intent.getStringExtra("downState");
			// Any other downState value, or none, is ignored.
			if (null != downState && "succeed".equals(downState)) {
				if (handler != null) {
					handler.sendEmptyMessage(AGAIN_GETDATA_CODE);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		if (broadCast != null) {
			// Nulling after unregistering prevents a second unregister.
			viewFragment.getContext().unregisterReceiver(broadCast);
			broadCast = null;
		}
		if(loadedAudioAdapter != null){
			loadedAudioAdapter.release();
		}
		super.onDestroy();
	}
}
