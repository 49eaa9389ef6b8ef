/*
 * Android list adapter that shows the audio entries of one album and lets the master account play,
 * pause and resume them on a remote device, or push an entry to that device. Row taps go to
 * DeviceAudioPlayerPresenters and download taps go to DownloadAudioPresenter. The UI is changed at
 * once, and the interface callbacks undo it on any non-200 reply. Row styling comes from
 * playingIndex and playState, which initState rebuilds from the static BasicUtil.DEVICEISPLAY and
 * BasicUtil.devicePlayAudio. Device pushes arrive through EventBus in onEventMainThread, update
 * those statics, then call initState.
 */
package com.galvivan.adapter;

import Jjd.messagePush.vo.hardware.push.HwOperateStatusPush;
import Jjd.messagePush.vo.hardware.push.HwVoiceInfoPush;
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
import com.galvivan.activities.device.HomePageActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.Audio;
import com.galvivan.customview.device.DevicePlayerViewLinearLayout;
import com.galvivan.entity.AudioItem;
import com.galvivan.presenters.device.DeviceAudioPlayerActivityInterface;
import com.galvivan.presenters.device.DeviceAudioPlayerPresenters;
import com.galvivan.presenters.device.DownDeviceAudioInterface;
import com.galvivan.presenters.device.DownloadAudioPresenter;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.service.AudioPlayService;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.util.BasicUtil;
import com.galvivan.util.TimeUtils;
import com.ypy.eventbus.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * @Desc: 显示专辑详情
 */
