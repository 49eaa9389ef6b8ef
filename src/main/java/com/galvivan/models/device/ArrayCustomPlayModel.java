/*
 * Sends a hardware playlist reorder request over the shared socket connection and reports the
 * outcome to the listener given at construction. The request method turns each AudioItem into a
 * voice entry, builds the request from the user, serial number and relation fields, and sends it
 * under message type -267259824. The socket callback sends replies to parseData and transport
 * failures straight to arrayRequestFail. parseData decodes a reply only when its message type
 * matches the one sent, and calls requestSuccess only for state 200.
 */
package com.galvivan.models.device;

import Jjd.messagePush.vo.hardware.req.HwChangeListOrderReq;
import Jjd.messagePush.vo.hardware.resp.HwChangeListOrderResp;

import android.content.Context;

import com.galvivan.entity.AudioItem;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ArrayCustomPlayModel {

    private Context context;
    private ArrayCustomPlayListener arrayCustomPlayListener;

    public  ArrayCustomPlayModel(Context context, ArrayCustomPlayListener arrayCustomPlayListener){
        this.context = context;
        this.arrayCustomPlayListener = arrayCustomPlayListener;
    }

    /** 硬件自定义排序  */
    public void setArrayCustomPlayListener(Long userId, String serialNum, List<AudioItem> list, Long relType, String relId){
        List<HwChangeListOrderReq.ObjVoice> objVoices = new ArrayList<>();
        for(int i = 0; i < list.size(); i ++){
            // Entries keep the list's order and carry voice id, type and order as Longs; an empty
            // list still sends a request with no voices.
            HwChangeListOrderReq.ObjVoice temp = new HwChangeListOrderReq.ObjVoice(Long.valueOf(list.get(i).getVoiceId()), Long.valueOf(list.get(i).getType()), Long.valueOf(list.get(i).getOrder()));
            objVoices.add(temp);
        }
        HwChangeListOrderReq hwSetVolumeReq = new HwChangeListOrderReq.Builder()
                .userId(userId)
                .serialNum(serialNum)
                .objVoice(objVoices)
                .relId(relId)
                .relType(relType)
                .build();
        // parseData checks this same message type again, so a reply of any other type produces no
        // callback at all.
        SocketManager.getInstance(context).sendRequest(-267259824, hwSetVolumeReq.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msg) {
                parseData(msg);
            }

            @Override
            public void failed(int errorCode) {
                arrayCustomPlayListener.arrayRequestFail(errorCode);
            }
        });
    }

    private void parseData(MsgCmdVo msg){
        if(msg.getMsgType() == -267259824){
            try {
                HwChangeListOrderResp hwChangeListOrderResp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), HwChangeListOrderResp.class);
                // Any state other than 200 shows a hardware-offline toast and does not call the
                // listener, and a decode IOException is only printed, so in both cases the
                // listener hears nothing.
                if(hwChangeListOrderResp.state == 200){
                    arrayCustomPlayListener.requestSuccess(hwChangeListOrderResp.state, hwChangeListOrderResp.msg);
                } else {
                    ToastUtil.showToast(context, "硬件不在线");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }
    public interface ArrayCustomPlayListener {
        void requestSuccess(Long state, String msg);
        void arrayRequestFail(int errorCode);
    }

}
