/*
 * Sends three hardware monitoring requests over the shared socket connection: start monitoring,
 * fetch a pull address and stop monitoring. Each result becomes calls on a
 * MonitorContract.Callback. Each method builds a request from the serial number and user id and
 * sends it with a command number. It gives SocketManager an anonymous listener that checks the
 * reply carries that same number, decodes it with IoHandler's wire parser and treats state 200 as
 * success. Any other state, a decoding error, or a transport error from SocketManager goes to the
 * listener's failed method, which turns the code into a user-facing message.
 */
package com.galvivan.models.device;

import Jjd.messagePush.vo.hardware.req.HwMonitorCloseReq;
import Jjd.messagePush.vo.hardware.req.HwMonitorOpenReq;
import Jjd.messagePush.vo.hardware.req.PullAddressReq;
import Jjd.messagePush.vo.hardware.resp.HwMonitorCloseResp;
import Jjd.messagePush.vo.hardware.resp.HwMonitorOpenResp;
import Jjd.messagePush.vo.hardware.resp.PullAddressResp;

import android.content.Context;

import com.melrorio.galvivan.R;
import com.galvivan.contract.MonitorContract;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;

public class HwMonitorModel implements MonitorContract.Presenter {

    /**
     * Used both to get the SocketManager instance and to read the localized failure strings in
     * each failed handler, so it must stay usable until every pending reply or failure has
     * arrived.
     */
    private Context mContext;

