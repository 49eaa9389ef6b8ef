/*
 * Adds voices to or deletes them from a device's list by id over the socket connection. Each
 * method puts the id list straight into its request and sends it under its own message type. Both
 * replies go to parseData, which decodes by type and forwards the raw message and state to
 * ControlListVoiceInterface. Socket failures reach no callback.
 */
package com.galvivan.models.device;

import Jjd.messagePush.vo.hardware.req.HwAddVoiceReq;
import Jjd.messagePush.vo.hardware.req.HwDeleteVoiceReq;
import Jjd.messagePush.vo.hardware.resp.HwAddVoiceResp;
import Jjd.messagePush.vo.hardware.resp.HwDeleteVoiceResp;

import android.content.Context;

import com.galvivan.presenters.device.ControlListVoiceInterface;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;
import java.util.List;

public class ControlListVoiceModel {

    private ControlListVoiceInterface deleteListVoiceInterface;
    private Context context;

    public ControlListVoiceModel(Context context, ControlListVoiceInterface deleteListVoiceInterface) {
        this.context = context;
        this.deleteListVoiceInterface = deleteListVoiceInterface;
    }

    /**
     * voiceIdS goes into the request as given, so order and duplicates are whatever the caller
     * supplies.
     */
    public void deleteListVoice(final String serialNum, List<Long> voiceIdS){
        final HwDeleteVoiceReq deleteVoiceReq = new HwDeleteVoiceReq.Builder()
                .serialNum(serialNum)
                .voiceIds(voiceIdS)
                .build();

        SocketManager.getInstance(context).sendRequest(-267259880, deleteVoiceReq.toByteArray(),new OnMinaCallBackInterface(){

            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msg) {
                parseData(msg);
            }

            @Override
            public void failed(int requCode) {
            }
        });
    }

    public void addListVoice(final String serialNum, List<Long> voiceIdS){
        final HwAddVoiceReq addListVoiceReq = new HwAddVoiceReq.Builder()
                .serialNum(serialNum)
                .voiceIds(voiceIdS)
                .build();

        SocketManager.getInstance(context).sendRequest(-267259881, addListVoiceReq.toByteArray(),new OnMinaCallBackInterface(){

            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msg) {
                parseData(msg);
            }

            @Override
            public void failed(int requCode) {
            }
        });
    }

    private void parseData(MsgCmdVo msg) {
        // The response class is chosen by message type, and any other type is ignored; the state
        // is forwarded without a check, so the interface sees failures only through the state
        // value.
        if (msg.getMsgType() == -267259880){
            try {
                HwDeleteVoiceResp deleteVoiceResp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(),HwDeleteVoiceResp.class);
                deleteListVoiceInterface.getDeleteListVoiceState(deleteVoiceResp.msg,deleteVoiceResp.state);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else if (msg.getMsgType() == -267259881){
            // An IOException while decoding only prints the stack trace.
            try {
                HwAddVoiceResp addVoiceResp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(),HwAddVoiceResp.class);
                deleteListVoiceInterface.getAddListVoiceState(addVoiceResp.msg,addVoiceResp.state);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }

}
