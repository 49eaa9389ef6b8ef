/*
 * Groups the contracts for a map-backed screen that also works with Album entries and an Android
 * Adapter. MapLoader delivers a String-keyed map through MapCallback, either plainly or with a key
 * and a showLoading flag. MapLoader and MapUpdater both declare bind for an Adapter. MapUpdater
 * can also update or remove a single Album, reset, and detach.
 */
package com.galvivan.presenters.activity;

import com.galvivan.entity.Album;
import android.widget.Adapter;
import com.galvivan.contract.BaseCallback;
import com.galvivan.contract.BaseView;
import com.galvivan.contract.LoadView;
import com.galvivan.contract.Refreshable;

import java.util.Map;

public interface MapCallbacks {

    interface MapView extends BaseView {

        void show(Map<String, Object> data);
    }

    interface MapLoader extends BaseCallback {

        void load(MapCallback callback);

        void loadWithFlag(String key, boolean showLoading, MapCallback callback);
        void bind(Adapter adapter);
    }

    interface MapUpdater extends Refreshable {

        void updateWithFlags(String mode, boolean lastRead, boolean excludeLast);

        void update(Album album);
        void reset();
        void remove(Album album);

        void bind(Adapter adapter);

        void detach();
    }

    /**
     * Extends LoadView, so a receiver implements that interface's members as well as onMap.
     */
    interface MapCallback extends LoadView {

        void onMap(Map<String, Object> map);
    }
}
