/*
 * Shows one comment taken from the launching Intent, with its replies, and lets the user play a
 * voice comment, reply to the comment or to one reply, delete the comment or a reply, or report
 * the comment. Each request is built with a request builder and sent through SocketManager under a
 * numeric message code. Its answer comes back through a callback into onEventMainThread(MsgCmdVo),
 * which parses it by that same code and posts a Message to uiHandler, where the reply list and the
 * Comment are updated. replyMode and the comment's selected position decide who a reply targets,
 * and the pending fields carry request values until the answer arrives. On leaving, the Comment is
 * handed back to the caller with result code 227, plus a "delete" flag when it was deleted.
 */
package com.galvivan.activities;

import Jjd.messagePush.vo.voice.req.DeleteCommentVoiceReq;
import Jjd.messagePush.vo.voice.req.DeleteReplyReq;
import Jjd.messagePush.vo.voice.req.ReplyCommentReq;
import Jjd.messagePush.vo.voice.req.ReplyListReq;
import Jjd.messagePush.vo.voice.resp.DeleteCommentVoiceResp;
import Jjd.messagePush.vo.voice.resp.DeleteReplyResp;
import Jjd.messagePush.vo.voice.resp.ReplyCommentResp;
import Jjd.messagePush.vo.voice.resp.ReplyListResp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import de.greenrobot.event.EventBus;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.AudioUpdateEvent;
import com.galvivan.entity.Comment;
import com.galvivan.entity.ReplyInfo;
import com.galvivan.adapter.ReplyListAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.CircleImageView;
import com.galvivan.customview.FaceRelativeLayout;
import com.galvivan.customview.dialog.LoadingDialog;
import com.galvivan.customview.dialog.MessageDialog;
import com.galvivan.image.loader.AsyncImageLoader;
import com.galvivan.library.util.NetworkUtil2;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.service.AudioPlayService;
import com.galvivan.util.AppConfig;
import com.galvivan.util.StringUtils;
import com.galvivan.util.TextFormatter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 语音评论详情界面
 */
public class CommentDetailsActivity extends Activity implements OnClickListener {
	/**
	 * Emoji panel; toggleSoftInput hides it whenever the keyboard is opened or closed, so the two
	 * never show together.
	 */
	private FaceRelativeLayout faceLayout;// 表情键盘

	private RelativeLayout playLayout;// 播放动画区域
	private TextView playAnimationView;
	private RelativeLayout playBar;
	/**
	 * Frame animation currently running on playAnimationView's background; refreshPlayAnimation
	 * replaces it each time this comment is shown as playing, and onDestroy stops it.
	 */
	private AnimationDrawable playAnimation;

	private ListView replyListView;
	private EditText commentEdit;
	private ImageView sendButton;
	private LoadingDialog loadingDialog;
	/**
	 * Shared Intent field: first holds the launching Intent, then is overwritten for every result,
	 * login and report Intent built later.
	 */
	private Intent intent; // Intent
	// 留言内容监听器
	private CommentTextWatcher commentWatcher;
	/**
	 * Deserialized from the "comment" extra and sent back in every result, so the reply list and
	 * reply count changed here are what the caller receives.
	 */
	private Comment comment;// 评论实体
	/**
	 * From the "audio" extra; supplies the owner id, voice and audio types and the purchase state
	 * used for permission checks and request fields.
	 */
	private AudioItem audioInfo;// 音频信息实体

