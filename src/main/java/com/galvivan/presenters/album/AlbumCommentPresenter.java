/*
 * Presents album comments and their replies. Loading top-level comments, or the replies under one
 * comment, goes through IAlbumComment.Model with this presenter as the callback. Adding a reply
 * and deleting a comment or reply go through AddOrDelCommentModel, each with a one-off callback.
 * Results reach the view either as a list with a page count or as the single CommentReply that an
 * add or delete returns.
 */
package com.galvivan.presenters.album;

import com.galvivan.bean.Comment;
import com.galvivan.bean.CommentReply;
import com.galvivan.contracts.IAlbumComment;
import com.galvivan.models.albums.AddOrDelCommentModel;

import java.util.List;

public class AlbumCommentPresenter implements IAlbumComment.Presenter, IAlbumComment.GetAlbumCommentCallback {

    private IAlbumComment.View mView;
    private IAlbumComment.Model mModel;
    private AddOrDelCommentModel addOrDelCommentModel;

    public AlbumCommentPresenter(IAlbumComment.View view, IAlbumComment.Model model, AddOrDelCommentModel delAddModel) {
        mView = view;
        mModel = model;
        addOrDelCommentModel = delAddModel;
    }

    @Override
    public void loadAlbumComment(long userId, long albumId, int page, int pageSize) {
        // Both load methods pass this presenter as the callback, so their results arrive in
        // onSuccess or onSuccessReply and their errors in onFailure below.
        mModel.getAlbumComment(userId, albumId, page, pageSize, this);
    }

    @Override
    public void loadAlbumReplyComment(long userId, long albumId, int page, int pageSize, long commentId) {
        mModel.getAlbumReplyComment(userId, albumId, page, pageSize, commentId, this);
    }

    @Override
    public void addAlbumComment(long albumId, long fromUserId, long toUserId, String content, long lastReplyId, long commentId) {
        // lastReplyId and commentId are passed through unchanged. On success the view receives the
        // CommentReply the model returns; on failure the view is not updated.
        addOrDelCommentModel.AddReplyForComment(albumId, fromUserId, toUserId, content, lastReplyId, commentId,
                new AddOrDelCommentModel.AddOrDelAlbumCommentCallback() {
                    @Override
                    public void onSuccess(CommentReply mCommentReply) {
                        mView.updateAfterAddComment(mCommentReply);
                    }

                    @Override
                    public void onFailure(String msg) {

                    }
                });
    }

    @Override
    public void delAlbumComment(long albumId, long userId, long commentId, long replyId, final int type) {
        // type is final so the anonymous callbacks can hand it back to the view, which then knows
        // whether a comment or a reply was removed. A type other than 0 or 1 sends no request at
        // all.
        if (type == 0) { //如果等于0，则删除的是一级评论
            addOrDelCommentModel.delAlbumComment(albumId, userId, commentId,
                    new AddOrDelCommentModel.AddOrDelAlbumCommentCallback() {
                        @Override
                        public void onSuccess(CommentReply mCommentReply) {
                            mView.updateAfterDelComment(mCommentReply,type);
                        }

                        @Override
                        public void onFailure(String msg) {

                        }
                    });
        } else if (type == 1) { //如果等于1，则删除的是二级回复
            addOrDelCommentModel.delCommentReply(albumId, userId, commentId, replyId,
                    new AddOrDelCommentModel.AddOrDelAlbumCommentCallback() {
                        @Override
                        public void onSuccess(CommentReply mCommentReply) {
                            mView.updateAfterDelComment(mCommentReply,type);
                        }

                        @Override
                        public void onFailure(String msg) {

                        }
                    });
        }
    }

    @Override
    public void destroy() {

    }

    @Override
    public void onLoading() {
    }

    @Override
    public void onSuccess(List<Comment> mAlbumCommentList, int pageCount) {
        mView.showAlbumCommentData(mAlbumCommentList, pageCount);
    }

    @Override
    public void onSuccessReply(List<CommentReply> mReplyComment, int pageCount) {
        mView.showAlbumReplyCommentData(mReplyComment, pageCount);
    }

    @Override
    public void onFailure(int respCode, String respMsg) {
        // For example, respCode 504 gives the no-network view, while 500 or any other code gives
        // the data-error view.
        if (respCode == 504) {
            mView.showNoNetworkView();
        } else {
            mView.showGetDataErrorView();
        }
    }


}
