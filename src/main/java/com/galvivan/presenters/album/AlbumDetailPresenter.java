/*
 * Handles chapter, comment and reply requests for an album detail screen. Chapter loads go to
 * ChapterContract.Presenter with this object as the callback, so section lists, chapter lists and
 * errors come back through the show methods below. Adding and deleting replies go to
 * PayAlbumCommentModel with inline callbacks. Every result goes to the View2 given at
 * construction.
 */
package com.galvivan.presenters.album;

import com.galvivan.entity.Album;
import com.galvivan.entity.Comment;
import com.galvivan.entity.ReplyInfo;
import com.galvivan.contract.ChapterContract;
import com.galvivan.models.albums.PayAlbumCommentModel;

import java.util.List;

public class AlbumDetailPresenter implements ChapterContract.Callback,ChapterContract.Model {

    private ChapterContract.View2 view;
    private ChapterContract.Presenter presenter;
    private PayAlbumCommentModel commentModel;

    public AlbumDetailPresenter(ChapterContract.View2 view, ChapterContract.Presenter presenter, PayAlbumCommentModel commentModel) {
        this.view = view;
        this.presenter = presenter;
        this.commentModel = commentModel;
    }

    @Override
    public void requestChapters(long reviewId, long userId, int tagId, int pageSize) {
        // requestChapters calls loadChaptersPage with a page size, while requestChaptersPage below
        // calls loadChapters with a page number and last time.
        presenter.loadChaptersPage(reviewId,userId,tagId,pageSize,this);
    }
    @Override
    public void requestChaptersPage(long reviewId, long userId, int tagId, int pageNo, long lastTime) {
        presenter.loadChapters(reviewId,userId,tagId,pageNo,lastTime,this);
    }
    @Override
    public void requestSectionsByName(long reviewId, long userId, long auditionId, final String name, final long firstReplyId, final long firstReplyUserId) {
        // On success the new reply is shown. A failure shows its message as a toast.
        commentModel.addReply(reviewId, userId, auditionId, name, firstReplyId, firstReplyUserId, new PayAlbumCommentModel.CommentCallback() {
            @Override
            public void onSuccess(ReplyInfo reply) {
                view.showChapter(reply);
            }
            @Override
            public void onFailure(String message) {
                view.showToast(message);
            }
        });
    }
    @Override
    public void requestSections(long reviewId, long userId, final long commentId, long auditionId,final int optType) {
        // optType 0 deletes a comment and 1 deletes a reply, which is the only case that passes
        // auditionId. Any other value does nothing. optType is final so the callbacks can pass it
        // to showChapterAt.
        if (optType==0){
            commentModel.deleteComment(reviewId, userId, commentId, new PayAlbumCommentModel.CommentCallback() {
                @Override
                public void onSuccess(ReplyInfo reply) {
                    view.showChapterAt(reply, optType);
                }
                // Delete failures are ignored, so the view is not told.
                @Override
                public void onFailure(String message) {

                }
            });
        } else if (optType==1){
            commentModel.deleteReply(reviewId, userId, commentId, auditionId, new PayAlbumCommentModel.CommentCallback() {
                @Override
                public void onSuccess(ReplyInfo reply) {
                    view.showChapterAt(reply, optType);
                }
                @Override
                public void onFailure(String message) {

                }
            });
        }
    }
    /**
     * Does nothing.
     */
    @Override
    public void refresh() {
    }

    @Override
    public void showSections(List<Comment> comments, Album review, int userId) {
        view.showSectionList(comments,review,userId);
    }

    @Override
    public void showChapters(List<ReplyInfo> chapters, int userId) {
        view.showChapterList(chapters,userId);
    }
    @Override
    public void showError(int statusCode, String responseBody) {
        // Status 504 only hides loading. Any other code detaches the view, and the response body
        // is unused.
        if (statusCode == 504) {
            view.hideLoading();
        } else {
            view.detach();
        }
    }
}