	/**
	 * Codes for uiHandler.what; each one is matched by a case in handleMessage, so they only need
	 * to differ from each other.
	 */
	private final int MSG_TOAST = 1;
	private final int MSG_REPLIES_LOADED = 200;
	private final int MSG_REPLY_ADDED = 2020;
	private final int MSG_COMMENT_DELETED = 2013;
	private final int MSG_SHOW_ACTIONS = 2014;
	private final int MSG_REPLY_DELETED = 2030;
	// 数据
	private ArrayList<ReplyInfo> replyItems = new ArrayList<ReplyInfo>();// 回复列表
	private ReplyListAdapter replyAdapter;
	/**
	 * Filled by the reply-list answer and copied into replyItems when MSG_REPLIES_LOADED is
	 * handled.
	 */
	private ArrayList<ReplyInfo> loadedReplies = new ArrayList<ReplyInfo>();
	private String commentText; // 要添加的留言内容
	/**
	 * Read when sending to choose the target user and lastReplyId, and again when the reply answer
	 * arrives to choose the target nickname; it is set back to 0 after each added or deleted
	 * reply.
	 */
	private int replyMode = -1; // 回复类型 0= 回复评论 1=回复回复
	private View footerView; // 底部View
	/**
	 * Content and target user of the reply in flight, stored by sendReply so the answer handler
	 * can build the local ReplyInfo, which the server answer does not carry in full.
	 */
	private String pendingReplyContent;
	private long pendingToUserId;
	/**
	 * Id of the reply in flight for deletion; the delete answer is matched to it, not to anything
	 * in the server message.
	 */
	private long pendingDeleteReplyId;
	/** Passes the answers to the reply-list, delete-comment and delete-reply requests to onEventMainThread. */
	private final OnMinaCallBackInterface repliesToEvents = new OnMinaCallBackInterface() {

		@Override
		public void loading() {

		}

		@Override
		public void success(MsgCmdVo msgCmdVo) {
			onEventMainThread(msgCmdVo);
		}

		// Failures of the reply-list and delete requests produce no message for the user.
		@Override
		public void failed(int errorcode) {

		}
	};

