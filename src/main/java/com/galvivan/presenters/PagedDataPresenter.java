/*
 * Loads one page of groups for a user and a message category, ten per page, through GroupListModel
 * into the caller's callback.
 */
package com.galvivan.presenters;

import android.content.Context;

import com.galvivan.models.group.GroupListModel;
import com.galvivan.models.callback.MessageListCallback;

public class PagedDataPresenter {
    private GroupListModel model;


    public PagedDataPresenter(Context context) {
        model = new GroupListModel(context);
    }


    public void loadPage(long userId, int messageCategory, int page, MessageListCallback callback) {
        model.loadGroupsByType(userId, messageCategory, 10, false, page, callback);
    }
}
