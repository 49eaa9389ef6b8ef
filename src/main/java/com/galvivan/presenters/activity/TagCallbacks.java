/*
 * Groups the contracts for editing a set of String tags. TagLoader fills a TagListCallback, which
 * extends LoadView and takes a List. TagSelector instead returns an ArrayList through
 * TagResultCallback, which also has finish. TagUpdater holds the add, remove, clear, commit, save
 * and reset operations.
 */
package com.galvivan.presenters.activity;

import com.galvivan.contract.BaseCallback;
import com.galvivan.contract.BaseView;
import com.galvivan.contract.LoadView;
import com.galvivan.contract.Refreshable;

import java.util.ArrayList;
import java.util.List;

public interface TagCallbacks {

    interface TagView extends BaseView {

        void showTags(ArrayList<String> tags);

        void showTagList(List<String> tags);

        void showProgress();

        void hideProgress();

        void showEmpty();
    }

    interface TagLoader extends BaseCallback {

        void load(TagListCallback callback);
    }

    interface TagUpdater extends Refreshable {

        void add(String tag);

        void remove(String tag);

        void clearAll();

        void commit();

        void save();
        void reset();
    }

    /**
     * Inherits every TagUpdater and Refreshable operation, and adds only detach.
     */
    interface TagsManager extends TagUpdater {

        void detach();
    }

    interface TagSelector {

        void select(String tag);

        void deselect(String tag);

        void clear();

        void loadTags(TagResultCallback callback);
    }

    interface TagResultCallback {

        void onTags(ArrayList<String> tags);

        void finish();
    }

    interface TagListCallback extends LoadView {

        void onTags(List<String> tags);
    }
}
