/*
 * Sends four live-comment operations over the shared socket connection (add comment, add reply,
 * delete comment, delete reply) and reports each outcome to a CommentCallback. Every public method
 * stores its callback in a field, builds a request, sends its bytes with a fixed message type, and
 * in the asynchronous success handler parses only replies of that same type. Because the handlers
 * read the callback field rather than their own parameter, a second call made before the first
 * reply arrives sends both outcomes to the newer callback. The reply and delete paths also leave
 * their result in the shared liveComment field.
 */
package com.galvivan.models.live;

import Jjd.messagePush.vo.live.req.LiveCommentAddReq;
import Jjd.messagePush.vo.live.req.LiveCommentDeleteReq;
import Jjd.messagePush.vo.live.req.LiveCommentReplyAddReq;
import Jjd.messagePush.vo.live.req.LiveCommentReplyDeleteReq;
import Jjd.messagePush.vo.live.resp.LiveCommentAddResp;
import Jjd.messagePush.vo.live.resp.LiveCommentDeleteResp;
import Jjd.messagePush.vo.live.resp.LiveCommentReplyAddResp;
import Jjd.messagePush.vo.live.resp.LiveCommentReplyDeleteResp;

import android.content.Context;

import com.galvivan.entity.ReplyInfo;
import com.galvivan.application.AppApplication;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;

public class LiveCommentManager {
    /**
     * Holds the most recent ReplyInfo built by addReply, deleteComment or deleteReply; addComment
     * builds its result in a local variable and leaves this field as it was.
     */
    private ReplyInfo liveComment;
    /**
     * Replaced on every public call and read later by the response handlers, so only the latest
     * caller is notified once replies arrive.
     */
    private CommentCallback callback;
    /**
     * Used only to look up the SocketManager instance for each request.
     */
    private Context context;

    /**
     * Success delivers a ReplyInfo whose filled fields depend on the operation; errors deliver
     * either a fixed failure text or the server's msg.
     */
    public interface CommentCallback {
        void onCommentError(String error);

        void onComment(ReplyInfo comment);
    }

    public LiveCommentManager(Context context) {
        this.context = context;
    }

    /**
     * On state 200 this passes a new, empty ReplyInfo to onComment. Any other state, a parse error
     * or a transport failure is reported through onCommentError.
     */
    public void addComment(long userId, long liveId, long type, String content, long length, CommentCallback callback) {
        // Must be set before sending, since the handler reaches the callback through this field
        // once the reply arrives.
        this.callback = callback;
        LiveCommentAddReq req = new LiveCommentAddReq.Builder()
                .userId(userId)
                .liveId(liveId)
                .commentType(type)
                .comment(content)
                .commentLength(length)
                .build();
        // -266997744: add live comment
        SocketManager.getInstance(context).sendRequest(-266997744, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void success(MsgCmdVo msgCmdVo) {
                // Replies carrying any other message type are ignored here, so neither callback
                // method fires for them.
                if (msgCmdVo.getMsgType() == -266997744) {
                    try {
                        LiveCommentAddResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), LiveCommentAddResp.class);
                        if (resp.state == 200) {
                            // This local shadows the liveComment field; nothing from the response,
                            // not even an id, is copied into it.
                            ReplyInfo liveComment = new ReplyInfo();
                            LiveCommentManager.this.callback.onComment(liveComment);
                        } else {
                            LiveCommentManager.this.callback.onCommentError("操作失败");
                        }
                    } catch (IOException e) {
                        // Only IOException is caught here, unlike the other three methods, which
                        // catch every Exception.
                        LiveCommentManager.this.callback.onCommentError("操作失败");
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void loading() {

            }

            @Override
            public void failed(int msgCode) {
                // msgCode is dropped; the caller only sees the fixed failure text.
                LiveCommentManager.this.callback.onCommentError("操作失败");
            }
        });
    }

