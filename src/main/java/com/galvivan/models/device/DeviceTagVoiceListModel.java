/*
 * Fetches one page of a device's audio items for a given tag over the shared socket connection.
 * getDeviceTagVoice builds the request and sends it under a command id. The callback passes the
 * reply to parseData, which acts only when the reply carries that same id. It turns each returned
 * voice into an AudioItem and hands the list and the total count to the listener. Send failures
 * and parse failures both reach the listener through requestfail.
 */
package com.galvivan.models.device;

import Jjd.messagePush.vo.hardware.req.HwTagVoiceListReq;
import Jjd.messagePush.vo.hardware.resp.HwTagVoiceListResp;

import android.content.Context;

import com.galvivan.entity.AudioItem;
import com.galvivan.presenters.device.GetDeviceTagListInterface;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取设备存储的标签音频列表
 *
 */
public class DeviceTagVoiceListModel {
    private Context context;
    /**
     * Listener for results; it may be null, and every call to it is guarded by a null check.
     */
    private GetDeviceTagListInterface getDeviceTagListInterface;

    public DeviceTagVoiceListModel(Context context, GetDeviceTagListInterface getDeviceTagListInterface) {
        this.context = context;
        this.getDeviceTagListInterface = getDeviceTagListInterface;
    }

    public void getDeviceTagVoice(final Long userId, final String serialNum, final String tagName, final Long page, final Long pagesize) {
        HwTagVoiceListReq req = new HwTagVoiceListReq.Builder()
                .serialNum(serialNum)
                .tagName(tagName)
                .page(page)
                .pageSize(pagesize)
                .userId(userId)
                .build();
        // The same constant is compared against the reply's message type in parseData, so both
        // must change together.
        SocketManager.getInstance(context).sendRequest(-267259831, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                parseData(msgCmdVo);
            }

            @Override
            public void failed(int cmd) {
                if (getDeviceTagListInterface != null) {
                    getDeviceTagListInterface.requestfail(cmd);
                }
            }
        });
    }

    private void parseData(MsgCmdVo msgCmdVo) {

        // Replies with any other message type are ignored and cause no listener call.
        if (msgCmdVo.getMsgType() == -267259831) {
            try {
                List<AudioItem> TagList = new ArrayList<>();
                HwTagVoiceListResp resppose = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), HwTagVoiceListResp.class);
                // allCount is the server's total across all pages, not the size of this page; for
                // example, page 2 may hold 3 items while allCount is 23.
                Long allCount = resppose.allCount;
                for (HwTagVoiceListResp.ObjVoice item : resppose.objVoice) {
                    AudioItem audioItem = new AudioItem();
                    audioItem.setVoiceId(item.voiceId);
                    audioItem.setVoiceName(item.voiceName);
                    audioItem.setVoicePath(item.voicePath);
                    // Only the first picture is kept; an absent or empty picture list leaves the
                    // item's picture unset.
                    if (item.voicePic != null && !item.voicePic.isEmpty()) {
                        audioItem.setVoicePic(item.voicePic.get(0));
                    }
                    audioItem.setReleaseTime(item.releaseTime);
                    audioItem.setVoiceLength(item.voiceLength);
                    audioItem.setVoiceSize(item.voiceSize);
                    audioItem.setDownloadStatus(item.downloadStatus);

                    TagList.add(audioItem);
                }
                if (getDeviceTagListInterface != null) {
                    // TagList is created before the loop, so a reply with no voices gives the
                    // listener an empty list rather than null.
                    getDeviceTagListInterface.getDeviceTagListInterface(TagList, allCount);
                }
            } catch (IOException e) {
                // A parse failure is logged and reported to the listener as a failed request.
                e.printStackTrace();
                if (getDeviceTagListInterface != null) {
                    getDeviceTagListInterface.requestfail(-267259831);
                }
            }

        }
    }
}
