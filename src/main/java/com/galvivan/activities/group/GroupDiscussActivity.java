/*
 * Shows a group's discussion thread and lets the user post typed text, a selected face corpus
 * entry or a recorded voice clip. initViews creates the views, the RecordQueryPresenter, the
 * PrivateLetterPresenter and commentList. bindListeners then wires input and list gestures and
 * starts the first load, so the two must run in that order. The activity is itself the
 * AkListCallback for list loads: loading, success and failed drive the EasyLayerFrameLayout and an
 * inline loading header, and appendComments merges each result into commentList. Sends use their
 * own callbacks, which set sendPending, reload the newest page and clear the input. pageIndex and
 * sendPending are shared by every load and send path.
 */
package com.galvivan.activities.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import android.widget.Toast;

import com.melrorio.galvivan.R;
import de.greenrobot.event.EventBus;
import com.galvivan.entity.FaceCorpus;
import com.galvivan.entity.GroupInfo;
import com.galvivan.entity.UpdateFlagEvent;
import com.galvivan.bean.PrivateMessage;
import com.galvivan.adapter.CommentListAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.customview.FaceRelativeLayout;
import com.galvivan.customview.PullToRefreshLayout;
import com.galvivan.customview.PullableListView;
import com.galvivan.customview.RecordCustomButton;
import com.galvivan.customview.dialog.LoadingDialog;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.models.privateletter.PrivateLetterCountCallback;
import com.galvivan.presenters.callback.AkListCallback;
import com.galvivan.presenters.message.PrivateLetterPresenter;
import com.galvivan.presenters.voice.RecordQueryPresenter;
import com.galvivan.service.AudioPlayService;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

//群组讨论页面
public class GroupDiscussActivity extends Activity implements View.OnClickListener, AkListCallback {
    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;
    private EditText commentInput;
    private FaceRelativeLayout faceLayout;
    private ImageView commentTypeButton;
    private RecordCustomButton recordButton;
    private ImageView sendButton;
    private View loadingView;
    private EasyLayerFrameLayout emptyLayout;
    private LoadingDialog loadingDialog;
    private LinearLayout headerContainer;

