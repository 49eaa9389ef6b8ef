/*
 * Declares the location contract: loadLocation takes a long id and a Callback that receives four
 * double bounds, a loading signal or an error. View2 shows bounds and offers ready and refresh
 * hooks.
 */
package com.galvivan.contract;

public interface LocationContract {

    interface Callback {
        void showBounds(double templateItem, double totalSize, double size, double firstItem);
        void showLoading();
        void showError(int count, String err);
    }

    interface Model {
        void requestLocation(long addressInfo);
    }

    interface Presenter {
        void loadLocation(long addressInfo, Callback callback);
    }


    interface View2{
        void showLocationBounds(double topItem, double addressInfo, double lastLocation, double itemPosition);
        void onLocationReady();
        void showToast(String msg);
        void onLocationRefresh();
    }

}
