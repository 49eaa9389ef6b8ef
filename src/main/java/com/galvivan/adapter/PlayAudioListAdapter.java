/*
 * Shows a list of AudioItems with a play button, a download icon and a name, and highlights the
 * row whose id and album id both match AudioPlayService.playIngAudio. Three listener instances,
 * created in the constructor, are shared by all rows and find their item through the position in
 * the clicked view's tag. A play click needs the item to be free or purchased; it then toggles the
 * current track under play type 0 or 3, or starts the item with type 3 for paid audio and 0
 * otherwise. Download clicks go to the Handler passed in as message 233, and row clicks open
 * AudioPlayActivity with the item and a copy of the list.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.entity.AudioItem;
import com.galvivan.activities.AudioPlayActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.service.AudioPlayService;
import com.galvivan.util.AppConfig;

import java.io.Serializable;
import java.util.ArrayList;

public class PlayAudioListAdapter extends BaseAdapter{
	private ArrayList<AudioItem> audios;
	private Context context;
	private DetailsClickListener detailsListener;
	private PlayListener playListener;
	private DownloadMessageListener downloadListener;
	private Handler handler;
	private Animation rotateAnimation;
	/**
	 * Resources are cached so each bind can resolve the name colors.
	 */
	private Resources resources;
	public PlayAudioListAdapter(ArrayList<AudioItem> audios, Context context, Handler handler) {
		this.audios = audios;
		this.context = context;
		this.handler = handler;
		resources = context.getResources();
		playListener = new PlayListener();
		detailsListener = new DetailsClickListener();
		downloadListener = new DownloadMessageListener();
		if (rotateAnimation == null) {
			rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.playaudio_rotate);// 设置动画
        }
		LinearInterpolator interpolator = new LinearInterpolator();
		rotateAnimation.setInterpolator(interpolator);
	}

	@Override
	public int getCount() {
		return audios.size();
	}

	@Override
	public Object getItem(int position) {
		return audios.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AudioItem audio = audios.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.itemview_playaudiomoreaudio, null);
			holder.layout = convertView.findViewById(R.id.layout_audiomainlayout);
			holder.playButton = convertView.findViewById(R.id.btn_playbtn);
			holder.downloadIcon = convertView.findViewById(R.id.iv_downlaod);
			holder.nameText = convertView.findViewById(R.id.tv_audioname);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The image, enabled state, animation and grey name color are reset first because rows are
		// recycled between positions.
		holder.playButton.setImageResource(R.drawable.icon_moreaudio_play);
		holder.playButton.setEnabled(true);
		holder.playButton.clearAnimation();
		holder.nameText.setTextColor(resources.getColor(R.color.text_mblack_666666));
		
		// The downloaded icon needs both the item's downloaded flag and AppConfig.downloadEnabled;
		// if either is false the normal icon shows, even for a downloaded item.
		if (audio.isDownloaded() && AppConfig.downloadEnabled) {
			holder.downloadIcon.setImageResource(R.drawable.icon_audio_downloaded);
		}else {
			holder.downloadIcon.setImageResource(R.drawable.icon_audio_down_normal);
		}
		
		holder.playButton.setEnabled(true);
		holder.nameText.setText(audio.getName());
		// Both id and album id must match. The name turns green for the matched row under any play
		// type, but the button changes only for types 0 and 3.
		if (AudioPlayService.playIngAudio != null && AudioPlayService.playIngAudio.getId() == audio.getId() && AudioPlayService.playIngAudio.getAlbumId() == audios.get(position).getAlbumId()) {
			if (AudioPlayService.playType == 0 || AudioPlayService.playType == 3) {
				// playState 1 shows the stop image; playState 0 disables the button and spins the
				// waiting image. For example, type 3 with state 0 shows the spinner.
				if (AudioPlayService.playState == 1) {
					holder.playButton.setImageResource(R.drawable.icon_moreaudio_stop);
					holder.playButton.clearAnimation();
				} else if(AudioPlayService.playState == 0){
					holder.playButton.setImageResource(R.drawable.icon_audiolist_playaudi_wait_middle);
					holder.playButton.setEnabled(false);
					if (rotateAnimation != null) {
						holder.playButton.startAnimation(rotateAnimation);
					}
				}
			}
			holder.nameText.setTextColor(resources.getColor(R.color.text_mgreen_5dc215));
		}
		holder.playButton.setTag(position);
		holder.playButton.setOnClickListener(playListener);
		
		holder.downloadIcon.setTag(position);
		// This uses the same condition as the icon: downloaded rows with downloads enabled get no
		// listener, so taps do nothing; all other rows forward taps to the handler.
		if (audios.get(position).isDownloaded() && AppConfig.downloadEnabled) {
			holder.downloadIcon.setOnClickListener(null);
		}else {
			holder.downloadIcon.setOnClickListener(downloadListener);
		}
		
		holder.layout.setTag(position);
		holder.layout.setOnClickListener(detailsListener);
		return convertView;
	}
	class ViewHolder{
		private RelativeLayout layout;
		private ImageView playButton;
		private TextView nameText;
		private ImageView downloadIcon;
	}
	
	public ArrayList<AudioItem> getAudios() {
		return audios;
	}
	/**
	 * 播放点击监听
	 */
	class PlayListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			// An item that is neither free nor purchased only shows a toast and does not play.
			if (!(audios.get(position).isFree() || audios.get(position).isPurchased()) ) {
				ToastUtil.showToast(context, "请先购买该声音~");
				return;
			}
			// This is the same match as in getView: id and album id both equal.
			if (AudioPlayService.playIngAudio != null && AudioPlayService.playIngAudio.getAlbumId() == audios.get(position).getAlbumId() && AudioPlayService.playIngAudio.getId() == audios.get(position).getId()) {
				if (AudioPlayService.playType == 0 || AudioPlayService.playType == 3) {
					if (AudioPlayService.playState == 1) {
						AppApplication.audioPlayService.stopPlay();
					}else {
						AppApplication.audioPlayService.goOnPlay();
					}
				}else {
					// The item matches but was loaded under another play type, such as 2, so it is
					// restarted: type 3 if paid, 0 if not.
					if (audios.get(position).isPaidAudio()) {
						AppApplication.audioPlayService.play(audios.get(position), 3);
					}else {
						AppApplication.audioPlayService.play(audios.get(position), 0);
					}
				}
			}else {
				if (audios.get(position).isPaidAudio()) {
					AppApplication.audioPlayService.play(audios.get(position), 3);
				}else {
					AppApplication.audioPlayService.play(audios.get(position), 0);
				}
				if (!audios.isEmpty()) {
					/**增加收听量，本地表现而已**/
					audios.get(position).setListenCount((audios.get(position).getListenCount()+1));
					// The shared play list is refilled only when a different item starts; toggling
					// the current item keeps the existing list.
					AudioPlayService.playList.clear();
					AudioPlayService.playList.addAll(audios);
					AudioPlayService.is_auto_play_next = true;
				}
				
			}
		}
	}

	/**
	 * 下载声音监听
	 */
	class DownloadMessageListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			if (handler != null) {
				Message message = handler.obtainMessage();
				// The tapped position travels in obj; with no handler set, the tap is ignored.
				message.what = 233;
				message.obj = position;
				handler.sendMessage(message);
			}
		}
	};
	/**
	 * 查看声音详情监听
	 */
	class DetailsClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			Intent intent = new Intent();
			// The cast needs AudioItem to implement Serializable, or it throws ClassCastException
			// at runtime.
			intent.putExtra("audio", (Serializable)audios.get(position));
			ArrayList<AudioItem> list = new ArrayList<AudioItem>();
			// A new ArrayList is built from the items, and that separate list is put in the
			// intent, not this adapter's own list object.
			list.addAll(audios);
			intent.putExtra("playList", list);
			intent.putExtra("orderPlay", true);
			// If AudioPlayActivity is already in the task, the activities above it are closed
			// instead of stacking a second copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(context, AudioPlayActivity.class);
			context.startActivity(intent);
		}
	}
}
