/*
 * Binds a list of AudioItem rows to an item layout and ties each row's play button to the app-wide
 * player. getView reads the static playback fields on AudioPlayService (playing audio, playType,
 * playState) to decide how the button looks, so a row shows player state only as of its last bind.
 * PlayToggleListener changes that state through AppApplication.audioPlayer and then calls refresh,
 * which rebinds every visible row. Tapping elsewhere on a row opens AudioPlayActivity with the
 * tapped item and a copy of the whole list.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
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
import com.galvivan.helper.image.AppImageLoader;
import com.galvivan.service.AudioPlayService;
import com.galvivan.util.TimeUtil;
import com.melrorio.galvivan.data.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AudioListAdapter3 extends BaseAdapter{
	private List<AudioItem> audioList;
	private Context context;
	/**
	 * One rotation shared by every row; only the row whose audio is in state 0 runs it.
	 */
	private Animation animation;
	
	public AudioListAdapter3(List<AudioItem> audios,Context context){
		this.audioList = audios;
		this.context = context;
		// The field is always null here during construction, so the rotate animation is loaded
		// once per adapter.
		if(animation==null){
			animation = AnimationUtils.loadAnimation(context,R.anim.playaudio_rotate);
		}
		
		// A linear interpolator keeps the rotation at constant speed, with no easing at each loop.
		LinearInterpolator lin = new LinearInterpolator(); 
		animation.setInterpolator(lin);
	}
	
	/**
	 * The older screens' form; rows load their pictures and play through the app's own loader and
	 * service, so the other arguments are not kept.
	 */
	public AudioListAdapter3(List<AudioItem> audios, Context context, ImageLoader imageLoader,
			AudioPlayService playService, Handler handler) {
		this(audios, context);
	}

	/**
	 * Nothing is held beyond the list and the context, so there is nothing to free.
	 */
	public void release() {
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
		AudioViewHolder holderView;
		// A recycled row view keeps its holder in the tag, so findViewById runs only when a view
		// is first inflated.
		if(convertView==null){
			holderView = new AudioViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.itemview_topic_details, null);
			holderView.audioPhoto = convertView.findViewById(R.id.iv_audiophoto);
			holderView.playButton = convertView.findViewById(R.id.iv_playaudio);
			holderView.describeText = convertView.findViewById(R.id.audio_describe);
			holderView.timeText = convertView.findViewById(R.id.audio_time);
			holderView.itemLayout = convertView.findViewById(R.id.rl_item);
			convertView.setTag(holderView);
		}else{
			holderView = (AudioViewHolder)convertView.getTag();
		}
		
		AudioItem audioItem = audioList.get(position);
		
		// A null or empty URL falls back to the bundled audio picture, which also replaces any
		// image left on a recycled view.
		if(audioItem.getImageUrl()!=null&&audioItem.getImageUrl().length()>0){
			AppImageLoader.getInstance().display(audioItem.getImageUrl(), holderView.audioPhoto);
		}else{
			holderView.audioPhoto.setImageResource(R.drawable.ic_public_mr_audiopicture);
		}
		holderView.describeText.setText(audioItem.getDescription());
		holderView.timeText.setText("时长："+TimeUtil.formatDuration(audioItem.getDuration()));
		
		// The button is reset to its idle look first because a recycled view may still show the
		// stop image, be disabled or be spinning from the row it last held. Only the matching row
		// below changes it again.
		holderView.playButton.setImageResource(R.drawable.btn_trends_follow_play);
		holderView.playButton.setEnabled(true);
		holderView.playButton.clearAnimation();
		
		// playType 0 marks audio started from an audio list
		if(AudioPlayService.playIngAudio!=null&&
				AudioPlayService.playIngAudio.getAudioId()==audioItem.getAudioId()&&AudioPlayService.playType==0){
			// State 1 shows the stop image. State 0 disables the button and spins the wait image,
			// so it can't be tapped meanwhile. Any other state keeps the idle look.
			if(AudioPlayService.playState==1){
				holderView.playButton.setImageResource(R.drawable.btn_trends_follow_stop);
				holderView.playButton.clearAnimation();
			}else if(AudioPlayService.playState==0){
				holderView.playButton.setEnabled(false);
				holderView.playButton.setImageResource(R.drawable.icon_audiolist_playaudi_wait_middle);
				if(animation!=null){
					holderView.playButton.startAnimation(animation);
				}
			}
		}
		
		// The tag carries the row position to the listeners, which are recreated on every bind and
		// look the item up again at click time.
		holderView.playButton.setTag(position);
		holderView.playButton.setOnClickListener(new PlayToggleListener());
		holderView.itemLayout.setTag(position);
		holderView.itemLayout.setOnClickListener(new OpenAudioListener());
		return convertView;
	}
	
	
	class AudioViewHolder{
		private ImageView audioPhoto;
		private ImageView playButton;
		private TextView describeText;
		private TextView timeText;
		private RelativeLayout itemLayout;
	}
	
	
	class OpenAudioListener implements android.view.View.OnClickListener{

		@Override
		public void onClick(View view) {
			int position = (Integer)view.getTag();
			Intent intent = new Intent();
			// The cast requires AudioItem to be Serializable; otherwise it throws
			// ClassCastException here.
			intent.putExtra("audio", (Serializable)audioList.get(position));
			// The items go into a fresh ArrayList so the extra is a serializable list holding the
			// adapter's current items.
			List<AudioItem> playList = new ArrayList<AudioItem>();
			playList.addAll(audioList);
			intent.putExtra("playList", (Serializable)playList);
			intent.putExtra("orderPlay", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(context, AudioPlayActivity.class);
			context.startActivity(intent);
		}
		
	}
	
	
	class PlayToggleListener implements android.view.View.OnClickListener{

		@Override
		public void onClick(View view) {
			int position = (Integer)view.getTag();
			// For the same audio started from a list (playType 0), the tap toggles: state 1 stops
			// and any other state resumes through goOnPlay. Otherwise the service's play list is
			// replaced with this adapter's items, auto-advance is switched on, and the tapped item
			// starts with type 0.
			if(AudioPlayService.playIngAudio!=null&&
					AudioPlayService.playType==0&&
					AudioPlayService.playIngAudio.getAudioId()==audioList.get(position).getAudioId()){
				if(AudioPlayService.playState==1){
					AppApplication.audioPlayer.stopPlay();
				}else{
					AppApplication.audioPlayer.goOnPlay();
				}
			}else{
				AudioPlayService.playList.clear();
				AudioPlayService.playList.addAll(audioList);
				AudioPlayService.is_auto_play_next = true;
				AppApplication.audioPlayer.play(audioList.get(position), 0);
			}
			// Rebinds all rows right away, so the previously playing row returns to idle and the
			// tapped row shows whatever playState the service holds at this moment.
			refresh();
		}
		
	}
	
	
	public void refresh(){
		notifyDataSetChanged();
	}
	
}
