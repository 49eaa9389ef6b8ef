/*
 * Shows a device playlist of AudioItem rows and lets the user start, pause or resume playback on
 * the device through DeviceAudioPlayerPresenters. The presenter reports back through the
 * DeviceAudioPlayerActivityInterface callbacks that this adapter implements. The highlighted row
 * and its icon come from playingPosition and currentState, which refreshPlayState derives from the
 * shared AppConfig.isPlaying and AppConfig.currentAudio. A row click either starts a new audio,
 * after a confirm dialog if DevicePlayerViewLinearLayout says another user is playing, or toggles
 * the current one, changing state before the device answers. Failure callbacks with a status other
 * than 200 show the message and recompute the state.
 */
package com.galvivan.adapter;

import android.content.Context;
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

import com.melrorio.galvivan.R;
import com.galvivan.entity.AudioItem;
import com.galvivan.activities.device.HomePageActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.device.DevicePlayerViewLinearLayout;
import com.galvivan.customview.dialog.LeftRightConfirmDialog;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.device.DeviceAudioPlayerActivityInterface;
import com.galvivan.presenters.device.DeviceAudioPlayerPresenters;
import com.galvivan.util.AppConfig;
import com.galvivan.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceCustomPlayAdapter extends BaseAdapter implements DeviceAudioPlayerActivityInterface {
	Context context;
	List<AudioItem> audioList;
	private final DeviceAudioPlayerPresenters presenter;

	private final Animation rotateAnimation;

	/**
	 * Read once when the adapter is built; every start and control request below goes to this
	 * serial number, even if HomePageActivity.serialNum changes later.
	 */
	private String serialNum = HomePageActivity.serialNum;
	/**
	 * Sent as the relType of every start request; refreshPlayState only highlights the current
	 * audio when its relType is 1, the same value.
	 */
	private Long defaultRelType = Long.valueOf(1L);
	/**
	 * -1 means no row is highlighted; getView compares each row's position against it.
	 */
	public int playingPosition = -1;
	
	/**
	 * These three codes are only compared with currentState to pick the highlighted row's icon.
	 */
	private int playingState = 2;
	private int waitingState = 4;
	private int pausedState = 3;
	
	/**
	 * Starts at 0, which matches none of the codes, but the constructor's refreshPlayState call
	 * replaces it with playingState or pausedState; only startPlay sets waitingState.
	 */
	private int currentState = 0;

	public DeviceCustomPlayAdapter(Context context, List<AudioItem> audioList) {
		this.context = context;
		this.audioList = audioList;
		// Makes sure AppConfig.currentAudio is an object before refreshPlayState reads its
		// relType.
		if (AppConfig.currentAudio == null) {
			AppConfig.currentAudio = new AudioItem();
		}
		// Runs before presenter and rotateAnimation are assigned; it reads only AppConfig and
		// audioList, so that order does not affect it.
		refreshPlayState();
		notifyDataSetChanged();
		
		this.presenter = new DeviceAudioPlayerPresenters(context, this);
		rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.playaudio_rotate);
	}
	
	/**
	 * Rebuilds the highlight from global state. Playing sets currentState to playingState and, for
	 * an audio with relType 1, finds its row with indexOf, so AudioItem equality decides the match
	 * and -1 results when it is absent; any other relType clears the highlight. Paused keeps the
	 * old playingPosition, so that row shows the start icon.
	 */
	public void refreshPlayState(){
		if(AppConfig.isPlaying){
			currentState = playingState;
			if(AppConfig.currentAudio == null){
				return;
			}
			Log.d("DeviceCustomPlayAdapter", "BasicUtil.devicePlayAudio.getRelType():"+AppConfig.currentAudio.getRelType()+":"+AppConfig.currentAudio.getName());
			if(AppConfig.currentAudio.getRelType() == 1){
				playingPosition = audioList.indexOf(AppConfig.currentAudio);
			}else{
				playingPosition = -1;
			}
		} else {
			currentState = pausedState;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give 0 rows.
		return audioList != null && !audioList.isEmpty() ? audioList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getAudio(position);
	}

	public AudioItem getAudio(int position) {
		return audioList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PlayItemViewHolder holder = null;
		if (convertView == null) {
			holder = new PlayItemViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.itemview_device_custom_play_list, null);
			holder.playIcon = convertView.findViewById(R.id.iv_audio_play_or_pause);
			holder.nameView = convertView.findViewById(R.id.tv_audio_name);
			holder.itemLayout = convertView.findViewById(R.id.rl_customplay_item);
			holder.lengthView = convertView.findViewById(R.id.tv_audio_length);
			convertView.setTag(holder);
		} else {
			holder = (PlayItemViewHolder) convertView.getTag();
		}
		// playPermis 0 greys the name here and disables the row's click further down.
		if(HomePageActivity.playPermis==0){
			holder.nameView.setTextColor(context.getResources().getColor(R.color.text_lblack_999999));
		} else {
			holder.nameView.setTextColor(context.getResources().getColor(R.color.color_black_333333));
		}
		// A recycled row may still carry the rotating wait animation or a playing icon from
		// another position, so both are reset before this row's state is applied.
		holder.playIcon.clearAnimation();
		AudioItem item = audioList.get(position);

		holder.nameView.setText(item.getName());
		holder.lengthView.setText(TimeUtil.formatDuration(item.getDuration()));
		holder.playIcon.setImageResource(R.drawable.icon_device_custom_play_list_item_start);

		// 设置播放listener
		holder.itemLayout.setOnClickListener(new PlayItemClickListener(position));

		// 当前播放项按播放状态显示图标
		if (playingPosition == position) {
			// Only the highlighted row gets a state icon; for example, after startPlay on row 3,
			// row 3 shows the spinning wait icon and every other row keeps the start icon.
			if(currentState == playingState){
				holder.playIcon.clearAnimation();
				holder.playIcon.setImageResource(R.drawable.icon_customplaydevice_play);
			}else if(currentState == pausedState){
				holder.playIcon.clearAnimation();
				holder.playIcon.setImageResource(R.drawable.icon_device_custom_play_list_item_start);
			} else if (currentState == waitingState){
				holder.playIcon.setImageResource(R.drawable.icon_audiolist_playaudi_wait_small);
				// One Animation instance is shared by all rows, and only the row matching
				// playingPosition starts it.
				holder.playIcon.startAnimation(rotateAnimation);
			}
		}
		if(HomePageActivity.playPermis==0){
			holder.itemLayout.setEnabled(false);
		} else {
			holder.itemLayout.setEnabled(true);
		}

		return convertView;
	}

	class PlayItemViewHolder {
		private ImageView playIcon;// 播放按钮图标
		private TextView nameView;// 语音名称
		private TextView lengthView;// 语音时长
		private RelativeLayout itemLayout;// 普通项布局
	}

	// 播放listener
	class PlayItemClickListener implements View.OnClickListener {

		private int position;

		public PlayItemClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// A different row starts playback; the highlighted row toggles between pause and
			// resume according to AppConfig.isPlaying.
			if (playingPosition != position) {
				// A non-zero playUserId means the device is already playing for some user: the
				// current user replaces it directly, while anyone else's playback needs
				// confirmation in the dialog.
				if(DevicePlayerViewLinearLayout.playUserId!=0){
					if(DevicePlayerViewLinearLayout.playUserId==AppApplication.instance.getUserId()){
						startPlay();
						return;
					}
					LeftRightConfirmDialog dialog = new LeftRightConfirmDialog(context);
					// Colours the first playNickname.length() characters, which is the nickname at
					// the start of the message shown below.
					dialog.setHighlight(0, DevicePlayerViewLinearLayout.playNickname.length(), context.getResources().getColor(R.color.swipe_green));
					dialog.setListener(new LeftRightConfirmDialog.ConfirmDialogListener() {
						@Override
						public void onClickRight() {
							startPlay();
						}
					});
					dialog.showMessage(DevicePlayerViewLinearLayout.playNickname + " 正在播放节目,确定替换掉吗？");
				}else{
					startPlay();
				}
			} else if(AppConfig.isPlaying){	 // 暂停
				// State changes before the device replies; getDeviceControlAudio_state flips
				// AppConfig.isPlaying back if the request fails.
				currentState = pausedState;
				AppConfig.isPlaying = false;
				presenter.loadControlAudio(serialNum, 2L);
				notifyDataSetChanged();
			} else {	// 播放
				currentState = playingState;
				AppConfig.isPlaying = true;
				// 3L is sent to resume, as 2L is sent above to pause.
				presenter.loadControlAudio(serialNum, 3L);
				notifyDataSetChanged();
			}
		}
		
		/**
		 * Publishes this list as the player's playList, which needs audioList to be an ArrayList
		 * for the cast, sends the start request, then marks the row as waiting until
		 * refreshPlayState runs again.
		 */
		private void startPlay(){
			DevicePlayerViewLinearLayout.relId = "";
			DevicePlayerViewLinearLayout.playList = (ArrayList<AudioItem>) audioList;
			Log.d("ItemClickListener", "list.get(position).getVoiceId():"+audioList.get(position).getVoiceId()+":"+defaultRelType+":"+audioList.get(position).getVoiceUrl()+":"+audioList.get(position).getVoiceSource());
			presenter.loadStartPlayAudio(serialNum, audioList.get(position).getVoiceId(), audioList.get(position).getVoiceType(), defaultRelType, audioList.get(position).getVoiceSource(), "");
			playingPosition = position;
			currentState = waitingState;
			notifyDataSetChanged();
		}
	}

	@Override
	public void requestFail(int statusCode) {
		
	}

	@Override
	public void getDeviceStartPlayAudio_state(String msg, Long status) {
		// Any status other than 200 clears the highlight. refreshPlayState may set it again from
		// AppConfig.currentAudio if the device reports playing.
		if(status.longValue() != 200) {
			ToastUtil.show(context, msg);
			playingPosition = -1;
			refreshPlayState();
		}
	}

	@Override
	public void getDeviceControlAudio_state(String msg, Long status) {
		if(status.longValue() != 200){   
			ToastUtil.show(context, msg);
			// Undoes the toggle that PlayItemClickListener made before sending the request, so
			// refreshPlayState redraws the row with the state it had before the click.
			AppConfig.isPlaying = !AppConfig.isPlaying;
			refreshPlayState();
		}
	}

	@Override
	public void getDeviceVolume_state(String msg, Long status) {
		
	}

	@Override
	public void getDevicePlayMode_state(String msg, Long status) {
		
	}
}
