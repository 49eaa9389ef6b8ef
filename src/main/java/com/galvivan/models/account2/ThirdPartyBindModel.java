/*
 * Binds or unbinds a third-party account for a user over the shared socket connection and reports
 * back to an ActionCallback. Each public method serializes a request under its own message-type
 * code and routes successful replies into handleThirdPartyResponse. That handler picks the
 * response class by the reply's type: bind replies go to onResult and unbind replies to
 * onUnbindResult, each with message and state. Transport failures go to onFailed or onUnbindFailed
 * respectively.
 */
package com.galvivan.models.account2;

import Jjd.messagePush.vo.account.req.BindThirdPartyReq;
import Jjd.messagePush.vo.account.req.UnbindThridPartyReq;
import Jjd.messagePush.vo.account.resp.BindThirdPartyResp;
import Jjd.messagePush.vo.account.resp.UnbindThridPartyResp;

import android.content.Context;
import android.util.Log;

import com.galvivan.presenters.ActionCallback;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;

/**
 * 用户第三方绑定的model
 */
public class ThirdPartyBindModel {

    private Context context;
    private ActionCallback presenter;

    public ThirdPartyBindModel(Context context, ActionCallback presenter) {
        this.context = context;
        this.presenter = presenter;
    }

    /**
     * 绑定第三方
     */
    public void bindThirdParty(String platform, long userId, long thirdPartyId) {

        // The request takes its arguments in a different order from this method: user id first,
        // then platform, then third-party id.
        BindThirdPartyReq req = new BindThirdPartyReq(userId, platform, thirdPartyId);
        byte[] reqBytes = req.toByteArray();

        SocketManager.getInstance(context).sendRequest(-268308477, reqBytes, new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo vo) {
                handleThirdPartyResponse(vo);
            }

            @Override
            public void failed(int errorCode) {
                presenter.onFailed(errorCode);
            }
        });
    }

    /**
     * thirdParty is a boxed Long; it is logged and then handed to the request unchanged.
     */
    public void unbindThirdParty(long userId, Long thirdParty) {
        Log.d("UserThirdBindModel", "thirdParty:" + thirdParty);
        UnbindThridPartyReq req = new UnbindThridPartyReq(userId, thirdParty);
        byte[] reqBytes = req.toByteArray();

        SocketManager.getInstance(context).sendRequest(-268308476, reqBytes, new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo vo) {
                handleThirdPartyResponse(vo);
            }

            @Override
            public void failed(int errorCode) {
                presenter.onUnbindFailed(errorCode);
            }
        });
    }

    private void handleThirdPartyResponse(MsgCmdVo vo) {
        // The two type checks are separate ifs rather than else-if, but a reply has a single type,
        // so at most one branch runs; a reply matching neither type is ignored.
        if (vo.getMsgType() == -268308477) {
            try {
                BindThirdPartyResp bindThirdPartyResp = IoHandler.getInstance().wire
                        .parseFrom(vo.getMsg(), BindThirdPartyResp.class);
                Long state = bindThirdPartyResp.state;
                String msg = bindThirdPartyResp.msg;

                // Argument order here is message first, then state, unlike onBindResult(state,
                // msg) in BindPhoneModel.
                presenter.onResult(msg, state);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (vo.getMsgType() == -268308476) {
            try {

                UnbindThridPartyResp resp =
                        IoHandler.getInstance().wire.parseFrom(vo.getMsg(), UnbindThridPartyResp.class);
                String msg = resp.msg;
                Long state = resp.state;
                presenter.onUnbindResult(msg, state);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
