/*
 * Sends album comment and reply requests over the shared socket connection and turns each server
 * answer into a callback. Each of the four request methods builds a request with its Builder and
 * sends its bytes under a command code through SocketManager. In success it parses the response
 * with IoHandler's wire instance and checks state: 200 calls onSuccess with a CommentReply, 301
 * forwards the server's msg, and any other state or a parse error gives a fixed failure text. A
 * transport failure also gives that fixed text. The reply field is shared by all four methods and
 * is replaced on each successful response.
 */
package com.galvivan.models.albums;

import Jjd.messagePush.vo.payservice.req.PayAlbumCommentAddReq;
import Jjd.messagePush.vo.payservice.req.PayAlbumCommentDeleteReq;
import Jjd.messagePush.vo.payservice.req.PayAlbumReplyDeleteReq;
import Jjd.messagePush.vo.payservice.req.PayAlbumReplyReq;
import Jjd.messagePush.vo.payservice.resp.PayAlbumCommentAddResp;
import Jjd.messagePush.vo.payservice.resp.PayAlbumCommentDeleteResp;
import Jjd.messagePush.vo.payservice.resp.PayAlbumReplyDeleteResp;
import Jjd.messagePush.vo.payservice.resp.PayAlbumReplyResp;

import android.content.Context;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.CommentReply;
import com.galvivan.library.utils.LogUtil;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;

public class AddOrDelCommentModel {
    /**
     * Used only to obtain the SocketManager instance for each request.
     */
    private Context context;
    /**
     * Holds the CommentReply most recently built for a 200 response; any later successful request
     * from this instance overwrites it, whichever method sent it.
     */
    private CommentReply reply;

    public AddOrDelCommentModel(Context context) {
        this.context = context;
    }

    /**
     * 发表专辑评论 请求
     *
     * @param userId
     * @param comment
     * @param star
     * @param callback
     */
    public void addAlbumComment(long userId, long albumId, String comment, long star, AddOrDelAlbumCommentCallback callback) {
        // The rating is sent as star with no range check here, so whatever value the caller passes
        // goes to the server.
        PayAlbumCommentAddReq tReq = new PayAlbumCommentAddReq.Builder()
                .userId(userId)
                .albumId(albumId)
                .comment(comment)
                .star(star)
                .build();
        // The same command code is used to send and to match the response in success below;
        // changing one without the other makes every response be ignored.
        SocketManager.getInstance(context).sendRequest(-267128807, tReq.toByteArray(), new OnMinaCallBackInterface() {
            // Left empty, so no progress is reported to the callback.
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msg) {
                // A response with another message type is dropped silently, and the callback then
                // gets neither onSuccess nor onFailure.
                if (msg.getMsgType() == -267128807) {
                    PayAlbumCommentAddResp tResp;
                    try {
                        tResp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), PayAlbumCommentAddResp.class);
                        // state is a boxed Long compared by value; for example a state of 301
                        // skips this branch and hands tResp.msg to onFailure, while 500 falls
                        // through to the fixed text.
                        if (tResp.state.longValue() == 200L) {
                            // The callback receives an empty CommentReply because the response
                            // body is not read, so no field of the new comment is filled in.
                            reply = new CommentReply();
                            callback.onSuccess(reply);
                        } else if (tResp.state.longValue() == 301L) {
                            callback.onFailure(tResp.msg);
                        } else {
                            callback.onFailure("操作失败");
                        }
                    } catch (IOException e) {
                        // A body that cannot be parsed is reported with the same generic text as
                        // an unknown state.
                        callback.onFailure("操作失败");
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failed(int respCode) {
                // respCode is not passed on, so every transport failure looks the same to the
                // caller.
                callback.onFailure("操作失败");
            }
        });
    }

    /**
     * 回复评论
     *
     * @param albumId
     * @param fromUserId
     * @param toUserId
     * @param content
     * @param lastReplyId
     * @param commentId
     * @param callback
     */

