/*
 * Keeps a list of nearby Wi-Fi scan results for the phone and sends Wi-Fi requests to a hardware
 * device over the shared socket connection. The constructor asks the system to turn Wi-Fi on if it
 * is off. onResume registers the inner receiver for scan-result broadcasts and starts a scan, and
 * onPause unregisters it, so the two must be called in pairs. Each broadcast replaces the stored
 * list and pushes it to the last listener given to getWifiList. The two request methods build an
 * encoded request, send it through SocketManager and parse the reply as HwSetWifiResp, reporting
 * to a SetWifiResultInterface.
 */
package com.galvivan.models.device;

import Jjd.messagePush.vo.hardware.req.HwGetWifiReq;
import Jjd.messagePush.vo.hardware.req.HwSetWifiReq;
import Jjd.messagePush.vo.hardware.resp.HwSetWifiResp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.widget.Toast;

import com.galvivan.application.AppApplication;
import com.galvivan.library.log.Logger2;
import com.galvivan.presenters.device.SetWifiResultInterface;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 维护对wifi的管理
 */

public class WifiManagerModel {


    private Context mContext;
    private WifiManager mWifiManager;
    /**
     * Starts empty and is replaced by getScanResults on every scan broadcast, so a read before the
     * first broadcast yields an empty list.
     */
    private List<ScanResult> mWifiList;
    private WifiReceiver mWifiReceiver;
    /**
     * Only the most recently passed listener is kept; the receiver pushes new results to it when
     * it is non-null.
     */
    UpdateResultInterface updateResultInterface;

    public WifiManagerModel(Context context) {
        mContext = context;
        // 获取管理对象
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

        // A toast is shown and enabling is requested only when Wi-Fi is off; scans started before
        // it is actually on may produce no results.
        if (!mWifiManager.isWifiEnabled()) // 判断wifi是否开启
        {
            Toast.makeText(mContext, "wifi is disabled..making it enabled", Toast.LENGTH_LONG).show();
            mWifiManager.setWifiEnabled(true);//若没开则开启
        }

        mWifiReceiver = new WifiReceiver();
        mWifiList = new ArrayList<>();
    }

    //注册广播及开始搜索
    public void onResume() {
        // 用来注册和接收wifi扫描结果的广播
        mContext.registerReceiver(mWifiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // The receiver is registered before the scan is started so that the broadcast this scan
        // produces reaches it.
        mWifiManager.startScan();
    }
    //开始搜索
    public void startScan() {
        mWifiManager.startScan();
    }

    /**
     * 通过回调返回最新扫描的网络，如果要在第一时间获取扫描信息,则先调用startScan()函数
     */
    public void getWifiList(UpdateResultInterface updateResultInterface) {
        this.updateResultInterface = updateResultInterface;
        // The listener is called at once with whatever list is held now, which may be empty or
        // from an older scan, and is called again on each later broadcast.
        updateResultInterface.update(mWifiList);
    }

    //在此注销广播
    public void onPause() {
        // Android throws IllegalArgumentException when unregistering a receiver that is not
        // registered, so calling this without a prior onResume fails.
        mContext.unregisterReceiver(mWifiReceiver);
    }


    /**
     * 更改设备wifi网络
     * @param serialNum 硬件的SN
     */
    public void alterWIFINetwork(String serialNum,String account, String password, boolean isAddorModify, final  SetWifiResultInterface callback) {
        HwSetWifiReq.Builder builder = new HwSetWifiReq.Builder();
        builder.serialNum(serialNum);
        builder.userId(AppApplication.userInfo.getUserId());
        builder.account(account);
        builder.password(password);
        // The add-or-modify flag is sent as the request's is4G field.
        builder.is4G(isAddorModify);
        // The same constant is used as the request type and, in success, as the only reply type
        // accepted; replies of other types are ignored.
        SocketManager.getInstance(mContext).sendRequest(-267259821, builder.build().toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
                callback.loading();
            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                if (msgCmdVo.getMsgType() == -267259821) {
                    HwSetWifiResp hwSetWifiResp;
                    try {
                        hwSetWifiResp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), HwSetWifiResp.class);
                        Logger2.log(hwSetWifiResp + "===========");
                        // State 200 reports the reply's msg; any other state is reported with the
                        // fixed hardware-offline message, whatever its value. On an IOException
                        // only the stack trace is printed, and the callback gets neither success
                        // nor failed.
                        if (hwSetWifiResp.state == 200L) {

                            callback.success(hwSetWifiResp.msg);

                        } else {
                            callback.failed("硬件不在线");


                        }
                    } catch (IOException e) {
                        e.printStackTrace();

                    }
                }

            }

            @Override
            public void failed(int i) {
                // The transport failure code is passed on as its decimal string, e.g. 504 becomes
                // "504".
                callback.failed(""+i);
            }
        });

    }




    /**
     * 获取当前wifi名称和密码
     * @param serialNum 硬件的SN号
     */
    public void getCurrentWifiNameAndPassword( String serialNum,long userId, final SetWifiResultInterface callback) {
        HwGetWifiReq.Builder builder = new HwGetWifiReq.Builder();
        builder.serialNum(serialNum);
        builder.userId(userId);
        // Every use of the callback here is null-checked, so a null callback is allowed. The reply
        // is parsed as HwSetWifiResp, the same class as for setting Wi-Fi.
        SocketManager.getInstance(mContext).sendRequest(-267259823, builder.build().toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
                if (callback != null) {
                    callback.loading();
                }
            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                if (msgCmdVo.getMsgType() == -267259823) {
                    HwSetWifiResp hwSetWifiResp;
                    try {
                        hwSetWifiResp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), HwSetWifiResp.class);

                        if (hwSetWifiResp.state == 200L) {
                            if (callback != null) {
                                callback.success(hwSetWifiResp.msg);
                            }

                        } else {

                            if (callback != null) {

                                callback.failed("硬件不在线");
                            }


                        }
                    } catch (IOException e) {
                        e.printStackTrace();

                    }
                }

            }

            @Override
            public void failed(int i) {
                if (callback != null) {

                    // Any transport failure is reported with one fixed message asking the user to
                    // check the phone's network; the code itself is dropped.
                    callback.failed("请检查手机的网络");
                }
            }
        });

    }

    /**
     * 接受广播，并要求数据更新回传
     */
    class WifiReceiver extends BroadcastReceiver {

        /**
         * Runs on each scan-results broadcast after onResume has registered this receiver.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // 接收到网络扫描结果的回调
            mWifiList = mWifiManager.getScanResults();
            if (updateResultInterface != null) {
                updateResultInterface.update(mWifiList);
            }
        }

    }

    public interface UpdateResultInterface {

        public void update(List<ScanResult> mWifiList);

    }

}
