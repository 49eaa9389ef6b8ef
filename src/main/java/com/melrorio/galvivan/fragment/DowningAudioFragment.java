/*
 * Shows the audios still downloading, taken from the static DownLoadAudioService.downLoadingList.
 * onCreateView shows a loading panel and binds to the download service; when the connection
 * arrives, the handler's refresh case builds the adapter and header once over that list, then
 * redraws it or shows the empty panel. Deletions sent to the handler remove records from storage
 * and from the shared list, then refresh. onResume refreshes again once the service is bound, and
 * onDestroy releases the adapter and unbinds.
 */
package com.melrorio.galvivan.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.melrorio.galvivan.R;
import com.melrorio.galvivan.adapters.LoadingAudioAdapter;
import com.melrorio.galvivan.data.ImageLoader;
import com.melrorio.galvivan.service.DownLoadAudioService;
import com.melrorio.galvivan.storage.AudioDao;
import com.melrorio.galvivan.storage.DownLoadAudio;
import com.melrorio.galvivan.utils.ToastUtil;

import java.util.Iterator;

/**
 * 正在下载的音频
 * 
 */
public class DowningAudioFragment extends Fragment {
	/**父视图面板*/
	View viewFragment;
	/** 正在下载的列表控件 **/
	ListView downingaudiolv;
	/**辅助面板*/
	RelativeLayout downingaudiosparelayout;
	/**适配器*/
	LoadingAudioAdapter loadingAudioAdapter;
	/**正在下载音频数据存储对象*/
	AudioDao downDao;
	/**
	 * Null until onServiceConnected; the adapter needs it, so no adapter exists before binding
	 * completes.
	 */
	DownLoadAudioService downLoadService;

	private final int MESSAGE_SHOW = 44;
	private final int DELETEALL_AUDIO_CODE = 43;
	/** 删除 正在下载音频 **/
	private final int DELETE_SINGLE_CODE = 45;
	private final int GET_DOWNAUDIO_OK_CODE = 500;
	/**启动加载换视图*/
	private View startLoadView;
	
	private ImageLoader imageLoader;
	
