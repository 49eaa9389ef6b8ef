/*
 * Fetches a user's revenue summary through the model and passes every field of a successful result
 * to the view unchanged. A failure only shows the server message as a toast.
 */
package com.galvivan.presenters.revenue;

import com.galvivan.contracts.IMyRevenue;

/**
 * @Description:我的收益
 */

public class MyRevenuePresenter implements IMyRevenue.Presenter {
    private IMyRevenue.Model model;
    private IMyRevenue.View view;

    public MyRevenuePresenter(IMyRevenue.View view, IMyRevenue.Model model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void getMyRevenue(long userId) {
        model.getMyRevenue(userId, new IMyRevenue.GetMyRevenueCallback() {
            // This request shows no loading state, so the callback does nothing.
            @Override
            public void onLoading() {

            }

            @Override
            public void onSuccess(double allIncome, double balance, String realName, String account, String idNum, String phoneNum, boolean isFirstSet) {
                view.showMyRevenue(allIncome, balance, realName, account, idNum, phoneNum, isFirstSet);
            }

            // The view state is not changed on failure; the response code is not used.
            @Override
            public void onFailure(int respCode, String respMsg) {
                view.showToast(respMsg);
            }
        });
    }
}
