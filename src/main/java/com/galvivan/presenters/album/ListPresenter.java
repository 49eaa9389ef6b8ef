/*
 * Adds a comment through PayAlbumCommentModel and reduces the result to the simpler
 * AddCommentCallback: success without the reply, or failure with its message.
 */
package com.galvivan.presenters.album;

import com.galvivan.entity.ReplyInfo;
import com.galvivan.models.albums.PayAlbumCommentModel;

public class ListPresenter {

    private PayAlbumCommentModel commentModel;

    public ListPresenter(PayAlbumCommentModel commentModel) {
        this.commentModel = commentModel;
    }
    public void addComment(long userId, long reviewId, String content, long replyId, final AddCommentCallback callback) {
        // userId, reviewId, content and replyId go to the model unchanged.
        commentModel.addComment(userId, reviewId, content, replyId, new PayAlbumCommentModel.CommentCallback() {
            @Override
            public void onSuccess(ReplyInfo reply) {
                // The ReplyInfo from the model is dropped, so callers learn only that the add
                // worked.
                callback.onSuccess();
            }

            @Override
            public void onFailure(String message) {
                callback.onFailure(message);
            }

        });
    }

    /**
     * 请求结果的回调方法
     */
    public interface AddCommentCallback {

        /**
         * 请求成功的加载方法
         */
        public void onSuccess();

        /**
         * 请求失败的加载方法
         */
        public void onFailure(String message);

    }
}
