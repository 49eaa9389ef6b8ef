/*
 * Sends a sign-off request for a device by serial number and hands the state from the decoded
 * reply to a LogoutDeviceInterface. The loading and transport failure notifications are empty, so
 * the interface hears only about replies that decode.
 */
package com.galvivan.models.device;

import Jjd.messagePush.vo.hardware.req.SignOffReq;
import Jjd.messagePush.vo.hardware.resp.SignOffResp;

import android.content.Context;

import com.galvivan.presenters.device.LogoutDeviceInterface;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;

public class LogoutDeviceModel {
    private Context context;
    /**
     * May be null; parseData checks it before each call.
     */
    private LogoutDeviceInterface logoutDeviceInterface;

    public LogoutDeviceModel(Context context, LogoutDeviceInterface logoutDeviceInterface) {
        this.context = context;
        this.logoutDeviceInterface = logoutDeviceInterface;
    }

    public void loadlogoutDevice(String serialNum) {
        SignOffReq req = new SignOffReq.Builder()
                .serialNum(serialNum).build();
        SocketManager smi = SocketManager.getInstance(context);
        smi.sendRequest(-267259896, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo message) {
                parseData(message);
            }

            @Override
            public void failed(int errorCode) {

            }
        });
    }

    /**
     * Decodes the reply as SignOffResp without checking its message type and forwards the boxed
     * state unchanged. A decoding error is only logged.
     */
    private void parseData(MsgCmdVo message) {
        try {
            SignOffResp resp = IoHandler.getInstance().wire.parseFrom(message.getMsg(), SignOffResp.class);
            Long state = resp.state;
            if (logoutDeviceInterface != null) {
                logoutDeviceInterface.getLogoutDeviceState(state);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
