/*
 * Drives audio playback on a hardware device. Starting a voice, play control, volume and play mode
 * are each sent as a request with their own command number. All four share one parseData, which
 * picks the response class from the reply's message type and passes its msg and state to the
 * matching DeviceAudioPlayerInterface method. The loading and transport failure notifications are
 * empty, so the interface hears only about replies that decode, and a reply whose type matches
 * none of the four is dropped.
 */
package com.galvivan.models.device;

import Jjd.messagePush.vo.hardware.req.HwPlayControlReq;
import Jjd.messagePush.vo.hardware.req.HwPlayModeReq;
import Jjd.messagePush.vo.hardware.req.HwStartPlayReq;
import Jjd.messagePush.vo.hardware.req.HwVolumeReq;
import Jjd.messagePush.vo.hardware.resp.HwPlayControlResp;
import Jjd.messagePush.vo.hardware.resp.HwPlayModeResp;
import Jjd.messagePush.vo.hardware.resp.HwStartPlayResp;
import Jjd.messagePush.vo.hardware.resp.HwVolumeResp;

import android.content.Context;

import com.galvivan.presenters.device.DeviceAudioPlayerInterface;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;

public class PlayDeviceAudioModel {
    private Context context;
    /**
     * Receives one callback method per reply kind. May be null, in which case replies are decoded
     * but discarded.
     */
    private DeviceAudioPlayerInterface deviceAudioPlayerInterface;

    public PlayDeviceAudioModel(Context context, DeviceAudioPlayerInterface deviceAudioPlayerInterface) {
        this.context = context;
        this.deviceAudioPlayerInterface = deviceAudioPlayerInterface;
    }

    /**
     * voiceId is a primitive long while the other ids and types are boxed, so they can be null and
     * go to the builder as given.
     */
    public void loadStartPlayAudio(String serialNum, long voiceId, Long voiceType, Long relType, Long appVoiceType, String relId) {
        HwStartPlayReq req = new HwStartPlayReq.Builder()
                .serialNum(serialNum).voiceType(voiceType)
                .relId(relId).relType(relType)
                .voiceId(voiceId).appVoiceType(appVoiceType)
                .build();
        SocketManager smi = SocketManager.getInstance(context);
        // This command number must match the first branch in parseData for the reply to reach
        // getStartPlayState.
        smi.sendRequest(-267259901, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo message) {
                parseData(message);
            }

            @Override
            public void failed(int errorCode) {

            }
        });
    }

    /**
     * Sends playType unchanged; the reply reaches getcControlPlayState through the second branch
     * of parseData.
     */
    public void loadControlAudio(String serialNum, Long playType) {
        HwPlayControlReq req = new HwPlayControlReq.Builder()
                .serialNum(serialNum)
                .playType(playType)
                .build();
        SocketManager smi = SocketManager.getInstance(context);
        smi.sendRequest(-267259900, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo message) {
                parseData(message);
            }

            @Override
            public void failed(int errorCode) {

            }
        });
    }

    /**
     * volume is sent as given, with no range check here; the reply is routed to
     * getControlVolumeState.
     */
    public void loadControlAudioVolume(String serialNum, Long volume) {
        HwVolumeReq req = new HwVolumeReq.Builder()
                .serialNum(serialNum)
                .volume(volume)
                .build();
        SocketManager smi = SocketManager.getInstance(context);
        smi.sendRequest(-267259899, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo message) {
                parseData(message);
            }

            @Override
            public void failed(int errorCode) {

            }
        });
    }

    /**
     * The reply to this request is matched by the last branch of parseData and reported through
     * getControlPlayModeState.
     */
    public void loadDevicePlayMode(String serialNum, Long playMode) {
        HwPlayModeReq req = new HwPlayModeReq.Builder()
                .serialNum(serialNum)
                .playMode(playMode)
                .build();
        SocketManager smi = SocketManager.getInstance(context);
        smi.sendRequest(-267259883, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo message) {
                parseData(message);
            }

            @Override
            public void failed(int errorCode) {

            }
        });
    }

    /**
     * Dispatches on message type. For example, a reply typed with the volume command number is
     * decoded as HwVolumeResp, and its msg and state go to getControlVolumeState. Each branch
     * decodes a different class, so the type check must come before decoding. A decoding error in
     * any branch is only logged.
     */
    private void parseData(MsgCmdVo message) {
        try {
            if (message.getMsgType() == -267259901) {
                HwStartPlayResp resp = IoHandler.getInstance().wire.parseFrom(message.getMsg(), HwStartPlayResp.class);
                String msg = resp.msg;
                Long state = resp.state;
                if (deviceAudioPlayerInterface != null) {
                    deviceAudioPlayerInterface.getStartPlayState(msg, state);
                }
            } else if (message.getMsgType() == -267259900) {
                HwPlayControlResp resp = IoHandler.getInstance().wire.parseFrom(message.getMsg(), HwPlayControlResp.class);
                String msg = resp.msg;
                Long state = resp.state;
                if (deviceAudioPlayerInterface != null) {
                    deviceAudioPlayerInterface.getcControlPlayState(msg, state);
                }
            } else if (message.getMsgType() == -267259899) {
                HwVolumeResp resp = IoHandler.getInstance().wire.parseFrom(message.getMsg(), HwVolumeResp.class);
                String msg = resp.msg;
                Long state = resp.state;
                if (deviceAudioPlayerInterface != null) {
                    deviceAudioPlayerInterface.getControlVolumeState(msg, state);
                }
            } else if (message.getMsgType() == -267259883) {
                HwPlayModeResp resp = IoHandler.getInstance().wire.parseFrom(message.getMsg(), HwPlayModeResp.class);
                String msg = resp.msg;
                Long state = resp.state;
                if (deviceAudioPlayerInterface != null) {
                    deviceAudioPlayerInterface.getControlPlayModeState(msg, state);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
