/*
 * Sends four comment operations for paid albums over the socket connection: adding a comment,
 * adding a reply, deleting a comment and deleting a reply. Each method builds its request, sends
 * it with its own command code, and in the success callback parses the response and maps its state
 * onto the caller's CommentCallback. State 200 gives onSuccess with a new ReplyInfo holding what
 * that operation's caller needs, and 301 gives onFailure with the server's msg. A parse exception
 * or transport failure gives onFailure with a fixed failure text. The latest successful result is
 * also kept in currentComment.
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

import com.galvivan.entity.ReplyInfo;
import com.galvivan.application.AppApplication;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

public class PayAlbumCommentModel {

	/**
	 * Used only to obtain the SocketManager instance for each request.
	 */
	private Context context;
	/**
	 * Overwritten on every successful operation with the same object passed to onSuccess.
	 */
	private ReplyInfo currentComment;
	
	public PayAlbumCommentModel(Context context) {
		this.context = context;
	}
	
	/**
	 * The level argument is sent as the comment's star value.
	 */
	public void addComment(long userId, long albumId, String content, long level, final CommentCallback listener) {
		PayAlbumCommentAddReq req = new PayAlbumCommentAddReq.Builder()
		.userId(userId)
		.albumId(albumId)
		.comment(content)
		.star(level)
		.build();
        SocketManager.getInstance(context).sendRequest(-267128807, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                // Replies with a different message type are ignored, so the listener is not called
                // for them.
                if (msgCmdVo.getMsgType() == -267128807) {
                    final PayAlbumCommentAddResp resp;
                    try {
                        resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), PayAlbumCommentAddResp.class);
                        long result = resp.state;
                        if (result == 200) {
                            // The ReplyInfo passed on success is empty; no data from the response
                            // is copied into it.
                            currentComment = new ReplyInfo();
                            listener.onSuccess(currentComment);
                        } else if (result == 301) {
                            listener.onFailure(resp.msg);
                        }
                    } catch (Exception e) {
                        // Exceptions from parsing, or thrown by listener.onSuccess itself, land
                        // here and are reported as a failure with the fixed text.
                        listener.onFailure("操作失败");
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failed(int reCode) {
                // The reCode is not passed on; every transport failure gives the same fixed text.
                listener.onFailure("操作失败");
            }
        });
	}

	/**
	 * 添加回复评论
	 * @param albumId
	 * @param fromUserId
	 * @param toUserId
	 * @param content
	 * @param lastReplyId
	 * @param commentId
	 * @param listener
	 */
	public void addReply(long albumId, long fromUserId, long toUserId, final String content, long lastReplyId, long commentId, final CommentCallback listener) {
		// The fromUserId argument goes into the request only; the ReplyInfo built on success takes
		// its sender fields from AppApplication.userInfo.
		PayAlbumReplyReq req = new PayAlbumReplyReq.Builder()
		.albumId(albumId)
		.fromUserId(fromUserId)
		.toUserId(toUserId)
		.content(content)
		.lastReplyId(lastReplyId)
		.commentId(commentId)
		.build();
        SocketManager.getInstance(context).sendRequest(-267128799, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                if (msgCmdVo.getMsgType() == -267128799) {
                    final PayAlbumReplyResp resp;
                    try {
                        resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), PayAlbumReplyResp.class);
                        long result = resp.state;
                        if (result == 200) {
                            currentComment = new ReplyInfo();
                            // The reply id, last reply id and target nickname come from the
                            // server's result, while content and toUserId are the values this call
                            // sent; setOwn(true) marks the reply as the current user's.
                            currentComment.setReplyId(resp.result.replyId);
                            currentComment.setFromUserId(AppApplication.userInfo.getUserId());
                            currentComment.setFromNickname(AppApplication.userInfo.getNickname());
                            currentComment.setFromAvatar(AppApplication.userInfo.getAvatar());
                            currentComment.setFromLevel(AppApplication.userInfo.getLevel());
                            currentComment.setLastReplyId(resp.result.lastReplyId);
                            currentComment.setContent(content);
                            currentComment.setToUserId(toUserId);
                            currentComment.setToNickname(resp.result.toNickname);
                            currentComment.setOwn(true);
                            listener.onSuccess(currentComment);
                        } else if (result == 301) {
                            listener.onFailure(resp.msg);
                        }
                    } catch (Exception e) {
                        listener.onFailure("操作失败");
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failed(int reCode) {
                listener.onFailure("操作失败");
            }
        });
	}
	
	/**
	 * 删除评论
	 * @param albumId
	 * @param userId 
	 * @param commentId
	 * @param listener
	 */
	public void deleteComment(final long albumId, long userId, final long commentId, final CommentCallback listener) {
		// On success only commentId is filled in the returned ReplyInfo, so the caller can find
		// the comment to remove.
		PayAlbumCommentDeleteReq req = new PayAlbumCommentDeleteReq.Builder()
		.userId(userId)
		.albumId(albumId)
		.commentId(commentId).build();
        SocketManager.getInstance(context).sendRequest(-267128800, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                if (msgCmdVo.getMsgType() == -267128800) {
                    final PayAlbumCommentDeleteResp resp;
                    try {
                        resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), PayAlbumCommentDeleteResp.class);
                        long result = resp.state;
                        if (result == 200) {
                            currentComment = new ReplyInfo();
                            currentComment.setCommentId(commentId);
                            listener.onSuccess(currentComment);
                        } else if (result == 301) {
                            listener.onFailure(resp.msg);
                        }
                    } catch (Exception e) {
                        listener.onFailure("操作失败");
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failed(int reCode) {
                listener.onFailure("操作失败");
            }
        });
	}
	
	/**
	 * 删除回复
	 * @param albumId
	 * @param userId
	 * @param commentId
	 * @param replyId
	 * @param listener
	 */
	public void deleteReply(final long albumId, long userId, final long commentId, final long replyId, final CommentCallback listener) {
		// On success the returned ReplyInfo carries commentId and replyId, identifying the reply
		// to remove.
		PayAlbumReplyDeleteReq req = new PayAlbumReplyDeleteReq.Builder()
		.userId(userId)
		.albumId(albumId)
		.commentId(commentId)
		.replyId(replyId).build();

        SocketManager.getInstance(context).sendRequest(-267128798, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                // This handler parses the message body directly, without the message-type
                // comparison the other three methods make.
                final PayAlbumReplyDeleteResp resp;
                try {
                    resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), PayAlbumReplyDeleteResp.class);
                    long result = resp.state;
                    if (result == 200) {
                        currentComment = new ReplyInfo();
                        currentComment.setCommentId(commentId);
                        currentComment.setReplyId(replyId);
                        listener.onSuccess(currentComment);
                    } else if (result == 301) {
                        listener.onFailure(resp.msg);
                    }
                } catch (Exception e) {
                    listener.onFailure("操作失败");
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(int reCode) {
                listener.onFailure("操作失败");
            }
        });
	}
	
	/**
	 * onSuccess receives the ReplyInfo built for the operation; onFailure receives either the
	 * server's msg or the fixed failure text.
	 */
	public interface CommentCallback{
		void onSuccess(ReplyInfo comment);
		void onFailure(String errorMsg);
	}
}
