/*
 * Sends a new withdrawal account for a user over the shared socket connection and reports the
 * outcome to an ISetWithdrawAccount callback. The reply handler checks the message type and parses
 * a WithdrawEditAccountResp. State 200 leads to onSuccess with no data. Any other state goes to
 * failed, which picks a message for the code.
 */
package com.galvivan.models.revenue;

import Jjd.messagePush.vo.payservice.req.WithdrawEditAccountReq;
import Jjd.messagePush.vo.payservice.resp.WithdrawEditAccountResp;

import android.content.Context;

import com.melrorio.galvivan.R;
import com.galvivan.contracts.ISetWithdrawAccount;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;

public class SetWithdrawAccountModel implements ISetWithdrawAccount.Model {
    private Context context;

    public SetWithdrawAccountModel(Context context) {
        this.context = context;
    }

    @Override
    public void setAccount(long userId, String account, final ISetWithdrawAccount.SetCallback callback) {
        // account is put into the request as given; this method does no checks for null or empty
        // values.
        WithdrawEditAccountReq req = new WithdrawEditAccountReq.Builder()
                .userId(userId)
                .account(account)
                .build();
        SocketManager.getInstance(context).sendRequest(-267128781, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
                callback.onLoading();
            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                if (msgCmdVo != null) {
                    // A reply of a different type is dropped with no callback.
                    if (msgCmdVo.getMsgType() == -267128781) {
                        try {
                            WithdrawEditAccountResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), WithdrawEditAccountResp.class);
                            if (resp.state == 200) {
                                callback.onSuccess();
                            } else {
                                failed(resp.state.intValue());
                            }
                        } catch (IOException e) {
                            // A parse error is only printed, so the callback receives neither
                            // onSuccess nor onFailure for that reply.
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void failed(int signCode) {
                // Code 301 reads "setting failed"; any code outside the switch keeps an empty
                // message.
                String msg = "";
                switch (signCode) {
                    case 301:
                        msg = "设置失败";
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
