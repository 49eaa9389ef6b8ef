package com.galvivan.models.earnings;

import Jjd.messagePush.vo.payservice.req.WithdrawEditAccountReq;
import Jjd.messagePush.vo.payservice.resp.WithdrawEditAccountResp;

import android.content.Context;

import com.melrorio.galvivan.R;
import com.galvivan.contract.CommentContract;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;

/**
 * Sets the withdrawal account; success is signalled by hideLoading alone.
 */
public class WithdrawAccountModel implements CommentContract.Presenter {

    private Context context;

    public WithdrawAccountModel(Context context) {
        this.context = context;
    }

    @Override
    public void submitComment(long userId, String account, final CommentContract.Callback callback) {
        WithdrawEditAccountReq req = new WithdrawEditAccountReq.Builder()
                .userId(userId)
                .account(account)
                .build();
        SocketManager.getInstance(context).sendRequest(-267128781, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
                callback.showLoading();
            }

            @Override
            public void success(MsgCmdVo cmdVo) {
                if (cmdVo != null && cmdVo.getMsgType() == -267128781) {
                    try {
                        WithdrawEditAccountResp resp = IoHandler.getInstance().wire.parseFrom(cmdVo.getMsg(), WithdrawEditAccountResp.class);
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