	/**
	 * Created with the no-argument Handler constructor while the activity is being built, so it is
	 * bound to the main thread's looper and all UI changes below run there.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Every message, toasts included, ends the wait that sendReply started, which is why a
			// successful reply still posts a null toast.
			if (loadingDialog != null) {
				loadingDialog.dismiss();// 取消等待框
			}
			switch (msg.what) {
			case MSG_TOAST:
				String msgStr = (String) msg.obj;
				if (null != msgStr && msgStr.length() > 0) {
					ToastUtil.show(CommentDetailsActivity.this, msgStr);
				}
				break;
			// The loading footer is removed whether or not replies came back; an empty result
			// keeps the replies copied from the Comment in initViews.
			case MSG_REPLIES_LOADED:
				replyListView.removeFooterView(footerView);
				if (!loadedReplies.isEmpty()) {
					replyItems.clear();
					replyItems.addAll(loadedReplies);
					if (null != comment.getReplies()) {
						comment.getReplies().clear();
						comment.getReplies().addAll(loadedReplies);
					}
					// The count follows the fetched list, e.g. 5 fetched replies set replyCount to
					// 5 even if the Comment said 3.
					comment.setReplyCount(replyItems.size());
					if (null != replyAdapter) {
						replyAdapter.notifyDataSetChanged();
					}
				}
				break;
			case MSG_COMMENT_DELETED:
				intent = new Intent();
				intent.putExtra("delete", true);
				intent.putExtra("comment", comment);
				CommentDetailsActivity.this.setResult(227, intent);
				finish();

				break;
			// Opens the reply action dialog for the reply at the comment's selected position.
			case MSG_SHOW_ACTIONS:
				showReplyActions();
				break;
			// After a successful reply the input goes back to replying to the comment author, is
			// cleared and the send icon shows as disabled.
			case MSG_REPLY_ADDED:
				replyMode = 0;
				commentEdit.setText("");
				commentEdit.setHint(StringUtils.toHalfWidth("回复 "
						+ comment.getNickname() + ":"));
				sendButton.setImageResource(R.drawable.btn_audioplay_sendcomment_unenble);
				ReplyInfo info = (ReplyInfo) msg.obj;

				// A null reply only resets the input; nothing is added to the list.
				if (null == info) {
					return;
				}
				replyItems.add(info);
				comment.setReplies(replyItems);
				// The adapter is created here when the comment had no replies on opening, since
				// initViews returns before setupAdapter in that case.
				if (null == replyAdapter) {
					setupAdapter();
				}

				comment.setReplyCount(replyItems.size());
				replyAdapter.notifyDataSetChanged();
				// Scrolls to the new end; e.g. with 3 replies the new one becomes the fourth and
				// the list scrolls to position 4.
				replyListView.smoothScrollToPosition(replyItems.size());
				break;
			case MSG_REPLY_DELETED:
				// The boxed Long comes from pendingDeleteReplyId, posted by the delete-reply
				// answer.
				long replyId = (Long) msg.obj;
				if (null != comment && null != comment.getReplies()
						&& null != comment.getReplies().get(comment.getSelectedPosition())) {
					// 先刷新本地
					for (Iterator<ReplyInfo> iterator = replyItems.iterator(); iterator
							.hasNext();) {
						ReplyInfo reply = iterator.next();

						// Only the first reply with a matching id is removed, then the loop stops.
						if (reply.getReplyId() == replyId) {
							iterator.remove();
							break;
						}
					}
					comment.setReplies(replyItems);
					// The count never goes below zero: 1 becomes 0, and 0 stays 0.
					if (comment.getReplyCount() > 0) {
						comment.setReplyCount(comment.getReplyCount() - 1);
					}
					comment.setSelectedPosition(0);
					if (null != replyAdapter) {
						replyAdapter.notifyDataSetChanged();
					}

					comment.setSelectedPosition(0);
					replyMode = 0;
				}

				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * An empty header is added before setAdapter so the ListView wraps the adapter for headers and
	 * footers, which lets addLoadingFooter add and later remove a footer; the header is removed at
	 * once so it never shows.
	 */
	private void setupAdapter() {
		View head = new View(CommentDetailsActivity.this);
		replyListView.addHeaderView(head);
		// The adapter is given uiHandler, the same replyItems list and the Comment, so it works on
		// the state this activity changes.
		replyAdapter = new ReplyListAdapter(replyItems,
				CommentDetailsActivity.this, comment, uiHandler);
		replyListView.setAdapter(replyAdapter);
		replyListView.removeHeaderView(head);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reads the "comment" and "audio" extras, then attaches the text watcher before
		// setText(""), so that call already runs the watcher and shows the disabled send icon.
		setContentView(R.layout.activity_commentdetails_main);
		// Registration lets EventBus call the onEventMainThread methods; onDestroy unregisters.
		EventBus.getDefault().register(this);
		intent = this.getIntent();
		comment = (Comment) intent.getSerializableExtra("comment");
		audioInfo = (AudioItem) intent.getSerializableExtra("audio");
		Button backButton = (Button) this
				.findViewById(R.id.btn_commentdetailsback);
		backButton.setOnClickListener(this);
		replyListView = this.findViewById(R.id.lv_replylist);
		sendButton = this.findViewById(R.id.iv_sendcomment);
		sendButton.setOnClickListener(this);
		commentEdit = this.findViewById(R.id.ed_commenttext);
		commentWatcher = new CommentTextWatcher();
		commentEdit.addTextChangedListener(commentWatcher);
		replyMode = 0;
		commentEdit.setText("");
		commentEdit.setHint(StringUtils.toHalfWidth("回复 " + comment.getNickname() + ":"));
		// 初始化界面
		initViews();
		super.onCreate(savedInstanceState);
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		faceLayout = (FaceRelativeLayout) this
				.findViewById(R.id.FaceRelativeLayout);
		this.findViewById(R.id.iv_changecommenttype)
				.setVisibility(View.GONE);
		LinearLayout ll_faceSelect = (LinearLayout) this
				.findViewById(R.id.ll_face_select);
		ll_faceSelect.setVisibility(View.GONE);
		faceLayout.setlength(70);
		RelativeLayout layout = findViewById(R.id.layout_commentlayout);// 主布局
		layout.setOnClickListener(this);
		TextView nameView = findViewById(R.id.tv_commentername);
		CircleImageView headImageView = findViewById(R.id.iv_commenterhead);
		TextView contentView = findViewById(R.id.tv_commentcontent);
		TextView timeView = findViewById(R.id.tv_commenttime);
		playLayout = findViewById(R.id.layout_commentplays);// 放动画的外层布局
		playBar = findViewById(R.id.rl_commentplays);// 进度条布局
		playAnimationView = findViewById(R.id.tv_playanimations);// 放动画的view
		TextView playTimeView = findViewById(R.id.tv_commentlengths);
		ImageView hotIconView = findViewById(R.id.iv_hoticon);
		// Without a comment the header views stay empty and no replies are fetched.
		if (comment != null) {
			headImageView.setImageResource(R.drawable.ic_public_mr_headpicture);
			if (comment.getHeadUrl() != null && comment.getHeadUrl().length() > 0) {
				headImageView.setTag(comment.getHeadUrl());
				AsyncImageLoader.getInstance().displayImage(comment.getHeadUrl(), headImageView,
						R.drawable.ic_public_mr_headpicture);
			}
			nameView.setText(comment.getNickname());
			timeView.setText(comment.getTime());
			// An auth state of 1 or more adds a badge at the bottom right of the avatar; 0 clears
			// it.
			if (comment.getAuthState() >= 1) {
				headImageView.setDrawableBottom_right(R.drawable.ic_badge_comment_v);
			} else {
				headImageView.setDrawableBottom_right((long) 0);
			}
			if (comment.getIsHot() == 1) {
				hotIconView.setVisibility(View.VISIBLE);
			} else {
				hotIconView.setVisibility(View.GONE);
			}
			// Type 0 is a text comment with emoji formatting; any other type is played as voice,
			// with the length shown as, e.g., 12 becoming "12''".
			if (comment.getCommentType() == 0) {
				contentView.setVisibility(View.VISIBLE);
				playBar.setVisibility(View.GONE);
				contentView.setText(TextFormatter.getInstance().formatFace(this,
						comment.getContent(), 0));
			} else {
				contentView.setVisibility(View.INVISIBLE);
				playTimeView.setText(comment.getVoiceLength() + "''");
				playBar.setVisibility(View.VISIBLE);
				playLayout.setOnClickListener(this);
				playLayout
						.setBackgroundResource(R.drawable.btn_audiocommentplay_onclickstyle);// 控制背景
				playAnimationView
						.setBackgroundResource(R.drawable.bg_audiocomment_playing1);
				// Called so a comment already playing when the screen opens shows its animation at
				// once.
				refreshPlayAnimation();
			}

			// With no replies there is no adapter and no fetch; MSG_REPLY_ADDED creates the
			// adapter on the first reply.
			if (comment.getReplies() == null || comment.getReplies().isEmpty()) {
				return;
			}
			replyItems.addAll(comment.getReplies());
			if (replyAdapter == null) {
				setupAdapter();
			}
			// The footer shows while loadReplies fetches the full list, and MSG_REPLIES_LOADED
			// removes it.
			addLoadingFooter();
			loadReplies();
		}
	}

