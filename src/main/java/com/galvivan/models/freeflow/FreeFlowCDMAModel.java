/*
 * Runs free-data subscription of type 1 for one phone: findSubscribeState reads the stored state,
 * getVerifyCode asks the server over the socket to send a code and starts a one-second countdown,
 * and confirmPayment sends the code back and, on a 200 state, stores the phone as subscribed. The
 * phone field links these calls, so confirmPayment checks the phone given to the most recent
 * getVerifyCode or findSubscribeState. Socket replies and countdown ticks go to the callback only
 * while it is set; release clears it and stops the countdown.
 */
package com.galvivan.models.freeflow;

import Jjd.messagePush.vo.account.req.PhoneCodeReq;
import Jjd.messagePush.vo.account.req.PhoneVerifyReq;
import Jjd.messagePush.vo.account.resp.PhoneCodeResp;
import Jjd.messagePush.vo.account.resp.PhoneVerifyResp;

import android.content.Context;
import android.os.Handler;

import com.melrorio.galvivan.R;
import com.galvivan.db.FreeFlowDao;
import com.galvivan.db.FreeFlowMessage;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

/**
 * Free-data subscription of type 1. The subscription state is the one FreeFlowDao keeps; the
 * verification code is sent and checked over the socket, and a checked code stores the phone as
 * subscribed. After release no result is reported.
 */
public class FreeFlowCDMAModel {

    private Context context;
    private FreeFlowCDMAInterface callback;
    private FreeFlowDao freeFlowDao;
    /**
     * Set by findSubscribeState and getVerifyCode and read by confirmPayment; it is null until one
     * of them runs.
     */
    private String phone;
    /**
     * Seconds left in the countdown; set to 60 when a code is sent and lowered by one on each
     * tick.
     */
    private int second;
    /**
     * Bound to the Looper of the thread that builds the model, so countdown ticks run on that
     * thread.
     */
    private Handler handler = new Handler();

    public FreeFlowCDMAModel(Context context, FreeFlowCDMAInterface callback) {
        this.context = context;
        this.callback = callback;
        freeFlowDao = new FreeFlowDao(context);
    }

    /**
     * Reports the stored subscription of this phone, or a message with state 0 when it has none.
     */
    public void findSubscribeState(String phone) {
        this.phone = phone;
        FreeFlowMessage message = freeFlowDao.getLastSubscribeMessage();
        // A stored message counts only if it is of type 1 and for this same phone; otherwise, as
        // when the last stored one is type 2 or for another number, an unsubscribed message with
        // state 0 is built. phone must be non-null because equals is called on it.
        if (message == null || message.getType() != 1 || !phone.equals(message.getCellPhone())) {
            message = new FreeFlowMessage();
            message.setType(1);
            message.setCellPhone(phone);
            message.setState(0);
        }
        callback.findOrderStateSuccess(message);
    }

    /**
     * Sends a code to the phone; once sent, verifyTimingShow counts down from 60 once a second.
     */
    public void getVerifyCode(String phone) {
        this.phone = phone;
        PhoneCodeReq req = new PhoneCodeReq.Builder().phoneNum(phone).build();
        SocketManager.getInstance(context).sendRequest(-268308443, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                // After release, or for a reply whose type differs from the request's, nothing is
                // reported.
                if (callback == null || msgCmdVo.getMsgType() != -268308443) {
                    return;
                }
                try {
                    PhoneCodeResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), PhoneCodeResp.class);
                    // Only state 200 counts as sent; any other state, or a reply that cannot be
                    // parsed, gets the same failure text.
                    if (resp.state == 200) {
                        callback.getVerifyCodeSuccess();
                        // second is set before timing is posted, so the first tick shows 60
                        // without delay.
                        second = 60;
                        handler.post(timing);
                    } else {
                        callback.actionFailure("获取验证码失败！");
                    }
                } catch (Exception e) {
                    callback.actionFailure("获取验证码失败！");
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(int errorCode) {
                if (callback != null) {
                    // Transport failures get a network-specific text for codes 501, 503 and 504
                    // and the generic text otherwise.
                    callback.actionFailure(getFailureText(errorCode, "获取验证码失败！"));
                }
            }
        });
    }

    /**
     * Checks the code for the phone of the last getVerifyCode; a correct code stores the phone as
     * subscribed.
     */
    public void confirmPayment(String verifyCode) {
        // Uses the phone field rather than a parameter, so the code is checked against whichever
        // phone the model last saw.
        PhoneVerifyReq req = new PhoneVerifyReq.Builder().phoneNum(phone).code(verifyCode).build();
        SocketManager.getInstance(context).sendRequest(-268308442, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                if (callback == null || msgCmdVo.getMsgType() != -268308442) {
                    return;
                }
                try {
                    PhoneVerifyResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), PhoneVerifyResp.class);
                    if (resp.state == 200) {
                        FreeFlowMessage message = new FreeFlowMessage();
                        message.setType(1);
                        message.setCellPhone(phone);
                        message.setState(1);
                        // The row is stored before subscribeSuccess is called, so it exists by the
                        // time the screen hears of success.
                        freeFlowDao.insert(message);
                        callback.subscribeSuccess();
                    } else {
                        // errType is the server's state here, 0 for an unreadable reply and the
                        // socket error code on transport failure; the message argument is null in
                        // each case.
                        callback.paymentFailure(resp.state.intValue(), "验证码错误！", null);
                    }
                } catch (Exception e) {
                    callback.paymentFailure(0, "验证码错误！", null);
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(int errorCode) {
                if (callback != null) {
                    callback.paymentFailure(errorCode, getFailureText(errorCode, "验证码错误！"), null);
                }
            }
        });
    }

    /**
     * Drops the stored subscription.
     */
    public void cancelOrder(String phone) {
        // Clears every stored free-data message, whatever its phone or type, and reports success
        // at once without any server request.
        freeFlowDao.clearAllFreeFlowMessage();
        callback.cancelOrderSuccess();
    }

    public void release() {
        // Removing the pending tick ends the countdown; clearing callback makes replies still in
        // flight return early.
        handler.removeCallbacks(timing);
        callback = null;
    }

    /**
     * Each tick shows the current second, lowers it and reschedules itself one second later, so a
     * countdown from 60 shows 60 down to 1 and stops when second reaches 0. It also stops once
     * callback is null.
     */
    private Runnable timing = new Runnable() {
        @Override
        public void run() {
            if (callback != null && second > 0) {
                callback.verifyTimingShow(second);
                second--;
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Maps the socket failure codes 501, 503 and 504 to the connect-failed, timeout and no-network
     * resource strings; any other code, such as 500, returns the caller's text unchanged.
     */
    private String getFailureText(int errorCode, String text) {
        switch (errorCode) {
            case 501:
                return context.getResources().getString(R.string.connectFail);
            case 503:
                return context.getResources().getString(R.string.overTime);
            case 504:
                return context.getResources().getString(R.string.noNetwork);
            default:
                return text;
        }
    }
}
