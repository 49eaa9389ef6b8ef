package com.galvivan.models.earnings;

import Jjd.messagePush.vo.payservice.req.UserIncomeReq;
import Jjd.messagePush.vo.payservice.resp.UserIncomeResp;

import android.content.Context;

import com.melrorio.galvivan.R;
import com.galvivan.contract.MapContract;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;

/**
 * Loads the user's income: total, balance, real name, account, id number, phone and the first-set
 * flag, passed to showLocation in that order.
 */
public class IncomeModel implements MapContract.Presenter {

    private Context context;

    public IncomeModel(Context context) {
        this.context = context;
    }

    @Override
    public void loadLocation(long userId, final MapContract.Callback callback) {
        UserIncomeReq req = new UserIncomeReq.Builder()
                .userId(userId)
                .build();
        SocketManager.getInstance(context).sendRequest(-267128784, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
                callback.showLoading();
            }

            @Override
            public void success(MsgCmdVo cmdVo) {
                if (cmdVo != null && cmdVo.getMsgType() == -267128784) {
                    try {
                        UserIncomeResp resp = IoHandler.getInstance().wire.parseFrom(cmdVo.getMsg(), UserIncomeResp.class);
                        if (resp.state.longValue() == 200L) {
                            callback.showLocation(resp.result.allIncome, resp.result.balance, resp.result.realName,
                                    resp.result.account, resp.result.idNum, resp.result.phoneNum, resp.result.isFirstSet);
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