    /**
     * Builds a reply request and, on state 200, a ReplyInfo combining the server's new replyId,
     * the sender details of AppApplication.user and the caller's own arguments. State 401 forwards
     * the server's msg; any other state ends with no callback. The name argument is not sent; it
     * is only copied into the result as replyName.
     */
    public void addReply(long userId, long liveId, long commentId, long replyType, long replyLength, long toUserId, String content, long lastReplyId, String name, CommentCallback callback) {
        this.callback = callback;
        LiveCommentReplyAddReq req = new LiveCommentReplyAddReq.Builder()
                .userId(userId)
                .liveId(liveId)
                .replyType(replyType)
                .toUserId(toUserId)
                .content(content)
                .lastReplyId(lastReplyId)
                .replyLength(replyLength)
                .commentId(commentId)
                .build();
        // -266997742: add reply to a live comment
        SocketManager.getInstance(context).sendRequest(-266997742, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void success(MsgCmdVo msgCmdVo) {
                if (msgCmdVo.getMsgType() == -266997742) {
                    try {
                        LiveCommentReplyAddResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), LiveCommentReplyAddResp.class);
                        if (resp.state == 200) {
                            liveComment = new ReplyInfo();
                            liveComment.setReplyId(resp.result.replyId);
                            // Sender fields are taken from AppApplication.user, so a user object
                            // must exist when the reply succeeds; if it is null the exception
                            // reaches the catch below and onCommentError fires instead.
                            liveComment.setFromUserId(AppApplication.user.getUserId());
                            liveComment.setFromUserName(AppApplication.user.getNickname());
                            liveComment.setFromUserAvatar(AppApplication.user.getAvatar());
                            liveComment.setFromUserLevel(AppApplication.user.getLevel());
                            liveComment.setLastReplyId(lastReplyId);
                            liveComment.setContent(content);
                            liveComment.setToUserId(toUserId);
                            liveComment.setIsReply(true);
                            liveComment.setReplyName(name);
                            LiveCommentManager.this.callback.onComment(liveComment);
                        } else if (resp.state == 401) {
                            LiveCommentManager.this.callback.onCommentError(resp.msg);
                        }
                    } catch (Exception e) {
                        LiveCommentManager.this.callback.onCommentError("操作失败");
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void loading() {

            }

            @Override
            public void failed(int msgCode) {
                LiveCommentManager.this.callback.onCommentError("操作失败");
            }
        });
    }

    /**
     * On state 200 the result ReplyInfo carries only the deleted commentId, which is all the
     * caller receives to identify the removed entry; state 301 forwards the server's msg and any
     * other state gives no callback.
     */
    public void deleteComment(long liveId, long userId, long commentId, CommentCallback callback) {
        this.callback = callback;
        LiveCommentDeleteReq req = new LiveCommentDeleteReq.Builder()
                .liveId(liveId)
                .userId(userId)
                .commentId(commentId)
                .build();
        // -266997738: delete live comment
        SocketManager.getInstance(context).sendRequest(-266997738, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void success(MsgCmdVo msgCmdVo) {
                if (msgCmdVo.getMsgType() == -266997738) {
                    try {
                        LiveCommentDeleteResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), LiveCommentDeleteResp.class);
                        if (resp.state == 200) {
                            liveComment = new ReplyInfo();
                            liveComment.setCommentId(commentId);
                            LiveCommentManager.this.callback.onComment(liveComment);
                        } else if (resp.state == 301) {
                            LiveCommentManager.this.callback.onCommentError(resp.msg);
                        }
                    } catch (Exception e) {
                        LiveCommentManager.this.callback.onCommentError("操作失败");
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void loading() {

            }

            @Override
            public void failed(int msgCode) {
                LiveCommentManager.this.callback.onCommentError("操作失败");
            }
        });
    }

    /**
     * Same flow as deleteComment, with both commentId and replyId copied from the arguments into
     * the result; the server reply contributes only its state and, on 301, its msg.
     */
    public void deleteReply(long liveId, long userId, long commentId, long replyId, CommentCallback callback) {
        this.callback = callback;
        LiveCommentReplyDeleteReq req = new LiveCommentReplyDeleteReq.Builder()
                .liveId(liveId)
                .userId(userId)
                .commentId(commentId)
                .replyId(replyId)
                .build();
        // -266997737: delete reply of a live comment
        SocketManager.getInstance(context).sendRequest(-266997737, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void success(MsgCmdVo msgCmdVo) {
                if (msgCmdVo.getMsgType() == -266997737) {
                    try {
                        LiveCommentReplyDeleteResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), LiveCommentReplyDeleteResp.class);
                        if (resp.state == 200) {
                            liveComment = new ReplyInfo();
                            liveComment.setCommentId(commentId);
                            liveComment.setReplyId(replyId);
                            LiveCommentManager.this.callback.onComment(liveComment);
                        } else if (resp.state == 301) {
                            LiveCommentManager.this.callback.onCommentError(resp.msg);
                        }
                    } catch (Exception e) {
                        LiveCommentManager.this.callback.onCommentError("操作失败");
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void loading() {

            }

            @Override
            public void failed(int msgCode) {
                LiveCommentManager.this.callback.onCommentError("操作失败");
            }
        });
    }
}
