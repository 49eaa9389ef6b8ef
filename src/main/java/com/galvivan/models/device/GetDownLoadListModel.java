/*
 * Fetches one page of audio items held by a device, either its downloaded list or its local (SD)
 * list, and returns them with a total count. getDeviceDownLoadList picks the request by type and
 * sends it through SocketManager. Both kinds of reply go to parseData, which tells them apart by
 * message type and maps the entries to AudioItem, setting listType 1 for downloaded items and 2
 * for SD items. It then calls getDownloadList. A transport failure passes its code to requestFail,
 * and an exception while decoding or mapping is reported as 404.
 */
package com.galvivan.models.device;

import Jjd.messagePush.vo.hardware.req.HwDownloadedVoiceListReq;
import Jjd.messagePush.vo.hardware.req.HwSdVoiceListReq;
import Jjd.messagePush.vo.hardware.resp.HwDownloadedVoiceListResp;
import Jjd.messagePush.vo.hardware.resp.HwSdVoiceListResp;

import android.content.Context;

import com.galvivan.entity.AudioItem;
import com.galvivan.presenters.device.GetDownloadListInterface;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取硬件端下载列表
 */

public class GetDownLoadListModel {

    private Context context;
    /**
     * The listener for results; every call to it is guarded by a null check.
     */
    private GetDownloadListInterface getDownloadListInterface;

    public GetDownLoadListModel(Context context, GetDownloadListInterface getDownloadListInterface){
        this.context = context ;
        this.getDownloadListInterface = getDownloadListInterface ;
    }

    /**
     * A type of 1 selects the downloaded list, and any other value, including 0 or negative
     * numbers, selects the SD list.
     */
    public void getDeviceDownLoadList(Long userId, String serialNum, int page, Long pageSize, int type){

        if (type == 1){   //下载列表

            HwDownloadedVoiceListReq hwDownloadedVoiceListReq = new HwDownloadedVoiceListReq.Builder()
                    .userId(userId)
                    .serialNum(serialNum)
                    .page(Long.valueOf(page))
                    .pageSize(pageSize)
                    .build();

            SocketManager.getInstance(context).sendRequest(-267259838, hwDownloadedVoiceListReq.toByteArray(), new OnMinaCallBackInterface() {
                @Override
                public void loading() {

                }

                @Override
                public void success(MsgCmdVo msgCmdVo) {
                    parseData(msgCmdVo);
                }

                @Override
                public void failed(int responseCode) {

                    if (getDownloadListInterface != null){
                        getDownloadListInterface.requestFail(responseCode);
                    }

                }
            });
        }else {          //本地列表

            // This request sends a fixed page size of 20; the pageSize argument is used only by
            // the downloaded-list branch.
            HwSdVoiceListReq hwSdVoiceListReq = new HwSdVoiceListReq.Builder()
                    .userId(userId)
                    .page(page)
                    .pageSize(20)
                    .serialNum(serialNum)
                    .build();

            SocketManager.getInstance(context).sendRequest(-267259787,
                    hwSdVoiceListReq.toByteArray(), new OnMinaCallBackInterface() {
                @Override
                public void loading() {

                }

                @Override
                public void success(MsgCmdVo msgCmdVo) {
                    parseData(msgCmdVo);
                }

                @Override
                public void failed(int responseCode) {

                    if (getDownloadListInterface != null){
                        getDownloadListInterface.requestFail(responseCode);
                    }

                }
            });
        }


    }

    private void parseData(MsgCmdVo msgCmdVo) {
        // The reply's message type decides which decoder runs, and a type matching neither request
        // is ignored with no callback.
        if (msgCmdVo.getMsgType() == -267259838){

            // In this branch the state is not checked, and a parse or null-field exception is
            // reported as 404.
            try {
                List<AudioItem> audioItemList = new ArrayList<AudioItem>();

                HwDownloadedVoiceListResp hwDownloadedVoiceListResp = IoHandler.getInstance().wire
                        .parseFrom(msgCmdVo.getMsg(), HwDownloadedVoiceListResp.class);

                //总数
                Long allCount = hwDownloadedVoiceListResp.allCount ;
                List<HwDownloadedVoiceListResp.ObjVoice> list = hwDownloadedVoiceListResp.objVoice ;

                // An empty objVoice list still reaches the listener, as an empty list together
                // with the server's allCount.
                for (HwDownloadedVoiceListResp.ObjVoice objVoice : list){

                    AudioItem temp = new AudioItem();
                    temp.setVoiceId(objVoice.voiceId.longValue());
                    temp.setVoiceName(objVoice.voiceName);
                    temp.setVoicePath(objVoice.voicePath);
                    // Only the first picture is kept; a null or empty picture list leaves voicePic
                    // unset.
                    if (objVoice.voicePic != null && !objVoice.voicePic.isEmpty()){
                        temp.setVoicePic(objVoice.voicePic.get(0));
                    }
                    temp.setVoiceLength(objVoice.voiceLength.longValue());
                    temp.setVoiceDesc(objVoice.voiceDesc);
                    temp.setVoiceSize(objVoice.voiceSize.longValue());
                    temp.setCustom(objVoice.isCustom.booleanValue());
                    temp.setAppVoiceType(objVoice.appVoiceType.longValue());
                    // listType 1 marks items from the downloaded list, while the SD branch below
                    // sets 2.
                    temp.setListType(1L) ;
                    audioItemList.add(temp);

                }

                if (getDownloadListInterface != null){
                    getDownloadListInterface.getDownloadList(audioItemList,allCount);
                }

            } catch (Exception e) {
                if (getDownloadListInterface != null){
                    getDownloadListInterface.requestFail(404);
                }
                e.printStackTrace();
            }

        }else if (msgCmdVo.getMsgType() == -267259787){

            // The list is created outside the try, but only the 200 path passes it on.
            List<AudioItem> audioItemList = new ArrayList<AudioItem>();
            try {

                HwSdVoiceListResp hwSdVoiceListResp = IoHandler.getInstance().wire
                        .parseFrom(msgCmdVo.getMsg(), HwSdVoiceListResp.class);

                // Unboxing state throws NullPointerException if the reply has none, and the catch
                // reports that as 404.
                long state = hwSdVoiceListResp.state ;

                if (hwSdVoiceListResp.state == 200 ){

                    // allCount comes from the nested result object as an int and is widened when
                    // passed on, so 57 becomes 57L.
                    int allCount = hwSdVoiceListResp.result.allCount ;
                    List<HwSdVoiceListResp.ObjVoice> objVoices = hwSdVoiceListResp.result.objVoice ;
                    for (HwSdVoiceListResp.ObjVoice objVoice : objVoices){
                        AudioItem temp = new AudioItem();
                        temp.setVoiceId(objVoice.voiceId.longValue());
                        temp.setVoiceName(objVoice.voiceName);
                        temp.setVoiceLength(objVoice.voiceLength.longValue());
                        temp.setCustom(objVoice.isCustom.booleanValue());
                        temp.setListType(2L);
                        audioItemList.add(temp);
                    }

                    if (getDownloadListInterface != null){
                        getDownloadListInterface.getDownloadList( audioItemList,(long)allCount);
                    }

                }else{
                    if (getDownloadListInterface != null){
                        // A non-200 state is passed to requestFail as its own value, cast to int,
                        // rather than the 404 used for exceptions.
                        getDownloadListInterface.requestFail((int)state);
                    }
                }

            }catch (Exception e){

                if (getDownloadListInterface != null){
                    getDownloadListInterface.requestFail(404);
                }

                e.printStackTrace();

            }

        }

    }
}
