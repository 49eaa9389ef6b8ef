/*
 * Queries a device's hardware version and asks the device to update it, both over the shared
 * socket connection. Each request method sends its own command id and routes the reply to one
 * parseData, which dispatches on the reply's message type. The version query reports needUpdate
 * and versionCode through checkDeviceVersion, or a failure through checkDeviceVersionFail with a
 * code chosen from the reply. The update request reports the reply's state and message through
 * upDataDeviceVersionSuccess. Send failures go to the fail callback that matches the request that
 * was sent.
 */
package com.galvivan.models.device;

import Jjd.messagePush.vo.hardware.req.HwVersionReq;
import Jjd.messagePush.vo.hardware.req.HwVersionUpdateReq;
import Jjd.messagePush.vo.hardware.resp.HwVersionResp;
import Jjd.messagePush.vo.hardware.resp.HwVersionUpdateResp;

import android.content.Context;

import com.galvivan.presenters.device.GetDeviceVersionInterface;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;

/**
 * 获取硬件版本
 */
public class DeviceUpdataModel {

    private Context context;
    /**
     * Listener; null is allowed, and every call to it is guarded by a null check.
     */
    private GetDeviceVersionInterface getDeviceVersionInterface;

    /**
     * 获取硬件版本
     *
     * @param context
     */
    public DeviceUpdataModel(Context context, GetDeviceVersionInterface getDeviceVersionInterface) {
        this.context = context;
        this.getDeviceVersionInterface = getDeviceVersionInterface;
    }

    /**
     * 查询硬件版本信息
     *
     * @param encryptKey
     * @param userId
     */
    public void checkDeviceVersion(final String encryptKey, final long userId) {
        HwVersionReq req = new HwVersionReq(encryptKey, userId);
        // This command id is matched in parseData's first branch.
        SocketManager.getInstance(context).sendRequest(-267259792, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                parseData(msgCmdVo);
            }

            @Override
            public void failed(int cmd) {
                if (getDeviceVersionInterface != null) {
                    // The fail code here is whatever the socket layer passes, unlike the fixed
                    // codes 301 and 302 used in parseData.
                    getDeviceVersionInterface.checkDeviceVersionFail(cmd);
                }
            }
        });
    }

    /**
     * 硬件版本更新
     *
     * @param encryptKey
     * @param userId
     */
    public void updataDeviceVersion(final String encryptKey, final long userId) {
        HwVersionUpdateReq req = new HwVersionUpdateReq(encryptKey, userId);
        // This command id is matched in parseData's second branch, whose result goes to
        // upDataDeviceVersionSuccess.
        SocketManager.getInstance(context).sendRequest(-267259791, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                parseData(msgCmdVo);
            }

            @Override
            public void failed(int cmd) {
                if (getDeviceVersionInterface != null) {
                    getDeviceVersionInterface.upDataDeviceVersionFail(cmd);
                }
            }
        });
    }

    /*********************解析硬件信息*********************/
    private void parseData(MsgCmdVo msgCmdVo) {
        // Both requests share this method, so the message type decides which response class the
        // bytes are parsed as.
        if (msgCmdVo.getMsgType() == -267259792) {
            try {
                HwVersionResp resppose = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), HwVersionResp.class);
                HwVersionResp.Result result = resppose.result;
                // A missing result object is reported as fail code 302, whatever the state is.
                if (result == null) {
                    if (getDeviceVersionInterface != null) {
                        getDeviceVersionInterface.checkDeviceVersionFail(302);
                    }
                } else {
                    Long state = resppose.state;
                    // state is read only once result exists, and any state other than 200 becomes
                    // fail code 301. For example, state 200 with needUpdate true and versionCode
                    // 12 calls checkDeviceVersion(true, 12).
                    if (state == 200) {
                        Boolean needUpdate = result.needUpdate;
                        long versionCode = result.versionCode;
                        if (getDeviceVersionInterface != null) {
                            getDeviceVersionInterface.checkDeviceVersion(needUpdate, versionCode);
                        }
                    } else {
                        if (getDeviceVersionInterface != null) {
                            getDeviceVersionInterface.checkDeviceVersionFail(301);
                        }
                    }

                }
            } catch (IOException e) {
                // A parse failure is logged and reported with the message type as the fail code.
                e.printStackTrace();
                if (getDeviceVersionInterface != null) {
                    // The fail code passed is the message type itself, which keeps a parse failure
                    // apart from the codes 301 and 302.
                    getDeviceVersionInterface.checkDeviceVersionFail(msgCmdVo.getMsgType());
                }
            }
        } else if (msgCmdVo.getMsgType() == -267259791) {
            try {
                HwVersionUpdateResp hwVersionUpdateResp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), HwVersionUpdateResp.class);
                if (getDeviceVersionInterface != null) {
                    // The state and message are passed on as received, so the listener decides
                    // whether the update was accepted.
                    getDeviceVersionInterface.upDataDeviceVersionSuccess(hwVersionUpdateResp.state, hwVersionUpdateResp.msg);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
