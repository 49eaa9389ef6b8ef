/*
 * Shows a one-to-one private-message conversation with one other user, passed in the launching
 * Intent, and lets the user send typed text, face items or voice recordings. A presenter loads
 * history page by page and sends messages, reporting back through the view callback methods and
 * per-send callbacks. Pages, sent messages and received messages all go into one shared linked
 * list that the adapter renders. EventBus delivers audio playback updates, and the activity posts
 * message events to it on create, on pause and when a message arrives. The loading state lives in
 * pageIndex and hasMore: page 1 is fetched on resume, and later pages when the list is scrolled to
 * the top.
 */
package com.galvivan.activities.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.melrorio.galvivan.R;
import de.greenrobot.event.EventBus;
import com.galvivan.entity.AudioUpdateEvent;
import com.galvivan.bean.ChatPage;
import com.galvivan.entity.FaceCorpus;
import com.galvivan.entity.MessageEvent;
import com.galvivan.bean.PrivateMessage;
import com.galvivan.entity.UserInfo;
import com.galvivan.adapter.CommentListAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.customview.FaceRelativeLayout;
import com.galvivan.customview.PlayerViewLinearLayout;
import com.galvivan.customview.RecordCustomButton;
import com.galvivan.customview.ResizeLinearLayout;
import com.galvivan.customview.dialog.LoadingDialog;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.models.privateletter.PrivateLetterCountCallback;
import com.galvivan.models.privateletter.PrivateLetterSendCallback;
import com.galvivan.models.privateletter.PrivateLetterViewCallback;
import com.galvivan.presenters.message.PrivateLetterPresenter;
import com.galvivan.service.AudioPlayService;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Two static fields, instance and chatUserId, expose the open screen and its partner to other
 * code; instance is set in onCreate and cleared in onDestroy.
 */
