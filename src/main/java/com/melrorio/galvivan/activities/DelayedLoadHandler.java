/*
 * Applies, on the main thread, what the letter list's background threads post: a finished load, a
 * failed load, a finished delete and a failed delete. Loaded letters arrive through secondaryList
 * rather than in the message, and are moved into letterList, the list behind letterAdapter.
 */
package com.melrorio.galvivan.activities;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.galvivan.bean.PrivateLetter;
import com.galvivan.library.util.ToastUtil;

import java.util.Iterator;

/**
 * Results of the letter threads: LOADED moves secondaryList into the list (or shows the no-data
 * view when there is none), LOAD_FAILED shows the network error, DELETED drops the letter whose
 * index id is in arg1, DELETE_FAILED only ends the wait.
 */
class DelayedLoadHandler extends Handler {
    /**
     * What codes; DeleteLetterThread builds its message as DELETE_FAILED and changes it to DELETED
     * only on success.
     */
    static final int LOADED = 200;
    static final int LOAD_FAILED = 201;
    static final int DELETED = 202;
    static final int DELETE_FAILED = 203;
    private final PrivateLetterListActivity activity;

    DelayedLoadHandler(PrivateLetterListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case LOADED:
            // Replaces rather than appends, so only the latest load shows; secondaryList is
            // emptied so the next load starts from nothing.
            activity.letterList.clear();
            activity.letterList.addAll(activity.secondaryList);
            activity.secondaryList.clear();
            if (activity.letterList.isEmpty()) {
                activity.showNoData();
                break;
            }
            // Empties and hides the state container, so only the list is visible.
            activity.letterContainer.removeAllViews();
            activity.letterContainer.setVisibility(View.GONE);
            activity.letterListView.setVisibility(View.VISIBLE);
            activity.letterAdapter.notifyDataSetChanged();
            break;
        case LOAD_FAILED:
            activity.showNetworkError();
            break;
        case DELETED:
            activity.waitDialog.dismiss();
            // Goes through the iterator so letters can be removed during the walk; every letter
            // whose index id equals arg1 is dropped, e.g. arg1 7 removes both letters with id 7 if
            // two are present.
            Iterator<PrivateLetter> it = activity.letterList.iterator();
            while (it.hasNext()) {
                if (it.next().getIndexId() == msg.arg1) {
                    it.remove();
                }
            }
            activity.letterAdapter.notifyDataSetChanged();
            // Deleting the last letter switches to the no-data view.
            if (activity.letterList.isEmpty()) {
                activity.showNoData();
            }
            break;
        case DELETE_FAILED:
            activity.waitDialog.dismiss();
            // obj holds the server's error text; it stays null when the request threw, and then no
            // toast shows.
            if (msg.obj != null) {
                ToastUtil.show(activity, (String) msg.obj);
            }
            break;
        default:
            break;
        }
    }
}
