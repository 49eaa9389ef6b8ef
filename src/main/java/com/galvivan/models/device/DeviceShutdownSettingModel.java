/*
 * Sends a device shutdown timing setting and turns the reply into success or failure callbacks.
 * setShutdownTime builds an HwCloseReq from the serial number, user and timing and sends it
 * through SocketManager. The reply goes to parseData, which maps its state onto the
 * SettingCallback passed to that same call. The model keeps no state of its own, so each call
 * carries its own callback.
 */
package com.galvivan.models.device;

import Jjd.messagePush.vo.hardware.req.HwCloseReq;
import Jjd.messagePush.vo.hardware.resp.HwCloseResp;

import android.content.Context;
import android.util.Log;

import com.galvivan.presenters.device.IDeviceShutdownSetting;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;

public class DeviceShutdownSettingModel implements IDeviceShutdownSetting.Model {
    private static final String TAG = "zuo";

    @Override
    public void setShutdownTime(Context context, String serialNum, long userId, int timing, final IDeviceShutdownSetting.SettingCallback callback) {

        // timing is sent unchecked, exactly as passed in.
        final HwCloseReq settingRequest = (new HwCloseReq.Builder())
                .serialNum(serialNum)
                .userId(userId)
                .timing(timing)
                .build();

        SocketManager.getInstance(context).sendRequest(-267259790, settingRequest.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msg) {
                Log.d(TAG, "sendRequest() result success---msg: " + msg.toString());
                parseData(msg, callback);
            }

            @Override
            public void failed(int requCode) {
                // Socket failures use the no-argument onFailure, so the failure code is only
                // logged.
                Log.d(TAG, "sendRequest() result failed---resqCode:" + requCode);
                callback.onFailure();
            }
        });
    }

    private void parseData(MsgCmdVo msg, IDeviceShutdownSetting.SettingCallback callback) {
        // A reply of another type calls nothing, so the callback never fires for it.
        if (msg.getMsgType() == -267259790){
            try {
                HwCloseResp closeResp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(),HwCloseResp.class);
                Long state = closeResp.state;
                // 200 succeeds, 301 reports the hardware offline, 302 reports no permission to
                // shut down, and any other state gives the no-argument onFailure.
                if (state == 200){
                    callback.onSuccess();
                } else if (state == 301) {
                    Log.d(TAG, "硬件不在线");
                    callback.onFailure("硬件不在线");
                } else if (state == 302) {
                    Log.d(TAG, "没有关闭权限");
                    callback.onFailure("没有关闭权限");
                } else {
                    callback.onFailure();
                }
            } catch (IOException e) {
                // A parse failure is reported through the no-argument onFailure.
                e.printStackTrace();
                callback.onFailure();
            }
        }
    }
}