    public void AddReplyForComment(long albumId, long fromUserId, long toUserId, String content, long lastReplyId, long commentId, AddOrDelAlbumCommentCallback callback) {
        PayAlbumReplyReq replyReq = new PayAlbumReplyReq.Builder()
                .albumId(albumId)
                .fromUserId(fromUserId)
                .toUserId(toUserId)
                .content(content)
                .lastReplyId(lastReplyId)
                .commentId(commentId)
                .build();
        // Uses its own command code, which must match the type check in success below.
        SocketManager.getInstance(context).sendRequest(-267128799, replyReq.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msg) {
                if (msg.getMsgType() == -267128799) {
                    PayAlbumReplyResp replyResp;
                    try {
                        replyResp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), PayAlbumReplyResp.class);
                        // Logs the whole parsed response before the state check, so failures are
                        // logged too.
                        LogUtil.d("addAlbumComment++" + replyResp);
                        if (replyResp.state.longValue() == 200L) {
                            reply = new CommentReply();
                            // The ids come from the response result, while the sender fields below
                            // are copied from AppApplication.consumer rather than from the server.
                            reply.setReply_id(replyResp.result.replyId);
                            reply.setFrom_uid(AppApplication.consumer.getUserId());
                            reply.setFrom_user_nickname(AppApplication.consumer.getNickname());
                            reply.setFrom_user_avatar(AppApplication.consumer.getAvatar());
                            reply.setFrom_user_level(AppApplication.consumer.getLevel());
                            reply.setLast_reply_id(replyResp.result.lastReplyId);
                            // content and toUserId are this method's own arguments echoed back; of
                            // the receiver fields only toNickname comes from the result.
                            reply.setContent(content);
                            reply.setTo_uid(toUserId);
                            reply.setTo_user_nickname(replyResp.result.toNickname);
                            reply.setIs_replier(true);
                            callback.onSuccess(reply);
                        } else if (replyResp.state.longValue() == 301L) {
                            callback.onFailure(replyResp.msg);
                        } else {
                            callback.onFailure("操作失败");
                        }
                    } catch (IOException e) {
                        callback.onFailure("操作失败");
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failed(int respCode) {
                callback.onFailure("操作失败");
            }
        });
    }

    /**
     * 删除专辑评论
     *
     * @param albumId
     * @param userId
     * @param commentId
     * @param callback
     */
    public void delAlbumComment(long albumId, long userId, long commentId, AddOrDelAlbumCommentCallback callback) {
        PayAlbumCommentDeleteReq deleteReq = new PayAlbumCommentDeleteReq.Builder()
                .userId(userId)
                .albumId(albumId)
                .commentId(commentId)
                .build();
        // Sends only ids; the server's state decides whether the deletion is reported as done.
        SocketManager.getInstance(context).sendRequest(-267128800, deleteReq.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msg) {
                if (msg.getMsgType() == -267128800) {
                    PayAlbumCommentDeleteResp deleteResp;
                    try {
                        deleteResp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), PayAlbumCommentDeleteResp.class);
                        if (deleteResp.state.longValue() == 200L) {
                            // The returned CommentReply carries only comment_id, taken from the
                            // argument; every other field keeps its default.
                            reply = new CommentReply();
                            reply.setComment_id(commentId);
                            callback.onSuccess(reply);
                        } else if (deleteResp.state.longValue() == 301L) {
                            callback.onFailure(deleteResp.msg);
                        } else {
                            callback.onFailure("操作失败");
                        }
                    } catch (IOException e) {
                        callback.onFailure("操作失败");
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failed(int respCode) {
                callback.onFailure("操作失败");
            }
        });
    }

    /**
     * 删除专辑回复
     *
     * @param albumId
     * @param userId
     * @param commentId
     * @param replyId
     * @param callback
     */
    public void delCommentReply(long albumId, long userId, long commentId, long replyId, AddOrDelAlbumCommentCallback callback) {
        PayAlbumReplyDeleteReq replyDeleteReq = new PayAlbumReplyDeleteReq.Builder()
                .userId(userId)
                .albumId(albumId)
                .commentId(commentId)
                .replyId(replyId)
                .build();
        // The command code here is the one sent with the delete-reply request.
        SocketManager.getInstance(context).sendRequest(-267128798, replyDeleteReq.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msg) {
                PayAlbumReplyDeleteResp replyDeleteResp;
                try {
                    replyDeleteResp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), PayAlbumReplyDeleteResp.class);
                    if (replyDeleteResp.state.longValue() == 200L) {
                        // The returned CommentReply carries only the comment and reply ids passed
                        // in, not data from the response.
                        reply = new CommentReply();
                        reply.setComment_id(commentId);
                        reply.setReply_id(replyId);
                        callback.onSuccess(reply);
                    } else if (replyDeleteResp.state.longValue() == 301L) {
                        callback.onFailure(replyDeleteResp.msg);
                    } else {
                        callback.onFailure("操作失败");
                    }
                } catch (IOException e) {
                    callback.onFailure("操作失败");
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(int respCode) {
                callback.onFailure("操作失败");
            }
        });
    }


    /**
     * Result contract shared by all four requests; the fields set in the CommentReply depend on
     * which request succeeded, and onFailure gets either the server's msg for state 301 or the
     * fixed failure text.
     */
    public interface AddOrDelAlbumCommentCallback {
        void onSuccess(CommentReply reply);

        void onFailure(String msg);
    }

}
