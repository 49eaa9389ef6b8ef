/*
 * Groups the contracts for paged Album records. RecordLoader.load takes a key, a mode and an int
 * offset, and reports through RecordCallback. RecordCallback.onRecords carries an index, a long
 * offset, a limit and an Album list, which is the same shape RecordView.showRecords accepts.
 */
package com.galvivan.presenters.activity;

import com.galvivan.entity.Album;
import com.galvivan.contract.BaseCallback;
import com.galvivan.contract.BaseView;
import com.galvivan.contract.Refreshable;

import java.util.ArrayList;

public interface RecordCallbacks {

    interface RecordView extends BaseView {

        void showRecords(int index, long offset, long limit, ArrayList<Album> items);
    }

    interface RecordLoader extends BaseCallback {

        void load(long key, int mode, int offset, RecordCallback callback);
    }

    interface RecordUpdater extends Refreshable {

        void update(long key, int mode, int type, boolean append);
    }

    /**
     * Besides its records and failure paths, this callback declares a no-argument finish.
     */
    interface RecordCallback {

        void onRecords(int index, long offset, long limit, ArrayList<Album> items);

        void onFailure(int errorCode, String msg);

        void finish();
    }
}
