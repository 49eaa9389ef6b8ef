/*
 * Sends one delete request whose kind depends on whether a reply was given. With reply null the
 * whole comment is deleted; otherwise only that reply under the comment. The request type chosen
 * in run also filters the incoming reply and picks the response class to parse, so both cases
 * share one callback. Results reach the play page only as handler messages.
 */
package com.galvivan.activities;

import Jjd.messagePush.vo.voice.req.DeleteCommentVoiceReq;
import Jjd.messagePush.vo.voice.req.DeleteReplyReq;
import Jjd.messagePush.vo.voice.resp.DeleteCommentVoiceResp;
import Jjd.messagePush.vo.voice.resp.DeleteReplyResp;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.Comment;
import com.galvivan.bean.CommentReply;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

/**
 * Deletes a comment of the play page (message 55 with its row when the server has deleted it), or
 * one of its replies (message 56 with the reply); a failure is shown as a toast (message 11).
 */
class DeleteCommentThread extends Thread {
    private static final int DELETE_COMMENT = -268046319;
    private static final int DELETE_REPLY = -268046314;
    private static final int MSG_DELETE_COMMENT = 55;
    private static final int MSG_DELETE_REPLY = 56;
    private static final int MSG_TOAST = 11;
    private final AudioPlayActivity activity;
    private final Comment comment;
    private final CommentReply reply;

    DeleteCommentThread(AudioPlayActivity activity, Comment comment, CommentReply reply) {
        this.activity = activity;
        this.comment = comment;
        this.reply = reply;
    }

    @Override
    public void run() {
        long userId = AppApplication.currentUser.getUserId();
        long voiceType = activity.audio.getVoiceType();
        // Declared final so the callback can check the message type of the reply against it.
        final int type = reply == null ? DELETE_COMMENT : DELETE_REPLY;
        byte[] body = reply == null
                ? new DeleteCommentVoiceReq.Builder().userId(userId).voiceId(activity.audio.getVoiceId())
                        .commentId(comment.getComment_id()).voiceType(voiceType).build().toByteArray()
                : new DeleteReplyReq.Builder().userId(userId).replyId(reply.getReply_id())
                        .commentId(comment.getComment_id()).voiceType(voiceType).build().toByteArray();
        SocketManager.getInstance(activity).sendRequest(type, body, new OnMinaCallBackInterface() {
            @Override
            public void loading() {
            }

            @Override
            public void success(MsgCmdVo msg) {
                if (msg.getMsgType() != type) {
                    return;
                }
                try {
                    // Only the state field is read, from the response class that matches the
                    // request type.
                    Long state = type == DELETE_COMMENT
                            ? IoHandler.getInstance().wire.parseFrom(msg.getMsg(), DeleteCommentVoiceResp.class).state
                            : IoHandler.getInstance().wire.parseFrom(msg.getMsg(), DeleteReplyResp.class).state;
                    if (state != null && state == 200L) {
                        activity.handler.obtainMessage(reply == null ? MSG_DELETE_COMMENT : MSG_DELETE_REPLY,
                                reply == null ? (Object) activity.commentRow(comment) : reply).sendToTarget();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any non-200 state, null state or parse error ends here with the same toast text.
                activity.handler.obtainMessage(MSG_TOAST, "删除失败").sendToTarget();
            }

            @Override
            public void failed(int code) {
                // A connection failure gets its own text, separate from a refused delete.
                activity.handler.obtainMessage(MSG_TOAST, "网络连接失败").sendToTarget();
            }
        });
    }
}
