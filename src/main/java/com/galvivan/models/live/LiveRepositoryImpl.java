/*
 * Implements OrderContract.Presenter as a set of live-broadcast requests sent over the shared
 * socket connection: detail, counter refresh, comment add, end, exit, like and pause. Each method
 * builds a request, sends its bytes with a fixed message type, and in the asynchronous success
 * handler parses only replies of that type, mapping result fields into LiveInfo and UserInfo
 * objects for OrderContract.Callback. Arguments fill request fields by position in the builder
 * calls, not by parameter name. The loading and failed hooks are empty in every method, and parse
 * or mapping exceptions are only printed, so a caller may receive no callback at all.
 */
package com.galvivan.models.live;

import Jjd.messagePush.vo.live.req.LiveCommentAddReq;
import Jjd.messagePush.vo.live.req.LiveDetailReq;
import Jjd.messagePush.vo.live.req.LiveEndReq;
import Jjd.messagePush.vo.live.req.LiveExitReq;
import Jjd.messagePush.vo.live.req.LiveInfoReq;
import Jjd.messagePush.vo.live.req.LiveLikeReq;
import Jjd.messagePush.vo.live.req.LivePausedReq;
import Jjd.messagePush.vo.live.resp.LiveCommentAddResp;
import Jjd.messagePush.vo.live.resp.LiveDetailResp;
import Jjd.messagePush.vo.live.resp.LiveEndResp;
import Jjd.messagePush.vo.live.resp.LiveExitResp;
import Jjd.messagePush.vo.live.resp.LiveInfoResp;
import Jjd.messagePush.vo.live.resp.LiveLikeResp;

import android.content.Context;

