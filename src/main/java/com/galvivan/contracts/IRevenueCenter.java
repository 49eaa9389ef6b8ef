/*
 * Declares the contract for the revenue-center figures: today's, this month's and total sales plus
 * a balance, all doubles. They pass in the same order from the callback's onSuccess to the View's
 * showSales.
 */
package com.galvivan.contracts;

/**
 * @Description: 收益中心接口
 */
public interface IRevenueCenter {
    interface Model {
        void getSales(long uid, GetSalesCallback callback);
    }

    interface Presenter {
        void getSales(long uid);
    }

    interface View {
        void showSales(double todaySales, double monthSales, double totalSales, double balance);

        void showToast(String msg);
    }

    interface GetSalesCallback {
        void onLoading();

        void onSuccess(double todaySales, double monthSales, double totalSales, double balance);

        void onFailure(int code, String msg);
    }
}
