/*
 * Binds a list of Comment objects into two row kinds: a header showing the total comment count,
 * used when an entry's comment_id is not positive, and a comment row. Each comment row shows the
 * commenter, a hot icon, a level badge, and either expression-converted text or a voice clip with
 * a play animation, plus up to three reply previews. Taps on the comment, a reply or the
 * more-replies button become Handler messages (what 157, 277 or 227) carrying the row position in
 * obj. Avatar taps open the user page. Voice taps drive the shared AppApplication.mediaPlayer with
 * play type 1, and the field id remembers which row was tapped.
 */
package com.galvivan.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.activities.my.UserHomePageActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.Comment;
import com.galvivan.bean.CommentReply;
import com.galvivan.customview.CircleImageView;
import com.galvivan.service.AudioPlayService;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.util.FaceConversionUtil;

import java.util.LinkedList;
import java.util.List;

public class AudioPlayCommentListAdapter extends BaseAdapter {
	/**
	 * Held by reference, so the caller's own LinkedList is what is displayed; header entries sit
	 * in it alongside real comments.
	 */
	private LinkedList<Comment> list;
	private Context context;
	/**
	 * The single animation currently running. Only one row can animate at a time because starting
	 * a new one stops this one first.
	 */
	private AnimationDrawable animationDrawable;
	/**
	 * May be null, in which case the comment, reply and more-replies taps do nothing.
	 */
	private Handler handler;

	private IntoUserPageOnClick intoUserPageOnClick;
	private IntoCommentDetailsOnClick intoCommentDetails;
	private PlayCommentOnClick playCommentOnClick;
	private AudioCommentAction audioCommentAction;
	private CommentReplyAction replyAction;

	private long allCommentCount;// 用于显示该音频全部评论

	public AudioPlayCommentListAdapter(LinkedList<Comment> list, Context context, Handler handler) {
		this.list = list;
		this.context = context;
		intoUserPageOnClick = new IntoUserPageOnClick();
		playCommentOnClick = new PlayCommentOnClick();
		audioCommentAction = new AudioCommentAction();
		intoCommentDetails=new IntoCommentDetailsOnClick();
		replyAction=new CommentReplyAction();
		this.handler = handler;
	}

