/*
 * Binds a list of AudioItem entries to rows that show a cover, title, age, duration and size, and
 * that mirror the playback state held in AudioPlayService's static fields. Each getView call reads
 * those fields to pick the play button's icon, enabled state and spinning animation. Tapping the
 * button either stops or resumes the matching track through AppApplication.audioPlayer, or copies
 * the whole list into AudioPlayService.playList and starts the tapped item. It then calls
 * notifyDataSetChanged so every visible row re-reads the state. The publish button opens
 * AudioSendPublishActivity for a result, passing the row's voice data.
 */
package com.galvivan.adapter;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.entity.AudioItem;
import com.galvivan.activities.AudioSendPublishActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.contract.ExamContract;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.library.util.FileSizeUtil;
import com.galvivan.service.AudioPlayService;
import com.galvivan.util.TimeUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * @abstract 已同步语音列表
 */
public class SyncedAudioListAdapter extends BaseAdapter {

	private Fragment fragment;
	private ExamContract.Model callback;
	private ArrayList<AudioItem> audioList;
	private ListView listView;

	/**
	 * One Animation instance is shared by every row that is in the loading state.
	 */
	private Animation rotateAnimation; // 资源加载动画

	public SyncedAudioListAdapter(Fragment fragment, ExamContract.Model callback,
			ArrayList<AudioItem> audioList) {
		this.fragment = fragment;
		this.callback = callback;
		this.audioList = audioList;
		// Loading uses fragment.getActivity(), so the fragment must already be attached when the
		// adapter is built.
		if (rotateAnimation == null) {
			rotateAnimation = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.playaudio_rotate);
		}
		// A linear interpolator replaces the default easing so the wait icon spins at a constant
		// speed.
		LinearInterpolator lin = new LinearInterpolator();
		rotateAnimation.setInterpolator(lin);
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
		// The id is only the position, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		AudioViewHolder audioViewHolder;
		// The cast means this adapter only works inside a ListView parent.
		if (listView == null || listView != parent) {
			listView = (ListView) parent;
		}
		if (null == convertView) {
			audioViewHolder = new AudioViewHolder();
			convertView = LayoutInflater.from(fragment.getActivity())
					.inflate(R.layout.itemview_synced_audio, null);
			audioViewHolder.coverImage = convertView
					.findViewById(R.id.iv_audio_picture);
			audioViewHolder.playButton = convertView
					.findViewById(R.id.ib_audio_play);
			audioViewHolder.titleView = convertView
					.findViewById(R.id.tv_title);
			audioViewHolder.timeView = convertView
					.findViewById(R.id.tv_time);
			audioViewHolder.durationView = convertView
					.findViewById(R.id.tv_duration);
			audioViewHolder.sizeView = convertView
					.findViewById(R.id.tv_audio_size);
			audioViewHolder.publishButton = convertView
					.findViewById(R.id.btn_publish);
			convertView.setTag(audioViewHolder);
		} else {
			audioViewHolder = (AudioViewHolder) convertView.getTag();
		}

		final AudioItem audio = audioList.get(position);

		// 对视图元素赋值
		ImageLoader.getInstance().displayImage(audio.getCoverUrl(), audioViewHolder.coverImage,
				R.drawable.icon_my_audio_logo);

		// Views are recycled, so a row that last showed a pause icon or a spinner is first reset
		// to the idle play state before the checks below.
		audioViewHolder.playButton
				.setImageResource(R.drawable.icon_my_audio_play);
		audioViewHolder.playButton.setEnabled(true);
		audioViewHolder.playButton.clearAnimation();

