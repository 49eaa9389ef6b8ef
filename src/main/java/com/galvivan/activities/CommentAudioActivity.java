/*
 * Shows the comment thread for one audio item: a header with its picture, name, abstract and a
 * count label, then a paged list of hot and latest comments with their replies, and an input bar
 * that takes text or a recorded voice clip. Each list, comment, reply or delete request goes out
 * through SocketManager as a built request object. Its success callback passes the raw MsgCmdVo to
 * onEventMainThread(MsgCmdVo), which parses it by message type and posts a numbered Message to the
 * handler. onHandlerMessage then edits the shared comments list, the counters and the label. Voice
 * comments are first uploaded over HTTP by ApiRequestClient, and requestSucceedResult turns the
 * returned path into the comment request. The selected row, reply mode and top-level flag set by
 * handler messages 157 and 277 are read later by the dialog buttons and by sendComment.
 */
package com.galvivan.activities;

import Jjd.messagePush.vo.voice.req.CommentListReq;
import Jjd.messagePush.vo.voice.req.CommentVoiceReq;
import Jjd.messagePush.vo.voice.req.DeleteCommentVoiceReq;
import Jjd.messagePush.vo.voice.req.DeleteReplyReq;
import Jjd.messagePush.vo.voice.req.ReplyCommentReq;
import Jjd.messagePush.vo.voice.resp.CommentListResp;
import Jjd.messagePush.vo.voice.resp.CommentVoiceResp;
import Jjd.messagePush.vo.voice.resp.DeleteCommentVoiceResp;
import Jjd.messagePush.vo.voice.resp.DeleteReplyResp;
import Jjd.messagePush.vo.voice.resp.ReplyCommentResp;