    public HwMonitorModel(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Asks the hardware to start monitoring. The result arrives later through callback: onLoading
     * while the request is pending, then onSuccess for state 200 or onFailure with a code and
     * message otherwise.
     */
    @Override
    public void openMonitor(String serialNum, long userId, final MonitorContract.Callback callback) {
        HwMonitorOpenReq req = new HwMonitorOpenReq.Builder()
                .serialNum(serialNum)
                .userId(userId)
                .build();
        SocketManager smi = SocketManager.getInstance(mContext);
        // The same command number is sent here and checked on the reply in success, so changing
        // one without the other makes every reply be ignored.
        smi.sendRequest(-267259865, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
                callback.onLoading();
            }

            @Override
            public void success(MsgCmdVo message) {
                try {
                    // A reply carrying any other message type is dropped without calling the
                    // callback.
                    if (message.getMsgType() == -267259865) {
                        HwMonitorOpenResp resp = IoHandler.getInstance().wire.parseFrom(message.getMsg(), HwMonitorOpenResp.class);
                        // state is a boxed Long, and comparing it with the int literal 200 unboxes
                        // it, so this is a numeric test, not a reference comparison.
                        if (resp.state == 200) {
                            callback.onSuccess();
                        } else {
                            // Non-200 server states reuse the transport failure mapping. For
                            // example, state 302 becomes onFailure(302) with the text saying the
                            // hardware is in a video call and cannot be monitored.
                            failed(resp.state.intValue());
                        }
                    }
                }catch (IOException e) {
                    // A reply that cannot be parsed is logged and reported through the connection
                    // failure path, so the caller leaves its loading state.
                    e.printStackTrace();
                    failed(501);
                }
            }

            @Override
            public void failed(int errorCode) {
                // Codes 400, 301 and 302 come from the reply state. Codes 501, 503 and 504 come
                // from the socket layer or the parse catch block and use localized resources. Any
                // other code, such as 500, falls to the default text saying the server connection
                // failed.
                switch (errorCode) {
                    case 400:
                        callback.onFailure(errorCode,"用户不在硬件群组内");
                        break;
                    case 301:
                        callback.onFailure(errorCode,"硬件不在线");
                        break;
                    case 302:
                        callback.onFailure(errorCode,"硬件处于视频对讲状态，无法监控");
                        break;
                    case 501://链接失败
                        callback.onFailure(errorCode, mContext.getResources().getString(R.string.connectFail));
                        break;
                    case 503://请求超时
                        callback.onFailure(errorCode, mContext.getResources().getString(R.string.overTime));
                        break;
                    case 504://网络不可用
                        callback.onFailure(errorCode, mContext.getResources().getString(R.string.noNetwork));
                        break;
                    default:
                        callback.onFailure(errorCode,"服务器连接失败");
                }
            }
        });
    }

    /**
     * Requests the address from which the monitored stream can be pulled. On state 200 the address
     * from the reply goes to onPullSuccess instead of onSuccess.
     */
    @Override
    public void getPullAddress(String serialNum, long userId, final MonitorContract.Callback callback) {
        PullAddressReq req = new PullAddressReq.Builder()
                .serialNum(serialNum)
                .userId(userId)
                .build();
        SocketManager smi = SocketManager.getInstance(mContext);
        // Uses its own command number, distinct from the open and close requests, so this listener
        // reacts only to its own reply type.
        smi.sendRequest(-267259852, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
                callback.onLoading();
            }

            @Override
            public void success(MsgCmdVo message) {

                try {
                    if (message.getMsgType() == -267259852) {
                        PullAddressResp resp = IoHandler.getInstance().wire.parseFrom(message.getMsg(), PullAddressResp.class);
                        if (resp.state == 200) {
                            callback.onPullSuccess(resp.pullAddress);
                        }else {
                            failed(resp.state.intValue());
                        }
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                    failed(501);
                }
            }

            @Override
            public void failed(int errorCode) {
                // The state codes differ from openMonitor: 302 maps to the not-in-group text and
                // there is no case for 400, so a 400 state falls through to the default
                // server-connection message.
                switch (errorCode) {
                    case 301:
                        callback.onFailure(errorCode,"硬件不在线");
                        break;
                    case 302:
                        callback.onFailure(errorCode,"用户不在硬件群组内");
                        break;
                    case 501://链接失败
                        callback.onFailure(errorCode, mContext.getResources().getString(R.string.connectFail));
                        break;
                    case 503://请求超时
                        callback.onFailure(errorCode, mContext.getResources().getString(R.string.overTime));
                        break;
                    case 504://网络不可用
                        callback.onFailure(errorCode, mContext.getResources().getString(R.string.noNetwork));
                        break;
                    default:
                        callback.onFailure(errorCode,"服务器连接失败");
                }
            }
        });
    }

    /**
     * Asks the hardware to stop monitoring, following the same flow as openMonitor, with onSuccess
     * on state 200.
     */
    @Override
    public void closeMonitor(String serialNum, long userId, final MonitorContract.Callback callback) {
        HwMonitorCloseReq req = new HwMonitorCloseReq.Builder()
                .serialNum(serialNum)
                .userId(userId)
                .build();
        SocketManager smi = SocketManager.getInstance(mContext);
        smi.sendRequest(-267259864, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
                callback.onLoading();
            }

            @Override
            public void success(MsgCmdVo message) {

                try {
                    if (message.getMsgType() == -267259864) {
                        HwMonitorCloseResp resp = IoHandler.getInstance().wire.parseFrom(message.getMsg(), HwMonitorCloseResp.class);
                        if (resp.state == 200) {
                            callback.onSuccess();
                        } else {
                            failed(resp.state.intValue());
                        }
                    }
                }catch (IOException e) {
                    e.printStackTrace();
                    failed(501);
                }
            }

            @Override
            public void failed(int errorCode) {
                // For closing, 302 means the hardware is not in the monitoring state, while 400
                // and 301 keep the meanings used by openMonitor.
                switch (errorCode) {
                    case 400:
                        callback.onFailure(errorCode,"用户不在硬件群组内");
                        break;
                    case 301:
                        callback.onFailure(errorCode,"硬件不在线");
                        break;
                    case 302:
                        callback.onFailure(errorCode,"硬件不在监控状态");
                        break;
                    case 501://链接失败
                        callback.onFailure(errorCode, mContext.getResources().getString(R.string.connectFail));
                        break;
                    case 503://请求超时
                        callback.onFailure(errorCode, mContext.getResources().getString(R.string.overTime));
                        break;
                    case 504://网络不可用
                        callback.onFailure(errorCode, mContext.getResources().getString(R.string.noNetwork));
                        break;
                    default:
                        callback.onFailure(errorCode,"服务器连接失败");
                }
            }
        });
    }
}
