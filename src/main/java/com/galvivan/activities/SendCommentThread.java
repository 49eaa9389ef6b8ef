/*
 * Runs on its own thread. It builds a CommentVoiceReq from the page's comment text and audio, then
 * sends it over the shared socket under VOICE_COMMENT. When the answer has state 200, the callback
 * builds a Comment locally from the current user and the text and posts it to the page's handler,
 * so the list can grow without a reload. The text is read once at the start, so the value posted
 * is the one that was sent.
 */
package com.galvivan.activities;

import Jjd.messagePush.vo.voice.req.CommentVoiceReq;
import Jjd.messagePush.vo.voice.resp.CommentVoiceResp;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.Comment;
import com.galvivan.bean.CommentReply;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.TimeUtil;

import java.util.ArrayList;

/**
 * Sends commentText as a text comment on the audio. The new comment goes to the page in message 77;
 * a failure is shown as a toast (message 11).
 */
class SendCommentThread extends Thread {
    /**
     * The same value tags the request and the reply the callback accepts.
     */
    private static final int VOICE_COMMENT = -268046320;
    private static final int MSG_ADD_COMMENT = 77;
    private static final int MSG_TOAST = 11;
    private final AudioPlayActivity activity;

    SendCommentThread(AudioPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final String text = activity.commentText;
        // commentType 0 with commentLength 0 marks a text comment. The voice id and type both come
        // from the page's current audio.
        CommentVoiceReq req = new CommentVoiceReq.Builder().userId(AppApplication.currentUser.getUserId())
                .voiceId(activity.audio.getVoiceId()).voiceType(activity.audio.getVoiceType()).commentType(0L)
                .comment(text).commentLength(0L).build();
        SocketManager.getInstance(activity).sendRequest(VOICE_COMMENT, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
            }

            @Override
            public void success(MsgCmdVo msg) {
                // Replies of other message types are ignored, with no toast.
                if (msg.getMsgType() != VOICE_COMMENT) {
                    return;
                }
                try {
                    CommentVoiceResp resp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), CommentVoiceResp.class);
                    // Only state is required here. result is optional, and without it comment_id
                    // stays unset on the local comment.
                    if (resp.state != null && resp.state == 200L) {
                        // The comment shown is assembled on the device, not taken from the
                        // server's answer.
                        Comment comment = new Comment();
                        comment.setVoiceId(activity.audio.getVoiceId());
                        if (resp.result != null) {
                            comment.setComment_id(resp.result.commentId);
                        }
                        comment.setUserId(AppApplication.currentUser.getUserId());
                        comment.setNickname(AppApplication.currentUser.getNickname());
                        comment.setAvatar(AppApplication.currentUser.getAvatar());
                        comment.setComment_type(0);
                        comment.setComment_content(text);
                        // Uses the device's current time, formatted by TimeUtil.
                        comment.setComment_time(TimeUtil.formatTime(System.currentTimeMillis()));
                        comment.setIs_commenter(1);
                        // A new comment starts with an empty, non-null reply list.
                        comment.setReplayList(new ArrayList<CommentReply>());
                        // The return skips the failure toast below.
                        activity.handler.obtainMessage(MSG_ADD_COMMENT, comment).sendToTarget();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached on a non-200 state or a parse exception.
                activity.handler.obtainMessage(MSG_TOAST, "评论失败").sendToTarget();
            }

            @Override
            public void failed(int code) {
                activity.handler.obtainMessage(MSG_TOAST, "网络连接失败").sendToTarget();
            }
        });
    }
}
