/*
 * Groups the contracts for a query that returns FavoriteEntity lists. QueryLoader.query takes a
 * long key and answers through QueryResultCallback. That callback separates a list result, a
 * failure with a code and message, and an empty outcome. QueryView shows the count, the list,
 * progress and an empty state.
 */
package com.galvivan.presenters.activity;

import com.galvivan.entity.AudioItem;
import com.galvivan.entity.FavoriteEntity;
import com.galvivan.contract.BaseCallback;
import com.galvivan.contract.BaseView;
import com.galvivan.contract.Refreshable;

import java.util.ArrayList;

public interface QueryCallbacks {

    interface QueryView extends BaseView {

        void showCount(int count);

        void showList(ArrayList<FavoriteEntity> list);

        void showProgress();
        void hideProgress();
       void showEmpty();

        void resetView();
    }

    interface QueryLoader extends BaseCallback {

        void query(long key, QueryResultCallback callback);
    }

    /**
     * Every setter here takes a long key first, except setCount and reset.
     */
    interface QueryUpdater extends Refreshable {

        void setRange(long key, long index);

        /**
         * Takes the same key and index as setRange, with an AudioItem list added.
         */
        void setRangeItems(long key, long index, ArrayList<AudioItem> items);

        void setLabel(long key, String label);

        void setFlag(long key, boolean flag);

        void setRangeWithNote(long key, long index, String note);
        void setCount(int count);
        void reset();
    }

    interface QueryResultCallback {

        void onSuccess(ArrayList<FavoriteEntity> list);

        void onFailure(int errorCode, String msg);

        void onEmpty();
    }
}
