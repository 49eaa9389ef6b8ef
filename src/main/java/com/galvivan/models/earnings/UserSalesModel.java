/*
 * Adapter: the constructor creates a RevenueCenterModel from the context, and loadLocation
 * forwards its userId to getSales. It then maps each of that model's three callbacks (loading,
 * success and failure) onto the LocationContract callback without changing any value.
 */
package com.galvivan.models.earnings;

import android.content.Context;

import com.galvivan.contract.LocationContract;
import com.galvivan.contracts.IRevenueCenter;
import com.galvivan.models.revenue.RevenueCenterModel;

/**
 * Loads the anchor's sales totals (all, month, day, increase) through RevenueCenterModel, passed
 * to showBounds in that order.
 */
public class UserSalesModel implements LocationContract.Presenter {

    private RevenueCenterModel model;

    public UserSalesModel(Context context) {
        this.model = new RevenueCenterModel(context);
    }

    @Override
    public void loadLocation(long userId, final LocationContract.Callback callback) {
        // The request itself and its error codes belong to RevenueCenterModel; this class adds no
        // checks of its own.
        model.getSales(userId, new IRevenueCenter.GetSalesCallback() {
            @Override
            public void onLoading() {
                callback.showLoading();
            }

            @Override
            public void onSuccess(double allSales, double monSales, double daySales, double incSales) {
                callback.showBounds(allSales, monSales, daySales, incSales);
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.showError(code, msg);
            }
        });
    }
}
