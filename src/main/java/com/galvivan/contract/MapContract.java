/*
 * Declares the map contract: loadLocation takes a long id and a Callback whose showLocation gets
 * two doubles, four Strings and a load-more flag. View2's showMapLocation has the same
 * seven-argument shape.
 */
package com.galvivan.contract;

public interface MapContract {

    interface Callback {
        void showLocation(double likeSize, double listSize, String dataBean, String positionSize, String itemsBean, String dataSize, boolean isLoadMore);
        void showLoading();
        void showError(int count, String err);
    }

    interface Model {
        void requestLocation(long locationId);
    }

    interface Presenter {
        void loadLocation(long locationId, Callback callback);
    }


    interface View2{
        void showMapLocation(double enjoyRate, double itemsBean, String positionSize, String dataBean, String itemsBean1, String dataSize, boolean isLoadMore);
        void onMapReady();
        void showToast(String msg);
        void onMapRefresh();
    }

}
