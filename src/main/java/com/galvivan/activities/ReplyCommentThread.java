/*
 * Runs on its own thread. It reads the play page's comment text and reply target, builds a
 * ReplyCommentReq and sends it over the shared socket under REPLY_COMMENT. The callback parses the
 * answer with the wire parser. On state 200 it builds the matching CommentReply locally from the
 * current user and the target, then posts it to the page's handler. The page fields are read once
 * at the start, so later edits on the page do not change this send.
 */
package com.galvivan.activities;

import Jjd.messagePush.vo.voice.req.ReplyCommentReq;
import Jjd.messagePush.vo.voice.resp.ReplyCommentResp;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.Comment;
import com.galvivan.bean.CommentReply;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.TimeUtil;

/**
 * Sends commentText as a reply to the play page's replyComment, or to its replyTo when a reply was
 * tapped. The new reply goes to the page in message 777; a failure is shown as a toast (message 11).
 */
class ReplyCommentThread extends Thread {
    /**
     * The same value tags both the request and the reply the callback accepts.
     */
    private static final int REPLY_COMMENT = -268046315;
    private static final int MSG_ADD_REPLY = 777;
    private static final int MSG_TOAST = 11;
    private final AudioPlayActivity activity;

    ReplyCommentThread(AudioPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final String text = activity.commentText;
        final Comment comment = activity.replyComment;
        final CommentReply to = activity.replyTo;
        // The reply goes to the author of the tapped reply when there is one, otherwise to the
        // comment's author. The same value is reused for the local CommentReply.
        final long toUserId = to != null ? to.getFrom_uid() : comment.getUserId();
        // lastReplyId is 0 when replying straight to the comment. replyType 0 and replyLength 0
        // are sent for a text reply.
        ReplyCommentReq req = new ReplyCommentReq.Builder().userId(AppApplication.currentUser.getUserId())
                .commentId(comment.getComment_id()).lastReplyId(to != null ? to.getReply_id() : 0L).replyType(0L)
                .toUserId(toUserId).replyContent(text).replyLength(0L).voiceType(activity.audio.getVoiceType()).build();
        SocketManager.getInstance(activity).sendRequest(REPLY_COMMENT, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
            }

            @Override
            public void success(MsgCmdVo msg) {
                // The socket callback can deliver other message types, and those are ignored
                // without a toast.
                if (msg.getMsgType() != REPLY_COMMENT) {
                    return;
                }
                try {
                    ReplyCommentResp resp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), ReplyCommentResp.class);
                    // Success needs both state 200 and a non-null result, because the new reply id
                    // comes from result. Anything else falls through to the failure toast.
                    if (resp.state != null && resp.state == 200L && resp.result != null) {
                        // Built locally from the request data, so the page can show the reply
                        // without reloading the comment.
                        CommentReply reply = new CommentReply();
                        reply.setReply_id(resp.result.replyId);
                        reply.setComment_id(comment.getComment_id());
                        reply.setFrom_uid(AppApplication.currentUser.getUserId());
                        reply.setFrom_user_nickname(AppApplication.currentUser.getNickname());
                        reply.setFrom_user_avatar(AppApplication.currentUser.getAvatar());
                        reply.setTo_uid(toUserId);
                        reply.setTo_user_nickname(to != null ? to.getFrom_user_nickname() : comment.getNickname());
                        reply.setLast_reply_id(to != null ? to.getReply_id() : 0L);
                        reply.setContent(text);
                        // The time shown is the device's current time, formatted by TimeUtil, not
                        // a time from the server.
                        reply.setReply_time(TimeUtil.formatTime(System.currentTimeMillis()));
                        reply.setIs_replier(true);
                        // The return skips the failure toast below.
                        activity.handler.obtainMessage(MSG_ADD_REPLY, reply).sendToTarget();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached on a non-200 state, a missing result, or a parse exception.
                activity.handler.obtainMessage(MSG_TOAST, "回复失败").sendToTarget();
            }

            @Override
            public void failed(int code) {
                activity.handler.obtainMessage(MSG_TOAST, "网络连接失败").sendToTarget();
            }
        });
    }
}
