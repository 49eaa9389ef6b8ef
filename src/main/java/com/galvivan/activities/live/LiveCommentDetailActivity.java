/*
 * Shows a live's comment with its replies and lets the user add a reply. onCreate fills the header
 * from the "comment" extra, wires the reply list and loads page 1 through the presenter. The
 * presenter answers through showQuizSummaryList, which adds each page, and through showQuiz, which
 * reports a sent reply. The adapter gets the same handler, and its MSG_REPLY_AT message points the
 * reply box at the reply at comment.getReplyIndex(); a tap on the comment header points it back at
 * the comment. pageIndex, totalCount and loading are shared by the scroll listener and the
 * callbacks so that only one page request is in flight at a time.
 */
package com.galvivan.activities.live;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.adapter.ReplyListAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.contract.QuizContract;
import com.galvivan.customview.CircleImageView;
import com.galvivan.entity.Comment;
import com.galvivan.entity.LiveInfo;
import com.galvivan.entity.ReplyInfo;
import com.galvivan.entity.UserInfo;
import com.galvivan.image.loader.AsyncImageLoader;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.follow.TopicListPresenter;
import com.galvivan.util.ModelFactory;
import com.galvivan.util.TextFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * One comment of a live ("live", "comment") with all its replies, page after page, and a reply box:
 * it replies to the comment, or to the reply last tapped.
 */
public class LiveCommentDetailActivity extends Activity implements View.OnClickListener, QuizContract.View2 {

    /**
     * The code the adapter must send to the handler to pick a reply as the target; the handler
     * ignores any other message code.
     */
    private static final int MSG_REPLY_AT = 2014;