	/**
	 * Read only when a header row is bound, so a new value shows the next time that row goes
	 * through getView.
	 */
	public void setAllCommentCount(long allCommentCount) {
		this.allCommentCount = allCommentCount;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public int getItemViewType(int position) {
		int res=-1;
		// For example, comment_id 0 or -3 gives type 0 (count header) and comment_id 42 gives type
		// 1 (comment row).
		if(list!=null&&list.get(position).getComment_id()>0) {
			res=1; 
		} else {
			res=0; 
		}
		return res;
	}

	@Override
	public int getViewTypeCount() {

		// Must equal the number of distinct values returned by getItemViewType. This keeps
		// recycled header and comment views apart, so the casts of getTag below get the right
		// holder class.
		return 2;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int       itemType  = getItemViewType(position);
		ViewHolder  viewHolder = null;
		CommentCountShow countShow=null;
		switch (itemType) {
		case 0:
			if (convertView == null) {
				countShow=new CommentCountShow();
				convertView=LayoutInflater.from(context).inflate(R.layout.layout_playaudiocomment_hotandallnum, null);
				countShow.tv_commentcount=convertView.findViewById(R.id.tv_commentcount);
				convertView.setTag(countShow);
			
			} else {
				
				countShow=(CommentCountShow) convertView.getTag();
			}
			// With allCommentCount 25 this shows "最新评论 (25)".
			countShow.tv_commentcount.setText("最新评论" + " (" + allCommentCount + ")");
			
			break;
		case 1:
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = LayoutInflater.from(context).inflate(R.layout.itemview_audioplaycomment,
							null);
					viewHolder.layout_mainlayout = convertView.findViewById(R.id.layout_mainlayout);
					viewHolder.tv_commentername = convertView.findViewById(R.id.tv_commentername);
					viewHolder.tv_commentcontent = convertView.findViewById(R.id.tv_commentcontent);
					viewHolder.tv_commenttime = convertView.findViewById(R.id.tv_commenttime);
					viewHolder.iv_commenterhead = convertView.findViewById(R.id.iv_commenterhead);
					viewHolder.layout_commentlayout = convertView
							.findViewById(R.id.layout_commentlayout);
					viewHolder.layout_commentplay = convertView.findViewById(R.id.layout_commentplay);
					viewHolder.tv_playanimation = convertView.findViewById(R.id.tv_playanimation);
					viewHolder.tv_commentlength = convertView.findViewById(R.id.tv_commentlength);
					viewHolder.iv_hoticon = convertView.findViewById(R.id.iv_hoticon);
					viewHolder.space01=convertView.findViewById(R.id.space01);
					viewHolder.reply01=convertView.findViewById(R.id.reply01);
					viewHolder.reply02=convertView.findViewById(R.id.reply02);
					viewHolder.reply03=convertView.findViewById(R.id.reply03);
					viewHolder.btn_morereply=convertView.findViewById(R.id.btn_morereply);
					viewHolder.rl_layout=convertView.findViewById(R.id.rl_layout);

					convertView.setTag(viewHolder);
				} else {
					
					viewHolder = (ViewHolder) convertView.getTag();
				}
				
				// A recycled row may still show replies from the comment it held before, so all
				// reply views start hidden.
				viewHolder.space01.setVisibility(View.GONE);
				viewHolder.reply01.setVisibility(View.GONE);
				viewHolder.reply02.setVisibility(View.GONE);
				viewHolder.reply03.setVisibility(View.GONE);
				viewHolder.btn_morereply.setVisibility(View.GONE);

				
				// The listeners read this position back through the clicked view's parent, so the
				// parent of a clickable view must carry an Integer position tag.
				viewHolder.layout_mainlayout.setTag(position);
				Comment comment=list.get(position);
				if(comment.getHotState()==1) {
					viewHolder.iv_hoticon.setVisibility(View.VISIBLE);
				} else {
					viewHolder.iv_hoticon.setVisibility(View.GONE);
				}
				// The placeholder is set first so a recycled row does not keep the previous
				// commenter's avatar while the new image loads.
				viewHolder.iv_commenterhead.setImageResource(R.drawable.ic_public_mr_headpicture);
				if (comment.getAvatar() != null && comment.getAvatar().length() > 0) {
					ImageLoader.getInstance().displayImage(comment.getAvatar(), viewHolder.iv_commenterhead,R.drawable.ic_public_mr_headpicture);
				}
				viewHolder.tv_commentername.setText(comment.getNickname());
				viewHolder.tv_commenttime.setText(comment.getComment_time());
				//动态设置等级图标
				if(comment.getLevel()>=1) {
					viewHolder.iv_commenterhead.setDrawableBottom_right(R.drawable.userlevel02);
				} else {
					viewHolder.iv_commenterhead.setDrawableBottom_right(0);
				}
					
				// Type 0 is a text comment. Any other type is a voice clip whose comment_content
				// is the audio URL compared with the player's playIngUrl.
				if (comment.getComment_type() == 0) {
					viewHolder.tv_commentcontent.setVisibility(View.VISIBLE);
					viewHolder.layout_commentplay.setVisibility(View.GONE);
					SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(context,
							comment.getComment_content(), 0);
					viewHolder.tv_commentcontent.setText(spannableString);
				} else {
					viewHolder.tv_commentcontent.setText("");
					viewHolder.tv_commentcontent.setVisibility(View.INVISIBLE);
					// A comment_length of 12 shows as 12''.
					viewHolder.tv_commentlength.setText(comment.getComment_length() + "''");
					viewHolder.layout_commentplay.setVisibility(View.VISIBLE);
					viewHolder.layout_commentplay.setTag(position);
					viewHolder.layout_commentplay.setOnClickListener(playCommentOnClick);
					potition=position;
					viewHolder.rl_layout.setBackgroundResource(R.drawable.btn_audiocommentplay_onclickstyle);
					// The static first frame is the default, so every voice row that is not the
					// active clip stops looking animated.
					viewHolder.tv_playanimation.setBackgroundResource(R.drawable.bg_audiocomment_playing1);
					// A row animates only if three things hold: its URL is the one playing, the
					// player is on play type 1, and it is the row last tapped (id). Two rows with
					// the same URL therefore cannot both animate.
					if (list.get(position).getComment_content().equals(AppApplication.mediaPlayer.playIngUrl)
							&& AppApplication.mediaPlayer.playType == 1 && position == id) {
						// playState 0 or 1 starts the animation. Any other state shows the static
						// frame and stops the running drawable.
						if (AppApplication.mediaPlayer.playState != 0
								&& AppApplication.mediaPlayer.playState != 1) {
							viewHolder.tv_playanimation.setBackgroundResource(R.drawable.bg_audiocomment_playing1);
							if (animationDrawable != null) {
								animationDrawable.stop();
							}

						} else {

							// The previous drawable is stopped and dropped before this row's
							// background is replaced, so at most one animation runs.
							if (animationDrawable != null) {
								animationDrawable.stop();
								animationDrawable = null;
							}
							viewHolder.tv_playanimation.setBackgroundResource(R.drawable.audiocommentplay_information_animation);
							// The background has to be set to the animation resource before
							// getBackground can be cast to AnimationDrawable.
							animationDrawable = (AnimationDrawable) viewHolder.tv_playanimation.getBackground();
							animationDrawable.start();
						}
					} 
				}

				viewHolder.layout_commentlayout.setTag(position);
				viewHolder.iv_commenterhead.setOnClickListener(intoUserPageOnClick);
				viewHolder.layout_commentlayout.setOnClickListener(audioCommentAction);
				//===================>>>添加评论回复设置内容
				viewHolder.space01.setVisibility(View.GONE);
				viewHolder.reply01.setVisibility(View.GONE);
				viewHolder.reply02.setVisibility(View.GONE);
				viewHolder.reply03.setVisibility(View.GONE);
				viewHolder.btn_morereply.setVisibility(View.GONE);

				List<CommentReply> replyList=comment.getReplayList();
				// Previews appear only if the list is non-empty and replayCount is positive. An
				// empty list with a positive count shows no previews.
				if(replyList!=null&&!replyList.isEmpty()&&comment.getReplayCount()>0) {

					viewHolder.space01.setVisibility(View.VISIBLE);
					// Index sx runs from 0 to at most 2 and maps to reply01, reply02 and reply03.
					for(int sx=0;sx<replyList.size()&&sx<3;sx++) {
						//判断是否是对话回复
						StringBuffer msg=new StringBuffer();
						// A non-zero last_reply_id gives the form "A 回复 B: ", otherwise "A: ". The
						// current user's id shows as 我 instead of a nickname.
						if(replyList.get(sx).getLast_reply_id()!=0) {
							msg.append("<font color='#3B678D'>");
							if(replyList.get(sx).getFrom_uid()==AppApplication.consumer.getUserId()) {
								msg.append("我");
							} else {
								// Nicknames are HTML-encoded so characters such as < or & cannot
								// break the markup passed to Html.fromHtml. A null nickname
								// becomes the text "null" through String.valueOf.
								msg.append(TextUtils.htmlEncode(String.valueOf(replyList.get(sx).getFrom_user_nickname())));
							}
							msg.append(" ");
							msg.append("</font>");
							msg.append("回复 ");
							msg.append("<font color='#3B678D'>");
							if(replyList.get(sx).getTo_uid()==AppApplication.consumer.getUserId()) {
								msg.append("我");
							} else {
								msg.append(TextUtils.htmlEncode(String.valueOf(replyList.get(sx).getTo_user_nickname())));
							}
							msg.append(": ");
							msg.append("</font>");
						} else {
							msg.append("<font color='#3B678D'>");
							if(replyList.get(sx).getFrom_uid()==AppApplication.consumer.getUserId()) {
								msg.append("我");
							} else {
								msg.append(TextUtils.htmlEncode(String.valueOf(replyList.get(sx).getFrom_user_nickname())));
							}
							msg.append(": ");
							msg.append("</font>");
						}
						
						SpannableString reply_content = FaceConversionUtil.getInstace().getExpressionString(context, replyList.get(sx).getContent(), 0);
					    // Joins the coloured name prefix from the HTML with the reply text, which
					    // keeps its expression images from FaceConversionUtil.
					    SpannableString spannableString= new SpannableString(TextUtils.concat(Html.fromHtml(msg.toString()), reply_content));
						switch(sx) {
						case 0:
							viewHolder.reply01.setText(spannableString);
							// The tag is the reply's index in the preview list. CommentReplyAction
							// passes it to setSelectReplaySx.
							viewHolder.reply01.setTag(0);
							viewHolder.reply01.setOnClickListener(replyAction);
							viewHolder.reply01.setVisibility(View.VISIBLE);
							break;
						case 1:
							viewHolder.reply02.setText(spannableString);
							viewHolder.reply02.setTag(1);
							viewHolder.reply02.setOnClickListener(replyAction);
							viewHolder.reply02.setVisibility(View.VISIBLE);
							break;
						case 2:
							viewHolder.reply03.setText(spannableString);
							viewHolder.reply03.setTag(2);
							viewHolder.reply03.setOnClickListener(replyAction);
							viewHolder.reply03.setVisibility(View.VISIBLE);
							break;
						}
					}


					// The button shows only when the total replayCount is above 3. For example, a
					// count of 5 gives three previews plus the button.
					if(comment.getReplayCount()>3) {
						viewHolder.btn_morereply.setVisibility(View.VISIBLE);
						viewHolder.btn_morereply.setOnClickListener(intoCommentDetails);
					} else {
						viewHolder.btn_morereply.setVisibility(View.GONE);
					}

				}
				
				break;
			}	
		return convertView;
	}
    
