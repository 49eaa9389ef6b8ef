/*
 * Groups the contracts for a page whose data arrives as a map of String keys to Object values.
 * MapPageLoader has two entry points: one takes a Refresher, and the other takes a key, a
 * showLoading flag and a MapResultCallback that receives the map. MapPageView shows the map and
 * progress, and MapPageUpdater changes flags and detaches.
 */
package com.galvivan.presenters.activity;

import com.galvivan.contract.BaseCallback;
import com.galvivan.contract.BaseView;
import com.galvivan.contract.LoadView;
import com.galvivan.contract.Refreshable;

import java.util.Map;

public interface MapActions {
    /**
     * Nested one-method refresh handle, used here only as the argument of MapPageLoader.load.
     */
    interface Refresher {
        void refresh();
    }

    interface MapPageView extends BaseView {

        void showMap(Map<String, Object> data);
        void showProgress();
    }

    interface MapPageLoader extends BaseCallback {

        void load(Refresher refresher);

        void loadWithFlag(String key, boolean showLoading, MapResultCallback callback);
    }


    interface MapPageUpdater extends Refreshable {
        void updateFlags(String mode, boolean lastRead, boolean excludeLast);

        void detach();
    }

    interface MapResultCallback extends LoadView {
        void onMap(Map<String, Object> map);
    }
}
