/*
 * Binds a list of AudioItem records to rows showing a cover image, name, duration and age, plus a
 * play button whose look follows the static playback state in AudioPlayService. getView reuses row
 * views through a VoiceViewHolder kept in the view tag, and it stores the row position on the play
 * button. onClick reads that position back and pauses, resumes or starts playback through
 * AppApplication.playService. It then calls notifyDataSetChanged so every visible row redraws
 * against the new state. The list is kept by reference, so callers that change it must notify the
 * adapter.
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
import com.galvivan.application.AppApplication;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.entity.AudioItem;
import com.galvivan.service.AudioPlayService;
import com.galvivan.util.AppConfig;
import com.galvivan.util.TimeUtil;

import java.util.List;

/**
 * 群组添加音频列表适配器
 * 
 * 
 */
public class GroupAddVoiceAdapter extends BaseAdapter implements View.OnClickListener {

	private List<AudioItem> voiceList;

	private Context context;
	
	/**
	 * A single rotation loaded from R.anim.playaudio_rotate is shared by every row that is waiting
	 * for playback to start.
	 */
	private Animation rotateAnimation;

	public GroupAddVoiceAdapter(Context context, List<AudioItem> voiceList) {
		super();
		this.context = context;
		this.voiceList = voiceList;
		if (rotateAnimation == null) {
			rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.playaudio_rotate);
		}
		LinearInterpolator lir = new LinearInterpolator();
		// A linear interpolator makes the spin run at constant speed, with no easing at the start
		// or end of each turn.
		rotateAnimation.setInterpolator(lir);
	}

	@Override
	public int getCount() {
		return voiceList.size();
	}

	@Override
	public Object getItem(int position) {
		return voiceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VoiceViewHolder holder;
		if (convertView == null) {
			holder = new VoiceViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.itemview_group_add_voice, null);
			holder.picView = convertView.findViewById(R.id.iv_item_group_addVoice_pic);
			holder.playView = convertView.findViewById(R.id.iv_item_group_addVoice_play);
			holder.nameView = convertView.findViewById(R.id.tv_item_group_addVoice_name);
			holder.lengthView = convertView.findViewById(R.id.tv_item_group_addVoice_length);
			holder.timeView = convertView.findViewById(R.id.tv_item_group_addVoice_time);
			convertView.setTag(holder);
		} else {
			holder = (VoiceViewHolder) convertView.getTag();
		}

		if (voiceList != null && voiceList.size() > 0) {
			AudioItem audioItem = voiceList.get(position);
			// The default cover is set first, so a recycled row never shows the previous item's
			// image when this item has no image list; only the first image URL is loaded.
			holder.picView.setImageResource(R.drawable.icon_my_collect_default);
			if (audioItem.getImageList() != null && audioItem.getImageList().size() > 0) {
				ImageLoader.getInstance().displayImage(AppConfig.getFullUrl(audioItem.getImageList().get(0)),
						holder.picView, R.drawable.icon_my_collect_default);
			}
			holder.nameView.setText(audioItem.getName());
			holder.lengthView.setText("时长：" + TimeUtil.formatDuration(audioItem.getDuration()));
			holder.timeView.setText(TimeUtil.formatTime(audioItem.getCreateTime(), TimeUtil.getCurrentTime()));
			// Every bind resets the button to stopped, enabled and not spinning, because a
			// recycled view may still carry another row's playing or loading state.
			holder.playView.setImageResource(R.drawable.icon_play_group_stop);
            holder.playView.setEnabled(true);
			holder.playView.clearAnimation();
			// Only the row whose id matches the playing audio, with playType 0, shows live state:
			// playState 1 shows the playing icon, 0 disables the button and spins the wait icon,
			// and any other value keeps the stopped reset.
			if (AudioPlayService.playIngAudio != null && AudioPlayService.playIngAudio.getId() == audioItem.getId() && AudioPlayService.playType == 0) {
				// 1：播放中
				if (AudioPlayService.playState == 1) {
					holder.playView.setImageResource(R.drawable.icon_play_group_state);
					holder.playView.clearAnimation();
				// 0：准备中，显示加载动画
				} else if (AudioPlayService.playState == 0) {
					holder.playView.setEnabled(false);
					holder.playView.setImageResource(R.drawable.icon_audiolist_playaudi_wait_middle);
					if (rotateAnimation != null) {
						holder.playView.startAnimation(rotateAnimation);
					}
				}
			}
			// The boxed position is how onClick finds the item; the cast there unboxes it back to
			// an int index into voiceList.
			holder.playView.setTag(Integer.valueOf(position));
			holder.playView.setOnClickListener(this);
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		int tag = (Integer) v.getTag();
		// Tapping the current item toggles playback: playState 1 stops it, and any other state
		// calls goOnPlay. Any other item is played with type 0, and the shared playList is
		// replaced with this list with auto-advance enabled.
		if (AudioPlayService.playIngAudio != null && AudioPlayService.playIngAudio.getId() == voiceList.get(tag).getId() && AudioPlayService.playType == 0) {
			if (AudioPlayService.playState == 1) {
				AppApplication.playService.stopPlay();
			} else {
				AppApplication.playService.goOnPlay();
			}
		} else {
			AppApplication.playService.play(voiceList.get(tag), 0);
			if (!voiceList.isEmpty()) {
				AudioPlayService.playList.clear();
				AudioPlayService.playList.addAll(voiceList);
				AudioPlayService.is_auto_play_next = true;
			}
		}
		// Redraws every row so each button is recomputed from AudioPlayService's static fields
		// rather than from this click alone.
		notifyDataSetChanged();
	}

	class VoiceViewHolder {
		// 音频图片
		ImageView picView;
		// 播放/暂停按钮
		ImageView playView;
		// 音频名称
		TextView nameView;
		// 音频时长
		TextView lengthView;
		// 添加时间
		TextView timeView;
	}

}
