/*
 * Lists the audio downloads still in progress, reading and changing the static
 * DownLoadAudioService.downLoadingList directly. Users can start, pause or delete them one at a
 * time or all together. Button clicks and row actions call the download service and then redraw.
 * Deletions are posted to a main-thread handler, which asks TaskListPresenter to delete the tasks
 * and then posts GET_DOWNAUDIO_OK_CODE to refresh the list, the top buttons and the no-data view.
 * EventBus DownloadEvents either show an error toast or redraw the rows. The isSingle flag records
 * whether the last control pressed was a single row, which decides how the start-all/pause-all
 * button reads and what it does.
 */
package com.galvivan.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import de.greenrobot.event.EventBus;
import com.galvivan.model.DownloadEvent;
import com.galvivan.model.AudioDownloadTask;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.customview.dialog.MessageDialog;
import com.galvivan.library.util.FileSizeUtil;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.TaskListPresenter;
import com.galvivan.service.DownLoadAudioService;

import java.util.LinkedList;

/***
 * 展示正在下载数据的单体声音
 */
public class DowningAudioFragment extends Fragment {

	private View viewFragment;
	private Button btnAllDown; //全部下载按钮
	private Button btnAllClear; //全部删除按钮
	private ListView downingaudiolv; //正在下载单体声音列表
	private LinearLayout llTop; //全部下载与全部删除按钮父控件
	private EasyLayerFrameLayout downingaudiosparelayout; //管理无数据视图与加载视图容器
	private DownLoadingAudioAdapter loadingAudioAdapter; //存放正在下载声音的adapter;
	/**
	 * A row's control button sets this to true and the all button sets it back to false; while it
	 * is true, updateDownState and the all button treat downloads as paused even when
	 * downloadState is true.
	 */
	private boolean isSingle;
	
	/***
	 * 下载资源操作代理类
	 */
	private TaskListPresenter downAudioFragmentPresenter;
	
