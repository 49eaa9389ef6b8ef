/*
 * Shows headline audio rows, each with a half-width title, nickname plus relative time, duration
 * and a play button. The button mirrors the global AudioPlayService state (playIngAudio, playType
 * 0 and playState), not any state kept here. Tapping the current item stops it or resumes it.
 * Tapping any other item replaces the shared playlist with this list, turns on auto-next and plays
 * the tapped item with type 0. Every tap then redraws the list so the icons follow the service.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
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
import com.galvivan.service.AudioPlayService;
import com.galvivan.util.StringUtils;
import com.galvivan.util.TimeUtil;

import java.util.List;

public class HeadlinesAdapter extends BaseAdapter {

	/**
	 * 语音列表
	 */
	private List<AudioItem> audioList;
	
	private Context context;
	/**
	 * 播放动画
	 */
	private Animation rotateAnim;
	
	public HeadlinesAdapter(Context context, List<AudioItem> audioList){
		this.context = context;
		this.audioList = audioList;
		// rotateAnim is always null at this point, so each adapter loads one animation that all
		// waiting rows share.
		if (rotateAnim == null) {
			rotateAnim = AnimationUtils.loadAnimation(context, R.anim.playaudio_rotate);
		}
		// A linear interpolator keeps the spin at a constant speed instead of easing in and out.
		LinearInterpolator lirr = new LinearInterpolator();// 设置动画匀速运动
		rotateAnim.setInterpolator(lirr);
	}
	@Override
	public int getCount() {
		// audioList must not be null here, though getView checks for null.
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
		HeadlinesHolder holder;
		if (convertView == null) {
			holder = new HeadlinesHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.itemview_headlines_item, null);
			holder.tvDetails = convertView.findViewById(R.id.tv_headlines_details);
			holder.tvTime = convertView.findViewById(R.id.tv_headlines_time);
			holder.ivPlay = convertView.findViewById(R.id.cb_headlines_play);
			holder.tvPlayTime = convertView.findViewById(R.id.tv_headlines_playtime);
			convertView.setTag(holder);
		}else {
			holder = (HeadlinesHolder) convertView.getTag();
		}
		String date;
		if (audioList != null && audioList.size() > 0) {
			holder.tvDetails.setText(StringUtils.toHalfWidth(audioList.get(position).getTitle()));
			date = audioList.get(position).getNickname() + "  " + TimeUtil.formatTime(audioList.get(position).getCreateTime(), TimeUtil.getCurrentTime());
			holder.tvTime.setText(date);
			holder.tvPlayTime.setText(TimeUtil.formatDuration(audioList.get(position).getDuration()));
			// Reset the icon, enabled state and spin so a recycled row does not show another
			// item's playback.
			holder.ivPlay.setImageResource(R.drawable.icon_radio_parse);
			holder.ivPlay.setEnabled(true);
			if (rotateAnim != null) {
				holder.ivPlay.clearAnimation();
			}
			// A row counts as current only if the service's item has the same audioId and playType
			// is 0. Play state 1 shows the playing icon; 0 means waiting, so the button is
			// disabled and spins.
			if (AudioPlayService.playIngAudio != null && AudioPlayService.playIngAudio.getAudioId() == audioList.get(position).getAudioId() && AudioPlayService.playType == 0) {
				if (AudioPlayService.playState == 1) {
					holder.ivPlay.setImageResource(R.drawable.icon_radio_play);
					holder.ivPlay.clearAnimation();
				}else if(AudioPlayService.playState == 0){
					//等待状态
					holder.ivPlay.setEnabled(false);
					holder.ivPlay.setImageResource(R.drawable.icon_audiolist_playaudi_wait_middle);
					if (rotateAnim != null) {
						holder.ivPlay.startAnimation(rotateAnim);
					}
				}
			}
		}
		holder.ivPlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same match as in getView: a tap on the current item stops it when playing and
				// continues it otherwise.
				if (AudioPlayService.playIngAudio != null && AudioPlayService.playType == 0 && AudioPlayService.playIngAudio.getAudioId() == audioList.get(position).getAudioId()) {
					if (AudioPlayService.playState == 1) {
						AppApplication.audioPlayService.stopPlay();
					} else {
						AppApplication.audioPlayService.goOnPlay();
					}
				}else {
					// Replaces the contents of the service's shared queue instead of assigning a
					// new list, so holders of that list see the change.
					AudioPlayService.playList.clear();
					AudioPlayService.playList.addAll(audioList);
	    			AudioPlayService.is_auto_play_next = true;
	    			AppApplication.audioPlayService.play(audioList.get(position), 0);
				}
				// Redraw at once so the tapped row picks up the service's new state.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	class HeadlinesHolder{
		TextView tvDetails;
		ImageView ivPlay;
		TextView tvPlayTime;
		TextView tvTime;
	}
}
