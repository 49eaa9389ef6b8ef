/*
 * Requests one page of the voice items inside an album stored on a device and passes them as
 * AudioItem objects with the total count. getLocalAlbumVoiceList sends the request with the device
 * serial number and album id. The socket callback hands the reply to parseData, which checks the
 * message type, decodes the reply and maps each entry. A transport failure reaches requestFail
 * with its code, and no state field is checked on a decoded reply.
 */
package com.galvivan.models.device;

import Jjd.messagePush.vo.hardware.req.HwLocalAlbumVoiceListReq;
import Jjd.messagePush.vo.hardware.resp.HwLocalAlbumVoiceListResp;

import android.content.Context;

import com.galvivan.entity.AudioItem;
import com.galvivan.presenters.device.GetLocalAlbumVoiceListInterface;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取本地音频专辑下子音频的音频列表
 */

public class GetLocalAlbumVoiceListModel {

    private Context context;
    /**
     * May be null; every call to it is guarded.
     */
    private GetLocalAlbumVoiceListInterface getLcoalAlbumVoiceListInterface;

    public GetLocalAlbumVoiceListModel(Context context,GetLocalAlbumVoiceListInterface getLcoalAlbumVoiceListInterface){

        this.context = context;
        this.getLcoalAlbumVoiceListInterface = getLcoalAlbumVoiceListInterface ;
    }

    public void getLocalAlbumVoiceList(Long userId,String  serialNum,Long albumId,Long page,Long pageSize){

        HwLocalAlbumVoiceListReq hwLocalAlbumVoiceListReq = new HwLocalAlbumVoiceListReq.Builder()
                .userId(userId)
                .serialNum(serialNum)
                .albumId(albumId)
                .page(page)
                .pageSize(pageSize)
                .build();

        SocketManager.getInstance(context).sendRequest(-267259839, hwLocalAlbumVoiceListReq.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                parseData(msgCmdVo);
            }

            @Override
            public void failed(int responseCode) {
                if (getLcoalAlbumVoiceListInterface != null){
                    getLcoalAlbumVoiceListInterface.requestFail(responseCode);
                }
            }
        });
    }

    private void parseData(MsgCmdVo msgCmdVo) {
        // A reply of another message type is dropped with no callback.
        if (msgCmdVo.getMsgType() == -267259839){
            try {
                List<AudioItem> audioItemList = new ArrayList<AudioItem>();
                HwLocalAlbumVoiceListResp hwLocalAlbumVoiceListResp = IoHandler.getInstance().wire
                        .parseFrom(msgCmdVo.getMsg(), HwLocalAlbumVoiceListResp.class);

                //总数
                Long allCount = hwLocalAlbumVoiceListResp.allCount ;

                List<HwLocalAlbumVoiceListResp.ObjVoice>  objVoices = hwLocalAlbumVoiceListResp.objVoice ;
                for (HwLocalAlbumVoiceListResp.ObjVoice objVoice : objVoices){

                    AudioItem temp = new AudioItem();
                    // longValue() and booleanValue() throw NullPointerException on a null field.
                    // That is not an IOException, so it escapes parseData and the listener is not
                    // told.
                    temp.setVoiceId(objVoice.voiceId.longValue());
                    temp.setVoiceName(objVoice.voiceName);
                    temp.setVoicePath(objVoice.voicePath);
                    temp.setVoiceLength(objVoice.voiceLength.longValue());
                    temp.setVoiceDesc(objVoice.voiceDesc);
                    temp.setVoiceSize(objVoice.voiceSize.longValue());
                    temp.setCustom(objVoice.isCustom.booleanValue());
                    // dlStatus is passed on as received, with no conversion.
                    temp.setDlStatus(objVoice.dlStatus);

                    List<String> picList = objVoice.voicePic ;
                    // Only the first picture is kept; a null or empty list leaves voicePic unset.
                    if (picList != null && !picList.isEmpty()){
                        temp.setVoicePic(picList.get(0));
                    }
                    audioItemList.add(temp);
                }


                if (getLcoalAlbumVoiceListInterface != null){

                    getLcoalAlbumVoiceListInterface.getLocalAlbumVoiceList(audioItemList,allCount);
                }

            }catch (IOException e){
                // A decoding IOException is only printed, so the listener receives neither a list
                // nor requestFail.
                e.printStackTrace();
            }

        }
    }
}
