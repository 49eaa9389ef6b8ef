package com.galvivan.models.revenue;

import Jjd.messagePush.vo.payservice.req.WithdrawReq;
import Jjd.messagePush.vo.payservice.resp.WithdrawResp;

import android.content.Context;

import com.melrorio.galvivan.R;
import com.galvivan.contracts.IWithdraw;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.PasswordEncoder;

import java.io.IOException;

/**
 * @Description:提现
 */
public class WithdrawModel implements IWithdraw.Model {
    private Context context;

    public WithdrawModel(Context context) {
        this.context = context;
    }

    @Override
    public void withdraw(long userId, double amount, String password, final IWithdraw.WithdrawCallback callback) {
        WithdrawReq req = new WithdrawReq.Builder()
                .userId(userId)
                .amount(amount)
                .password(PasswordEncoder.encode(password))
                .build();
        SocketManager.getInstance(context).sendRequest(-267128779, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
                callback.onLoading();
            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                if (msgCmdVo != null && msgCmdVo.getMsgType() == -267128779) {
                    try {
                        WithdrawResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), WithdrawResp.class);
                        if (resp.state == 200) {
                            callback.onSuccess();
                        } else {
                            failed(resp.state.intValue());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failed(int signCode) {
                String msg = "";
                switch (signCode) {
                    case 301:
                        msg = "抱歉，您不是主播";
                        break;
                    case 302:
                        msg = "申请提现金额不能大于账户余额";
                        break;
                    case 303:
                        msg = "提现密码错误";
                        break;
                    case 304:
                        msg = "申请提现金额不能小于提现手续费";
                        break;
                    case 305:
                        msg = "您的提现申请正在审核，不可重复提现";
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
