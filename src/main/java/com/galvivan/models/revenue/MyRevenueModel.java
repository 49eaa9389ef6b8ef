/*
 * Requests a user's income summary over the shared socket connection and passes it to an
 * IMyRevenue callback. The reply handler checks the message type and parses a UserIncomeResp. On
 * state 200 it forwards seven result fields. Other states and parse errors both go through failed,
 * which turns a code into a display message.
 */
package com.galvivan.models.revenue;

import Jjd.messagePush.vo.payservice.req.UserIncomeReq;
import Jjd.messagePush.vo.payservice.resp.UserIncomeResp;

import android.content.Context;

import com.melrorio.galvivan.R;
import com.galvivan.contracts.IMyRevenue;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;

public class MyRevenueModel implements IMyRevenue.Model {
    private Context context;

    public MyRevenueModel(Context context) {
        this.context = context;
    }

    @Override
    public void getMyRevenue(long userId, final IMyRevenue.GetMyRevenueCallback callback) {
        UserIncomeReq req = new UserIncomeReq.Builder().userId(userId).build();
        SocketManager.getInstance(context).sendRequest(-267128784, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
                callback.onLoading();
            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                if (msgCmdVo != null) {
                    // Only a reply of the request's own type is handled; any other type produces
                    // no callback.
                    if (msgCmdVo.getMsgType() == -267128784) {
                        try {
                            UserIncomeResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), UserIncomeResp.class);
                            if (resp.state == 200) {
                                // Arguments go in the order allIncome, balance, realName, account,
                                // idNum, phoneNum, isFirstSet, and this order must match the
                                // callback's parameters.
                                callback.onSuccess(resp.result.allIncome, resp.result.balance, resp.result.realName, resp.result.account, resp.result.idNum, resp.result.phoneNum,resp.result.isFirstSet);
                            } else {
                                failed(resp.state.intValue());
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A reply that cannot be parsed is reported as code 301, the code
                            // whose message reads "failed to fetch data".
                            failed(301);
                        }
                    }
                }
            }

            @Override
            public void failed(int signCode) {
                // Any unlisted code, including a server state not covered by the switch, is passed
                // on with an empty message.
                String msg = "";
                switch (signCode) {
                    case 301:
                        msg = "数据获取失败";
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