public class PrivateLetterDetailsActivity extends Activity implements View.OnClickListener, PrivateLetterViewCallback {
	private PlayerViewLinearLayout playerView;
	private RecordCustomButton recordButton;
	private ImageView commentTypeButton;
	private ImageView sendButton;
	private FaceRelativeLayout faceLayout;
	private Button backButton;
	private EditText commentInput;
	private LoadingDialog loadingDialog;
	private ListView messageList;
	private CommentListAdapter adapter;
	/**
	 * The adapter holds this same list, so every change must be followed by notifyDataSetChanged.
	 */
	private LinkedList<PrivateMessage> messages = new LinkedList<PrivateMessage>();
	private View loadingView;
	private ResizeLinearLayout resizeLayout;
	private EasyLayerFrameLayout stateLayout;
	private LinearLayout headerView;
	/**
	 * 0 means the text box is shown and 1 means the record button is shown; toggleCommentMode
	 * flips between them.
	 */
	private int commentMode = 0;
	/**
	 * The next history page to request; it advances only when a non-null page arrives.
	 */
	private int pageIndex = 1;
	/**
	 * Once false, neither onResume nor scrolling requests history again.
	 */
	private boolean hasMore = true;
	private PrivateLetterPresenter presenter;
	private UserInfo chatUser;
	public static long chatUserId;
	private int indexId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering with EventBus here is what lets onEventMainThread receive audio updates;
		// onDestroy must unregister to match.
		instance = this;
		JPushInterface.clearAllNotifications(this);
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_privateletterdetails_main);
		// initViews must run before initListeners, because the listeners use presenter, chatUser
		// and the views it creates.
		initViews();
		initListeners();
	}

	private void initListeners() {
		messageList.setOnScrollListener(scrollListener);
		messageList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the list closes both the keyboard and the face panel; returning false
				// still lets the list scroll.
				setKeyboardShown(false);
				faceLayout.hideFacePanel();
				return false;
			}
		});
		backButton.setOnClickListener(this);
		commentTypeButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);

		faceLayout.setOnCorpusSelectedListener(new FaceRelativeLayout.OnCorpusSelectedListener() {
			@Override
			public void onCorpusSelected(FaceCorpus faceCorpus) {
				// Type code 2 is passed for face items, 1 for recordings and 0 for typed text, as
				// the three send call sites show.
				presenter.sendMessage(faceCorpus.getContent(), null, 0, chatUser.getUserId(),2, new PrivateLetterSendCallback() {
					@Override
					public void onMessageAdded(PrivateMessage message) {
						showSentMessage(message);
					}

					@Override
					public void onError(String errorMsg) {
						ToastUtil.show(PrivateLetterDetailsActivity.this, errorMsg);
					}

					@Override
					public void onReset() {
					}
				});
			}
		});

		recordButton.setOnupLoading(new RecordCustomButton.UploadListener() {
			@Override
			public void onUpLoading(String fileName, long time) {
				// The recording file name and its length in time are sent with no text. The
				// recording is deleted on both success and error, so a failed send is not kept.
				presenter.sendMessage(null, fileName, time,chatUser.getUserId(), 1, new PrivateLetterSendCallback() {
					@Override
					public void onMessageAdded(PrivateMessage message) {
						showSentMessage(message);
						recordButton.deleteRecording();
					}

					@Override
					public void onError(String errorMsg) {
						loadingDialog.dismiss();
						ToastUtil.show(PrivateLetterDetailsActivity.this, errorMsg);
						recordButton.deleteRecording();
					}

					@Override
					public void onReset() {
						// onReset shows the sending dialog; the try keeps a failure to show it,
						// for example after the window is gone, from crashing the send.
						try {
							loadingDialog.setMessage("正在发送");
							loadingDialog.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		});

		presenter.setListener(new PrivateLetterCountCallback() {
			@Override
			public void success(int unreadCount) {
				// The unread count is not used; a successful count only refreshes the list.
				adapter.notifyDataSetChanged();
			}

			@Override
			public void failed(String errorMsg) {
				ToastUtil.show(PrivateLetterDetailsActivity.this, errorMsg);
			}
		});

		resizeLayout.setOnResizeListener(new ResizeLinearLayout.ResizeListener() {
			@Override
			public void onResize() {
				// The 100 ms delay lets the new height settle before the list scrolls to its end,
				// so the newest messages stay in view when the keyboard opens or closes.
				messageList.postDelayed(new Runnable() {
					@Override
					public void run() {
						messageList.setSelection(messageList.getCount());
						messageList.smoothScrollToPosition(messageList.getCount());

					}
				}, 100);
			}
		});
	}

	/**
	 * Keeps the send button in step with the input. It is disabled when the text is empty or
	 * longer than 200 characters, so 201 characters shows a toast and disables it, while 1 to 200
	 * enables it.
	 */
	private class CommentTextWatcher implements TextWatcher {
		private CharSequence text;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The text is only stored here and checked in afterTextChanged, once the edit is done.
			text = s;
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (text.length() > 0) {
				if (text.length() > 200) {
					ToastUtil.show(PrivateLetterDetailsActivity.this, "您输入的字数超过字数限制哦");
					sendButton.setImageResource(R.drawable.btn_audioplay_sendcomment_unenble);
					sendButton.setEnabled(false);
				} else {
					sendButton.setImageResource(R.drawable.btn_audioplay_sendcomment_normal);
					sendButton.setEnabled(true);
				}
			} else {
				sendButton.setImageResource(R.drawable.btn_audioplay_sendcomment_unenble);
				sendButton.setEnabled(false);
			}
		}
	}

	/**
	 * Shared success path for all three message types. It closes the sending dialog, leaves any
	 * loading or error state, and gives the message the logged-in user's avatar and name, because
	 * the returned message is rendered like any other.
	 */
	private void showSentMessage(PrivateMessage message) {
		loadingDialog.dismiss();
		stateLayout.showContent();
		EventBus.getDefault().post(new MessageEvent(1));
		message.setAvatar(AppApplication.loginUser.getHeadImage());
		message.setNickname(AppApplication.loginUser.getNickname());
		// Sent and received messages go to the front of the backing list, while older pages are
		// appended at its end; keep this order in sync with onConversationUpdated.
		messages.addFirst(message);
		adapter.notifyDataSetChanged();
		messageList.setSelection(messages.size() - 1);
	}

	/**
	 * Refreshes rows only for buffer or state updates while playType is 0, so the adapter can
	 * redraw play progress; the null check covers events that arrive before initAdapter.
	 */
	public void onEventMainThread(AudioUpdateEvent audioUpdateEvent) {
		if (audioUpdateEvent.getState() == AudioUpdateEvent.UpdateState.BUFFER_UPDATA
				|| audioUpdateEvent.getState() == AudioUpdateEvent.UpdateState.STATE_UPDATA) {
			if (AudioPlayService.playType == 0) {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	private void initViews() {
		loadingDialog = new LoadingDialog(this);
		// The "user" extra is required: chatUser is dereferenced right away and throughout the
		// class. "index_id" defaults to 0 when absent.
		chatUser = (UserInfo) getIntent().getSerializableExtra("user");
		chatUserId = chatUser.getUserId();
		indexId = getIntent().getIntExtra("index_id", 0);
		presenter = new PrivateLetterPresenter(this, chatUser.getUserId());
		faceLayout = findViewById(R.id.FaceRelativeLayout);
		playerView = findViewById(R.id.pv_Letter_details_play);
		messageList = findViewById(R.id.lv_letter_details);
		backButton = findViewById(R.id.btn_letter_details_back);
		stateLayout = findViewById(R.id.letterEasyLayer);
		commentTypeButton = findViewById(R.id.iv_changecommenttype);
		recordButton = findViewById(R.id.btn_recordbutton);
		// The record button is given the root view, apparently so it can show its recording
		// overlay there.
		recordButton.setViewAndApp(findViewById(R.id.root));
		recordButton.setTextFlag(false);
		commentInput = findViewById(R.id.ed_commenttext);
		commentInput.addTextChangedListener(new CommentTextWatcher());
		sendButton = findViewById(R.id.iv_sendcomment);
		resizeLayout = findViewById(R.id.rs_LinearLayout);
		TextView title = findViewById(R.id.tv_letter_title);
		title.setText(chatUser.getNickname());
		// The adapter needs presenter and messageList, so it is built after both are set.
		initAdapter();
		setKeyboardShown(false);
		EventBus.getDefault().post(new MessageEvent(3, chatUser.getUserId()));
	}

	public static PrivateLetterDetailsActivity instance;

	@Override
	public void onConversationUpdated(ChatPage page) {
		stateLayout.showContent();
		setLoadingVisible(false);
		if (page != null) {
			List<PrivateMessage> loadedMessages = page.getMessages();
			for (PrivateMessage message : loadedMessages) {
				// Messages from the other participant get name and avatar from chatUser, the user's
				// own from loginUser, as showSentMessage labels them.
				if (message.getSenderId() == chatUser.getUserId()) {
					message.setNickname(chatUser.getNickname());
					message.setAvatar(chatUser.getAvatar());
				} else {
					message.setNickname(AppApplication.loginUser.getNickname());
					message.setAvatar(AppApplication.loginUser.getHeadImage());
				}
			}
			messages.addAll(loadedMessages);
			adapter.notifyDataSetChanged();
			// Selecting the position equal to the page size keeps the rows that were visible
			// before loading roughly in place. For example, a 20-message page selects position 20
			// instead of jumping to the header.
			int lastItem = page.getMessages().size();
			messageList.setSelection(lastItem);
			// Transcript mode is turned off so the list does not jump to its end after older
			// messages are added.
			messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
			pageIndex++;
		} else if (pageIndex == 1) {
			hasMore = false;
		}
	}

	@Override
	public void onError(String errorMsg) {
		ToastUtil.show(this, errorMsg);
		// Compares against one fixed error text only. That text switches to the network error
		// view, and any other message just ends whichever loading indicator onRefresh showed.
		if (errorMsg.equals("没有网络连接")) {
			stateLayout.showNetworkErrorView();
		} else {
			// A pageIndex above 1 means the loading shown was the small header view; otherwise it
			// was the full-screen loading state.
			if (pageIndex > 1) {
				setLoadingVisible(false);
			} else {
				stateLayout.showContent();
			}
		}
	}

	@Override
	public void onRefresh() {
		if (pageIndex > 1) {
			setLoadingVisible(true);
		} else {
			stateLayout.showLoadingView();
		}
	}

	@Override
	public void onMessageAdded(PrivateMessage m) {
		prependMessage(m);
		EventBus.getDefault().post(new MessageEvent(3, chatUser.getUserId()));
	}

	void prependMessage(PrivateMessage m) {
		// Only messages sent by the current chat partner are added; messages from anyone else are
		// dropped here.
		if (m.getSenderId() == chatUser.getUserId()) {
			stateLayout.showContent();
			m.setNickname(chatUser.getNickname());
			m.setAvatar(chatUser.getAvatar());
			messages.addFirst(m);
			adapter.notifyDataSetChanged();
			messageList.setSelection(messages.size() - 1);
		}
	}

	public void initAdapter() {
		// This empty vertical header is position 0 in the list. The scroll listener checks for it
		// to detect the top, and setLoadingVisible puts the spinner in it.
		headerView = new LinearLayout(this);
		headerView.setOrientation(LinearLayout.VERTICAL);
		messageList.addHeaderView(headerView);
		// The screen width in pixels is handed to the adapter, which sizes its rows with it.
		int screenWidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		adapter = new CommentListAdapter(messages, this, presenter, screenWidth);
		messageList.setAdapter(adapter);
	}

	/**
	 * Removing the header also removes the loading spinner inside it.
	 */
	public void removeHeader() {
		messageList.removeHeaderView(headerView);
	}

	public void setLoadingVisible(boolean visible) {
		// The loading view is inflated and attached to the header only once. Hiding it keeps
		// the header in the ListView and hides only the loading view, so no blank row stays.
		if (loadingView == null) {
			loadingView = LayoutInflater.from(this).inflate(R.layout.attach_public_loading, null);
			headerView.addView(loadingView);
		}
		if (visible) {
			loadingView.setVisibility(View.VISIBLE);
		} else {
			loadingView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_changecommenttype:
				faceLayout.hideFacePanel();
				toggleCommentMode();
				break;
			// Playback is stopped before leaving, and the chat user is returned with result code
			// 100 so the caller can tell which conversation closed.
			case R.id.btn_letter_details_back:
				presenter.stopPlaying();
				Intent in = new Intent();
				in.putExtra("user", chatUser);
				setResult(100, in);
				finish();
				break;
			case R.id.iv_sendcomment:
				String content = commentInput.getText().toString().trim();
				if (content.matches("^[\\u0020\\u3000]*$")) {
					commentInput.setText("");
					return;
				}
				presenter.sendMessage(content, null, 0, chatUser.getUserId(), 0, new PrivateLetterSendCallback() {
					@Override
					public void onMessageAdded(PrivateMessage message) {
						showSentMessage(message);
						// The input is cleared only on success, so failed text stays for another
						// try.
						commentInput.setText(null);
					}

					@Override
					public void onError(String errorMsg) {
						loadingDialog.dismiss();
						ToastUtil.show(PrivateLetterDetailsActivity.this, errorMsg);
					}

					@Override
					public void onReset() {

					}
				});
				break;
		}
	}

	/**
	 * Switching to text restores the send button from the current input and opens the keyboard.
	 * Switching to voice hides the input and keyboard and disables the send button.
	 */
	private void toggleCommentMode() {
		if (commentMode == 1) {
			commentTypeButton.setImageResource(R.drawable.btn_audioplay_recordcomment);
			// The tag records which icon is showing; toggleKeyboard reads it, so it must be set
			// before toggleKeyboard is called.
			commentTypeButton.setTag(R.drawable.btn_audioplay_recordcomment);
			if (TextUtils.isEmpty(commentInput.getText())) {
				sendButton.setImageResource(R.drawable.btn_audioplay_sendcomment_unenble);
				sendButton.setEnabled(false);
			} else {
				sendButton.setImageResource(R.drawable.btn_audioplay_sendcomment_normal);
				sendButton.setEnabled(true);
			}
			commentInput.setVisibility(View.VISIBLE);
			recordButton.setVisibility(View.GONE);
			toggleKeyboard(commentInput, true);
			commentInput.requestFocus();
			commentMode = 0;
		} else {
			commentTypeButton.setImageResource(R.drawable.btn_audioplay_textcomment);
			commentTypeButton.setTag(R.drawable.btn_audioplay_textcomment);
			commentInput.setVisibility(View.GONE);
			recordButton.setVisibility(View.VISIBLE);
			toggleKeyboard(commentInput, false);
			sendButton.setImageResource(R.drawable.btn_audioplay_sendcomment_unenble);
			sendButton.setEnabled(false);
			commentMode = 1;
		}
	}

	private InputMethodManager inputMethodManager;

	/**
	 * The keyboard opens only when asked and the button shows the record icon, which means text
	 * mode is active; every other case hides it. The manager is fetched once and then reused.
	 */
	private void toggleKeyboard(final View view, boolean opened) {
		if (inputMethodManager == null) {
			inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		int tag = (Integer) commentTypeButton.getTag();
		if (opened && tag == R.drawable.btn_audioplay_recordcomment) {
			inputMethodManager.showSoftInput(view, 0);
		} else {
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	// Loads the next page of older messages once the list has been scrolled to the top
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		private int firstVisible;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == SCROLL_STATE_IDLE) {
				// Position 0 is the header view, so a first visible position below 1 means the top
				// of the list is showing when scrolling stops.
				boolean shouldTrigger = firstVisible < 1;
				if (shouldTrigger && hasMore) {
					presenter.loadMessages(pageIndex, indexId, chatUser.getUserId(), PrivateLetterDetailsActivity.this);
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			this.firstVisible = firstVisibleItem;
		}
	};

	@Override
	protected void onPause() {
		com.baidu.mobstat.StatService.onPause(this);
		// The same event is posted on each pause, as in initViews and onMessageAdded.
		EventBus.getDefault().post(new MessageEvent(3, chatUser.getUserId()));
		super.onPause();
	}

	@Override
	protected void onResume() {
		com.baidu.mobstat.StatService.onResume(this);
		// This runs on every resume, but only fetches while page 1 has not arrived yet; older
		// pages are loaded by scrolling.
		if (hasMore && pageIndex == 1) {
			presenter.loadMessages(pageIndex, indexId, chatUser.getUserId(), this);
		}
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// repeatCount 0 makes a held back key call stopPlaying only once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			presenter.stopPlaying();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The presenter is destroyed first, so no callback reaches views that are being torn down.
		presenter.destroy();
		instance = null;
		EventBus.getDefault().unregister(this);
		playerView.release();
		// With playType 1, playState 0 only sets the buffer-end flag on the service, while
		// playState 1 stops the shared player; other combinations leave playback alone.
		if (AudioPlayService.playState == 0 && AudioPlayService.playType == 1) {
			AudioPlayService.isBufferEnd = true;
		} else if (AudioPlayService.playState == 1 && AudioPlayService.playType == 1) {
			AppApplication.audioPlayer.stopPlay();
		}
		super.onDestroy();
	}

	private void setKeyboardShown(boolean isShowRequired) {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (isShowRequired) {
			commentInput.setFocusable(true);
			commentInput.setFocusableInTouchMode(true);
			commentInput.requestFocus();
			// The keyboard is shown after 200 ms, once the input has taken focus.
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					inputManager.showSoftInput(commentInput, 0);
				}
			}, 200);
		} else {
			inputManager.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
		}
	}
}
