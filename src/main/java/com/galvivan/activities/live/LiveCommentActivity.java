/*
 * Shows the paged comment list for one live item taken from the "live" intent extra, and lets the
 * user post top-level comments, reply to a comment or to a reply, report, delete, and open a
 * comment's detail screen. Requests go out through a QuizContract.Model presenter and results come
 * back through the View2 callbacks. Those callbacks either update the list directly or post a
 * Message to the Handler built in initViews. The handler is also given to CommentAdapter, so codes
 * not posted in this class reach handleMessage only from outside it. selectedIndex, commentType
 * and replyToComment are shared by the action dialog, the send button and the delete callbacks, so
 * a send or delete acts on the row chosen last. For live types 1 and 5 the bottom bar is not made
 * visible, and the delete-comment and action-dialog paths return early.
 */
package com.galvivan.activities.live;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.entity.Comment;
import com.galvivan.entity.LiveInfo;
import com.galvivan.entity.ReplyInfo;
import com.galvivan.entity.UserInfo;
import com.galvivan.activities.LoginActivity;
import com.galvivan.activities.ReportActivity;
import com.galvivan.adapter.CommentAdapter;
import com.galvivan.entity.Album;
import com.galvivan.application.AppApplication;
import com.galvivan.contract.QuizContract;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.customview.FaceRelativeLayout;
import com.galvivan.customview.PullToRefreshLayout;
import com.galvivan.customview.PullableListView;
import com.galvivan.customview.dialog.UserInfoDialog;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.follow.TopicListPresenter;
import com.galvivan.util.AppConfig;
import com.galvivan.util.ModelFactory;
import com.galvivan.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/*
 * 直播评论列表页面
 * */
