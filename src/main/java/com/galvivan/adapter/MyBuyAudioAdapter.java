/*
 * Shows a list of AudioItem rows with cover, name, listen count, formatted time, a download icon
 * and a play button. Each play button is drawn from the static playback state in AudioPlayService
 * (playIngAudio, playType, playState), so clicks that change playback or download call
 * notifyDataSetChanged to redraw every row. A play click either toggles the track already loaded
 * for this row under play type 0, or replaces AudioPlayService.playList with this adapter's items
 * and starts the tapped one. The download icon hands the item to AppApplication.downloadService
 * when the item allows it.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.entity.AudioItem;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.RoundImageView;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.library.util.NetworkUtil2;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.service.AudioPlayService;
import com.galvivan.util.TimeUtil;

import java.util.List;

public class MyBuyAudioAdapter extends BaseAdapter{
	private List<AudioItem> audios;
	private Context context;
	/**
	 * One Animation instance is shared by every row showing the waiting image; it is loaded once
	 * in the constructor.
	 */
	private Animation  rotateAnimation;

	public MyBuyAudioAdapter(Context context, List<AudioItem> audios) {
		super();
		this.context = context;
		this.audios = audios;
		if (rotateAnimation == null) {
			rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.playaudio_rotate);// 设置动画
        }
		// The linear interpolator makes the rotation turn at a constant rate instead of speeding
		// up and slowing down.
		LinearInterpolator interpolator = new LinearInterpolator();
		rotateAnimation.setInterpolator(interpolator);
	}

	@Override
	public int getCount() {
		// A null list gives an empty view, but getView still reads audios directly, so the list
		// must be non-null once rows are requested.
		return audios != null ? audios.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up only when a row is first inflated; recycled rows reuse the
		// ViewHolder stored in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.itemview_mybuyaudio, null);
			holder.icon = convertView.findViewById(R.id.riv_mybuyaudio_icon);
			holder.nameText = convertView.findViewById(R.id.tv_mybuyaudio_audioname);
			holder.listenCountText = convertView.findViewById(R.id.tv_mybuyaudio_listencount);
			holder.timeText = convertView.findViewById(R.id.tv_mybuyaudio_time);
			holder.downloadIcon = convertView.findViewById(R.id.iv_mybuyaudio_down);
			holder.playIcon = convertView.findViewById(R.id.iv_playaudio);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final AudioItem audio = audios.get(position);
		
		holder.nameText.setText(audio.getName());
		// A null or empty cover URL skips the image loader call entirely.
		if (audio.getCoverUrl() != null && audio.getCoverUrl().length() > 0) {
			ImageLoader.getInstance().displayImage(audio.getCoverUrl(), holder.icon);
		}
		// Appending "" turns the int into a String; passing the int itself would make setText
		// treat it as a string resource id.
		holder.listenCountText.setText(audio.getListenCount()+"");
		holder.timeText.setText(TimeUtil.formatTime(audio.getTime()));
		if (!audio.isDownloaded()) {
			holder.downloadIcon.setImageResource(R.drawable.icon_audio_down_normal);
		}else {
			holder.downloadIcon.setImageResource(R.drawable.icon_audio_downloaded);
		}
		
		// A new listener is set on every bind so it captures this row's final audio, not one from
		// an earlier position of a recycled view.
		holder.downloadIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!audio.isDownloaded()) {
					if (!NetworkUtil2.isNetworkAvailable(context)) {
						ToastUtil.showToast(context, R.string.networkerror);
						return;
					}
					// Downloading is allowed when the item is downloadable or when its user id
					// equals the current user's id; otherwise a toast is shown.
					if (audio.isDownloadable() || audio.getUserId() == AppApplication.currentUser.getUserId()) {
						AppApplication.downloadService.startDownloadSingleAudio(audio);
						// The item is marked downloaded right after the download starts, so the
						// redraw shows the downloaded icon and later taps show the already-offline
						// toast.
						audio.setDownloaded(true);
						refresh();
					}else {
						ToastUtil.showToast(context, "该声音不支持下载");
					}
				}else {
					ToastUtil.showToast(context, "该声音已经离线");
				}
			}
		});
		// Defaults are restored first because a recycled row may still carry a stop image, a
		// disabled state or a running rotation.
		holder.playIcon.setImageResource(R.drawable.btn_trends_follow_play);
		holder.playIcon.setEnabled(true);
		holder.playIcon.clearAnimation();
		// A row matches only when the playing audio has the same id and playType is 0; any other
		// case keeps the defaults.
		if (AudioPlayService.playIngAudio != null && AudioPlayService.playIngAudio.getId() == audio.getId() && AudioPlayService.playType == 0) {
			// playState 1 shows the stop image; playState 0 disables the button and spins the
			// waiting image; other values leave the default play image.
			if (AudioPlayService.playState == 1) {
				holder.playIcon.setImageResource(R.drawable.btn_trends_follow_stop);
				holder.playIcon.clearAnimation();
			} else if(AudioPlayService.playState == 0){
				holder.playIcon.setEnabled(false);
				holder.playIcon.setImageResource(R.drawable.icon_audiolist_playaudi_wait_middle);
				if (rotateAnimation != null) {
					holder.playIcon.startAnimation(rotateAnimation);
				}
			}
		}
		// The position tag lets the per-row PlayClickListener find its item.
		holder.playIcon.setTag(position);
		holder.playIcon.setOnClickListener(new PlayClickListener());
		
		return convertView;
	}
	class ViewHolder{
		private RoundImageView icon;
		private TextView nameText;
		private TextView listenCountText;
		private TextView timeText;
		private ImageView downloadIcon;
		private ImageView playIcon;
	}
	
	private void refresh(){
		this.notifyDataSetChanged();
	}
	
	class PlayClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			// Uses the same match test as getView: a matched row stops when playState is 1 and
			// otherwise resumes through goOnPlay.
			if (AudioPlayService.playIngAudio != null && AudioPlayService.playType == 0 && AudioPlayService.playIngAudio.getId() == audios.get(position).getId()) {
				if (AudioPlayService.playState == 1) {
					AppApplication.audioPlayService.stopPlay();
				}else {
					AppApplication.audioPlayService.goOnPlay();
				}
			}else {
				// The shared play list is cleared and refilled with this adapter's items before
				// play starts, and is_auto_play_next is set to true.
				AudioPlayService.playList.clear();
				AudioPlayService.playList.addAll(audios);
				AudioPlayService.is_auto_play_next = true;
				AppApplication.audioPlayService.play(audios.get(position), 0);
				// The listen count goes up by one only in this in-memory item, so the redraw shows
				// the new count.
				audios.get(position).setListenCount((audios.get(position).getListenCount()+1));
			}
			refresh();
		}
	}

}