import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import de.greenrobot.event.EventBus;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.AudioUpdateEvent;
import com.galvivan.entity.Comment;
import com.galvivan.entity.ReplyInfo;
import com.galvivan.adapter.AudioCommentListAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.FaceRelativeLayout;
import com.galvivan.customview.PullToRefreshLayout;
import com.galvivan.customview.PullableListView;
import com.galvivan.customview.RecordCustomButton;
import com.galvivan.customview.dialog.LoadingDialog;
import com.galvivan.fragment.MainPage_TrendsFragment;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.service.AudioPlayService;
import com.galvivan.util.ApiRequestClient;
import com.galvivan.util.AppConfig;
import com.galvivan.util.FileUtil;
import com.galvivan.util.HttpError;
import com.galvivan.util.StringUtils;
import com.galvivan.util.TimeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CommentAudioActivity extends LoadingBaseActivity implements
		ApiRequestClient.RequestCallback2 {

	/**
	 * Rows the adapter shows. On page 1 it is rebuilt as the hot comments, a separator Comment
	 * with id 0, then the server's latest comments; later pages append. It is only edited in place
	 * and never reassigned, with notifyDataSetChanged after each change.
	 */
	private LinkedList<Comment> comments = new LinkedList<Comment>();
	/**
	 * Latest comments from the most recent list response. A non-200 response sets it to null, and
	 * message 0 then shows the empty view.
	 */
	private List<Comment> serverComments;
	private AudioCommentListAdapter adapter;

	private RecordCustomButton recordButton;
	private ApiRequestClient uploadManager;

	private View headerView;
	private ImageView pictureImage;
	private TextView nameText;
	private TextView abstractText;
	private TextView commentCountText;
	private EditText commentInput;
	private ImageView sendButton;
	private ImageView typeSwitchButton;
	private LoadingDialog loadingDialog;
	private Dialog actionDialog;
	private Dialog popupDialog;
	private PullToRefreshLayout refreshLayout;
	private PullableListView commentList;
	// 布局
	private FrameLayout stateContainer;
	private RelativeLayout rootLayout;
	// 数据相关
	private AudioItem audio;
	/**
	 * Server total from the list response. It is adjusted locally on add and delete so the latest
	 * label stays current without a reload.
	 */
	private long totalCount;
	/**
	 * Page limit from the server: onLoadMore advances only while page < pageCount, so with
	 * pageCount 3 nothing loads once page is 3.
	 */
	private long pageCount;
	/**
	 * 1-based page number; loadData clears the list only when this is 1.
	 */
	private int page = 1;
	/**
	 * Sent back to the caller under "count" when the back button is pressed; it stays -1 until the
	 * first list response is handled.
	 */
	private long commentCount = -1;
	/**
	 * Number of hot comments shown in the hot label. A deletion that removed two rows lowers it,
	 * and the label is hidden once it reaches 0.
	 */
	private int hotCount = 0;
	/**
	 * Echoed to the server on each list request; pull-down refresh and a return from the detail
	 * screen reset it to 0.
	 */
	private long lastReqTime;
	// 点击状态
	private int selectedIndex = -1;
	// 输入模式
	private int inputMode = 0; // 0：text 1:record
	/**
	 * Also chooses which user and reply id sendComment passes to replyToComment, and which
	 * fromType the report screen gets.
	 */
	private int replyMode; // 回复类型（0：回复评论 1：回复回复）
	/**
	 * Set when loadData inserts a hot section; a newly posted comment then goes just below the hot
	 * rows instead of at the very top.
	 */
	private boolean hasHotComments; // 是否包含热门评论
	private boolean canSend; // 评论内容长度是否有效
	/**
	 * Chooses between deleteComment and deleteReply for the delete button, and whose nickname
	 * prepareReply puts in the hint.
	 */
	private boolean isTopLevel = true; // 是否是顶层评论
	/**
	 * While false, toggleInputMode refuses to switch to record mode. The reply button sets it
	 * false and a successful reply (message 777) sets it true again.
	 */
	private boolean textCommentAllowed = true; // 是否能使用语音评论输入
	private LinkedList<Comment> hotComments;
	private FaceRelativeLayout faceLayout;

	/**
	 * commentType and pendingContent hold the last comment request, because the response carries
	 * only the new id; they are used to build the local Comment.
	 */
	private int commentType;
	private String pendingContent;
	/**
	 * replyContent, replyToName and replyToUserId hold the last reply request so the ReplyInfo
	 * built from the response can show the text and target.
	 */
	private String replyContent;
	private String replyToName;
	private long replyToUserId;
	/**
	 * File key of the last voice upload. It names the file in the upload maps and is also the JSON
	 * key read back in requestSucceedResult.
	 */
	private String uploadedUrl;
	/**
	 * Clip length in whole seconds, clamped to 1..60, sent with the voice comment and stored on
	 * the local Comment.
	 */
	private int commentDuration;
	private View emptyView;
	private View loadingView;
	/**
	 * Full-size, centered params used for every view placed in stateContainer (loading and empty
	 * views).
	 */
	private RelativeLayout.LayoutParams centerLayoutParams;

	/**
	 * Applies each result to the UI on the handler's thread. Any message first closes the loading
	 * dialog, so the dialogs opened by send and reply close whatever the outcome. 0 follows a list
	 * response, 77 a posted comment, 1 shows an error text, 55 and 56 remove a comment or reply
	 * locally, and 777 adds a reply. 157, 227 and 277 each carry a row index as an Integer.
	 */
	@Override
	protected void onHandlerMessage(Message msg) {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		switch (msg.what) {
		case 0:
			bindAudioHeader();
			stateContainer.removeAllViews();
			commentCountText.setVisibility(View.VISIBLE);
			// With hot comments, the label shows their count and the empty view is not added, even
			// if serverComments is empty.
			if (hotComments != null && hotComments.size() > 0) {
				hotCount = hotComments.size();
				commentCountText.setText("热门评论(" + hotComments.size() + ")");
				if (adapter != null) {
					adapter.setCommentCount(totalCount);
				}
			} else {
				// Without hot comments, the latest label is written unless the label still reads
				// hot. In that case it is overwritten only on page 1, so loading later pages of a
				// list that began with hot comments keeps the hot label.
				if (!commentCountText.getText().toString().contains("热门评论")) {
					commentCountText.setText("最新评论(" + totalCount + ")");
				}
				else {
					if (page == 1) {
						commentCountText.setText("最新评论(" + totalCount + ")");
					}
				}
				// Both a failed response (null) and a response with no comments show the empty
				// view.
				if (serverComments == null) {
					stateContainer.addView(emptyView, centerLayoutParams);
				} else if (serverComments.isEmpty()) {
					stateContainer.addView(emptyView, centerLayoutParams);
				}
			}
			// commentCount is synced before loadData merges the newly parsed rows into the list.
			commentCount = totalCount;
			loadData();
			break;
		// 成功发表评论
		case 77:
			// Static flag read outside this screen; it is set so the trends page knows a comment
			// was added.
			MainPage_TrendsFragment.GLOBE_REFRESH_FOLLOW = true;
			ToastUtil.showToast(this, "评论发表成功");
			commentInput.setText("");
			audio.setCommentCount(audio.getCommentCount() + 1);
			Comment c = (Comment) msg.obj;
			c.setNewFlag(1);
			// Inserts after the first row whose hot flag is not 1. Example: hot rows at 0 and 1
			// and the separator at 2 place the new comment at index 3, at the top of the latest
			// section.
			if (hasHotComments) {
				for (int i = 0; i < comments.size(); i++) {
					if (comments.get(i).getHotFlag() != 1) {
						comments.add(i + 1, c);
						break;
					}
				}
				// The adapter's count comes from the audio item's count, which was raised above,
				// cast to int.
				adapter.setCommentCount((int) audio.getCommentCount());
			} else {
				comments.addFirst(c);
			}
			totalCount++;
			if (!commentCountText.getText().toString().contains("热门评论")) {
				commentCountText.setText("最新评论(" + totalCount + ")");
			}
			commentCount = totalCount;
			stateContainer.removeAllViews();
			adapter.notifyDataSetChanged();
			break;
		// 发表失败提示
		case 1:
			ToastUtil.showToast(this, (String) msg.obj);
			break;
		// 删除评论
		case 55:
			// The boxed Long posted by deleteComment. This runs before the server's delete
			// response is handled.
			long s1 = (Long) msg.obj;
			int size1 = 0;
			// Every row with that id is removed, so a comment shown both in the hot section and in
			// the latest list disappears from both; size1 counts the rows removed.
			for (Iterator<Comment> itr = comments.iterator(); itr.hasNext();) {
				Comment temp = itr.next();
				if (temp.getCommentId() == s1) {
					itr.remove();
					size1++;
				}
			}
			// Both counts stop at 0 rather than going negative.
			if (audio.getCommentCount() > 0) {
				audio.setCommentCount(audio.getCommentCount() - 1);
			}
			if (totalCount > 0) {
				totalCount--;
			}
			// Which count changes follows the label in use. Under the latest label, the remaining
			// total is shown. Under the hot label, only the shown hot count drops, and the label is
			// hidden at 0.
			if (comments != null
					&& !commentCountText.getText().toString()
							.contains("热门评论")) {
				commentCountText.setText("最新评论 (" + totalCount + ")");
				commentCount = totalCount;
			} else {
				// 删除的评论同时在热门列表中
				if (size1 == 2) {
					hotCount--;
					if (hotCount <= 0) {
						commentCountText.setVisibility(View.GONE);
					} else {
						commentCountText.setText("热门评论(" + hotCount + ")");
					}
				}
			}
			if (adapter != null) {
				adapter.setCommentCount((int) audio.getCommentCount());
				adapter.notifyDataSetChanged();
			}
			// Removing the last row brings back the empty view.
			if (comments.size() == 0) {
				stateContainer.addView(emptyView, centerLayoutParams);
			}
			break;
		// 删除评论回复
		case 56:
			// The boxed reply id posted by deleteReply.
			long s2 = (Long) msg.obj;
			if (comments == null) {
				break;
			}
			// Precondition: selectedIndex and the selected row's replyIndex point at existing
			// entries, as set when the reply dialog was opened. The null checks do not guard the
			// index range.
			if (comments.get(selectedIndex) == null) {
				break;
			}
			if (comments.get(selectedIndex).getReplies() == null) {
				break;
			}
			if (comments.get(selectedIndex).getReplies()
					.get(comments.get(selectedIndex).getReplyIndex()) == null) {
				break;
			}
			// Every row sharing the selected comment's id is updated, so hot and latest copies
			// both lose the reply. The reply count drops only if it is positive, and replyIndex
			// goes back to 0.
			for (int i = 0; i < comments.size(); i++) {
				if (comments.get(selectedIndex).getCommentId() == comments.get(i).getCommentId()) {
					List<ReplyInfo> temp3 = comments.get(i).getReplies();
					for (Iterator<ReplyInfo> itr = temp3.iterator(); itr
							.hasNext();) {
						ReplyInfo temp = itr.next();
						if (temp.getReplyId() == s2) {
							itr.remove();
							break;
						}
					}
					comments.get(i).setReplies(temp3);
					if (comments.get(i).getReplyCount() > 0) {
						comments.get(i).setReplyCount(comments.get(i).getReplyCount() - 1);
						comments.get(i).setReplyIndex(0);
					}
				}
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			break;
		// 成功响应发表评论回复
		case 777:
			// selectedIndex -1 means no row was chosen, so there is nothing to attach the reply
			// to.
			ReplyInfo replyInfo = (ReplyInfo) msg.obj;
			if (replyInfo == null || selectedIndex == -1) {
				break;
			}
			// Resets the bar to plain comment mode: 140-character limit, the default hint and the
			// disabled send icon. sendComment reads this hint to treat the next send as a new
			// comment rather than a reply.
			stateContainer.removeAllViews();
			textCommentAllowed = true;
			faceLayout.setlength(140);
			commentInput.setText("");
			commentInput.setHint("给声音添加评论");
			sendButton
					.setImageResource(R.drawable.btn_audioplay_sendcomment_unenble);
			// When the selected comment already shows 3 or more replies, the detail screen opens
			// instead of appending here. Its request code 227 makes onActivityResult reload page
			// 1.
			if (comments.get(selectedIndex).getReplies() != null
					&& comments.get(selectedIndex).getReplies().size() >= 3) {
				Intent comment_detail = new Intent(CommentAudioActivity.this,
						CommentDetailsActivity.class);
				comment_detail
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				comment_detail.putExtra("audio", audio);
				comment_detail.putExtra("comment", comments.get(selectedIndex));
				startActivityForResult(comment_detail, 227);
			} else {
				// Appends the reply to every row with the same comment id, creating the reply list
				// if it is null, and raises each row's reply count by one.
				for (int i = 0; i < comments.size(); i++) {
					if (comments.get(selectedIndex).getCommentId() == comments.get(i).getCommentId()) {
						comments.get(i).setReplyCount(comments.get(i).getReplyCount() + 1);
						if (comments.get(i).getReplies() != null) {
							List<ReplyInfo> temp = comments.get(i).getReplies();
							temp.add(replyInfo);
							comments.get(i).setReplies(temp);
						} else {
							List<ReplyInfo> temp = new ArrayList<ReplyInfo>();
							temp.add(replyInfo);
							comments.get(i).setReplies(temp);
						}
					}
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			break;
		// Action dialog for a top-level comment. showCommentDialog sets selectedIndex itself.
		case 157:
			int select1 = (Integer) msg.obj;
			isTopLevel = true;
			replyMode = 0;
			actionDialog = showCommentDialog(select1, true);
			break;
		// Opens the detail screen for that row. Request code 227 triggers a full reload when it
		// returns.
		case 227:
			int select3 = (Integer) msg.obj;
			Intent commentDetailIntent = new Intent(CommentAudioActivity.this,
					CommentDetailsActivity.class);
			commentDetailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			commentDetailIntent.putExtra("audio", audio);
			commentDetailIntent.putExtra("comment", comments.get(select3));
			startActivityForResult(commentDetailIntent, 227);
			break;
		// Action dialog for a reply inside a row. The reply chosen is the row's replyIndex.
		case 277:
			selectedIndex = (Integer) msg.obj;
			isTopLevel = false;
			replyMode = 1;
			actionDialog = showCommentDialog(selectedIndex, false);
			break;
		default:
			break;
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_comment_audio;
	}

	/**
	 * Runs before the views are bound. It reads the required "audio" extra (the extras bundle must
	 * be present) and registers for EventBus events, which onDestroy unregisters. The upload
	 * client reports back to this activity through the RequestCallback2 methods below.
	 */
	@Override
	protected void initHandler() {
		super.initHandler();
		centerLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		centerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,
				RelativeLayout.CENTER_IN_PARENT);
		audio = (AudioItem) getIntent().getExtras().getSerializable("audio");
		EventBus.getDefault().register(this);
		loadingDialog = new LoadingDialog(this);
		uploadManager = new ApiRequestClient(this);
	}

	@Override
	public void initViews() {
		((Button) findViewById(R.id.btn_back)).setOnClickListener(this);
		// The state container shows the loading view until the first list response. emptyView is
		// created once and reused.
		stateContainer = findViewById(R.id.fl_network_state);
		emptyView = createErrorView();
		showEmptyView();
		loadingView = createLoadingView();
		stateContainer.addView(loadingView, centerLayoutParams);
		commentInput = findViewById(R.id.ed_commenttext);
		commentInput.setHint("给声音添加评论");
		faceLayout = findViewById(R.id.FaceRelativeLayout);
		sendButton = findViewById(R.id.iv_sendcomment);
		typeSwitchButton = findViewById(R.id.iv_changecommenttype);
		recordButton = findViewById(R.id.btn_recordbutton);
		((LinearLayout) findViewById(R.id.ll_face_select))
				.setVisibility(View.GONE);
		rootLayout = findViewById(R.id.rl_all);
		refreshLayout = findViewById(R.id.refresh_view);
		// commentList must be found before bindAudioHeader runs, because the header is added to
		// it.
		commentList = findViewById(R.id.trendsFollowList);
		// 绑定头部
		bindAudioHeader();
		// 隐藏键盘
		showKeyboard(false);
	}

	@Override
	public void initData() {
		requestCommentList();
	}

	/**
	 * Merges the latest parsed rows into comments and refreshes the list. Message 0 calls it after
	 * each list response.
	 */
	@Override
	public void loadData() {
		if (page == 1) {
			hasHotComments = false;
			comments.clear();
		}
		// Hot comments are moved into the list followed by a separator with id 0. hotComments is
		// then cleared so later pages do not add them again.
		if (hotComments != null && hotComments.size() > 0) {
			comments.addAll(hotComments);
			Comment separate = new Comment();
			separate.setCommentId(0L);
			comments.add(separate);
			hasHotComments = true;
			hotComments.clear();
		}
		if (serverComments != null) {
			comments.addAll(serverComments);
		}
		// 列表为空时取消下拉
		updateCancelPullDown();
		// listview刷新
		commentList.updatePageState(page, (int) pageCount);
		// The adapter is created on the first load with the handler; later loads only notify it.
		if (adapter == null) {
			adapter = new AudioCommentListAdapter(comments,
					CommentAudioActivity.this, handler);
			commentList.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		// Ends the pull or load-more gesture that may have started this load.
		refreshLayout.finishRefresh(0);
	}

	/**
	 * 列表为空时取消下拉
	 */
	private void updateCancelPullDown() {
		// Pull-down is disabled while the list is empty.
		if (comments == null || comments.isEmpty()) {
			commentList.setCancelPullDown(true);
		} else {
			commentList.setCancelPullDown(false);
		}
	}

	@Override
	public void initListeners() {
		refreshLayout
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
						// A refresh restarts from page 1 with lastReqTime 0, so loadData clears
						// the list.
						lastReqTime = 0;
						page = 1;
						initData();
					}

					@Override
					public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
						// Load-more does nothing on an empty list or on the last page; otherwise
						// it raises page and requests it.
						if (comments == null || comments.isEmpty()) {
							return;
						}
						if (page < pageCount) {
							page++;
							initData();
						}
					}
				});
		commentInput.addTextChangedListener(new TextWatcher() {
			private CharSequence text;

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				this.text = arg0;
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// text holds the value captured in onTextChanged. Send is enabled only for 1 to
				// 140 characters, and onClick reads canSend before sending.
				if (text.length() > 0 && text.length() <= 140) {
					canSend = true;
					sendButton
							.setImageResource(R.drawable.btn_audioplay_sendcomment_normal);
				} else {
					canSend = false;
					sendButton
							.setImageResource(R.drawable.btn_audioplay_sendcomment_unenble);
				}
			}
		});
		// 软键盘监听（键盘弹出时隐藏状态布局）
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new KeyboardLayoutListener());

		sendButton.setOnClickListener(this);
		pictureImage.setOnClickListener(this);
		typeSwitchButton.setOnClickListener(this);
		recordButton.setOnClickListener(this);
		recordButton
				.setViewAndApp(findViewById(R.id.RelativeLayout01));
		recordButton.setTextFlag(false);
		// When a recording finishes, the keyboard and face panel are hidden and the clip is
		// uploaded as file type 1.
		recordButton.setOnupLoading(new RecordCustomButton.UploadListener() {
			@Override
			public void onUpLoading(String videoUrl, long audioLength) {
				showKeyboard(false);
				faceLayout.hideFaceView();
				uploadVoiceComment(videoUrl, audioLength, 1);
			}
		});

	}

	/**
	 * 切换评论类型
	 */
	private void toggleInputMode() {
		// inputMode 1 (record) switches back to text input and raises the keyboard. Otherwise it
		// switches to the record button, but only when textCommentAllowed is true.
		if (inputMode == 1) {
			typeSwitchButton
					.setImageResource(R.drawable.btn_audioplay_recordcomment);
			faceLayout.hideFaceView();
			commentInput.setVisibility(View.VISIBLE);
			recordButton.setVisibility(View.GONE);
			inputMode = 0;
			showKeyboard(true);
		} else {
			if (textCommentAllowed) {
				typeSwitchButton
						.setImageResource(R.drawable.btn_audioplay_textcomment);
				typeSwitchButton
						.setTag(R.drawable.btn_audioplay_recordcomment);
				faceLayout.hideFaceView();
				commentInput.setVisibility(View.GONE);
				recordButton.setVisibility(View.VISIBLE);
				inputMode = 1;
				showKeyboard(false);
			} else {
				ToastUtil.showToast(this, "不支持语音回复！");
			}
		}
	}

	/**
	 * 键盘状态判断
	 */
	public class KeyboardLayoutListener implements
			ViewTreeObserver.OnGlobalLayoutListener {
		/**
		 * A gap of more than 100 px between the root view and the layout is taken as the keyboard
		 * being open. Example: 1920 vs 1200 gives 720, so the state container is hidden. This
		 * happens only while the list is empty, so the empty view does not sit over the input.
		 */
		@Override
		public void onGlobalLayout() {
			if (rootLayout.getRootView().getHeight() - rootLayout.getHeight() > 100) {
				if (comments.size() == 0) {
					stateContainer.setVisibility(View.GONE);
				}
			} else {
				if (comments.size() == 0) {
					stateContainer.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * 显示键盘
	 * 
	 * @param flag
	 *            true：显示 false：隐藏
	 */
	private void showKeyboard(boolean flag) {
		// Showing the keyboard needs the input focused first. The show call then runs 200 ms later
		// on the Timer's thread. Hiding happens at once.
		final InputMethodManager inputMethodManager = (InputMethodManager) CommentAudioActivity.this
				.getSystemService(INPUT_METHOD_SERVICE);
		if (flag) {
			commentInput.setFocusable(true);
			commentInput.setFocusableInTouchMode(true);
			commentInput.requestFocus();
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					inputMethodManager.showSoftInput(commentInput, 0);
				}
			}, 200);
		} else {
			inputMethodManager.hideSoftInputFromWindow(
					commentInput.getWindowToken(), 0);
		}
	}

	/**
	 * 绑定头部（声音）
	 */
	private void bindAudioHeader() {
		// The header is inflated and added to the list once. Later calls only rebind text and
		// picture.
		if (headerView == null) {
			headerView = LayoutInflater.from(this).inflate(
					R.layout.activity_commentaudio_main, null);
			abstractText = (TextView) headerView
					.findViewById(R.id.tv_audio_abstract);
			nameText = headerView.findViewById(R.id.tv_audio_name);
			pictureImage = (ImageView) headerView
					.findViewById(R.id.iv_audio_picture);
			commentCountText = (TextView) headerView
					.findViewById(R.id.tv_commentcount);
			commentList.addHeaderView(headerView);
		}
		// Without an item or an abstract the header text and label are left as they are.
		if (audio == null || audio.getVoiceAbstract() == null) {
			return;
		}

		// The latest label is written only while the label is not showing the hot count.
		if (!commentCountText.getText().toString().contains("热门评论")) {
			commentCountText.setText("最新评论(" + audio.getCommentCount() + ")");
		}
		abstractText.setText(audio.getVoiceAbstract());
		nameText.setText(audio.getVoiceName());
		// 图片
		if (audio.getPictureUrl() != null && audio.getPictureUrl().length() > 0) {
			// The image URL is stored as the view's tag before loading starts.
			pictureImage.setTag(audio.getPictureUrl());
			ImageLoader.getInstance().displayImage(audio.getPictureUrl(), pictureImage,
					R.drawable.icon_audio_default);
		}
	}

	/**
	 * 上传录制的语音
	 * 
	 * @param videoUrl
	 * @param audioLength
	 * @param fileType
	 */
	public void uploadVoiceComment(String videoUrl, long audioLength,
			int fileType) {
		// A missing recording file is ignored, with no dialog or message.
		File file = new File(videoUrl);
		if (!file.exists()) {
			return;
		}
		if (loadingDialog != null) {
			loadingDialog.setMessage("正在发表评论！");
			loadingDialog.show();
		}
		uploadedUrl = FileUtil.getFileKey(file);
		// Milliseconds to seconds, clamped to 1..60. Example: 450 ms gives 0, raised to 1; 75300
		// ms gives 75, lowered to 60.
		int tempLength = (int) (audioLength / 1000);
		tempLength = tempLength >= 1 ? tempLength : 1;
		tempLength = tempLength <= 60 ? tempLength : 60;
		commentDuration = tempLength;
		// 文件
		Map<String, String> files = new HashMap<String, String>();
		// files maps the file key to the local path, and keys stores that key under "file". The
		// same key is read back from the upload response.
		files.put(uploadedUrl, videoUrl);
		String identification = uploadedUrl;
		// 保存文件标识的key
		Map<String, String> keys = new HashMap<String, String>();
		keys.put("file", identification);
		HashMap<String, String> parmas = new HashMap<String, String>();
		uploadManager.uploadFiles("galvivan/api_web/upload/file",
				uploadedUrl, tempLength, files, keys, parmas, false, true);
	}

	/**
	 * 评论操作弹窗
	 * 
	 * @param index
	 * @param b
	 *            true：评论 false：回复
	 * @return
	 */
	private Dialog showCommentDialog(int index, Boolean b) {
		// Records the row as selectedIndex, then builds a bottom action dialog whose reply, report
		// and delete buttons are handled by onClick. With b false, the row's replyIndex must point
		// at an existing reply.
		selectedIndex = index;
		Comment item = comments.get(index);
		View recordView = LayoutInflater.from(this).inflate(
				R.layout.popwin_playaudio_commentaction, null);
		popupDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popupDialog.setContentView(recordView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		popupDialog.setCanceledOnTouchOutside(true);

		((Button) recordView.findViewById(R.id.btn_cancel))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupDialog.dismiss();
					}
				});

		Button replyBtn = (Button) recordView
				.findViewById(R.id.btn_replycomment);
		replyBtn.setOnClickListener(this);

		// 回复列表长按判断
		if (b == false) {
			if (item.getReplies().get(item.getReplyIndex()).getUserId() != AppApplication.loginUser
					.getUserId()) {
				replyBtn.setVisibility(View.VISIBLE);
			} else {
				replyBtn.setVisibility(View.GONE);
			}
		}
		// 举报（自己的评论不显示）
		Button reportBtn = (Button) recordView
				.findViewById(R.id.btn_reportcomment);
		// Report appears only for top-level comments that are not the user's own, judged by user
		// id or self flag.
		if (b) {
			if (item.getUserId() == AppApplication.loginUser
					.getUserId() || item.getSelfFlag() == 1) {
				reportBtn.setVisibility(View.GONE);
			} else {
				reportBtn.setVisibility(View.VISIBLE);
			}
		} else {
			reportBtn.setVisibility(View.GONE);
		}

		reportBtn.setOnClickListener(this);
		// 删除评论（发表者和作者）
		final Button deleteBtn = (Button) recordView
				.findViewById(R.id.btn_deletecomment);
		// For voice type 1, a comment can be deleted only with its self flag, and a reply only by
		// its author. For other types, a comment can be deleted by the audio's owner or with its
		// self flag, and a reply with the comment's self flag, by the audio's owner, or by the
		// reply's author.
		if (audio.getVoiceType() == 1) {
			if (b) {
				if (item.getSelfFlag() == 1) {
					deleteBtn.setVisibility(View.VISIBLE);
				} else {
					deleteBtn.setVisibility(View.GONE);
				}
			} else {
				if (item.getReplies().get(item.getReplyIndex()).getUserId() == AppApplication.loginUser
						.getUserId()) {
					deleteBtn.setVisibility(View.VISIBLE);
				} else {
					deleteBtn.setVisibility(View.GONE);
				}
			}
		} else {
			if (b) {
				if (audio.getUserId() == AppApplication.loginUser.getUserId()
						|| item.getSelfFlag() == 1) {
					deleteBtn.setVisibility(View.VISIBLE);
				} else {
					deleteBtn.setVisibility(View.GONE);
				}
			} else {
				if (item.getSelfFlag() == 1) {
					deleteBtn.setVisibility(View.VISIBLE);
				} else if (AppApplication.loginUser.getUserId() == audio
						.getUserId()) {
					deleteBtn.setVisibility(View.VISIBLE);
				} else if (item.getReplies().get(item.getReplyIndex()).getUserId() == AppApplication.loginUser
						.getUserId()) {
					deleteBtn.setVisibility(View.VISIBLE);
				} else {
					deleteBtn.setVisibility(View.GONE);
				}
			}
		}
		deleteBtn.setText(b ? "删除评论" : "删除");

		deleteBtn.setOnClickListener(this);
		popupDialog.show();
		return popupDialog;
	}

	/**
	 * 请求评论数据
	 */
	private void requestCommentList() {
		// Asks for 20 comments of the current page. The success callback hands the response to
		// onEventMainThread; a failed request leaves the screen as it is.
		CommentListReq commentListReq = new CommentListReq.Builder()
				.userId(AppApplication.loginUser.getUserId())
				.voiceId(audio.getVoiceId())
				.lastReqTime(lastReqTime)
				.page(page)
				.pageSize(20)
				.voiceType(audio.getVoiceType()).build();
		SocketManager.getInstance(this).sendRequest(
				-268046334, commentListReq.toByteArray(),
				new OnMinaCallBackInterface() {
					@Override
					public void loading() {
					}

					@Override
					public void success(MsgCmdVo msgCmdVo) {
						onEventMainThread(msgCmdVo);
					}

					@Override
					public void failed(int failedCode) {
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Returns the latest comment count to the caller with result code 101.
		case R.id.btn_back:
			Intent intent = new Intent();
			intent.putExtra("count", commentCount);
			setResult(101, intent);
			this.finish();
			break;
		// 播放
		case R.id.iv_audio_picture:
			Intent playIntent = new Intent(this, AudioPlayActivity.class);
			playIntent.putExtra("audio", audio);
			playIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ArrayList<AudioItem> playList = new ArrayList<AudioItem>();
			playList.add(audio);
			playIntent.putExtra("playList", playList);
			playIntent.putExtra("orderPlay", true);
			startActivity(playIntent);
			break;
		// 文字和语音切换
		case R.id.iv_changecommenttype:

			// Switching input, like sending, needs a paid voice (type 1) to be bought or free.
			if (audio.getVoiceType() != 1 || audio.isPurchased() || audio.isFree()) {
				toggleInputMode();
			} else {
				ToastUtil.showToast(this, "购买该声音才能发表评论哦！");
			}
			break;
		// 点击发送
		case R.id.iv_sendcomment:
			// Sending needs a login, the same purchase rule as switching input, and a valid length
			// from the TextWatcher.
			if (checkLogin()) {
				if (audio.getVoiceType() != 1 || audio.isPurchased() || audio.isFree()) {
					if (canSend) {
						sendComment(inputMode, replyMode);
					}
				} else {
					ToastUtil.showToast(this, "购买该声音才能发表评论哦！");
				}
			}
			break;
		// Retry shows the loading view again and requests the current page.
		case R.id.btn_network:
		case R.id.rl_nodata:
			stateContainer.removeAllViews();
			stateContainer.addView(loadingView, centerLayoutParams);
			initData();
			break;
		// inputMode is set to 1 first so prepareReply's toggleInputMode takes the record-to-text
		// branch and shows the text input with the keyboard. Voice input is then blocked until a
		// reply succeeds.
		case R.id.btn_replycomment:
			popupDialog.dismiss();
			if (checkLogin()) {
				inputMode = 1;
				prepareReply();
				textCommentAllowed = false;
			}
			break;
		case R.id.btn_reportcomment:
			popupDialog.dismiss();
			if (checkLogin()) {
				Intent report = new Intent(CommentAudioActivity.this,
						ReportActivity.class);
				// fromType depends on replyMode and voice type. The id sent is the selected
				// comment's id in both modes.
				if (replyMode == 0) {
					if (audio.getVoiceType() == 1) {
						report.putExtra("fromType", 5);
					} else {
						report.putExtra("fromType", 1);
					}
				} else {
					if (audio.getVoiceType() == 1) {
						report.putExtra("fromType", 6);
					} else {
						report.putExtra("fromType", 2);
					}
				}
				report.putExtra("exception_rel_id",
						(int) comments.get(selectedIndex).getCommentId());

				startActivity(report);
			}
			break;
		case R.id.btn_deletecomment:
			if (checkLogin()) {
				// isTopLevel, set by handler messages 157 and 277, chooses between deleting the
				// comment and deleting the row's current reply. actionDialog is the dialog
				// returned by showCommentDialog.
				if (isTopLevel) {
					deleteComment(comments.get(selectedIndex).getCommentId());
				} else {
					deleteReply(comments.get(selectedIndex).getCommentId(),
							comments.get(selectedIndex)
									.getReplies()
									.get(comments.get(selectedIndex).getReplyIndex()).getReplyId());
				}
				actionDialog.dismiss();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 发表评论
	 * 
	 * @param type
	 */
	private void sendComment(int type, int replyType) {
		// 登陆判断
		if (!checkLogin()) {
			return;
		}
		if (TextUtils.isEmpty(commentInput.getText())) {
			return;
		}
		String content = commentInput.getText().toString();
		// The default hint marks a new comment, sent as text type 0 with length 0. Any other hint
		// means a reply to the selected row.
		if ("给声音添加评论".equals(commentInput.getHint().toString())) {
			sendCommentRequest(content, 0, 0);
			return;
		}
		if (selectedIndex != -1 && comments != null
				&& comments.get(selectedIndex) != null) {
			// replyType 0 replies to the comment's author with reply id 0. replyType 1 targets the
			// author and id of the row's current reply, and records that reply's nickname for the
			// local ReplyInfo.
			if (replyType == 0) {
				replyToComment(comments.get(selectedIndex).getCommentId(),
						comments.get(selectedIndex).getUserId(), content, 0L);
			} else if (replyType == 1) {
				replyToComment(
						comments.get(selectedIndex).getCommentId(),
						comments.get(selectedIndex)
								.getReplies()
								.get(comments.get(selectedIndex).getReplyIndex()).getUserId(),
						content,
						comments.get(selectedIndex)
								.getReplies()
								.get(comments.get(selectedIndex).getReplyIndex()).getReplyId());
				replyToName = comments.get(selectedIndex).getReplies()
						.get(comments.get(selectedIndex).getReplyIndex()).getNickname();
			}

		} else {
			ToastUtil.showToast(this, "发表失败！");
		}
	}

	/**
	 * 删除评论
	 * 
	 * @param id
	 */
	private synchronized void deleteComment(long id) {
		// Sends the delete request and immediately posts message 55, so the row leaves the list
		// without waiting for the server. The response is only parsed. The method is synchronized
		// on the activity.
		DeleteCommentVoiceReq deleteCommentVoiceReq = new DeleteCommentVoiceReq.Builder()
				.userId(AppApplication.loginUser.getUserId())
				.voiceId(audio.getVoiceId())
				.commentId(id)
				.voiceType(audio.getVoiceType()).build();
		// 发送请求
		SocketManager.getInstance(this).sendRequest(
				-268046319,
				deleteCommentVoiceReq.toByteArray(),
				new OnMinaCallBackInterface() {
					@Override
					public void loading() {
					}

					@Override
					public void success(MsgCmdVo msgCmdVo) {
						onEventMainThread(msgCmdVo);
					}

					@Override
					public void failed(int failedCode) {
					}
				});
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = 55;
			msg.obj = id;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 删除回复
	 * 
	 * @param commentId
	 * @param replyId
	 */
	private synchronized void deleteReply(long commentId, long replyId) {
		// Same pattern as deleteComment: the request goes out and message 56 removes the reply
		// locally at once.
		DeleteReplyReq deleteReplyReq = new DeleteReplyReq.Builder()
		.userId(AppApplication.loginUser.getUserId())
		.replyId(replyId)
		.commentId(commentId)
		.voiceType(audio.getVoiceType())
		.build();
		// 发送请求
		SocketManager.getInstance(this).sendRequest(
				-268046314, deleteReplyReq.toByteArray(),
				new OnMinaCallBackInterface() {
					@Override
					public void loading() {
					}

					@Override
					public void success(MsgCmdVo msgCmdVo) {
						onEventMainThread(msgCmdVo);
					}

					@Override
					public void failed(int failedCode) {
					}
				});
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = 56;
			msg.obj = replyId;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 发表评论请求
	 * 
	 * @param content
	 * @param type
	 *            0：文字 1：语音
	 * @param length
	 */
	private void sendCommentRequest(String content, int type, int length) {
		// Content and type are stored for building the local Comment when the response arrives.
		// For voice comments the content is the uploaded path and length is in seconds.
		pendingContent = content;
		commentType = type;
		if (loadingDialog != null) {
			loadingDialog.setMessage("请稍后");
			loadingDialog.show();
		}
		CommentVoiceReq commentVoiceReq = new CommentVoiceReq.Builder()
				.userId(AppApplication.loginUser.getUserId())
				.voiceId(audio.getVoiceId())
				.comment(content)
				.commentType((long) type)
				.commentLength((long) length)
				.voiceType(audio.getVoiceType()).build();
		// 发送请求
		SocketManager.getInstance(this).sendRequest(
				-268046320, commentVoiceReq.toByteArray(),
				new OnMinaCallBackInterface() {
					@Override
					public void loading() {
					}

					@Override
					public void success(MsgCmdVo msgCmdVo) {
						onEventMainThread(msgCmdVo);
					}

					@Override
					public void failed(int failedCode) {
						// Failure posts message 1, which closes the loading dialog and shows the
						// failure text.
						handler.sendMessage(handler.obtainMessage(1, "发表失败！"));
					}
				});

	}

	/**
	 * 回复界面数据
	 */
	private void prepareReply() {
		// Replies are limited to 50 characters in the face layout. The hint names the comment's
		// author, or the current reply's author when replying to a reply, converted to half-width.
		faceLayout.setlength(50);
		toggleInputMode();
		if (isTopLevel) {
			commentInput.setHint(StringUtils
					.toHalfWidth("回复 " + comments.get(selectedIndex).getNickname() + ":"));
		} else {
			commentInput
					.setHint(StringUtils.toHalfWidth("回复 "
							+ comments.get(selectedIndex)
									.getReplies()
									.get(comments.get(selectedIndex).getReplyIndex())
									.getNickname() + ":"));
		}
	}

	/**
	 * 回复评论请求
	 * 
	 * @param commentId
	 *            评论id
	 * @param userId
	 *            被回复者id
	 * @param content
	 * @param replyId
	 */
	private void replyToComment(long commentId, long userId, String content,
			long replyId) {
		// Replies are sent as type 0 with length 0 (text). lastReplyId is 0 when replying to the
		// comment itself. The target and text are kept for building the ReplyInfo.
		replyToUserId = userId;
		replyContent = content;
		if (loadingDialog != null) {
			loadingDialog.setMessage("请稍后");
			loadingDialog.show();
		}
		ReplyCommentReq replyCommentReq = new ReplyCommentReq.Builder()
				.userId(AppApplication.loginUser.getUserId())
				.commentId(commentId)
				.lastReplyId(replyId)
				.replyType(0L)
				.toUserId(userId)
				.replyContent(content)
				.replyLength(0L)
				.voiceType(audio.getVoiceType()).build();
		// 发送请求
		SocketManager.getInstance(this).sendRequest(-268046315,
				replyCommentReq.toByteArray(), new OnMinaCallBackInterface() {
					@Override
					public void loading() {
					}

					@Override
					public void success(MsgCmdVo msgCmdVo) {
						onEventMainThread(msgCmdVo);
					}

					@Override
					public void failed(int failedCode) {
					}
				});
	}

	/**
	 * 消息分发
	 * 
	 * @param msgCmdVo
	 */
	public void onEventMainThread(MsgCmdVo msgCmdVo) {
		// Receives MsgCmdVo both from EventBus and directly from the socket callbacks. It parses
		// the payload for the matching request type and posts a handler message rather than
		// touching views itself.
		if (msgCmdVo != null) {
			Message msg;
			String msgStr;
			switch (msgCmdVo.getMsgType()) {
			// 请求评论列表
			case -268046334:
				try {
					CommentListResp response = IoHandler.getInstance().wire
							.parseFrom(msgCmdVo.getMsg(), CommentListResp.class);
					if (response.state == 200) {
						// item is used only to call parseComments.
						Comment item = new Comment();
						if (response.result != null) {
							pageCount = response.result.pageCount;
							totalCount = response.result.totalCount;
							lastReqTime = response.result.lastReqTime;
							audio.setNickname(response.result.nickname);
							audio.setVoiceName(response.result.voiceName);
							audio.setUserId(response.result.userId);
							if (response.result.voiceType != null) {
								audio.setVoiceType(response.result.voiceType);
							}
							if (response.result.voicePic != null
									&& response.result.voicePic.size() > 0) {
								audio.setPictureUrl(AppConfig.getImageUrl(response.result.voicePic
										.get(0)));
							}
							// hotComments is replaced only when the response contains hot
							// comments; otherwise it keeps its earlier value, which loadData
							// emptied.
							if (response.result.objHotVoiceComment != null
									&& response.result.objHotVoiceComment.objComment != null) {
								hotComments = item.parseComments(
										response.result.objHotVoiceComment.objComment,
										true);
							}
							serverComments = item.parseComments(
									response.result.objComment, false);
						}
					} else {
						serverComments = null;
					}
					// This is sent whatever the state, so after a failed response the header is
					// rebuilt from the data already held, with no comments to add.
					handler.sendEmptyMessage(0);
				} catch (Exception exception) {
					exception.printStackTrace();
				}
				break;
			// 发送评论
			case -268046320:
				try {
					CommentVoiceResp response = IoHandler.getInstance().wire
							.parseFrom(msgCmdVo.getMsg(), CommentVoiceResp.class);
					msgStr = response.msg;
					if (response.state == 200) {
						if (response.result != null) {
							// Builds the new comment locally from the logged-in user, the returned
							// id and the stored pending fields. A voice comment's content becomes
							// a full URL through AppConfig.
							Comment tempItem = new Comment();
							tempItem.setUserId(AppApplication.loginUser.getUserId());
							tempItem.setUserName(AppApplication.loginUser.getUserName());
							tempItem.setAvatarUrl(AppApplication.loginUser.getAvatarUrl());
							tempItem.setCommentId(response.result.commentId);
							tempItem.setTime(TimeUtil.formatTime(TimeUtil.currentTime()));
							tempItem.setCommentType((long) commentType);
							if (commentType == 0) {
								tempItem.setContent(pendingContent);
							} else {
								tempItem.setContent(AppConfig.getVoiceUrl(pendingContent));
							}
							tempItem.setUserLevel(AppApplication.loginUser.getUserLevel());
							tempItem.setNewFlag(1);
							tempItem.setDuration(commentDuration);
							if (handler != null) {
								msg = handler.obtainMessage();
								msg.what = 77;
								msg.obj = tempItem;
								handler.sendMessage(msg);
								// Leaves the switch after posting 77, so the error message below
								// is not posted. With a null result or a non-200 state, the
								// response's msg text is posted as an error.
								break;
							}
						} else {
							msgStr = response.msg;
						}
					}
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					if (handler != null) {
						msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = msgStr;
						handler.sendMessage(msg);
					}
				} catch (Exception exception) {
					exception.printStackTrace();
				}
				break;
			// 删除评论
			case -268046319:
				try {
					DeleteCommentVoiceResp response = IoHandler.getInstance().wire
							.parseFrom(msgCmdVo.getMsg(),
									DeleteCommentVoiceResp.class);
					// Delete responses are only parsed; the list was already updated when the
					// request was sent.
					response.state.longValue();
				} catch (Exception exception) {
					exception.printStackTrace();
				}
				break;
			// 评论回复
			case -268046315:
				try {
					ReplyCommentResp response = IoHandler.getInstance().wire
							.parseFrom(msgCmdVo.getMsg(), ReplyCommentResp.class);
					// msgStr stays null when the state is 200 but no result came back; a non-200
					// state uses a fixed failure text.
					msgStr = null;
					if (response.state != 200) {
						msgStr = "回复失败";
					} else if (response.result != null) {//回复成功
						ReplyInfo info = new ReplyInfo();
						info.setReplyId(response.result.replyId);
						info.setCommentId(response.result.commentId);
						info.setUserId(AppApplication.loginUser.getUserId());
						info.setUserName(AppApplication.loginUser.getUserName());
						info.setAvatarUrl(AppApplication.loginUser.getAvatarUrl());
						info.setUserLevel(AppApplication.loginUser.getUserLevel());
						info.setLastReplyId(response.result.lastReplyId);
						info.setReplyType(0L);
						info.setContent(replyContent);
						info.setToUserId(replyToUserId);
						info.setToNickname(replyToName);
						info.setSelfReply(true);
						if (handler != null) {
							msg = handler.obtainMessage();
							msg.what = 777;
							msg.obj = info;
							handler.sendMessage(msg);
							// Leaves the switch after posting 777, skipping the error message that
							// follows the try block.
							break;
						}
					}
				} catch (Exception error) {
					error.printStackTrace();
					msgStr = null;
				}
				if (handler != null) {
					msg = handler.obtainMessage();
					msg.what = 1;
					msg.obj = msgStr;
					handler.sendMessage(msg);
				}
				break;
			// 删除回复
			case -268046314:
				try {
					DeleteReplyResp response = IoHandler.getInstance().wire
							.parseFrom(msgCmdVo.getMsg(), DeleteReplyResp.class);
					response.state.longValue();
				} catch (Exception exception) {
					exception.printStackTrace();
				}
				break;
			}
		}
	}

	/**
	 * A playback update from EventBus only redraws the rows.
	 */
	public void onEventMainThread(AudioUpdateEvent event) {
		if (event.getState() == AudioUpdateEvent.UpdateState.STATE_UPDATA) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Handles the voice upload response. With code 200, data[uploadedUrl] is the stored path, sent
	 * as a type 1 comment with commentDuration. Any other code posts the server msg. A parse error
	 * or missing key posts the generic failure text.
	 */
	@Override
	public void requestSucceedResult(String identification, String result) {
		try {
			org.json.JSONObject json = new org.json.JSONObject(result);
			int jsonCode = json.getInt("code");
			if (jsonCode == 200) {
				org.json.JSONObject json2 = json.getJSONObject("data");
				String path = json2.getString(uploadedUrl);
				sendCommentRequest(path, 1, commentDuration);
			} else {
				handler.sendMessage(handler.obtainMessage(1, json.getString("msg")));
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendMessage(handler.obtainMessage(1, "发表失败！"));
		}
	}

	@Override
	public void requestFailureMessage(String identification, HttpError error) {
	}

	@Override
	public void uploadProgress(String identification, int progress) {
	}

	@Override
	protected void onDestroy() {
		// Stops the player only when both play state and play type are 1, then unregisters from
		// EventBus before the base teardown.
		if (AudioPlayService.playState == 1
				&& AudioPlayService.playType == 1) {
			AppApplication.audioPlayer.stopPlay();
		}
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		// Any return from the detail screen (request 227) reloads page 1 from lastReqTime 0,
		// whatever the result code.
		if (requestCode == 227) {
			lastReqTime = 0;
			page = 1;
			requestCommentList();
		}
	}
}
