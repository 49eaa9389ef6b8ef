/*
 * run reads the take's file and length from the button and starts a file upload;
 * requestSucceedResult pulls the stored path from the reply and sendComment sends it over the
 * socket, whose reply builds the Comment. A result or failure at either stage ends in finish,
 * which posts to the button's thread, so the button's dialog and handler are touched only there.
 * fileKey and seconds are set in run and read by the later callbacks, so run must come first.
 */
package com.galvivan.customview;

import Jjd.messagePush.vo.voice.req.CommentVoiceReq;
import Jjd.messagePush.vo.voice.resp.CommentVoiceResp;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.Comment;
import com.galvivan.bean.CommentReply;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.ApiRequestClient;
import com.galvivan.util.FileUtil;
import com.galvivan.util.HttpError;
import com.galvivan.util.TimeUtil;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads the record button's take and sends it as a voice comment on the target audio (the
 * button's targetId, from the user in its type). The new comment goes to the callback handler as
 * message 77, a failure as a toast (message 11). Built on the main thread, which the upload client
 * answers on.
 */
class UploadThread extends Thread implements ApiRequestClient.RequestCallback2 {
    /**
     * Message type of the comment request; the socket reply is matched against it too.
     */
    private static final int VOICE_COMMENT = -268046320;
    private static final int MSG_ADD_COMMENT = 77;
    private static final int MSG_TOAST = 11;
    private final RecordButton button;
    private final ApiRequestClient client;
    private final String filePath;
    private final long userId;
    private final long voiceId;
    private String fileKey;
    private int seconds;

    UploadThread(RecordButton button) {
        this.button = button;
        this.filePath = button.filePath;
        this.userId = button.type;
        this.voiceId = button.targetId;
        client = new ApiRequestClient(this);
    }

    @Override
    public void run() {
        // The file key names the upload in the request and is the key under which the reply's data
        // object returns the stored path.
        fileKey = FileUtil.getFileKey(new File(filePath));
        // Whole seconds, clamped to 1..60.
        seconds = (int) (button.recordDuration / 1000);
        // E.g. 450 ms gives 0 and becomes 1; 75300 ms gives 75 and becomes 60.
        seconds = seconds >= 1 ? seconds : 1;
        seconds = seconds <= 60 ? seconds : 60;
        Map<String, String> files = new HashMap<String, String>();
        files.put(fileKey, filePath);
        Map<String, String> keys = new HashMap<String, String>();
        keys.put("file", fileKey);
        client.uploadFiles("galvivan/api_web/upload/file", fileKey, seconds, files, keys,
                new HashMap<String, String>(), false, true);
    }

    @Override
    public void requestSucceedResult(String path, String result) {
        try {
            JSONObject json = new JSONObject(result);
            // Only a code of 200 with a data entry under fileKey leads to sendComment; any other
            // code, a missing key or unparsable JSON falls through to the failure toast.
            if (json.getInt("code") == 200) {
                sendComment(json.getJSONObject("data").getString(fileKey));
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish(MSG_TOAST, "评论失败");
    }

    @Override
    public void uploadProgress(String path, int progress) {
    }

    @Override
    public void requestFailureMessage(String path, HttpError error) {
        finish(MSG_TOAST, "网络连接失败");
    }

    private void sendComment(final String voicePath) {
        CommentVoiceReq req = new CommentVoiceReq.Builder().userId(userId).voiceId(voiceId).commentType(1L)
                .comment(voicePath).commentLength((long) seconds).build();
        SocketManager.getInstance(button.context).sendRequest(VOICE_COMMENT, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
            }

            @Override
            public void success(MsgCmdVo msg) {
                // Replies of other types are ignored without calling finish, so the button's
                // dialog stays up until a matching reply or a failure arrives.
                if (msg.getMsgType() != VOICE_COMMENT) {
                    return;
                }
                try {
                    CommentVoiceResp resp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), CommentVoiceResp.class);
                    // A null or non-200 state, or any exception while building the comment,
                    // including one from a null current user, ends in the failure toast.
                    if (resp.state != null && resp.state == 200L) {
                        Comment comment = new Comment();
                        comment.setVoiceId(voiceId);
                        // Without a result the comment is still added, only with no comment id
                        // set.
                        if (resp.result != null) {
                            comment.setComment_id(resp.result.commentId);
                        }
                        comment.setUserId(userId);
                        comment.setNickname(AppApplication.currentUser.getNickname());
                        comment.setAvatar(AppApplication.currentUser.getAvatar());
                        comment.setComment_type(1);
                        // Content and length are the same values sent in the request, so the
                        // comment matches what the server was given.
                        comment.setComment_content(voicePath);
                        comment.setComment_length(seconds);
                        comment.setComment_time(TimeUtil.formatTime(System.currentTimeMillis()));
                        comment.setIs_commenter(1);
                        comment.setReplayList(new ArrayList<CommentReply>());
                        finish(MSG_ADD_COMMENT, comment);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish(MSG_TOAST, "评论失败");
            }

            @Override
            public void failed(int code) {
                finish(MSG_TOAST, "网络连接失败");
            }
        });
    }

    /**
     * Closes the button's loading dialog on the main thread and hands the result to the caller's
     * handler, or shows it as a toast when the caller set none.
     */
    private void finish(final int what, final Object obj) {
        // View.post runs the block on the thread that owns the button, so finish can be called
        // from any callback thread.
        button.post(new Runnable() {
            @Override
            public void run() {
                if (button.tipDialog != null) {
                    button.tipDialog.dismiss();
                }
                // With no handler, a String result becomes a toast and a Comment result is not
                // delivered anywhere.
                if (button.callbackHandler != null) {
                    button.callbackHandler.obtainMessage(what, obj).sendToTarget();
                } else if (obj instanceof String) {
                    ToastUtil.show(button.context, (String) obj);
                }
            }
        });
    }
}
