/*
 * Shows one group's discussion messages in a pull-to-refresh list and lets the user post text,
 * sticker or recorded-voice entries to it. List loads go through HwGroupDiscussPresenter and come
 * back through this activity's loading, success and failed methods, which feed updateData;
 * updateData changes messageList, the list that backs the adapter. Older pages are requested
 * whenever the list comes to rest with its first row visible. The layout and the group-detail
 * button depend on whether the intent's "from" extra is "HomePageActivity". Group pushes arrive
 * through EventBus on the main thread and are stored with ChatDao; they are shown only when their
 * group matches the static groupId, which onCreate sets and onDestroy clears.
 */
package com.galvivan.activities.device.group;

import Jjd.messagePush.vo.common.push.GroupMsgPush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.Toast;

import com.melrorio.galvivan.R;
import de.greenrobot.event.EventBus;
import com.galvivan.entity.GroupInfo;
import com.galvivan.bean.PrivateMessage;
import com.galvivan.entity.UpdateFlagEvent;
import com.galvivan.entity.FaceCorpus;
import com.galvivan.activities.device.adapter.HwLetterMessageAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.dao.GroupDao;
import com.galvivan.dao.ChatDao;
import com.galvivan.dao.MemberDao;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.customview.FaceRelativeLayout;
import com.galvivan.customview.PlayerViewLinearLayout;
import com.galvivan.customview.PullToRefreshLayout;
import com.galvivan.customview.PullableListView;
import com.galvivan.customview.RecordCustomButton;
import com.galvivan.customview.dialog.LoadingDialog;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.models.privateletter.PrivateLetterCountCallback;
import com.galvivan.presenters.common.callback.MessageListCallback;
import com.galvivan.presenters.device.HwGroupDiscussPresenter;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.service.AudioPlayService;
import com.galvivan.util.AppConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own click listener and as the MessageListCallback for list loads, while each send
 * passes its own anonymous callback so that send results go through sendLetterSuccess instead of
 * success().
 */
public class HwGroupDiscussActivity extends Activity implements View.OnClickListener, MessageListCallback {

    private Button btnBack;
    private PullToRefreshLayout refreshLayout;
    private EasyLayerFrameLayout frameLayout;
    private LoadingDialog proDialog;

    /* 语音 评论 */
    private ImageView ivChangeCommentType, ivSendComment;
    private Button btn_groupData;
    private FaceRelativeLayout faceRelativeLayout;
    private RecordCustomButton btnRecord;
    private EditText edComment;

    /**
     * Current input mode, 1 for voice and 0 for text; choseLetterType shows the other mode and
     * flips this value, so the starting 0 makes the call in initView open the screen in voice
     * mode.
     */
    private int letterType = 0; // 评论类型 0: 文字
    private PullableListView listView;
    private HwGroupDiscussPresenter discussPresenter;
    private HwLetterMessageAdapter letterAdapter;

    private PlayerViewLinearLayout pv_player;

    private LinearLayout headViewLayout;
    private View loadingView;
    private GroupInfo group;
    /**
     * Created once in setAdapter and handed to the adapter, then only changed in place by
     * updateData so the adapter always sees the same instance; index 0 is the top row.
     */
    private LinkedList<PrivateMessage> messageList;

    /**
     * One-based page of the latest list request: the scroll listener increments it, and load-more
     * and the type 13 event reset it to 1. success, failed and loading compare it with 1 to choose
     * between full-screen states and the header spinner.
     */
    private int page = 1;
    private Handler handler = new Handler();

    private String from;

