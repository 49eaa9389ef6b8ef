/*
 * Fetches the ids of the users in a live session and passes them, or an error code and message, to
 * a callback fixed at construction. loadUserList sends the request, and handleResponse decodes
 * only replies with the matching message type.
 */
package com.galvivan.models.live;

import Jjd.messagePush.vo.live.req.LiveUserListReq;
import Jjd.messagePush.vo.live.resp.LiveUserListResp;

import android.content.Context;

import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.util.List;

/** 直播用户列表model */
public class LiveUserListModel {

    private Context context;
    private LiveUserListCallback callback;

    public LiveUserListModel(Context context, LiveUserListCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void loadUserList(long liveId) {
        LiveUserListReq listReq = new LiveUserListReq(liveId);
        SocketManager.getInstance(context).sendRequest(-266997736, listReq.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msgVo) {
                handleResponse(msgVo);
            }

            @Override
            public void failed(int respCode) {
                // Transport failures report the transport's code with a fixed message.
                callback.onError(respCode, "请求失败");
            }
        });
    }

    private void handleResponse(MsgCmdVo msgVo) {
        if(msgVo.getMsgType() == -266997736) {
            try {
                LiveUserListResp response = IoHandler.getInstance().wire.parseFrom(msgVo.getMsg(), LiveUserListResp.class);
                // result is read before the state check but is used only when the state is 200.
                LiveUserListResp.Result resp = response.result;
                long code = response.state;
                if(code == 200) {
                    callback.onSuccess(resp.userId);
                } else {
                    callback.onError((int)code, response.msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.onError(-1, "请求失败");
            }
        }
    }

    public interface LiveUserListCallback {
        void onSuccess(List<Long> userIds);
        void onError(int code, String msg);
    }
}
