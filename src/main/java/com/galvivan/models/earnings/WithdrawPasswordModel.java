package com.galvivan.models.earnings;

import Jjd.messagePush.vo.payservice.req.WithdrawEditPswReq;
import Jjd.messagePush.vo.payservice.resp.WithdrawEditPswResp;

import android.content.Context;

import com.melrorio.galvivan.R;
import com.galvivan.contract.ReplyContract;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.PasswordEncoder;

import java.io.IOException;

/**
 * Sets or changes the withdrawal password. An empty old password (first setting) is sent as "";
 * passwords are sent encoded. Success is signalled by hideLoading alone.
 */
public class WithdrawPasswordModel implements ReplyContract.Presenter {

    private Context context;

    public WithdrawPasswordModel(Context context) {
        this.context = context;
    }

    @Override
    public void submitReply(long userId, String oldPassword, String newPassword, final ReplyContract.Callback callback) {
        String oldPwd = "";
        if (oldPassword != null && oldPassword.length() > 0) {
            oldPwd = PasswordEncoder.encode(oldPassword);
        }
        WithdrawEditPswReq req = new WithdrawEditPswReq.Builder()
                .userId(userId)
                .oldPassword(oldPwd)
                .newPassword(PasswordEncoder.encode(newPassword))
                .build();
        SocketManager.getInstance(context).sendRequest(-267128780, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
                callback.showLoading();
            }

            @Override
            public void success(MsgCmdVo cmdVo) {
                if (cmdVo != null && cmdVo.getMsgType() == -267128780) {
                    try {
                        WithdrawEditPswResp resp = IoHandler.getInstance().wire.parseFrom(cmdVo.getMsg(), WithdrawEditPswResp.class);
                        if (resp.state.longValue() == 200L) {
                            callback.hideLoading();
                        } else {
                            failed(resp.state.intValue());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failed(int i) {
                String tips = "";
                switch (i) {
                    case 301:
                        tips = "设置失败";
                        break;
                    case 302:
                        tips = "旧密码不正确";
                        break;
                    case 501:
                        tips = context.getResources().getString(R.string.connectFail);
                        break;
                    case 503:
                        tips = context.getResources().getString(R.string.overTime);
                        break;
                    case 504:
                        tips = context.getResources().getString(R.string.noNetwork);
                        break;
                }
                callback.showError(i, tips);
            }
        });
    }
}