    /**
     * Static so that onEventMainThread can compare each pushed groupId against it; onDestroy sets
     * it back to null, after which every push is skipped.
     */
    public static String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with EventBus.getDefault().unregister(this) in onDestroy; keep both calls so they stay balanced.
        EventBus.getDefault().register(this);
        from = getIntent().getStringExtra("from");
        // The intent must carry the group, because it is dereferenced below and in most handlers
        // with no null check.
        group = (GroupInfo) getIntent().getSerializableExtra("group");
        if ("HomePageActivity".equals(from)) {
            // Only on the home-page path is the current user's member record loaded from MemberDao
            // and attached to the group before the presenter receives it.
            group.setMember(MemberDao.getInstance(HwGroupDiscussActivity.this).getMember(group.getGroup().getGroupId(),
                    AppApplication.userInfo.getUserId()));
            setContentView(R.layout.activity_hw_group_discuss);
        } else {
            setContentView(R.layout.fragment_group_discuss);
        }
        groupId = this.group.getGroup().getGroupId();
        initView();
        initListener();
    }

    private void initView() {
        discussPresenter = new HwGroupDiscussPresenter(this);
        listView = findViewById(R.id.plv_fragment_currency_list);
        // Must run after the presenter exists, because the adapter is given discussPresenter, and
        // before any data arrives, because it creates messageList.
        setAdapter();
        refreshLayout = findViewById(R.id.prl_fragment_currency_list);
        refreshLayout.setOnClickListener(this);
        faceRelativeLayout = findViewById(R.id.FaceRelativeLayout);
        ivChangeCommentType = findViewById(R.id.iv_changecommenttype);
        btnRecord = findViewById(R.id.btn_recordbutton);
        btnRecord.setViewAndApp(findViewById(R.id.root));
        btnRecord.setTextFlag(false);
        edComment = findViewById(R.id.ed_commenttext);
        edComment.addTextChangedListener(new CommentTextChange());
        ivSendComment = findViewById(R.id.iv_sendcomment);
        frameLayout = findViewById(R.id.elf_discuss);

        btnBack = findViewById(R.id.btn_group_discuss_back);

        // An empty container that serves as the list header; getHeadViewShowMoreLoading inflates
        // the loading view into it on first use, and only this container is attached or detached.
        headViewLayout = new LinearLayout(this);
        frameLayout.configureNoDataView(R.drawable.icon_public_sofa, "还没有评论哦,快来发表一下你的看法吧~");
        proDialog = new LoadingDialog(this);
        // With letterType still 0 this call switches to voice mode and disables send; the lines
        // below then enable the send button again while keeping the disabled-looking image.
        choseLetterType();
        ivChangeCommentType.setEnabled(true);
        faceRelativeLayout.setEnableFaceBtn(true);
        ivSendComment.setImageResource(R.drawable.btn_audioplay_sendcomment_unenble);
        ivSendComment.setEnabled(true);

        // btn_group_detail exists only in the home-page layout and the player view only in the
        // other one, so each lookup is limited to its layout; btn_groupData stays null otherwise
        // and initListener checks the same condition before using it.
        if ("HomePageActivity".equals(from)) {
            btn_groupData = findViewById(R.id.btn_group_detail);
        } else {
            pv_player = findViewById(R.id.pv_findfragment);
            pv_player.refreshAnimation();
        }
    }

    private void initListener() {

        listView.setOnScrollListener(mScrollListener);
        listView.setPullMode(1, 100);
        ivChangeCommentType.setOnClickListener(this);
        ivSendComment.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        if ("HomePageActivity".equals(from)) {
            btn_groupData.setOnClickListener(this);
        }

        // 加载：私信列表 数据
        if (discussPresenter != null) {
            // First load of page 1; the results come back through this activity's loading, success
            // and failed methods.
            discussPresenter.getGroupDiscuss(group, AppApplication.userInfo.getUserId(), page, true, false,
                    this);
        }

        // Pulling down only ends the refresh animation and loads nothing, while pulling up
        // restarts from page 1, so success sees page 1 and replaces the list contents.
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                refreshLayout.refreshFinish(0);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                page = 1;
                discussPresenter.getGroupDiscuss(group, AppApplication.userInfo.getUserId(), 1, true, true,
                        HwGroupDiscussActivity.this);
            }
        });

        // 表情
        faceRelativeLayout.setOnCorpusSelectedListener(new FaceRelativeLayout.OnCorpusSelectedListener() {

            @Override
            public void onCorpusSelected(FaceCorpus corpus) {
                // Stickers send the corpus text with no audio, length 0 and a final type argument
                // of 2; text sends pass 0 and voice sends pass 1.
                discussPresenter.sendLetter(corpus.getText(), null, 0, group.getGroup().getGroupId(), 2, new MessageListCallback() {

                    @Override
                    public void success(List<PrivateMessage> infos) {
                        proDialog.dismiss();
                        sendLetterSuccess(infos);
                    }

                    @Override
                    public void failed(String msg) {
                        proDialog.dismiss();
                        ToastUtil.show(HwGroupDiscussActivity.this, msg);
                    }

                    @Override
                    public void loading() {
                        proDialog.setMessage("正在发送");
                        proDialog.show();
                    }
                });
            }

            public void onCorpusDeleted() {
            }
        });

        // 音频
        btnRecord.setOnupLoading(new RecordCustomButton.UploadListener() {
            @Override
            public void onUpLoading(final String audioPath, final long intervalTime) {
                // 上传录音
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        discussPresenter.sendLetter(null, audioPath, intervalTime, group.getGroup().getGroupId(), 1,
                                new MessageListCallback() {
                                    @Override
                                    public void success(List<PrivateMessage> infos) {
                                        sendLetterSuccess(infos);
                                        btnRecord.deleteRecording();
                                    }

                                    @Override
                                    public void failed(String msg) {
                                        proDialog.dismiss();
                                        ToastUtil.show(HwGroupDiscussActivity.this, msg);
                                        btnRecord.deleteRecording();
                                    }

                                    @Override
                                    public void loading() {
                                        proDialog.setMessage("正在发送");
                                        proDialog.show();
                                    }
                                });
                    }
                }, 300);
            }
        });

        // Registers a callback with the presenter: success redraws the adapter and switches to the
        // no-data view when count is 0, while failure shows a short toast.
        discussPresenter.deleteLetterForActivity(new PrivateLetterCountCallback() {
            @Override
            public void success(int count) {
                letterAdapter.notifyDataSetChanged();
                if (count == 0) {
                    frameLayout.showNoDataView();
                }
            }

            @Override
            public void failed(String msg) {
                Toast.makeText(HwGroupDiscussActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });

        // One-element arrays let the anonymous listener keep the touch-down position until the up
        // event, because captured locals must be final.
        final float[] beginY = {0f};
        final float[] endY = {0f};
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        beginY[0] = event.getY();
                        break;

                    case MotionEvent.ACTION_UP:
                        endY[0] = event.getY();
                        // Vertical travel under 10 pixels counts as a tap and closes the keyboard
                        // and sticker panel; for example, down at 300 and up at 305 closes them,
                        // while up at 340 is a scroll and leaves them open.
                        if (Math.abs(endY[0] - beginY[0]) < 10) {
                            InputMethodManager imm = (InputMethodManager)
                                    getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(listView.getWindowToken(), 0);
                            faceRelativeLayout.hideFaceView();
                        }
                        break;
                }
                // Returning false leaves the event to the list, so scrolling and item clicks still
                // work.
                return false;
            }
        });
    }

    /**
     * 群聊私信发送成功,刷新聊天内容
     */
    private void sendLetterSuccess(List<PrivateMessage> infos) {
        // A null or empty result shows the no-data view only if no messages are loaded. The
        // input is cleared either way.
        proDialog.dismiss();
        if (infos != null && infos.size() > 0) {
            frameLayout.showContent();
            // Sent entries are inserted at index 0 without clearing the list, then the selection
            // moves to the position equal to the list size.
            updateData(infos, true, false);
            listView.setSelection(messageList.size());
        } else if (messageList.isEmpty()) {
            frameLayout.showNoDataView();
        }
        edComment.setText(null);
    }

    // 加载数据失败
    @Override
    public void failed(String msg) {
        // The no-network message only shows a toast and leaves the view state unchanged; any other
        // message picks the view from page and list size.
        if (msg.equals("没有网络连接")) {
            ToastUtil.show(HwGroupDiscussActivity.this, msg);
        } else {
            if (isFinishing()) {
                return;
            }
            // An empty first page shows the no-data view; otherwise the header spinner is removed
            // and the rows already loaded stay visible, so a failure on page 3 with 40 rows loaded
            // keeps those 40 on screen.
            if (page <= 1 && messageList.size() <= 0) {
                frameLayout.showNoDataView();
            } else {
                getHeadViewShowMoreLoading(false);
                frameLayout.showContent();
            }
        }
    }

    @Override
    public void loading() {
        // Later pages show the spinner as a list header so the loaded rows stay visible, while
        // page 1 uses the full-screen loading view.
        if (page > 1) {
            getHeadViewShowMoreLoading(true);
            frameLayout.showContent();
        } else {
            frameLayout.showLoadingView();
        }
    }

    @Override
    public void success(List<PrivateMessage> infos) {
        // 加载成功
        if (isFinishing()) {
            return;
        }
        getHeadViewShowMoreLoading(false);
        if (infos != null && infos.size() > 0) {
            // Page 1 clears the list and inserts the batch at index 0; any later page is appended
            // at the end without clearing.
            if (page == 1) {
                updateData(infos, true, true);
            } else {
                updateData(infos, false, false);
            }
            int infoSize = infos.size();
            // After updateData has scrolled to the end, this moves the selection to the index
            // equal to the batch size, so 20 new rows select position 20; transcript mode is then
            // disabled so later data changes do not auto-scroll the list.
            listView.setSelection(infoSize);
            listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
        }
        if (messageList.isEmpty()) {
            frameLayout.showNoDataView();
        } else {
            frameLayout.showContent();
        }
        // Called on every success that is not cut short by finishing, so the pull-up indicator
        // ends even when the batch was empty.
        refreshLayout.loadMoreFinish(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.prl_fragment_currency_list:
                // 隐藏软件盘
                hideShowSoft(false);
                break;
            case R.id.btn_group_discuss_back:
                // Back returns result code 103 to the caller.
                setResult(103);
                finish();
                break;
            case R.id.btn_group_detail:
                // 跳转到 群 详细信息页面
                Intent intent = new Intent(HwGroupDiscussActivity.this, HwGroupIntroduceActivity.class);
                intent.putExtra("group", group);
                // The result of request 104 is handled in onActivityResult, which also closes this
                // screen when the detail screen reports isFinish.
                startActivityForResult(intent, 104);
                break;

            case R.id.iv_changecommenttype:
                faceRelativeLayout.hideFaceView();
                choseLetterType();
                break;

            case R.id.iv_sendcomment:
                // 文本信息 发送
                final String txtContent = edComment.getText().toString().trim();
                // Text that is empty after trimming, such as only spaces, clears the field and is
                // not sent.
                if (txtContent.length() == 0) {
                    edComment.setText("");
                    return;
                }
                discussPresenter.sendLetter(txtContent, null, 0, group.getGroup().getGroupId(), 0, new MessageListCallback() {

                    @Override
                    public void success(List<PrivateMessage> infos) {
                        edComment.setText(null);
                        proDialog.dismiss();
                        sendLetterSuccess(infos);
                    }

                    @Override
                    public void failed(String msg) {
                        proDialog.dismiss();
                        ToastUtil.show(HwGroupDiscussActivity.this, msg);
                    }

                    @Override
                    public void loading() {
                        proDialog.setMessage("正在发送");
                        proDialog.show();
                    }
                });
                break;
        }
    }

    // 评论数据 列表 滚动监听
    AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
        // Updated on every onScroll so that the idle callback knows whether row 0 is the first
        // visible one.
        private int firstVisibleItem;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                // Each time scrolling stops with row 0 visible, the next page is requested; page
                // is incremented first, so coming to rest at the top twice asks for pages 2 and 3.
                if (firstVisibleItem < 1) {
                    page++;
                    discussPresenter.getGroupDiscuss(group, AppApplication.userInfo.getUserId(), page, false,
                            false, HwGroupDiscussActivity.this);
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            this.firstVisibleItem = firstVisibleItem;
        }
    };

    /**
     * 头部显示正在加载...
     *
     * @param show 是否显示
     */
    public void getHeadViewShowMoreLoading(boolean show) {
        // The loading view is inflated only once and stays inside headViewLayout; later calls only
        // attach or detach the container.
        if (loadingView == null) {
            loadingView = LayoutInflater.from(this).inflate(R.layout.public_startloading, null);
            headViewLayout.addView(loadingView);
        }
        if (show) {
            addHeadViewLayout();
        } else {
            listView.removeHeaderView(headViewLayout);
        }
    }

    /**
     * 选择类型 语音 文本
     */
    private void choseLetterType() {
        if (letterType == 1) {
            ivChangeCommentType.setImageResource(R.drawable.btn_audioplay_recordcomment);
            ivChangeCommentType.setTag(R.drawable.btn_audioplay_recordcomment);
            // Switching back to text keeps whatever was typed, so send is enabled only when the
            // field is not empty.
            if (TextUtils.isEmpty(edComment.getText())) {
                ivSendComment.setImageResource(R.drawable.btn_audioplay_sendcomment_unenble);
                ivSendComment.setEnabled(false);
            } else {
                ivSendComment.setImageResource(R.drawable.btn_audioplay_sendcomment_normal);
                ivSendComment.setEnabled(true);
            }

            edComment.setVisibility(View.VISIBLE);
            btnRecord.setVisibility(View.GONE);
            edComment.requestFocus();
            // Scrolls to the end and then shows the keyboard for the edit field that is now
            // visible.
            listView.setSelection(messageList.size());

            letterType = 0;
            hideShowSoft(true);
        } else {
            ivChangeCommentType.setImageResource(R.drawable.btn_audioplay_textcomment);
            ivChangeCommentType.setTag(R.drawable.btn_audioplay_textcomment);
            edComment.setVisibility(View.GONE);
            btnRecord.setVisibility(View.VISIBLE);
            ivSendComment.setImageResource(R.drawable.btn_audioplay_sendcomment_unenble);
            ivSendComment.setEnabled(false);
            letterType = 1;
            hideShowSoft(false);
        }
    }

    /**
     * 显示/ 隐藏 -- 输入法框
     *
     * @param isShow ：true: 显示,false: 隐藏
     */
    private void hideShowSoft(boolean isShow) {
        final InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isShow) {// 显示
            edComment.setFocusable(true);
            edComment.setFocusableInTouchMode(true);
            edComment.requestFocus();
            listView.setSelection(messageList.size());
            // The keyboard is requested 200 ms later on a Timer thread, after focus has moved to
            // the edit field; each call creates a new Timer.
            new Timer().schedule(new TimerTask() {

                @Override
                public void run() {
                    mInputMethodManager.showSoftInput(edComment, 0);
                }
            }, 200);
        } else {
            mInputMethodManager.hideSoftInputFromWindow(edComment.getWindowToken(), 0); // 隐藏
        }
    }

    /**
     * 设置 私信 listvie 适配器
     */
    private void setAdapter() {
        // Called once from initView. The adapter gets the width of the default display and this
        // list instance, which updateData later changes in place.
        messageList = new LinkedList<>();
        if (letterAdapter == null) {
            WindowManager wm1 = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            int width = wm1.getDefaultDisplay().getWidth();
            letterAdapter = new HwLetterMessageAdapter(messageList, HwGroupDiscussActivity.this, discussPresenter, width);
            listView.setAdapter(letterAdapter);
        }
    }

    /**
     * 更新 私信列表
     *
     * @param infos  消息集合
     * @param isHead 是否是头部追加
     * @param isFlag 新的内容,true: 把之前的消息列表清空
     */
    private synchronized void updateData(List<PrivateMessage> infos, boolean isHead, boolean isFlag) {
        // Clearing requires both page 1 and isFlag, so only a first-page load replaces the list,
        // while sends and pushes pass false and keep it. For example, page 1 with 20 results
        // clears and then inserts those 20, and page 2 appends its results at the end.
        if (page == 1 && isFlag) {
            messageList.clear();
        }
        if (infos != null && infos.size() > 0) {
            if (isHead) {
                messageList.addAll(0, infos);
            } else {
                messageList.addAll(infos);
            }
        }
        // Selects the position equal to the list size on every update, before the adapter is told
        // that its data changed.
        listView.setSelection(messageList.size());
        letterAdapter.notifyDataSetChanged();
    }

    //头部显示更多的私信
    public void addHeadViewLayout() {
        if (headViewLayout != null) {
            headViewLayout.setOrientation(LinearLayout.VERTICAL);
        }
        // Removing the header first keeps it from being added twice when loading() runs for
        // several pages in a row.
        listView.removeHeaderView(headViewLayout);
        listView.addHeaderView(headViewLayout);
    }

    /**
     * 接收到 论坛新的消息推送
     */
    public void onEventMainThread(MsgCmdVo msg) {
        // 处理消息
        int msgType = msg.getMsgType();
        try {
            switch (msgType) {
                // Only this one message type is handled; every other type falls through to the
                // default case and is ignored.
                case -267784158:
                    // Parses the payload bytes with the wire instance held by IoHandler; a parse
                    // IOException is caught below, and the push is dropped.
                    GroupMsgPush message = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), GroupMsgPush.class);
                    // Pushes for other groups are skipped, as is every push after onDestroy,
                    // because groupId is then null.
                    if (groupId != null && message.groupId.equals(groupId)) {
                        List<PrivateMessage> infos = new ArrayList<>();
                        ChatDao chatDao = ChatDao.getInstance(AppApplication.appContext);
                        PrivateMessage letterInfo = new PrivateMessage();
                        letterInfo.setGroupId(message.groupId); // 组的主键ID
                        letterInfo.setUserId(message.userId); // 私信用户主键ID

                        letterInfo.setNickname(message.nickname); // 私信用户昵称
                        letterInfo.setAvatar(AppConfig.formatImageUrl(message.avatar)); // 头像
                        letterInfo.setLevel(message.level); // 用户等级
                        letterInfo.setDiscussId(message.discussId); // 对话主键
                        letterInfo.setDiscussType(message.discussType); // 对话类型 0:文字信息%1:语音信息%2:图文信息
                        letterInfo.setDiscussString(message.discussString); // 对话文字信息
                        // Voice entries (type 1) start with read state 0 and all other types start
                        // with 1.
                        if (message.discussType == 1) {
                            letterInfo.setReadState(0);
                        } else {
                            letterInfo.setReadState(1);
                        }
                        letterInfo.setDiscussTime(message.discussTime); // 对话时间
                        // 对话语音长度
                        long length = message.discussLength;
                        // Lengths above 1000 are divided by 1000 with integer division, so 4500
                        // becomes 4, while lengths of 1000 or less, such as 800, are kept
                        // unchanged.
                        length = length > 1000 ? length / 1000 : length;
                        letterInfo.setDiscussLength(length);

                        infos.add(letterInfo);

                        // The message is saved for the current user before it is shown, then
                        // inserted at index 0 in the same way as a sent message.
                        chatDao.saveMessages(infos, AppApplication.userInfo.getUserId());
                        frameLayout.showContent();
                        updateData(infos, true, false);
                        listView.setSelection(messageList.size());
                    }
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 评论框 文本监听
     */
    private class CommentTextChange implements TextWatcher {
        /**
         * Last text reported by onTextChanged; afterTextChanged reads it and expects onTextChanged
         * to have run first for the same edit.
         */
        private CharSequence temp;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (temp.length() > 0) {
                // Over 200 characters disables send and shows a toast on each further edit, 1 to
                // 200 characters enables it, and an empty field disables it; for example, 201
                // characters is disabled and deleting one enables it again.
                if (temp.length() > 200) {
                    ToastUtil.show(HwGroupDiscussActivity.this, "您输入的字数超过字数限制哦");
                    ivSendComment.setImageResource(R.drawable.btn_audioplay_sendcomment_unenble);
                    ivSendComment.setEnabled(false);
                } else {
                    ivSendComment.setImageResource(R.drawable.btn_audioplay_sendcomment_normal);
                    ivSendComment.setEnabled(true);
                }
            } else {
                ivSendComment.setImageResource(R.drawable.btn_audioplay_sendcomment_unenble);
                ivSendComment.setEnabled(false);
            }

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Resets the group's newMessage column to "0" for the current user each time the screen
        // leaves the foreground.
        String[] key = {"newMessage"};
        String[] values = {"0"};
        // 清除新消息标记
        GroupDao.getInstance(HwGroupDiscussActivity.this).update(key, values, group.getGroup().getGroupId(),
                AppApplication.userInfo.getUserId());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        groupId = null;
        // Stops the shared audio player only when AudioPlayService's playState and playType are
        // both 1.
        if (AudioPlayService.playState == 1
                && AudioPlayService.playType == 1) {
            AppApplication.audioPlayer.stopPlay();
        }
        // The presenter is destroyed after EventBus unregistration, so no push can reach this
        // activity once the presenter has been torn down.
        discussPresenter.destroy();
        if (proDialog != null) {
            proDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            // This screen closes after request 101 returns.
            setResult(RESULT_OK, new Intent(this, HwGroupDetailsActivity.class));
            finish();
        } else if (requestCode == 104 && data != null && data.getBooleanExtra("isFinish", false)) {
            Intent intent = new Intent();
            intent.putExtra("isFinish", true);
            setResult(104, intent);
            finish();
        }
    }

    /**
     * 更新论坛消息数量
     *
     * @param refreshEvent type=13：群论坛更新
     */
    public void onEventMainThread(UpdateFlagEvent refreshEvent) {
        // Type 13 reloads from page 1 with both flags false; success still clears the list,
        // because it checks only that page is 1.
        if (refreshEvent.getType() == 13) {
            page = 1;
            discussPresenter.getGroupDiscuss(group, AppApplication.userInfo.getUserId(), page, false, false, this);
        }
    }
}
