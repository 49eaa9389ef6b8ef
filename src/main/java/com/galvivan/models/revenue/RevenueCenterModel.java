/*
 * Fetches a user's sales totals over the shared socket connection and reports them to an
 * IRevenueCenter callback. The reply handler matches the message type and parses a UserSalesResp.
 * On state 200 it forwards four totals. Otherwise it calls failed with a code, and the switch
 * there turns that code into text.
 */
package com.galvivan.models.revenue;

import Jjd.messagePush.vo.payservice.req.UserSalesReq;
import Jjd.messagePush.vo.payservice.resp.UserSalesResp;

import android.content.Context;

import com.melrorio.galvivan.R;
import com.galvivan.contracts.IRevenueCenter;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;

public class RevenueCenterModel implements IRevenueCenter.Model {
    private Context context;

    public RevenueCenterModel(Context context) {
        this.context = context;
    }

    @Override
    public void getSales(long userId, final IRevenueCenter.GetSalesCallback callback) {
        UserSalesReq req = new UserSalesReq.Builder()
                .userId(userId)
                .build();
        SocketManager.getInstance(context).sendRequest(-267128791, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
                callback.onLoading();
            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                if (msgCmdVo != null) {
                    // A reply of any other type is ignored, and no callback fires for it.
                    if (msgCmdVo.getMsgType() == -267128791) {
                        try {
                            UserSalesResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), UserSalesResp.class);
                            if (resp.state == 200) {
                                // The order is allSales, monSales, daySales, incSales, and it must
                                // match the callback's parameters.
                                callback.onSuccess(resp.result.allSales, resp.result.monSales, resp.result.daySales, resp.result.incSales);
                            } else {
                                failed(resp.state.intValue());
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Parse errors map to 302 ("failed to fetch data"). In this class, 301
                            // carries the server's "this user is not a host" text instead.
                            failed(302);
                        }
                    }
                }
            }

            @Override
            public void failed(int signCode) {
                // Any code not listed, such as an unexpected server state, reaches onFailure with
                // an empty message.
                String msg = "";
                switch (signCode) {
                    case 301:
                        msg = "该用户不是主播";
                        break;
                    case 302:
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
