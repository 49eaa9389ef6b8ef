/*
 * Posts a new album comment with a star rating through AddOrDelCommentModel and reports the
 * outcome to the caller's own AddOrDelAlbumCommentCallback. The model's callback delivers a
 * CommentReply on success, and this class drops it. The caller therefore learns only that the post
 * succeeded, or receives the model's failure message unchanged.
 */
package com.galvivan.presenters.album;

import com.galvivan.bean.CommentReply;
import com.galvivan.models.albums.AddOrDelCommentModel;

public class AlbumCommentReportPresenter {

    private AddOrDelCommentModel addOrDelCommentModel;

    public AlbumCommentReportPresenter(AddOrDelCommentModel delAddCommentModel) {
        addOrDelCommentModel = delAddCommentModel;
    }

    public void addComment(long userId,long albumId, String content, long starNumber, final AddOrDelAlbumCommentCallback addOrDelAlbumCommentCallback){
        addOrDelCommentModel.addAlbumComment(userId,albumId, content, starNumber,
                new AddOrDelCommentModel.AddOrDelAlbumCommentCallback() {
                    @Override
                    public void onSuccess(CommentReply mCommentReply) {
                        addOrDelAlbumCommentCallback.onSuccess();
                    }

                    @Override
                    public void onFailure(String msg) {
                        addOrDelAlbumCommentCallback.onFailure(msg);
                    }
                });
    }

    public interface AddOrDelAlbumCommentCallback {

        void onSuccess();

        void onFailure(String msg);

    }

}