public class DeviceLabelAudioDetailAdapter extends BaseAdapter implements DeviceAudioPlayerActivityInterface,
		DownDeviceAudioInterface{

	/**
	 * Rotation loaded once and started on the selected row's button while a start-play request is
	 * pending.
	 */
	private final Animation operatingAnim;
	private ArrayList<Audio> audioList;
	private Context context;
	private DeviceAudioPlayerPresenters deviceAudioPlayPresenters;
	private List<Long> voiceIdList;
	/**
	 * Sent as the third argument of every loadStartPlayAudio call.
	 */
	private final Long voiceType = 1L;
	/**
	 * Passed with each start-play request; it defaults to 4, the same value initState looks for in
	 * devicePlayAudio.
	 */
	private Long relType = 4L;
	private DownloadAudioPresenter downloadAudioPresenter;
	private String lableName;//专辑名称
	/**
	 * Only the most recent download tap is tracked, so a second tap before the first reply
	 * overwrites both fields and only the newer row can be rolled back.
	 */
	private Audio downloadingAudio;
	private Long downloadingPrevStatus;

	public DeviceLabelAudioDetailAdapter(List<Audio> audioList, Context context) {
		// The cast throws ClassCastException unless the caller passes an ArrayList.
		this.audioList = (ArrayList<Audio>) audioList;
		this.context = context;
		// The registration lasts until unRegist is called, and it lets device pushes reach
		// onEventMainThread.
		EventBus.getDefault().register(this);
		voiceIdList = new ArrayList<>();
		for(Audio audio : audioList){
			voiceIdList.add(audio.getVoiceId());
		}
		deviceAudioPlayPresenters = new DeviceAudioPlayerPresenters(context, this);
		downloadAudioPresenter = new DownloadAudioPresenter(context, this);
		operatingAnim = AnimationUtils.loadAnimation(context, R.anim.playaudio_rotate);
		// Syncs the rows with whatever the device is already playing when the list opens.
		initState();
	}

	public void setRelType(Long relType){
		this.relType = relType;
	}
	/**
	 * -1 means no row gets play-state styling.
	 */
	private int playingIndex = -1;
	/**
	 * getView's final else branch shows any value other than noPlaying, playing or pause with the
	 * pause icon.
	 */
	private int noPlaying = 1,playing = 2,pause=3,endBuffing=4;
	private int playState = 0;
	/**
	 * Read once when the adapter is built, so a later change to HomePageActivity.serialNum does
	 * not reach the requests sent here.
	 */
	private String seriaNum = HomePageActivity.serialNum;

	/**
	 * 判断当前界面是否需要改变播放样式
	 */
	public void initState() {
		// playState is set before the null check, so with no known device audio the method returns
		// early, with playingIndex unchanged and no redraw.
		if (BasicUtil.DEVICEISPLAY) {
			playState = playing;
			if (BasicUtil.devicePlayAudio == null) {
				return;
			}
			if (BasicUtil.devicePlayAudio.getRelType() == 4) {
				// indexOf uses Audio.equals, so whether the playing entry is found depends on that
				// equality, and it yields -1 when the entry is not in this album.
				playingIndex = audioList.indexOf(BasicUtil.devicePlayAudio);
			} else {
				playingIndex = -1;
			}

		} else {
			// playingIndex is kept, so the same row stays selected but shows the play icon.
			playState = pause;
		}
		notifyDataSetChanged();
	}
	public void setLableName(String name){
		this.lableName = name;
	}
	@Override
	public int getCount() {
		return audioList.size();
	}

	@Override
	public Object getItem(int position) {
		return audioList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Recycled rows reuse their holder, so every view property set below must be set on each
		// call.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.itemview_device_label_share_audio, null);
			viewHolder.iv_audioPic = convertView.findViewById(R.id.iv_audio_picture);
			viewHolder.ibtn_playOrPause = convertView.findViewById(R.id.ibtn_audio_Play);
			viewHolder.tv_audioName = convertView.findViewById(R.id.tv_audio_name);
			viewHolder.tv_audioTimeLen = convertView.findViewById(R.id.tv_audio_time_length);
			viewHolder.tv_createTime = convertView.findViewById(R.id.tv_create_time);
			viewHolder.tv_state = convertView.findViewById(R.id.tv_download_status);
			viewHolder.rl_devicelable_item = convertView.findViewById(R.id.rl_devicelable_item);
			viewHolder.rl_download_status = convertView.findViewById(R.id.rl_download_status);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Audio audio = audioList.get(position);
		ImageLoader.getInstance().displayImage(BasicUtil.getPictureAddress(audio.getAudioImage()),
				viewHolder.iv_audioPic);
		// Non-master accounts see a read-only row: grey text and no play button or download
		// status.
		if(AppApplication.consumer.getUserId() != HomePageActivity.masterId){
			viewHolder.tv_state.setTextColor(Color.parseColor("#999999"));
			viewHolder.tv_audioName.setTextColor(Color.parseColor("#999999"));
			viewHolder.ibtn_playOrPause.setVisibility(View.GONE);
			viewHolder.tv_state.setVisibility(View.GONE);
		}else {
			viewHolder.tv_state.setVisibility(View.VISIBLE);
			viewHolder.ibtn_playOrPause.setVisibility(View.VISIBLE);
			viewHolder.tv_audioName.setTextColor(Color.parseColor("#333333"));
			// Status 1 means the entry is already on the device, and the download tap handler
			// skips those rows.
			if (audio.getDownloadStatus() == 1) {
				// 已下载到设备
				viewHolder.tv_state.setText("已下载");
				viewHolder.tv_state.setCompoundDrawables(null, null, null, null);
				viewHolder.tv_state.setTextColor(Color.parseColor("#999999"));
				viewHolder.tv_state.setClickable(false);
			} else {
				// 未下载，可点击下载
				Drawable drawable = context.getResources().getDrawable(R.drawable.icon_device_home_download);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				viewHolder.tv_state.setCompoundDrawables(drawable, null, null, null);
				viewHolder.tv_state.setTextColor(Color.parseColor("#5dc215"));
				viewHolder.tv_state.setClickable(true);
				viewHolder.tv_state.setText("下载至设备");
			}
			
		}
		viewHolder.tv_audioName.setText(audio.getVoiceName());
		viewHolder.tv_createTime.setText(TimeUtils.dateFormat(audio.getReleaseTime(), TimeUtils.getSystemTime()));
		// These defaults clear the icon, animation and disabled state that a recycled view may
		// carry from another row.
		viewHolder.ibtn_playOrPause.setImageResource(R.drawable.icon_my_audio_play);
		viewHolder.tv_audioTimeLen.setText(TimeUtils.showAudioLengthTime(audio.getVoiceLength()));
		viewHolder.ibtn_playOrPause.clearAnimation();
		viewHolder.rl_devicelable_item.setEnabled(true);

		// Only the selected row is restyled; every other row keeps the play icon set above.
		if (position == playingIndex) {
			if (playState == noPlaying) {
				viewHolder.ibtn_playOrPause.setImageResource(R.drawable.icon_audiolist_playaudi_wait_small);
				viewHolder.ibtn_playOrPause.startAnimation(operatingAnim);
				// Disabling the row while the request is pending means it cannot be tapped again
				// until playState moves on.
				viewHolder.rl_devicelable_item.setEnabled(false);
			} else if (playState == playing) {
				viewHolder.rl_devicelable_item.setEnabled(true);
				viewHolder.ibtn_playOrPause.setImageResource(R.drawable.icon_my_audio_pause);
				viewHolder.ibtn_playOrPause.clearAnimation();
			} else if (playState == pause) {
				viewHolder.rl_devicelable_item.setEnabled(true);
				viewHolder.ibtn_playOrPause.setImageResource(R.drawable.icon_my_audio_play);
			} else {
				viewHolder.ibtn_playOrPause.clearAnimation();
				viewHolder.rl_devicelable_item.setEnabled(true);
				viewHolder.ibtn_playOrPause.setImageResource(R.drawable.icon_my_audio_pause);
			}
		} 
		viewHolder.rl_devicelable_item.setOnClickListener(new ItemClickListener(position));
		viewHolder.rl_download_status.setOnClickListener(new downClickListener(position));
		// This runs after the setEnabled calls above, so it overrides them for non-master
		// accounts.
		if(AppApplication.consumer.getUserId() != HomePageActivity.masterId){
			viewHolder.rl_devicelable_item.setEnabled(false);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView iv_audioPic;
		ImageButton ibtn_playOrPause;
		TextView tv_audioName;
		TextView tv_createTime;
		TextView tv_audioTimeLen;
		TextView tv_state;
		RelativeLayout rl_devicelable_item;
		RelativeLayout rl_download_status;
	}

	class ItemClickListener implements View.OnClickListener {
		private int position;

		public ItemClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Taps from non-master accounts do nothing.
			if(AppApplication.consumer.getUserId() == HomePageActivity.masterId){
				if (playingIndex != position) {
					// 点击的条目不是当前播放条目
					DevicePlayerViewLinearLayout.relType = 4;
					// noPlaying is the pending state: getView shows the spinning wait icon until a
					// reply or push changes it.
					playState = noPlaying;
					long voiceId = audioList.get(position).getVoiceId();
					deviceAudioPlayPresenters.loadStartPlayAudio(seriaNum, voiceId, voiceType, relType, audioList.get(position).getVoiceType(),lableName);
					DevicePlayerViewLinearLayout.relId = lableName;
					// The player view gets an AudioItem copy of the list, taken at this click.
					DevicePlayerViewLinearLayout.playList = AudioItem.from(audioList);
					// Set at once so the pending row is highlighted before the device answers.
					playingIndex = position;
				} else {
					// 当前条目跟播放条目为同一条目
					if (!BasicUtil.DEVICEISPLAY) {
						// 未在播放，点击继续播放
						playState = playing;
						// Control code 3 resumes and 2 pauses, matching the operateType values
						// handled in onEventMainThread.
						deviceAudioPlayPresenters.loadControlAudio(seriaNum, 3L);
						// The flag is flipped before the reply, and getDeviceControlAudio_state
						// flips it back if the request fails.
						BasicUtil.DEVICEISPLAY = true;
					} else {
						// 播放状态走到这里来，点击暂停播放
						playState = pause;
						// 向设备发送暂停指令
						deviceAudioPlayPresenters.loadControlAudio(seriaNum, 2L);
						v.clearAnimation();
						BasicUtil.DEVICEISPLAY = false;
					}
				}
				notifyDataSetChanged();
			}
			
		}
	}

	class downClickListener implements View.OnClickListener {
		private int position;

		public downClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Entries already on the device (status 1) are skipped, so repeat taps send nothing.
			if(AppApplication.consumer.getUserId() == HomePageActivity.masterId && audioList.get(position).getDownloadStatus() != 1){
				ArrayList<Long> downAudios = new ArrayList<>();
				downAudios.add(audioList.get(position).getVoiceId());
				// Marked as downloaded before the request is sent, so the row immediately shows
				// 已下载 and stops being clickable. A failed reply sets it back.
				downloadingAudio = audioList.get(position);
				downloadingPrevStatus = downloadingAudio.getDownloadStatus();
				audioList.get(position).setDownloadStatus(1L);
				notifyDataSetChanged();
				List<HwCacheVoiceReq.ObjVoice> objVoices = new ArrayList<>();
				objVoices.add(new HwCacheVoiceReq.ObjVoice(audioList.get(position).getVoiceId(), audioList.get(position).getVoiceType()));
				// The voice id is sent twice: as a plain id list and paired with its voice type.
				downloadAudioPresenter.downloadAudioToDevice(seriaNum, AppApplication.consumer.getUserId(),
						downAudios, objVoices);
			}
			
		}
	}

	/** 设备播放回调 **/
	@Override
	public void getDeviceStartPlayAudio_state(String msg, Long state) {
		Log.d("DeviceLabelAudioDetailA", "state:"+state);
		// Any reply other than 200 undoes the pending play; 301 also shows the device-offline
		// toast.
		if(state != 200l){
			if(state == 301l){
				Toast.makeText(context, "当前设备不在线", Toast.LENGTH_SHORT).show();
			}
			initState();
			// This overrides any row that initState just found, so after a failed start no row is
			// highlighted.
			playingIndex = -1;
			notifyDataSetChanged();
		}
	}

	@Override
	public void getDeviceControlAudio_state(String msg, Long state) {
		if(state != 200l){
			// Undoes the early flip made in ItemClickListener, and initState then restores the
			// matching icon.
			BasicUtil.DEVICEISPLAY = !BasicUtil.DEVICEISPLAY;
			initState();
		}
	}

	@Override
	public void getDeviceVolume_state(String msg, Long state) {

	}

	@Override
	public void getDevicePlayMode_state(String msg, Long state) {

	}

	@Override
	public void getDownloadAudioState(String msg, Long state) {
		// After rolling back, the field is cleared so a later reply cannot restore the same row
		// twice; successful replies leave it in place.
		if(state != 200l && downloadingAudio != null){
			downloadingAudio.setDownloadStatus(downloadingPrevStatus);
			downloadingAudio = null;
			notifyDataSetChanged();
		}
	}

	@Override
	public void getDeleteDwonloadAudioState(String msg, Long state) {
		if(state != 200l){
			
		}
	}

	// 处理设备推送消息
	public void onEventMainThread(MsgCmdVo vo) throws IOException {
		// 设备推送专辑信息
		if (vo.getMsgType() == -267259898) {
			// Local playback is stopped because the device has reported that it is playing.
			if (AudioPlayService.playState == 1 && AudioPlayService.playType == 1) {
				// 当前本地正在播放时，断开之
				AppApplication.mediaPlayer.stopPlay();
			}
			HwVoiceInfoPush voiceInfoPush = IoHandler.getInstance().wire.parseFrom(vo.getMsg(),
					HwVoiceInfoPush.class);
			// 判断是否为当前账号设备推送
			if (voiceInfoPush.serialNum.equals(HomePageActivity.serialNum)) {
				if (BasicUtil.devicePlayAudio == null) {
					BasicUtil.devicePlayAudio = new Audio();
				}
				BasicUtil.devicePlayAudio.setVoiceType(voiceInfoPush.voiceType);
				BasicUtil.devicePlayAudio.setVoiceId(voiceInfoPush.voiceId);
				BasicUtil.devicePlayAudio.setVoiceName(voiceInfoPush.voiceName);
				// Only the first picture is used; an empty list clears the image.
				if (!voiceInfoPush.voicePic.isEmpty()) {
					String pic = BasicUtil.getPictureAddress(voiceInfoPush.voicePic.get(0));
					BasicUtil.devicePlayAudio.setAudioImage(pic);
				} else {
					BasicUtil.devicePlayAudio.setAudioImage(null);
				}
				BasicUtil.devicePlayAudio.setVoicePath(voiceInfoPush.voicePath);
				BasicUtil.devicePlayAudio.setVoiceLength(voiceInfoPush.voiceLength);
				// Copies the relType stored by the last row tap, so initState can recognise an
				// entry that this album started.
				BasicUtil.devicePlayAudio.setRelType(DevicePlayerViewLinearLayout.relType);

				// An album-info push means the device is playing, so the play flag is set to true.
				BasicUtil.DEVICEISPLAY = true;
				initState();
			}
			// 设备控制信息推送
		} else if (vo.getMsgType() == -267259879) {
			HwOperateStatusPush statusPush = IoHandler.getInstance().wire.parseFrom(vo.getMsg(),
					HwOperateStatusPush.class);
			if (statusPush.serialNum.equals(HomePageActivity.serialNum)) {
				Long opType = statusPush.operateType;
				// Only 2 and 3 change the flag; other operation types leave it as is but still
				// rebuild the row state.
				if (opType == 2) {
					// 暂停
					BasicUtil.DEVICEISPLAY = false;
				} else if (opType == 3) {
					// 继续
					BasicUtil.DEVICEISPLAY = true;
				} else if (opType == 7) {
				}
				initState();
			}
		}
	}

	public void unRegist() {
		// Unregisters the adapter from EventBus, which stops device pushes from reaching
		// onEventMainThread.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void requestFail(int code) {
		// Only a pending start-play is rolled back; the error code is not examined.
		if (playState == noPlaying) {
			initState();
			playingIndex = -1;
			notifyDataSetChanged();
		}
	}

}