	public void addLoadingFooter() {
		// Inflated with no parent and given a white background before being added below the list.
		footerView = LayoutInflater.from(this).inflate(
				R.layout.layout_listview_refreshmorefoot, null);
		footerView.setBackgroundColor(getResources().getColor(R.color.white));
		replyListView.addFooterView(footerView);
	}

	/**
	 * EventBus calls this by name on the main thread; only update-state events refresh the play
	 * animation.
	 */
	public void onEventMainThread(AudioUpdateEvent updateEvent) {
		if (updateEvent.getState() == AudioUpdateEvent.UpdateState.STATE_UPDATA) {
			refreshPlayAnimation();
		}
	}

	@Override
	public void onClick(View view) {
		// Handles the back button, a tap on the comment, the voice play area and the send button.
		switch (view.getId()) {
		case R.id.btn_commentdetailsback:// 返回按钮
			intent = new Intent();
			intent.putExtra("comment", comment);
			this.setResult(227, intent);
			finish();
			break;
		case R.id.layout_commentlayout:// 主布局点击
			replyMode = 0;// 回复类型改为回复评论
			showCommentActions();
			break;
		case R.id.layout_commentplays:// 留言播放按钮
			// If AudioPlayService is already playing this comment's content as type 1 with state
			// 1, the tap stops it; otherwise it starts playing this URL as type 1.
			if (comment.getContent().equals(AudioPlayService.playIngUrl)
					&& AudioPlayService.playType == 1
					&& AudioPlayService.playState == 1) {// 如果当前就正在播放
				AppApplication.audioPlayer.stopPlay();// 停止播放
			} else {
				AppApplication.audioPlayer.play(comment.getContent(), 1);
			}
			break;
		case R.id.iv_sendcomment:// 留言发送按钮
			// A type-1 voice that is neither purchased nor free blocks replies with a toast before
			// the login check.
			if (audioInfo.getVoiceType() == 1 && !audioInfo.isPurchased() && !audioInfo.isFree()) {
				ToastUtil.show(this, "购买该声音才能发表评论哦！");
				return;
			}
			// checkLogin returns true after opening the login screen, so nothing is sent; empty
			// input also sends nothing.
			if (checkLogin() || TextUtils.isEmpty(commentEdit.getText())) {
				return;
			}
			commentText = commentEdit.getText().toString();
			if (replyMode == 0) {// 回复评论
				sendReply(comment.getUserId(), commentText, 0);
			} else if (replyMode == 1) {// 回复回复
				sendReply(
						comment.getReplies().get(comment.getSelectedPosition()).getFromUserId(),
						commentText,
						comment.getReplies().get(comment.getSelectedPosition()).getReplyId());
			}
			break;
		}
	}

