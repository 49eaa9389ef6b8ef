/*
 * Passes notice actions from a screen to a MineNoticeModel built from the Context given at
 * construction; each method is one model call and the presenter keeps no list. The pairs do not
 * share names: addNotice calls deleteNotice, readNotice calls deleteNoticeById, updateNotice calls
 * removeNotice, removeNotice calls removeNoticeById, and clearNotices calls unregister.
 */
package com.galvivan.presenters.message;

import android.content.Context;

import com.galvivan.entity.ContactItem;
import com.galvivan.models.Message.MineNoticeModel;
import com.galvivan.models.Message.callback.ListCallback;
import com.galvivan.presenters.message.callback.ContactListCallback;

import java.util.List;

public class MineNoticePresenter {
    private Context context;
    private MineNoticeModel model;

    public MineNoticePresenter(Context ctx) {
        this.context = ctx;
        model = new MineNoticeModel(context);
    }

    public void loadNotices(long ctime, final ContactListCallback callback) {
        // Each call gives the model a fresh ListCallback that passes every loaded list straight to
        // the given callback.
        model.setListener(new ListCallback() {
            @Override
            public void onLoaded(List<ContactItem> items) {
                callback.showContacts(items);
            }
        });
    }

    public void addNotice(ContactItem notice) {
        model.deleteNotice(notice);
    }

    public void readNotice(long noticeId) {
        model.deleteNoticeById(noticeId);
    }

    public void updateNotice(ContactItem notice) {
        model.removeNotice(notice);
    }

    public void removeNotice(long userKey) {
        model.removeNoticeById(userKey);
    }

    public void clearNotices() {
        model.unregister();
    }
}
