/*
 * Loads one page of a user's withdrawal records through the model. An empty first page shows a
 * no-data view, and any other page goes to the view. A failure shows a toast, then a no-network
 * view for code 504 or a generic error view for any other code.
 */
package com.galvivan.presenters.revenue;

import com.galvivan.bean.WithdrawRecord;
import com.galvivan.contracts.IWithdrawRecord;

import java.util.List;

/**
 * @Description:提现记录
 */

public class WithdrawRecordPresenter implements IWithdrawRecord.Presenter {
    private IWithdrawRecord.Model model;
    private IWithdrawRecord.View view;

    public WithdrawRecordPresenter(IWithdrawRecord.View view, IWithdrawRecord.Model model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void getWithdrawRecord(long userId, int page, int pageSize, boolean showLoading) {
        // When showLoading is false, no loading view appears before the request.
        if (showLoading){
            view.showLoadingView();
        }
        model.getWithdrawRecord(userId, page, pageSize, new IWithdrawRecord.GetWithdrawRecordCallback() {
            // The loading view is handled before the call, so this callback does nothing.
            @Override
            public void onLoading() {

            }

            @Override
            public void onSuccess(int page, long totalCount, long pageCount, List<WithdrawRecord> recordList) {
                // Only an empty first page counts as no data; for example, an empty page 4 still
                // reaches showWithdrawRecord.
                if (page==1&&recordList.isEmpty()){
                    view.showNoDataView();
                }else{
                    view.showWithdrawRecord(page, totalCount, pageCount, recordList);
                }
            }

            @Override
            public void onFailure(int respCode, String respMsg) {
                view.showToast(respMsg);

                // The toast shows first for every code; only 504 then selects the no-network view.
                switch (respCode) {
                    case 504://网络错误
                        view.showNoNetworkView();
                        break;
                    default:
                        view.showGetDataErrorView();
                        break;
                }
            }
        });
    }
}
