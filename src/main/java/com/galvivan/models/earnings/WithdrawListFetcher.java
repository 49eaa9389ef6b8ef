/*
 * Fetches one page of the user's withdrawal records over the shared socket connection and hands
 * the mapped records to a NoteContract callback. The request carries lastReqTime, and each
 * successful reply replaces it, so the value links one call to the next. A reply with state 200 is
 * turned into WithdrawRecord objects plus a page count. Any other state goes through the same
 * failed handler as transport errors, which picks the tip text by code.
 */
package com.galvivan.models.earnings;

import Jjd.messagePush.vo.payservice.req.WithdrawListReq;
import Jjd.messagePush.vo.payservice.resp.WithdrawListResp;

import android.content.Context;

import com.melrorio.galvivan.R;
import com.galvivan.bean.WithdrawRecord;
import com.galvivan.contract.NoteContract;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WithdrawListFetcher implements NoteContract.Presenter {

    private Context context;

    /**
     * Starts at 0, so the first request sends 0. After that it holds the value from the latest
     * successful reply and is never reset, whatever page or user the next call asks for.
     */
    private long lastReqTime = 0;

    public WithdrawListFetcher(Context context) {
        this.context = context;
    }

    @Override
    public void loadNotes(long userId, final int page,final int pageSize, final NoteContract.Callback callback) {
        final WithdrawListReq withdrawListReq = new WithdrawListReq.Builder()
                .userId(userId)
                .lastReqTime(lastReqTime)
                .page(page)
                .pageSize(pageSize)
                .build();

        // The same constant serves as the request type and the expected reply type, and success
        // checks it before parsing.
        SocketManager.getInstance(context).sendRequest(-267128783,
                withdrawListReq.toByteArray(),
                new OnMinaCallBackInterface() {
                    @Override
                    public void loading() {
                        callback.showLoading();
                    }

                    @Override
                    public void success(MsgCmdVo cmdVo) {
                        // A null reply, or one of another type, is dropped without telling the
                        // callback.
                        if (cmdVo != null && cmdVo.getMsgType() == -267128783) {
                            try {
                                WithdrawListResp withdrawListResp = IoHandler.getInstance().wire
                                        .parseFrom(cmdVo.getMsg(), WithdrawListResp.class);
                                if(withdrawListResp.state.longValue() == 200L){
                                    long totalCount = withdrawListResp.result.totalCount;
                                    // The page count rounds up: totalCount 45 with pageSize 20
                                    // gives 2.25, which becomes 3; totalCount 0 gives 0.
                                    long pageCount = (int) Math.ceil((double) totalCount / pageSize);
                                    lastReqTime = withdrawListResp.result.lastReqTime;

                                    List<WithdrawRecord> incomeLists = new ArrayList<>();

                                    // Each server record is copied field by field, and its boxed
                                    // numbers are unboxed into the bean.
                                    for (WithdrawListResp.Result.ObjRecord record : withdrawListResp.result.objRecord){
                                        WithdrawRecord objRecord = new WithdrawRecord();
                                        objRecord.setAccount(record.account);
                                        objRecord.setAccountType(record.accountType.longValue());
                                        objRecord.setApplyNum(record.applyNum.doubleValue());
                                        objRecord.setApplyTime(record.applyTime.longValue());
                                        objRecord.setApplyStatus(record.applyStatus.longValue());
                                        objRecord.setCounterFee(record.counterFee.doubleValue());
                                        incomeLists.add(objRecord);
                                    }
                                    callback.showNotes(page, totalCount, pageCount, incomeLists);
                                }else{
                                    // this.failed is the anonymous callback's own failed method,
                                    // so server states share the tip table with transport codes.
                                    this.failed(withdrawListResp.state.intValue());
                                }
                            } catch (IOException e) {
                                // A parse error is only printed: the callback gets neither
                                // showNotes nor showError after the earlier showLoading.
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void failed(int i) {
                        // A code not listed below leaves the tip empty, but showError is still
                        // called with that code.
                        String tips = "";
                        switch (i){
                            case 301:
                                // Code 301 uses a fixed literal, while 501, 503 and 504 read
                                // string resources from the context.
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
