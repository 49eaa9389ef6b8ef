/*
 * Lists the voices of a shared device, with cover, title, duration, age, download state and a play
 * button whose icon follows playingPosition and playState. Row taps reach onClick, which either
 * starts an item on the device through DeviceAudioPlayerPresenters or sends pause or resume for
 * the current one. Presenter callbacks roll state back on any code other than 200. Download taps
 * mark the item downloaded at once, in memory and through VoiceDao, then call DownloadAudioModel;
 * a failed reply restores the saved status. Play state is shared through the static fields
 * AppConfig.isPlaying and AppConfig.currentAudio and DevicePlayerViewLinearLayout.playUserId,
 * playNickname and playList.
 */
package com.galvivan.adapter;

import Jjd.messagePush.vo.hardware.req.HwCacheVoiceReq;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.galvivan.dao.VoiceDao;
import com.galvivan.customview.device.DevicePlayerViewLinearLayout;
import com.galvivan.customview.dialog.LeftRightConfirmDialog;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.models.device.DownloadAudioModel;
import com.galvivan.presenters.device.DeviceAudioPlayerActivityInterface;
import com.galvivan.presenters.device.DeviceAudioPlayerPresenters;
import com.galvivan.presenters.device.DownloadAudioInterface;
import com.galvivan.util.AppConfig;
import com.galvivan.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 共享设备中的语音列表的adapter
 */
public class DeviceShareVoiceAdapter extends BaseAdapter implements DeviceAudioPlayerActivityInterface, DownloadAudioInterface{
	private Context context;
	private ArrayList<AudioItem> audioList;
	private VoiceDao audioDao;
	private DownloadAudioModel downloadModel;
	/**
	 * 播放模式
	 */
	private final  Long playMode = 1L;
	/**
	 * 音量
	 */
	private Long volume = 5L;
	/**
	 * 旋转播放动画
	 */
	private final Animation rotateAnim;
	/**
	 * 正在播放的条目
	 */
	private int playingPosition = -1;
	private DeviceAudioPlayerPresenters playerPresenter;
	/**
	 * 准备播放的状态
	 */
	private int STATE_WAITING = 1;
	/**
	 * 正在播放的状态
	 */
	private int STATE_PLAYING = 2;
	/**
	 * 暂停播放的状态
	 */
	private int STATE_PAUSED = 3;
	/**
	 * Copied once when the adapter is built; the download path and its rollbacks read
	 * HomePageActivity.serialNum again at call time instead.
	 */
	private String serialNum = HomePageActivity.serialNum;
	/**
	 * Starts at 0, matching none of the three states, but the constructor's refreshState replaces
	 * it at once.
	 */
	private int playState = 0;
	/**
	 * The item of the latest download request and its status before it was marked downloaded. The
	 * reply handlers use them to roll back. Only one request is tracked, so a second tap replaces
	 * the first.
	 */
	private AudioItem downloadingAudio;
	private Long downloadingPrevStatus;
	
	public DeviceShareVoiceAdapter(Context context, List<AudioItem> audioList){
		this.context = context;
		// The caller must pass an ArrayList or this cast throws ClassCastException; the reference
		// is kept as is, so the caller's changes show here after notifyDataSetChanged.
		this.audioList = (ArrayList<AudioItem>) audioList;
		audioDao = VoiceDao.getInstance(context);
		rotateAnim = AnimationUtils.loadAnimation(context, R.anim.playaudio_rotate);
		// This adapter is the callback target for both the download model and the player
		// presenter.
		downloadModel = new DownloadAudioModel(context,this);
		playerPresenter = new DeviceAudioPlayerPresenters(context, this);
		// Syncs the row state with the global player flags before the first draw.
		refreshState();
	}
	