import com.galvivan.entity.LiveInfo;
import com.galvivan.entity.UserInfo;
import com.galvivan.contract.OrderContract;
import com.galvivan.library.log.Logger2;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LiveRepositoryImpl implements OrderContract.Presenter {
    /**
     * Used only to obtain the SocketManager instance for each request.
     */
    private Context context;

    public LiveRepositoryImpl(Context context) {
        this.context = context;
    }

    /**
     * Requests full live detail; liveId is sent as the request's userId, userId as its liveId, and
     * listenUserId as liveUserId. State 200 yields showOrderItem with a populated LiveInfo; any
     * other state yields showError with the state, the server msg and 0.
     */
    @Override
    public void loadOrderItem(long liveId, long userId, long listenUserId, final OrderContract.Callback callback) {
        LiveDetailReq req = new LiveDetailReq
                .Builder()
                .userId(liveId)
                .liveId(userId)
                .liveUserId(listenUserId)
                .build();
        // -266997757: live detail
        SocketManager.getInstance(context).sendRequest(-266997757, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void success(MsgCmdVo msgCmdVo) {
                if (msgCmdVo.getMsgType() == -266997757) {
                    try {
                        LiveDetailResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), LiveDetailResp.class);
                        Logger2.log(resp + "");
                        // resp.state is a boxed Long that is unboxed here; a null state throws and
                        // ends in the catch without any callback.
                        if (resp.state == 200) {
                            LiveInfo liveInfo = new LiveInfo();
                            liveInfo.setLiveId(resp.result.liveId);
                            liveInfo.setAddress(resp.result.address);
                            liveInfo.setLiveName(resp.result.liveName);
                            // Avatar, cover and like-rank avatars all pass through
                            // AppConfig.getImageUrl before being stored, so LiveInfo holds the
                            // converted form rather than the raw response value.
                            liveInfo.setAvatar(AppConfig.getImageUrl(resp.result.avatar));
                            liveInfo.setBeginTime(resp.result.beginTime);
                            liveInfo.setCommentCount(resp.result.commentCount);
                            liveInfo.setJoinTimes(resp.result.joinTimes);
                            liveInfo.setLevel(resp.result.level);
                            liveInfo.setLikeCount(resp.result.likeCount);
                            liveInfo.setListenUserCount(resp.result.listenUserCount);
                            liveInfo.setLiveCover(AppConfig.getImageUrl(resp.result.liveCover));
                            liveInfo.setLiveTime(resp.result.liveTime);
                            liveInfo.setNickname(resp.result.nickname);
                            liveInfo.setStatus(resp.result.status);
                            liveInfo.setTagName(resp.result.tagName);
                            liveInfo.setUserId(resp.result.userId);
                            liveInfo.setLikeState(resp.result.likeState);
                            // friendState and followState may be absent; when null the setters are
                            // skipped and LiveInfo keeps its initial values.
                            if (resp.result.friendState != null) {
                                liveInfo.setFriendState(resp.result.friendState);
                            }
                            if (resp.result.followState != null) {
                                liveInfo.setFollowState(resp.result.followState);
                            }
                            // Each like-rank entry becomes a UserInfo with only userId and avatar,
                            // kept in response order. If objLikeRank were null, size() would throw
                            // and the catch would swallow it.
                            List<LiveDetailResp.ObjLikeRank> objLikeRank = resp.result.objLikeRank;
                            List<UserInfo> userInfos = new ArrayList<>();
                            for (int i = 0; i < objLikeRank.size(); i++) {
                                UserInfo userInfo1 = new UserInfo();
                                userInfo1.setUserId(objLikeRank.get(i).userId);
                                userInfo1.setAvatar(AppConfig.getImageUrl(objLikeRank.get(i).avatar));
                                userInfos.add(userInfo1);
                            }
                            liveInfo.setLikeRank(userInfos);
                            callback.showOrderItem(liveInfo);
                        } else {
                            // longValue is narrowed to int by truncation, so a state outside int
                            // range would wrap; the final 0 here and 1 in cancelOrder is the only
                            // difference between the two error calls.
                            callback.showError((int) resp.state.longValue(), resp.msg, 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void loading() {

            }

            // Transport failures are not forwarded; as in every method of this class, the caller
            // hears nothing in that case.
            @Override
            public void failed(int msgCode) {

            }
        });
    }

    /**
     * Refreshes live counters; userId and liveId go to the matching fields and otherUserId is sent
     * as likeCount. State 200 yields showOrderItem with a LiveInfo holding only likeCount,
     * joinTimes, listenUserCount, commentCount, status and the like rank; other states yield
     * showError with flag 1.
     */
    @Override
    public void cancelOrder(long userId, long liveId, long otherUserId, final OrderContract.Callback callback) {
        LiveInfoReq req = new LiveInfoReq
                .Builder()
                .userId(userId)
                .liveId(liveId)
                .likeCount(otherUserId)
                .build();
        // -266997755: live info refresh
        SocketManager.getInstance(context).sendRequest(-266997755, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void success(MsgCmdVo msgCmdVo) {
                if (msgCmdVo.getMsgType() == -266997755) {
                    try {
                        LiveInfoResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), LiveInfoResp.class);
                        Logger2.log(resp + "");
                        if (resp.state == 200) {
                            LiveInfo liveInfo = new LiveInfo();
                            liveInfo.setLikeCount(resp.result.likeCount);
                            liveInfo.setJoinTimes(resp.result.joinTimes);
                            liveInfo.setListenUserCount(resp.result.listenUserCount);
                            liveInfo.setCommentCount(resp.result.commentCount);
                            liveInfo.setStatus(resp.result.status);
                            // Same rank mapping as loadOrderItem: userId plus converted avatar per
                            // entry, in response order.
                            List<LiveInfoResp.ObjLikeRank> objLikeRank = resp.result.objLikeRank;
                            List<UserInfo> userInfos = new ArrayList<>();
                            for (int i = 0; i < objLikeRank.size(); i++) {
                                UserInfo userInfo1 = new UserInfo();
                                userInfo1.setUserId(objLikeRank.get(i).userId);
                                userInfo1.setAvatar(AppConfig.getImageUrl(objLikeRank.get(i).avatar));
                                userInfos.add(userInfo1);
                            }
                            liveInfo.setLikeRank(userInfos);
                            callback.showOrderItem(liveInfo);
                        } else {
                            callback.showError((int) resp.state.longValue(), resp.msg, 1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void loading() {

            }

            @Override
            public void failed(int msgCode) {

            }
        });
    }

    /**
     * Sends the same add-comment request as LiveCommentManager.addComment, with identical field
     * mapping. The reply is parsed and its state read, but no callback method is invoked on any
     * path, so callback receives nothing.
     */
    @Override
    public void loadOrderByCode(long userId, long liveId, long type, String content, long length, final OrderContract.Callback callback) {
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
                if (msgCmdVo.getMsgType() == -266997744) {
                    try {
                        LiveCommentAddResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), LiveCommentAddResp.class);
                        long num = resp.state;

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void loading() {

            }

            @Override
            public void failed(int msgCode) {

            }
        });
    }

    /**
     * Ends a live; likeStatus is sent as userId, userId as liveId, liveInfo as livePath and
     * location as liveLength. Only state 200 produces a callback: showOrder with 200, the code 2
     * and a summary LiveInfo; other states and failures are silent.
     */
    @Override
    public void loadOrderByUser(long likeStatus, long userId, String liveInfo, long location, final OrderContract.Callback callback) {
        LiveEndReq req = new LiveEndReq.Builder()
                .userId(likeStatus)
                .liveId(userId)
                .livePath(liveInfo)
                .liveLength(location)
                .build();
        // -266997741: end live
        SocketManager.getInstance(context).sendRequest(-266997741, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void success(MsgCmdVo msgCmdVo) {
                if (-266997741 == msgCmdVo.getMsgType()) {
                    try {
                        LiveEndResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), LiveEndResp.class);
                        if (resp.state == 200) {
                            // The only null check on callback in this class; the other methods
                            // call it directly.
                            if (callback != null) {
                                // The summary holds liveId, liveName, heatPercent, beginTime,
                                // likeCount, joinTimes and the converted cover, nothing else.
                                LiveInfo liveInfo = new LiveInfo();
                                liveInfo.setLiveId(resp.result.liveId);
                                liveInfo.setLiveName(resp.result.liveName);
                                liveInfo.setHeatPercent(resp.result.heatPercent);
                                liveInfo.setBeginTime(resp.result.beginTime);
                                liveInfo.setLikeCount(resp.result.likeCount);
                                liveInfo.setJoinTimes(resp.result.joinTimes);
                                liveInfo.setLiveCover(AppConfig.getImageUrl(resp.result.liveCover));
                                // The second argument of showOrder is 2 here, while payOrder puts
                                // the like status in that slot.
                                callback.showOrder(200L, 2, liveInfo);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void loading() {

            }

            @Override
            public void failed(int msgCode) {

            }
        });
    }

    /**
     * Sends an exit request built through the LiveExitReq constructor with likeStatus and userId
     * in that order; there is no callback parameter, and the parsed reply has no effect.
     */
    @Override
    public void loadOrder(long likeStatus, long userId) {
        LiveExitReq req = new LiveExitReq(likeStatus, userId);
        // -266997753: exit live
        SocketManager.getInstance(context).sendRequest(-266997753, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void success(MsgCmdVo msgCmdVo) {
                if (msgCmdVo.getMsgType() == -266997753) {
                    try {
                        LiveExitResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), LiveExitResp.class);
                        long num = resp.state;

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void loading() {

            }

            @Override
            public void failed(int msgCode) {

            }
        });
    }

    /**
     * Sends a like: copyStatus goes to userId, userId to liveId and likeStatus to likeStatus. On
     * state 200 it calls showOrder(200L, likeStatus as int, null); for example likeStatus 1 gives
     * showOrder(200L, 1, null). No LiveInfo is built, so the third argument is always null here.
     */
    @Override
    public void payOrder(long copyStatus, long userId, long likeStatus, final OrderContract.Callback callback) {
        LiveLikeReq req = new LiveLikeReq.Builder()
                .userId(copyStatus)
                .liveId(userId)
                .likeStatus(likeStatus)
                .build();
        // -266997735: like live
        SocketManager.getInstance(context).sendRequest(-266997735, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void success(MsgCmdVo msgCmdVo) {
                if (msgCmdVo.getMsgType() == -266997735) {
                    try {
                        LiveLikeResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), LiveLikeResp.class);
                        if (resp.state == 200) {
                            // The cast keeps only the low 32 bits, so likeStatus must fit in an
                            // int to arrive unchanged.
                            callback.showOrder(200L, (int) likeStatus, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void loading() {

            }

            @Override
            public void failed(int msgCode) {

            }
        });
    }

    /**
     * Pauses or resumes a live: type goes to userId, userId to liveId, commentId to isPaused and
     * isPaused to liveTime. Every handler is empty, so nothing observes the reply and the call is
     * fire-and-forget.
     */
    @Override
    public void loadOrderDetail(long type, long userId, long commentId, long isPaused) {
        LivePausedReq req = new LivePausedReq.Builder()
                .userId(type)
                .liveId(userId)
                .isPaused(commentId)
                .liveTime(isPaused)
                .build();
        // -266997727: pause or resume live
        SocketManager.getInstance(context).sendRequest(-266997727, req.toByteArray(), new OnMinaCallBackInterface() {
            // Replies of any type, including the pause reply, are ignored.
            @Override
            public void success(MsgCmdVo msgCmdVo) {

            }

            @Override
            public void loading() {

            }

            @Override
            public void failed(int msgCode) {

            }
        });
    }
}
