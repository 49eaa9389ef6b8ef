/*
 * Switches a hardware device's sleep mode and reports the result to a
 * SleepModePresenter.SleepModeCallback. setSleepMode sends the request, and parseData decodes a
 * reply with the matching message type. State 200 calls success and any other state calls fail
 * with that code; transport errors also go to fail. The class keeps no fields, and the Context is
 * passed on each call.
 */
package com.galvivan.models.device;

import Jjd.messagePush.vo.hardware.req.HwSleepModeReq;
import Jjd.messagePush.vo.hardware.resp.HwCloseResp;

import android.content.Context;

import com.galvivan.presenters.device.SleepModePresenter;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;

public class SleepModeModel {

    /**
     * sleepState is sent as given in the sleepMode field. callback must be non-null, as both the
     * reply and failure paths call it directly.
     */
    public void setSleepMode(final Context context, String serialNum, long userId, int sleepState, final SleepModePresenter.SleepModeCallback callback) {
        HwSleepModeReq req = new HwSleepModeReq.Builder()
                .serialNum(serialNum)
                .userId(userId)
                .sleepMode(sleepState)
                .build();

        SocketManager smi = SocketManager.getInstance(context);
        smi.sendRequest(-267259789, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo message) {
                parseData(message, callback);
            }

            @Override
            public void failed(int errorCode) {
                callback.fail(errorCode);
            }
        });
    }

    private void parseData(MsgCmdVo message, SleepModePresenter.SleepModeCallback callback) {
        int msgType = message.getMsgType();
        try {
            if (msgType == -267259789) {
                // The reply is decoded as HwCloseResp, and only its state field is read.
                HwCloseResp hwCloseResp = IoHandler.getInstance().wire.parseFrom(message.getMsg(), HwCloseResp.class);
                // Assigning the boxed state to a primitive long unboxes it here.
                long state = hwCloseResp.state;
                if (state == 200) {
                    callback.success();
                } else if (state == 301) {
                    // 301, 302 and any other non-200 state all call fail with the state narrowed
                    // to int, for example 302 gives fail(302).
                    callback.fail((int) state);
                } else if (state == 302) {
                    callback.fail((int) state);
                } else {
                    callback.fail((int) state);
                }
            }
        } catch (IOException e) {
            // A decoding error is only logged, and callback is not called.
            e.printStackTrace();
        }
    }
}
