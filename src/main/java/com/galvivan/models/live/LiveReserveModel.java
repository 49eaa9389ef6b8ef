/*
 * Loads a user's page of reserved live sessions and sends delete requests for them, reporting both
 * through a GroupContract callback. Both request methods store their callback in a shared field
 * and route successful replies into one handler, which picks the decode path by message type. That
 * field is overwritten on every call, so replies to an earlier request are delivered to the
 * callback of the most recent one.
 */
package com.galvivan.models.live;

import Jjd.messagePush.vo.live.req.LiveDeleteReq;
import Jjd.messagePush.vo.live.req.LiveReserveListReq;
import Jjd.messagePush.vo.live.resp.LiveDeleteResp;
import Jjd.messagePush.vo.live.resp.LiveReserveListResp;

import android.content.Context;
import android.util.Log;

import com.galvivan.entity.LiveInfo;
import com.galvivan.contract.GroupContract;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** 直播列表model */
public class LiveReserveModel implements GroupContract.Presenter {

    private Context context;
    /**
     * Set by whichever request method ran last; read by handleResponse and by the failure
     * listeners.
     */
    private GroupContract.Callback callback;

    public LiveReserveModel(Context context) {
        this.context = context;
    }

    @Override
    public void loadGroupMembers(long userId, long targetId, boolean del, final GroupContract.Callback callback) {
        this.callback = callback;
        Log.d("OrderLiveModel","liveId:" + targetId);
        // The del flag is passed straight into the delete request alongside the user and live ids.
        LiveDeleteReq deleteReq = new LiveDeleteReq(userId,targetId, del);
        SocketManager.getInstance(context).sendRequest(-266997739, deleteReq.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msgVo) {
                handleResponse(msgVo);
            }

            @Override
            public void failed(int respCode) {
                Log.d("OrderLiveModel","respCode:" + respCode);
                // Transport failures on delete go to showGroupError with a fixed message and the
                // transport's code.
                LiveReserveModel.this.callback.showGroupError(respCode, "删除失败");
            }
        });
    }

    @Override
    public void loadGroups(long userId, int pageNum, int pageSize, final GroupContract.Callback callback) {
        this.callback = callback;
        LiveReserveListReq listReq = new LiveReserveListReq(userId,pageNum,pageSize);
        SocketManager.getInstance(context).sendRequest(-266997756, listReq.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msgVo) {
                handleResponse(msgVo);
            }

            @Override
            public void failed(int respCode) {
                // Transport failures on the list go to showError instead, keeping list and delete
                // errors on separate callback methods.
                LiveReserveModel.this.callback.showError(respCode,"请求失败");
            }
        });
    }

    /**
     * Dispatches on message type: the list reply code decodes a LiveReserveListResp, the delete
     * reply code a LiveDeleteResp, and any other type is ignored.
     */
    private void handleResponse(MsgCmdVo msgVo) {
        if (msgVo.getMsgType() == -266997756) {
            try {
                LiveReserveListResp listResp = IoHandler.getInstance().wire.parseFrom(msgVo.getMsg(), LiveReserveListResp.class);
                long code = listResp.state;
                LiveReserveListResp.Result result = listResp.result;
                if (code == 200) {
                    // An error reply may come without a result, so it is read only on success.
                    List<LiveReserveListResp.ObjLive>objLives = result.objLive;
                    List<LiveInfo>liveInfos = new ArrayList<>();
                    for (LiveReserveListResp.ObjLive obj : objLives) {
                        LiveInfo liveInfo = new LiveInfo();
                        liveInfo.setLiveName(obj.liveName);
                        liveInfo.setLiveId(obj.liveId);
                        // The cover is copied as received, with no image URL conversion in this
                        // class.
                        liveInfo.setLiveCover(obj.liveCover);
                        liveInfo.setBeginTime(obj.beginTime);
                        liveInfos.add(liveInfo);
                    }
                    // The total count and the converted page go to showGroup together.
                    callback.showGroup(result.totalCount,liveInfos);
                }else {
                    int respCode = (int)code;
                    callback.showError(respCode,listResp.msg);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else if (-266997739 == msgVo.getMsgType()) {
            try {
                // A delete reply that fails to decode is dropped without logging or a callback.
                LiveDeleteResp deleteResp = IoHandler.getInstance().wire.parseFrom(msgVo.getMsg(), LiveDeleteResp.class);
                long code = deleteResp.state;
                Log.d("OrderLiveModel","state:"+ code);
                // A successful delete produces no callback; only a non-200 state is reported, with
                // the server's code and message.
                if (code != 200) {
                    callback.showGroupError((int)code, deleteResp.msg);
                }
            } catch (IOException e) {

            }
        }
    }

}
