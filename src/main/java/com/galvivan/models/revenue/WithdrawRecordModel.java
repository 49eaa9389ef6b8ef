package com.galvivan.models.revenue;

import Jjd.messagePush.vo.payservice.req.WithdrawListReq;
import Jjd.messagePush.vo.payservice.resp.WithdrawListResp;

import android.content.Context;

import com.melrorio.galvivan.R;
import com.galvivan.bean.WithdrawRecord;
import com.galvivan.contracts.IWithdrawRecord;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description:提现记录
 */
public class WithdrawRecordModel implements IWithdrawRecord.Model {
    private long lastReqTime = 0;
    private Context context;

    public WithdrawRecordModel(Context context) {
        this.context = context;
    }

    @Override
    public void getWithdrawRecord(long userId, final int page, final int pageSize, final IWithdrawRecord.GetWithdrawRecordCallback callback) {
        WithdrawListReq req = new WithdrawListReq.Builder()
                .userId(userId)
                .lastReqTime(lastReqTime)
                .page(page)
                .pageSize(pageSize)
                .build();
        SocketManager.getInstance(context).sendRequest(-267128783, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
                callback.onLoading();
            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                if (msgCmdVo != null && msgCmdVo.getMsgType() == -267128783) {
                    try {
                        WithdrawListResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), WithdrawListResp.class);
                        if (resp.state == 200) {
                            long totalCount = resp.result.totalCount;
                            long pageCount = (int) Math.ceil((double) totalCount / pageSize);
                            lastReqTime = resp.result.lastReqTime;
                            List<WithdrawRecord> recordList = new ArrayList<>();
                            for (WithdrawListResp.Result.ObjRecord record : resp.result.objRecord) {
                                WithdrawRecord item = new WithdrawRecord();
                                item.setAccount(record.account);
                                item.setAccountType(record.accountType.longValue());
                                item.setWithdrawNum(record.applyNum.doubleValue());
                                item.setWithdrawTime(record.applyTime.longValue());
                                item.setWithdrawStatus(record.applyStatus.longValue());
                                item.setCounterFee(record.counterFee.doubleValue());
                                recordList.add(item);
                            }
                            callback.onSuccess(page, totalCount, pageCount, recordList);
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
