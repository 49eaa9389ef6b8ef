/*
 * Submits a withdrawal of the given amount with an encoded password over the socket connection and
 * reports the outcome to a ScoreContract callback. State 200 only ends the loading state; the
 * reply carries nothing more that is used. Any other server state, and any transport failure, goes
 * through failed, which turns the code into a message for showError. No state is kept between
 * calls apart from the context.
 */
package com.galvivan.models.earnings;

import Jjd.messagePush.vo.payservice.req.WithdrawReq;
import Jjd.messagePush.vo.payservice.resp.WithdrawResp;

import android.content.Context;

import com.melrorio.galvivan.R;
import com.galvivan.contract.ScoreContract;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.PasswordEncoder;

import java.io.IOException;

public class WithdrawSender implements ScoreContract.Presenter {

    private Context context;

    public WithdrawSender(Context context) {
        this.context = context;
    }

    @Override
    public void submitScore(long userId, double money, String password, final ScoreContract.Callback callback) {

        // The password passes through PasswordEncoder.encode before the request is built, so the
        // request holds the encoded form.
        final WithdrawReq withdrawReq = new WithdrawReq.Builder()
                .userId(userId)
                .amount(money)
                .password(PasswordEncoder.encode(password))
                .build();
        SocketManager.getInstance(context).sendRequest(-267128779,
                withdrawReq.toByteArray(),
                new OnMinaCallBackInterface() {
                    @Override
                    public void loading() {
                        callback.showLoading();
                    }

                    @Override
                    public void success(MsgCmdVo cmdVo) {
                        // A null reply, or one of another type, is ignored, and the callback hears
                        // nothing.
                        if (cmdVo != null && cmdVo.getMsgType() == -267128779) {
                            try {
                                WithdrawResp withdrawResp = IoHandler.getInstance().wire
                                        .parseFrom(cmdVo.getMsg(), WithdrawResp.class);
                                if(withdrawResp.state.longValue() == 200L){
                                    // Success is reported only as hideLoading; the caller gets no
                                    // amount or record back.
                                    callback.hideLoading();
                                }else{
                                    // Routes the server state into the callback's own failed
                                    // handler, so codes 301 to 305 come from the server reply.
                                    this.failed(withdrawResp.state.intValue());
                                }

                            } catch (IOException e) {
                                // A parse failure is only printed, so neither hideLoading nor
                                // showError follows showLoading.
                                e.printStackTrace();
                            }

                        }
                    }

                    @Override
                    public void failed(int i) {
                        String tips = "";
                        switch (i){
                            // Codes 301 to 305 map to fixed texts: the user is not an anchor, the
                            // amount exceeds the balance, the withdrawal password is wrong, the
                            // amount is below the fee, or an application is already under review.
                            case 301:
                                tips = "抱歉，您不是主播";
                                break;
                            case 302:
                                tips = "申请提现金额不能大于账户余额";
                                break;
                            case 303:
                                tips = "提现密码错误";
                                break;
                            case 304:
                                tips = "申请提现金额不能小于提现手续费";
                                break;
                            case 305:
                                tips = "您的提现申请正在审核，不可重复提现";
                                break;
                            // Codes 501, 503 and 504 use the same connection, timeout and
                            // no-network resources as the withdrawal list.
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

                        // An unlisted code reaches showError with an empty tip.
                        callback.showError(i, tips);

                    }
                });
    }
}
