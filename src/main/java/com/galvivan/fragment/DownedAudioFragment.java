/*
 * Shows the downloaded single audio tracks and keeps that list in step with deletions, finished
 * downloads and the playback service. TaskListPresenter.loadTasks supplies the data and hands it
 * back through successDataFromDataBase. The result is parked in as_downAudioList, and a
 * GET_DOWNAUDIO_OK_CODE message then copies it, on the main thread, into downAudioList, the list
 * the adapter holds. Deletions from the header button or from rows go through the same handler.
 * When play type 3 is playing audio started from this fragment, the AudioPlayService play list is
 * stopped or rebuilt to match. EventBus download-complete events and the static
 * DELETE_DOWNLOADAUDIO flag trigger reloads.
 */
package com.galvivan.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.melrorio.galvivan.R;
import de.greenrobot.event.EventBus;
import com.galvivan.entity.AudioUpdateEvent;
import com.galvivan.model.DownloadEvent;
import com.galvivan.model.AudioDownloadTask;
import com.galvivan.adapter.DownedAudioAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.customview.dialog.MessageDialog;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.activity.LinkedDatabaseCallback;
import com.galvivan.presenters.MessageListPresenter;
import com.galvivan.presenters.TaskListPresenter;
import com.galvivan.service.AudioPlayService;

import java.util.LinkedList;

/**
 * 已下载单体声音
 */
public class DownedAudioFragment extends Fragment implements LinkedDatabaseCallback{

	
	private View viewFragment;  //本身的view
	private DownedAudioAdapter loadedAudioAdapter;  //装载已下载声音的adapter
	private ListView downedaudiolv;
	private EasyLayerFrameLayout downedaudiosparelayout;
	private View deleteAllView;
	private Button btn_deleteall;
	
	/**
	 * The adapter is built on this exact list object, so refreshes replace its contents in place
	 * instead of reassigning the field.
	 */
	private LinkedList<AudioDownloadTask> downAudioList = new LinkedList<AudioDownloadTask>(); //存放已下载声音的集合
	/**
	 * Holds freshly loaded or post-deletion results until GET_DOWNAUDIO_OK_CODE copies them into
	 * downAudioList; it is emptied after each copy.
	 */
	private LinkedList<AudioDownloadTask> as_downAudioList = new LinkedList<AudioDownloadTask>(); //存放用作中转的已下载声音集合
	
	private TaskListPresenter downAudioFragmentPresenter; //资源获取代理类
	private MessageListPresenter downAlbumFragmentPresenter;
	
	/**
	 * 外界将此标识置为true后，在onResume中重新获取已下载声音列表数据
	 */
	public static boolean DELETE_DOWNLOADAUDIO = false;
	
