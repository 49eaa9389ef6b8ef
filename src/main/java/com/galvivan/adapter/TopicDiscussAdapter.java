/*
 * Binds topic discussion entries to rows that show the author, time, like count and either
 * formatted text or a voice clip. Voice rows play through AppApplication.audioPlayer with type 1.
 * They read AudioPlayService's static URL, type and state to decide whether the frame animation
 * runs, and a single AnimationDrawable field is shared across rows. The adapter itself is the
 * click listener for the like icon and the avatar: it dispatches on view id and takes the row
 * position from the view tag. Likes update the list entry at once and send the change through the
 * ListPresenter.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.bean.TopicDiscuss;
import com.galvivan.entity.UserInfo;
import com.galvivan.activities.LoginActivity;
import com.galvivan.activities.my.UserHomePageActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.CircleImageView;
import com.galvivan.helper.image.AppImageLoader;
import com.galvivan.image.loader.DisplayOptions;
import com.galvivan.presenters.topic.ListPresenter;
import com.galvivan.service.AudioPlayService;
import com.galvivan.util.AppConfig;
import com.galvivan.util.TextFormatter;
import com.galvivan.util.TimeUtil;

import java.util.List;

public class TopicDiscussAdapter extends BaseAdapter implements android.view.View.OnClickListener{
	private List<TopicDiscuss> topicList;
	private Context context;
	private ListPresenter presenter;
	/**
	 * Built once, with the default head picture as placeholder; that picture shows while loading
	 * and when no URL is given.
	 */
	private DisplayOptions headOptions;
	/**
	 * Holds the one voice animation that is running, so binding another playing row can stop it
	 * before starting a new one.
	 */
	private AnimationDrawable voiceAnimation;
	
	
	public TopicDiscussAdapter(List<TopicDiscuss> topicList,Context context,ListPresenter presenter){
		this.topicList = topicList;
		this.context = context;
		this.presenter = presenter;
		this.headOptions = AppImageLoader.getInstance().buildOptions(R.drawable.ic_public_mr_headpicture);
	}
	
	@Override
	public int getCount() {
		return topicList.size();
	}

	@Override
	public Object getItem(int position) {
		return topicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TopicDiscussViewHolder holderView;
		// Recycled row views carry their holder in the tag, so the lookups run only when a row is
		// first inflated.
		if(convertView==null){
			holderView = new TopicDiscussViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.itemview_topic_discuss, null);
			holderView.avatarImage = convertView.findViewById(R.id.iv_topicpersonnel);
			holderView.sexIcon = convertView.findViewById(R.id.iv_personnel_sex);
			holderView.praiseIcon = convertView.findViewById(R.id.iv_praise);
			holderView.nameText = convertView.findViewById(R.id.tv_personnelname);
			holderView.timeText = convertView.findViewById(R.id.tv_time);
			holderView.discussText = convertView.findViewById(R.id.tv_discuss);
			holderView.loadNumberText = convertView.findViewById(R.id.tv_loadnumber);
			holderView.voiceTimeText = convertView.findViewById(R.id.voice_time_reply);
			holderView.replyVoiceText = convertView.findViewById(R.id.tv_reply_speech);
			holderView.speechLayout = convertView.findViewById(R.id.layout_speech);
			convertView.setTag(holderView);
		}else{
			holderView = (TopicDiscussViewHolder)convertView.getTag();
		}
		
		final TopicDiscuss topic = topicList.get(position);
		holderView.nameText.setText(topic.getNickname());
		// Creation time is formatted against the current time, so the text depends on when the row
		// is bound.
		holderView.timeText.setText(TimeUtil.formatTime(topic.getCreatTime(),TimeUtil.currentTime()));
		holderView.loadNumberText.setText(topic.getLikeCount()+"");
		
		// An empty URL shows the default head. getAvatarUrl must not return null here.
		if(topic.getAvatar().length()>0){
			AppImageLoader.getInstance().displayWithOptions(topic.getAvatar(), holderView.avatarImage,headOptions);
		}else{
			// Passing null lets the options' placeholder show, instead of a picture left on a
			// recycled view.
			AppImageLoader.getInstance().displayWithOptions(null, holderView.avatarImage,headOptions);
		}
		
		// Level 1 or above adds the bottom-right badge; a lower level clears a badge a recycled
		// view may carry.
		if(topic.getLevel()>=1){
			holderView.avatarImage.setDrawableBottom_right(R.drawable.icon_my_followy);
		}else{
			holderView.avatarImage.setDrawableBottom_right(0);
		}
		
		// content type 1 is a voice reply, 0 is text
		if(topic.getDiscussType()==1){
			holderView.speechLayout.setVisibility(View.VISIBLE);
			holderView.discussText.setVisibility(View.GONE);
			// The clip length is followed by two apostrophes, so a length of 12 shows as 12''.
			holderView.voiceTimeText.setText(topic.getDiscussLength()+"'"+"'");
			
			holderView.speechLayout.setTag(position);
			holderView.speechLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Stops only when this clip is the one playing as type 1 in state 1. Any other
					// tap, including the same clip in another state, calls play with the URL
					// again. The row itself is redrawn on a later bind, not here.
					if(topic.getDiscuss().equals(AudioPlayService.playIngUrl)&&AudioPlayService.playType==1){
						if(AudioPlayService.playState==1){
							AppApplication.audioPlayer.stopPlay();
						}else{
							AppApplication.audioPlayer.play(topic.getDiscuss(),1);
						}
					}else{
						AppApplication.audioPlayer.play(topic.getDiscuss(),1);
					}
				}
			});
			
			// The static background is set first so a recycled row never keeps another clip's
			// animation frames.
			holderView.replyVoiceText.setBackgroundResource(R.drawable.icon_lettermessage_othersvoice_01);
			// For the playing clip in state 0 or 1, the previous animation is stopped and the
			// drawable set as background is started. The cast needs that resource to be an
			// AnimationDrawable.
			if(topic.getDiscuss().equals(AudioPlayService.playIngUrl)&&AudioPlayService.playType==1){
				if(AudioPlayService.playState==0||AudioPlayService.playState==1){
					if(voiceAnimation!=null){
						voiceAnimation.stop();
						voiceAnimation = null;
					}
					holderView.replyVoiceText.setBackgroundResource(R.drawable.iv_privateletter_othersvoiceplay);
					voiceAnimation = (AnimationDrawable) holderView.replyVoiceText.getBackground();
					voiceAnimation.start();
				}
			}
		}else if(topic.getDiscussType()==0){
			// Type 0 text is passed through TextFormatter to produce a spannable before it is
			// shown.
			SpannableString spanText = TextFormatter.getInstance().toSpannable(context, topic.getDiscuss(),0);
			holderView.speechLayout.setVisibility(View.GONE);
			holderView.discussText.setVisibility(View.VISIBLE);
			holderView.discussText.setText(spanText);
		}
		
		if(topic.getSex()==0){
			holderView.sexIcon.setImageResource(R.drawable.icon_say_girl);
		}else{
			holderView.sexIcon.setImageResource(R.drawable.icon_say_boy);
		}
		
		if(topic.isLikeState()){
			holderView.praiseIcon.setImageResource(R.drawable.icon_topic_praised);
		}else{
			holderView.praiseIcon.setImageResource(R.drawable.icon_topic_praise);
		}
		
		holderView.loadNumberText.setText(topic.getLikeCount()+"");
		
		// Each tag carries the row position to onClick, which looks up the entry again when
		// tapped.
		holderView.praiseIcon.setTag(position);
		holderView.praiseIcon.setOnClickListener(this);
		holderView.avatarImage.setTag(position);
		holderView.avatarImage.setOnClickListener(this);
		return convertView;
	}
	
	
	class TopicDiscussViewHolder{
		private TextView timeText;
		private CircleImageView avatarImage;
		private ImageView sexIcon,praiseIcon;
		private TextView nameText,discussText;
		private TextView loadNumberText;
		private RelativeLayout speechLayout;
		private TextView voiceTimeText;
		private TextView replyVoiceText;
	}


	@Override
	public void onClick(View view) {
		// Both icons store their row position in the tag; the view id chooses the action.
		int position = (Integer) view.getTag();
		switch(view.getId()){
		case  R.id.iv_praise:
			// A like needs the login flag and a non-zero user id. Otherwise LoginActivity opens
			// with into_type 1.
			if(AppConfig.isLogin&&0!=AppApplication.loginUser.getId()){
				// The list entry changes before any reply arrives. For example, a liked entry with
				// 5 likes calls setLiked(id, 1) and becomes unliked with 4. An unliked one with 5
				// calls setLiked(id, 0) and goes to 6.
				if(topicList.get(position).isLikeState()){
					presenter.setLiked(topicList.get(position).getDiscussId(), 1);
					topicList.get(position).setLikeState(false);
					topicList.get(position).setLikeCount(topicList.get(position).getLikeCount()-1);
				}else{
					presenter.setLiked(topicList.get(position).getDiscussId(), 0);
					topicList.get(position).setLikeState(true);
					topicList.get(position).setLikeCount(topicList.get(position).getLikeCount()+1);
				}
				// Rebinds so the icon and count show the new local values.
				refresh();
			}
			else{
				Intent intent = new Intent();
				intent.putExtra("into_type", 1);
				intent.setClass(context, LoginActivity.class);
				context.startActivity(intent);
			}
			break;
			
		case  R.id.iv_topicpersonnel:
			//跳转用户界面
			UserInfo user = new UserInfo();
			// The user page receives a UserInfo built only from the row's id, nickname and avatar.
			user.setUserId(topicList.get(position).getUserId());
			user.setUserName(topicList.get(position).getNickname());
			user.setAvatarUrl(topicList.get(position).getAvatar());
			Intent intent = new Intent();
			intent.putExtra("user", user);
			// CLEAR_TOP finishes any activities above an existing UserHomePageActivity in the task
			// before delivering this intent.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(context, UserHomePageActivity.class);
			context.startActivity(intent);
			break;
		}
		
	}
	
	private void refresh(){
		this.notifyDataSetChanged();
	}
	
	
}
