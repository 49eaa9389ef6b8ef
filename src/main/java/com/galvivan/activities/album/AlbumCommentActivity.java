/*
 * Implements the ChapterContract.View2 callbacks to show an album's comments one page at a time.
 * pageIndex and pageSize drive each request, showSectionList fills the shared comments list, and
 * pull-to-refresh or load-more reset or advance the page. CommentAdapter reports taps through the
 * handler with a list position. replyIndex keeps the chosen comment between a reply or
 * more-replies request and the callback that uses it. Sent replies and deletions change the local
 * list in place instead of reloading, and they set changed so that leaving returns 104.
 */
package com.galvivan.activities.album;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.activities.LoginActivity;
import com.galvivan.activities.my.UserHomePageActivity;
import com.galvivan.adapter.CommentAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.contract.ChapterContract;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.customview.FaceRelativeLayout;
import com.galvivan.customview.PullToRefreshLayout;
import com.galvivan.customview.PullableListView;
import com.galvivan.entity.Album;
import com.galvivan.entity.Comment;
import com.galvivan.entity.ReplyInfo;
import com.galvivan.entity.UserInfo;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.album.AlbumDetailPresenter;
import com.galvivan.util.AppConfig;
import com.galvivan.util.ModelFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 专辑评论列表：分页查看评论，专辑作者和评论者可回复或删除评论；购买者可去发表评论。
 * 评论有增删时以104返回，让专辑详情页重新查询。
 */
public class AlbumCommentActivity extends Activity implements OnClickListener, ChapterContract.View2 {

    /**
     * CommentAdapter发出的消息：点头像、点评论、查看更多回复
     */
    private static final int MSG_HEAD_CLICK = 114;
    private static final int MSG_COMMENT_CLICK = 157;
    private static final int MSG_MORE_REPLY = 227;
    /**
     * Holds the same value as REQUEST_WRITE. It is the result code this page returns to its caller
     * and also the one it expects back from the write page.
     */
    private static final int RESULT_CHANGED = 104;
    private static final int REQUEST_WRITE = 104;