	private final int MESSAGE_SHOW = 22; //显示提示信息
	private final int GET_DOWNAUDIO_OK_CODE = 300; //获取已下载单体声音成功，便于刷新列表
	private final int DELETEALL_AUDIO_CODE = 23;  //删除全部已下载声音
	private final int DELETE_SINGLE_CODE = 24; //删除单个已下载声音
	private final int AGAIN_GETDATA_CODE = 25; //重新获取数据
	/***
	 * 更新UI的Handler
	 */
	private Handler handler = new Handler(){
	    // Every list change runs here on the main thread in the order messages are queued, and
	    // each change case ends by queuing GET_DOWNAUDIO_OK_CODE, so the redraw happens as a
	    // separate, later message.
	    public void handleMessage(Message msg){
	    	switch(msg.what){
	    		case AGAIN_GETDATA_CODE : //重新获取数据
	    			downedaudiosparelayout.showLoadingView(); //显示加载前视图
					getData(); //重新获取已下载单体声音数据
	    			break;
	    		case DELETEALL_AUDIO_CODE : //删除已下载的全部声音
	    			/**
	    			 * 当玩发第三按钮播放时，删除已下载全部声音要控制停止播放
	    			 */
	    			if(AudioPlayService.playType == 3 && AudioPlayService.playIngAudio != null){
	    				if("DownedAudioFragment".equals(AudioPlayService.playIngAudio.getSourceTag()) == true){
	    					AppApplication.playService.endPlayAudio();
	    					AudioPlayService.playList.clear();
	    				}
	    			}
	    			
    				downAlbumFragmentPresenter = new MessageListPresenter(null, viewFragment.getContext());
	    			// The whole list goes to the presenter before the local copy is cleared, so
	    			// the redraw that follows shows the no-data view.
	    			downAudioFragmentPresenter.deleteTasks(downAudioList);
	    			downAlbumFragmentPresenter.play();
	    			downAudioList.clear();
	    			handler.sendEmptyMessage(GET_DOWNAUDIO_OK_CODE);
	    			break;
	    		case DELETE_SINGLE_CODE : //删除单个已下载的声音
	    			// msg.obj must be the AudioDownloadTask to remove; is_stop_player becomes true
	    			// whenever play type 3 is playing audio tagged for this fragment, even if a
	    			// different track is being deleted.
	    			AudioDownloadTask deleteSingleTask = (AudioDownloadTask)msg.obj;
	    			boolean is_stop_player = false;
	    			/**
	    			 * 当在第三按钮播放时，删除已下载声音时处理
	    			 */
	    			if(AudioPlayService.playIngAudio != null && AudioPlayService.playType == 3){
	    				if(!"DownedAudioFragment".equals(AudioPlayService.playIngAudio.getSourceTag()) == true){
	    					is_stop_player = false;
	    				}else{
	    					is_stop_player = true;
	    					/**
	    					 * 判断是否要删除的是正在播放声音的类
	    					 */
	    					if(deleteSingleTask.getAudio().getAudioId() == AudioPlayService.playIngAudio.getAudioId()){
	    						AppApplication.playService.endPlayAudio();
	    					}
	    				}
	    			}
	    			
	    			/***
	    			 * 目的是处理单个删除，要根据当前的播放模式做处理
	    			 */
	    			downAudioFragmentPresenter.removeTaskById(deleteSingleTask.getAudio().getAudioId(), downAudioList); 
	    			
	    			//判断是否在第三按钮模式播放
	    			if(is_stop_player){
	    				/***
	    				 * 用剩余的已下载声音重新设置播放列表
	    				 */
	    				AudioPlayService.playList.clear();
	        			// The play list is rebuilt from the tracks left after removal; for
	        			// example, deleting one of three leaves two entries in
	        			// AudioPlayService.playList.
	        			for(int i = 0; i < downAudioList.size(); i++){
	        				AudioPlayService.playList.add(downAudioList.get(i).getAudio());
	        			}
	        			
	    			}
	    			
	    			// Copying the remaining tasks into the transit list lets GET_DOWNAUDIO_OK_CODE
	    			// copy them back; when nothing remains, that case finds both lists empty and
	    			// shows the no-data view.
	    			if(!downAudioList.isEmpty()){
	    				as_downAudioList.addAll(downAudioList);
	    			}
	    			sendEmptyMessage(GET_DOWNAUDIO_OK_CODE);
	    			break;
	    		case GET_DOWNAUDIO_OK_CODE : //成功获取数据
	    			if(downedaudiolv.getVisibility() == View.GONE){
	    				downedaudiolv.setVisibility(View.VISIBLE);
	    			}
	    			
	    			/**
	    			 * 取出中转集合中存放的已下载单体音频
	    			 */
	    			if(!as_downAudioList.isEmpty()){
	    				downAudioList.clear();
	    				downAudioList.addAll(as_downAudioList);
	    				as_downAudioList.clear();
	    			}

	    			if(!downAudioList.isEmpty()){
	    				deleteAllView.setVisibility(View.VISIBLE);
	    				downedaudiosparelayout.showContent();
	    				loadedAudioAdapter.notifyDataSetChanged();
	    			}else{//无内容
	    				//将删除全部View加入到数据为空的ViewGroup中，则显示为空的时候，删除全部图标也会显示，故在这里设置为GONE
	    				deleteAllView.setVisibility(View.GONE);
	    				downedaudiosparelayout.configureNoDataView(R.drawable.icon_public_noalbume,"暂无离线收听内容");
	    				downedaudiosparelayout.showNoDataView();
	    			}
	    			break;
	    		case MESSAGE_SHOW :
	    			String msg_str = (String)msg.obj;
					if(msg_str != null && msg_str.length() > 0){
						ToastUtil.show(getActivity(), msg_str);
					}
					break;
	    		// Message 333 copies every downloaded track into the service's play list and turns
	    		// on automatic play of the next track; an empty list leaves both untouched.
	    		case 333://自动顺序播放
	    			if(downAudioList.isEmpty()){
	    				break;
	    			}
					AudioPlayService.playList.clear();
					for(int i = 0; i < downAudioList.size(); i++){
						AudioPlayService.playList.add(downAudioList.get(i).getAudio());
					}

					AudioPlayService.is_auto_play_next = true;
					break;
	    	}
	      super.handleMessage(msg);
	    }
	};