    /**
     * 0 means the text input is shown and 1 means the record button is shown; toggleCommentMode
     * flips it.
     */
    private int inputMode = 0;
    /**
     * Page of the discussion last requested. Page 1 is the newest; higher pages are requested when
     * the list is scrolled to the top.
     */
    private int pageIndex = 1;
    private CommentListAdapter commentAdapter;
    private GroupInfo group;
    private LinkedList<PrivateMessage> commentList;
    /**
     * Set by a send callback's loading(). While it is true, appendComments puts the first returned
     * message at the head instead of clearing or appending, then resets the flag.
     */
    private boolean sendPending = false;
    private RecordQueryPresenter commentPresenter;
    private PrivateLetterPresenter letterPresenter;
    private Button backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_group_discuss);
        EventBus.getDefault().register(this);

        // Must follow initViews, because bindListeners uses the presenters and views created
        // there.
        initViews();

        bindListeners();
    }

    /**
     * Enables the send button only for 1 to 200 characters. onTextChanged runs before
     * afterTextChanged on each edit, so currentText already holds the new text when it is checked.
     * For example, 201 characters shows the limit toast and disables sending; an emptied box
     * disables it without a toast.
     */
    private class CommentTextWatcher implements TextWatcher {
        private CharSequence currentText;

        public void afterTextChanged(Editable s) {
            if (currentText.length() > 0) {
                if (currentText.length() > 200) {
                    ToastUtil.show(GroupDiscussActivity.this, "您输入的字数超过字数限制哦");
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

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            currentText = s;
        }
    }

    private void bindListeners() {
        listView.setOnScrollListener(scrollListener);

        listView.setPullMode(1, 100);

        commentTypeButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // First load of the newest page. The true flag is also passed by the pull-up and post-send
        // reloads, while the older-page and event reloads pass false.
        if (commentPresenter != null) {
            commentPresenter.loadDiscuss(group, AppApplication.user.getUserId(), pageIndex, true, this);
        }
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pull-down loads nothing and only closes the refresh header; older pages come
                // from the scroll listener instead.
                refreshLayout.refreshFinish(0);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                //加载最新的评论
                pageIndex = 1;

                // Pull-up goes back to page 1 to fetch the newest comments.
                commentPresenter.loadDiscuss(group, AppApplication.user.getUserId(), 1, true, GroupDiscussActivity.this);
            }
        });

        faceLayout.setOnCorpusSelectedListener(new FaceRelativeLayout.OnCorpusSelectedListener() {
            public void onCorpusSelected(FaceCorpus corpus) {
                // Face entries are sent as type 2 with their content as the text; voice clips use
                // type 1 and typed text uses type 0.
                commentPresenter.sendMessage(corpus.getContent(), null, 0, group.getGroupId(), 2, new AkListCallback() {
                    @Override
                    public void success(List<PrivateMessage> list) {
                        onCommentsLoaded(list);
                    }

                    @Override
                    public void failed(String errorMsg) {
                        loadingDialog.dismiss();
                        ToastUtil.show(GroupDiscussActivity.this, errorMsg);
                    }

                    @Override
                    public void loading() {
                        // Marks the coming result as a just-sent message and shows the progress
                        // dialog until success or failure dismisses it.
                        sendPending = true;
                        loadingDialog.setMessage("正在发送");
                        loadingDialog.show();
                    }
                });
            }
        });

        recordButton.setOnupLoading(new RecordCustomButton.UploadListener() {
            public void onUpLoading(String paths, long voiceTime) {
                // Converts milliseconds to whole seconds clamped to 1..60. For example, 450 ms
                // gives 0, which is raised to 1, and 75000 ms gives 75, which is capped at 60.
                int length = (int) (voiceTime / 1000 >= 1 ? voiceTime / 1000 : 1);
                if (length > 60) length = 60;
                commentPresenter.sendMessage(null, paths, length, group.getGroupId(), 1, new AkListCallback() {
                    @Override
                    public void success(List<PrivateMessage> list) {
                        onCommentsLoaded(list);
                        // The local recording is discarded after the upload result, whether it
                        // succeeded or failed.
                        recordButton.deleteRecording();
                    }

                    @Override
                    public void failed(String errorMsg) {
                        loadingDialog.dismiss();
                        ToastUtil.show(GroupDiscussActivity.this, errorMsg);
                        recordButton.deleteRecording();
                    }

                    @Override
                    public void loading() {
                        sendPending = true;
                        loadingDialog.setMessage("正在发送");
                        loadingDialog.show();
                    }
                });
            }
        });
        letterPresenter.setListener(new PrivateLetterCountCallback() {
            @Override
            public void success(int count) {
                // Rows are redrawn whenever the letter presenter reports a count.
                commentAdapter.notifyDataSetChanged();
            }

            @Override
            public void failed(String errMsg) {
                Toast.makeText(GroupDiscussActivity.this, errMsg, Toast.LENGTH_SHORT).show();
            }
        });

        // One-element arrays let the anonymous listener keep the touch-down position between
        // events.
        final float[] downY = {0}, upY = {0};
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downY[0] = event.getY();

                        break;

                    case MotionEvent.ACTION_UP:
                        upY[0] = event.getY();

                        // A vertical movement under 10 pixels counts as a tap and closes the
                        // keyboard and the face panel. Returning false lets the list still scroll
                        // and handle clicks.
                        if (Math.abs(upY[0] - downY[0]) < 10) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            faceLayout.hideFaceView();
                        }
                        break;

                    default:
                        break;
                }
                return false;
            }
        });
    }

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        // Index of the first visible row, refreshed on every scroll callback and read when
        // scrolling stops.
        private int firstVisible;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // When scrolling stops with row 0 in view, the next page is requested. For
                // example, stopping at the top after page 1 requests page 2.
                if (firstVisible < 1) {
                    pageIndex++;//加载下一页

                    commentPresenter.loadDiscuss(group, AppApplication.user.getUserId(), pageIndex, false, GroupDiscussActivity.this);
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            firstVisible = firstVisibleItem;
        }

    };

    public void failed(String errMsg) {
        // The two known messages select the network-error or fetch-error view. Any other failure
        // restores the content only when there is something to show: a later page or a non-empty
        // list.
        if (errMsg.equals("没有网络连接")) {
            ToastUtil.show(this, errMsg);

            emptyLayout.showNetworkErrorView();
        } else if (errMsg.equals("服务器连接超时，请稍后再试")) {
            emptyLayout.showGetDataErrorView();
        } else {
            if (pageIndex > 1 || commentList.size() > 0) {

                setLoadingVisible(false);

                emptyLayout.showContent();

            }
        }
        refreshLayout.loadMoreFinish(0);
    }

    /**
     * 加载中
     */
    public void loading() {
        // A list load clears any leftover send marker, so its result is merged as a normal page.
        sendPending = false;

        // Later pages show the inline header spinner above the existing content; page 1 uses the
        // full-screen loading view.
        if (pageIndex > 1) { // 上拉加载
            setLoadingVisible(true);
            emptyLayout.showContent();
        } else {  //首次加载
            emptyLayout.showLoadingView();
        }
    }

    public void success(List<PrivateMessage> familyComments) {
        // The header spinner is removed before the new rows are merged.
        setLoadingVisible(false);

        if (familyComments != null && familyComments.size() > 0) {
            appendComments(familyComments);

            int len = familyComments.size();

            // appendComments has just jumped to the end. The selection then moves to the index
            // equal to the number of returned rows (20 rows gives position 20), and transcript
            // mode is turned off so that later data does not pull the list to the bottom.
            listView.setSelection(len);
            listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
        }

        // An empty first page still shows the content view rather than a placeholder; an empty
        // later page over an empty list leaves the current view as it is.
        if (!commentList.isEmpty() || pageIndex == 1) {
            emptyLayout.showContent();
        }
        refreshLayout.loadMoreFinish(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.prl_fragment_currency_list:
                //关闭软键盘
                toggleSoftInput(false);
                break;

            case R.id.btn_group_discuss_back:
                // Returns result code 103 to the caller before closing.
                setResult(103);
                finish();
                break;

            case R.id.iv_changecommenttype:
                faceLayout.hideFaceView();
                toggleCommentMode();
                break;

            case R.id.iv_sendcomment:
                // Whitespace-only input is not sent; the box is just emptied.
                String commentText = commentInput.getText().toString().trim();

                if (commentText.length() == 0) {
                    commentInput.setText("");
                } else {
                    //发送评论
                    commentPresenter.sendMessage(commentText, null, 0, group.getGroupId(), 0, new AkListCallback() {
                        @Override
                        public void success(List<PrivateMessage> list) {
                            onCommentsLoaded(list);
                        }

                        @Override
                        public void failed(String errorMsg) {
                            loadingDialog.dismiss();
                            ToastUtil.show(GroupDiscussActivity.this, errorMsg);
                        }

                        @Override
                        public void loading() {
                            // Text sends set the send marker but show no progress dialog.
                            sendPending = true;
                        }
                    });
                }
                break;
        }
    }

    /**
     * After a successful send the newest page is requested again. The returned message is then
     * merged (at the head while sendPending is set), the list jumps to the end and the input is
     * cleared.
     */
    private void onCommentsLoaded(List<PrivateMessage> familyComments) {
        //评论发送成功之后,加载最新
        commentPresenter.loadDiscuss(group, AppApplication.user.getUserId(), 1, true, GroupDiscussActivity.this);

        loadingDialog.dismiss();

        if (familyComments != null && familyComments.size() > 0) {
            emptyLayout.showContent();

            appendComments(familyComments);

            listView.setSelection(commentList.size());
        }
        commentInput.setText(null);
    }

    /**
     * The loading view is inflated once into headerContainer. After that it is shown or hidden by
     * adding or removing the whole container as a list header.
     */
    public void setLoadingVisible(boolean visible) {
        if (loadingView == null) {
            loadingView = LayoutInflater.from(this).inflate(R.layout.attach_public_loading, null);

            headerContainer.addView(loadingView);
        }
        if (!visible) {
            listView.removeHeaderView(headerContainer);
        } else {
            addHeaderContainer();
        }
    }

    /***
     * 切换文字、语音评论
     */
    private void toggleCommentMode() {
        // From voice to text: the button switches to the voice icon, the send button reflects
        // whether text is already typed, the input gets focus and the keyboard opens.
        if (inputMode == 1) {
            commentTypeButton.setImageResource(R.drawable.btn_audioplay_recordcomment);
            commentTypeButton.setTag(R.drawable.btn_audioplay_recordcomment);

            if (TextUtils.isEmpty(commentInput.getText())) {
                sendButton.setImageResource(R.drawable.btn_audioplay_sendcomment_unenble);
                sendButton.setEnabled(false);
            } else {
                // 当前有内容，发送按钮转为可用状态
                sendButton.setImageResource(R.drawable.btn_audioplay_sendcomment_normal);
                sendButton.setEnabled(true);
            }

            commentInput.setVisibility(View.VISIBLE);
            recordButton.setVisibility(View.GONE);
            commentInput.requestFocus();
            listView.setSelection(commentList.size());

            inputMode = 0;

            toggleSoftInput(true);
        } else {
            // From text to voice: the input is hidden, sending is disabled because the record
            // button uploads on its own, and the keyboard is closed.
            commentTypeButton.setImageResource(R.drawable.btn_audioplay_textcomment);
            commentTypeButton.setTag(R.drawable.btn_audioplay_textcomment);

            commentInput.setVisibility(View.GONE);
            recordButton.setVisibility(View.VISIBLE);

            sendButton.setImageResource(R.drawable.btn_audioplay_sendcomment_unenble);
            sendButton.setEnabled(false);

            inputMode = 1;

            toggleSoftInput(false);
        }
    }

    /**
     * 切换输入法
     */
    private void toggleSoftInput(final boolean showIMM) {
        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (showIMM) {
            commentInput.setFocusable(true);
            commentInput.setFocusableInTouchMode(true);
            commentInput.requestFocus();

            listView.setSelection(commentList.size());

            //延时打开输入框
            Timer timer = new Timer();
            // The keyboard is requested 200 ms later on a Timer thread, after focus has moved to
            // the input.
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    imm.showSoftInput(commentInput, 0);
                }
            };
            timer.schedule(task, 200);
        } else {
            imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
        }
    }

    private void appendComments(List<PrivateMessage> familyComments) {
        // A page-1 result that does not come from a send replaces the list, as a refresh; later
        // pages and send results keep the existing items.
        if (pageIndex == 1 && !sendPending) { //下拉刷新
            commentList.clear();
        }
        if (familyComments != null && familyComments.size() > 0) {
            // For a send, only the first returned message is inserted at the head. The marker is
            // then cleared, so the reload that follows merges normally.
            if (sendPending) {
                sendPending = false;
                commentList.add(0, familyComments.get(0));
            } else {
                commentList.addAll(familyComments);
            }
        }
        // The adapter is created once around commentList and given the screen width from the
        // default display.
        if (commentAdapter == null) {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();

            commentAdapter = new CommentListAdapter(commentList, this, letterPresenter, width);
            listView.setAdapter(commentAdapter);
        }
        // Jumps to the end after every merge; success may move the selection again afterwards.
        listView.setSelection(commentList.size());

        commentAdapter.notifyDataSetChanged();
    }

    private void initViews() {
        listView = findViewById(R.id.plv_fragment_currency_list);

        refreshLayout = findViewById(R.id.prl_fragment_currency_list);
        refreshLayout.setOnClickListener(this);

        faceLayout = findViewById(R.id.FaceRelativeLayout);
        commentTypeButton = findViewById(R.id.iv_changecommenttype);

        recordButton = findViewById(R.id.btn_recordbutton);
        recordButton.setViewAndApp(findViewById(R.id.root));

        recordButton.setTextFlag(false);

        commentInput = findViewById(R.id.ed_commenttext);
        commentInput.addTextChangedListener(new GroupDiscussActivity.CommentTextWatcher());

        sendButton = findViewById(R.id.iv_sendcomment);

        emptyLayout = findViewById(R.id.elf_discuss);

        backButton = findViewById(R.id.btn_group_discuss_back);

        // Holder for the inline loading view; it is added to and removed from the list as one
        // header.
        headerContainer = new LinearLayout(this);//用于显示加载布局

        group = (GroupInfo) getIntent().getSerializableExtra("group");

        // Presenters, the list and the dialog are created here because bindListeners and the
        // callbacks use them.
        commentPresenter = new RecordQueryPresenter(this);
        letterPresenter = new PrivateLetterPresenter(this);
        commentList = new LinkedList<PrivateMessage>();
        loadingDialog = new LoadingDialog(this);
    }

    /**
     * Called each time the loading header is shown, to add the holder as a list header.
     */
    public void addHeaderContainer() {
        if (headerContainer != null) {
            headerContainer.setOrientation(LinearLayout.VERTICAL);
        }
        listView.addHeaderView(headerContainer);
    }

    public void onEventMainThread(UpdateFlagEvent messageEvent) {
        // An UpdateFlagEvent of type 18 reloads the newest page with the false flag.
        if (messageEvent.getType() == 18) {
            pageIndex = 1;

            commentPresenter.loadDiscuss(group, AppApplication.user.getUserId(), pageIndex, false, GroupDiscussActivity.this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        // Playback is stopped only when AudioPlayService reports playState 1 together with
        // playType 1; any other playback continues after the page closes.
        if (AudioPlayService.playState == 1 && AudioPlayService.playType == 1) {
            AppApplication.playService.stopPlay();
        }
        // Releases the letter presenter and closes the dialog so that neither outlives the
        // activity.
        letterPresenter.destroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 101 closes this page as well, returning RESULT_OK with an
        // intent that targets GroupDetailsActivity.
        if (requestCode == 101) {
            Intent intent = new Intent(GroupDiscussActivity.this, GroupDetailsActivity.class);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