    private LiveInfo live;
    private Comment comment;
    private TopicListPresenter presenter;
    private List<ReplyInfo> replies = new ArrayList<ReplyInfo>();
    private ReplyListAdapter adapter;
    private EditText inputEdit;
    /**
     * The 1-based page last requested. loadPage sets it before the request so that
     * showQuizSummaryList can tell a first page, which clears the list, from a later one, which is
     * appended.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    /**
     * The total number of replies the server reports; it is compared with replies.size() to decide
     * whether more pages exist.
     */
    private int totalCount;
    /**
     * True from a request until its page arrives, so an idle scroll does not request the same page
     * twice.
     */
    private boolean loading;
    /**
     * Set when a reply row is tapped: the next send answers that reply.
     */
    private boolean replyToReply;

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REPLY_AT) {
                replyToReply = true;
                // comment.getReplyIndex() must index into replies here, and sendReply reads the
                // same index again, so it has to stay valid until the send.
                inputEdit.setHint("回复 " + replies.get(comment.getReplyIndex()).getUserName() + ":");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commentdetails_main);

        live = (LiveInfo) getIntent().getSerializableExtra("live");
        comment = (Comment) getIntent().getSerializableExtra("comment");

        CircleImageView headView = findViewById(R.id.iv_commenterhead);
        headView.setImageResource(R.drawable.ic_public_mr_headpicture);
        // The default head picture stays when the comment has no avatar URL.
        if (comment.getAvatarUrl() != null && comment.getAvatarUrl().length() > 0) {
            AsyncImageLoader.getInstance().displayImage(comment.getAvatarUrl(), headView,
                    R.drawable.ic_public_mr_headpicture);
        }
        ((TextView) findViewById(R.id.tv_commentername)).setText(comment.getUserName());
        ((TextView) findViewById(R.id.tv_commenttime)).setText(comment.getTime());
        ((TextView) findViewById(R.id.tv_commentcontent)).setText(
                TextFormatter.getInstance().formatText(this, comment.getContent(), 0));
        // Live comments are text only.
        findViewById(R.id.layout_commentplays).setVisibility(View.GONE);
        findViewById(R.id.iv_hoticon).setVisibility(View.GONE);
        findViewById(R.id.btn_commentdetailsback).setOnClickListener(this);
        findViewById(R.id.iv_sendcomment).setOnClickListener(this);
        findViewById(R.id.layout_commentlayout).setOnClickListener(this);
        inputEdit = findViewById(R.id.ed_commenttext);
        // Lives of type 1 and 5 take no comments.
        if (live.getType() == 1 || live.getType() == 5) {
            inputEdit.setVisibility(View.GONE);
            findViewById(R.id.iv_sendcomment).setVisibility(View.GONE);
        }

        ListView listView = findViewById(R.id.lv_replylist);
        adapter = new ReplyListAdapter(replies, this, comment, handler);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Example with totalCount 45 and pageSize 20: after page 1 the last row is index
                // 19, so an idle stop there loads page 2. After page 3 the list holds 45 rows and
                // no more requests go out.
                if (scrollState == SCROLL_STATE_IDLE && !loading && replies.size() < totalCount
                        && view.getLastVisiblePosition() == replies.size() - 1) {
                    loadPage(pageIndex + 1);
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // The presenter must exist before loadPage, which is called right after.
        presenter = new TopicListPresenter(this, ModelFactory.createFeedbackReplyModel(this),
                ModelFactory.createFavoriteModel(this), ModelFactory.createMyPresenter(this));
        loadPage(1);
    }

    private void loadPage(int page) {
        loading = true;
        pageIndex = page;
        // Replies are fetched by the current user, the live and this comment's id.
        presenter.requestQuizPage(AppApplication.currentUser.getUserId(), live.getId(), page, pageSize, comment.getId());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_commentdetailsback:
                finish();
                break;
            case R.id.layout_commentlayout:
                // Tapping the comment itself makes the comment the target again.
                replyToReply = false;
                inputEdit.setHint("回复 " + comment.getUserName() + ":");
                break;
            case R.id.iv_sendcomment:
                sendReply();
                break;
            default:
                break;
        }
    }

    private void sendReply() {
        // Input of only whitespace trims to empty and is rejected with a toast, so nothing is
        // sent.
        String content = inputEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show(this, "请输入回复内容");
            return;
        }
        long userId = AppApplication.currentUser.getUserId();
        if (replyToReply) {
            // The target reply's user id, id and name go with the request. Replying to the comment
            // sends the comment's user id, 0 and null in those places.
            ReplyInfo reply = replies.get(comment.getReplyIndex());
            presenter.requestQuizDetail(userId, live.getId(), comment.getId(), 0, 0, reply.getUserId(),
                    content, reply.getId(), reply.getUserName());
        } else {
            presenter.requestQuizDetail(userId, live.getId(), comment.getId(), 0, 0, comment.getUserId(),
                    content, 0, null);
        }
    }

    @Override
    public void showQuizSummaryList(List<ReplyInfo> list, int total) {
        loading = false;
        totalCount = total;
        // A first page replaces whatever is shown, so a reload does not duplicate rows.
        if (pageIndex == 1) {
            replies.clear();
        }
        replies.addAll(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * The reply just sent.
     */
    @Override
    public void showQuiz(ReplyInfo info) {
        // After a send the box is emptied and the target returns to the comment.
        inputEdit.setText("");
        replyToReply = false;
        inputEdit.setHint("回复 " + comment.getUserName() + ":");
        // Only append when every page is loaded; otherwise it arrives with the last page.
        if (replies.size() >= totalCount) {
            replies.add(info);
        }
        totalCount++;
        // The comment's reply count is raised locally to match the new reply.
        comment.setReplyCount(comment.getReplyCount() + 1);
        adapter.notifyDataSetChanged();
    }

    /**
     * These view callbacks have empty bodies here; only the reply list, the sent reply and toasts
     * are handled.
     */
    @Override
    public void showQuizList(List<Comment> quiz, int lastPos) {
    }

    @Override
    public void showQuizCount(int rlvDataSize) {
    }

    @Override
    public void showQuizEntry(UserInfo result) {
    }

    @Override
    public void showQuizAt(ReplyInfo item, int startPos) {
    }

    @Override
    public void attach() {
    }

    @Override
    public void detach() {
    }

    @Override
    public void showToast(String msg) {
        ToastUtil.show(this, msg);
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }
}
