/*
 * Fetches a live session's comment page, and the reply page of one comment, over the shared socket
 * connection. It turns each decoded response into Comment and ReplyInfo entities for a
 * QuizContract callback. Each method builds a request and sends it under a command code through
 * SocketManager. On success it checks that the reply carries that same code, then decodes it with
 * the Wire parser from IoHandler. The comment list is rebuilt on every reply, but the reply list
 * is one instance that is cleared and refilled for each reply page, so a caller holding it sees it
 * change on the next load.
 */
package com.galvivan.models.live;

import Jjd.messagePush.vo.live.req.LiveCommentListReq;
import Jjd.messagePush.vo.live.req.LiveCommentReplyListReq;
import Jjd.messagePush.vo.live.resp.LiveCommentListResp;
import Jjd.messagePush.vo.live.resp.LiveCommentReplyListResp;

import android.content.Context;

import com.galvivan.entity.Comment;
import com.galvivan.entity.ReplyInfo;
import com.galvivan.application.AppApplication;
import com.galvivan.contract.QuizContract;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;
import com.galvivan.util.TimeUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LiveCommentModel implements QuizContract.Presenter {

    private Context context;
    /**
     * Rebuilt for each comment while a comment page is decoded, so it only holds the replies of
     * the comment being converted.
     */
    private ArrayList<ReplyInfo> replies;
    private List<Comment> comments;
    /**
     * Last total reported by a reply-page response; it is narrowed to int when handed to the
     * callback.
     */
    private long totalReplyCount;
    /**
     * One list reused for every reply-page load: it is cleared, refilled and passed to
     * showQuizSummary, so the callback receives the same instance each time.
     */
    private List<ReplyInfo> replyList = new ArrayList<>();

    public LiveCommentModel(Context context) {
        this.context = context;
    }

    @Override
    public void loadQuizPage(long userId, long targetId, int type, int pageNumber, final QuizContract.Callback callback) {
        // The type argument is sent as the page field and pageNumber as the page size, so a call
        // with type 2 and pageNumber 20 asks for page 2 of 20 comments.
        LiveCommentListReq listReq = new LiveCommentListReq.Builder()
                .userId(userId)
                .liveId(targetId)
                .page(type)
                .pageSize(pageNumber)
                .build();
        SocketManager.getInstance(context).sendRequest(-266997752, listReq.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msgVo) {
                // Replies are matched on the same command code used to send, so any other message
                // reaching this listener is ignored with no callback.
                if (msgVo.getMsgType() == -266997752) {
                    try {
                        LiveCommentListResp listResp = IoHandler.getInstance().wire.parseFrom(msgVo.getMsg(), LiveCommentListResp.class);
                        if (listResp.state == 200) {
                            // A fresh list per reply leaves lists already handed to the callback
                            // by earlier pages unchanged.
                            comments = new ArrayList<>();
                            List<LiveCommentListResp.ObjComment>objComments = listResp.result.objComment;
                            for (int i = 0; i < objComments.size(); i++) {
                                Comment info = new Comment();
                                info.setUserId(objComments.get(i).userId);
                                // mark comments written by the current user
                                if (objComments.get(i).userId == AppApplication.currentUser.getUserId()) {
                                    info.setIsSelf(1);
                                }
                                info.setNickname(objComments.get(i).nickname);
                                // Stored avatar values become displayable image URLs through
                                // AppConfig before they reach the entity; reply avatars below get
                                // the same treatment.
                                info.setAvatar(AppConfig.getImageUrl(objComments.get(i).avatar));
                                info.setLevel(objComments.get(i).level);
                                info.setCommentId(objComments.get(i).commentId);
                                info.setComment(objComments.get(i).comment);
                                info.setCommentTime(TimeUtil.formatTime(objComments.get(i).commentTime));
                                List<LiveCommentListResp.ObjReply> reply = objComments.get(i).objReply;
                                info.setReplyCount(objComments.get(i).replyCount);
                                replies = new ArrayList<>();
                                for (int j = 0; j < reply.size(); j++) {
                                    ReplyInfo rInfo = new ReplyInfo();
                                    rInfo.setFromUserId(reply.get(j).fromUserId);
                                    rInfo.setFromNickname(reply.get(j).fromNickname);
                                    rInfo.setFromAvatar(AppConfig.getImageUrl(reply.get(j).fromAvatar));
                                    rInfo.setFromLevel(reply.get(j).fromLevel);
                                    rInfo.setToUserId(reply.get(j).toUserId);
                                    rInfo.setToNickname(reply.get(j).toNickname);
                                    rInfo.setToAvatar(AppConfig.getImageUrl(reply.get(j).toAvatar));
                                    rInfo.setToLevel(reply.get(j).toLevel);
                                    rInfo.setReplyId(reply.get(j).replyId);
                                    rInfo.setReplyContent(reply.get(j).replyContent);
                                    rInfo.setReplyTime(TimeUtil.formatTime(reply.get(j).replyTime));
                                    rInfo.setLastReplyId(reply.get(j).lastReplyId);
                                    replies.add(rInfo);
                                }
                                info.setReplies(replies);
                                comments.add(info);
                            }
                            long count = listResp.result.totalCount;
                            // totalCount is a long narrowed to int, the type the callback takes.
                            callback.showQuizzes(comments, (int)count);
                        }else {
                            // state is a boxed Long; its value is narrowed to int and passed as
                            // the error code together with the server's message.
                            int code = (int)listResp.state.longValue();
                            callback.showError(code, listResp.msg);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.showError(-1, e.getMessage());
                    }
                }
            }

            // Transport failures produce no callback from this request.
            @Override
            public void failed(int respCode) {

            }
        });
    }

    @Override
    public void onStart() {

    }

    @Override
    public void loadQuizzes(long userId, long targetId, int type, int pageNumber, long belongId, final QuizContract.Callback callback) {
        // belongId selects the comment whose replies are requested; as in the comment-page
        // request, type becomes the page and pageNumber the page size.
        LiveCommentReplyListReq replyListReq = new LiveCommentReplyListReq.Builder()
                .userId(userId)
                .liveId(targetId)
                .commentId(belongId)
                .page(type)
                .pageSize(pageNumber)
                .build();
        SocketManager.getInstance(context).sendRequest(-266997751, replyListReq.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msgVo) {
                if (msgVo.getMsgType() == -266997751) {
                    try {
                        LiveCommentReplyListResp replyListResp = IoHandler.getInstance().wire.parseFrom(msgVo.getMsg(), LiveCommentReplyListResp.class);
                        if (replyListResp.state == 200) {
                            // Saved before conversion so the total is reported alongside the
                            // refreshed list.
                            totalReplyCount = replyListResp.result.totalCount;
                            List<LiveCommentReplyListResp.ObjReply>objReply = replyListResp.result.objReply;
                            ReplyInfo rInfo;

                            // Clearing before refilling makes the list hold only the current page
                            // rather than an accumulation of pages.
                            if (replyList.size() > 0)
                                replyList.clear();
                            for (int j = 0; j < objReply.size(); j++) {
                                  rInfo = new ReplyInfo();
                                rInfo.setReplyId(objReply.get(j).replyId);
                                rInfo.setFromUserId(objReply.get(j).fromUserId);
                                rInfo.setFromNickname(objReply.get(j).fromNickname);
                                rInfo.setFromAvatar(AppConfig.getImageUrl(objReply.get(j).fromAvatar));
                                rInfo.setFromLevel(objReply.get(j).fromLevel);
                                rInfo.setToUserId(objReply.get(j).toUserId);
                                rInfo.setToNickname(objReply.get(j).toNickname);
                                rInfo.setToAvatar(AppConfig.getImageUrl(objReply.get(j).toAvatar));
                                rInfo.setToLevel(objReply.get(j).toLevel);
                                rInfo.setReplyContent(objReply.get(j).replyContent);
                                rInfo.setReplyTime(TimeUtil.formatTime(objReply.get(j).replyTime));
                                rInfo.setLastReplyId(objReply.get(j).lastReplyId);
                                replyList.add(rInfo);
                            }
                            // A non-200 state gives no callback. Any exception, parse errors
                            // included, is logged and reported through showError.
                            callback.showQuizSummary(replyList, (int)totalReplyCount);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.showError(-1, e.getMessage());
                    }
                }
            }

            @Override
            public void failed(int respCode) {

            }
        });
    }

}
