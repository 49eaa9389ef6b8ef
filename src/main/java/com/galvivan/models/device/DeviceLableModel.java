/*
 * Fetches a user's device tag list over the socket connection. loadLableData sends an HwTagListReq
 * for the user. parseData decodes the matching reply, copies each tag and its group name into a
 * DeviceTag in reply order, and hands the list to DeviceLableInterface. Socket failures go to
 * getLableDataFail with the code.
 */
package com.galvivan.models.device;

import Jjd.messagePush.vo.hardware.req.HwTagListReq;
import Jjd.messagePush.vo.hardware.resp.HwTagListResp;

import android.content.Context;

import com.galvivan.entity.DeviceTag;
import com.galvivan.presenters.device.DeviceLableInterface;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DeviceLableModel {

    private DeviceLableInterface deviceLableInterface;

    private Context context;

    public DeviceLableModel(Context context, DeviceLableInterface deviceLableInterface) {
        this.context = context;
        this.deviceLableInterface = deviceLableInterface;
    }

    /**
     * 获取标签数据
     */
    public void loadLableData(Long userId){
        final HwTagListReq request = new HwTagListReq.Builder()
                .userId(userId)
                .build();

        SocketManager.getInstance(context).sendRequest(-267259872, request.toByteArray(),new OnMinaCallBackInterface(){

            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msg) {
                parseData(msg);
            }

            @Override
            public void failed(int requCode) {
                if (deviceLableInterface != null){
                    deviceLableInterface.getLableDataFail(requCode);
                }
            }
        });
    }

    private void parseData(MsgCmdVo msg) {
        // Only replies of the request's type are decoded; a decode IOException prints the stack
        // trace and no callback follows.
        if (msg.getMsgType() == -267259872){
            try {
                HwTagListResp tagListResp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(),HwTagListResp.class);

                List<DeviceTag> deviceTags = new ArrayList<DeviceTag>();
                List<HwTagListResp.ObjTag> objTagList = tagListResp.objTag;
                // An empty objTag list still reaches getLableData as an empty list, so the caller
                // sees zero tags rather than a failure; the reply's state is not read here.
                for (HwTagListResp.ObjTag objTag : objTagList){
                    DeviceTag deviceTag = new DeviceTag();
                    deviceTag.setTag(objTag.tag);
                    deviceTag.setTagGroupName(objTag.tagGroupName);

                    deviceTags.add(deviceTag);
                }

                if (deviceLableInterface != null){
                    deviceLableInterface.getLableData(deviceTags);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

}
