/*
 * Builds the request from fields the activity set earlier and sends it through the shared socket
 * manager. The reply arrives on a callback, not on this thread. A state of 200 builds the new
 * account. Any other state, a parse error or a transport failure posts the failure code with a
 * message for the user.
 */
package com.galvivan.activities.register;

import Jjd.messagePush.vo.account.req.RegisterReq;
import Jjd.messagePush.vo.account.resp.RegisterResp;

import com.galvivan.bean.UserInfo2;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;

/**
 * Sends the registration (phone, nickname, encoded password, channel) and reports the result to
 * the screen's handler: TwoHandler.REGISTER_SUCCESS with userData set, or TwoHandler.REGISTER_FAILED
 * with a message.
 */
class RegisterThread extends Thread {
    /**
     * Message type of both the request and its reply; replies of any other type are ignored.
     */
    private static final int ACOUNT_REGISTER = -268308479;
    private final RegisterActivity_Two activity;
    /** The typed password, read on the UI thread; the saved account keeps it since each login encodes it again. */
    private final String typedPassword;

    RegisterThread(RegisterActivity_Two activity) {
        this.activity = activity;
        this.typedPassword = activity.passwordEdit.getText().toString().trim();
    }

    @Override
    public void run() {
        // activity.password already holds the encoded form.
        RegisterReq req = new RegisterReq.Builder().userName(activity.phone).nickname(activity.nickname)
                .userPwd(activity.password).accountType(2).regChannel(activity.fromPlace).build();
        SocketManager.getInstance(activity).sendRequest(ACOUNT_REGISTER, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
            }

            @Override
            public void success(MsgCmdVo msg) {
                if (msg.getMsgType() != ACOUNT_REGISTER) {
                    return;
                }
                try {
                    RegisterResp resp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), RegisterResp.class);
                    // state is boxed, so a reply without a state counts as a failure rather than
                    // throwing.
                    if (resp.state != null && resp.state == 200L) {
                        UserInfo2 user = new UserInfo2();
                        user.setUserId(resp.userId);
                        user.setAccount(activity.phone);
                        user.setPhone(activity.phone);
                        user.setUserName(activity.phone);
                        user.setPassword(typedPassword);
                        user.setNickname(activity.nickname);
                        user.setLoginType(4);
                        // Assigned before the message is posted, so the handler finds the new
                        // account set when it runs.
                        activity.userData = user;
                        activity.handler.sendEmptyMessage(TwoHandler.REGISTER_SUCCESS);
                    } else {
                        activity.handler.obtainMessage(TwoHandler.REGISTER_FAILED, "注册失败，请稍后再试").sendToTarget();
                    }
                } catch (IOException e) {
                    // Only an IOException from parsing is caught here; other runtime exceptions
                    // from the reply are not turned into a failure message.
                    activity.handler.obtainMessage(TwoHandler.REGISTER_FAILED, "注册失败，请稍后再试").sendToTarget();
                }
            }

            @Override
            public void failed(int code) {
                // A transport failure gets a different message from a rejected registration; the
                // failure code itself is not used.
                activity.handler.obtainMessage(TwoHandler.REGISTER_FAILED, "网络连接失败").sendToTarget();
            }
        });
    }
}
