/*
 * Renders a list of comments as two row kinds: header rows that show the total comment count, and
 * comment rows that show the author, either text or a playable voice clip, and up to three
 * replies. Whether a row is a header depends only on the comment's id, so header entries are those
 * with an id of zero or below. One instance of each click listener is shared by every row; each
 * recovers its row from Integer position tags written in getView, then posts a message to the
 * supplied Handler, opens a user page or drives the app's AudioPlayService. Playback state comes
 * from the service's static fields, and selectedPosition with the single playAnimation limits the
 * playing animation to the last clicked row.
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
import com.galvivan.entity.Comment;
import com.galvivan.entity.ReplyInfo;
import com.galvivan.activities.my.UserHomePageActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.CircleImageView;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.service.AudioPlayService;
import com.galvivan.util.TextFormatter;

import java.util.LinkedList;
import java.util.List;

public class AudioCommentListAdapter extends BaseAdapter {
	private Context context;
	private LinkedList<Comment> comments;
	/**
	 * Total shown in the header row; it is set from outside through setCommentCount and is
	 * independent of the list size.
	 */
	private long commentCount;

	private PlayClickListener playClickListener;
	private HeadClickListener headClickListener;
	private ItemClickListener itemClickListener;
	private MoreReplyClickListener moreReplyClickListener;
	private ReplyClickListener replyClickListener;

	private int playingPosition;
	/**
	 * Row whose play area was last clicked; -1 until the first click, so no row animates before
	 * then.
	 */
	private int selectedPosition = -1;
	private Handler handler;
	/**
	 * The one frame animation started by getView, shared across rows; it is stopped before another
	 * is started so an earlier one is not left running.
	 */
	private AnimationDrawable playAnimation;

	/**
	 * handler may be null, in which case item, reply and more-reply clicks post nothing.
	 */
	public AudioCommentListAdapter(LinkedList<Comment> comments, Context context, Handler handler) {
		super();

		this.comments = comments;
		this.context = context;

		headClickListener = new HeadClickListener();
		playClickListener = new PlayClickListener();
		itemClickListener = new ItemClickListener();
		moreReplyClickListener = new MoreReplyClickListener();
		replyClickListener = new ReplyClickListener();
		this.handler = handler;
	}

	public void setCommentCount(long commentCount) {
		this.commentCount = commentCount;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public int getItemViewType(int position) {
		// A comment id above zero makes a comment row (type 1); any other id, e.g. 0, makes the
		// header row (type 0).
		if (comments != null && comments.get(position).getId() > 0) {
			return 1;
		}
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover both types returned above so the ListView keeps separate recycle pools and
		// does not hand a header view to a comment row.
		return 2;
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);

		switch (type) {
		case 0:
			HeaderViewHolder headerViewHolder = null;
			// convertView is recycled only within the same type, so its tag is a HeaderViewHolder
			// here.
			if (convertView == null) {
				headerViewHolder = new HeaderViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_playaudiocomment_hotandallnum, null);
				headerViewHolder.commentCountText = convertView.findViewById(R.id.tv_commentcount);
				convertView.setTag(headerViewHolder);
			} else {
				headerViewHolder = (HeaderViewHolder) convertView.getTag();
			}

			// The label shows commentCount in parentheses, e.g. a count of 42 ends in "(42)".
			headerViewHolder.commentCountText.setText("最新评论 (" + commentCount + ")");
			break;
		case 1:
			CommentViewHolder commentViewHolder = null;
			if (convertView == null) {

				commentViewHolder = new CommentViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.itemview_audioplaycomment, null);

				commentViewHolder.mainLayout = convertView.findViewById(R.id.layout_mainlayout);
				commentViewHolder.commenterNameText = convertView.findViewById(R.id.tv_commentername);
				commentViewHolder.commentContentText = convertView.findViewById(R.id.tv_commentcontent);
				commentViewHolder.commentTimeText = convertView.findViewById(R.id.tv_commenttime);
				commentViewHolder.commenterHeadImage = convertView.findViewById(R.id.iv_commenterhead);
				commentViewHolder.commentLayout = convertView.findViewById(R.id.layout_commentlayout);
				commentViewHolder.playLayout = convertView.findViewById(R.id.layout_commentplay);
				commentViewHolder.playAnimationView = convertView.findViewById(R.id.tv_playanimation);
				commentViewHolder.commentLengthText = convertView.findViewById(R.id.tv_commentlength);
				commentViewHolder.hotIconImage = convertView.findViewById(R.id.iv_hoticon);
				commentViewHolder.spaceView = convertView.findViewById(R.id.space01);
				commentViewHolder.replyText1 = convertView.findViewById(R.id.reply01);
				commentViewHolder.replyText2 = convertView.findViewById(R.id.reply02);
				commentViewHolder.replyText3 = convertView.findViewById(R.id.reply03);
				commentViewHolder.moreReplyButton = convertView.findViewById(R.id.btn_morereply);
				commentViewHolder.rootLayout = convertView.findViewById(R.id.rl_layout);

				convertView.setTag(commentViewHolder);
			} else {
				commentViewHolder = (CommentViewHolder) convertView.getTag();
			}

			// Reply areas start hidden because the view may be recycled from a row that had
			// replies; they are reset again just before replies are drawn.
			commentViewHolder.spaceView.setVisibility(View.GONE);
			commentViewHolder.replyText1.setVisibility(View.GONE);
			commentViewHolder.replyText2.setVisibility(View.GONE);
			commentViewHolder.replyText3.setVisibility(View.GONE);
			commentViewHolder.moreReplyButton.setVisibility(View.GONE);
			// Listeners on child views read this tag through getParent() to learn which row was
			// clicked.
			commentViewHolder.mainLayout.setTag(position);

			Comment comment = comments.get(position);
			if (comment.getHot() == 1) {
				commentViewHolder.hotIconImage.setVisibility(View.VISIBLE);
			} else {
				commentViewHolder.hotIconImage.setVisibility(View.GONE);
			}
			// The placeholder is set first so a recycled view does not keep the previous row's
			// avatar while the loader fetches this one.
			commentViewHolder.commenterHeadImage
					.setImageResource(R.drawable.ic_public_mr_headpicture);
			if (comment.getHeadUrl() != null && comment.getHeadUrl().length() > 0) {
				ImageLoader.getInstance().display(comment.getHeadUrl(),
						commentViewHolder.commenterHeadImage,
						R.drawable.ic_public_mr_headpicture);
			}

			commentViewHolder.commenterNameText.setText(comment.getNickname());
			commentViewHolder.commentTimeText.setText(comment.getTime());

			// badge drawable resource id shown at the head image's bottom right
			if (comment.getBadge() >= 1) {
				commentViewHolder.commenterHeadImage
						.setDrawableBottom_right(R.drawable.ic_badge_comment_v);
			} else {
				commentViewHolder.commenterHeadImage.setDrawableBottom_right(0L);
			}

			// Content type 0 is text formatted by TextFormatter; any other type treats the content
			// as an audio URL, which the play listener hands to the service.
			if (comment.getContentType() == 0) {
				commentViewHolder.commentContentText.setVisibility(View.VISIBLE);
				commentViewHolder.playLayout.setVisibility(View.GONE);
				SpannableString commentStr = TextFormatter.getInstance().format(
						context, comment.getContent(), 0);
				commentViewHolder.commentContentText.setText(commentStr);
			} else {
				commentViewHolder.commentContentText.setText("");
				// INVISIBLE rather than GONE keeps the text's space in the layout.
				commentViewHolder.commentContentText.setVisibility(View.INVISIBLE);
				// Seconds are followed by two apostrophes, e.g. a duration of 12 shows as 12''.
				commentViewHolder.commentLengthText.setText(comment.getDuration() + "''");

				commentViewHolder.playLayout.setVisibility(View.VISIBLE);
				// The play listener reads this view's own tag, not its parent's, to find the row.
				commentViewHolder.playLayout.setTag(position);
				commentViewHolder.playLayout.setOnClickListener(playClickListener);

				playingPosition = position;
				// Idle look by default; it is replaced below only for the selected row whose URL
				// the service is playing.
				commentViewHolder.rootLayout
						.setBackgroundResource(R.drawable.btn_audiocommentplay_onclickstyle);
				commentViewHolder.playAnimationView
						.setBackgroundResource(R.drawable.bg_audiocomment_playing1);
				// All three must hold: the service's current URL is this clip, the play type is 1
				// (the type this adapter passes to play), and this row was the last clicked.
				if (comments.get(position).getContent().equals(
						AudioPlayService.playIngUrl)
						&& AudioPlayService.playType == 1 && position == selectedPosition) {
					// States 0 and 1 animate; any other state shows the still frame and stops the
					// running animation.
					if (AudioPlayService.playState != 0
							&& AudioPlayService.playState != 1) {
						commentViewHolder.playAnimationView
								.setBackgroundResource(R.drawable.bg_audiocomment_playing1);
						if (playAnimation != null)
							playAnimation.stop();
					} else {
						// The old animation is stopped and dropped before the background is
						// swapped, so only the newly fetched drawable is kept.
						if (playAnimation != null) {
							playAnimation.stop();
							playAnimation = null;
						}
						commentViewHolder.playAnimationView
								.setBackgroundResource(R.drawable.audiocommentplay_information_animation);
						// The background set from the animation resource must be an
						// AnimationDrawable, or this cast throws.
						playAnimation = (AnimationDrawable) commentViewHolder.playAnimationView
								.getBackground();
						playAnimation.start();
					}
				}
			}

			commentViewHolder.commentLayout.setTag(position);
			commentViewHolder.commenterHeadImage.setOnClickListener(headClickListener);
			commentViewHolder.commentLayout.setOnClickListener(itemClickListener);

			commentViewHolder.spaceView.setVisibility(View.GONE);
			commentViewHolder.replyText1.setVisibility(View.GONE);
			commentViewHolder.replyText2.setVisibility(View.GONE);
			commentViewHolder.replyText3.setVisibility(View.GONE);
			commentViewHolder.moreReplyButton.setVisibility(View.GONE);
			List<ReplyInfo> replyList = comment.getReplies();
			// Replies appear only when the list is non-empty and replyCount is positive; spaceView
			// then separates them from the comment.
			if (replyList != null && !replyList.isEmpty() && comment.getReplyCount() > 0) {
				commentViewHolder.spaceView.setVisibility(View.VISIBLE);
				// At most the first three replies are drawn, one per fixed TextView slot.
				for (int i = 0; i < replyList.size() && i < 3; i++) {
					StringBuffer sb = new StringBuffer();
					// A nonzero replyToId gives the form "From 回复 To: ", otherwise just "From: ";
					// either side equal to the current user's id is replaced by the fixed self
					// label. Example: A replying to B yields "A 回复 B: " followed by the content.
					if (replyList.get(i).getReplyToId() != 0) {
						sb.append("<font color='#3B678D'>");
						if (replyList.get(i).getFromUserId() == AppApplication.user.getUserId()) {
							sb.append("我");
						} else {
							// Nicknames are escaped so that HTML characters in them come out
							// literally after fromHtml.
							sb.append(TextUtils.htmlEncode(String.valueOf(replyList.get(i).getFromNickname())));
						}
						sb.append(" ");
						sb.append("</font>");
						sb.append("回复 ");
						sb.append("<font color='#3B678D'>");
						if (replyList.get(i).getToUserId() == AppApplication.user.getUserId()) {
							sb.append("我");
						} else {
							sb.append(TextUtils.htmlEncode(String.valueOf(replyList.get(i).getToNickname())));
						}
						sb.append(": ");
						sb.append("</font>");
					} else {
						sb.append("<font color='#3B678D'>");
						if (replyList.get(i).getFromUserId() == AppApplication.user.getUserId()) {
							sb.append("我");
						} else {
							sb.append(TextUtils.htmlEncode(String.valueOf(replyList.get(i).getFromNickname())));
						}
						sb.append(": ");
						sb.append("</font>");
					}
					// fromHtml turns the markup into text and undoes the escaping, toString keeps
					// only the characters, and the reply content is appended after parsing so it
					// is not read as HTML.
					String replyStr = Html.fromHtml(sb.toString()).toString()
							+ replyList.get(i).getContent();
					SpannableString commentStr = TextFormatter.getInstance().format(
							context, replyStr, 0);
					switch (i) {
					case 0:
						commentViewHolder.replyText1.setText(commentStr);
						// The tag is the reply index 0 to 2, which ReplyClickListener reads
						// together with the parent's row tag.
						commentViewHolder.replyText1.setTag(i);
						commentViewHolder.replyText1.setOnClickListener(replyClickListener);
						commentViewHolder.replyText1.setVisibility(View.VISIBLE);
						break;
					case 1:
						commentViewHolder.replyText2.setText(commentStr);
						commentViewHolder.replyText2.setTag(i);
						commentViewHolder.replyText2.setOnClickListener(replyClickListener);
						commentViewHolder.replyText2.setVisibility(View.VISIBLE);
						break;
					case 2:
						commentViewHolder.replyText3.setText(commentStr);
						commentViewHolder.replyText3.setTag(i);
						commentViewHolder.replyText3.setOnClickListener(replyClickListener);
						commentViewHolder.replyText3.setVisibility(View.VISIBLE);
						break;
					default:
						break;
					}

				}
				// The button appears when replyCount exceeds the three slots, e.g. a replyCount of
				// 5 with three replies drawn.
				if (comment.getReplyCount() > 3) {
					commentViewHolder.moreReplyButton.setVisibility(View.VISIBLE);
					commentViewHolder.moreReplyButton.setOnClickListener(moreReplyClickListener);
				} else {
					commentViewHolder.moreReplyButton.setVisibility(View.GONE);
				}
			}
			break;

		default:
			break;
		}

		return convertView;
	}

	class ItemClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Relies on the clicked view's parent carrying the Integer row tag; the position is
			// posted with code 157 for the Handler to act on.
			int position = (Integer) ((View) v.getParent()).getTag();

			if (handler != null) {
				Message message = handler.obtainMessage();
				message.what = 157;
				message.obj = position;
				handler.sendMessage(message);
			}
		}
	}

	class ReplyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Two tags combine: the parent's row position and the view's reply slot index. The
			// index is stored on the comment before the message with code 277 is sent, so the
			// Handler can read from the comment which reply was chosen.
			int position = (Integer) ((View) v.getParent()).getTag();
			int replyPosition = (Integer) v.getTag();
			if (handler != null) {
				Message message = handler.obtainMessage();
				comments.get(position).setReplyIndex(replyPosition);
				message.what = 277;
				message.obj = position;
				handler.sendMessage(message);
			}
		}
	}

	class MoreReplyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Posts the row position with code 227, again taken from the parent's tag.
			int position = (Integer) ((View) v.getParent()).getTag();
			if (handler != null) {
				Message message = handler.obtainMessage();
				message.what = 227;
				message.obj = position;
				handler.sendMessage(message);
			}
		}
	}

	class HeadClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// context must be an Activity, because the page is started for a result with request
			// code 207.
			int position = (Integer) ((View) v.getParent()).getTag();
			Intent i = new Intent(context, UserHomePageActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("user", comments.get(position).getUser(comments.get(position)));
			// A comment clip in state 1 is stopped before the user page opens.
			if (AudioPlayService.playState == 1 && AudioPlayService.playType == 1) {
				AppApplication.playService.stopPlay();
			}
			((Activity) context).startActivityForResult(i, 207);
		}
	}

	class PlayClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Recording the row lets getView animate only this row on its next draw.
			selectedPosition = (Integer) v.getTag();

			// Clicking the clip the service already holds with type 1 stops it in state 0 or 1 and
			// plays it again otherwise; any other clip is played from its URL.
			if (comments.get(selectedPosition).getContent().equals(AudioPlayService.playIngUrl)
					&& AudioPlayService.playType == 1) {
				if (AudioPlayService.playState == 1 || AudioPlayService.playState == 0) {
					AppApplication.playService.stopPlay();
				} else {
					AppApplication.playService.play(comments.get(selectedPosition).getContent(), 1);
				}
			} else {
				AppApplication.playService.play(comments.get(selectedPosition).getContent(), 1);
			}
		}
	}

	/**
	 * Caches a comment row's child views so recycled rows skip findViewById.
	 */
	class CommentViewHolder {
		private TextView commenterNameText;
		private TextView commentContentText;
		private TextView commentTimeText;
		private TextView commentLengthText;
		private TextView playAnimationView;

		private RelativeLayout playLayout;
		private RelativeLayout commentLayout;
		private RelativeLayout rootLayout;
		private ImageView hotIconImage;
		private CircleImageView commenterHeadImage;

		private LinearLayout mainLayout;

		private TextView replyText1;
		private TextView replyText2;
		private TextView replyText3;
		private Button moreReplyButton;

		private View spaceView;
	}

	class HeaderViewHolder {
		private TextView commentCountText;
	}
}