	/**
	 * Derives playState from AppConfig.isPlaying. playingPosition is only looked up when
	 * currentAudio has list type 5, using indexOf, so it is -1 if the item is not in this list.
	 * Example: playing, type 5, found at index 3 gives playingPosition 3 and row 3 shows the pause
	 * icon. When paused, playingPosition keeps its old value. When playing with no currentAudio,
	 * the method returns before any redraw.
	 */
	public void refreshState(){
		if (AppConfig.isPlaying) {
			playState = STATE_PLAYING;
			if(AppConfig.currentAudio == null)return;;
			if (AppConfig.currentAudio.getListType() == 5) {
				playingPosition = audioList.indexOf(AppConfig.currentAudio);
			}else {
				playingPosition = -1;
			}
		}else{
			playState = STATE_PAUSED;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list yields an empty view rather than a crash here.
		return audioList!= null ? audioList.size() : 0;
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
		DeviceVoiceHolder holder = null;
		// Holder pattern: view lookups happen only when a row is inflated; recycled rows reuse the
		// holder stored in the tag.
		if (convertView == null) {
			holder = new DeviceVoiceHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.itemview_device_groupsharevoice, null);
			holder.ivPicture = convertView.findViewById(R.id.iv_audio_picture);
			holder.ivPlay = convertView.findViewById(R.id.ibtn_audio_Play);
			holder.tvName = convertView.findViewById(R.id.tv_audio_name);
			holder.tvTimeLength = convertView.findViewById(R.id.tv_audio_time_length);
			holder.tvCreateTime = convertView.findViewById(R.id.tv_create_time);
			holder.tvDownloadStatus = convertView.findViewById(R.id.tv_download_status);
			holder.rlItem = convertView.findViewById(R.id.rl_devicelable_item);
			holder.rlDownloadStatus = convertView.findViewById(R.id.rl_download_status);
			convertView.setTag(holder);
		}else{
			holder = (DeviceVoiceHolder) convertView.getTag();
		}
		AudioItem audio = audioList.get(position);
		//设置语音封面
		if (!audio.getImages().isEmpty()) {
			List<String> list = audio.getImages();
			ImageLoader.getInstance().displayImage(AppConfig.getImageUrl(list.get(0)),holder.ivPicture);
		}else {
			ImageLoader.getInstance().displayImage(null, holder.ivPicture);
		}
		// Re-enabled first because a recycled row may have been disabled for a downloaded item.
		holder.rlDownloadStatus.setEnabled(true);
		//设置播放权限
		if (HomePageActivity.playPermis == 0) {
		    holder.tvDownloadStatus.setTextColor(Color.parseColor("#999999"));
		    holder.tvName.setTextColor(Color.parseColor("#999999"));
		    holder.ivPlay.setVisibility(View.GONE);
		    holder.tvDownloadStatus.setVisibility(View.GONE);
        }else {
			holder.tvDownloadStatus.setVisibility(View.VISIBLE);
			holder.ivPlay.setVisibility(View.VISIBLE);
			holder.tvName.setTextColor(Color.parseColor("#333333"));
		    // Status 1 means already on the device, and disabling the layout turns its click
		    // listener off. getDownloadStatus() must not be null, since longValue() is called on
		    // it.
		    if (audio.getDownloadStatus().longValue() == 1L) {
		    	holder.tvDownloadStatus.setText("已下载");
		    	holder.tvDownloadStatus.setCompoundDrawables(null, null, null, null);
		    	holder.tvDownloadStatus.setTextColor(Color.parseColor("#999999"));
		    	holder.rlDownloadStatus.setEnabled(false);
			}else {
				Drawable d = context.getResources().getDrawable(R.drawable.icon_device_home_download);
				// setCompoundDrawables draws with the drawable's own bounds, so they must be set
				// or the icon has zero size.
				d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
				holder.tvDownloadStatus.setCompoundDrawables(d, null, null, null);
				holder.tvDownloadStatus.setTextColor(Color.parseColor("#5dc215"));
				holder.rlDownloadStatus.setEnabled(true);
				holder.tvDownloadStatus.setText("下载至设备");
			}
        }
		
		holder.tvName.setText(audio.getTitle());
		holder.tvCreateTime.setText(TimeUtil.formatTime(audio.getCreateTime(), TimeUtil.getCurrentTime()));
		// Reset the icon and the spin first, so a recycled row does not keep another row's play
		// state; only the playingPosition row is overridden below.
		holder.ivPlay.setImageResource(R.drawable.icon_my_audio_play);
		holder.tvTimeLength.setText(TimeUtil.formatDuration(audio.getDuration()));
		holder.ivPlay.clearAnimation();
		if(position == playingPosition){
			// Waiting shows a spinning wait icon, playing shows the pause icon and paused shows
			// the play icon.
			if (playState == STATE_WAITING) {
				holder.ivPlay.setImageResource(R.drawable.icon_audiolist_playaudi_wait_small);
				holder.ivPlay.startAnimation(this.rotateAnim);
			}else if(playState == STATE_PLAYING){
				holder.ivPlay.setImageResource(R.drawable.icon_my_audio_pause);
				holder.ivPlay.clearAnimation();
			}else if(playState == STATE_PAUSED){
		    	holder.ivPlay.setImageResource(R.drawable.icon_my_audio_play);
			}else{
				holder.ivPlay.clearAnimation();
				convertView.setEnabled(true);
				holder.ivPlay.setImageResource(R.drawable.icon_my_audio_pause);
			}
		}
		// A fresh listener each bind captures this row's current position.
		holder.rlDownloadStatus.setOnClickListener(new DownloadClickListener(position));
		return convertView;
	}