		// A row matches the current track by voiceId when playType is 0, or by audio path when
		// playType is 2. An item with voiceId 0 that was started with type 2 is therefore found by
		// its path.
		if (((AudioPlayService.playIngAudio != null && AudioPlayService.playIngAudio
				.getVoiceId() == audio.getVoiceId()) && AudioPlayService.playType == 0)
				|| ((AudioPlayService.playIngUrl != null && AudioPlayService.playIngUrl
						.equals(audio.getAudioPath())) && AudioPlayService.playType == 2)) {
			// 正在播放，设置播放按钮图标
			if (AudioPlayService.playState == 1) {
				// playState 1 shows the pause icon. playState 0 disables the button and spins the
				// wait icon. Any other state keeps the reset play icon.
				audioViewHolder.playButton
						.setImageResource(R.drawable.icon_my_audio_pause);
				audioViewHolder.playButton.clearAnimation();
			} else if (AudioPlayService.playState == 0) { // 加载中
				audioViewHolder.playButton.setEnabled(false);
				audioViewHolder.playButton
						.setImageResource(R.drawable.icon_audiolist_playaudi_wait_middle);

				if (rotateAnimation != null) {
					audioViewHolder.playButton.startAnimation(rotateAnimation);
				}
			}
		}

		// 设置播放按钮
		audioViewHolder.playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The test is repeated at tap time with audioList.get(position), so it sees the
				// playback state as it is then, not as it was when the row was bound.
				if (((AudioPlayService.playIngAudio != null && AudioPlayService.playIngAudio
						.getVoiceId() == audioList.get(position).getVoiceId()) && AudioPlayService.playType == 0)
						|| ((AudioPlayService.playIngUrl != null && AudioPlayService.playIngUrl
								.equals(audioList.get(position).getAudioPath())) && AudioPlayService.playType == 2)) {
					// 正在播放
					if (AudioPlayService.playState == 1) { // 停止播放
						AppApplication.audioPlayer.stopPlay();
					} else { // 继续播放
						AppApplication.audioPlayer.goOnPlay();
					}
				} else {
					// The service queue is replaced with this list and auto-advance is switched
					// on, so playback can move on to the following items.
					if (!audioList.isEmpty()) {
						AudioPlayService.playList.clear();
						AudioPlayService.playList.addAll(audioList);
						AudioPlayService.is_auto_play_next = true;
					}

					// 开始播放
					if (audioList.get(position).getVoiceId() == 0) {
						AppApplication.audioPlayer.play(audioList.get(position), 2);
					} else {
						AppApplication.audioPlayer.play(audioList.get(position), 0);
					}
				}

				// Redrawing every row lets the previously playing row drop its pause icon.
				notifyDataSetChanged();
			}
		});

		audioViewHolder.titleView.setText(audio.getTitle());
		// The age is computed against the current clock at bind time, so it only refreshes when
		// the row is rebound.
		audioViewHolder.timeView.setText(TimeUtil.formatTimeAgo(audio.getCreateTime(),
				new Date().getTime()));
		audioViewHolder.durationView.setText("时长："
				+ TimeUtil.formatDuration(audio.getDuration()));
		audioViewHolder.sizeView.setText(FileSizeUtil.formatSize(audio.getFileSize(),
				false));
		// The listener captures this row's audio object, so the extras describe the item that was
		// bound.
		audioViewHolder.publishButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 进入发布语音页
				Intent intent = new Intent();
				intent.putExtra("publishSyncedVoice", true);
				intent.putExtra("audioTitle", audio.getTitle());
				intent.putExtra("voiceId", audio.getVoiceId());
				intent.putExtra("audioPath", audio.getAudioPath());
				intent.putExtra("audioTime", (int) audio.getDuration());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(fragment.getActivity(), AudioSendPublishActivity.class);
				// Because the fragment starts the activity, the result for request code 765 goes
				// to the fragment's onActivityResult.
				fragment.startActivityForResult(intent, 765);
			}
		});

		return convertView;
	}

	/**
	 * Caches the row's child views in the convertView tag so recycled rows skip findViewById.
	 */
	class AudioViewHolder {
		private ImageView coverImage;
		private ImageButton playButton;
		private TextView titleView;
		private TextView timeView;
		private TextView durationView;
		private TextView sizeView;
		private Button publishButton;
	}

}
