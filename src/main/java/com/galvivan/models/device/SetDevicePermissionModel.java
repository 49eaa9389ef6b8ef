/*
 * Sends a batch of per-user permission settings for a device and reports the outcome to a
 * PermissionCallback. setUserPermission turns each DevicePermission into a request member and
 * sends the request. parseData decodes a reply of the matching type into setPermissionSuccess with
 * its state and message, and transport errors go to setPermissionFail.
 */
package com.galvivan.models.device;

import Jjd.messagePush.vo.hardware.req.HwPermissionSetReq;
import Jjd.messagePush.vo.hardware.resp.HwPermissionSetResp;

import android.content.Context;

import com.galvivan.entity.DevicePermission;
import com.galvivan.presenters.PermissionCallback;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SetDevicePermissionModel {
    /**
     * May be null; both the reply and failure paths check it first.
     */
    private PermissionCallback setDevicePermissionInterface;
    private Context context;

    public SetDevicePermissionModel(Context context, PermissionCallback setDevicePermissionInterface) {
        this.setDevicePermissionInterface = setDevicePermissionInterface;
        this.context = context;
    }

    /**
     * devicePermissions must not be null, since the enhanced for loop throws on null. An empty
     * list sends a request with no members.
     */
    public void setUserPermission(String serialNum, Long userId, List<DevicePermission> devicePermissions) {
        List<HwPermissionSetReq.ObjMember> objList = new ArrayList<>();
        for (DevicePermission tempPermission :
                devicePermissions) {
            // Each member takes the user id, then the play, monitor and setting permissions, all
            // boxed as Long. The arguments are positional, so reordering them changes which
            // permission gets which value.
            objList.add(new HwPermissionSetReq.ObjMember(Long.valueOf(tempPermission.getUserId()), new Long(tempPermission.getPlayPermission()), new Long(tempPermission.getMonitorPermission()), new Long(tempPermission.getSettingPermission())));
        }
        HwPermissionSetReq req = new HwPermissionSetReq(serialNum, userId, objList);
        SocketManager smi = SocketManager.getInstance(context);
        smi.sendRequest(-267259806, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo message) {
                parseData(message);
            }

            @Override
            public void failed(int errorCode) {
                if (setDevicePermissionInterface != null)
                    setDevicePermissionInterface.setPermissionFail(errorCode);
            }
        });
    }

    private void parseData(MsgCmdVo message) {
        if (message.getMsgType() == -267259806) {
            try {
                HwPermissionSetResp resp = IoHandler.getInstance().wire.parseFrom(message.getMsg(), HwPermissionSetResp.class);
                String msg = resp.msg;
                Long state = resp.state;
                // Every decoded state is passed to setPermissionSuccess, so the callback has to
                // inspect state itself to tell acceptance from refusal.
                if (setDevicePermissionInterface != null)
                    setDevicePermissionInterface.setPermissionSuccess(state, msg);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
