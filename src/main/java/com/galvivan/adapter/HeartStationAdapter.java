/*
 * Shows the heart-station audio rows. Each row's layout depends on its image count: no cover with
 * a wide right margin for none, one cover image for one, and a strip of thumbnails for more. Each
 * row also shows the author's head with a verified badge, nickname and age, and a play button
 * driven by AudioPlayService state. Play buttons share this adapter as their click listener and
 * read the row position from the view tag. Tapping the user area opens UserHomePageActivity for
 * that author. Search results play alone with auto-next off; other items queue the whole list.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.UserInfo;
import com.galvivan.activities.my.UserHomePageActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.CircleImageView;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.service.AudioPlayService;
import com.galvivan.util.AppConfig;
import com.galvivan.util.StringUtils;
import com.galvivan.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 心动电台
 */
public class HeartStationAdapter extends BaseAdapter implements View.OnClickListener {
	
	private List<AudioItem> audioList;
	/**
	 * Scratch field holding the item last bound in getView; the click handlers read audioList by
	 * position instead.
	 */
	private AudioItem currentAudio;
	private Context context;
	private Animation rotateAnim;
	
	public HeartStationAdapter(Context context, List<AudioItem> audioList) {
		super();
		this.context = context;
		this.audioList = audioList;
		// rotateAnim is always null in the constructor, so each adapter loads one spin animation
		// shared by all waiting rows.
		if (rotateAnim == null) {
			rotateAnim = AnimationUtils.loadAnimation(context, R.anim.playaudio_rotate);
		}
		LinearInterpolator lirr = new LinearInterpolator();// 设置动画匀速运动
		rotateAnim.setInterpolator(lirr);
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
		HeartStationHolder holder;
		RelativeLayout.LayoutParams params;
		RelativeLayout.LayoutParams pLeftImage;
		if (convertView == null) {
			holder = new HeartStationHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.itemview_heartstation_item, null);
			holder.ivLeft = convertView.findViewById(R.id.iv_heartstation_left);
			holder.tvDetails = convertView.findViewById(R.id.tv_heartstation_details);
			// Records the layout's original right margin when the row is inflated. A recycled row
			// that was set to 120dp for the no-image case can then be restored for image rows.
			holder.defaultRightMargin = ((RelativeLayout.LayoutParams) holder.tvDetails.getLayoutParams()).rightMargin;
			holder.ivPlay = convertView.findViewById(R.id.cb_heartstation_play);
			holder.tvPlayTime = convertView.findViewById(R.id.tv_heartstation_playtime);
			holder.llImages = convertView.findViewById(R.id.linear_heartstation_images);
			holder.ivHead = convertView.findViewById(R.id.iv_heartstation_head);
			holder.tvTime = convertView.findViewById(R.id.tv_heartstarion_time);
			holder.llUser = convertView.findViewById(R.id.linear_heartstation_user);
			convertView.setTag(holder);
		}else {
			holder = (HeartStationHolder) convertView.getTag();
		}
		if (audioList != null && audioList.size() > 0) {//如果数据不为空
			currentAudio = audioList.get(position);
			params = (RelativeLayout.LayoutParams) holder.tvDetails.getLayoutParams();
			holder.ivLeft.setImageResource(R.drawable.icon_my_audio_logo);//先设置语音logo
			// Replacing a null image list with an empty one lets the size checks below run; this
			// changes the item itself.
			if (currentAudio.getImages() == null) {
				currentAudio.setImages(new ArrayList<String>());
			}
			//判断是否需要显示左侧封面列表
			if (currentAudio.getImages().size() < 1) {//没图片不显示
				holder.ivLeft.setVisibility(View.GONE);
				holder.llImages.setVisibility(View.GONE);
				params.topMargin = dpToPx(context, 17f);
				params.leftMargin = dpToPx(context, 0f);
				params.rightMargin = dpToPx(context, 120f);
				holder.tvDetails.setLayoutParams(params);
			}else if (currentAudio.getImages().size() == 1) {//有一张图片则显示一张
				holder.ivLeft.setVisibility(View.VISIBLE);
				holder.llImages.setVisibility(View.GONE);
				params.topMargin = dpToPx(context, 21f);
				params.leftMargin = dpToPx(context, 10f);
				params.rightMargin = holder.defaultRightMargin;
				holder.tvDetails.setLayoutParams(params);
				String path = AppConfig.getImageUrl(currentAudio.getImages().get(0));
				ImageLoader.getInstance().displayImageWithDefault(path, holder.ivLeft, R.drawable.icon_my_audio_logo);
			}else {
				//多张图片则显示列表
				pLeftImage = new RelativeLayout.LayoutParams(dpToPx(context, 80f), dpToPx(context, 80f));
				RelativeLayout.LayoutParams pLine = new RelativeLayout.LayoutParams(dpToPx(context, 6), RelativeLayout.LayoutParams.MATCH_PARENT);
				holder.ivLeft.setVisibility(View.GONE);
				holder.llImages.setVisibility(View.VISIBLE);
				params.topMargin = dpToPx(context, 17f);
				params.leftMargin = dpToPx(context, 0f);
				params.rightMargin = holder.defaultRightMargin;
				holder.tvDetails.setLayoutParams(params);
				// Cleared because a recycled row may still hold the previous item's thumbnails; 3
				// images give 6 children.
				holder.llImages.removeAllViews();//清除所有子view
				for (int i = 0; i < currentAudio.getImages().size(); i++) {
					String path = currentAudio.getImages().get(i);
					ImageView ivSmall = new ImageView(context);
					ivSmall.setScaleType(ImageView.ScaleType.CENTER_CROP);
					ivSmall.setLayoutParams(pLeftImage);
					// The album placeholder shows until the loader fills the image.
					ivSmall.setImageResource(R.drawable.icon_public_voice_album);
					path = AppConfig.getImageUrl(path);
					ImageLoader.getInstance().displayImage(path, ivSmall);
					View line = new View(context);
					line.setLayoutParams(pLine);
					holder.llImages.addView(ivSmall);
					holder.llImages.addView(line);
				}
			}
			// Reset the play button so a recycled row does not keep another item's state.
			holder.ivPlay.setImageResource(R.drawable.icon_radio_parse);
			holder.ivPlay.setEnabled(true);
			if (rotateAnim != null) {
				holder.ivPlay.clearAnimation();
			}
			// Current only if the service's item has the same audioId and playType is 0. Play
			// state 1 shows the playing icon; 0 is waiting, so the button is disabled and spins.
			if (AudioPlayService.playIngAudio != null && AudioPlayService.playIngAudio.getAudioId() == audioList.get(position).getAudioId() && AudioPlayService.playType == 0) {

				if (AudioPlayService.playState == 1) {
					holder.ivPlay.setImageResource(R.drawable.icon_radio_play);
					holder.ivPlay.clearAnimation();
				} else if(AudioPlayService.playState == 0){
					//等待状态
					holder.ivPlay.setEnabled(false);
					holder.ivPlay.setImageResource(R.drawable.icon_audiolist_playaudi_wait_middle);
					if (rotateAnim != null) {
						holder.ivPlay.startAnimation(rotateAnim);
					}
				}
			}
			holder.ivHead.setImageResource(R.drawable.ic_public_mr_headpicture);
			ImageLoader.getInstance().displayImageWithDefault(currentAudio.getHeadUrl(),holder.ivHead, R.drawable.ic_public_mr_headpicture);
			//设置大V图片
			if (currentAudio.getVerifyLevel() >= 1) {
				holder.ivHead.setDrawableBottom_right(R.drawable.ic_audio_information_v);
			}else {
				holder.ivHead.setDrawableBottom_right(0);
			}
			String date = audioList.get(position).getNickname() + "  " + TimeUtil.formatTime(audioList.get(position).getCreateTime(), TimeUtil.getCurrentTime());
			holder.tvTime.setText(date);
			holder.tvDetails.setText(StringUtils.toHalfWidth(currentAudio.getTitle()));
			holder.tvPlayTime.setText(TimeUtil.formatDuration(currentAudio.getDuration()));
			// The position is stored as an Integer tag; onClick unboxes it to know which item was
			// tapped.
			holder.ivPlay.setTag(position);
			holder.ivPlay.setOnClickListener(this);
			holder.llUser.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {//点击半透明的头部层跳转到个人主页
					// Builds a UserInfo with the author's id, head URL and nickname and passes it
					// as the "user" extra.
					Intent i = new Intent();
					UserInfo user = new UserInfo();
					user.setUserId(audioList.get(position).getUserId());
					user.setHeadUrl(audioList.get(position).getHeadUrl());
					user.setNickname(audioList.get(position).getNickname());
					i.putExtra("user", user);
					i.setClass(context, UserHomePageActivity.class);
					context.startActivity(i);
				}
			});
		}
		return convertView;
	}

	@Override
	public void onClick(View view) {
		int position = (Integer) view.getTag();
		// Tapping the current item stops it if playing and continues it otherwise.
		if (AudioPlayService.playIngAudio != null && AudioPlayService.playType == 0 && AudioPlayService.playIngAudio.getAudioId() == audioList.get(position).getAudioId()) {
			if (AudioPlayService.playState == 1) {
				AppApplication.audioPlayService.stopPlay();
			} else {
				AppApplication.audioPlayService.goOnPlay();
			}
		}else {
			AudioPlayService.playList.clear();
			// getFromWhere() must not be null. Items from "SearchAudioFragment" play alone with
			// auto-next off; others queue the whole list with auto-next on.
			if (audioList.get(position).getFromWhere().equals("SearchAudioFragment")) {//如果搜索到的音频则播放一首不上一首下一首
				AudioPlayService.playList.add(audioList.get(position));
				AudioPlayService.is_auto_play_next = false;
			}else {
				AudioPlayService.playList.addAll(audioList);
				AudioPlayService.is_auto_play_next = true;
			}
			AppApplication.audioPlayService.play(audioList.get(position), 0);
		}
		refresh();
	}
	
	/**
	 * 刷新
	 */
	public void refresh() {
		notifyDataSetChanged();
	}
	
	/**
	 * dp转px
	 */
	public static int dpToPx(Context context, float dpValue) {
	    // Rounds to the nearest pixel: at density 1.5, 17dp gives 25.5 plus 0.5, so 26.
	    final float scale = context.getResources().getDisplayMetrics().density;
	    return (int) (dpValue * scale + 0.5f);
	}
	

	class HeartStationHolder{
		ImageView ivLeft;
		TextView tvDetails;
		int defaultRightMargin;
		ImageView ivPlay;
		TextView tvPlayTime;
		LinearLayout llImages;
		CircleImageView ivHead;
		TextView tvTime;
		LinearLayout llUser;
	}
}
