/*
 * Fetches one page of comments for the play page's audio and merges it into state held by the
 * activity. It reads audio, loadedPage and pageSize from the activity, so the caller sets
 * loadedPage to the wanted page before start. On success it writes totalPages, fills
 * pendingComments under that list's lock, clears loadingMore and posts a message for the page to
 * render the comments. A failure also clears loadingMore and steps loadedPage back by one, so a
 * retry asks for the same page again.
 */
package com.galvivan.activities;

import Jjd.messagePush.vo.voice.req.CommentListReq;
import Jjd.messagePush.vo.voice.resp.CommentListResp;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.Comment;
import com.galvivan.bean.CommentReply;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.BasicUtil;
import com.galvivan.util.TimeUtil;

import java.util.ArrayList;

/**
 * Requests page loadedPage of the audio's comments into pendingComments, sets totalPages and tells
 * the page (message 255); a failure steps the page back and shows the footer's retry (message 400).
 */
class CommentLoadThread extends Thread {
    private static final int VOICE_COMMENT_LIST = -268046334;
    private static final int MSG_LOAD_COMMENTS = 255;
    private static final int MSG_RETRY = 400;
    private final AudioPlayActivity activity;

    CommentLoadThread(AudioPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // lastReqTime is always 0; paging depends only on page and pageSize.
        CommentListReq req = new CommentListReq.Builder().userId(AppApplication.currentUser.getUserId())
                .voiceId(activity.audio.getVoiceId()).voiceType(activity.audio.getVoiceType()).lastReqTime(0L)
                .page(activity.loadedPage).pageSize(activity.pageSize).build();
        SocketManager.getInstance(activity).sendRequest(VOICE_COMMENT_LIST, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
            }

            @Override
            public void success(MsgCmdVo msg) {
                // Replies to other request types on the shared socket are ignored.
                if (msg.getMsgType() != VOICE_COMMENT_LIST) {
                    return;
                }
                try {
                    CommentListResp resp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), CommentListResp.class);
                    if (resp.state != null && resp.state == 200L && resp.result != null) {
                        // pageCount is a Long: the double cast unboxes it and narrows it to int,
                        // which CommentScrollListener compares with loadedPage.
                        activity.totalPages = (int) (long) resp.result.pageCount;
                        // Adds run under the list's own monitor, which any other code touching
                        // pendingComments must also hold.
                        synchronized (activity.pendingComments) {
                            for (CommentListResp.ObjComment item : resp.result.objComment) {
                                activity.pendingComments.add(toComment(item));
                            }
                        }
                        // loadingMore is cleared before the message is posted, so the handler
                        // already sees the load as finished.
                        activity.loadingMore = false;
                        activity.handler.sendEmptyMessage(MSG_LOAD_COMMENTS);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A bad state, a missing result or a parse error takes the same path as a network
                // failure.
                failed(0);
            }

            @Override
            public void failed(int code) {
                activity.loadingMore = false;
                // For example, a failed request for page 3 sets loadedPage back to 2, so the next
                // scroll to the end asks for page 3 again.
                activity.loadedPage -= 1;
                activity.handler.sendEmptyMessage(MSG_RETRY);
            }
        });
    }

    /**
     * Maps one server comment to a Comment with its replies; setIs_commenter gets 1 when
     * commenterState is true and 0 otherwise.
     */
    private Comment toComment(CommentListResp.ObjComment item) {
        Comment comment = new Comment();
        comment.setVoiceId(activity.audio.getVoiceId());
        comment.setComment_id(item.commentId);
        comment.setUserId(item.userId);
        comment.setNickname(item.nickname);
        comment.setAvatar(BasicUtil.getPictureAddress(item.avatar));
        comment.setLevel(item.level);
        comment.setComment_type(item.commentType);
        // A voice comment (type 1) carries the address of its recording.
        comment.setComment_content(item.commentType == 1 ? BasicUtil.getVoiceAddress(item.comment) : item.comment);
        comment.setComment_length(item.commentLength);
        comment.setComment_time(TimeUtil.formatTime(item.commentTime));
        comment.setIs_commenter(item.commenterState ? 1 : 0);
        ArrayList<CommentReply> replies = new ArrayList<CommentReply>();
        // Without a reply block the comment keeps an empty reply list, and its reply count is not
        // set here.
        if (item.objCommentReply != null) {
            comment.setReplayCount(item.objCommentReply.totalCount);
            for (CommentListResp.ObjReply objReply : item.objCommentReply.objReply) {
                CommentReply reply = new CommentReply();
                reply.setReply_id(objReply.replyId);
                reply.setComment_id(objReply.commentId);
                reply.setFrom_uid(objReply.fromUserId);
                reply.setFrom_user_nickname(objReply.fromNickname);
                reply.setFrom_user_avatar(BasicUtil.getPictureAddress(objReply.fromAvatar));
                reply.setFrom_user_level(objReply.fromLevel);
                reply.setTo_uid(objReply.toUserId);
                reply.setTo_user_nickname(objReply.toNickname);
                reply.setTo_user_avatar(BasicUtil.getPictureAddress(objReply.toAvatar));
                reply.setTo_user_level(objReply.toLevel);
                reply.setType(objReply.replyType);
                reply.setContent(objReply.replyContent);
                reply.setReply_length(objReply.replyLength);
                reply.setReply_time(TimeUtil.formatTime(objReply.replyTime));
                reply.setLast_reply_id(objReply.lastReplyId);
                reply.setIs_replier(objReply.replierState);
                replies.add(reply);
            }
        }
        comment.setReplayList(replies);
        return comment;
    }
}
