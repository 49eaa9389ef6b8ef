/*
 * Fetches one page of a device's custom audio, together with a flat list of voice entries, over
 * the shared socket connection. getCustomVoiceList sends a paged request, and parseData acts on
 * the matching message type. It turns objVoice into full AudioItems held in the mlistOne field,
 * and objVoiceList into AudioItems that carry only an id, a voice type and an app voice type. Both
 * lists and the total count go to getCustomPlayList; send and parse failures go to requestFail.
 */
package com.galvivan.models.device;

import Jjd.messagePush.vo.hardware.req.HwCustomVoiceListReq;
import Jjd.messagePush.vo.hardware.resp.HwCustomVoiceListResp;

import android.content.Context;

import com.galvivan.entity.AudioItem;
import com.galvivan.presenters.device.GetCustomPlayListInterface;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取定制音频（专辑）
 *
 */
public class GetCustomListModel {
    private Context context;
    private GetCustomPlayListInterface getCustomPlayListInterface;
    /**
     * The same instance is reused across replies: each parse clears and refills it, so a list
     * handed to the listener earlier changes with the next reply.
     */
    List<AudioItem> mlistOne;

    public GetCustomListModel(Context context, GetCustomPlayListInterface getCustomPlayListInterface) {
        this.context = context;
        this.getCustomPlayListInterface = getCustomPlayListInterface;
    }

    public void getCustomVoiceList(final Long userId, final String encryptKey, final Long page, final Long pageSize) {
        HwCustomVoiceListReq req = new HwCustomVoiceListReq.Builder()
                .userId(userId)
                .page(page)
                .pageSize(pageSize)
                .serialNum(encryptKey)
                .build();
        // This constant is matched against the reply's message type in parseData.
        SocketManager.getInstance(context).sendRequest(-267259836, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                parseData(msgCmdVo);
            }

            @Override
            public void failed(int cmd) {
                if (getCustomPlayListInterface != null) {
                    getCustomPlayListInterface.requestFail(cmd);
                }
            }
        });
    }

    private void parseData(MsgCmdVo msgCmdVo) {
        if (msgCmdVo.getMsgType() == -267259836) {
            try {
                HwCustomVoiceListResp resppose = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), HwCustomVoiceListResp.class);
                // The list is created on the first reply and cleared on later ones.
                if (mlistOne == null) {
                    mlistOne = new ArrayList<>();
                } else {
                    mlistOne.clear();
                }
                Long allCount = resppose.allCount;
                for (HwCustomVoiceListResp.ObjVoice item : resppose.objVoice) {
                    AudioItem audioItem = new AudioItem();
                    audioItem.setVoiceId(item.voiceId);
                    audioItem.setVoiceName(item.voiceName);
                    audioItem.setVoicePath(item.voicePath);
                    if (item.voicePic != null && !item.voicePic.isEmpty()) {
                        audioItem.setVoicePic(item.voicePic.get(0));
                    }
                    audioItem.setVoiceLength(item.voiceLength);
                    audioItem.setVoiceDesc(item.voiceDesc);
                    audioItem.setVoiceSize(item.voiceSize);
                    // appVoiceType is copied only when present; otherwise the AudioItem keeps its
                    // default.
                    if (item.appVoiceType != null) {
                        audioItem.setAppVoiceType(item.appVoiceType);
                    }
                    // downloadStatus is folded into voiceType: 2 stays 2, and every other value,
                    // such as 0 or 1, becomes 1.
                    if (item.downloadStatus == 2) {
                        audioItem.setVoiceType((long) 2);
                    } else {
                        audioItem.setVoiceType((long) 1);
                    }

                    mlistOne.add(audioItem);
                }

                List<HwCustomVoiceListResp.ObjVoiceList> mlist = resppose.objVoiceList;
                List<AudioItem> mlistTwo = new ArrayList<>();
                // These entries carry only an id, a voice type and an app voice type; name, path
                // and picture stay unset.
                for (HwCustomVoiceListResp.ObjVoiceList ite : mlist) {
                    AudioItem audioItem = new AudioItem();
                    audioItem.setVoiceId(ite.voiceId);
                    audioItem.setVoiceType(ite.voiceType);
                    audioItem.setAppVoiceType(ite.appVoiceType);
                    mlistTwo.add(audioItem);
                }


                if (getCustomPlayListInterface != null) {
                    // mlistOne is the shared field, while mlistTwo is a fresh list for each reply.
                    getCustomPlayListInterface.getCustomPlayList(mlistOne, mlistTwo, allCount);
                }
            } catch (Exception e) {
                // Any exception, including one from the listener, is logged and reported as a
                // failure.
                e.printStackTrace();
                if (getCustomPlayListInterface != null) {
                    getCustomPlayListInterface.requestFail(-267259836);
                }
            }

        }

    }
}
