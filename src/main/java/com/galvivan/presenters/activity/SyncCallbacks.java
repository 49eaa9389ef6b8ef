/*
 * Groups the contracts for a windowed AudioItem list. SyncLoader's load and reload share one
 * signature: a long key and index, two ints, and a SyncResultCallback. That callback separates a
 * plain list, a failure with a code and message, a synced result carrying a mode, start and end
 * values and the items, and an empty outcome. SyncView.showItemsWithMode takes a matching mode,
 * two longs and a list.
 */
package com.galvivan.presenters.activity;

import com.galvivan.entity.AudioItem;
import com.galvivan.contract.BaseCallback;
import com.galvivan.contract.BaseView;
import com.galvivan.contract.Refreshable;

import java.util.ArrayList;

public interface SyncCallbacks {

    interface SyncView extends BaseView {

        void showItems(ArrayList<AudioItem> items);

        void showItemsWithMode(int mode, long timestamp, long result, ArrayList<AudioItem> items);

        void showMode(int mode);

        void showCount(int count);

        void showProgress();

       void hideProgress();
    }

    interface SyncLoader extends BaseCallback {

        void load(long key, long index, int size, int count, SyncResultCallback callback);

        void reload(long key, long index, int size, int count, SyncResultCallback callback);
    }

    interface SyncUpdater extends Refreshable {

        void setMode(int flag);

        void setWindow(long key, long value, int page, int pageSize);

        /**
         * Takes the same arguments as setWindow, plus a trailing boolean.
         */
        void setWindowForced(long key, long value, int page, int pageSize, boolean force);

        void setRange(long key, long index, long total, int type);
    }

    interface SyncResultCallback {

        void onItems(ArrayList<AudioItem> list);

        void onFailure(int errorCode, String msg);

        void onSynced(int mode, long start, long end, ArrayList<AudioItem> items);

        void onEmpty();
    }
}
