/*
 * Checks the star rating first, then the trimmed comment text, then its length, and shows a toast
 * for the first check that fails. A valid comment is sent through the presenter with the logged-in
 * user's id, the album's id and the star count. The send view stays disabled while the request
 * runs. It is enabled again only when the request fails; on success the screen closes.
 */
package com.galvivan.activities.album;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.application.AppApplication;
import com.galvivan.entity.Album;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.models.albums.AddOrDelCommentModel;
import com.galvivan.presenters.album.AlbumCommentReportPresenter;

/**
 * 发表专辑评论：打星并写评论，成功后以104返回让调用页刷新
 */
public class AlbumCommentReportActivity extends Activity implements OnClickListener {

    /**
     * Result code handed back on a successful post. A caller that tests for it must compare
     * against this same value.
     */
    private static final int RESULT_COMMENTED = 104;

    private Album album;
    private RatingBar ratingBar;
    private EditText contentEdit;
    private TextView sendView;
    private AlbumCommentReportPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_albumcommentreport_main);

        // The album comes from the caller under the key "album" and is read only when a comment is
        // sent.
        album = (Album) getIntent().getSerializableExtra("album");
        Button backButton = findViewById(R.id.btn_back);
        ratingBar = findViewById(R.id.rb_comment_star);
        contentEdit = findViewById(R.id.ed_comment_content);
        sendView = findViewById(R.id.tv_comment_send);
        backButton.setOnClickListener(this);
        sendView.setOnClickListener(this);

        // One presenter per screen, built over a model that is given this activity.
        presenter = new AlbumCommentReportPresenter(new AddOrDelCommentModel(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_comment_send:
                // Trimming makes whitespace-only input count as empty, and the 140 limit then
                // applies to the text without surrounding spaces, e.g. "  好  " becomes "好" with
                // length 1.
                String content = contentEdit.getText().toString().trim();
                if (ratingBar.getRating() == 0) {
                    ToastUtil.show(this, "请先打分");
                } else if (TextUtils.isEmpty(content)) {
                    ToastUtil.show(this, "请输入评论内容");
                } else if (content.length() > 140) {
                    ToastUtil.show(this, "评论不能超过140字");
                } else {
                    // Disabled before the request so a second tap cannot post the same comment
                    // twice.
                    sendView.setEnabled(false);
                    // getRating() returns a float and the cast truncates it, e.g. 3.5 is sent as
                    // 3.
                    long star = (long) ratingBar.getRating();
                    presenter.addComment(AppApplication.loginUser.getUserId(), album.getId(), content, star,
                            new AlbumCommentReportPresenter.AddOrDelAlbumCommentCallback() {
                                @Override
                                public void onSuccess() {
                                    ToastUtil.show(AlbumCommentReportActivity.this, "评论成功");
                                    // The Intent is empty; the result code alone tells the caller
                                    // that a comment was added.
                                    setResult(RESULT_COMMENTED, new Intent());
                                    finish();
                                }

                                @Override
                                public void onFailure(String msg) {
                                    // Enabled again so the user can retry after reading the
                                    // server's message.
                                    sendView.setEnabled(true);
                                    ToastUtil.show(AlbumCommentReportActivity.this, msg);
                                }
                            });
                }
                break;
            default:
                break;
        }
    }
}
