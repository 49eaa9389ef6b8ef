/*
 * Sends a phone-binding request (user id, phone number, code) over the shared socket connection
 * and relays the outcome to a StatusCallback. bindPhone serializes the request and registers a
 * callback. On success, handleBindPhoneResponse parses the reply and passes its state and message
 * to onBindResult. A transport failure goes to onBindFailed with the error code.
 */
package com.galvivan.models.account2;

import Jjd.messagePush.vo.account.req.BindPhoneNumberReq;
import Jjd.messagePush.vo.account.resp.BindPhoneNumberResp;

import android.content.Context;

import com.galvivan.presenters.StatusCallback;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;

/**
 * 用户绑定手机号的model
 */
public class BindPhoneModel {

    private Context context;
    private StatusCallback presenter;

    public BindPhoneModel(Context context, StatusCallback presenter) {
        this.context = context;
        this.presenter = presenter;
    }

    public void bindPhone(long userId, String phone, String code) {
        BindPhoneNumberReq req = new BindPhoneNumberReq(userId, phone, code);
        byte[] reqBytes = req.toByteArray();

        // The same message-type code is checked again in handleBindPhoneResponse, so both places
        // must change together.
        SocketManager.getInstance(context).sendRequest(-268308464, reqBytes, new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo vo) {
                handleBindPhoneResponse(vo);
            }

            @Override
            public void failed(int errorCode) {
                presenter.onBindFailed(errorCode);
            }
        });
    }

    private void handleBindPhoneResponse(MsgCmdVo vo) {
        // A reply of any other type, or one that throws IOException while parsing, is dropped
        // without any presenter call.
        if (vo.getMsgType() == -268308464) {
            try {
                BindPhoneNumberResp resp = IoHandler.getInstance().wire.parseFrom(vo.getMsg(), BindPhoneNumberResp.class);
                String msg = resp.msg;
                Long state = resp.state;

                presenter.onBindResult(state, msg);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
