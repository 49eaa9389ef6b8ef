/*
 * Asks for a device's master role to move from one user id to another. changeDeviceMaster encodes
 * an AlterMasterReq and sends it through SocketManager. The reply goes to parseData, which decodes
 * AlterMasterResp and hands its raw state and message to ChangeDeviceMasterInterface without
 * judging them, so the presenter decides what each state means. Socket failures pass the numeric
 * code to requestFail.
 */
package com.galvivan.models.device;

import Jjd.messagePush.vo.hardware.req.AlterMasterReq;
import Jjd.messagePush.vo.hardware.resp.AlterMasterResp;

import android.content.Context;

import com.galvivan.presenters.device.ChangeDeviceMasterInterface;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;

public class ChangeDeviceMasterModel {

    private ChangeDeviceMasterInterface changeDeviceMasterInterface;
    private Context context;

    public ChangeDeviceMasterModel(Context context, ChangeDeviceMasterInterface changeDeviceMasterInterface) {
        this.context = context;
        this.changeDeviceMasterInterface = changeDeviceMasterInterface;
    }

    public void changeDeviceMaster(final String serialNum, final long mOldUserId, final long mNewUserId){
        final AlterMasterReq alterMasterReq = new AlterMasterReq.Builder()
                .serialNum(serialNum)
                .oldMasterId(mOldUserId)
                .newMasterId(mNewUserId)
                .build();

        SocketManager.getInstance(context).sendRequest(-267259897, alterMasterReq.toByteArray(),new OnMinaCallBackInterface(){

            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msg) {
                parseData(msg);
            }

            @Override
            public void failed(int requCode) {
                // With a null interface the failure is dropped silently.
                if (changeDeviceMasterInterface != null) {
                    changeDeviceMasterInterface.requestFail(requCode);
                }

            }
        });
    }

    private void parseData(MsgCmdVo msg) {
        // A reply of any other type is ignored, and a decode IOException only prints the stack
        // trace, so in both cases the interface gets no callback.
        if (msg.getMsgType() == -267259897){
            try {
                AlterMasterResp alterMasterResp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(),AlterMasterResp.class);
                String resInfo = alterMasterResp.msg;
                Long state = alterMasterResp.state;
                if (changeDeviceMasterInterface != null){
                    changeDeviceMasterInterface.getChangeDeviceState(state,resInfo);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
}
