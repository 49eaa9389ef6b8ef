/*
 * Declares the model-view-presenter contract for an album's comments. The Presenter takes load,
 * add and delete requests. The Model fetches pages of top-level comments, or of replies under a
 * parent comment. Both Model calls report through GetAlbumCommentCallback, whose list-and-total
 * success methods line up with the View's two show methods.
 */
package com.galvivan.contracts;

import com.galvivan.bean.Comment;
import com.galvivan.bean.CommentReply;

import java.util.List;

public interface IAlbumComment {
    interface View extends IBaseView {
        void showAlbumCommentData(List<Comment> comments, int total);

        void showAlbumReplyCommentData(List<CommentReply> replies, int total);

        void updateAfterAddComment(CommentReply comment);

        void updateAfterDelComment(CommentReply comment, int position);
    }

    interface Presenter extends IBasePresenter {
        /**
         * Paging and order come in as pageIndex and orderMode. The Model calls take a pageSize and
         * no orderMode.
         */
        void loadAlbumComment(long albumId, long uid, int pageIndex, int orderMode);

        void loadAlbumReplyComment(long albumId, long uid, int pageIndex, int orderMode, long parentCommentId);

        void addAlbumComment(long albumId, long uid, long toUid, String msg, long parentCommentId, long parentReplyCommentId);

        /**
         * The position travels unchanged in type to updateAfterDelComment, so the View can find
         * the removed row.
         */
        void delAlbumComment(long albumId, long uid, long commentId, long parentCommentId, int position);
    }

    interface Model extends IBaseModel {
        void getAlbumComment(long albumId, long uid, int pageIndex, int pageSize, GetAlbumCommentCallback callback);

        void getAlbumReplyComment(long albumId, long uid, int pageIndex, int pageSize, long parentCommentId, GetAlbumCommentCallback callback);
    }

    /**
     * One callback type serves both Model methods: onSuccess carries Comment lists and
     * onSuccessReply carries CommentReply lists.
     */
    interface GetAlbumCommentCallback {
        void onLoading();

        void onSuccessReply(List<CommentReply> comments, int total);

        void onSuccess(List<Comment> comments, int total);

        void onFailure(int code, String msg);
    }
}
