/*
 * Requests a page of recommended live sessions for the signed-in user and hands them to a
 * TaskContract callback as LiveInfo entities. loadTasks builds the request and sends it through
 * SocketManager under one command code. When a reply with that code arrives, it decodes the reply
 * with the Wire parser from IoHandler and copies each entry's fields into a new LiveInfo.
 */
package com.galvivan.models.live;

import Jjd.messagePush.vo.live.req.LiveRecommendListReq;
import Jjd.messagePush.vo.live.resp.LiveRecommendListResp;

import android.content.Context;

import com.galvivan.entity.LiveInfo;
import com.galvivan.application.AppApplication;
import com.galvivan.contract.TaskContract;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class LiveRecommendModel implements TaskContract.Presenter {

    private Context context;

    public LiveRecommendModel(Context context) {
        this.context = context;
    }

    @Override
    public void loadTasks(long userId, int pageNum, int pageSize, final TaskContract.Callback callback) {
        // The userId argument is not sent; the request takes the id of AppApplication.currentUser,
        // so that user must be set before this is called.
        LiveRecommendListReq req = new LiveRecommendListReq.Builder()
                .userId(AppApplication.currentUser.getUserId())
                .page(pageNum)
                .pageSize(pageSize)
                .build();
        SocketManager.getInstance(context).sendRequest(-266997754, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msgVo) {
                // Only a reply carrying the request's own command code is decoded; anything else
                // is dropped.
                if (-266997754 == msgVo.getMsgType()) {
                    try {
                        LiveRecommendListResp recommendListResp = IoHandler.getInstance().wire.parseFrom(msgVo.getMsg(), LiveRecommendListResp.class);
                        if (recommendListResp.state == 200) {
                            List<LiveInfo> info = new ArrayList<LiveInfo>();
                            List<LiveRecommendListResp.ObjLive>objLive = recommendListResp.result.objLive;
                            LiveInfo liveInfo;
                            for (int i = 0; i < objLive.size(); i++) {
                                liveInfo = new LiveInfo();
                                liveInfo.setLiveId(objLive.get(i).liveId);
                                liveInfo.setLiveName(objLive.get(i).liveName);
                                liveInfo.setTagName(objLive.get(i).tagName);
                                // Cover and avatar values go through AppConfig.getImageUrl so the
                                // entity holds displayable image URLs.
                                liveInfo.setLiveCover(AppConfig.getImageUrl(objLive.get(i).liveCover));
                                liveInfo.setJoinTimes(objLive.get(i).joinTimes);
                                liveInfo.setUserId(objLive.get(i).userId);
                                liveInfo.setAvatar(AppConfig.getImageUrl(objLive.get(i).avatar));
                                liveInfo.setNickname(objLive.get(i).nickname);
                                liveInfo.setLevel(objLive.get(i).level);
                                liveInfo.setStatus(objLive.get(i).status);
                                info.add(liveInfo);
                            }
                            // The callback is reached only for state 200; any other state, a
                            // decode error or any other exception leaves it uncalled, and
                            // exceptions are only logged.
                            callback.showTasks(info);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failed(int respCode) {

            }
        });
    }

}