	/**
	 * 刷新播放动画
	 */
	private void refreshPlayAnimation() {
		// Text comments have no play area, so there is nothing to animate.
		if (comment.getCommentType() == 0) {
			return;
		}
		if (comment.getContent().equals(AudioPlayService.playIngUrl)
				&& AudioPlayService.playType == 1) {// 是否是当前在播放的url
			// For this comment's URL with state 1 or 0 a fresh animation drawable is set and
			// started after stopping the old one; any other state restores the idle background.
			if (AudioPlayService.playState == 1
					|| AudioPlayService.playState == 0) {// 播放状态为1或0时显示动画
				if (playAnimation != null) {
					playAnimation.stop();
					playAnimation = null;
				}
				playAnimationView
						.setBackgroundResource(R.drawable.audiocommentplay_information_animation);
				playAnimation = (AnimationDrawable) playAnimationView
						.getBackground();
				playAnimation.start();// 开始动画
			} else {
				playLayout
						.setBackgroundResource(R.drawable.btn_audiocommentplay_onclickstyle);// 控制背景
				playAnimationView
						.setBackgroundResource(R.drawable.bg_audiocomment_playing1);
				if (playAnimation != null) {
					playAnimation.stop();
				}
			}
		} else {
			playLayout
					.setBackgroundResource(R.drawable.btn_audiocommentplay_onclickstyle);// 控制背景
			if (playAnimation != null) {
				playAnimation.stop();
			}
		}
	}