	private View notDownedData;
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Every record in the service's list is deleted from storage before the list is
			// cleared, so the following refresh shows the empty panel.
			case DELETEALL_AUDIO_CODE: //全部删除
				for (Object o : DownLoadAudioService.downLoadingList) {
					downDao.delete((DownLoadAudio) o);
				}
				DownLoadAudioService.downLoadingList.clear();
				handler.sendEmptyMessage(GET_DOWNAUDIO_OK_CODE);
				break;
			case MESSAGE_SHOW:
				String shows = (String) msg.obj;
				if(shows != null && shows.length() > 0) {
					ToastUtil.show(viewFragment.getContext(), shows);
				}
				break;
			case DELETE_SINGLE_CODE: // 删除单个音频
				// msg.obj must be an Integer id; all matching entries are removed from storage and
				// from the service's list.
				int phid = (Integer) msg.obj;
				Iterator iterator = DownLoadAudioService.downLoadingList.iterator();
				while (iterator.hasNext()) {
					DownLoadAudio da = (DownLoadAudio) iterator.next();
					if(da.getAudio().getId() == phid) {
						downDao.delete(da);
						iterator.remove();
					}
				}
				handler.sendEmptyMessage(GET_DOWNAUDIO_OK_CODE);
				break;
			case GET_DOWNAUDIO_OK_CODE:
				downingaudiosparelayout.removeAllViews(); //移除视图面板
				if(downingaudiolv.getVisibility() == View.GONE){
					downingaudiolv.setVisibility(View.VISIBLE);
				}
				if(downingaudiosparelayout.getVisibility() == View.VISIBLE){
					downingaudiosparelayout.setVisibility(View.GONE);
				}
				// The adapter and its header are created on the first refresh only, because only
				// then is downLoadService set; the header goes in before setAdapter.
				if(loadingAudioAdapter == null) {
					loadingAudioAdapter = new LoadingAudioAdapter(viewFragment.getContext(), DownLoadAudioService.downLoadingList, handler,downLoadService);
					downingaudiolv.addHeaderView(loadingAudioAdapter.getHeaderView());
					downingaudiolv.setAdapter(loadingAudioAdapter);
				}
				if(!DownLoadAudioService.downLoadingList.isEmpty()){
					loadingAudioAdapter.notifyDataSetChanged();
				}else {
					setNoDataView();
				}
				break;
			}
			// Codes without a case, including MESSAGE_SHOW sent without text, just reach the base
			// handler.
			super.handleMessage(msg);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		viewFragment = inflater.inflate(R.layout.fragment_downloadmanage_downingaudio, null);
		downingaudiolv = (ListView)viewFragment.findViewById(R.id.downingaudiolv);
		downingaudiosparelayout = (RelativeLayout)viewFragment.findViewById(R.id.downingaudiosparelayout);
		downDao = new AudioDao(viewFragment.getContext());

		// The loading panel stays until the service connection delivers the first refresh.
		getStartLoadingView();
		if(downLoadService == null){
			initBindService();
		}
		return viewFragment;
	}

	/**
	 * 启动加载动画面板
	 */
	public void getStartLoadingView(){
		// Swaps the list for the spare layout holding the loading view; children are removed first
		// so re-adding the view never finds it already parented.
		if(downingaudiolv.getVisibility() == View.VISIBLE){
			downingaudiolv.setVisibility(View.GONE);
		}
		if(downingaudiosparelayout.getVisibility() == View.GONE){
			downingaudiosparelayout.setVisibility(View.VISIBLE);
		}
		downingaudiosparelayout.removeAllViews(); //清空辅助面板所有孩子视图
		if(startLoadView == null){
			startLoadView = LayoutInflater.from(viewFragment.getContext()).inflate(R.layout.public_startloading, null);
			RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			layout.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
			startLoadView.setLayoutParams(layout);
		}
		downingaudiosparelayout.addView(startLoadView);
	}
	/**
	 * 设置无数据视图
	 */
	public void setNoDataView(){
		// Same swap as getStartLoadingView but with the empty-state view.
		if(downingaudiolv.getVisibility() == View.VISIBLE){
			downingaudiolv.setVisibility(View.GONE);
		}
		if(downingaudiosparelayout.getVisibility() == View.GONE){
			downingaudiosparelayout.setVisibility(View.VISIBLE);
		}
		downingaudiosparelayout.removeAllViews(); //清空辅助面板所有孩子视图
		if(notDownedData == null){
			notDownedData = LayoutInflater.from(viewFragment.getContext()).inflate(R.layout.mr_download_nodowning, null);
			RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			layout.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
			notDownedData.setLayoutParams(layout);
		}
		downingaudiosparelayout.addView(notDownedData);
	}
	/**
	 * 服务绑定
	 */
	private OwerDownLoadConnection serviceConnection = null;
	/**
	 * Guarded by serviceConnection so the fragment binds at most once until onDestroy clears it.
	 */
	private void initBindService() {
		if(serviceConnection == null){
			Intent intent = new Intent();
			intent.setAction("com.clickku.downservice");
			serviceConnection = new OwerDownLoadConnection();
			// Flags are 0, so this bind does not create the service; onServiceConnected fires only
			// once it is running.
			viewFragment.getContext().bindService(intent, serviceConnection, 0);
		}
	}
	
	class OwerDownLoadConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast requires the binder to be the service's own DownLoadServiceBinder.
			DownLoadAudioService.DownLoadServiceBinder binder = (DownLoadAudioService.DownLoadServiceBinder)service;
			downLoadService = binder.getService();
			if(handler != null){
				handler.sendEmptyMessage(GET_DOWNAUDIO_OK_CODE);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		// Each resume after binding redraws the list so progress since it was last shown appears.
		if(handler != null && downLoadService != null){
			handler.sendEmptyMessage(GET_DOWNAUDIO_OK_CODE);
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Exceptions from release or unbind are swallowed so super.onDestroy always runs.
		try{
			if(loadingAudioAdapter != null){
				loadingAudioAdapter.release();
			}
			if(serviceConnection != null){
				viewFragment.getContext().unbindService(serviceConnection);
				serviceConnection = null;
			}
		}catch(Exception e){
			
		}
		super.onDestroy();
	}
	
	
	
}
