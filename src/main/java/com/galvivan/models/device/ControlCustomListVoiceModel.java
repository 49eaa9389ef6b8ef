/*
 * Adds entries to or removes them from a device's custom voice list over the socket connection.
 * Each public method converts its AudioItem list into protocol ObjVoice entries, keeping list
 * order, and sends one request. Both replies share parseData, which chooses the decoder by message
 * type. A successful add rebuilds AudioItem objects from the reply and passes them to
 * ControlCustomListInterface, while other outcomes show a toast or go to customRequestFail.
 */
package com.galvivan.models.device;

import Jjd.messagePush.vo.hardware.req.HwAddCustomVoiceReq;
import Jjd.messagePush.vo.hardware.req.HwDeleteCustomVoiceReq;
import Jjd.messagePush.vo.hardware.resp.HwAddCustomVoiceResp;
import Jjd.messagePush.vo.hardware.resp.HwDeleteCustomVoiceResp;

import android.content.Context;

import com.galvivan.entity.AudioItem;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.device.ControlCustomListInterface;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ControlCustomListVoiceModel {

    private ControlCustomListInterface deleteListVoiceInterface;
    private Context context;

    public ControlCustomListVoiceModel(Context context, ControlCustomListInterface deleteListVoiceInterface) {
        this.context = context;
        this.deleteListVoiceInterface = deleteListVoiceInterface;
    }

    public void deleteListVoice(final Long userId, final String serialNum
            , List<AudioItem> voiceIdS){
        // Each AudioItem supplies voice id, type and order, in list order; an empty list sends a
        // request with no entries, and a null list throws on size() before anything is sent.
        List<HwDeleteCustomVoiceReq.ObjVoice> objVoiceList = new ArrayList<>();
        for ( int i = 0; i < voiceIdS.size(); i++){
            objVoiceList.add(new HwDeleteCustomVoiceReq.ObjVoice(
                    Long.valueOf(voiceIdS.get(i).getVoiceId()),
                    Long.valueOf(voiceIdS.get(i).getVoiceType()),
                    Long.valueOf(voiceIdS.get(i).getOrderBy())));
        }

        final HwDeleteCustomVoiceReq deleteVoiceReq = new HwDeleteCustomVoiceReq.Builder()
                .userId(userId)
                .serialNum(serialNum)
                .objVoice(objVoiceList)
                .build();

        SocketManager.getInstance(context).sendRequest(-267259834, deleteVoiceReq.toByteArray(),new OnMinaCallBackInterface(){

            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msg) {
                parseData(msg);
            }

            @Override
            public void failed(int requCode) {
                // Socket failures from both the add and the delete reach the same
                // customRequestFail, so this callback alone does not tell them apart.
                if (deleteListVoiceInterface != null) {
                    deleteListVoiceInterface.customRequestFail(requCode);
                }
            }
        });
    }

    public void addListVoice(final Long userId, final String serialNum
            , List<AudioItem> voiceIdS){
        List<HwAddCustomVoiceReq.ObjVoice> objVoiceList = new ArrayList<>();
        for ( int i = 0; i < voiceIdS.size(); i++){
            objVoiceList.add(new HwAddCustomVoiceReq.ObjVoice(
                    Long.valueOf(voiceIdS.get(i).getVoiceId()),
                    Long.valueOf(voiceIdS.get(i).getVoiceType()),
                    Long.valueOf(voiceIdS.get(i).getOrderBy())));
        }

        final HwAddCustomVoiceReq addListVoiceReq = new HwAddCustomVoiceReq.Builder()
                .userId(userId)
                .serialNum(serialNum)
                .objVoice(objVoiceList)
                .build();

        SocketManager.getInstance(context).sendRequest(-267259835, addListVoiceReq.toByteArray(),new OnMinaCallBackInterface(){

            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msg) {
                parseData(msg);
            }

            @Override
            public void failed(int requCode) {
                if (deleteListVoiceInterface != null) {
                    deleteListVoiceInterface.customRequestFail(requCode);
                }

            }
        });
    }

    private void parseData(MsgCmdVo msg) {
        if (msg.getMsgType() == -267259834){
            try {
                HwDeleteCustomVoiceResp deleteVoiceResp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(),HwDeleteCustomVoiceResp.class);
                // The interface hears only a 200 state; state 301 shows a hardware-offline toast,
                // and any other state, or 200 with a null interface, does nothing.
                if (deleteListVoiceInterface != null && deleteVoiceResp.state == 200) {
                    deleteListVoiceInterface.getDeleteListVoiceState(deleteVoiceResp.msg,deleteVoiceResp.state);
                } else if (deleteVoiceResp.state == 301) {
                    ToastUtil.show(context, "硬件不在线");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else if (msg.getMsgType() == -267259835){
            try {
                HwAddCustomVoiceResp addVoiceResp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), HwAddCustomVoiceResp.class);
                List<HwAddCustomVoiceResp.ObjVoice> mObjVoiceList = addVoiceResp.objVoice;
                ArrayList<AudioItem> mAudioItems = new ArrayList<>();
                // The reply's objVoice list, not the request's items, becomes the result, so ids,
                // order and durations come from the reply.
                if (addVoiceResp.state == 200) {

                    for (HwAddCustomVoiceResp.ObjVoice objVoice : mObjVoiceList) {
                        AudioItem audioItem = new AudioItem();
                        audioItem.setVoiceId(objVoice.voiceId);
                        audioItem.setVoiceType(objVoice.voiceType);
                        // orderBy and voiceTime pass through their string form into int, for
                        // example 3 becomes "3" and then 3; a value outside int range throws
                        // NumberFormatException, which the catch below absorbs, so no callback is
                        // made.
                        audioItem.setOrderBy(Integer.parseInt(objVoice.orderBy + ""));
                        audioItem.setVoiceTime(Integer.parseInt(objVoice.voiceTime + ""));
                        mAudioItems.add(audioItem);
                    }

                    if (deleteListVoiceInterface != null) {
                        deleteListVoiceInterface.getAddListVoiceState(addVoiceResp.msg, addVoiceResp.state, mAudioItems);
                    }
                } else {
                    // A non-200 add shows the reply's own message text as a toast instead of
                    // calling the interface.
                    ToastUtil.show(context, addVoiceResp.msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

}
