/*
 * Shows one audio's detail page: player controls, pictures, author, topic and circle tags, laud
 * users and a paged comment list, with previous and next stepping through the list the caller
 * passed. onCreate builds the list header, registers for play-state broadcasts and bus events,
 * then calls loadAudioInfo. A MSG_REFRESH message draws the pictures and then the detail
 * (loadAudioDetail), which starts the first comment page. handleMessage also applies results that
 * arrive as messages: new or deleted comments and replies, comment pages and toasts. Playback goes
 * through the shared AudioPlayService, whose static fields (playIngAudio, playState, playType,
 * durations) the page reads to draw the play button and seek bar. Fields such as audio,
 * audioDetail, comments, position and replyComment carry state between the click handlers, the
 * action dialog and those messages.
 */
package com.galvivan.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.sharesdk.onekeyshare.OnekeyShare;

import de.greenrobot.event.EventBus;
import com.melrorio.galvivan.R;
import com.galvivan.activities.group.GroupDetailsActivity;
import com.galvivan.activities.my.CollectListActivity;
import com.galvivan.activities.my.UserHomePageActivity;
import com.galvivan.activities.topic.TopicDetailsActivity;
import com.galvivan.adapter.AudioPlayCommentListAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.Audio;
import com.galvivan.bean.AudioDetail;
import com.galvivan.bean.Comment;
import com.galvivan.bean.CommentReply;
import com.galvivan.bean.LaudUser;
import com.galvivan.customview.CircleImageView;
import com.galvivan.customview.LoadMoreFooter;
import com.galvivan.customview.RecordButton;
import com.galvivan.customview.dialog.LoadingDialog;
import com.galvivan.db.DownLoadAudioDao;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.AudioUpdateEvent;
import com.galvivan.entity.GroupInfo;
import com.galvivan.entity.Notice;
import com.galvivan.entity.ReplyInfo;
import com.galvivan.entity.UserInfo;
import com.galvivan.library.util.DensityUtil;
import com.galvivan.library.util.NetworkUtil2;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.model.Picture;
import com.galvivan.service.AudioPlayService;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.util.AppConfig;
import com.galvivan.util.BasicUtil;
import com.galvivan.util.NetWorkManager;
import com.galvivan.util.TextFormatter;
import com.galvivan.util.TimeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * 声音详情页面: the audio passed as "audio" (an AudioItem or an Audio), with the calling page's
 * "playList" for previous and next, played on through it when "orderPlay" is set.
 */
