/*
 * Loads an album's comment pages and a single comment's reply pages over the shared SocketManager
 * connection, and turns the decoded responses into Comment and ReplyInfo entities for a
 * ChapterContract.Callback. Each load method sends a paging cursor (lastCommentTime or
 * lastReplyTime). Its response handler stores the server's new cursor and then builds the list, so
 * the next page continues from where the previous one ended. Both flows write to the shared
 * callback and totalCount fields, so whichever response arrives is delivered to the callback
 * passed to the most recent load call. Each response replaces the held list instead of appending
 * to it.
 */
package com.galvivan.models.albums;

import Jjd.messagePush.vo.payservice.req.PayAlbumCommentListReq;
import Jjd.messagePush.vo.payservice.req.PayAlbumReplyListReq;
import Jjd.messagePush.vo.payservice.resp.PayAlbumCommentListResp;
import Jjd.messagePush.vo.payservice.resp.PayAlbumReplyListResp;

import android.content.Context;

import com.melrorio.galvivan.R;
import com.galvivan.entity.Album;
import com.galvivan.entity.Comment;
import com.galvivan.entity.ReplyInfo;
import com.galvivan.application.AppApplication;
import com.galvivan.contract.ChapterContract;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;
import com.galvivan.util.TimeUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AlbumCommentModel implements ChapterContract.Presenter {
    /**
     * Rebuilt from scratch on every successful comment response, and the same list object is
     * passed to showSections each time.
     */
    private List<Comment> comments;
    /**
     * Cursor sent as lastReqTime on the next comment request. It is zero on page 1; otherwise it
     * holds the value the last successful comment response returned.
     */
    private long lastCommentTime;
    /**
     * Reply cursor, kept apart from the comment cursor and handled the same way. It is reset on
     * page 1 and overwritten by each successful reply response.
     */
    private long lastReplyTime;
    /**
     * Scratch list for the comment being built. A fresh list is created for each comment that has
     * a reply block, so every Comment keeps its own reply list.
     */
    private ArrayList<ReplyInfo> currentReplies;
    /**
     * Cleared and refilled on each successful reply response, and the same object is handed to
     * showChapters each time.
     */
    private List<ReplyInfo> replies;
    /**
     * Set by each load call and read when a response or failure arrives. A later call replaces it
     * before earlier responses are handled.
     */
    private ChapterContract.Callback callback;
    private Context context;
    /**
     * Written by both response handlers, so it holds the total of whichever list was decoded last.
     */
    private long totalCount;

    public AlbumCommentModel(Context context) {
        comments = new ArrayList<>();
        replies = new ArrayList<>();
        lastReplyTime = 0;
        lastCommentTime = 0;
        this.context = context;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void loadChaptersPage(long userId, long albumId, int page, int pageSize, ChapterContract.Callback callback) {
        // Page 1 drops the stored cursor so a fresh listing starts at the server's beginning
        // instead of continuing an earlier scroll.
        if (page == 1)
            lastCommentTime = 0;
        this.callback = callback;
        PayAlbumCommentListReq req = new PayAlbumCommentListReq.Builder().userId(userId)
                .albumId(albumId).lastReqTime(lastCommentTime).page(page).pageSize(pageSize).build();
        SocketManager.getInstance(context).sendRequest(-267128808, req.toByteArray(),
                new OnMinaCallBackInterface() {
                    @Override
                    public void loading() {

                    }

                    @Override
                    public void success(MsgCmdVo result) {
                        if (result != null) {
                            // A reply whose message type differs from the request code is ignored,
                            // and the callback is not told.
                            if (result.getMsgType() == -267128808) {
                                handleCommentResponse(result);
                            }
                        }
                    }

                    @Override
                    public void failed(int resultCode) {
                        // Codes 503, 504 and 501 map to the localized timeout, no-network and
                        // connect-failure texts. Any other code is reported with an empty message.
                        String msg = "";
                        if(resultCode==503)
                            msg = context.getResources().getString(R.string.overTime);
                        else  if(resultCode==504)
                            msg = context.getResources().getString(R.string.noNetwork);
                        else if(resultCode==501)
                            msg = context.getResources().getString(R.string.connectFail);
                        // Reads the instance field, so the error goes to the callback of the
                        // latest load call.
                        AlbumCommentModel.this.callback.showError(resultCode, msg);
                    }
                });
    }

    @Override
    public void loadChapters(long userId, long albumId, int page, int pageSize, long commentId, ChapterContract.Callback callback) {
        // Page 1 restarts the reply cursor so the server does not continue from another comment's
        // replies.
        if (page == 1)
            lastReplyTime = 0;
        this.callback = callback;
        PayAlbumReplyListReq req = new PayAlbumReplyListReq.Builder().userId(userId)
                .albumId(albumId).lastReqTime(lastReplyTime).page(page).pageSize(pageSize).commentId(commentId).build();
        SocketManager.getInstance(context).sendRequest(-267128794, req.toByteArray(),
                new OnMinaCallBackInterface() {
                    @Override
                    public void loading() {

                    }

                    @Override
                    public void success(MsgCmdVo result) {
                        if (result != null) {
                            if (result.getMsgType() == -267128794) {
                                handleReplyResponse(result);
                            }
                        }
                    }

                    @Override
                    public void failed(int resultCode) {

                    }
                });
    }

    private void handleCommentResponse(MsgCmdVo result) {
        try {
            // Decodes the payload with IoHandler's wire parser. A malformed payload throws
            // IOException, which is reported below as code 404.
            PayAlbumCommentListResp resp = IoHandler.getInstance().wire.
                    parseFrom(result.getMsg(), PayAlbumCommentListResp.class);
            // Only state 200 produces output. Any other state leaves the list and cursor unchanged
            // and calls nothing.
            if (resp.state == 200) {
                List<PayAlbumCommentListResp.ObjComment> objComment;
                List<PayAlbumCommentListResp.ObjReply> objReply;
                PayAlbumCommentListResp.ObjCommentReply objCommentReply;
                // The server's cursor and total are stored first, so the next page request carries
                // them.
                lastCommentTime = resp.result.lastReqTime;
                totalCount = resp.result.totalCount;

                // Earlier pages are discarded, so showSections receives only this response's
                // comments.
                if (comments.size() > 0)
                    comments.clear();

                objComment = resp.result.objComment;
                // The album header is built from the response's user id, name and picture. The
                // picture name is appended to a fixed upload path rather than passed through
                // AppConfig.getImageUrl like the avatars.
                Album album = new Album();
                album.setUserId(resp.result.userId);
                album.setAlbumName(resp.result.albumName);

                album.setCoverUrl("http://www.media-host.example/uploads/audio/voice_album/" + resp.result.albumPic);
                for (int i = 0; i < objComment.size(); i++) {
                    Comment comment = new Comment();
                    comment.setUserId(objComment.get(i).userId);
                    // Marks the comment as the current user's when the ids match. Otherwise the
                    // mine flag keeps the Comment default.
                    if(objComment.get(i).userId.longValue() == AppApplication.currentUser.getUserId())
                        comment.setMine(1);
                    comment.setNickname(objComment.get(i).nickname);
                    comment.setAvatarUrl(AppConfig.getImageUrl(objComment.get(i).avatar));
                    comment.setLevel(objComment.get(i).level);
                    comment.setCommentId(objComment.get(i).commentId);
                    comment.setContent(objComment.get(i).comment);
                    comment.setCommentTime(TimeUtil.formatTime(objComment.get(i).commentTime));

                    objCommentReply = objComment.get(i).objCommentReply;

                    // A comment without a reply block gets no reply count and no reply list.
                    if (objCommentReply != null) {
                        comment.setReplyCount(objCommentReply.totalCount);
                        // A new list per comment. Reusing one list would make all comments share
                        // the same replies.
                        currentReplies = new ArrayList<>();
                        objReply = objCommentReply.objReply;
                        for (int j = 0; j < objReply.size(); j++) {
                            ReplyInfo replyInfo = new ReplyInfo();
                            replyInfo.setFromUserId(objReply.get(j).fromUserId);
                            replyInfo.setFromNickname(objReply.get(j).fromNickname);
                            replyInfo.setFromAvatar(AppConfig.getImageUrl(objReply.get(j).fromAvatar));
                            replyInfo.setFromLevel(objReply.get(j).fromLevel);
                            replyInfo.setToUserId(objReply.get(j).toUserId);
                            replyInfo.setToNickname(objReply.get(j).toNickname);
                            replyInfo.setToAvatar(AppConfig.getImageUrl(objReply.get(j).toAvatar));
                            replyInfo.setToLevel(objReply.get(j).toLevel);
                            replyInfo.setReplyId(objReply.get(j).replyId);
                            replyInfo.setContent(objReply.get(j).replyContent);
                            replyInfo.setReplyTime(TimeUtil.formatTime(objReply.get(j).replyTime));
                            replyInfo.setLastReplyId(objReply.get(j).lastReplyId);
                            currentReplies.add(replyInfo);
                        }
                        comment.setReplies(currentReplies);
                    }
                    comments.add(comment);
                }
                // Passes the shared list object, which the next successful comment response clears
                // and refills.
                callback.showSections(comments, album, (int) totalCount);
            }
        } catch (IOException e) {
            // A decode failure is reported with code 404 and a fixed message, whereas
            // handleReplyResponse only logs it.
            callback.showError(404, "未知");
            e.printStackTrace();
        }
    }

    /**
     * Maps a reply page the same way the comment handler maps nested replies, except that the text
     * comes from the content field instead of replyContent. The result goes to showChapters.
     */
    private void handleReplyResponse(MsgCmdVo result) {
        try {
            PayAlbumReplyListResp resp = IoHandler.getInstance().wire.
                    parseFrom(result.getMsg(), PayAlbumReplyListResp.class);
            if (resp.state == 200) {
                List<PayAlbumReplyListResp.ObjReply> objReply;
                // Overwrites the same totalCount the comment handler uses, so after a reply page
                // it holds the reply total.
                lastReplyTime = resp.result.lastReqTime;
                totalCount = resp.result.totalCount;
                objReply = resp.result.objReply;
                // Only this response's replies are kept. Earlier reply pages are cleared.
                if (replies.size() > 0)
                    replies.clear();
                for (int i = 0; i < objReply.size(); i++) {
                    ReplyInfo replyInfo = new ReplyInfo();
                    replyInfo.setReplyId(objReply.get(i).replyId);
                    replyInfo.setFromUserId(objReply.get(i).fromUserId);
                    replyInfo.setFromNickname(objReply.get(i).fromNickname);
                    replyInfo.setFromAvatar(AppConfig.getImageUrl(objReply.get(i).fromAvatar));
                    replyInfo.setFromLevel(objReply.get(i).fromLevel);
                    replyInfo.setToUserId(objReply.get(i).toUserId);
                    replyInfo.setToNickname(objReply.get(i).toNickname);
                    replyInfo.setToAvatar(AppConfig.getImageUrl(objReply.get(i).toAvatar));
                    replyInfo.setToLevel(objReply.get(i).toLevel);
                    replyInfo.setContent(objReply.get(i).content);
                    replyInfo.setReplyTime(TimeUtil.formatTime(objReply.get(i).replyTime));
                    replyInfo.setLastReplyId(objReply.get(i).lastReplyId);
                    replies.add(replyInfo);
                }
                callback.showChapters(replies, (int) totalCount);
            }
        } catch (IOException e) {
            // A decode failure is only logged, and the callback is not told.
            e.printStackTrace();
        }
    }
}
