/*
 * Registers a display nickname and description for a hardware device and reports the outcome to a
 * SetNicknameResultInterface. The request carries serial number, user id, nickname and
 * description. A reply with the matching message type is decoded: states 200 and 201 call success
 * with the avatar from the reply's result when present, and any other state is passed to failed.
 */
package com.galvivan.models.device;

import Jjd.messagePush.vo.hardware.req.HwRegisterReq;
import Jjd.messagePush.vo.hardware.resp.HwRegisterResp;

import android.content.Context;

import com.galvivan.presenters.device.SetNicknameResultInterface;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;

public class SetNicknameModel {
    private Context context;

    public SetNicknameModel(Context context) {
        this.context = context;
    }

    /**
     * Only the loading notification checks resultInterface for null; the reply and failure paths
     * call it directly, so it is expected to be non-null.
     */
    public void setHwNickname(String nickname, String desc, String serialNum, long userId, final SetNicknameResultInterface resultInterface) {
        HwRegisterReq req = new HwRegisterReq.Builder()
                .serialNum(serialNum)
                .userId(userId)
                .nickname(nickname)
                .desc(desc)
                .build();
        SocketManager smi = SocketManager.getInstance(context);
        smi.sendRequest(-267259805, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
                if (resultInterface != null) {
                    resultInterface.loading();
                }
            }

            @Override
            public void success(MsgCmdVo message) {
                if (message.getMsgType() == -267259805) {
                    HwRegisterResp settingNicknameResp;
                    try {
                        settingNicknameResp = IoHandler.getInstance().wire.parseFrom(message.getMsg(), HwRegisterResp.class);
                        // 200 and 201 are both treated as success
                        if (settingNicknameResp.state == 200) {
                            // result is optional in the reply; without it success receives null
                            // instead of an avatar.
                            if (settingNicknameResp.result != null) {
                                resultInterface.success(settingNicknameResp.result.avatar);
                            } else {
                                resultInterface.success(null);
                            }
                        } else if (settingNicknameResp.state == 201) {
                            if (settingNicknameResp.result != null) {
                                resultInterface.success(settingNicknameResp.result.avatar);
                            } else {
                                resultInterface.success(null);
                            }
                        } else if (settingNicknameResp.state == 301) {
                            // States 301 and 401 have their own branches but pass the same code
                            // the final else would. Every non-success state therefore reaches
                            // failed as its int value, for example 401 gives failed(401).
                            resultInterface.failed(301);
                        } else if (settingNicknameResp.state == 401) {
                            resultInterface.failed(401);
                        } else {
                            resultInterface.failed(settingNicknameResp.state.intValue());
                        }
                    } catch (IOException e) {
                        // A decoding error is only logged, and neither success nor failed is
                        // called.
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void failed(int errorCode) {
                // Transport error codes from SocketManager go straight to failed, which they share
                // with non-success reply states.
                resultInterface.failed(errorCode);
            }
        });
    }
}