public class AudioPlayActivity extends Activity implements Handler.Callback,
		SeekBar.OnSeekBarChangeListener {

	/**
	 * Registered once by registerPlayReceiver and unregistered in onDestroy; it moves the seek bar
	 * and play button as the service broadcasts progress and state.
	 */
	private PlayStateReceiver playStateReceiver;

	/**
	 * The user id seen in onCreate; onResume compares it with the current user and rebuilds the
	 * page when they differ.
	 */
	private long currentUserId;

	private ListView listView;

	private View headView;
	private ViewFlipper pictureFlipper;
	LoadingDialog progressDialog;
	private RecordButton recordButton;

	private LinearLayout bottomLayout;
	private RelativeLayout commentLayout;

	private ImageView playlistButton;
	private ImageView lastButton;
	private ImageView nextButton;
	private ImageView playButton;

	private ImageView changeTypeButton;
	private ImageView sendButton;

	private EditText commentEdit;

	private LinearLayout topicLayout;
	private LinearLayout circleLayout;
	private LinearLayout laudIconLayout;

	private Button forwardButton;
	private Button shareButton;
	private Button collectButton;

	private ImageView authorActionButton;
	private ImageView laudButton;
	private TextView laudNumText;
	private TextView authorNameText;
	private CircleImageView authorHead;
	private TextView publishTimeText;
	private TextView recommendText;
	private TextView commentCountText;
	private TextView noLaudHint;
	private CircleImageView laudAvatar;
	private RelativeLayout laudMoreLayout;
	private TextView playedTimeText, totalTimeText;
	private SeekBar seekBar;
	/**
	 * True while the user drags the seek bar, so the broadcast receiver does not move the thumb
	 * under the finger.
	 */
	private boolean seeking = false;

	private InputMethodManager inputMethodManager;
	private Intent intent;

	private AppApplication app;
	private Animation rotateAnimation;

	private PictureClickListener pictureClickListener;

	AudioDetail audioDetail; // 声音详情
	AudioItem audio;
	private ArrayList<AudioItem> pagePlayList = new ArrayList<AudioItem>(); // 来源页面的播放列表
	private boolean orderPlay;

	private CommentTextWatcher commentTextWatcher;

	String commentText;
	private int playIndex = -1; // 当前列表中播放音频的索引

	/**
	 * Holds Comment objects in display order, shared with the adapter; new comments go to the
	 * front and loaded pages are appended.
	 */
	private LinkedList comments = new LinkedList();
	/**
	 * A batch of comments waiting to be appended; MSG_LOAD_COMMENTS moves whatever it holds into
	 * comments and then clears it.
	 */
	LinkedList pendingComments = new LinkedList();
	/**
	 * Picture objects for the flipper, also handed to the picture viewer and used by share for the
	 * first image; showPictures adds a placeholder entry when it is empty.
	 */
	ArrayList pictures = new ArrayList();
	LinkedList laudUsers = new LinkedList(); // 赞过的用户

	/**
	 * True while the comment box is open; the back key then closes the box instead of leaving the
	 * page.
	 */
	private boolean commentMode = false;

	/**
	 * Built with this activity as its callback, so every message sent to it (from the adapter, the
	 * record button or worker code) runs handleMessage on the thread that created the activity.
	 */
	Handler handler = new Handler(this);

	int commentPage = 0;
	/**
	 * Pages of comments requested so far; loadMoreComments raises it before each request, and it
	 * is reset to 0 whenever the comments are reloaded or the audio changes.
	 */
	int loadedPage;
	/**
	 * Together with loadedPage, decides in setFooterState whether the "load more" footer stays:
	 * once loadedPage reaches totalPages the footer is removed.
	 */
	int totalPages;
	int pageSize = 40;

	private int commentType = 0;
	AudioPlayCommentListAdapter commentAdapter;

	/**
	 * Message codes for handler. MSG_MORE_REPLIES and MSG_USER_HOME also serve as request codes
	 * for startActivityForResult.
	 */
	private final int MSG_ADD_COMMENT = 77;
	private final int MSG_REFRESH = 200;// 刷新显示
	private final int MSG_DELETE_COMMENT = 55;
	private final int MSG_USER_HOME = 207;
	private final int MSG_STOP_PLAY = 103;
	/**
	 * Result code returned to the caller, with the voice id under "VOICE_RFID", when the server
	 * reports that the voice no longer exists.
	 */
	private final int RESULT_DELETED = 71; // 该语音已被删除
	private final int MSG_TOAST = 11;
	private final int MSG_LOAD_COMMENTS = 255;
	private final int MSG_COMMENT_ACTION = 157;// 点击评论
	private final int MSG_MORE_REPLIES = 227;// 更多回复
	private final int MSG_REPLY_ACTION = 277;// 点击回复
	private final int MSG_ADD_REPLY = 777;
	private final int MSG_DELETE_REPLY = 56;

	private AudioPlayService audioPlayService; // 播放音频服务
	LoadMoreFooter footerView;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	NetWorkManager networkHelper = new NetWorkManager(this);
	/**
	 * Guard so only one comment page request runs at a time; loadMoreComments sets it and the
	 * audio-switch and reload paths clear it.
	 */
	boolean loadingMore;
	/**
	 * Set by laudAudio; while it is true, taps on the laud button are ignored.
	 */
	boolean laudBusy;

	private int position;// 用记录回复是点击的哪一条
	Comment replyComment; // 回复的评论（null：评论框发表评论）
	CommentReply replyTo; // 回复的回复（null：回复评论本身）

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The play service comes from the application object, so this page and the rest of the app
		// drive the same player.
		app = (AppApplication) getApplication();
		audioPlayService = app.playService;
		progressDialog = new LoadingDialog(this);

		intent = getIntent();
		// The audio may arrive as an AudioItem or an Audio; toAudioItem converts both, and gives
		// null when the extra is absent.
		audio = toAudioItem(intent.getSerializableExtra("audio"));
		ArrayList playList = (ArrayList) intent.getSerializableExtra("playList");
		if (playList != null) {
			for (Object item : playList) {
				pagePlayList.add(toAudioItem(item));
			}
		}
		// With no "audio" extra, the page opens on the first entry of the caller's play list.
		if (audio == null && !pagePlayList.isEmpty()) {
			audio = pagePlayList.get(0);
		}
		orderPlay = intent.getBooleanExtra("orderPlay", false);
		setContentView(R.layout.audioplay_main);
		// 声音评论列表
		listView = findViewById(R.id.lv_playaudiocommentlist);
		commentEdit = findViewById(R.id.ed_commenttext);
		// The index must be known before initHeadView, which enables or greys out the previous and
		// next buttons from playIndex.
		findCurrentIndex();
		initHeadView();
		
		listView.addHeaderView(headView);
		listView.setOnScrollListener(scrollListener);
		// Remembered so onResume can tell if another user has logged in while the page was in the
		// background.
		currentUserId = AppApplication.currentUser.getUserId();
		commentAdapter = new AudioPlayCommentListAdapter(comments, this, handler);
		listView.setAdapter(commentAdapter);

		// Receivers and bus registration happen before the first load, so play-state changes
		// during the load already reach the page.
		registerPlayReceiver();
		EventBus.getDefault().register(this);
		// The voice type is passed as the third argument, which loadAudioInfo names sourceId.
		loadAudioInfo(audio.getVoiceId(), audio.getAudioId(),
				audio.getVoiceType());

		// 旋转动画
		rotateAnimation = AnimationUtils.loadAnimation(this,
				R.anim.playaudio_rotate);
		// A linear interpolator makes the loading spin turn at a constant speed instead of easing
		// in and out.
		LinearInterpolator lin = new LinearInterpolator();
		rotateAnimation.setInterpolator(lin);
		super.onCreate(savedInstanceState);
	}

	/**
	 * 初始化头部
	 */
	private void initHeadView() {
		// The header's views are looked up only on the first call; later calls (from
		// loadAudioDetail and on audio changes) only refill them for the current audio.
		if (headView == null) {
			headView = LayoutInflater.from(this).inflate(
					R.layout.audioplay_headview, null);

			pictureFlipper = (ViewFlipper) headView
					.findViewById(R.id.playerpdfviewflipper);
			lastButton = headView.findViewById(R.id.iv_lastaudio);
			playlistButton = (ImageView) headView
					.findViewById(R.id.iv_audioplaylist);
			playButton = (ImageView) headView
					.findViewById(R.id.iv_audioplayaction);
			authorHead = (CircleImageView) headView
					.findViewById(R.id.iv_authorhead);
			circleLayout = (LinearLayout) headView
					.findViewById(R.id.layout_audiocirclemessage);
			nextButton = (ImageView) headView
					.findViewById(R.id.iv_afteraudio);
			laudButton = (ImageView) headView
					.findViewById(R.id.iv_laudaction);
			authorActionButton = (ImageView) headView
					.findViewById(R.id.iv_authoraction);
			playedTimeText = (TextView) headView
					.findViewById(R.id.tv_playedtime);
			totalTimeText = (TextView) headView
					.findViewById(R.id.tv_audioalltime);
			seekBar = headView.findViewById(R.id.playseek);
			seekBar.setOnSeekBarChangeListener(this);
			seekBar.setEnabled(false);
			authorNameText = (TextView) headView
					.findViewById(R.id.tv_authorname);
			publishTimeText = (TextView) headView
					.findViewById(R.id.tv_publishtime);
			recommendText = (TextView) headView
					.findViewById(R.id.tv_audiorecommend);
			topicLayout = (LinearLayout) headView
					.findViewById(R.id.layout_audiotopicmessage);
			laudMoreLayout = (RelativeLayout) headView
					.findViewById(R.id.layout_laudmoreuser);
			commentCountText = (TextView) headView
					.findViewById(R.id.tv_commentcount);
			laudIconLayout = (LinearLayout) headView
					.findViewById(R.id.layout_laudericonlayout);
			noLaudHint = headView.findViewById(R.id.tv_nolaudhint);
			laudNumText = headView.findViewById(R.id.tv_laudnum);
			laudAvatar = (CircleImageView) headView
					.findViewById(R.id.iv_zanpdf);
		}
		// Refills the author, text, duration and navigation buttons for the current audio; the
		// default head picture is set first so a recycled view never keeps a previous author's
		// image.
		if (audio != null) {
			authorHead.setImageResource(R.drawable.ic_public_mr_headpicture);

			if (audio.getHeadUrl() != null && audio.getHeadUrl().length() > 0) {
				authorHead.setTag(audio.getHeadUrl());
				imageLoader.displayImage(audio.getHeadUrl(), authorHead,
						R.drawable.ic_public_mr_headpicture);
			}
			if (audio.getLevel() > 0) {
				authorHead
						.setDrawableBottom_right(R.drawable.icon_publicuseraddv_small);
			} else {
				authorHead.setDrawableBottom_right(0);
			}

			authorNameText.setText(audio.getNickname());
			publishTimeText.setText(TimeUtil.formatTime(audio.getReleaseTime()));
			recommendText.setText(audio.getDescription());
			// 设置文本格式
			recommendText.setText(TextFormatter.getInstance().formatText(this, audio.getDescription(), 0));

			totalTimeText.setText(formatTime((int) audio.getDuration()));
			// Previous is enabled only from index 1 upward; -1 (audio not in the list) and 0 both
			// disable it.
			if (playIndex < 1) {
				lastButton.setEnabled(false);
				lastButton.setImageResource(R.drawable.btn_audioplay_lastaudio_unable);
			} else {
				lastButton.setEnabled(true);
				lastButton.setImageResource(R.drawable.btn_audioplay_lastaudio_normal);
			}

			// Next is enabled only when the audio's place in the list is known and it is not the
			// last one: for a list of 3, index 0 or 1 enables it and index 2 disables it.
			if (playIndex != -1 && !pagePlayList.isEmpty()
					&& playIndex + 1 != pagePlayList.size()) {
				nextButton.setEnabled(true);
				nextButton.setImageResource(R.drawable.btn_audioplay_afteraudio_normal);
			} else {
				nextButton.setEnabled(false);
				nextButton.setImageResource(R.drawable.btn_audioplay_afteraudio_unalble);
			}
		}
	}

	/**
	 * 注册播放监听事件
	 */
	private void registerPlayReceiver() {
		// The null check keeps the receiver from being registered twice, for example if this is
		// called again after the first registration.
		if (playStateReceiver == null) {
			IntentFilter filter = new IntentFilter("com.melrorio.galvivan.playstate");
			playStateReceiver = new PlayStateReceiver();
			registerReceiver(playStateReceiver, filter);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Every message first dismisses the loading dialog, whatever its kind, so each result ends
		// the wait shown by the action that started it.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		switch (msg.what) {
		case MSG_ADD_COMMENT:// 增加评论
			ToastUtil.show(this, "发表评论成功");
			commentEdit.setText(null);
			// Counts are kept locally: the new comment is put at the top and the count shown is
			// raised by one, with no reload from the server.
			audio.setCommentCount(audio.getCommentCount() + 1);
			commentCountText.setText(audio.getCommentCount() + "条评论");
			Comment ci = (Comment) msg.obj;
			comments.addFirst(ci);
			commentAdapter.notifyDataSetChanged();
			listView.smoothScrollToPosition(2);
			break;
		case MSG_DELETE_COMMENT:
			// obj is the row of the comment to delete; the list is only changed when it holds
			// anything, so a late message after the list was cleared does not remove a row.
			int index = (Integer) msg.obj;
			if (!comments.isEmpty()) {
				comments.remove(index);
				audio.setCommentCount(audio.getCommentCount() - 1);
				commentCountText.setText(audio.getCommentCount() + "条评论");
			}
			commentAdapter.notifyDataSetChanged();
			break;
		case MSG_COMMENT_ACTION:
		case MSG_REPLY_ACTION:
			// obj is the tapped comment's row; for a reply, the comment holds which reply it was.
			position = (Integer) msg.obj;
			showCommentDialog(msg.what == MSG_REPLY_ACTION);
			break;
		case MSG_MORE_REPLIES:
			// Opens the comment's details screen for its full reply thread; when that screen
			// returns, onActivityResult reloads the comments.
			intent = new Intent(AudioPlayActivity.this, CommentDetailsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("audio", audio);
			// The details screen reads the entity form of a comment, so the row's bean comment is
			// converted by toDetailsComment.
			intent.putExtra("comment", toDetailsComment((Comment) comments.get((Integer) msg.obj)));
			startActivityForResult(intent, MSG_MORE_REPLIES);
			break;
		case MSG_ADD_REPLY:// 增加回复
			ToastUtil.show(this, "回复成功");
			commentEdit.setText(null);
			commentEdit.setHint("给声音添加评论");
			// replyComment was set when the reply action was chosen in showCommentDialog; after
			// adding the reply it and replyTo are cleared, so the next send from the box is a
			// plain comment.
			replyComment.getReplayList().add((CommentReply) msg.obj);
			replyComment.setReplayCount(replyComment.getReplayCount() + 1);
			replyComment = null;
			replyTo = null;
			commentAdapter.notifyDataSetChanged();
			break;
		case MSG_DELETE_REPLY:
			// The reply belongs to the comment at position, the row recorded when the reply's
			// action dialog was opened, so position must not change between opening that dialog
			// and this message.
			Comment replied = (Comment) comments.get(position);
			replied.getReplayList().remove(msg.obj);
			replied.setReplayCount(replied.getReplayCount() - 1);
			commentAdapter.notifyDataSetChanged();
			break;
		case MSG_USER_HOME:
			position = (Integer) msg.obj;
			intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(AudioPlayActivity.this, UserHomePageActivity.class);
			// The comment supplies the user object for the home page from its own fields.
			intent.putExtra("user",((Comment)comments.get(position)).getUser((Comment)comments.get(position)));
			startActivityForResult(intent, MSG_USER_HOME);
			break;
		
		case MSG_LOAD_COMMENTS:
			// An empty batch means there is nothing more to load, so the footer is removed; a
			// non-empty batch is appended and the footer goes back to the loading state, which
			// setFooterState removes once the last page is in.
			if (pendingComments.size() > 0) {
				comments.addAll(pendingComments);
				setFooterState(true, true);
				if (commentAdapter != null)
					commentAdapter.notifyDataSetChanged();
				pendingComments.clear();
			} else
				setFooterState(false, false);
			break;
		case MSG_TOAST:// 显示消息提示
			String r = (String) msg.obj;
			if (r != null && r.length() > 0) {

				// This server reply means the voice is gone: the caller gets RESULT_DELETED with
				// the voice id, and the page closes.
				if (r.equals("VOICE_NOT_EXIST")) {
					ToastUtil.show(AudioPlayActivity.this, "该声音不存在或者已删除");
					Intent data = new Intent();
					data.putExtra("VOICE_RFID", audio.getVoiceId());
					setResult(RESULT_DELETED, data);
					finish();
					onDestroy();
				} else {

					ToastUtil.show(AudioPlayActivity.this, r);
				}
			}
			break;
		case MSG_REFRESH:// 刷新显示
			showPictures();
			loadAudioDetail();
			break;
		case MSG_STOP_PLAY:
			if (audioPlayService != null) {
				audioPlayService.stopPlay();
			}
			
			break;
		// Code 400 switches the footer to its retry state, so the user can ask for the failed
		// comment page again.
		case 400:
			setFooterState(true, false);
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well; the Handler here is
		// not subclassed, so that adds nothing.
		return false;
	}

	/**
	 * 加载详细数据
	 */
	private void loadAudioDetail() {
		// 转发按钮初始化
		forwardButton = findViewById(R.id.btn_forwardaction);
		shareButton = findViewById(R.id.btn_shareaction);
		collectButton = findViewById(R.id.btn_collectaction);
		// Sharing and forwarding are offered only when the detail's forward flag is non-zero; the
		// same flag is checked again when either button is tapped.
		if (audioDetail.getForwardFlag() == 0) {
			shareButton.setVisibility(View.INVISIBLE);
			forwardButton.setVisibility(View.INVISIBLE);
		} else {
			shareButton.setVisibility(View.VISIBLE);
			forwardButton.setVisibility(View.VISIBLE);
		}

		if (audioDetail.getLaudState() == 0) {
			laudButton
					.setImageResource(R.drawable.btn_audioplay_laudaudio_nolaud);
		} else {
			laudButton.setImageResource(R.drawable.btn_audioplay_laudaudio_lauded);

		}

		// audioDetail is read above without a null check, so MSG_REFRESH must only be sent once it
		// is set. The index and header are redone here because the audio may have changed since
		// onCreate.
		findCurrentIndex();
		initHeadView();
		DownLoadAudioDao dao = new DownLoadAudioDao(AudioPlayActivity.this);
		// The download record is looked up by the audio id narrowed to int; a found record marks
		// the audio as downloaded, so the download button only shows a toast.
		if (dao.getDownedAudioFromVoiceId((int) audio.getAudioId()) != null) {
			audio.setDownloaded(true);
		}
		commentCountText.setText(audio.getCommentCount() + "条评论");
		showTopicsAndCircles();
		updateAuthorFollow();
		updateLaudUsers();
		// Only an audio with comments starts the first page load; otherwise no footer is shown and
		// no request is made.
		if (audio.getCommentCount() != 0) {
			setFooterState(true, true);
			loadMoreComments();
		}

	}

	/**
	 * 显示话题和圈子标签
	 */
	private void showTopicsAndCircles() {
		if (audio.getTags() != null && !audio.getTags().isEmpty()) {
			topicLayout.setVisibility(View.VISIBLE);
			TopicTagClickListener listener = new TopicTagClickListener();
			// Tags are copied to an array so each can be read by index while the buttons are
			// built.
			String[] topics = audio.getTags().toArray(new String[0]);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(10, 0, 0, 0);

			for (int i = 0; i < topics.length; i++) {
				Button topicButton = new Button(this);
				topicButton
						.setBackgroundResource(R.drawable.bg_audioplay_audioalbumbg);
				topicButton.setPadding(5, 5, 5, 5);
				topicButton.setMaxWidth(DensityUtil.dip2px(this, 100));
				topicButton.setSingleLine();
				topicButton.setTextColor(getResources().getColor(
						R.color.text_lblack_999999));
				StringBuffer sb = new StringBuffer();
				// A tag longer than 5 characters is shortened to its first 3, "..." and its last
				// character: "abcdefg" shows as "#abc...g#", while "abcde" shows whole as
				// "#abcde#". The button's tag keeps the full text for the click.
				if (topics[i].length() > 5)
					topicButton.setText("#"
							+ sb.append(topics[i].substring(0, 3)).append("...")
									.append(topics[i].substring(
											topics[i].length() - 1,
											topics[i].length())).toString()
							+ "#");
				else
					topicButton.setText("#" + topics[i] + "#");
				topicButton.setTag(topics[i]);
				topicButton.setOnClickListener(listener);
				topicLayout.addView(topicButton, params);
			}
		} else {
			topicLayout.setVisibility(View.GONE);
		}

		// Circle buttons are built like topic buttons but with twice the maximum width and the
		// circle's name untruncated.
		if (audioDetail != null && !audioDetail.getCircles().isEmpty()) {
			circleLayout.setVisibility(View.VISIBLE);
			CircleTagClickListener listener = new CircleTagClickListener();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(10, 0, 0, 0);

			for (int i = 0; i < audioDetail.getCircles().size(); i++) {
				Button circleButton = new Button(this);
				circleButton
						.setBackgroundResource(R.drawable.bg_audioplay_audioalbumbg);
				circleButton.setPadding(5, 5, 5, 5);
				circleButton.setMaxWidth(DensityUtil.dip2px(this, 200));
				circleButton.setSingleLine();
				circleButton.setTextColor(getResources().getColor(
						R.color.text_lblack_999999));

				circleButton.setText(audioDetail.getCircles().get(i).getGroupName());

				// The button carries the circle object itself, which CircleTagClickListener passes
				// on to the group screen.
				circleButton.setTag(audioDetail.getCircles().get(i));
				circleButton.setOnClickListener(listener);
				circleLayout.addView(circleButton, params);

			}
		} else {
			circleLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 图片设置并展示
	 */
	private void showPictures() {
		// Old pictures are removed first, because this runs each time the audio changes.
		if (pictureFlipper.getChildCount() > 0) {
			pictureFlipper.removeAllViews();
		}
		if (pictureClickListener == null) {
			pictureClickListener = new PictureClickListener();
		}

		// Only pictures of type 0 are loaded from their path; others keep the default image.
		if (pictures.size() != 0) {
			pictureFlipper.setBackgroundDrawable(null);
			for (int i = 0; i < pictures.size(); i++) {
				ImageView imageView = new ImageView(this);
				imageView.setImageResource(R.drawable.ic_public_mr_audiopicture);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				if (((Picture) pictures.get(i)).getType() == 0) {
					imageView.setTag(((Picture) pictures.get(i)).getPath());
					imageLoader.displayImage(((Picture) pictures.get(i)).getPath(), imageView,
							R.drawable.ic_public_mr_audiopicture);
				}
				imageView.setOnClickListener(pictureClickListener);
				pictureFlipper.addView(imageView, i,
						new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT));
			}
			pictureFlipper.setAutoStart(true);
			pictureFlipper.setFlipInterval(3000);
			pictureFlipper.startFlipping();
		} else {

			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			imageView
					.setBackgroundResource(R.drawable.ic_public_mr_audiopicture);
			// With no pictures, a type-1 placeholder is added to pictures so that later readers,
			// such as share and the picture viewer, always find at least one entry.
			Picture pictureInfo = new Picture();
			pictureInfo.setType(1);
			pictureInfo.setResId(R.drawable.ic_public_mr_audiopicture);
			pictures.add(pictureInfo);
			pictureFlipper.addView(imageView);
		}
		// Any spin left from an earlier wait is cleared before the button is redrawn from the
		// service's state.
		playButton.clearAnimation();
		updatePlayState();
	}

	/**
	 * 切换播放状态
	 */
	private void togglePlay() {

		// 当该声音正在播放时，点击停止; a voice whose load failed (state -1) starts afresh below
		if (AudioPlayService.playIngAudio != null
				&& AudioPlayService.playIngAudio.getVoiceId() == audio.getVoiceId() && AudioPlayService.playState != -1) {

			// When this voice is already the service's current audio in a state other than -1, the
			// tap acts on that session; a playType of 1 makes it start this audio again through
			// play(audio, 0), with the button disabled and spinning until the state changes.
			if (AudioPlayService.playType == 1) {
				// 设置作品继续播放状态为TRUE
				audioPlayService.play(audio, 0);

				playButton.setImageResource(R.drawable.btn_audioplay_audioplay_stop);
				playButton.setEnabled(false);
				if (rotateAnimation != null) {
					playButton.startAnimation(rotateAnimation);
				}

			} else {
				// 正在播放，点击停止
				if (AudioPlayService.playState == 1) {
					// State 1 is playing, so the tap stops; any other state resumes through
					// goOnPlay.
					playButton
							.setImageResource(R.drawable.btn_audioplay_audioplay_play);
					seekBar.setEnabled(false);
					audioPlayService.stopPlay();
				} else {// 正在缓冲或者暂停，点击播放
					seekBar.setEnabled(true);
					playButton
							.setImageResource(R.drawable.btn_audioplay_audioplay_stop);
					audioPlayService.goOnPlay();
				}
			}

		} else {// 当该声音不是正在播放的声音时，点击放播这个声音
			// A voice that is not current starts afresh: the button shows the wait image and
			// spins, and the seek bar restarts at zero.
			playButton
					.setImageResource(R.drawable.audiolist_playaudi_wait_big);
			playButton.setEnabled(false);
			seekBar.setProgress(0);
			seekBar.setEnabled(true);
			if (rotateAnimation != null) {
				playButton.startAnimation(rotateAnimation);
			}
			// 更新播放列表 (before playing: the service looks the voice up in its list as it starts)
			if (!pagePlayList.isEmpty()) {
				// Only a caller that asked for "orderPlay" has its list copied into the service's
				// play list with auto-play of the next item. Any other caller clears the play list
				// and turns auto-play off.
				if (orderPlay) {
					// The service's list is replaced, not merged, so an earlier page's list never
					// mixes with this one.
					AudioPlayService.playList.clear();
					AudioPlayService.playList.addAll(pagePlayList);
					AudioPlayService.is_auto_play_next=true;
				}else{
					AudioPlayService.playList.clear();
					AudioPlayService.is_auto_play_next=false;
				}				
			}
			// Playback starts from the audio's played time, so a partly heard audio carries on
			// where it stopped.
			audioPlayService.play(audio, 0, (int) audio.getPlayedTime());

		}

	}

	/**
	 * 上一首
	 */
	private void playPrevious() {
		// Needs an index above 0 and a non-empty list; otherwise only the "no previous" toast is
		// shown.
		if (playIndex > 0 && !pagePlayList.isEmpty()) {
			authorActionButton.setVisibility(View.INVISIBLE);
			progressDialog
					.setMessage("正在为你跳转到上一首");
			progressDialog.show();
			playIndex--;
			// The service's own sequence counter is stepped back along with playIndex.
			AudioPlayService.playing_sequence_playlist--;
			
			// Each tag row keeps its first child and drops the buttons added for the previous
			// audio, so showTopicsAndCircles can add the new ones without duplicates.
			if (circleLayout.getChildCount() > 1) {
				circleLayout.removeViews(1, circleLayout.getChildCount() - 1);
			}
			if (topicLayout.getChildCount() > 1) {
				topicLayout.removeViews(1, topicLayout.getChildCount() - 1);
			}
			circleLayout.setVisibility(View.GONE);
			topicLayout.setVisibility(View.GONE);
			// All per-audio lists are cleared and the adapter is notified before the new load, so
			// the old audio's comments, lauds and pictures never show under the new one.
			audio = pagePlayList.get(playIndex);			
			laudUsers.clear();
			pictures.clear();
			comments.clear();
			if (commentAdapter != null) {
				commentAdapter.notifyDataSetChanged();
			}
			loadingMore = false;
			loadAudioInfo(audio.getVoiceId(), audio.getAudioId(),
					audio.getVoiceType());
			loadingMore = false;
			// The paging counters are reset after the load is started, ready for the new audio's
			// first comment page.
			totalPages = 0;
			loadedPage = 0;
		} else {
			ToastUtil.show(this, "没有上一首了");
		}
	}

	/**
	 * 下一首
	 */
	private void playNext() {
		// An audio outside the list, or an empty list, makes next do nothing; at the end of the
		// list it also does nothing, with no toast.
		if (playIndex == -1 || pagePlayList.isEmpty()) {

		} else if (playIndex + 1 < pagePlayList.size()) {
			progressDialog.setMessage("正在为你跳转到下一首");
			progressDialog.show();
			playIndex++;
			authorActionButton.setVisibility(View.INVISIBLE);
			if (circleLayout.getChildCount() > 1) {
				circleLayout.removeViews(1, circleLayout.getChildCount() - 1);
			}
			if (topicLayout.getChildCount() > 1) {
				topicLayout.removeViews(1, topicLayout.getChildCount() - 1);
			}
			circleLayout.setVisibility(View.GONE);
			topicLayout.setVisibility(View.GONE);
			audio = pagePlayList.get(playIndex);
			pictures.clear();
			laudUsers.clear();
			comments.clear();
			loadingMore = false;
			if (commentAdapter != null) {
				commentAdapter.notifyDataSetChanged();
			}
			loadAudioInfo(audio.getVoiceId(), audio.getAudioId(),
					audio.getVoiceType());
			totalPages = 0;
			loadedPage = 0;
		}
	}

	/**
	 * 更新该录音作者的关注状态
	 */
	private void updateAuthorFollow() {
		// The button is made visible first because an audio switch hid it while loading; it is
		// hidden again when the owner flag is 1.
		authorActionButton.setVisibility(View.VISIBLE);
		if (audioDetail.getOwnerFlag() == 1) {
			authorActionButton.setVisibility(View.INVISIBLE);
		} else {
			if (audioDetail.getFollowState() == 0) {
				authorActionButton
						.setImageResource(R.drawable.btn_public_addfollow_normal);
			} else {
				authorActionButton
						.setImageResource(R.drawable.btn_public_followed);
			}
		}
	}

	/**
	 * 更新录音的赞状态
	 */
	private void updateLaudUsers() {

		if (laudIconLayout.getChildCount() > 0) {
			laudIconLayout.removeAllViews();
		}
		// laudUsers drives the avatars, while the number shown is the audio's like count; with no
		// laud users the "no laud" hint replaces the whole row.
		if (laudUsers.size() > 0) {
			noLaudHint.setVisibility(View.GONE);
			laudMoreLayout.setVisibility(View.VISIBLE);
			laudNumText.setText(audio.getLikeCount() + "人赞过");
			for (int i = 0; i < laudUsers.size(); i++) {
				// At most 5 avatars are shown. The number shown beside them is the audio's laud
				// count, not the list size.
				if (i < 5) {
					// At most 5 avatars are drawn: with 8 laud users, indexes 0 to 4 are shown and
					// the rest are skipped.
					CircleImageView icons = new CircleImageView(this);
					// Each new avatar copies the layout parameters of the avatar in the header
					// layout, so all icons share its size and margins.
					icons.setLayoutParams(laudAvatar.getLayoutParams());
					icons.setBorderColor(getResources()
							.getColor(R.color.white));
					icons.setImageResource(R.drawable.ic_public_mr_headpicture);
					if (((LaudUser) laudUsers.get(i)).getAvatar() != null
							&& ((LaudUser) laudUsers.get(i)).getAvatar()
									.length() > 0) {
						icons.setTag(((LaudUser) laudUsers.get(i))
								.getAvatar());
						imageLoader.displayImage(
								((LaudUser) laudUsers.get(i)).getAvatar(),
								icons, R.drawable.ic_public_mr_headpicture);
					}
					if (((LaudUser) laudUsers.get(i)).getLevel() > 0) {
						icons.setDrawableBottom_right(R.drawable.icon_publicuseraddv_small);
					}
					laudIconLayout.addView(icons);
				}
			}
		} else {
			// 加载没有点过赞的效果
			noLaudHint.setVisibility(View.VISIBLE);
			laudMoreLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 定位当前播放的索引
	 */
	private void findCurrentIndex() {
		// The first entry with the same voice id wins; when none matches, playIndex keeps its
		// earlier value (-1 at the start).
		if (!pagePlayList.isEmpty()) {
			for (int i = 0; i < pagePlayList.size(); i++) {
				if (pagePlayList.get(i).getVoiceId() == audio
						.getVoiceId()) {
					playIndex = i;
					break;
				}
			}
		}
	}

	/**
	 * 各种事件
	 * 
	 * @param view
	 */
	public void onClick_Event(View view) {
		switch (view.getId()) {
		case R.id.iv_audiomoreaction:
		case R.id.iv_audioplaylist: // 播放列表
			ToastUtil.show(this, "该部分还在完善中，敬请期待！");
			break;
		case R.id.btn_audioplayback: // 返回
			this.finish();
			break;
		case R.id.iv_audioplayaction: // 开始/暂停
			togglePlay();
			break;
		case R.id.iv_lastaudio: // 上一首
			playPrevious();
			break;
		case R.id.iv_afteraudio: // 下一首
			playNext();
			break;
		case R.id.iv_laudaction: // 点赞/取消
			// Login is only checked when no laud request is running. The button, list and count
			// change before the request finishes, so the page updates at once.
			if (!laudBusy && !checkLoginRequired()) {
				if (audioDetail != null) {
					if (audioDetail.getLaudState() != 0) {
						// 赞过
						laudAudio(1);
						audioDetail.setLaudState(0);
						laudButton
								.setImageResource(R.drawable.btn_audioplay_laudaudio_nolaud);
						// Every entry with the current user's id is removed, including any
						// duplicates.
						Iterator iterator = laudUsers.iterator();
						while (iterator.hasNext()) {
							LaudUser user = (LaudUser) iterator.next();
							if (user.getUserId() == AppApplication.currentUser
									.getUserId()) {
								iterator.remove();
							}
						}
						// The like count is never lowered below 0.
						if (audio.getLikeCount() >= 1) {
							audio.setLikeCount(audio.getLikeCount() - 1);
						}
					} else {
						laudAudio(0);
						audioDetail.setLaudState(1);
						laudButton
								.setImageResource(R.drawable.btn_audioplay_laudaudio_lauded);
						// The new laud user is built from the current user's id and head URL and
						// goes first, so the user's own avatar appears at the left.
						LaudUser laudUser = new LaudUser();
						laudUser.setUserId(AppApplication.currentUser
								.getUserId());
						laudUser.setAvatar(AppApplication.currentUser
								.getHeadUrl());
						laudUsers.addFirst(laudUser);
						audioDetail.setLaudState(1);
						audio.setLikeCount(audio.getLikeCount() + 1);
					}
					updateLaudUsers();
				}

			}

			break;
		case R.id.iv_authorhead: // 头像
			UserInfo user = new UserInfo();
			user.setUserId(audio.getUserId());
			user.setNickname(audio.getNickname());
			user.setHeadUrl(audio.getHeadUrl());
			if (audioDetail != null) {
				user.setFollowState(audioDetail.getFollowState());
			}
			intent = new Intent();
			intent.putExtra("user", user);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(this, UserHomePageActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_authoraction: // 添加关注
			if (!checkLoginRequired()) {
				if (audioDetail != null) {
					// followAuthor is called with 0 to follow and 1 to unfollow, and the local
					// follow state and icon flip at once.
					if (audioDetail.getFollowState() == 0) {
						followAuthor(0);
						audioDetail.setFollowState(1);
						authorActionButton
								.setImageResource(R.drawable.btn_public_followed);
					} else {
						followAuthor(1);
						audioDetail.setFollowState(0);
						authorActionButton
								.setImageResource(R.drawable.btn_public_addfollow_normal);
					}
					updateLaudUsers();
				}

			}
			break;
		case R.id.layout_laudmoreuser:
			intent = new Intent();
			intent.putExtra("audio", audio);
			intent.setClass(this, PlayAudio_LaudUserListActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_forwardaction: // 转发
			if (!checkLoginRequired()) {
				if (audioDetail != null) {
					if (audioDetail.getForwardFlag() == 0) {
						ToastUtil.show(this, "该声音不支持转发");
						break;
					}
					intent = new Intent();
					intent.putExtra("audio", audio);
					intent.setClass(this, PlayAudio_AudioForwardPublishActivity.class);
					startActivity(intent);
				}
			}

			break;
		case R.id.btn_commentaction: // 评论
			if (!checkLoginRequired()) {
				openCommentBox();
			}

			break;
		case R.id.btn_collectaction: // 收藏
			if (!checkLoginRequired()) {
				intent = new Intent();
				// The collect screen receives a one-element list holding this audio, with
				// "isAddAudio" telling it that the list is to be added.
				ArrayList<AudioItem> collectList = new ArrayList<AudioItem>();
				collectList.add(audio);
				intent.putExtra("isAddAudio", true);
				intent.putExtra("audioList", collectList);
				intent.setClass(this, CollectListActivity.class);
				startActivity(intent);

			}
			break;
		case R.id.btn_downloadaction:// 下载
			if (!checkLoginRequired()) {
				if (audioDetail != null) {
					// 判断是否已经下载
					if (audio.isDownloaded()) {
						ToastUtil.show(this, "已经下载啦！");
					} else {
						// 添加到下载
						AppApplication.downloadService.startDownloadSingleAudio(audio);
						// The audio is marked downloaded as soon as the download is queued, so a
						// second tap only shows the toast.
						audio.setDownloaded(true);
						ToastUtil.show(this, "成功添加到下载！");
					}
				}
			}
			break;
		case R.id.btn_shareaction:

			if (!checkLoginRequired() && audioDetail != null) {
				if (audioDetail.getForwardFlag() == 0) {
					ToastUtil.show(this, "该声音不支持分享");
					break;
				}
				share(false, null, false);

			}
			break;
		case R.id.iv_changecommenttype:
			switchCommentType();
			break;
		case R.id.iv_sendcomment:
			// An empty box sends nothing; the text is copied into commentText before the send
			// starts.
			if (!TextUtils.isEmpty(commentEdit.getText())) {
				commentText = commentEdit.getText().toString();
				sendComment();
			}
			break;
		default:
			break;

		}

	}

	/**
	 * 打开评论框
	 */
	private void openCommentBox() {
		commentMode = true;
		commentLayout = findViewById(R.id.audiocommentlayout);
		commentLayout.setVisibility(View.VISIBLE);

		// The watcher doubles as a marker that the box's widgets were set up, so listener and
		// record button are set up only on the first opening.
		if (commentTextWatcher == null) {
			commentTextWatcher = new CommentTextWatcher();
			commentEdit.addTextChangedListener(commentTextWatcher);
			sendButton = findViewById(R.id.iv_sendcomment);
			changeTypeButton = findViewById(R.id.iv_changecommenttype);
			recordButton = findViewById(R.id.btn_recordbutton);
			recordButton.init(this);
			// Voice comments upload against the current audio's id; loadAudioInfo retargets the
			// button when the audio changes.
			recordButton.setUploadTarget(
					AppApplication.currentUser.getUserId(),
					audio.getAudioId(), handler);
		}
	}

	/**
	 * 评论操作弹窗, as the comment screen offers it: reply to others, report another's comment,
	 * delete one's own (on a free voice, its owner deletes any).
	 *
	 * @param isReply
	 *            false：评论 true：回复
	 */
	private void showCommentDialog(final boolean isReply) {
		// position must already hold the tapped row, set by handleMessage before this call.
		final Comment comment = (Comment) comments.get(position);
		// For a reply, the comment itself records which of its replies was tapped.
		final CommentReply reply = isReply ? comment.getReplayList().get(comment.getSelectReplaySx()) : null;
		long me = AppApplication.currentUser.getUserId();
		View view = LayoutInflater.from(this).inflate(R.layout.popwin_playaudio_commentaction, null);
		final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setCanceledOnTouchOutside(true);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The dialog closes on every tap; cancel does nothing more, and the other actions
				// stop if login is required.
				if (v.getId() == R.id.btn_cancel || checkLoginRequired()) {
					return;
				}
				if (v.getId() == R.id.btn_replycomment) {
					replyComment = comment;
					replyTo = reply;
					openCommentBox();
					commentEdit.setHint("回复 " + (isReply ? reply.getFrom_user_nickname() : comment.getNickname()) + ":");
				} else if (v.getId() == R.id.btn_reportcomment) {
					intent = new Intent(AudioPlayActivity.this, ReportActivity.class);
					intent.putExtra("fromType", audio.getVoiceType() == 1 ? 5 : 1);
					intent.putExtra("exception_rel_id", (int) comment.getComment_id());
					startActivity(intent);
				} else {
					// A null reply makes the thread delete the whole comment; otherwise only that
					// reply.
					new DeleteCommentThread(AudioPlayActivity.this, comment, reply).start();
				}
			}
		};
		Button replyButton = view.findViewById(R.id.btn_replycomment);
		// Reply is offered on every comment and on every reply except one's own.
		replyButton.setVisibility(isReply && reply.getFrom_uid() == me ? View.GONE : View.VISIBLE);
		Button reportButton = view.findViewById(R.id.btn_reportcomment);
		// Report is offered only on a comment, not a reply, when its user is not the current user
		// and it is not flagged as the user's own.
		reportButton.setVisibility(!isReply && comment.getUserId() != me && comment.getIs_commenter() != 1
				? View.VISIBLE : View.GONE);
		Button deleteButton = view.findViewById(R.id.btn_deletecomment);
		// "Mine" is a reply sent by the current user, or a comment whose is_commenter flag is 1.
		boolean mine = isReply ? reply.getFrom_uid() == me : comment.getIs_commenter() == 1;
		boolean owner = audio.getVoiceType() != 1 && audio.getUserId() == me;
		// Delete is offered for one's own item, to the author of a voice whose type is not 1, and
		// for replies on one's own comment when the voice type is not 1.
		deleteButton.setVisibility(mine || owner || (isReply && audio.getVoiceType() != 1
				&& comment.getIs_commenter() == 1) ? View.VISIBLE : View.GONE);
		deleteButton.setText(isReply ? "删除" : "删除评论");
		for (View button : new View[] { view.findViewById(R.id.btn_cancel), replyButton, reportButton, deleteButton }) {
			button.setOnClickListener(listener);
		}
		dialog.show();
	}

	/** The row of the comment in the list. */
	int commentRow(Comment comment) {
		// Uses the list's equality lookup, so it gives -1 when the comment is no longer in the
		// list.
		return comments.indexOf(comment);
	}

	/**
	 * The comment as the details screen reads it.
	 */
	private static com.galvivan.entity.Comment toDetailsComment(Comment source) {
		// Copies the comment fields and rebuilds each reply as a ReplyInfo; every reply is given
		// the parent comment's id.
		com.galvivan.entity.Comment comment = new com.galvivan.entity.Comment();
		comment.setCommentId(source.getComment_id());
		comment.setUserId(source.getUserId());
		comment.setNickname(source.getNickname());
		comment.setAvatar(source.getAvatar());
		comment.setContent(source.getComment_content());
		comment.setCommentType(source.getComment_type());
		comment.setTime(source.getComment_time());
		comment.setReplyCount(source.getReplayCount());
		comment.setMine(source.getIs_commenter());
		ArrayList<ReplyInfo> replies = new ArrayList<ReplyInfo>();
		for (CommentReply item : source.getReplayList()) {
			ReplyInfo reply = new ReplyInfo();
			reply.setReplyId(item.getReply_id());
			reply.setCommentId(source.getComment_id());
			reply.setFromUserId(item.getFrom_uid());
			reply.setFromNickname(item.getFrom_user_nickname());
			reply.setToUserId(item.getTo_uid());
			reply.setToNickname(item.getTo_user_nickname());
			reply.setLastReplyId(item.getLast_reply_id());
			reply.setContent(item.getContent());
			replies.add(reply);
		}
		comment.setReplies(replies);
		return comment;
	}

	/**
	 * 检查是否需要登录
	 * 
	 * @return
	 */
	private boolean checkLoginRequired() {
		boolean s = false;
		// Login counts as missing when the app is not logged in or the current user id is 0; the
		// login screen is then opened, and the caller must stop its action when this returns true.
		if (!AppConfig.isLogin || AppApplication.currentUser.getUserId() == 0) {
			intent = new Intent();
			intent.putExtra("into_type", 1);
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			s = true;
		}
		return s;
	}

	// ///////////////////////////////////SeekBar///////////////////////////////////

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		seeking = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Progress is a percentage (set elsewhere as played time times 100 over duration), and it
		// is handed to the service only when the drag ends, not on every change.
		audioPlayService.setSeepToPlay(seekBar.getProgress());
		seeking = false;
	}

	// ///////////////////////////////////SeekBar///////////////////////////////////
	public void setFooterState(boolean visible, boolean canLoad) {
		// The footer is always removed first, so it is never added twice; with visible false it
		// stays off.
		if (footerView != null)
			listView.removeFooterView(footerView.getView());
		if (visible) {
			if (footerView == null) {
				footerView = new LoadMoreFooter(this);
				footerView.setOnRetryListener(new FooterRetryListener(this));
			}
			listView.addFooterView(footerView.getView());
			if (visible && canLoad) {
				// Even when more can load, the footer is dropped once every page is loaded:
				// loadedPage 2 with totalPages 2 removes it, loadedPage 1 with totalPages 3 shows
				// loading.
				if (loadedPage >= totalPages) {
					listView.removeFooterView(footerView.getView());
				} else {
					footerView.showLoading();
				}
			} else {

				footerView.showRetry();
			}
		}
	}

	private void loadAudioInfo(final long rfid, final long audioId,
			final long sourceId) {
		// The record button exists only after the box was opened once; it is retargeted here so
		// voice comments go to the newly loaded audio.
		if (recordButton != null) {
			recordButton.setUploadTarget(AppApplication.currentUser.getUserId(), audioId, handler);
		}
		if (progressDialog != null) {
			progressDialog.setMessage("正在获取声音信息");
		}
		// A null networkHelper (set in onDestroy) or no network sends the load to the offline
		// path, which runs a second later.
		if (networkHelper != null && NetworkUtil2.isNetworkAvailable(this)) {
			new AudioInfoLoadThread(this, rfid, audioId, sourceId).start();
		} else {
			if (handler != null) {
				handler.postDelayed(new AudioInfoOfflineRunnable(this), 1000);

			}
		}
	}

	final void loadMoreComments() {
		// A second call while a page is loading is ignored.
		if (!loadingMore) {
			loadingMore = true;
			if (networkHelper != null && NetworkUtil2.isNetworkAvailable(this)) {

				// The page counter rises before the request thread starts.
				loadedPage += 1;
				new CommentLoadThread(this).start();
			} else {
				// Without a network, the offline path runs after 2 seconds.
				handler.postDelayed(new CommentLoadOfflineRunnable(this), 2000);
			}
		}
	}

	/**
	 * 关注作者
	 */
	private synchronized void followAuthor(final int s) {
		new FollowAuthorThread(this, s).start();
	}

	/**
	 * 赞该作品
	 */
	private synchronized void laudAudio(final int s) {
		// The flag is set before the thread starts, so a quick second tap cannot send another
		// request.
		laudBusy = true;
		new LaudAudioThread(this, s).start();
	}

	/**
	 * 发表评论
	 */
	private void sendComment() {
		if (progressDialog != null) {
			progressDialog.setMessage("请稍后");
			progressDialog.show();
		}
		// After a comment's reply action the box sends a reply to it.
		if (replyComment != null) {
			// Replies go through their own thread, which uses the replyComment and replyTo fields
			// set in the action dialog.
			new ReplyCommentThread(this).start();
		} else {
			new SendCommentThread(this).start();
		}

	}

	/**
	 * 切换评论方式
	 */
	private void switchCommentType() {
		if (commentType == 1) {
			changeTypeButton
					.setImageResource(R.drawable.btn_audioplay_recordcomment);
			// The tag must be set before toggleSoftInput, which reads it as an Integer; the icon's
			// drawable id doubles as the record of the current mode.
			changeTypeButton.setTag(R.drawable.btn_audioplay_recordcomment);
			commentEdit.setVisibility(View.VISIBLE);
			recordButton.setVisibility(View.GONE);
			// commentType 1 is voice input and 0 is text; switching to text shows the box and
			// keyboard, switching to voice hides both.
			toggleSoftInput(commentEdit, true);
			commentEdit.requestFocus();
			commentType = 0;
		} else {
			changeTypeButton
					.setImageResource(R.drawable.btn_audioplay_textcomment);
			changeTypeButton.setTag(R.drawable.btn_audioplay_textcomment);
			commentEdit.setVisibility(View.GONE);
			recordButton.setVisibility(View.VISIBLE);
			toggleSoftInput(commentEdit, false);
			commentType = 1;
		}
	}

	/**
	 * 切换键盘
	 * 
	 * @param editText
	 */
	private void toggleSoftInput(View editText, boolean toggle) {
		if (inputMethodManager == null)
			inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The tag holds the drawable id set in switchCommentType; the keyboard is shown only when
		// asked to and the button shows the record icon, that is in text mode, and hidden in every
		// other case.
		int tag = (Integer) changeTypeButton.getTag();
		if (toggle && tag == R.drawable.btn_audioplay_recordcomment) {
			inputMethodManager.showSoftInput(editText, 0);
		} else {
			inputMethodManager.hideSoftInputFromWindow(
					editText.getWindowToken(), 0); // 强制隐藏键盘
		}
	}

	/**
	 * 下载标识
	 * 
	 * @return 下载缓存目录加当前系统时间
	 */
	private String createDownloadId() {
		Calendar calendar = Calendar.getInstance();
		int yy = calendar.get(Calendar.YEAR);
		int mm = calendar.get(Calendar.MONTH);
		int dd = calendar.get(Calendar.DATE);
		int hh = calendar.get(Calendar.HOUR_OF_DAY);
		int mf = calendar.get(Calendar.MINUTE);
		int ss = calendar.get(Calendar.SECOND);
		// The calendar fields are appended in order without padding or separators, after the
		// download cache folder path; Calendar.MONTH counts from 0.
		String s = String.valueOf(yy) + mm + dd + hh + mf + ss;
		return BasicUtil.downCacheDir + s;
	}

	/**
	 * 点击回退按键时触发
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// A back press in comment mode closes the box, restores the bottom bar if it exists,
			// ends any reply target and resets the hint; the key is consumed so the page stays.
			if (commentMode) {
				if (commentLayout != null) {
					commentLayout.setVisibility(View.GONE);
				}
				if (bottomLayout != null) {
					bottomLayout.setVisibility(View.VISIBLE);
				}
				commentMode = false;
				replyComment = null;
				replyTo = null;
				commentEdit.setHint("给声音添加评论");
				return true;
			} else {
				finish();
			}

		}

		// Returning false leaves other keys, and the back press after finish, to the default
		// handling.
		return false;
	}

	// 格式化时间
	private String formatTime(int millis) {

		// The value is split as seconds: 3725 gives 1 hour, 2 minutes and 5 seconds, "01:02:05";
		// below 3600 the hour is dropped, so 125 gives "02:05".
		int seconds = millis / 3600;
		int minutes = (millis / 60) % 60;
		int second = millis % 60;

		if (millis >= 3600) {
			return String.format("%02d:%02d:%02d", seconds, minutes, second);
		} else {
			return String.format("%02d:%02d", minutes, second);
		}
	}

	/**
	 * 刷新播放状态
	 */
	private void updatePlayState() {

		// 当该声音正在播放时
		if (AudioPlayService.playIngAudio != null
				&& AudioPlayService.playIngAudio.getVoiceId() == audio.getVoiceId()
				&& AudioPlayService.playType == 0) {

			// 正在播放
			if (AudioPlayService.playState == 1) {
				playButton.setImageResource(R.drawable.btn_audioplay_audioplay_stop);
				playButton.setEnabled(true);
				seekBar.setEnabled(true);
				if (AudioPlayService.allDuration != 0) {
					// The state is drawn only for this voice with playType 0. Progress is a
					// percentage of the service's total: 30 of 120 gives 25. A total of 0 leaves
					// the bar alone, which avoids dividing by zero.
					int progress = (AudioPlayService.playedAudioTime * 100 / AudioPlayService.allDuration);
					seekBar.setProgress(progress);
				}

			} else if (AudioPlayService.playState == 0) {// 正在缓冲
				playButton
						.setImageResource(R.drawable.audiolist_playaudi_wait_big);
				playButton.setEnabled(false);
				if (rotateAnimation != null) {
					playButton.startAnimation(rotateAnimation);
				}
			} else {
				playButton.setEnabled(true);
				playButton
						.setImageResource(R.drawable.btn_audioplay_audioplay_play);
				if (AudioPlayService.allDuration != 0) {
					seekBar.setProgress((AudioPlayService.playedAudioTime * 100 / AudioPlayService.allDuration));
				}
			}

		} else {
			// When this voice is not the one playing, the bar and time are reset and the total
			// comes from the audio's own duration, or "00:00" when that is not positive.
			playedTimeText.setText("00:00");
			if (audio.getDuration() > 0) {
				totalTimeText.setText(formatTime((int) audio.getDuration()));
			} else {
				totalTimeText.setText("00:00");
			}
			seekBar.setProgress(0);
			seekBar.setSecondaryProgress(0);
			playButton.setImageResource(R.drawable.btn_audioplay_audioplay_play);
			seekBar.setEnabled(false);
		}
	}

	/**
	 * 分享功能
	 */
	private void share(boolean silent, String platform, boolean captureView) {
		OnekeyShare oks = new OnekeyShare();
		oks.addHiddenPlatform("WechatFavorite");

		StringBuffer sb = new StringBuffer();
		// Descriptions over 60 characters are cut to 60 and "..." is added before the link.
		if (audio.getDescription() != null
				&& audio.getDescription().length() > 60) {
			sb.append(audio.getDescription().substring(0, 60));
			sb.append("...");
		} else {
			sb.append(audio.getDescription());
		}
		sb.append("\"").append("  >>  ")
				.append("http://www.voiceapp.example/voice/voice_share/"+audio.getAudioId());
		oks.setText(sb.toString());

		String imageUrl = null;
		int imageType; // 0代表网络图片，1代表sd卡图片
		// The first picture's path is shared when it has one; the placeholder from showPictures
		// has no path, so a local logo file is used instead.
		if (!pictures.isEmpty() && ((Picture) pictures.get(0)).getPath() != null
				&& ((Picture) pictures.get(0)).getPath().length() > 0) {
			oks.setImageUrl(((Picture) pictures.get(0)).getPath());
			imageUrl = ((Picture) pictures.get(0)).getPath();
			imageType = 0;
		} else {
			oks.setImagePath(sdcardDir.getPath() + "/com.clickku/logo.png");
			imageUrl = sdcardDir.getPath() + "/com.clickku/logo.png";
			imageType = 1;
		}
		if (platform != null) {
			oks.setPlatform(platform);
		}

		oks.show(AudioPlayActivity.this);
	}

	@Override
	public void onResume() {
		updatePlayState();
		// A different user since onCreate means per-user state (lauds, follows, own comments) is
		// stale, so the page reopens itself with the same audio, list and orderPlay and closes.
		if (currentUserId != AppApplication.currentUser.getUserId()) {
			Intent intent = new Intent();
			intent.setClass(AudioPlayActivity.this, AudioPlayActivity.class);
			intent.putExtra("audio", audio);
			intent.putExtra("playList", pagePlayList);
			intent.putExtra("orderPlay", orderPlay);
			startActivity(intent);
			finish();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Back from a comment's details, whose replies may have changed: the comments load again.
		if (requestCode == MSG_MORE_REPLIES) {
			// The comments are cleared and paging starts over from the first page; loadingMore is
			// cleared first so loadMoreComments is not skipped.
			comments.clear();
			commentAdapter.notifyDataSetChanged();
			loadedPage = 0;
			loadingMore = false;
			loadMoreComments();
		}
	}

	@Override
	protected void onDestroy() {
		// Nulling the helper makes later loadAudioInfo and loadMoreComments calls take their
		// offline path.
		networkHelper = null;
		// A failure while unregistering is ignored, so the rest of the cleanup still runs.
		try {
			if (playStateReceiver != null) {
				unregisterReceiver(playStateReceiver);
			}
			EventBus.getDefault().unregister(this);
		} catch (Exception e) {
		}

		if (pictureFlipper != null) {
			pictureFlipper.destroyDrawingCache();
		}
		if (imageLoader != null) {
			imageLoader.clearMemoryCache();
		}
		super.onDestroy();
	}

	/**
	 * Scroll events on the comment list go to this listener, which is given the activity.
	 */
	AbsListView.OnScrollListener scrollListener = new CommentScrollListener(this);

	/**
	 * Read once when the activity is built; share uses it to build the local logo path.
	 */
	private File sdcardDir = Environment.getExternalStorageDirectory();

	/**
	 * 接收播放状态信息
	 */
	public class PlayStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int playPosition = intent.getIntExtra("playPosition", 0); // 得到播放的当前时间
			int secondProgress = intent.getIntExtra("currentProgress", 0); // 缓存进度
			int sumTime = intent.getIntExtra("total", 0); // 当前播放的总时间
			// The page reacts to progress only when the service's current audio is this voice with
			// playType 0.
			boolean isPlaying = AudioPlayService.playIngAudio != null
					&& AudioPlayService.playIngAudio.getVoiceId() == audio
							.getVoiceId() && AudioPlayService.playType == 0;
			// 更新播放进度
			if (sumTime != 0 && playPosition != 0 && !seeking) {
				// Position and total are in milliseconds: 45000 of 180000 gives progress 25 and
				// shows "00:45". A zero position or total, or a drag in progress, leaves the bar
				// alone.
				int progress = (playPosition * 100) / sumTime;
				if (isPlaying) {
					if (AudioPlayService.playState == 1) {
						AudioPlayActivity.this.seekBar.setProgress(progress);
						playedTimeText
								.setText(formatTime(playPosition / 1000) + "");
					}

				}
			}

			// 更新缓冲进度
			if (seekBar != null && secondProgress != 0) {
				if (AudioPlayService.playIngAudio != null
						&& AudioPlayService.playIngAudio.getVoiceId() == audio
								.getVoiceId()
						&& AudioPlayService.playType == 0) {
					AudioPlayActivity.this.seekBar
							.setSecondaryProgress(secondProgress);
				}
			}

			// 是否要开始或者是失败啊，就更新一下按钮

			String playState = intent.getStringExtra("playState");
			// playType comes from the broadcast itself, while isPlaying uses the service's static
			// playType; the error branch needs the broadcast's value to be 0.
			int playType = intent.getIntExtra("playType", -1);
			// 播放器状态，播放类型相同的话
			if (playState != null && isPlaying) {
				if (AudioPlayService.playIngAudio != null
						&& playState.equals("start")
						&& AudioPlayService.playIngAudio.getVoiceId() == audio
								.getVoiceId()
						&& AudioPlayService.playType == 0) {
					playButton.clearAnimation();
					playButton.setEnabled(true);
					seekBar.setEnabled(true);
					playButton
							.setImageResource(R.drawable.btn_audioplay_audioplay_stop);
				} else if (playState.equals("error") && playType == 0) {
					String errorMessage = intent.getStringExtra("cause");
					if (errorMessage!=null&& errorMessage.length() > 0) {
						ToastUtil.show(AudioPlayActivity.this, errorMessage);
					}

					seekBar.setEnabled(false);
					playButton.setEnabled(true);
					playButton.clearAnimation();
					playButton
							.setImageResource(R.drawable.btn_audioplay_audioplay_play);
				} else if (playState.equals("buffering")) {
					playButton
							.setImageResource(R.drawable.audiolist_playaudi_wait_big);
					playButton.startAnimation(rotateAnimation);
					playButton.setEnabled(false);
				} else if (playState.equals("over")) {
					playButton
							.setImageResource(R.drawable.btn_audioplay_audioplay_play);
					playButton.clearAnimation();
					seekBar.setProgress(0);
					seekBar.setEnabled(false);
					playButton.setEnabled(true);
					playedTimeText.setText("00:00");

				}

			} else if (playState != null) {
				// For a voice that is not current, only an "over" for this voice's rf_id resets
				// the page; other states belong to other audio.
				int playRfid = intent.getIntExtra("rf_id", 0);
				// 播放结束
				if (playState.equals("over") && playType == 0
						&& playRfid == audio.getVoiceId()) {
					playButton
							.setImageResource(R.drawable.btn_audioplay_audioplay_play);
					playButton.clearAnimation();
					seekBar.setProgress(0);
					seekBar.setEnabled(false);
					playButton.setEnabled(true);
					playedTimeText.setText("00:00");
				}

			}
			// Any broadcast of type 1 puts the play button back to its idle state, whatever the
			// other fields say.
			if (playType == 1) {
				playButton.setEnabled(true);
				playButton.clearAnimation();
				playButton.setImageResource(R.drawable.btn_audioplay_audioplay_play);
			}

		}
	}

	/**
	 * 评论框改变监听
	 * 
	 */
	private class CommentTextWatcher implements TextWatcher {
		/**
		 * Saved in onTextChanged and read in afterTextChanged, which always runs after it for the
		 * same edit.
		 */
		private CharSequence lastText;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			lastText = s;

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			// The send icon shows as active only while the box holds text.
			if (lastText.length() > 0) {
				sendButton
						.setImageResource(R.drawable.btn_audioplay_sendcomment_normal);
			} else {
				sendButton
						.setImageResource(R.drawable.btn_audioplay_sendcomment_unenble);
			}

		}

	}

	/**
	 * pdf图片点击的事件
	 * 
	 * 
	 */
	class PictureClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Placeholder images carry no tag, so their path is null; the viewer also gets the
			// flipper's current index and the whole pictures list.
			final String path = (String) v.getTag();

			/* 启动图片浏览器 */
			intent = new Intent();
			intent.putExtra("onclickPicPath", path);
			intent.putExtra("onclickPos", pictureFlipper.getDisplayedChild());
			intent.setClass(AudioPlayActivity.this, LookPictureActivity.class);
			intent.putExtra("picList", pictures);
			startActivity(intent);
			AudioPlayActivity.this.overridePendingTransition(
					R.anim.zoom_enter, R.anim.zoom_exit);
		}
	}

	/**
	 * 话题标签点击事件
	 */
	class TopicTagClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The tag holds the full topic text, not the shortened label shown on the button.
			String tagText = (String) v.getTag();
			intent = new Intent();
			Notice topicInfo = new Notice();
			topicInfo.setTopicName(tagText);
			intent.putExtra("topicList", topicInfo);
			intent.setClass(AudioPlayActivity.this, TopicDetailsActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 圈子标签点击事件
	 */
	class CircleTagClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The tag is the circle object set when the button was built, handed as is to the
			// group screen.
			GroupInfo circleInfo = (GroupInfo) v.getTag();
			intent = new Intent();
			intent.putExtra("group", circleInfo);
			intent.setClass(AudioPlayActivity.this, GroupDetailsActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * The play service reports every change of its state on the event bus; the page follows it.
	 */
	public void onEventMainThread(AudioUpdateEvent event) {
		// EventBus calls this method on the main thread because of its name; any spin is cleared
		// before the button is redrawn.
		playButton.clearAnimation();
		updatePlayState();
	}

	/**
	 * Callers send the audio as an AudioItem or as an Audio; the page works on an AudioItem.
	 */
	private static AudioItem toAudioItem(Object item) {
		// Null and AudioItem pass through unchanged; anything else is cast to Audio, so any other
		// type fails with a ClassCastException.
		if (item == null || item instanceof AudioItem) {
			return (AudioItem) item;
		}
		// Only the fields listed below are copied into the new AudioItem; the rest keep their
		// defaults.
		Audio source = (Audio) item;
		AudioItem audio = new AudioItem();
		audio.setVoiceId(source.getVoiceId());
		audio.setVoiceName(source.getVoiceName());
		audio.setVoiceDesc(source.getVoiceDesc());
		audio.setVoicePath(source.getVoicePath());
		audio.setVoiceLength(source.getVoiceLength());
		audio.setVoiceType(source.getVoiceType());
		audio.setVoicePic(source.getAudioImage());
		audio.setUserId(source.getUserId());
		audio.setNickname(source.getNickname());
		audio.setAvatar(source.getAvatar());
		audio.setLevel(source.getLevel());
		audio.setPlayCount(source.getPlayCount());
		audio.setLikeCount(source.getLikeCount());
		audio.setCommentCount(source.getCommentCount());
		audio.setForwardCount(source.getForwardCount());
		audio.setReleaseTime(source.getReleaseTime());
		audio.setAlbumId(source.getAlbumId());
		return audio;
	}
}
