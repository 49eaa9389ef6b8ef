/*
 * Requests a device's local status over the shared socket connection and reports the reply's state
 * and message to a LoadDeviceLocalInfo listener. The model also owns an HwGroupVoiceListModel
 * created with the same context. initGroup prepares that model by wrapping the given DeviceInfo in
 * a new GroupInfo, and it keeps the DeviceInfo in the hardware field.
 */
package com.galvivan.models.device;

import Jjd.messagePush.vo.hardware.req.HwStatusReq;
import Jjd.messagePush.vo.hardware.resp.HwStatusResp;

import android.content.Context;

import com.galvivan.bean.DeviceInfo;
import com.galvivan.entity.GroupInfo;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;

public class GetDeviceLocalInfoModel {

    private Context context;
    private HwGroupVoiceListModel hwGroupVoiceListModel;
    private DeviceInfo hardware;
    private LoadDeviceLocalInfo loadDeviceLocalInfo;

    public GetDeviceLocalInfoModel(Context context, LoadDeviceLocalInfo loadDeviceLocalInfo) {
        this.context = context;
        this.loadDeviceLocalInfo = loadDeviceLocalInfo;
        // The group model is created once per instance, so every initGroup call reuses it.
        hwGroupVoiceListModel = new HwGroupVoiceListModel(context);
    }

    /**
     * Each call builds a new GroupInfo holding only the device info and replaces the stored
     * hardware.
     */
    public void initGroup(DeviceInfo hardware) {
        this.hardware = hardware;
        GroupInfo groupInfo = new GroupInfo();
        groupInfo.setDeviceInfo(hardware);
        hwGroupVoiceListModel.initGroup(groupInfo);
    }

    /**
     * 获取硬件本地状态
     *
     * @param encryptKey
     * @param userId
     * @param lastStatus
     */
    public void loadDeviceLocalState(final String encryptKey, final Long userId, final Long lastStatus) {
        HwStatusReq req = new HwStatusReq.Builder()
                .userId(userId)
                .serialNum(encryptKey)
                .lastStatus(lastStatus)
                .build();
        // lastStatus is sent as given, and parseData matches the reply by this same constant.
        SocketManager.getInstance(context).sendRequest(-267259868, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                parseData(msgCmdVo);
            }

            @Override
            public void failed(int cmd) {

            }
        });
    }

    /**
     * 解析硬件本地状态返回
     *
     * @param msgCmdVo
     */
    private void parseData(MsgCmdVo msgCmdVo) {
        if (msgCmdVo.getMsgType() == -267259868) {
            try {
                HwStatusResp resppose = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), HwStatusResp.class);
                if (loadDeviceLocalInfo != null) {
                    // state and msg are forwarded without checks; the listener decides what each
                    // state means.
                    loadDeviceLocalInfo.requestState(resppose.state, resppose.msg);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Callback for the status reply; the model accepts null, in which case replies are parsed and
     * dropped.
     */
    public interface LoadDeviceLocalInfo {
        void requestState(Long state, String msg);
    }
}
