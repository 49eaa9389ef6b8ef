/*
 * Declares the contract for a user's revenue summary: two totals as doubles, four status amounts
 * as strings and a canWithdraw flag. The callback's onSuccess and the View's showMyRevenue take
 * the same seven values in the same order.
 */
package com.galvivan.contracts;

/**
 * @Description: 我的收益接口
 */
public interface IMyRevenue {
    interface Model {
        void getMyRevenue(long uid, GetMyRevenueCallback callback);
    }

    interface Presenter {
        void getMyRevenue(long uid);
    }

    interface View {
        void showMyRevenue(double totalRevenue, double availableRevenue, String withdrawing, String withdrawn, String pending, String frozen, boolean canWithdraw);

        void showToast(String msg);
    }

    interface GetMyRevenueCallback {
        void onLoading();

        void onSuccess(double totalRevenue, double availableRevenue, String withdrawing, String withdrawn, String pending, String frozen, boolean canWithdraw);

        void onFailure(int code, String msg);
    }
}
