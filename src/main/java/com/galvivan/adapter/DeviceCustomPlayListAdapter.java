/*
 * Backs a custom play list whose rows start, pause or resume playback of an audio item on the
 * device selected in HomePageActivity. The constructor picks the loop mode from play_type and
 * makes sure AppConfig.currentAudio is non-null, because refreshPlayState reads it without a
 * check. getView draws each row from its item and the shared playing flags.
 * CustomPlayClickListener sends commands through DeviceAudioPlayerPresenters, and on any state
 * other than 200 the callbacks show the message and resynchronise.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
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
import com.galvivan.presenters.device.DeviceAudioPlayerActivityInterface;
import com.galvivan.presenters.device.DeviceAudioPlayerPresenters;
import com.galvivan.util.AppConfig;
import com.galvivan.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceCustomPlayListAdapter extends BaseAdapter implements DeviceAudioPlayerActivityInterface{

	Context context;
	List<AudioItem> audioList;
	private String deviceSerial=HomePageActivity.serialNum;
	
	/**
	 * Overwritten in the constructor and sent with every start request.
	 */
	private Long playLoopMode = 0L;
	private int playingPosition=-1;
	private int statePlaying=2;
	private int statePaused=3;
	private int stateWaiting=4;
	private int currentState=0;
	
	private final Animation rotateAnimation;
	
	private DeviceAudioPlayerPresenters playerPresenter;
	
	@Override
	public Object getItem(int position) {
		return getAudio(position);
	}

	public DeviceCustomPlayListAdapter(Context context,List<AudioItem> audioList, int play_type){
		
		this.context=context;
		this.audioList=audioList;
		// play_type 1 selects loop mode 2L and any other value selects 7L, the same two values
		// refreshPlayState accepts as a relType belonging to this list.
		if(play_type == 1){
			playLoopMode = 2L;
		}else{
			playLoopMode = 7L;
		}
		// Creates an empty item so that getRelType in refreshPlayState cannot hit null; this
		// writes the shared global.
		if(AppConfig.currentAudio == null){
			AppConfig.currentAudio = new AudioItem();
		}
		// Runs before the presenter exists, which works because refreshPlayState uses only
		// AppConfig and the list.
		refreshPlayState();
		playerPresenter=new DeviceAudioPlayerPresenters(context,this);
		rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.playaudio_rotate);
	}
	
	public void refreshPlayState(){
		
		// While playing, the current audio is looked up with indexOf (AudioItem.equals), and only
		// when its relType is 2 or 7; otherwise the value is -1. When paused, playingPosition is
		// kept.
		if(AppConfig.isPlaying){
			currentState=statePlaying;
			if(AppConfig.currentAudio.getRelType() == 2 || AppConfig.currentAudio.getRelType() == 7){
				playingPosition=audioList.indexOf(AppConfig.currentAudio);
			}else{
				playingPosition=-1;
			}
			
		}else{
			currentState=statePaused;
		}
		Log.d("DeviceSDAudioListAdapte", "playingIndex:"+playingPosition);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return audioList.size();
	}

	public AudioItem getAudio(int position){
		return audioList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CustomPlayViewHolder holder;
		if(convertView == null){
			holder = new CustomPlayViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.itemview_device_custom_play_list, null);
			
			holder.playIcon = convertView.findViewById(R.id.iv_audio_play_or_pause);
			holder.nameView = convertView.findViewById(R.id.tv_audio_name);
			holder.itemLayout = convertView.findViewById(R.id.rl_customplay_item);
			holder.lengthView = convertView.findViewById(R.id.tv_audio_length);
			convertView.setTag(holder);
		}else{
			holder = (CustomPlayViewHolder) convertView.getTag();
		}
		
		AudioItem audio = audioList.get(position);
		
		// Without permission the name is only greyed; the row stays clickable, and the click
		// listener checks playPermis itself.
		if(HomePageActivity.playPermis == 0){
			holder.nameView.setTextColor(Color.parseColor("#999999"));
		}else{
			holder.nameView.setTextColor(Color.parseColor("#333333"));
		}
		holder.nameView.setText(audio.getName());
		// Every bind resets the icon and animation first, so recycled views do not keep another
		// row's state.
		holder.playIcon.setImageResource(R.drawable.icon_device_custom_play_list_item_start);
		
		holder.lengthView.setText(TimeUtil.formatDuration(audio.getLength()));
		
		holder.playIcon.clearAnimation();
		// Only the active row shows state: the play icon while playing, the start icon while
		// paused, and the spinning wait icon after a tap until a refresh.
		if(playingPosition == position){
			if(currentState == statePlaying){
				holder.playIcon.clearAnimation();
				holder.playIcon.setImageResource(R.drawable.icon_customplaydevice_play);
			}else if(currentState==statePaused){
				holder.playIcon.clearAnimation();
				holder.playIcon.setImageResource(R.drawable.icon_device_custom_play_list_item_start);
			}else if(currentState==stateWaiting){
				holder.playIcon.setImageResource(R.drawable.icon_audiolist_playaudi_wait_small);
				holder.playIcon.startAnimation(rotateAnimation);
			}
		}
		
		holder.itemLayout.setOnClickListener(new CustomPlayClickListener(position));
		
		
		return convertView;
	}

	
	class CustomPlayViewHolder{
		
		private ImageView playIcon;
		private TextView nameView;
		private RelativeLayout itemLayout;
		private TextView lengthView;
		
	}
	
	
	class CustomPlayClickListener implements View.OnClickListener{

		private int position;
		
		public CustomPlayClickListener(int position){
			this.position=position;
		}
		
		@Override
		public void onClick(View v) {
			
			if(HomePageActivity.playPermis != 0){
				// On the active row the current AppConfig.isPlaying picks the command, 2L while
				// playing and 3L otherwise. No local state changes here; the row changes only when
				// refreshPlayState runs.
				if(position==playingPosition){
					if(AppConfig.isPlaying){
						playerPresenter.loadControlAudio(deviceSerial, 2L);
					}else{
						playerPresenter.loadControlAudio(deviceSerial, 3L);
					}
				}else{
					// A non-zero playUserId that differs from ours builds a confirm dialog whose
					// right button starts playback; otherwise playback starts directly.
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
				}
			}
		}
		/**
		 * Publishes this list as the player's playlist with an empty source, then sends the item's
		 * own start mode together with this adapter's loop mode, and shows the row as waiting.
		 */
		private void startPlay(){
			// The list passed to the constructor must be an ArrayList or this cast throws
			// ClassCastException.
			DevicePlayerViewLinearLayout.playList = (ArrayList<AudioItem>) audioList;
			DevicePlayerViewLinearLayout.playSource = "";
			playerPresenter.loadStartPlayAudio(deviceSerial, audioList.get(position).getId(), audioList.get(position).getStartMode(), playLoopMode, audioList.get(position).getUserId(), "");
			playingPosition=position;
			currentState = stateWaiting;
			notifyDataSetChanged();
		}
	}
	
	@Override
	public void requestFail(int errorCode) {

	}

	@Override
	public void getDeviceStartPlayAudio_state(String message, Long state) {
		// Any state other than 200 counts as a failure: the message is shown, and refreshPlayState
		// redraws the rows from AppConfig, which replaces the waiting icon.
		if(state!=200L){
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			currentState = statePaused;
			refreshPlayState();
		}
	}

	@Override
	public void getDeviceControlAudio_state(String message, Long state) {
		// A failed pause or resume gets the same handling; the row goes back to whatever
		// AppConfig.isPlaying says.
		if(state!=200L){
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			currentState = statePaused;
			refreshPlayState();
		}
	}

	@Override
	public void getDeviceVolume_state(String message, Long state) {
		
	}

	@Override
	public void getDevicePlayMode_state(String message, Long state) {
		
	}
	
	

	
}
