/*
 * Groups the contracts around a paged list of Applicant entries. ItemStateLoader.load takes a long
 * key, a page and a size, and reports back through ItemListCallback. That callback separates item
 * results, failures and an empty outcome. ItemStateView covers display and progress, while
 * ItemStateUpdater sets the mode and window and updates or removes single applicants.
 */
package com.galvivan.presenters.activity;

import com.galvivan.entity.Applicant;
import com.galvivan.contract.BaseCallback;
import com.galvivan.contract.BaseView;
import com.galvivan.contract.Refreshable;

import java.util.ArrayList;

public interface ItemStateCallbacks {

    interface ItemStateLoader extends BaseCallback {

        void select(int index);

        void load(long key, int page, int size, ItemListCallback callback);

        void attach(Closer closer);

        void add(Applicant applicant);
    }

    interface ItemStateView extends BaseView {

        void showItems(int count, int total, ArrayList<Applicant> items);

        void showItem(Applicant item);

        void showProgress();

        void showEmpty();

        void hideProgress();
    }

    interface ItemStateUpdater extends Refreshable {

        void setMode(int flag);

        void setWindow(long key, int page, int size, boolean force);

        void update(Applicant applicant);

        void remove(Applicant applicant);
    }

    /**
     * Declares one no-argument close method; in these contracts it is used only as the parameter
     * of ItemStateLoader.attach.
     */
    interface Closer {
        void close();
    }

    interface ItemListCallback {

        void onItems(int type, int page, int size, ArrayList<Applicant> items);

        void onFailure(int code, String msg);

        void onEmpty();
    }
}
