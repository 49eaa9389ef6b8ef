package com.galvivan.models.earnings;

import Jjd.messagePush.vo.payservice.req.UserSalesReq;
import Jjd.messagePush.vo.payservice.resp.UserSalesResp;

import android.content.Context;

import com.melrorio.galvivan.R;
import com.galvivan.contract.LocationContract;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;

/**
 * Loads the anchor's sales totals (all, month, day, increase), passed to showBounds in that order.
 */
public class UserSalesModel implements LocationContract.Presenter {

    private Context context;

    public UserSalesModel(Context context) {
        this.context = context;
    }

    @Override
    public void loadLocation(long userId, final LocationContract.Callback callback) {
        UserSalesReq req = new UserSalesReq.Builder()
                .userId(userId)
                .build();
        SocketManager.getInstance(context).sendRequest(-267128791, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
                callback.showLoading();
            }

            @Override
            public void success(MsgCmdVo cmdVo) {
                if (cmdVo != null && cmdVo.getMsgType() == -267128791) {
                    try {
                        UserSalesResp resp = IoHandler.getInstance().wire.parseFrom(cmdVo.getMsg(), UserSalesResp.class);
                        if (resp.state.longValue() == 200L) {
                            callback.showBounds(resp.result.allSales, resp.result.monSales, resp.result.daySales, resp.result.incSales);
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
                        tips = "该用户不是主播";
                        break;
                    case 302:
                        tips = "数据获取失败";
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
