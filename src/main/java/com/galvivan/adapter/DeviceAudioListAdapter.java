/*
 * Backs a list of audio items that can be played on, or downloaded to, the device whose serial
 * number HomePageActivity holds. getView draws each row from its item and from the shared playback
 * flags in AppConfig, and attaches per-row click listeners. Those listeners call the player
 * presenter to start, pause or resume playback, or the download presenter to copy an item to the
 * device. The presenters answer through the interface callbacks at the bottom, which roll back
 * early UI changes when the reported state is not 200. refreshPlayState resynchronises the
 * highlighted row with AppConfig; it runs from the constructor and after failed commands.
 */
package com.galvivan.adapter;

import Jjd.messagePush.vo.hardware.req.HwCacheVoiceReq;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrorio.galvivan.R;
import com.galvivan.entity.AudioItem;
import com.galvivan.activities.device.HomePageActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.device.DevicePlayerViewLinearLayout;
import com.galvivan.customview.dialog.LeftRightConfirmDialog;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.device.DeviceAudioPlayerActivityInterface;
import com.galvivan.presenters.device.DeviceAudioPlayerPresenters;
import com.galvivan.presenters.device.DownDeviceAudioInterface;
import com.galvivan.presenters.device.DownloadAudioPresenter;
import com.galvivan.util.AppConfig;
import com.galvivan.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceAudioListAdapter extends BaseAdapter implements DeviceAudioPlayerActivityInterface, DownDeviceAudioInterface{

	private final Long startMode=1L;
	private Long playLoopMode=4L;
	/**
	 * Index of the row drawn as the active one, where -1 means none; startPlay and
	 * refreshPlayState set it, and getView compares it with each row's position.
	 */
	private int playingPosition=-1;
	
	/**
	 * These states choose the active row's icon in getView; a value that matches none of the first
	 * three falls into the last branch there, which draws the pause icon.
	 */
	private int stateWaiting=1;
	private int statePlaying=2;
	private int statePaused=3;
	private int stateStopped=4;
	
	private int currentState=0;
	
	private Context context;
	private ArrayList<AudioItem> audioList;
	
	private DeviceAudioPlayerPresenters playerPresenter;
	private String playSource;
	/**
	 * Read once at construction, so a later change to HomePageActivity.serialNum does not reach
	 * this adapter.
	 */
	private String deviceSerial=HomePageActivity.serialNum;
	
	private List<Long> audioIds;
	
	private DownloadAudioPresenter downloadPresenter;
	
	/**
	 * Parallel queues: each download tap appends the item and the status it had before being
	 * marked downloaded, and getDownloadAudioState removes the head of both, so replies are
	 * matched to taps in tap order.
	 */
	private List<AudioItem> pendingDownloads = new ArrayList<AudioItem>();
	private List<Long> pendingStatuses = new ArrayList<Long>();
	
	private final Animation rotateAnimation;
	
	public DeviceAudioListAdapter(List<AudioItem> audioList,Context context){
		
		// The caller must pass an ArrayList or this cast throws ClassCastException; the same list
		// object is later published as DevicePlayerViewLinearLayout.playList.
		this.audioList=(ArrayList<AudioItem>) audioList;
		this.context=context;
		
		audioIds = new ArrayList<Long>();
		for(AudioItem audio : audioList){
			audioIds.add(audio.getId());
		}
		// Both presenters get this adapter as their callback, so their results arrive in the
		// interface methods below.
		playerPresenter=new DeviceAudioPlayerPresenters(context, this);
		downloadPresenter = new DownloadAudioPresenter(context, this);
		
		rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.playaudio_rotate);  
		
		// Sets the starting highlight from the global playback state before the first getView.
		refreshPlayState();
	}

	/**
	 * While playing, the row is found with indexOf, which relies on AudioItem.equals, and only
	 * when the current audio's relType is 4; a miss or another relType gives -1. When not playing,
	 * playingPosition keeps its previous value, so the paused row stays highlighted.
	 */
	public void refreshPlayState(){
		if(AppConfig.isPlaying){
			
			currentState=statePlaying;
			// With no current audio this returns before notifyDataSetChanged, so the list is not
			// redrawn in that case.
			if(AppConfig.currentAudio == null) return;
			Log.d("DeviceLabelAudioDetailA", "BasicUtil.devicePlayAudio.getRelType():"+AppConfig.currentAudio.getRelType());
			if(AppConfig.currentAudio.getRelType() == 4)
				playingPosition=audioList.indexOf(AppConfig.currentAudio);
			else
				playingPosition=-1;
			
		}else{
			currentState=statePaused;
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Sent with each start request and published to DevicePlayerViewLinearLayout.playSource; it
	 * stays null until set.
	 */
	public void setPlaySource(String source){
		this.playSource=source;
	}
	
	@Override
	public int getCount() {
		return audioList.size();
	}

	@Override
	public Object getItem(int value) {
		return audioList.get(value);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AudioViewHolder holder;
		if(convertView==null){
			holder=new AudioViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.itemview_device_label_share_audio, null);
			
			holder.pictureView=convertView.findViewById(R.id.iv_audio_picture);
			holder.playButton=convertView.findViewById(R.id.ibtn_audio_Play);
			holder.nameView=convertView.findViewById(R.id.tv_audio_name);
			holder.lengthView=convertView.findViewById(R.id.tv_audio_time_length);
			holder.createTimeView=convertView.findViewById(R.id.tv_create_time);
			holder.statusView=convertView.findViewById(R.id.tv_download_status);
			holder.itemLayout=convertView.findViewById(R.id.rl_devicelable_item);
			holder.downloadStatusLayout=convertView.findViewById(R.id.rl_download_status);
			
			convertView.setTag(holder);
		}else{
			holder=(AudioViewHolder) convertView.getTag();
		}

		AudioItem audio=audioList.get(position);
		
		ImageLoader.getInstance().display(AppConfig.getImageUrl(audio.getPicUrl()), holder.pictureView);
		
		// Without play permission the row is greyed and its play button and download label are
		// hidden. Views are recycled, so the other branch must restore visibility and colour.
		if(HomePageActivity.playPermis == 0){
			holder.statusView.setTextColor(Color.parseColor("#999999"));
			holder.nameView.setTextColor(Color.parseColor("#999999"));
			
			holder.playButton.setVisibility(View.GONE);
			holder.statusView.setVisibility(View.GONE);
		}else{
			holder.statusView.setVisibility(View.VISIBLE);
			holder.playButton.setVisibility(View.VISIBLE);
			holder.nameView.setTextColor(Color.parseColor("#333333"));
			// Status 1L shows the label as already downloaded (已下载), with no icon and not
			// clickable; any other status offers the download.
			if (audio.getDownloadStatus() == 1L) {
				holder.statusView.setText("已下载");
				holder.statusView.setCompoundDrawables(null, null, null,
						null);
				holder.statusView.setTextColor(Color.parseColor("#999999"));
				holder.statusView.setClickable(false);
			} else {
				// setCompoundDrawables does not size the drawable, so its bounds are set to its
				// minimum size first.
				Drawable downloadIcon = context.getResources().getDrawable(R.drawable.icon_device_home_download);
				downloadIcon.setBounds(0, 0, downloadIcon.getMinimumWidth(),
						downloadIcon.getMinimumHeight());
				holder.statusView.setCompoundDrawables(downloadIcon,
						null, null, null);
				holder.statusView.setTextColor(Color.parseColor("#5dc215"));
				holder.statusView.setClickable(true);
				holder.statusView.setText("下载至设备");
			}
		}
		
		holder.nameView.setText(audio.getName());
		holder.createTimeView.setText(TimeUtil.formatDate(audio.getCreateTime(), TimeUtil.now()));
		
		// Every bind resets the icon and the enabled flag, so a recycled view never keeps the
		// previous row's active look.
		holder.playButton.setImageResource(R.drawable.icon_my_audio_play);
		
		holder.lengthView.setText(TimeUtil.formatDuration(audio.getLength()));
		
		//每当getview调用时，清除动画
		holder.playButton.clearAnimation();
		holder.itemLayout.setEnabled(true);
		// Only the active row gets a state icon. For example, after startPlay on row 3 that row
		// shows the spinning wait icon and is disabled, so repeat taps cannot send another start
		// while waiting.
		if(position==playingPosition){
			
			if(currentState==stateWaiting){
				
				
				holder.playButton.setImageResource(R.drawable.icon_audiolist_playaudi_wait_small);
				holder.playButton.startAnimation(rotateAnimation);
				holder.itemLayout.setEnabled(false);
				
			}else if(currentState==statePlaying){
				
				holder.itemLayout.setEnabled(true);
				holder.playButton.setImageResource(R.drawable.icon_my_audio_pause);
				holder.playButton.clearAnimation();
				
			}else if(currentState==statePaused){
				
				holder.itemLayout.setEnabled(true);
				holder.playButton.setImageResource(R.drawable.icon_my_audio_play);
				
			}else{
				
				holder.playButton.clearAnimation();
				holder.itemLayout.setEnabled(true);
				holder.playButton.setImageResource(R.drawable.icon_my_audio_pause);
				
			}
			
		} 
		   
		
		// New listeners are attached on every bind so that a recycled view acts on its current
		// position.
		holder.itemLayout.setOnClickListener(new PlayClickListener(position));
		holder.downloadStatusLayout.setOnClickListener(new DownloadClickListener(position));
		
		return convertView;
	}

	class AudioViewHolder{
		
		ImageView pictureView;
		TextView nameView;
		TextView statusView;
		TextView lengthView;
		TextView createTimeView;
		
		ImageButton playButton;
		
		RelativeLayout itemLayout;
		RelativeLayout downloadStatusLayout;
		
	}
	
	class DownloadClickListener implements View.OnClickListener {

		private int position;

		public DownloadClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Without play permission, or once the item is downloaded, the tap does nothing.
			if (HomePageActivity.playPermis != 0 && audioList.get(position).getDownloadStatus() != 1L) {
				// This local list shadows the field of the same name; only the tapped item's id is
				// sent.
				ArrayList<Long> audioIds = new ArrayList<Long>();
				audioIds.add(audioList.get(position).getId());
				pendingDownloads.add(audioList.get(position));
				pendingStatuses.add(audioList.get(position).getDownloadStatus());
				// The item is marked downloaded before the reply, so further taps on it are
				// ignored. A failed reply restores the status saved just above.
				audioList.get(position).setDownloadStatus(1L);
				List<HwCacheVoiceReq.ObjVoice> listobj = new ArrayList<HwCacheVoiceReq.ObjVoice>();
				listobj.add(new HwCacheVoiceReq.ObjVoice(audioList.get(position).getId(),audioList.get(position).getUserId()));
				downloadPresenter.downloadAudioToDevice(deviceSerial,
						AppApplication.instance.getUserId(), audioIds,listobj);
			}
		}

	}
	class PlayClickListener implements View.OnClickListener{

		private int position;
		
		public PlayClickListener(int position){
			this.position=position;
		}
		
		@Override
		public void onClick(View v) {
			
			if(HomePageActivity.playPermis!=0){
				// Tapping another row starts it. If DevicePlayerViewLinearLayout reports a
				// non-zero playUserId that is not ours, it first builds a confirm dialog whose
				// right button starts playback. Tapping the active row toggles between pause and
				// resume.
				if(playingPosition!=position){
					if(DevicePlayerViewLinearLayout.playUserId!=0){
						if(DevicePlayerViewLinearLayout.playUserId==AppApplication.instance.getUserId()){
							startPlay();
						}else{
							LeftRightConfirmDialog cd = new LeftRightConfirmDialog(context);
							cd.setButtonStyle(0, DevicePlayerViewLinearLayout.playNickname.length(), context.getResources().getColor(R.color.swipe_green));
							cd.setListener(new LeftRightConfirmDialog.ConfirmDialogListener() {
								
								@Override
								public void onClickRight() {
									startPlay();
								}
							});
							cd.setMessage(DevicePlayerViewLinearLayout.playNickname+" 正在播放节目,确定替换掉吗？");
							
						}
					}else{
						startPlay();
					}
				}else{
					// State and the global flag flip before the device answers; if the command
					// fails, getDeviceControlAudio_state flips AppConfig.isPlaying back.
					if(!AppConfig.isPlaying){
						currentState=statePlaying;
						AppConfig.isPlaying=true;
						playerPresenter.loadControlAudio(deviceSerial, 3L);
					}else{
						currentState=statePaused;
						AppConfig.isPlaying=false;
						playerPresenter.loadControlAudio(deviceSerial, 2L);
						v.clearAnimation();
					}
					notifyDataSetChanged();
				}
			}
			
		}
		/**
		 * Sends the start command, publishes this list and source as the player's current
		 * playlist, and marks the row as waiting. The row stays waiting until refreshPlayState
		 * runs.
		 */
		private void startPlay(){
			currentState=stateWaiting;
			long audioId=audioList.get(position).getId();
			playerPresenter.loadStartPlayAudio(deviceSerial, audioId, startMode, playLoopMode, audioList.get(position).getUserId(), playSource);
			
			DevicePlayerViewLinearLayout.playSource = playSource;
			DevicePlayerViewLinearLayout.playList = audioList;
			playingPosition=position;
			notifyDataSetChanged();
		}
	}
	
	@Override
	public void requestFail(int errorCode) {

	}

	@Override
	public void getDeviceStartPlayAudio_state(String message, Long state) {
		// Any state other than 200 counts as a failure: the message is shown, the state is re-read
		// from AppConfig and the highlight is cleared.
		if(state!=200L){
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			refreshPlayState();
			playingPosition=-1;
		}
	}

	@Override
	public void getDeviceControlAudio_state(String message, Long state) {
		if(state!=200L){
			// Undoes the early toggle from PlayClickListener; for example, a failed pause sets
			// isPlaying back to true, and refreshPlayState redraws the row as playing.
			AppConfig.isPlaying=!AppConfig.isPlaying;
			refreshPlayState();
		}
	}

	@Override
	public void getDeviceVolume_state(String message, Long state) {

	}

	@Override
	public void getDevicePlayMode_state(String message, Long state) {

	}

	@Override
	public void getDownloadAudioState(String message, Long state) {
		// Takes the oldest pending tap; if the queues are empty both values are null and only the
		// message is handled.
		AudioItem pending = pendingDownloads.isEmpty() ? null : pendingDownloads.remove(0);
		Long previous = pendingStatuses.isEmpty() ? null : pendingStatuses.remove(0);
		if(state == 200L){
			notifyDataSetChanged();
		}else if(state != 200L){
			if(pending != null && previous != null){
				// Restores the status the item had before the tap, so the row offers the download
				// again.
				pending.setDownloadStatus(previous);
				notifyDataSetChanged();
			}
			ToastUtil.show(context, message);
		}
	}

	@Override
	public void getDeleteDwonloadAudioState(String message, Long state) {
		// Only failures are reported to the user; a successful delete changes nothing here.
		if(state != 200L){
			ToastUtil.show(context, message);
		}
	}

}
