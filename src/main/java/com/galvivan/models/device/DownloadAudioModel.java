/*
 * Sends three device audio commands over the shared socket connection: cache audio onto the
 * device, delete downloaded audio and delete audio from the SD card. Each method builds its
 * request, sends it under its own command id and routes the reply to a single parseData, which
 * picks the response class by message type. The cache reply's state goes straight to the listener.
 * The two delete replies reach getDeleteDownAudioState only with state 200, and state 301 shows a
 * toast instead. Only the cache request reports send failures to the listener.
 */
package com.galvivan.models.device;

import Jjd.messagePush.vo.hardware.req.HwCacheVoiceReq;
import Jjd.messagePush.vo.hardware.req.HwDeleteDownloadedVoiceReq;
import Jjd.messagePush.vo.hardware.req.HwDeleteSDVoiceReq;
import Jjd.messagePush.vo.hardware.resp.HwCacheVoiceResp;
import Jjd.messagePush.vo.hardware.resp.HwDeleteDownloadedVoiceResp;
import Jjd.messagePush.vo.hardware.resp.HwDeleteSDVoiceResp;

import android.content.Context;

import com.galvivan.entity.AudioItem;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.device.DownloadAudioInterface;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 音频下载到硬件
 */
public class DownloadAudioModel {

    private Context context;
    /**
     * Listener; it may be null, and every call to it is guarded.
     */
    private DownloadAudioInterface downloadAudioInterface;

    public DownloadAudioModel(Context context, DownloadAudioInterface downloadAudioInterface) {
        this.context = context;
        this.downloadAudioInterface = downloadAudioInterface;
    }


    /**
     * @param encryptKey 设备唯一码
     * @param userId     用户id
     * @param voiceIds   需要下载的音频id
     */
    public void downloadAudioToDevice(final String encryptKey, final Long userId, final List<Long> voiceIds, List<HwCacheVoiceReq.ObjVoice> objVoices) {
        // serialNum is filled from encryptKey, the device's unique code, and each objVoices entry
        // describes one audio to cache.
        HwCacheVoiceReq req = new HwCacheVoiceReq.Builder().userId(userId).serialNum(encryptKey).objVoice(objVoices).build();
        SocketManager.getInstance(context).sendRequest(-267259869, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                parseData(msgCmdVo);
            }

            @Override
            public void failed(int cmd) {
                if (downloadAudioInterface != null) {
                    downloadAudioInterface.requestFail(cmd);
                }
            }
        });
    }

    /**
     * 删除硬件已下载音频
     */
    public void deleteDeviceDownAudio(String encryptKey, final Long userId, List<AudioItem> voiceIds) {
        // Each AudioItem becomes one entry holding its voice id and app voice type, in input
        // order; an empty input sends a request with no entries.
        List<HwDeleteDownloadedVoiceReq.ObjVoice> mlist = new ArrayList();
        for (int i = 0; i < voiceIds.size(); i++) {
            mlist.add(new HwDeleteDownloadedVoiceReq.ObjVoice(voiceIds.get(i).getVoiceId(), voiceIds.get(i).getAppVoiceType()));
        }
        HwDeleteDownloadedVoiceReq req = new HwDeleteDownloadedVoiceReq.Builder().userId(userId).serialNum(encryptKey).objVoice(mlist).build();
        // Replies to this command are handled by the second branch of parseData.
        SocketManager.getInstance(context).sendRequest(-267259837, req.toByteArray(), new OnMinaCallBackInterface() {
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
     * 删除SD卡音频
     */
    public void deleteSDDeviceDownAudio(String encryptKey, final Long userId, List<Long> voiceIds) {
        HwDeleteSDVoiceReq req = new HwDeleteSDVoiceReq.Builder().userId(userId).serialNum(encryptKey).voiceIds(voiceIds).build();
        // Sends a plain id list, unlike deleteDeviceDownAudio, which pairs each id with an app
        // voice type.
        SocketManager.getInstance(context).sendRequest(-267259773, req.toByteArray(), new OnMinaCallBackInterface() {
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

    /*******************下载音频硬件返回******************/
    private void parseData(MsgCmdVo msgCmdVo) {
        // One try block covers all three branches, so a parse error in any of them is caught and
        // logged without a listener call.
        try {
            if (msgCmdVo.getMsgType() == -267259869) {
                HwCacheVoiceResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), HwCacheVoiceResp.class);
                Long status = resp.state;
                String msg = resp.msg;
                if (downloadAudioInterface != null) {
                    downloadAudioInterface.getDownloadAudioState(status, msg);
                }
            } else if (msgCmdVo.getMsgType() == -267259837) {
                HwDeleteDownloadedVoiceResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), HwDeleteDownloadedVoiceResp.class);
                // With a null listener and state 200, neither branch runs. State 301 shows the
                // offline toast even when a listener is set, and any other state does nothing.
                if (downloadAudioInterface != null && resp.state == 200) {
                    downloadAudioInterface.getDeleteDownAudioState(resp.state, resp.msg);
                } else if (resp.state == 301) {
                    ToastUtil.show(context, "硬件不在线");
                }
            } else if (msgCmdVo.getMsgType() == -267259773) {
                HwDeleteSDVoiceResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), HwDeleteSDVoiceResp.class);
                if (downloadAudioInterface != null && resp.state == 200) {
                    // The state handling here is the same as in the delete-downloaded branch
                    // above.
                    downloadAudioInterface.getDeleteDownAudioState(resp.state, resp.msg);
                } else if (resp.state == 301) {
                    ToastUtil.show(context, "硬件不在线");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
