/*
 * Declares the note contract around WithdrawRecord lists: loadNotes takes a Callback that receives
 * loading, an error, or a total with two long values and the list, which View2 renders.
 */
package com.galvivan.contract;

import com.galvivan.bean.WithdrawRecord;

import java.util.List;

public interface NoteContract {

    interface View2 extends BaseView {
        void showNoteList(int total, long classes, long size, List<WithdrawRecord> feeds);
        @Override
        void showToast(String content);
    }

    interface Model {
        void requestNotes(long page, int size, int classes, boolean sort);
    }

    interface Callback {
        void showLoading();
        void showError(int code, String err);
        void showNotes(int total, long size, long classes, List<WithdrawRecord> feeds);
    }

    interface Presenter {
        void loadNotes(long page, int size, int classes, Callback callback);
    }



}