	/*
	 * 检查是否登陆
	 */
	private boolean checkLogin() {
		// The user counts as logged out when the login flag is false or the user id is 0; the
		// login screen is opened with into_type 1.
		if (!AppConfig.isLogin || 0 == AppApplication.user.getUserId()) {// 没登录
			intent = new Intent();
			intent.putExtra("into_type", 1);
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 评论操作弹窗
	 */
	private void showCommentActions() {
		// The action dialog always offers reply and cancel; delete and report buttons are shown or
		// hidden by ownership checks below.
		View view = LayoutInflater.from(this).inflate(
				R.layout.popwin_playaudio_commentaction, null);
		final Dialog dialog = new Dialog(this,
				R.style.transparentFrameWindowStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setCanceledOnTouchOutside(true);
		Button cancelBtn = view.findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button replayBtn = view.findViewById(R.id.btn_replycomment);
		replayBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				replyMode = 0;
				dialog.dismiss();
				commentEdit.setHint(StringUtils.toHalfWidth("回复 "
						+ comment.getNickname() + ":"));
				toggleSoftInput(commentEdit, true);
			}
		});
		Button deleteCommentBtn = (Button) view
				.findViewById(R.id.btn_deletecomment);
		View space03 = view.findViewById(R.id.view_replayspace03);
		// Delete is offered when the current user owns the audio or the comment carries isOwner 1;
		// the request is sent only after the confirmation dialog's positive button.
		if (audioInfo.getOwnerId() == AppApplication.user.getUserId()
				|| comment.getIsOwner() == 1) {// 如果是当前评论或当前用户是这条声音的主播，则删除评论按钮显示可见
			deleteCommentBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					replyMode = 0;
					dialog.dismiss();
					final MessageDialog message = new MessageDialog(
							CommentDetailsActivity.this);
					message.setTitle("提示");
					message.setMessage("确定将删除该条评论？");
					message.setPositiveListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							message.dismiss();
							deleteComment(comment.getCommentId());
						}
					});
					message.show();
				}
			});
		} else {
			deleteCommentBtn.setVisibility(View.GONE);
			space03.setVisibility(View.GONE);
		}
		Button reportCommentBtn = (Button) view
				.findViewById(R.id.btn_reportcomment);
		View space02 = view.findViewById(R.id.view_replayspace02);
		// Report is hidden only when the current user wrote the comment and it also carries
		// isOwner 1; tapping it still requires login.
		if (comment.getUserId() != AppApplication.user.getUserId()
				|| comment.getIsOwner() != 1) {// 如果是当前评论的主人则不显示此按钮
			reportCommentBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (checkLogin()) {
						return;
					}
					dialog.dismiss();

					intent = new Intent();
					if (audioInfo.getVoiceType() == 1) {
						intent.putExtra("fromType", 6);
					} else {
						intent.putExtra("fromType", 2);
					}

					intent.putExtra("exception_rel_id", (int) comment.getCommentId());
					intent.setClass(CommentDetailsActivity.this,
							ReportActivity.class);
					startActivity(intent);
				}
			});
		} else {
			reportCommentBtn.setVisibility(View.GONE);
			space02.setVisibility(View.GONE);
		}
		dialog.show();
	}

	/**
	 * 回复操作弹窗
	 */
	private void showReplyActions() {
		// Nothing opens when the selected position is greater than the reply count or there are no
		// replies.
		if (comment.getReplyCount() < comment.getSelectedPosition() || null == comment.getReplies()
				|| comment.getReplies().isEmpty()) {
			return;
		}
		View view = LayoutInflater.from(this).inflate(
				R.layout.popwin_playaudio_replyaction, null);
		final Dialog dialog = new Dialog(this,
				R.style.transparentFrameWindowStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setCanceledOnTouchOutside(true);
		View btnSpace = view.findViewById(R.id.view_replybtnspace);
		Button cancelBtn = view.findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button replyBtn = view.findViewById(R.id.btn_replybtn);
		// The reply button is shown only for replies written by someone else.
		if (comment.getReplies().get(comment.getSelectedPosition()).getFromUserId() != AppApplication.user.getUserId()) {// 如果当前回复不是自己的回复，显示回复按钮
			replyBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					replyMode = 1;
					dialog.dismiss();
					commentEdit.setHint(StringUtils.toHalfWidth("回复 "
							+ comment.getReplies()
									.get(comment.getSelectedPosition()).getFromNickname()
							+ ":"));
					toggleSoftInput(commentEdit, true);
				}
			});
		} else {
			replyBtn.setVisibility(View.GONE);
			btnSpace.setVisibility(View.GONE);
		}
		Button deleteReplyBtn = view.findViewById(R.id.btn_replydelete);
		// Delete is allowed to the comment's owner, the audio's owner or the reply's author.
		if (comment.getIsOwner() == 1
				|| AppApplication.user.getUserId() == audioInfo.getOwnerId()
				|| comment.getReplies().get(comment.getSelectedPosition())
						.getFromUserId() == AppApplication.user.getUserId()) {// 如果是 这条音频或者这个评论的主人
			deleteReplyBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					replyMode = 1;
					dialog.dismiss();
					deleteReply(comment.getReplies()
							.get(comment.getSelectedPosition()).getReplyId());
				}
			});

		} else {
			// When deletion is not allowed, no dialog is shown and the tap goes straight to
			// replying to that reply's author.
			replyMode = 1;
			dialog.dismiss();
			commentEdit.setHint(StringUtils.toHalfWidth("回复 "
					+ comment.getReplies().get(comment.getSelectedPosition()).getFromNickname() + ":"));
			toggleSoftInput(commentEdit, true);
			return;
		}
		dialog.show();
	}

	/**
	 * Opening focuses the field and asks for the keyboard 200 ms later through a Timer, on the
	 * Timer's thread; closing clears focus and hides the keyboard. In both cases the emoji panel
	 * is hidden.
	 */
	private void toggleSoftInput(final EditText edit, boolean open) {
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (open) {
			edit.setFocusable(true);
			edit.setFocusableInTouchMode(true);
			edit.requestFocus();
			Timer timer = new Timer();
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					imm.showSoftInput(edit, 0);
				}
			};
			timer.schedule(timerTask, 200);
		} else {
			edit.clearFocus();
			imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
		}
		if (faceLayout.isFaceShowing()) {
			faceLayout.hideFace();
		}
	}

	/**
	 * Dispatches a server answer by its message code; each code is the one its request was sent
	 * with, and other codes are ignored.
	 */
	public void onEventMainThread(final MsgCmdVo msgCmdVo) {
		String errorMsg = null;
		switch (msgCmdVo.getMsgType()) {
		// On state 200 the new reply is built from the server's ids plus the stored content and
		// target; the target nickname is taken from replyMode and the selected position at the
		// time the answer arrives.
		case -268046315:// 回复
			try {
				ReplyCommentResp replyCommentResp = IoHandler.getInstance().wire
						.parseFrom(msgCmdVo.getMsg(), ReplyCommentResp.class);
				if (replyCommentResp.state.longValue() == 200) {
					if (null != replyCommentResp.result) {
						ReplyInfo reply = new ReplyInfo();
						reply.setReplyId(replyCommentResp.result.replyId
								.longValue());
						reply.setCommentId(replyCommentResp.result.commentId
								.longValue());
						reply.setFromUserId(AppApplication.user.getUserId());
						reply.setFromNickname(AppApplication.user.getNickname());
						reply.setToNickname(replyMode == 1 ? comment.getReplies()
								.get(comment.getSelectedPosition()).getFromNickname() : comment.getNickname());
						reply.setLastReplyId(replyCommentResp.result.lastReplyId);
						reply.setReplyType(0);
						reply.setReplyContent(pendingReplyContent);
						if (reply.getFromUserId() == AppApplication.user.getUserId()) {
							reply.setReplierState(true);
						} else {
							reply.setReplierState(false);
						}
						reply.setToUserId(pendingToUserId);
						if (uiHandler != null) {
							Message msg = uiHandler.obtainMessage();
							msg.what = MSG_REPLY_ADDED;
							msg.obj = reply;
							uiHandler.sendMessage(msg);
						}
					}
				} else {
					errorMsg = "回复失败";
				}
				// On success errorMsg is still null, so this only dismisses the loading dialog and
				// shows no text.
				postToast(errorMsg);
			} catch (IOException e) {
				e.printStackTrace();
				postToast("回复失败");
			}

			break;
		case -268046319:// 删除评论
			try {
				DeleteCommentVoiceResp deleteCommentVoiceResp = IoHandler
						.getInstance().wire.parseFrom(msgCmdVo.getMsg(),
								DeleteCommentVoiceResp.class);
				// The closing message is posted only when the server confirms the deletion.
				if (deleteCommentVoiceResp.state == 200 && uiHandler != null) { // 删除成功
					uiHandler.sendEmptyMessage(MSG_COMMENT_DELETED);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case -268046314:// 删除回复
			try {
				DeleteReplyResp deleteReplyResp = IoHandler.getInstance().wire
						.parseFrom(msgCmdVo.getMsg(), DeleteReplyResp.class);
				// Only a state of 200 removes the reply locally; any other state or a parse error
				// leaves the list unchanged with no message.
				if (deleteReplyResp.state == 200 && uiHandler != null) {
					Message msg = uiHandler.obtainMessage();
					msg.what = MSG_REPLY_DELETED;
					msg.obj = pendingDeleteReplyId;
					uiHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case -268046313:// 获取回复列表
			ReplyListResp replyListResp;
			try {
				replyListResp = IoHandler.getInstance().wire.parseFrom(
						msgCmdVo.getMsg(), ReplyListResp.class);
				// A non-200 state shows the server's message; on success each returned reply is
				// converted and appended to loadedReplies before the list is refreshed.
				if (replyListResp.state.longValue() != 200) {// 获取失败
					errorMsg = replyListResp.msg;
					postToast(errorMsg);
				} else { // 获取成功
					for (ReplyListResp.ObjReply bean : replyListResp.result.objReply) {
						ReplyInfo replyInfo = new ReplyInfo();
						replyInfo.setReplyId(bean.replyId.longValue());
						replyInfo.setCommentId(bean.commentId.longValue());
						replyInfo.setFromUserId(bean.fromUserId.longValue());
						replyInfo.setFromNickname(bean.fromNickname);
						replyInfo.setLastReplyId(bean.lastReplyId);
						replyInfo.setToNickname(bean.toNickname);
						replyInfo.setReplyType(bean.replyType);
						replyInfo.setReplyContent(bean.replyContent);
						replyInfo.setReplierState(bean.replierState.booleanValue());
						replyInfo.setToUserId(bean.toUserId.longValue());
						loadedReplies.add(replyInfo);

					}
					if (uiHandler != null) {
						uiHandler.sendEmptyMessage(MSG_REPLIES_LOADED);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * 删除评论
	 */
	private synchronized void deleteComment(long commentId) {
		// REQUEST
		DeleteCommentVoiceReq deleteCommentVoiceReq = new DeleteCommentVoiceReq.Builder()
				.userId(AppApplication.user.getUserId())
				.voiceId(audioInfo.getVoiceId())
				.commentId(commentId)
				.voiceType(audioInfo.getVoiceType()).build();
		// Sent under the same code that onEventMainThread matches for comment deletion; the answer
		// arrives through repliesToEvents.
		com.galvivan.protocol.SocketManager
				.getInstance(this).sendRequest(
						-268046319,
						deleteCommentVoiceReq.toByteArray(),
						repliesToEvents);
	}

	/**
	 * 删除回复
	 */
	private synchronized void deleteReply(long replyId) {
		// REQUEST
		DeleteReplyReq deleteReplyReq = new DeleteReplyReq.Builder()
				.userId(AppApplication.user.getUserId()).replyId(replyId)
				.commentId(comment.getCommentId())
				.voiceType(audioInfo.getAudioType()).build();
		// Stored before sending so the answer can name which reply to remove.
		pendingDeleteReplyId = replyId;
		SocketManager.getInstance(this)
				.sendRequest(-268046314,
						deleteReplyReq.toByteArray(), repliesToEvents);
	}

	/**
	 * 获取回复列表
	 */
	private void loadReplies() {
		// Nothing is sent without a network; otherwise page 1 with size 1000 and lastReqTime 0
		// asks for the whole list in one page.
		if (NetworkUtil2.isNetworkAvailable(this)) {
			ReplyListReq replyListReq = new ReplyListReq.Builder()
					.userId(AppApplication.user.getUserId())
					.commentId(comment.getCommentId()).lastReqTime(0L)
					.page(1).pageSize(1000)
					.voiceType(audioInfo.getAudioType()).build();
			com.galvivan.protocol.SocketManager
					.getInstance(this)
					.sendRequest(-268046313,
							replyListReq.toByteArray(),
							repliesToEvents);
		}
	}

	/**
	 * 回复评论请求
	 */
	private synchronized void sendReply(long toUserId, String replyContent,
			long lastReplyId) {
		// The pending values must be set before sending, since the answer handler reads them to
		// build the local reply; the loading dialog is created once and reused.
		pendingReplyContent = replyContent;
		pendingToUserId = toUserId;
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		loadingDialog.setMessage("请稍后");
		loadingDialog.show();
		// REQUEST
		ReplyCommentReq replyCommentReq = new ReplyCommentReq.Builder()
				.userId(AppApplication.user.getUserId())
				.commentId(comment.getCommentId())
				.lastReplyId(lastReplyId).replyType(0L)
				.toUserId(toUserId)
				.replyContent(replyContent).replyLength(0L)
				.voiceType(audioInfo.getAudioType()).build();
		SocketManager.getInstance(this).sendRequest(
				-268046315,
				replyCommentReq.toByteArray(),
				new OnMinaCallBackInterface() {

					@Override
					public void loading() {

					}

					@Override
					public void success(MsgCmdVo msgCmdVo) {
						onEventMainThread(msgCmdVo);
					}

					@Override
					public void failed(int errorcode) {
						// A failed send shows a toast, and because it goes through uiHandler it
						// also dismisses the loading dialog.
						postToast("回复失败");
					}
				});
	}

	/**
	 * 文本输入框TextWatch
	 */
	private class CommentTextWatcher implements TextWatcher {
		/**
		 * Text from the latest onTextChanged; afterTextChanged uses its length to switch the send
		 * icon between enabled and disabled.
		 */
		private CharSequence lastModify;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			this.lastModify = s;// 保存当前文本
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (lastModify.length() > 0) {// 有输入
				sendButton
						.setImageResource(R.drawable.btn_audioplay_sendcomment_normal);
			} else {
				sendButton
						.setImageResource(R.drawable.btn_audioplay_sendcomment_unenble);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press returns the comment with result 227, the same as the back button;
		// repeated key events go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			intent = new Intent();
			intent.putExtra("comment", comment);
			this.setResult(227, intent);
			finish();
			return true;

		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		// Any type-1 playback in state 1 is stopped on exit, whichever URL it is playing.
		if (AudioPlayService.playState == 1
				&& AudioPlayService.playType == 1) {
			AppApplication.audioPlayer.stopPlay();
		}
		EventBus.getDefault().unregister(this);
		try{
			if (playAnimation != null) {
				playAnimation.stop();
				playAnimation = null;
			}
		}catch(Exception e){}
		super.onDestroy();
	}

	/**
	 * Routes text through uiHandler so the toast is shown on the main thread; null or empty text
	 * shows nothing but still dismisses the loading dialog.
	 */
	private void postToast(String text) {
		if (uiHandler != null) {
			uiHandler.obtainMessage(MSG_TOAST, text).sendToTarget();
		}
	}
}
