/*
 * Fetches a user's sales figures through the model and hands the four amounts to the view
 * unchanged. A failure only shows the server message as a toast.
 */
package com.galvivan.presenters.revenue;

import com.galvivan.contracts.IRevenueCenter;

/**
 * @Description:收益中心
 */

public class RevenueCenterPresenter implements IRevenueCenter.Presenter {
    private IRevenueCenter.Model model;
    private IRevenueCenter.View view;

    public RevenueCenterPresenter(IRevenueCenter.View view, IRevenueCenter.Model model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void getSales(long userId) {
        model.getSales(userId, new IRevenueCenter.GetSalesCallback() {
            // No loading state is shown for this request.
            @Override
            public void onLoading() {

            }

            @Override
            public void onSuccess(double totalSales, double monthSales, double daySales, double incSales) {
                view.showSales(totalSales, monthSales, daySales, incSales);
            }

            // respCode is ignored; every failure gets the same treatment.
            @Override
            public void onFailure(int respCode, String respMsg) {
                view.showToast(respMsg);
            }
        });
    }
}