    /**
     * Comes from the "album" extra. showSectionList later overwrites its user id with the owner id
     * from the server.
     */
    private Album album;
    /**
     * The adapter is handed this same list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<Comment> comments = new ArrayList<Comment>();
    private CommentAdapter adapter;
    private ChapterContract.Model presenter;
    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;
    private EasyLayerFrameLayout emptyLayout;
    private TextView commentCountView;
    private LinearLayout bottomLayout;
    private EditText inputEdit;
    /**
     * Pages are numbered from 1. Load-more raises it before the request, and failLoadMore lowers
     * it again on failure.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    /**
     * The server's total, lowered by one on each deleted comment so the count label stays current
     * without a reload.
     */
    private int commentCount;
    /**
     * 正在回复的评论位置，-1表示没有
     */
    private int replyIndex = -1;
    /**
     * Decides whether finishWithResult reports RESULT_CHANGED.
     */
    private boolean changed;
    /**
     * Set only around a load-more request, so failLoadMore undoes just that kind of page step.
     */
    private boolean loadingMore;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_comment_main);
        album = (Album) getIntent().getSerializableExtra("album");
        initViews();
        presenter = new AlbumDetailPresenter(this, ModelFactory.createAlbumCategoryModel(this), ModelFactory.createAlbumTagModel(this));
        // Shows the loading view before the first request goes out.
        attach();
        loadComments();
    }

    private void initViews() {
        Button backButton = findViewById(R.id.btn_albumcommentback);
        TextView titleView = findViewById(R.id.textView1);
        commentCountView = findViewById(R.id.tv_comment_number);
        refreshLayout = findViewById(R.id.pullToRefreshLayout);
        listView = findViewById(R.id.listView);
        emptyLayout = findViewById(R.id.easyLayerFrameLayout);
        inputEdit = findViewById(R.id.ed_commenttext);
        ImageView sendButton = findViewById(R.id.iv_sendcomment);
        bottomLayout = findViewById(R.id.rl_bottom);
        FaceRelativeLayout faceLayout = findViewById(R.id.FaceRelativeLayout);
        faceLayout.setEnableFaceBtn(true);
        ((ImageView) findViewById(R.id.iv_changecommenttype)).setVisibility(View.GONE);
        ((RelativeLayout) findViewById(R.id.rl_face_big)).setVisibility(View.GONE);
        LinearLayout reportLayout = findViewById(R.id.linear_comment_report);
        // The "write comment" label is built in code and added to the report layout. The click
        // listener sits on the whole layout.
        TextView writeView = new TextView(this);
        writeView.setPadding(20, 20, 20, 20);
        writeView.setText("写评论");
        reportLayout.addView(writeView);

        titleView.setText("专辑评论");
        backButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        reportLayout.setOnClickListener(this);
        // The reply input stays hidden until a comment is picked for reply.
        showReplyInput(false);

        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Resetting to page 1 makes showSectionList clear the list before adding the new
                // page.
                pageIndex = 1;
                loadComments();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // The page is raised before the request. If the load fails, failLoadMore lowers it
                // back.
                pageIndex++;
                loadingMore = true;
                loadComments();
            }
        });

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Every handled message carries an Integer list position in obj. A message without
                // one would throw on this cast.
                int position = (Integer) msg.obj;
                switch (msg.what) {
                    case MSG_HEAD_CLICK:
                        UserInfo userInfo = new UserInfo();
                        userInfo.setUserId(comments.get(position).getUserId());
                        userInfo.setNickname(comments.get(position).getUserName());
                        Intent intent = new Intent(AlbumCommentActivity.this, UserHomePageActivity.class);
                        intent.putExtra("user", userInfo);
                        startActivity(intent);
                        break;
                    case MSG_COMMENT_CLICK:
                        showCommentActions(position);
                        break;
                    case MSG_MORE_REPLY:
                        replyIndex = position;
                        Comment comment = comments.get(position);
                        // Asks for page 1 with the comment's reply count as the page size, so all
                        // its replies come in one page. replyIndex lets showChapterList find the
                        // comment.
                        presenter.requestChaptersPage(AppApplication.loginUser.getUserId(), album.getId(), 1,
                                (int) comment.getReplyCount(), comment.getId());
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void loadComments() {
        presenter.requestChapters(AppApplication.loginUser.getUserId(), album.getId(), pageIndex, pageSize);
    }

    private void showReplyInput(boolean show) {
        inputEdit.setVisibility(show ? View.VISIBLE : View.GONE);
        findViewById(R.id.iv_sendcomment).setVisibility(show ? View.VISIBLE : View.GONE);
        bottomLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 专辑作者或评论者点评论：回复或删除
     */
    private void showCommentActions(final int position) {
        final Comment comment = comments.get(position);
        new AlertDialog.Builder(this).setItems(new String[]{"回复", "删除"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 is reply and item 1 is delete.
                if (which == 0) {
                    replyIndex = position;
                    inputEdit.setHint("回复 " + comment.getUserName() + ":");
                    showReplyInput(true);
                    inputEdit.requestFocus();
                } else {
                    // Sends a delete for this comment. The list only changes when showChapterAt
                    // later reports type 0.
                    presenter.requestSections(album.getId(), AppApplication.loginUser.getUserId(), comment.getId(), 0, 0);
                }
            }
        }).show();
    }

    private boolean checkLogin() {
        // Needs both the login flag and a non-zero user id.
        if (AppConfig.isLogin && AppApplication.loginUser.getUserId() != 0) {
            return true;
        }
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("into_type", 1);
        startActivity(intent);
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_albumcommentback:
                finishWithResult();
                break;
            case R.id.linear_comment_report:
                // 和详情页一致：只有买了专辑且不是作者才能发表评论
                if (checkLogin()) {
                    // Checked in order: the album owner is refused first, then anyone who has not
                    // bought the album.
                    if (album.getOwnerId() == AppApplication.loginUser.getUserId()) {
                        ToastUtil.show(this, "自己不能发表评论哦~");
                    } else if (!album.isPurchased()) {
                        ToastUtil.show(this, "要先购买专辑才能发表评论哦~");
                    } else {
                        Intent intent = new Intent(this, AlbumCommentReportActivity.class);
                        intent.putExtra("album", album);
                        startActivityForResult(intent, REQUEST_WRITE);
                    }
                }
                break;
            case R.id.iv_sendcomment:
                String content = inputEdit.getText().toString().trim();
                // checkLogin runs first, so a logged-out user is sent to login even with empty
                // text. After that, a reply needs a picked comment and 1 to 140 characters after
                // trimming. Otherwise nothing happens.
                if (checkLogin() && replyIndex != -1 && !TextUtils.isEmpty(content) && content.length() <= 140) {
                    Comment comment = comments.get(replyIndex);
                    long lastReplyId = 0;
                    // lastReplyId is the id of the last reply already loaded, or 0 when the
                    // comment has none.
                    if (comment.getReplies() != null && comment.getReplies().size() > 0) {
                        lastReplyId = comment.getReplies().get(comment.getReplies().size() - 1).getId();
                    }
                    presenter.requestSectionsByName(album.getId(), AppApplication.loginUser.getUserId(), comment.getUserId(),
                            content, lastReplyId, comment.getId());
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a 104 result from the write page triggers a reload, from page 1. It also marks the
        // list as changed.
        if (requestCode == REQUEST_WRITE && resultCode == RESULT_CHANGED) {
            changed = true;
            pageIndex = 1;
            loadComments();
        }
    }

    private void finishWithResult() {
        // When nothing changed, no result is set, so the caller gets the default RESULT_CANCELED.
        if (changed) {
            setResult(RESULT_CHANGED, new Intent());
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key event is handled, so holding the key does not call finishWithResult
        // again.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 一页评论；服务端带回的专辑信息里有作者，用来判断能否回复和删除
     */
    @Override
    public void showSectionList(List<Comment> sections, Album data, int total) {
        // Both finishes are called because this callback cannot tell whether a refresh or a
        // load-more started the request.
        refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
        refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
        loadingMore = false;
        // The owner id is copied only when the server sends a non-zero one.
        if (data != null && data.getOwnerId() != 0) {
            album.setUserId(data.getOwnerId());
        }
        commentCount = total;
        commentCountView.setText("(" + total + "条)");
        // Page 1 replaces the list and later pages append to it.
        if (pageIndex == 1) {
            comments.clear();
        }
        comments.addAll(sections);
        // The page count rounds up: a total of 45 with pageSize 20 gives 3 pages.
        listView.setPageInfo(pageIndex, (int) Math.ceil(total / (double) pageSize));
        // hideLoading is the no-data view.
        if (comments.isEmpty()) {
            hideLoading();
        } else {
            emptyLayout.showContent();
        }
        // The adapter is created once, with the shared list and the handler. Later pages only
        // notify it.
        if (adapter == null) {
            adapter = new CommentAdapter(comments, album, handler, this);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 查看更多回复的结果
     */
    @Override
    public void showChapterList(List<ReplyInfo> answers, int total) {
        // Ignored when no comment is waiting for its replies or when the answer is empty.
        if (replyIndex == -1 || answers.isEmpty()) {
            return;
        }
        String[] items = new String[answers.size()];
        for (int i = 0; i < answers.size(); i++) {
            ReplyInfo reply = answers.get(i);
            // Each row shows the author, then the reply-to name when there is one, then the
            // content.
            items[i] = reply.getUserName() + (reply.getReplyToUserName() != null ? " 回复 " + reply.getReplyToUserName() : "")
                    + ": " + reply.getContent();
        }
        // A null listener makes the rows display-only.
        new AlertDialog.Builder(this).setTitle("全部回复").setItems(items, null).show();
        replyIndex = -1;
    }

    /**
     * 回复发送成功
     */
    @Override
    public void showChapter(ReplyInfo answer) {
        // A reply result with no comment picked is dropped.
        if (replyIndex == -1) {
            return;
        }
        Comment comment = comments.get(replyIndex);
        List<ReplyInfo> replies = comment.getReplies();
        // Creates the reply list if the comment has none yet.
        if (replies == null) {
            replies = new ArrayList<ReplyInfo>();
        }
        replies.add(answer);
        comment.setReplies(replies);
        // The count goes up by one here, so a later more-replies request asks for a page big
        // enough to include the new reply.
        comment.setReplyCount(comment.getReplyCount() + 1);
        adapter.notifyDataSetChanged();
        inputEdit.setText("");
        showReplyInput(false);
        replyIndex = -1;
        // A sent reply counts as a change, so the caller is told to reload.
        changed = true;
    }

    /**
     * type 0 删除评论成功，type 1 删除回复成功
     */
    @Override
    public void showChapterAt(ReplyInfo answer, int type) {
        // Only type 0 changes the list here. Other types are ignored.
        if (type == 0) {
            Iterator<Comment> iterator = comments.iterator();
            while (iterator.hasNext()) {
                // Removes every comment whose id matches, not just the first one.
                if (iterator.next().getId() == answer.getCommentId()) {
                    iterator.remove();
                }
            }
            // The total drops by one for each deletion result, however many rows were removed.
            commentCount--;
            commentCountView.setText("(" + commentCount + "条)");
            adapter.notifyDataSetChanged();
            if (comments.isEmpty()) {
                hideLoading();
            }
            changed = true;
        }
    }

    @Override
    public void attach() {
        // Shows the loading view in the empty layout.
        emptyLayout.showLoadingView();
    }

    /**
     * 网络错误
     */
    @Override
    public void showLoading() {
        // Used here as the network-error handler: both gestures are marked failed and the error
        // view is shown.
        refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
        failLoadMore();
        emptyLayout.showNetworkErrorView();
    }

    /**
     * 没有评论
     */
    @Override
    public void hideLoading() {
        // Used here as the no-data view, with the sofa icon and its text.
        emptyLayout.configureNoDataView(R.drawable.icon_public_sofa, "还没有人评论哦~");
        emptyLayout.showNoDataView();
    }

    /**
     * 获取数据失败
     */
    @Override
    public void detach() {
        refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
        failLoadMore();
        // The error view appears only when nothing has loaded yet. Otherwise the existing list
        // stays on screen.
        if (comments.isEmpty()) {
            emptyLayout.showGetDataErrorView();
        }
    }

    private void failLoadMore() {
        // Undoes the page step of a failed load-more: a failed page 3 goes back to 2, so the next
        // load-more asks for page 3 again.
        if (loadingMore) {
            loadingMore = false;
            pageIndex--;
            refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
        }
    }

    @Override
    public void showToast(String msg) {
        ToastUtil.show(this, msg);
    }
}