	/**
	 * Stores the tapped reply index on the Comment before sending 277. The handler gets only the
	 * row position and reads the chosen reply from the Comment.
	 */
	class CommentReplyAction implements View.OnClickListener {

		@Override
		 public void onClick(View v) {
			View parent=(View) v.getParent();	
			int position=(Integer) parent.getTag();	
			int sx=(Integer) v.getTag();
			if(handler!=null) {
				Message msg=handler.obtainMessage();
				list.get(position).setSelectReplaySx(sx);
				msg.what=277;
				msg.obj=position;
				handler.sendMessage(msg);
			}
		}
		
	}
	/**
	 * Sends what 157 with the row position for a tap anywhere on the comment body.
	 */
	class AudioCommentAction implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			View parent=(View) v.getParent();	
			int position=(Integer) parent.getTag();	
			if(handler!=null) {
				Message msg=handler.obtainMessage();
				msg.what=157;
				msg.obj=position;
				handler.sendMessage(msg);
			}
			
		}
	}


	/**
	 * Sends what 227 with the position taken from the button's parent tag.
	 */
	class IntoCommentDetailsOnClick implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			View par=(View) v.getParent();
			int id=(Integer) par.getTag();
			if(handler!=null) {
				Message msg=handler.obtainMessage();
				msg.what=227;
				msg.obj=id;
				handler.sendMessage(msg);
			}
		}

	}

	/**
	 * Opens UserHomePageActivity for the commenter, passing the User built by Comment.getUser. A
	 * comment clip that is playing (playState 1, playType 1) is stopped first. The context must be
	 * an Activity because of the cast, and the result arrives under request code 207.
	 */
	class IntoUserPageOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			View parent=(View) v.getParent();	
			int position=(Integer) parent.getTag();		
			Intent intent = new Intent(context, UserHomePageActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
			intent.putExtra("user",list.get(position).getUser(list.get(position)));
			
			if(AppApplication.mediaPlayer.playState==1
					&&AppApplication.mediaPlayer.playType==1) {
				AppApplication.mediaPlayer.stopPlay();
			}
			
			((Activity) context).startActivityForResult(intent,207);
		}

	}


	/**
	 * Position of the last voice clip tapped, or -1 before any tap. getView animates only the row
	 * at this position.
	 */
	private int id = -1;
	private int potition;
	
	/**
	 * If the tapped clip is the current type-1 URL, playState 0 or 1 stops it and any other state
	 * plays it again. A different clip always starts with play type 1.
	 */
	class PlayCommentOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// The tag on layout_commentplay is the row position set in getView.
			id = (Integer) v.getTag();
			if (list.get(id).getComment_content().equals(AppApplication.mediaPlayer.playIngUrl)
					&& AppApplication.mediaPlayer.playType == 1) {

				if(AppApplication.mediaPlayer.playState != 1
						&&AppApplication.mediaPlayer.playState != 0) {
					AppApplication.mediaPlayer.play(list.get(id).getComment_content(),
							1);
				} else {
					AppApplication.mediaPlayer.stopPlay();
				}
				
			} else {

				AppApplication.mediaPlayer.play(list.get(id).getComment_content(), 1);
			}
			
		}
	}
	/**
	 * Caches the views of one comment row so that a recycled row skips findViewById.
	 */
	class ViewHolder {
		private CircleImageView iv_commenterhead;
		private TextView tv_commentername;
		private TextView tv_commenttime;
		private TextView tv_commentcontent;
		private TextView tv_playanimation;
		private LinearLayout layout_mainlayout;
		private RelativeLayout layout_commentplay;
		private RelativeLayout layout_commentlayout;
		private RelativeLayout rl_layout;
		private TextView tv_commentlength;
		private ImageView iv_hoticon;
		private View space01;
		private TextView reply01;
		private TextView reply02;
		private TextView reply03;
		private Button btn_morereply;
		
	}
	
	/**
	 * Holder for the count header row, which has only the count text.
	 */
	class CommentCountShow {
		private TextView tv_commentcount;
	}
}
