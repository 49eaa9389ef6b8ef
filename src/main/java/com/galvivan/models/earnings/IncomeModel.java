package com.galvivan.models.earnings;

import android.content.Context;

import com.galvivan.contract.MapContract;
import com.galvivan.contracts.IMyRevenue;
import com.galvivan.models.revenue.MyRevenueModel;

/**
 * Loads the user's income through MyRevenueModel: total, balance, real name, account, id number,
 * phone and the first-set flag, passed to showLocation in that order.
 */
public class IncomeModel implements MapContract.Presenter {

    private MyRevenueModel model;

    public IncomeModel(Context context) {
        this.model = new MyRevenueModel(context);
    }

    @Override
    public void loadLocation(long userId, final MapContract.Callback callback) {
        model.getMyRevenue(userId, new IMyRevenue.GetMyRevenueCallback() {
            @Override
            public void onLoading() {
                callback.showLoading();
            }

            @Override
            public void onSuccess(double allIncome, double balance, String realName, String account, String idNum, String phoneNum, boolean isFirstSet) {
                callback.showLocation(allIncome, balance, realName, account, idNum, phoneNum, isFirstSet);
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.showError(code, msg);
            }
        });
    }
}
