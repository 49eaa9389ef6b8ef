/*
 * Adapts WithdrawListFetcher's note callbacks to IWithdrawRecord's record callback, passing each
 * page request and its results through unchanged.
 */
package com.galvivan.models.revenue;

import android.content.Context;

import com.galvivan.bean.WithdrawRecord;
import com.galvivan.contract.NoteContract;
import com.galvivan.contracts.IWithdrawRecord;
import com.galvivan.models.earnings.WithdrawListFetcher;

import java.util.List;

/**
 * @Description:提现记录; pages are loaded by one WithdrawListFetcher, which keeps the server's
 * lastReqTime across the pages this model loads.
 */
public class WithdrawRecordModel implements IWithdrawRecord.Model {
    /**
     * Created once per model, so every getWithdrawRecord call goes through the same fetcher
     * instance.
     */
    private WithdrawListFetcher fetcher;

    public WithdrawRecordModel(Context context) {
        this.fetcher = new WithdrawListFetcher(context);
    }

    @Override
    public void getWithdrawRecord(long userId, int page, int pageSize, final IWithdrawRecord.GetWithdrawRecordCallback callback) {
        fetcher.loadNotes(userId, page, pageSize, new NoteContract.Callback() {
            @Override
            public void showLoading() {
                callback.onLoading();
            }

            @Override
            public void showError(int code, String err) {
                callback.onFailure(code, err);
            }

            @Override
            public void showNotes(int page, long totalCount, long pageCount, List<WithdrawRecord> records) {
                // Forwards the page number, total count, page count and record list exactly as the
                // fetcher gives them; no paging is computed here.
                callback.onSuccess(page, totalCount, pageCount, records);
            }
        });
    }
}
