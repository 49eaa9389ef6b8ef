/*
 * Declares the class-list contract: loadClasses takes a Callback that receives either a List of
 * Album with an int or an error. View2 can show a plain list, a page with a total, or an empty
 * state.
 */
package com.galvivan.contract;

import com.galvivan.entity.Album;

import java.util.List;

public interface ClassContract {

    interface Callback {
        void showError(int count, String err);
        void showClasses(List<Album> classes, int i);
    }

    /**
     * Refreshable adds refresh() to every Model.
     */
    interface Model extends Refreshable {

        void requestClassById(long userId, long courseId, long groupId);
        void requestClasses(long courseId, int id, int mode);
    }

    /**
     * onStart() comes from BaseCallback.
     */
    interface Presenter extends BaseCallback {
        void loadClasses(long courseId, int id, int mode, Callback callback);
    }


    interface View2 extends BaseView {
        void showClassList(List<Album> classes);
        void showClassPage(List<Album> classes, int total);
        void onClassEmpty();
    }

}
