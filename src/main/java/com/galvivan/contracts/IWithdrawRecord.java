/*
 * Declares the contract for paging a user's withdrawal records with a page size, with a refresh
 * flag on the Presenter only. The callback's onSuccess passes total, start time, end time and
 * records in the same order as showWithdrawRecord.
 */
package com.galvivan.contracts;

import com.galvivan.bean.WithdrawRecord;

import java.util.List;

/**
 * @Description: 提现记录
 */
public interface IWithdrawRecord {
    interface Model {
        void getWithdrawRecord(long uid, int pageIndex, int pageSize, GetWithdrawRecordCallback callback);
    }

    interface Presenter {
        void getWithdrawRecord(long uid, int pageIndex, int pageSize, boolean refresh);
    }

    interface View extends IBaseView {
        void showWithdrawRecord(int total, long starTime, long endTime, List<WithdrawRecord> record);

        /**
         * Redeclared from IBaseView, naming the parameter msg.
         */
        @Override
        void showToast(String msg);
    }

    interface GetWithdrawRecordCallback {
        void onLoading();

        void onSuccess(int total, long starTime, long endTime, List<WithdrawRecord> record);

        void onFailure(int code, String msg);
    }
}
