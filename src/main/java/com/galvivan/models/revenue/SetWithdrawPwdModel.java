/*
 * Sets or changes a user's withdrawal password over the shared socket connection. setPwd passes
 * the passwords through MD5.getMD5 before building a WithdrawEditPswReq, then sends it. The reply
 * handler matches the message type and calls onSuccess on state 200. Any other state goes to
 * failed, which maps the code to text for the ISetWithdrawPwd callback.
 */
package com.galvivan.models.revenue;

import Jjd.messagePush.vo.payservice.req.WithdrawEditPswReq;
import Jjd.messagePush.vo.payservice.resp.WithdrawEditPswResp;

import android.content.Context;

import com.melrorio.galvivan.R;
import com.galvivan.contracts.ISetWithdrawPwd;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.MD5;

import java.io.IOException;

public class SetWithdrawPwdModel implements ISetWithdrawPwd.Model {
    private Context context;

    public SetWithdrawPwdModel(Context context) {
        this.context = context;
    }

    @Override
    public void setPwd(long userId, String oldPwd, String newPwd, final ISetWithdrawPwd.SetCallback callback) {
        WithdrawEditPswReq req;
        // A null or empty old password is sent as an empty string rather than through MD5.getMD5,
        // so the request carries only the new password's digest. Otherwise both passwords are
        // passed through it.
        if (oldPwd ==null || "".equals(oldPwd)) {
            req = new WithdrawEditPswReq.Builder()
                    .userId(userId)
                    .oldPassword("")
                    .newPassword(MD5.getMD5(newPwd))
                    .build();
        }else {
            req = new WithdrawEditPswReq.Builder()
                    .userId(userId)
                    .oldPassword(MD5.getMD5(oldPwd))
                    .newPassword(MD5.getMD5(newPwd))
                    .build();
        }
        // Only the MD5.getMD5 results, or the empty old-password string, go into the request; the
        // plain passwords serve only as input to that call.
        SocketManager.getInstance(context).sendRequest(-267128780, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
                callback.onLoading();
            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                if (msgCmdVo != null) {
                    // A reply of any other type is ignored.
                    if (msgCmdVo.getMsgType() == -267128780) {
                        try {
                            WithdrawEditPswResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), WithdrawEditPswResp.class);
                            if (resp.state == 200) {
                                callback.onSuccess();
                            } else {
                                failed(resp.state.intValue());
                            }
                        } catch (IOException e) {
                            // A parse error is only printed, so the callback receives no result
                            // for that reply.
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void failed(int signCode) {
                // Any code not in the switch is forwarded with an empty message.
                String msg = "";
                switch (signCode) {
                    case 301:
                        msg = "设置失败";
                        break;
                    case 302:
                        // 302 reads "old password is incorrect", while 301 reads "setting failed".
                        msg = "旧密码不正确";
                        break;
                    case 504:
                        msg = context.getResources().getString(R.string.noNetwork);
                        break;
                    case 503:
                        msg = context.getResources().getString(R.string.overTime);
                        break;
                    case 501:
                        msg = context.getResources().getString(R.string.connectFail);
                        break;
                }
                callback.onFailure(signCode, msg);
            }
        });
    }
}