	private final int MESSAGE_SHOW = 44;
	private final int DELETEALL_AUDIO_CODE = 43;  //删除全部下载任务
	private final int DELETE_SINGLE_CODE = 45; //删除单个下载任务
	private final int GET_DOWNAUDIO_OK_CODE = 500; //刷新正在下载列表
	/***
	 *  在主线程中有序地处理下载列表的操作
	 */
	private Handler handler = new Handler(){
		 public void handleMessage(Message msg){
			 switch(msg.what){
			 	 case DELETEALL_AUDIO_CODE://删除全部下载声音
			 		// Tasks are deleted through the presenter before the shared service list is
			 		// emptied; the confirm dialog has already stopped all downloads before posting
			 		// this message.
			 		downAudioFragmentPresenter.deleteTasks(DownLoadAudioService.downLoadingList);
			 		DownLoadAudioService.downLoadingList.clear();
			 		handler.sendEmptyMessage(GET_DOWNAUDIO_OK_CODE);
		 			break;
			 	 case DELETE_SINGLE_CODE : //删除单个下载声音
			 		 // msg.obj carries the audio id boxed as a Long, as posted by a row's
			 		 // long-press dialog.
			 		 long deleteSingleTaskId = (Long)msg.obj;
			 		downAudioFragmentPresenter.removeTaskById(deleteSingleTaskId, DownLoadAudioService.downLoadingList);
		 			handler.sendEmptyMessage(GET_DOWNAUDIO_OK_CODE);
		 			break;
			 	 case GET_DOWNAUDIO_OK_CODE : 
			 		if(downingaudiolv.getVisibility() == View.GONE){
			 			downingaudiolv.setVisibility(View.VISIBLE);
			 		}
		 			if(!DownLoadAudioService.downLoadingList.isEmpty()){
		 				downingaudiosparelayout.showContent(); //显示内容视图
		 				llTop.setVisibility(View.VISIBLE);
		 				// The adapter is created on the first refresh that finds tasks and is
		 				// bound to the service's own list, so later changes to that list appear
		 				// after notifyDataSetChanged.
		 				if(loadingAudioAdapter == null){
		 					loadingAudioAdapter = new DownLoadingAudioAdapter(viewFragment.getContext(),DownLoadAudioService.downLoadingList);
		 					downingaudiolv.setAdapter(loadingAudioAdapter);
		 				}
		 				updateDownState();
		 				loadingAudioAdapter.notifyDataSetChanged();
		 			}else{//无内容
		 				// With no tasks, the top buttons are hidden and the no-data view is shown,
		 				// while any existing adapter is kept.
		 				llTop.setVisibility(View.GONE);
		 				downingaudiosparelayout.configureNoDataView(R.drawable.icon_public_noalbume,"暂无离线内容");
						downingaudiosparelayout.showNoDataView();
		 			}
		 			break;
		 	  case MESSAGE_SHOW : //用于Toast主线程提示信息
		 		  String msg_str = (String)msg.obj;
	 			  if(msg_str != null && msg_str.length() > 0){
	 				  ToastUtil.show(getActivity(), msg_str);
	 			 }
	 			 break;
			 }
			 super.handleMessage(msg);
		 }
	};
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		viewFragment = inflater.inflate(R.layout.fragment_downloadmanage_downingaudio, null);
		EventBus.getDefault().register(this);
		initView();
		initListener();
		downAudioFragmentPresenter = new TaskListPresenter(viewFragment.getContext()); //加载资源数据
		if(handler != null){
			// The first draw is queued, so it runs only after onCreateView has returned.
			handler.sendEmptyMessage(GET_DOWNAUDIO_OK_CODE);
		}
		return viewFragment;
	}
	
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	
	/**
	 * 下载状态改变事件，通知UI更新
	 */
	public void onEventMainThread(DownloadEvent event) {
		/**
		 * 判断是否是错误事件，显示错误信息
		 */
		if(event != null){
			// An error event that has a message becomes a toast through MESSAGE_SHOW; any other
			// event, including an error without a message, redraws the list.
			if( event.getType() == DownloadEvent.EventType.ERROR 
				&& event.getMessage() != null){
				if(handler !=  null){
					Message msg = handler.obtainMessage();
					msg.what = MESSAGE_SHOW;
					msg.obj = event.getMessage();
					handler.sendMessage(msg);
				}
			}else{	//下载状态改变
				// Until the first non-empty refresh creates the adapter, state changes are not
				// drawn here.
				if(loadingAudioAdapter != null){
	 				if(!DownLoadAudioService.downLoadingList.isEmpty()){
	 					llTop.setVisibility(View.VISIBLE);
	 					loadingAudioAdapter.notifyDataSetChanged();
	 				}else{//无内容
	 					llTop.setVisibility(View.GONE);
	 					downingaudiosparelayout.configureNoDataView(R.drawable.icon_public_noalbume,"暂无离线内容");
						downingaudiosparelayout.showNoDataView();
	 				}
	 			updateDownState();
				}
			}
		}
	}
	
	/***
	 * 初始化View
	 */
	private void initView(){
		llTop = viewFragment.findViewById(R.id.ll_top);
		btnAllDown = viewFragment.findViewById(R.id.btn_all_down);
		btnAllClear = viewFragment.findViewById(R.id.btn_all_clear);
		downingaudiolv = viewFragment.findViewById(R.id.downingaudiolv);
		downingaudiosparelayout = viewFragment.findViewById(R.id.downingaudiosparelayout);
	}
	
	/***
	 * 对除下载项以外所有控件添加事件
	 */
	private void initListener(){
		btnAllDown.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(DownLoadAudioService.downLoadingList.isEmpty()){
					return;
				}
				// Everything is paused only when downloads are running and the last control was
				// not a single row; for example, after resuming one row (isSingle true), this
				// press starts all tasks instead of pausing them.
				if(DownLoadAudioService.downloadState && !isSingle){//下载中.且不是因为单个任务的开始而调用开始
					AppApplication.downloadService.overAllDownLoad(); //停止全部下载
				}else{
					AppApplication.downloadService.startDownLoadAllAudio(); //开始全部下载
				}
				// Pressing the all button returns control to whole-list mode.
				isSingle = false;
				updateDownState();
				loadingAudioAdapter.notifyDataSetChanged();
			}
		});
		
		btnAllClear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!DownLoadAudioService.downLoadingList.isEmpty()){
					final MessageDialog dialog = new MessageDialog(viewFragment.getContext());
					dialog.setTitleText("提示");
					dialog.setMessageText("确定删除所有下载？");
					dialog.setOnConfirmClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// All downloads are stopped before the delete message is queued, so no
							// task is still downloading when the handler deletes them.
							AppApplication.downloadService.overAllDownLoad();
							
							if(handler != null){
								handler.sendEmptyMessage(DELETEALL_AUDIO_CODE);
							}
						}
					});
					dialog.show();
				}
			}
		});
		
	}
	
	
	/**
	 * 根据当前下载状态，更新全部下载按钮
	 */
	private void updateDownState(){
		// This uses the same isSingle test as the all button, so the button's label matches what a
		// press will do.
		if(DownLoadAudioService.downloadState && !isSingle){//下载中.且不是因为单个任务的开始而调用开始
			Drawable drawable= getResources().getDrawable(R.drawable.icon_downingaudio_allstopdown); 
			// setCompoundDrawables draws with the drawable's own bounds, so those bounds are set
			// to its minimum size first.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
			btnAllDown.setCompoundDrawables(drawable,null,null,null);
			btnAllDown.setText("全部暂停");
		}else{//下载暂停
			Drawable drawable= getResources().getDrawable(R.drawable.icon_downingaudio_alldowning); 
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
			btnAllDown.setCompoundDrawables(drawable,null,null,null);
			btnAllDown.setText("全部开始");
		}
	}
	
	/***
	 * 正在下载的音频控制适配器
	 */
	class DownLoadingAudioAdapter extends BaseAdapter{
		
		private Context context;
		private DownLoadControl downLoadControl;
		private LinkedList<AudioDownloadTask> list;

		public DownLoadingAudioAdapter(Context context,
				LinkedList<AudioDownloadTask> list) {
			super();
			this.context = context;
			this.list = list;
			downLoadControl = new DownLoadControl();
		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions, so they shift as tasks are removed.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.itemview_downloadingaudio, null);
				vh = new ViewHolder();
				vh.downitem_layout = convertView.findViewById(R.id.downitem_layout);
				vh.tv_downpercent = convertView.findViewById(R.id.tv_downpercent);
				vh.tv_downstate = convertView.findViewById(R.id.tv_downstate);
				vh.tv_downtitlename = convertView.findViewById(R.id.tv_downtitlename);
				vh.pbar_downpercent = convertView.findViewById(R.id.pbar_downpercent);
				vh.ibt_downcontrol = convertView.findViewById(R.id.ibt_downcontrol);
				convertView.setTag(vh);
			}else{
				vh = (DowningAudioFragment.ViewHolder) convertView.getTag();
			}
			// Progress is reset first because rows are recycled, and a reused row would otherwise
			// keep the previous task's bar.
			vh.pbar_downpercent.setProgress(0);
			if(list != null && list.get(position).getAudio() != null){
				vh.tv_downtitlename.setText(list.get(position).getAudio().getTitle());
				vh.tv_downpercent.setText(FileSizeUtil.formatSize(list.get(position).getDownloadedSize(), false)
										+"/"
			  							+FileSizeUtil.formatSize(list.get(position).getTotalSize(), false));
				// A row reads as downloading only when its audio id matches the service's current
				// audio and the service is running; otherwise download_all decides between waiting
				// and paused, and both use the wait icon.
				if(DownLoadAudioService.downloading_Audio != null
					&& DownLoadAudioService.downloading_Audio.getAudioId() == list.get(position).getAudio().getAudioId()
					&& DownLoadAudioService.downloadState){ //当前正在下载该项
					vh.tv_downstate.setText("正在下载");
					vh.ibt_downcontrol.setImageResource(R.drawable.ibtbg_download_stop);
				}else{ //下载暂停
					if(DownLoadAudioService.download_all){ //所有任务处于等待状态，还没轮到该任务下载
						vh.tv_downstate.setText("等待下载");
						vh.ibt_downcontrol.setImageResource(R.drawable.ibtbg_download_wait);
					}else{//在所有任务的下载中断
						vh.tv_downstate.setText("暂停下载");
						vh.ibt_downcontrol.setImageResource(R.drawable.ibtbg_download_wait);
					}
				}
					 
				// The position is stored on the button so that the single shared DownLoadControl
				// can tell which task was pressed.
				vh.ibt_downcontrol.setTag(position);
				vh.ibt_downcontrol.setOnClickListener(downLoadControl);
				// The percentage uses long arithmetic: 3,000,000 of 12,000,000 downloaded gives
				// 3,000,000*100/12,000,000 = 25, and a zero total gives 0 instead of dividing by
				// zero.
				long progress = (list.get(position).getTotalSize() != 0)
						? (list.get(position).getDownloadedSize() * 100) / list.get(position).getTotalSize() : 0;
				vh.pbar_downpercent.setProgress((int)progress);
				
				
				//列表项绑定长按监听
				vh.downitem_layout.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						final MessageDialog dialog = new MessageDialog(context);
						dialog.setTitleText("提示");
						dialog.setMessageText("删除该项下载？");
						dialog.setOnConfirmClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								// position was captured when the row was bound; if this task is
								// the one downloading, all downloads are stopped before its delete
								// is posted.
								if(list.get(position) != null 
										&& DownLoadAudioService.downloading_Audio != null
										&& DownLoadAudioService.downloading_Audio.getAudioId() == list.get(position).getAudio().getAudioId()
										&& DownLoadAudioService.downloadState){
									AppApplication.downloadService.overAllDownLoad(); //正在下载，该项直接为暂停
								}
								
								if(handler != null && list.get(position) != null){
									Message msg = handler.obtainMessage();
									msg.what = DELETE_SINGLE_CODE;
									msg.obj = list.get(position).getAudio().getAudioId();
									handler.sendMessage(msg);
								}
							}
						});
						dialog.show();
						// Returning false leaves the long press unconsumed.
						return false;
					}
				});
				
			}
			return convertView;
		}
		
		/**
		 * Marks the action as single-row, then toggles: the task currently downloading is paused
		 * (by stopping all) or resumed, and any other task is started on its own.
		 */
		class DownLoadControl implements View.OnClickListener{
			@Override
			public void onClick(View v) {
				int indexTag = (Integer)v.getTag();
				isSingle = true;
				if(list.size() > 0 && DownLoadAudioService.downloading_Audio != null 
						&& list.get(indexTag).getAudio().getAudioId() == DownLoadAudioService.downloading_Audio.getAudioId()){
					if(DownLoadAudioService.downloadState){ //当前则为正在下载状态
						AppApplication.downloadService.overAllDownLoad(); //暂停全部下载
					}else{//当前状态则为下载暂停，则恢复下载
						AppApplication.downloadService.startDownloadSingleAudio(list.get(indexTag)); //开始对单个音频的下载
					}
				}else if(list.size() > 0){ // 该项之前为未下载
					AppApplication.downloadService.startDownloadSingleAudio(list.get(indexTag)); //开始对单个音频的下载
				}
				notifyDataSetChanged();
				updateDownState();
			}
			
		}
	}
	//-----------------------正在下载音频列表项的ViewHolder-----
	class ViewHolder{
		private RelativeLayout downitem_layout;
		private ImageButton ibt_downcontrol;
		private ProgressBar pbar_downpercent;
		private TextView tv_downpercent;
		private TextView tv_downstate;
		private TextView tv_downtitlename;
	}
}
