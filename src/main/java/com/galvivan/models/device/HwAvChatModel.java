/*
 * Implements the video-call presenter contract with three socket requests: fetch an IM token for a
 * client id, open a talkback stream to a device, and close it. Each method builds its request,
 * sends it through SocketManager and decodes a reply of the matching message type inside the
 * callback. A 200 state calls the matching success method on the callback. Any other state is
 * passed to that same anonymous callback's failed(), which turns codes into messages for
 * onFailure. The three methods share no state beyond the context.
 */
package com.galvivan.models.device;

import Jjd.messagePush.vo.hardware.req.HwTalkbackCloseReq;
import Jjd.messagePush.vo.hardware.req.HwTalkbackOpenReq;
import Jjd.messagePush.vo.hardware.req.ImTokenReq;
import Jjd.messagePush.vo.hardware.resp.HwTalkbackCloseResp;
import Jjd.messagePush.vo.hardware.resp.HwTalkbackOpenResp;
import Jjd.messagePush.vo.hardware.resp.ImTokenResp;

import android.content.Context;

import com.melrorio.galvivan.R;
import com.galvivan.contract.VideoCallContract;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

public class HwAvChatModel implements VideoCallContract.Presenter{

    /**
     * Used to reach SocketManager and to read the failure strings in getImToken.
     */
    private Context mContext;

    public HwAvChatModel(Context context){
        this.mContext = context;
    }

    @Override
    public void getImToken(String clientId, final VideoCallContract.Callback callback) {
        // The client id is sent as the accid field.
        ImTokenReq imTokenReq = new ImTokenReq.Builder()
                .accid(clientId)
                .build();

        SocketManager.getInstance(mContext).sendRequest(-267259854, imTokenReq.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
                // Only this request forwards loading() to the callback; the other two leave it
                // empty.
                if (callback != null){
                    callback.onLoading();
                }
            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                // 解析数据
                try {
                    // A reply with another message type ends silently, with neither success nor
                    // failure reported.
                    if (msgCmdVo.getMsgType() == -267259854){
                        ImTokenResp imTokenResp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), ImTokenResp.class);

                        // state is boxed, and comparing it with 200 unboxes it, so a reply without
                        // a state throws NullPointerException and ends in failed(-1).
                        if (imTokenResp.state == 200){
                            if (callback != null){
                                // The token is passed on as decoded; this class does not keep it.
                                callback.onGetTokenSuccess(imTokenResp.token);
                            }

                        }else {
                            // failed() here is this anonymous callback's own method, so a non-200
                            // state goes through the same code-to-message mapping as transport
                            // errors. For example, state 400 is not a mapped code and gets the
                            // generic token-failure text.
                            failed(imTokenResp.state.intValue()) ;
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    // Any decoding exception, or an exception thrown by onGetTokenSuccess, is
                    // reported as -1, which falls to the default case.
                    failed(-1);
                }

            }

            @Override
            public void failed(int responseCode) {
                if (callback != null){
                    // 501, 503 and 504 map to the connectFail, overTime and noNetwork string
                    // resources, and every other code gets a fixed text.
                    switch (responseCode){
                        case 501:
                            callback.onFailure(responseCode,mContext.getResources().getString(R.string.connectFail));
                            break;
                        case 503:
                            callback.onFailure(responseCode,mContext.getResources().getString(R.string.overTime));
                            break;
                        case 504:
                            callback.onFailure(responseCode,mContext.getResources().getString(R.string.noNetwork));
                            break;
                        default:
                            callback.onFailure(responseCode,"获取token失败");
                            break;
                    }
                }

            }
        });
    }

    @Override
    public void openVideoCall(String serialNum, long userId, String streamUrl, final VideoCallContract.Callback callback) {
        final HwTalkbackOpenReq hwTalkbackOpenReq = new HwTalkbackOpenReq.Builder()
                .serialNum(serialNum)
                .userId(userId)
                .streamAddress(streamUrl)
                .build();

        SocketManager.getInstance(mContext).sendRequest(-267259863, hwTalkbackOpenReq.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                // 解析数据
                try {
                    if (msgCmdVo.getMsgType() == -267259863){
                        HwTalkbackOpenResp hwTalkbackOpenResp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), HwTalkbackOpenResp.class);
                        // As in getImToken, a missing state unboxes to a NullPointerException and
                        // reaches failed(-1).
                        if (hwTalkbackOpenResp.state == 200){
                            if (callback != null){
                                callback.onOpenSuccess();
                            }

                        }else {
                            // A non-200 state reuses failed(), so state 301 reaches onFailure with
                            // the device-offline text and 302 with the already-in-use text.
                            failed(hwTalkbackOpenResp.state.intValue()) ;
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception maps to -1, which gets the generic open-failure text.
                    failed(-1);
                }
            }

            @Override
            public void failed(int responseCode) {
                if (callback != null){
                    // 400, 301 and 302 get specific messages. Every other code, including
                    // transport errors, gets a generic message.
                    switch (responseCode){
                        case 400:
                            callback.onFailure(responseCode,"用户不在硬件群组内");
                            break;
                        case 301:
                            callback.onFailure(responseCode,"硬件不在线");
                            break;
                        case 302:
                            callback.onFailure(responseCode,"硬件已处于视频对讲或监控状态，无法对讲");
                            break;
                        default:
                            callback.onFailure(responseCode,"视频对讲开启失败");
                            break;
                    }
                }


            }
        });
    }

    @Override
    public void closeVideoCall(String serialNum, long userId, final VideoCallContract.Callback callback) {
        final HwTalkbackCloseReq hwTalkbackCloseReq = new HwTalkbackCloseReq.Builder()
                .serialNum(serialNum)
                .userId(userId)
                .build();

        SocketManager.getInstance(mContext).sendRequest(-267259856, hwTalkbackCloseReq.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                // 解析数据
                try {
                    if (msgCmdVo.getMsgType() == -267259856){
                        HwTalkbackCloseResp hwTalkbackOpenResp = IoHandler.getInstance().wire.parseFrom(
                                msgCmdVo.getMsg(), HwTalkbackCloseResp.class);
                        // A non-200 state is routed through failed().
                        if (hwTalkbackOpenResp.state == 200){
                            if (callback != null){
                                callback.onCloseSuccess();
                            }

                        }else {
                            failed(hwTalkbackOpenResp.state.intValue()) ;
                        }
                    }


                } catch (Exception e) {
                    // An exception here is only printed. Unlike the other two methods, failed(-1)
                    // is not called, so the callback receives nothing.
                    e.printStackTrace();
                }

            }

            @Override
            public void failed(int responseCode) {
                if (callback != null){
                    // Only 400, 301 and 302 reach the callback; other codes end silently.
                    switch (responseCode){
                        case 400:
                            callback.onFailure(responseCode,"用户不在硬件群组内");
                            break;
                        case 301:
                            callback.onFailure(responseCode,"硬件不在线");
                            break;
                        case 302:
                            callback.onFailure(responseCode,"硬件已处于视频对讲或监控状态，无法对讲");
                            break;
                    }
                }

            }
        });
    }
}