public class LiveCommentActivity extends Activity implements View.OnClickListener, QuizContract.View2 {
    /**
     * Handler message codes. The value 227 is also reused as the request code when the detail
     * screen is started for a result.
     */
    private final int MSG_TOPLAYCONTUOL_COMMENT_DELETE = 55;
    private final int MSG_TOPLAYCONTUOL_CHILDCOMMENT_DELETE = 56;
    private final int MSG_DELETE_AUDIOCOMMENT = 114;
    private final int MSG_TOPLAYCONTUOL_CHILDCOMMENT_OPTIONS = 227;
    private final int MSG_COMMENT_MORECOMMENT = 157;
    private final int MSG_REPLY_SOMEBODY = 277;
    private final int MSG_UPDATE_COMMENTLIST = 777;
    private ImageView changeTypeView;                                                    //换表情和文字的按钮
    private TextView titleView;                                                            //头部的title
    private LinearLayout bottomLayout;
    private Button backButton;                                                            //评论页头部的返回按钮
    private ImageView sendButton;                                                        //评论时的发送按钮
    private EditText inputEdit;                                                            //输入框
    private PullableListView listView;                                                    //评论listview
    private Dialog popupDialog;                                                            //评论操作弹框
    /**
     * Set only by the TextWatcher; true while the input holds 1 to 140 characters.
     */
    private boolean canSend;                                                            //按钮的enable状态
    private Handler handler;
    /**
     * This is the single list object shared with CommentAdapter; it is cleared and refilled in
     * place, never replaced.
     */
    private List<Comment> comments = new ArrayList<Comment>(); //评论列表的数据
    private CommentAdapter adapter;
    private QuizContract.Model presenter;
    private LiveInfo live;
    /**
     * Page counter for requestQuizzes. It is reset to 1 on refresh and after a top-level post, and
     * incremented on load-more.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    private FaceRelativeLayout faceLayout;                                                //表情软键盘布局
    private LinearLayout reportLayout;
    private Dialog actionDialog;                                                        //回复列表某条数据的弹框
    /**
     * Index into comments of the row last picked in the action dialog; -1 means nothing picked
     * yet. Reply, report and delete all read it.
     */
    private int selectedIndex = -1;
    private TextView commentCountView;                                                    //评论总数的控件
    private int commentCount;                                                            //评论总数
    private PullToRefreshLayout refreshLayout;
    private EasyLayerFrameLayout emptyLayout;
    /**
     * Decides on delete whether the whole comment or the reply at the comment's replyIndex is
     * removed. It also decides which author the reply hint names.
     */
    private boolean replyToComment = true;                                                //是否是回复的评论，还是回复的回复
    /**
     * 2 posts a top-level comment, 0 replies to a comment and 1 replies to a reply, matching the
     * branches in sendComment. It starts at 2 so the send button posts top-level comments until a
     * dialog changes it.
     */
    private int commentType = 2;
    private View bottomDivider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_album_comment_main);

        // The live object is required: every request and the type checks dereference it, and it is
        // forwarded to the detail screen.
        live = (LiveInfo) getIntent().getSerializableExtra("live");
        presenter = new TopicListPresenter(this, ModelFactory.createFeedbackReplyModel(this),
                ModelFactory.createFavoriteModel(this), ModelFactory.createMyPresenter(this));
        // The first page is requested before initViews, so the views and the handler the callbacks
        // use are created only after the request is sent.
        presenter.requestQuizzes(AppApplication.currentUser.getUserId(), live.getId(), pageIndex, pageSize);
        initViews();

    }

    private void initViews() {
        refreshLayout = findViewById(R.id.pullToRefreshLayout);
        emptyLayout = findViewById(R.id.easyLayerFrameLayout);
        backButton = findViewById(R.id.btn_albumcommentback);
        titleView = findViewById(R.id.textView1);
        bottomDivider = findViewById(R.id.view_bottom);
        bottomLayout = findViewById(R.id.rl_bottom);

        // Live types 1 and 5 are read-only here: the divider is hidden and the bottom input bar is
        // not made visible. The same check disables replying and deleting further down.
        if (live.getType() == 1 || live.getType() == 5) {
            bottomDivider.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
        }
        commentCountView = findViewById(R.id.tv_comment_number);
        sendButton = findViewById(R.id.iv_sendcomment);
        faceLayout = findViewById(R.id.FaceRelativeLayout);
        faceLayout.setEnableFaceBtn(true);
        changeTypeView = findViewById(R.id.iv_changecommenttype);
        changeTypeView.setVisibility(View.GONE);
        reportLayout = findViewById(R.id.linear_comment_report);
        reportLayout.setVisibility(View.GONE);
        inputEdit = findViewById(R.id.ed_commenttext);
        listView = findViewById(R.id.listView);
        RelativeLayout faceBigLayout = findViewById(R.id.rl_face_big);
        faceBigLayout.setVisibility(View.GONE);
        setListeners();
        titleView.setText("直播评论");
        listView.setPageParams(pageIndex, 100);
        // All list mutations after the first load run through this handler. Cases that act on a
        // row read selectedIndex or an index carried in msg.obj.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_TOPLAYCONTUOL_COMMENT_DELETE:
                        // The count shown in the header drops even for types 1 and 5, which return
                        // before the list is touched.
                        commentCount--;
                        commentCountView.setText("(" + commentCount + "条)");
                        if (live.getType() == 1 || live.getType() == 5) {
                            return;
                        }
                        long id = (Long) msg.obj;
                        // Every entry with a matching id is removed, not just the first. For
                        // example, two entries with id 7 both disappear for msg.obj 7.
                        Iterator<Comment> itor = comments.iterator();
                        while (itor.hasNext()) {
                            if (itor.next().getId() == id) {
                                itor.remove();
                            }
                        }
                        // The count kept on the live object never goes below zero, because it is
                        // only decremented while positive.
                        if (live.getCommentCount() > 0) {
                            live.setCommentCount(live.getCommentCount() - 1);
                        }
                        if (null != adapter) {
                            adapter.notifyDataSetChanged();
                        }
                        if (comments.size() == 0) {
                            emptyLayout.showNoDataView();
                        }
                        break;

                    case MSG_TOPLAYCONTUOL_CHILDCOMMENT_DELETE:
                        long replyId = (Long) msg.obj;
                        // The guard needs selectedIndex and that comment's replyIndex to point at
                        // existing items. With selectedIndex still at -1, comments.get throws
                        // instead of failing the check.
                        if (comments != null
                                && comments.get(selectedIndex) != null
                                && comments.get(selectedIndex).getReplies() != null
                                && comments.get(selectedIndex).getReplies().get(comments.get(selectedIndex).getReplyIndex()) != null) {
                            // The new count is taken once from the selected comment and then
                            // written to every entry that shares its id.
                            long newReplyCount = comments.get(selectedIndex).getReplyCount() - 1;
                            for (int i = 0; i < comments.size(); i++) {
                                if (comments.get(selectedIndex).getId() == comments.get(i).getId()) {
                                    List<ReplyInfo> replies = comments.get(i).getReplies();
                                    Iterator<ReplyInfo> it = replies.iterator();
                                    while (it.hasNext()) {
                                        // Only the first reply with the deleted id is removed per
                                        // matching comment, unlike the top-level delete above.
                                        if (it.next().getId() == replyId) {
                                            it.remove();
                                            break;
                                        }
                                    }
                                    comments.get(i).setReplies(replies);
                                    // replyIndex is reset to 0 because the removed reply may have
                                    // been the one it pointed at.
                                    if (comments.get(i).getReplyCount() > 0) {
                                        comments.get(i).setReplyCount(newReplyCount);
                                        comments.get(i).setReplyIndex(0);
                                    }
                                }
                            }
                            if (null != adapter) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        break;

                    case MSG_DELETE_AUDIOCOMMENT:
                        // Despite the case name, this only looks up the author of the tapped
                        // comment and hands a UserInfo carrying just that id to requestQuizEntry.
                        selectedIndex = (Integer) msg.obj;
                        UserInfo user = new UserInfo();
                        user.setUserId(comments.get(selectedIndex).getUserId());
                        presenter.requestQuizEntry(user);
                        break;

                    case MSG_TOPLAYCONTUOL_CHILDCOMMENT_OPTIONS:
                        int pindex = (Integer) msg.obj;
                        // Opens the full reply thread for the comment at the index in msg.obj.
                        // CLEAR_TOP reuses an existing instance of the detail screen in the task.
                        Intent detailIntent = new Intent(LiveCommentActivity.this, LiveCommentDetailActivity.class);
                        detailIntent.putExtra("live", live);
                        detailIntent.putExtra("comment", comments.get(pindex));
                        detailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(detailIntent, MSG_TOPLAYCONTUOL_CHILDCOMMENT_OPTIONS);
                        break;

                    case MSG_COMMENT_MORECOMMENT:
                        if (live.getType() == 1 || live.getType() == 5) {
                            return;
                        }
                        int index = (Integer) msg.obj;
                        // Sets up a reply to the comment itself. showActionDialog stores the index
                        // in selectedIndex as a side effect.
                        replyToComment = true;
                        commentType = 0;
                        popupDialog = showActionDialog(index, true);
                        break;

                    case MSG_REPLY_SOMEBODY:
                        if (live.getType() == 1 || live.getType() == 5) {
                            return;
                        }
                        // Sets up a reply to one of the comment's replies. The adapter-side
                        // replyIndex of that comment names which reply.
                        selectedIndex = (Integer) msg.obj;
                        replyToComment = false;
                        commentType = 1;
                        popupDialog = showActionDialog(selectedIndex, false);
                        break;
                    case MSG_UPDATE_COMMENTLIST:
                        // Runs after a reply was posted, from showQuiz. Clearing the text also
                        // fires afterTextChanged, which turns canSend off.
                        ReplyInfo reply = (ReplyInfo) msg.obj;
                        if (reply != null && selectedIndex != -1) {
                            inputEdit.setText("");
                            sendButton.setImageResource(R.drawable.btn_audioplay_sendcomment_unenble);
                            comments.get(selectedIndex).setReplyCount(comments.get(selectedIndex).getReplyCount() + 1);
                            // Once three or more replies are already held inline, the new reply is
                            // not appended; the detail screen is opened instead. With 2 replies
                            // the new one is added as the third.
                            if (comments.get(selectedIndex).getReplies() != null
                                    && comments.get(selectedIndex).getReplies().size() >= 3) {
                                Intent intent = new Intent(LiveCommentActivity.this, LiveCommentDetailActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("live", live);
                                intent.putExtra("comment", comments.get(selectedIndex));
                                startActivityForResult(intent, MSG_TOPLAYCONTUOL_CHILDCOMMENT_OPTIONS);
                            } else {
                                if (comments.get(selectedIndex).getReplies() != null) {
                                    // The reply is added to every entry with the selected
                                    // comment's id, so duplicates of one comment stay in step.
                                    for (int i = 0; i < comments.size(); i++) {
                                        if (comments.get(selectedIndex).getId() == comments.get(i).getId()) {
                                            comments.get(i).getReplies().add(reply);
                                        }
                                    }
                                } else {
                                    for (int i = 0; i < comments.size(); i++) {
                                        if (comments.get(selectedIndex).getId() == comments.get(i).getId()) {
                                            List<ReplyInfo> childComment = new ArrayList<ReplyInfo>();
                                            childComment.add(reply);
                                            comments.get(i).setReplies(childComment);
                                        }
                                    }
                                }
                                if (null != adapter) {
                                    adapter.notifyDataSetChanged();
                                }
                            }

                        }
                        break;

                    default:
                        break;
                }

                super.handleMessage(msg);
            }
        };
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A pull-down refresh restarts at page 1, and showQuizList then clears the list
                // before adding rows.
                pageIndex = 1;
                presenter.requestQuizzes(AppApplication.currentUser.getUserId(), live.getId(), pageIndex, pageSize);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // pageIndex is raised before the request is sent. It is not lowered again when a
                // later page comes back empty.
                pageIndex++;
                presenter.requestQuizzes(AppApplication.currentUser.getUserId(), live.getId(), pageIndex, pageSize);
            }
        });
        inputEdit.addTextChangedListener(new TextWatcher() {
            private CharSequence text;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the latest text so afterTextChanged can measure it. Editable s there would
                // hold the same content.
                text = s;

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Length 0 or above 140 disables sending. For example, 141 characters shows the
                // disabled icon and the send click is ignored.
                if (text.length() > 0 && text.length() <= 140) {
                    canSend = true;
                    sendButton.setImageResource(R.drawable.btn_audioplay_sendcomment_normal);
                } else {
                    canSend = false;
                    sendButton.setImageResource(R.drawable.btn_audioplay_sendcomment_unenble);
                }

            }
        });
    }


    @Override
    public void showQuizList(List<Comment> _comments, int count) {
        // The total is stored even for an empty page, but the header text is only refreshed when
        // rows arrive.
        commentCount = count;
        emptyLayout.showContent();
        refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
        // On page 1 old rows are dropped first, so a refresh replaces the list instead of
        // appending to it.
        if (pageIndex == 1) {
            if (comments != null && comments.size() > 0) {
                comments.clear();
            }
        }
        if (_comments != null && _comments.size() > 0) {
            commentCountView.setText("(" + count + "条)");
            comments.addAll(_comments);
        } else {
            // An empty first page shows the empty-state view with its message; an empty later page
            // only shows a toast that everything is loaded.
            if (pageIndex == 1) {
                emptyLayout.showNoDataView();
                emptyLayout.configureNoDataView(R.drawable.icon_public_sofa, "还没有人评论哦，赶紧抢沙发吧~");
            } else if (pageIndex > 1) {
                ToastUtil.show(this, "已经全部加载完毕");
            }
        }
        if (null == adapter) {
            // The adapter is built once over this same list object. Later changes reach the screen
            // only through notifyDataSetChanged, so comments must never be reassigned.
            // The anchor takes the album owner's part in the adapter; replies are open while the
            // screen shows its input bar.
            Album album = new Album();
            album.setUserId(live.getAnchorId());
            album.setReplyEnabled(!(live.getType() == 1 || live.getType() == 5));
            adapter = new CommentAdapter(comments, album, handler, this);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showQuizSummaryList(List<ReplyInfo> infos, int count) {

    }

    @Override
    public void showQuiz(ReplyInfo info) {
        // After a top-level post the whole list is reloaded from page 1. After a reply the single
        // reply is merged in through the handler instead.
        if (commentType == 2) {
            inputEdit.setText("");
            pageIndex = 1;
            presenter.requestQuizzes(AppApplication.currentUser.getUserId(), live.getId(), pageIndex, pageSize);
        } else {
            if (null != handler) {
                Message message = handler.obtainMessage();
                message.what = MSG_UPDATE_COMMENTLIST;
                message.obj = info;
                handler.sendMessage(message);
            }
        }
        toggleKeyboard(false);
    }


    @Override
    public void showQuizAt(ReplyInfo info, int type) {
        // Type 0 and 1 match the last argument passed by deleteComment and deleteReply. A comment
        // delete is keyed by commentId, while a reply delete is keyed by the reply's own id.
        if (type == 0) {
            if (null != handler) {
                Message message = handler.obtainMessage();
                message.what = MSG_TOPLAYCONTUOL_COMMENT_DELETE;
                message.obj = info.getCommentId();
                handler.sendMessage(message);
            }
        } else if (type == 1) {
            if (null != handler) {
                Message message = handler.obtainMessage();
                message.what = MSG_TOPLAYCONTUOL_CHILDCOMMENT_DELETE;
                message.obj = info.getId();
                handler.sendMessage(message);
            }
        }

    }

    @Override
    public void showQuizEntry(UserInfo userInfo) {
        UserInfoDialog dialog = new UserInfoDialog(this);
        dialog.setUserInfo(userInfo);
        dialog.show();
    }

    @Override
    public void showQuizCount(int code) {
        // Code 401 closes the screen after a toast. Any other code is ignored.
        if (code == 401) {
            ToastUtil.show(this, "该直播不存在哦~");
            this.finish();
        }
    }

    @Override
    public void attach() {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void detach() {

    }

    @Override
    public void showToast(String msg) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_albumcommentback:
                // Returns the last known comment total to the caller with result code 200.
                Intent intent = new Intent();
                intent.putExtra("count", commentCount);
                setResult(200, intent);
                this.finish();
                break;
            case R.id.iv_sendcomment:

                if (checkLogin() && canSend && !TextUtils.isEmpty(inputEdit.getText())) {
                    // The default hint means no reply target was set through updateReplyHint, so
                    // the post is forced to be a top-level comment whatever commentType a dialog
                    // left behind.
                    if (inputEdit.getHint().equals("请输入文字信息")) {
                        commentType = 2;
                    }
                    sendComment(commentType);
                }
                break;
            case R.id.btn_replycomment:
                // The keyboard is raised before the login check, so it opens even when the login
                // screen is about to be shown.
                actionDialog.dismiss();
                toggleKeyboard(true);
                if (checkLogin()) {
                    updateReplyHint();
                }
                break;
            case R.id.btn_reportcomment:
                actionDialog.dismiss();
                if (checkLogin()) {
                    intent = new Intent(this, ReportActivity.class);
                    // fromType 7 is sent for a comment opened through the comment dialog, 8
                    // otherwise. The id reported is always that of the selected top-level comment,
                    // narrowed to int.
                    if (commentType == 0) {
                        intent.putExtra("fromType", 7);
                    } else {
                        intent.putExtra("fromType", 8);
                    }
                    intent.putExtra("exception_rel_id", (int) comments.get(selectedIndex).getId());
                    startActivity(intent);
                }
                break;
            case R.id.btn_deletecomment:
                //删除评论
                if (checkLogin()) {
                    // The dialog flag picks the delete type. The list itself changes only when
                    // showQuizAt later reports success through the handler.
                    if (replyToComment) {
                        deleteComment(comments.get(selectedIndex).getId());
                    } else {
                        deleteReply(comments.get(selectedIndex).getId(), comments.get(selectedIndex).getReplies().get(comments.get(selectedIndex).getReplyIndex()).getId());
                    }
                    // popupDialog is the same Dialog instance that showActionDialog stored in
                    // actionDialog.
                    popupDialog.dismiss();
                }
                break;

            default:
                break;
        }
    }

    private void deleteComment(long id) {
        // The trailing 0 marks a comment delete and 0 is passed in place of a reply id.
        // deleteReply passes 1 with the reply id.
        presenter.requestQuizCount(live.getId(), AppApplication.currentUser.getUserId(), id, 0, 0);
    }

    private void deleteReply(long quizId, long id) {
        presenter.requestQuizCount(live.getId(), AppApplication.currentUser.getUserId(), quizId, id, 1);
    }

    private void updateReplyHint() {
        if (replyToComment) {
            // The hint names the target author and is converted to half-width. Because it no
            // longer equals the default prompt, the next send keeps the reply type.
            inputEdit.setHint(StringUtils.toHalfWidth("回复 " + comments.get(selectedIndex).getUserName() + ":"));
        } else {
            inputEdit.setHint(StringUtils.toHalfWidth("回复 " + comments.get(selectedIndex).getReplies().get(comments.get(selectedIndex).getReplyIndex()).getUserName() + ":"));
        }
    }

    /**
     * 发表评论
     */
    private void sendComment(int commentType) {
        String content = inputEdit.getText().toString();
        // Top-level posts need no selection. Both reply types return early when no row was picked,
        // so they never index comments with -1.
        if (commentType == 2) {
            presenter.requestQuizByName(AppApplication.currentUser.getUserId(), live.getId(), 0, content, 0);
        } else if (selectedIndex == -1 || comments == null || comments.get(selectedIndex) == null) {
            return;
        } else if (commentType == 0) {
            // Replying to a comment passes the comment's author as target, with no reply id or
            // name. Replying to a reply passes that reply's author, id and name from replyIndex.
            presenter.requestQuizDetail(AppApplication.currentUser.getUserId(), live.getId(), comments.get(selectedIndex).getId(), 0, 0, comments.get(selectedIndex).getUserId(), content, 0, null);
        } else if (commentType == 1) {
            presenter.requestQuizDetail(AppApplication.currentUser.getUserId(), live.getId(), comments.get(selectedIndex).getId(), 0, 0, comments.get(selectedIndex).getReplies().get(comments.get(selectedIndex).getReplyIndex()).getUserId()
                    ,
                    content, comments.get(selectedIndex).getReplies().get(comments.get(selectedIndex).getReplyIndex()).getId(), comments.get(selectedIndex).getReplies().get(comments.get(selectedIndex).getReplyIndex()).getUserName());

        }
    }

    /**
     * 软键盘
     *
     * @param flag 为true时弹出，否则收起
     */
    private void toggleKeyboard(boolean flag) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (flag == true) {
            // The field is made focusable and focused before showSoftInput, since the input method
            // only opens for a focused view.
            inputEdit.setFocusable(true);
            inputEdit.setFocusableInTouchMode(true);
            inputEdit.requestFocus();
            imm.showSoftInput(inputEdit, 0);
        } else {
            imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        }
    }

    /**
     * 评论底部弹框
     */
    private Dialog showActionDialog(int position, Boolean belongToComment) {
        // Opening the dialog also changes selectedIndex, which later reply, report and delete
        // clicks depend on.
        this.selectedIndex = position;
        final Comment audioComment = comments.get(position);
        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView = inflater.inflate(R.layout.popwin_playaudio_commentaction, null);
        actionDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        actionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        actionDialog.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        actionDialog.setCanceledOnTouchOutside(true);
        Button cancel = contentView.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                actionDialog.dismiss();
            }
        });
        Button replyButton = contentView.findViewById(R.id.btn_replycomment);
        replyButton.setOnClickListener(this);
        // The reply button is hidden when the target (the comment or the reply at replyIndex) was
        // written by the current user, so nobody replies to themselves.
        if (!belongToComment) {
            if (audioComment.getReplies().get(audioComment.getReplyIndex()).getUserId() != AppApplication.currentUser.getUserId()) {
                replyButton.setVisibility(View.VISIBLE);
            } else {
                replyButton.setVisibility(View.GONE);
            }
        } else {
            if (audioComment.getUserId() == AppApplication.currentUser.getUserId()) {
                replyButton.setVisibility(View.GONE);
            } else {
                replyButton.setVisibility(View.VISIBLE);
            }
        }
        Button report = contentView.findViewById(R.id.btn_reportcomment);
        // Report is offered only on comments, and only when state is not 1. Delete on a comment
        // uses the opposite test, so the two buttons never show together on a comment.
        if (belongToComment) {
            report.setVisibility(audioComment.getState() == 1 ? View.GONE : View.VISIBLE);
        } else {
            report.setVisibility(View.GONE);
        }
        report.setOnClickListener(this);
        Button delete = contentView.findViewById(R.id.btn_deletecomment);
        if (belongToComment) {
            delete.setVisibility(audioComment.getState() == 1 ? View.VISIBLE : View.GONE);
        } else {
            // A reply can be deleted only by its own author, compared by user id with the current
            // user.
            delete.setVisibility(audioComment.getReplies().get(audioComment.getReplyIndex()).getUserId() != AppApplication.currentUser.getUserId() ?
                    View.GONE : View.VISIBLE);
        }
        // The dialog's buttons route back to onClick through this activity, which tells them apart
        // by view id.
        delete.setText(belongToComment ? "删除评论" : "删除");
        delete.setOnClickListener(this);
        actionDialog.show();
        return actionDialog;
    }


    public boolean checkLogin() {
        boolean flag = true;
        // A user counts as logged out when the flag is off or the current user id is 0. The login
        // screen is opened with into_type 1, and the false result makes the caller skip its
        // action.
        if (AppConfig.isLogin == false
                || 0 == AppApplication.currentUser.getUserId()) {
            Intent intent = new Intent();
            intent.putExtra("into_type", 1);
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            flag = false;
        }
        return flag;
    }
}