	/**
	 * 系列列表item文件的点击事件
	 */
	public void onClick(final int position, View convertView) {
		// Audio type 2 is live audio; live status 3 or 0 blocks playback with a toast.
		if (audioList.get(position).getAudioType() == 2) {
			if (audioList.get(position).getLiveStatus() == 3) {
				ToastUtil.showToast(this.context, "直播未开始，不能播放哦~");
				return;
			}
			if (audioList.get(position).getLiveStatus() == 0) {
				ToastUtil.showToast(this.context, "此直播未保存，不能播放哦~");
				return;
			}
		}
		if (playingPosition != position) { // 不是正在播放的条目
			// playUserId 0 means nobody is playing on the device. The same user replaces playback
			// at once; another user's playback needs confirmation first.
			if(DevicePlayerViewLinearLayout.playUserId != 0){ // 有人正在播放
				if(DevicePlayerViewLinearLayout.playUserId == AppApplication.loginUser.getUserId()){ //如果是当前用户
					startPlay(position);
				}else{
					LeftRightConfirmDialog confirmDialog = new LeftRightConfirmDialog(context);
					// The span covers the nickname's length because the message below begins with
					// that nickname.
					confirmDialog.setColorSpan(0, DevicePlayerViewLinearLayout.playNickname.length(), context.getResources().getColor(R.color.swipe_green));
					confirmDialog.setConfirmDialogListener(new LeftRightConfirmDialog.ConfirmDialogListener(){ // 监听事件、
						@Override
						public void onClickRight() {
							startPlay(position);
						}
						
					});
					confirmDialog.showMessage(DevicePlayerViewLinearLayout.playNickname+" 正在播放节目,确定替换掉吗？");
				}
        	}else{ // 没有人播放
        		startPlay(position);
        	}
        } else {
        	// Same row: control code 3 resumes and 2 pauses. AppConfig.isPlaying is flipped before
        	// any reply, and getDeviceControlAudio_state flips it back if the request fails.
        	if (!AppConfig.isPlaying) {//暂停中，恢复播放
        		playState = STATE_PLAYING;
        		playerPresenter.loadControlAudio(serialNum, 3L);
        		AppConfig.isPlaying = true;
			}else {
				//播放中，暂停
				playState = STATE_PAUSED;
				playerPresenter.loadControlAudio(serialNum, 2L);
                convertView.clearAnimation();
        		AppConfig.isPlaying = false;
			}
        	// Redraw so the row swaps between the play and pause icons.
        	notifyDataSetChanged();
        }
	}

	/**
	 * 开始播放
	 */
	private void startPlay(int position){
		// The row shows the waiting spinner. Only a failure callback or refreshState moves it out
		// of this state.
		playState = STATE_WAITING;
		long audioId = audioList.get(position).getAudioId();
		// Sends the fixed playMode and the current volume with the item's id and type.
		playerPresenter.loadStartPlayAudio(serialNum, audioId, playMode, volume, audioList.get(position).getAudioType(), "");
		// The player view's static playList now holds this same list reference, and its relId is
		// cleared.
		DevicePlayerViewLinearLayout.playList = audioList;
		DevicePlayerViewLinearLayout.relId = "";
		playingPosition = position;
		notifyDataSetChanged();
	}
	@Override
	public void getDownloadAudioState(Long resCode, String msg) {
		// resCode is a Long, unboxed for the comparison with 200. On success the item is already
		// marked downloaded, so a redraw is enough.
		if (resCode == 200) {
			notifyDataSetChanged();
		}else if(resCode != 200){
			// On failure, the saved status is written back to the item and to VoiceDao, and the
			// tracked item is cleared, so the row shows the download button again.
			if (downloadingAudio != null) {
				downloadingAudio.setDownloadStatus(downloadingPrevStatus);
				audioDao.updateColumns(new String[]{"downloadStatus"}, new String[]{String.valueOf(downloadingPrevStatus)}, downloadingAudio.getAudioId(), HomePageActivity.serialNum, AppApplication.loginUser.getUserId());
				downloadingAudio = null;
				notifyDataSetChanged();
			}
			ToastUtil.showToast(context, msg);
		}
	}

