/*
 * Loads one page of a user's sold audio items for a time type through the model. An empty first
 * page shows a no-data view, and any other page goes to the view together with the total paid
 * amount. A failure shows a toast, then a no-network view for code 504 or a generic error view for
 * any other code.
 */
package com.galvivan.presenters.revenue;

import com.galvivan.bean.Audio;
import com.galvivan.contracts.ISalesVoice;

import java.util.List;

/**
 * @Description:销售声音列表
 */

public class SalesVoicePresenter implements ISalesVoice.Presenter {
    private ISalesVoice.Model model;
    private ISalesVoice.View view;

    public SalesVoicePresenter(ISalesVoice.View view, ISalesVoice.Model model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void getSalesVoiceList(long userId, long timeType, int page, int pageSize, boolean showLoading) {
        // When showLoading is false, no loading view appears before the request.
        if (showLoading) {
            view.showLoadingView();
        }
        model.getSalesVoiceList(userId, timeType, page, pageSize, new ISalesVoice.GetSalesVoiceCallback() {
            // The loading view is handled before the call, so this callback does nothing.
            @Override
            public void onLoading() {

            }

            @Override
            public void onSuccess(int page, long totalCount, long pageCount, long totalPay, List<Audio> audioList) {
                // Only an empty first page counts as no data; an empty page 2 or later still
                // reaches showVoiceList.
                if (page == 1 && audioList.isEmpty()) {
                    view.showNoDataView();
                } else {
                    view.showVoiceList(page, totalCount, pageCount, totalPay, audioList);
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
