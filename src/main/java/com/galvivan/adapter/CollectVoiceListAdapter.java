/*
 * Shows a list of Audio items, each with a cover, title, relative release time, duration, play
 * count, a play button and a more button. The play button reads the static AudioPlayService state
 * (playIngAudio, playType, playState) to show pause when playState is 1, or a disabled rotating
 * wait icon when it is 0. A tap either toggles the current audio or loads the whole list into the
 * service's playList and starts the tapped item, then redraws all rows. The more button hands the
 * position to the presenter's operateAudio.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.Audio;
import com.galvivan.customview.dialog.PublishedAudioOperateDialog;
import com.galvivan.entity.AudioItem;
import com.galvivan.presenters.interfaces.CollectVoiceList;
import com.galvivan.service.AudioPlayService;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.util.TimeUtils;

import java.util.ArrayList;
import java.util.Date;

public class CollectVoiceListAdapter extends BaseAdapter {

	private Context mContext;
	private CollectVoiceList.IPresenter mPresenter;
	private ArrayList<Audio> mList;
	private PublishedAudioOperateDialog mAudioOperateDialog;
	/**
	 * Captured from the parent in getView, so updateItem does nothing until at least one row has
	 * been bound.
	 */
	private ListView mListView;
	private Animation operatingAnim;


	/**
	 * The rotation animation is loaded once and shared by all rows. The linear interpolator keeps
	 * its speed constant instead of easing at each turn.
	 */
	public CollectVoiceListAdapter(Context context,CollectVoiceList.IPresenter presenter,ArrayList<Audio> list) {
		this.mContext = context;
		mPresenter=presenter;
		this.mList = list;
		mAudioOperateDialog=new PublishedAudioOperateDialog(mContext);
		
		if (operatingAnim == null) {
			operatingAnim = AnimationUtils.loadAnimation(context, R.anim.playaudio_rotate);
		}
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
	}


	/**
	 * Rebinds one visible row in place without redrawing the whole list. getItemIdAtPosition
	 * returns the position, since getItemId does. For example, with first visible 10 and position
	 * 12, child 2 is rebound. Rows that are off screen are skipped.
	 */
	public void updateItem(int position){
		
		if(mListView!=null){
			
			int start = mListView.getFirstVisiblePosition();
	        int j = mListView.getLastVisiblePosition();
	        for (int i = start;i<=j; i++){
	            if (position == mListView.getItemIdAtPosition(i)){
	                View view = mListView.getChildAt(i - start);
	                getView(i, view, mListView);
	                break;
	            }
	        }
			
		}
		
	}


	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Records the ListView that updateItem scans. The cast assumes the parent is always a
		// ListView.
		if(mListView==null||mListView!=parent){
			mListView=(ListView)parent;
		}
	
		
		ViewHolder viewHolder=null;
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.itemview_published_audio, null);
			viewHolder.mIvAudioPicture=convertView.findViewById(R.id.iv_audio_picture);
			viewHolder.mIbAudioPlay=convertView.findViewById(R.id.ib_audio_play);
			viewHolder.mTvTitle=convertView.findViewById(R.id.tv_title);
			viewHolder.mTvTime=convertView.findViewById(R.id.tv_time);
			viewHolder.mTvDuration=convertView.findViewById(R.id.tv_duration);
			viewHolder.mTvPlayCount=convertView.findViewById(R.id.tv_play_count);
			viewHolder.mIvMore=convertView.findViewById(R.id.iv_more);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		
		Audio audio=mList.get(position);
		ImageLoader.getInstance().displayImage(audio.getAudioImage(), viewHolder.mIvAudioPicture,R.drawable.icon_my_audio_logo);

		// Recycled rows may carry pause, disabled or spinning state from another audio, so each
		// bind starts from the plain play icon.
		viewHolder.mIbAudioPlay.setImageResource(R.drawable.icon_my_audio_play);
		viewHolder.mIbAudioPlay.setEnabled(true);
		viewHolder.mIbAudioPlay.clearAnimation();
		
		if(AudioPlayService.playIngAudio!=null) {
			// Matches on voiceId and on play type 0, the type this adapter passes to play. Audio
			// started with another play type never changes these icons.
			if(AudioPlayService.playIngAudio.getVoiceId() == audio.getVoiceId()&&AudioPlayService.playType==0){
				if(AudioPlayService.playState==1){
					viewHolder.mIbAudioPlay.setImageResource(R.drawable.icon_my_audio_pause);
					viewHolder.mIbAudioPlay.clearAnimation();
				}else if(AudioPlayService.playState==0){
					// While playState is 0 the button is disabled, so it cannot be tapped again
					// until the state changes.
					viewHolder.mIbAudioPlay.setEnabled(false);
					viewHolder.mIbAudioPlay.setImageResource(R.drawable.icon_audiolist_playaudi_wait_middle);
					if (operatingAnim != null) {
						viewHolder.mIbAudioPlay.startAnimation(operatingAnim);
					}
				}
			}
		}
		
		viewHolder.mIbAudioPlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// For the same audio, playState 1 stops playback and any other state resumes it
				// with goOnPlay.
				if(AudioPlayService.playIngAudio!=null&&AudioPlayService.playIngAudio.getVoiceId() == mList.get(position).getVoiceId()&&AudioPlayService.playType==0){
					if(AudioPlayService.playState==1){
						AppApplication.mediaPlayer.stopPlay();
					}else{
						AppApplication.mediaPlayer.goOnPlay();
					}
				}else{
					
					// Replaces the service's playList with this whole list and turns on automatic
					// advance, so playback can continue through the collection after the tapped
					// item.
					if(!mList.isEmpty()){
						AudioPlayService.playList.clear();
						AudioPlayService.playList.addAll(AudioItem.from(mList));
						AudioPlayService.is_auto_play_next=true;
					}
					
					AppApplication.mediaPlayer.play(AudioItem.from(mList.get(position)),0);
				}
				
				// Every row is redrawn so the previous item's button loses its pause or wait icon.
				notifyDataSetChanged();
			}
		});
		
	
		viewHolder.mTvTitle.setText(audio.getVoiceName());
		// getTime is in milliseconds, so dividing by 1000 gives the current time in seconds for
		// comparison with releaseTime.
		viewHolder.mTvTime.setText(TimeUtils.dateFormat(audio.getReleaseTime(),new Date().getTime() / 1000));  //发布时间
		viewHolder.mTvDuration.setText("时长："+TimeUtils.showAudioLengthTime(audio.getVoiceLength()));//播放时长
		viewHolder.mTvPlayCount.setText("播放数："+audio.getPlayCount());
		
		viewHolder.mIvMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPresenter.operateAudio(position);		
			}
		});
		
		return convertView;
	}


	/**
	 * Caches one row's views so that recycled rows skip findViewById.
	 */
	class ViewHolder{
		private ImageView mIvAudioPicture,mIvMore;
		private ImageButton mIbAudioPlay;
		private TextView mTvTitle,mTvTime,mTvDuration,mTvPlayCount;
	}
}
