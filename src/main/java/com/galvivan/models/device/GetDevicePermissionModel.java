/*
 * Loads one page of the users authorised on a device, with their permission levels, over the
 * shared socket connection. loadDevicePermission sends a paged request, and parseData acts only on
 * the matching message type. It maps each returned member to a DevicePermission, converts the
 * numeric fields to int and passes the list with the total count to getDevicePermissionData. Send
 * failures and parse or conversion failures go to requestDevicePermissionDatafail.
 */
package com.galvivan.models.device;

import Jjd.messagePush.vo.hardware.req.HwPermissionGetReq;
import Jjd.messagePush.vo.hardware.resp.HwPermissionGetResp;

import android.content.Context;

import com.galvivan.entity.DevicePermission;
import com.galvivan.presenters.device.GetDevicePermissionInterface;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取设备授权列表
 */
public class GetDevicePermissionModel {
    /**
     * A new list is assigned on each reply, so lists already handed to the listener are not
     * changed later.
     */
    private ArrayList<DevicePermission> devicePermissions;
    private Context context;
    private GetDevicePermissionInterface getDevicePermissionInterface;

    public GetDevicePermissionModel(Context context, GetDevicePermissionInterface getDevicePermissionInterface) {
        this.context = context;
        this.getDevicePermissionInterface = getDevicePermissionInterface;
    }

    public void loadDevicePermission(final String encryptKey, final Long userId, final int page, final int pagesize) {
        // The constructor takes pagesize before page; for example, page 1 with pagesize 20 is
        // passed as (encryptKey, userId, 20, 1).
        HwPermissionGetReq req = new HwPermissionGetReq(encryptKey, userId, pagesize, page);

        SocketManager.getInstance(context).sendRequest(-267259807, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                parseData(msgCmdVo);
            }

            @Override
            public void failed(int cmd) {
                if (getDevicePermissionInterface != null) {
                    getDevicePermissionInterface.requestDevicePermissionDatafail(cmd);
                }
            }
        });
    }

    /**
     * 查询设备授权列表数据
     *
     * @param msgCmdVo
     */
    private void parseData(MsgCmdVo msgCmdVo) {
        if (msgCmdVo.getMsgType() == -267259807) {
            try {
                HwPermissionGetResp resppose = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), HwPermissionGetResp.class);
                HwPermissionGetResp.Result result = resppose.result;
                List<HwPermissionGetResp.ObjMember> objMember = result.objMember;
                Long totalCount = result.totalCount;
                devicePermissions = new ArrayList<>();
                for (HwPermissionGetResp.ObjMember item : objMember) {
                    DevicePermission devicePermission = new DevicePermission();
                    devicePermission.setUserId(item.userId);
                    devicePermission.setNickname(item.nickname);
                    devicePermission.setAvatar(item.avatar);
                    // Each numeric field goes through its string form to int. A missing value
                    // becomes the string "null", and a value above 2147483647 is out of range.
                    // Both make parseInt throw NumberFormatException, which the catch below
                    // reports as a failure.
                    devicePermission.setLevel(Integer.parseInt(String.valueOf(item.level)));
                    devicePermission.setMonitorPermission(Integer.parseInt(String.valueOf(item.monitorPermis)));
                    devicePermission.setPlayPermission(Integer.parseInt(String.valueOf(item.playPermis)));
                    devicePermission.setTalkPermission(Integer.parseInt(String.valueOf(item.talkPermis)));
                    devicePermissions.add(devicePermission);
                }
                if (getDevicePermissionInterface != null) {
                    // totalCount goes through the same conversion, so a missing or oversized count
                    // ends in the fail callback instead of the success callback.
                    getDevicePermissionInterface.getDevicePermissionData(devicePermissions, Integer.parseInt(String.valueOf(totalCount)));
                }
            } catch (IOException | NumberFormatException e) {
                // Only IOException and NumberFormatException are caught here and reported to the
                // listener. Other exceptions propagate out of parseData.
                e.printStackTrace();
                if (getDevicePermissionInterface != null) {
                    // The fail code is the message type, which keeps parse errors apart from the
                    // socket layer's failure codes.
                    getDevicePermissionInterface.requestDevicePermissionDatafail(msgCmdVo.getMsgType());
                }
            }
        }
    }
}