	/***
	 * 获取ListView头部View
	 */
	public View getHeadView(){
		// The header is inflated once and cached, so repeated calls return the same view and
		// listener.
		if(deleteAllView == null){
			deleteAllView = LayoutInflater.from(viewFragment.getContext()).inflate(R.layout.itemview_assist_downedaudio_deleteall, null);
			btn_deleteall = deleteAllView.findViewById(R.id.btn_deleteall);
			btn_deleteall.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The confirm dialog opens only when there is something to delete, and the
					// deletion itself is posted to the handler.
					if(!downAudioList.isEmpty()){
						final MessageDialog dialog = new MessageDialog(viewFragment.getContext());
						dialog.setTitleText("提示");
						dialog.setMessageText("删除全部下载内容？");
						dialog.setOnConfirmClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								if(handler != null){
									handler.sendEmptyMessage(DELETEALL_AUDIO_CODE); //删除全部已下载声音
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
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		viewFragment = inflater.inflate(R.layout.fragment_downloadmanage_downedaudio, null);
		// This registration pairs with the unregister in onDestroy and routes events to the
		// onEventMainThread overloads below.
		EventBus.getDefault().register(this);
		downedaudiolv = viewFragment.findViewById(R.id.downedaudiolv);
		downedaudiosparelayout = viewFragment.findViewById(R.id.downedaudiosparelayout);
		downAudioFragmentPresenter = new TaskListPresenter(this,viewFragment.getContext()); //资源管理
		// The adapter receives the handler so that row actions can post messages back to this
		// fragment.
		loadedAudioAdapter = new DownedAudioAdapter(downAudioList, viewFragment.getContext(), handler);
		/**
		 * 在ListView顶部加入HeadView[删除全部下载歌曲]与ListView合为一体，操作简单
		 */
		downedaudiolv.addHeaderView(getHeadView());
		downedaudiolv.setAdapter(loadedAudioAdapter);
	    getData(); //初始第一次进来，也是获取已下载的单体声音数据
		return viewFragment;
	}

	/**
	 * 从本地数据库中获取已下载的声音集合数据
	 */
	private synchronized void getData() {
		// This only starts the load: the presenter was given this fragment as its callback, and
		// the results reach successDataFromDataBase.
		downAudioFragmentPresenter.loadTasks();
	}
	
	/**
	 * 如果更新的音频信息在当前UI中，刷新页面
	 */
	public void onEventMainThread(AudioUpdateEvent event) {
		if (event.getState() == AudioUpdateEvent.State.STATE_UPDATA && loadedAudioAdapter != null) {
			loadedAudioAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 通告事件处理函数
	 * 如果下载完成
	 * 则说明已下载单体声音增多
	 * 则重新获取已下载单体声音数据
	 */
	public void onEventMainThread(DownloadEvent event) {
		// Only COMPLETE_AUDIO triggers a reload; other download events are ignored here.
		if(event.getType() == DownloadEvent.EventType.COMPLETE_AUDIO){
			if(handler != null){
				handler.sendEmptyMessage(AGAIN_GETDATA_CODE); //从发一次获取已下载的单体声音
			}
		}
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		// The static flag is consumed once: the list is emptied, a reload starts, and the flag is
		// reset so later resumes do not reload again.
		if(DELETE_DOWNLOADAUDIO){
			downAudioList.clear();
			downedaudiosparelayout.showLoadingView(); //显示加载前视图
			getData(); //重新获取已下载单体声音列表
			DELETE_DOWNLOADAUDIO = false;
		}
		super.onResume();
	}
	

	@Override
	public void successDataFromDataBase(LinkedList<AudioDownloadTask> t) {
		// A null result is ignored; an empty one replaces the transit list but leaves the visible
		// list unchanged, by the copy rule in GET_DOWNAUDIO_OK_CODE.
		if(t != null){
			as_downAudioList = t;
			if(handler != null){
				handler.sendEmptyMessage(GET_DOWNAUDIO_OK_CODE);
			}
		}
	}
}
