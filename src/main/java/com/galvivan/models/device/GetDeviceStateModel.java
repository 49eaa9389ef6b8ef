/*
 * Requests the hardware list for a user over the socket connection and turns the reply into
 * DeviceInfo records. initDeviceStateInfo sends the request, and the socket callback hands a
 * successful reply to parseData. parseData decodes the reply and refills the shared application
 * maps deviceCache and hardwareMap. It then stores the list through DeviceDao and passes it to the
 * DeviceStateInterface. A transport failure is reported through failed() with its own code, while
 * a non-200 state or an exception is reported as 400.
 */
package com.galvivan.models.device;

import Jjd.messagePush.vo.hardware.req.HwListReq;
import Jjd.messagePush.vo.hardware.resp.HwListResp;

import android.content.Context;
import android.util.Log;

import com.galvivan.bean.DeviceInfo;
import com.galvivan.bean.Hardware;
import com.galvivan.application.AppApplication;
import com.galvivan.db.ConfigStore;
import com.galvivan.dao.DeviceDao;
import com.galvivan.presenters.device.DeviceStateInterface;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取设备状态信息
 */
public class GetDeviceStateModel {

    private Context context;
    private DeviceStateInterface deviceStateInterface;
    private final DeviceDao deviceStateDao;

    public GetDeviceStateModel(Context context, DeviceStateInterface deviceStateInterface){
        this.context = context ;
        this.deviceStateInterface = deviceStateInterface ;
        deviceStateDao = DeviceDao.getInstance(context);
    }

    public void initDeviceStateInfo(long userId){
        Log.d("GetDeviceStateModel", "开始获取");
        // Integer.parseInt throws NumberFormatException if the stored "hwgroup" value is not a
        // decimal integer, which ends this call before any request is sent.
        long lstGroupId = Integer.parseInt(ConfigStore.getInstance(context).getString("hwgroup")) ;
        HwListReq hwListReq = new HwListReq.Builder()
                .userId(userId)
                .lastReqTime(Long.valueOf(0))
                .build();

        SocketManager.getInstance(context).sendRequest(-267259888, hwListReq.toByteArray(), new OnMinaCallBackInterface() {

            @Override
            public void loading() {
                Log.d("GetDeviceStateModel", "获取中");
            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                parseData(msgCmdVo);
            }

            @Override
            public void failed(int responseCode) {
                if (deviceStateInterface != null){
                    deviceStateInterface.failed(responseCode);
                }
            }
        });
    }

    /**
     * 解析数据
     */
    private void parseData(MsgCmdVo msgCmdVo) {

        Log.d("GetDeviceStateModel", "成功获取数据");

        // A reply whose type differs from the one sent in initDeviceStateInfo is ignored, with no
        // call to the interface.
        if (msgCmdVo.getMsgType() == -267259888){

            try{
                HwListResp hwListResp = IoHandler.getInstance().wire
                        .parseFrom(msgCmdVo.getMsg(), HwListResp.class) ;
                List<HwListResp.ObjHardware> list = hwListResp.objHardware ;
                List<DeviceInfo> deviceInfos = new ArrayList<>();
                // The cache is emptied after decoding succeeds but before the state is checked. A
                // reply with a non-200 state therefore leaves deviceCache empty, while a decoding
                // exception leaves the old entries in place.
                AppApplication.deviceCache.clear();
                if (hwListResp.state == 200){
                    for (HwListResp.ObjHardware objHardware : list){
                        DeviceInfo temp = new DeviceInfo();
                        temp.setSerialNum(objHardware.serialNum);
                        temp.setAvatar(objHardware.avatar);
                        temp.setNickname(objHardware.nickname);
                        temp.setDesc(objHardware.desc);
                        // longValue() on these boxed fields throws NullPointerException when a
                        // field is null, and the catch below turns that into failed(400).
                        temp.setMasterId(objHardware.masterId.longValue());
                        temp.setMasterNickname(objHardware.masterNickname);
                        temp.setState(objHardware.state.longValue());
                        temp.setMemberCount(objHardware.memberCount.longValue());
                        temp.setNetworkMode(objHardware.networkMode.longValue());
                        temp.setUserId(AppApplication.loginUser.getUserId());
                        // The permission value is turned into text and parsed back as an int, so 1
                        // becomes "1" and then 1. A null field gives "null", which throws
                        // NumberFormatException and ends in failed(400).
                        temp.setMonitorPermis(Integer.parseInt(objHardware.monitorPermis+""));
                        temp.setTalkPermis(Integer.parseInt(objHardware.talkPermis+""));
                        temp.setPlayPermis(Integer.parseInt(objHardware.playPermis+""));
                        temp.setUserId(AppApplication.loginUser.getUserId());
                        deviceInfos.add(temp);
                        //写入缓存
                        AppApplication.deviceCache.put(objHardware.serialNum,temp);
                        // The device info screen edits the entry of its serial number.
                        Hardware hardware = new Hardware();
                        hardware.setSerialNum(objHardware.serialNum);
                        hardware.setAvatar(objHardware.avatar);
                        hardware.setNickname(objHardware.nickname);
                        hardware.setDesc(objHardware.desc);
                        // hardwareMap is never cleared in this class, so entries for serial
                        // numbers missing from this reply remain from earlier calls.
                        AppApplication.hardwareMap.put(objHardware.serialNum, hardware);
                    }

                    deviceStateDao.saveDeviceList(deviceInfos);

                    if (deviceStateInterface != null){
                        deviceStateInterface.loadDeviceListInfo(deviceInfos);
                    }
                }else{
                    if (deviceStateInterface != null){
                        deviceStateInterface.failed(400);
                    }
                }

            }catch (Exception e){

                // An exception from decoding, unboxing, parsing, saving or the listener's own
                // loadDeviceListInfo ends here as failed(400). By then the caches may already be
                // partly rewritten.
                if (deviceStateInterface != null){
                    deviceStateInterface.failed(400);
                }
                e.printStackTrace();
            }
        }
    }
}