	@Override
	public void getDeleteDownAudioState(Long resCode, String msg) {

	}

	@Override
	public void getDeviceStartPlayAudio_state(String msg, Long resCode) {
		// Start failed: show the message, resync from the AppConfig flags, then drop the
		// highlighted row.
		if(resCode != 200){
	    	Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	    	refreshState();
	    	playingPosition = -1;
	    }
	}

	@Override
	public void getDeviceControlAudio_state(String msg, Long resCode) {
		if(resCode != 200){
	    	Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	    	// Undoes the optimistic flip made in onClick before the state is reread from
	    	// AppConfig.
	    	AppConfig.isPlaying = !AppConfig.isPlaying;
	    	refreshState();
	    	playingPosition = -1;
	    }
	}

	class DeviceVoiceHolder{
		RelativeLayout rlDownloadStatus;//下載按钮layout
		RelativeLayout rlItem;
		ImageView ivPicture;
		ImageView ivPlay;
		TextView tvName;
		TextView tvTimeLength;
		TextView tvCreateTime;
		TextView tvDownloadStatus;//下载状态text view
	}
	/**
	 * 下载按钮监听
	 */
	class DownloadClickListener implements View.OnClickListener{
        /**
         * Fixed when getView binds the row, so the click acts on the item shown at that time.
         */
        private int position; //条目位置
        public DownloadClickListener(int position){
        	this.position = position;
        }
		@Override
		public void onClick(View v) {
			// Downloads need play permission, and live audio (type 2) is refused with a toast.
			if (HomePageActivity.playPermis != 0) {
				//判断是否直播
			   if (audioList.get(position).getAudioType() == 2) {
				   ToastUtil.showToast(context, "直播声音不允许下载哦~");
	   			   return;
			   }
				// Both request lists carry the same single audio id; the voice list also carries
				// its audio type.
				ArrayList<Long> vidList = new ArrayList<>();
				vidList.add(audioList.get(position).getAudioId());
				// The item is marked downloaded at once, in memory and through VoiceDao, without
				// waiting for the reply; a failed reply or request restores its earlier status.
				downloadingAudio = audioList.get(position);
				downloadingPrevStatus = downloadingAudio.getDownloadStatus();
				audioList.get(position).setDownloadStatus(1L);
				audioDao.updateColumns(new String[]{"downloadStatus"}, new String[]{"1"}, audioList.get(position).getAudioId(), HomePageActivity.serialNum, AppApplication.loginUser.getUserId());
				List<HwCacheVoiceReq.ObjVoice> voices = new ArrayList<>();
				voices.add(new HwCacheVoiceReq.ObjVoice(Long.valueOf(audioList.get(position).getAudioId()), Long.valueOf(audioList.get(position).getAudioType())));
				downloadModel.downloadAudioToDevice(HomePageActivity.serialNum, AppApplication.loginUser.getUserId(), vidList, voices);
		   }
		}
		
	}


	@Override
	public void getDeviceVolume_state(String msg, Long resCode) {

	}

	@Override
	public void getDevicePlayMode_state(String msg, Long resCode) {

	}

	@Override
	public void requestFail(int errorMsgId) {
		// A request that failed to complete gets the same rollback as a non-200 reply, but without
		// a toast.
		if (downloadingAudio != null) {
			downloadingAudio.setDownloadStatus(downloadingPrevStatus);
			audioDao.updateColumns(new String[]{"downloadStatus"}, new String[]{String.valueOf(downloadingPrevStatus)}, downloadingAudio.getAudioId(), HomePageActivity.serialNum, AppApplication.loginUser.getUserId());
			downloadingAudio = null;
			notifyDataSetChanged();
		}
	}

}
