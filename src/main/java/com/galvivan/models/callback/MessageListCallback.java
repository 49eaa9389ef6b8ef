/*
 * Listener for a GroupInfo list: typed messages, a full load, appended items, and clearing of the
 * list.
 */
package com.galvivan.models.callback;

import com.galvivan.entity.GroupInfo;

import java.util.List;

public interface MessageListCallback {
    void showMessage(String message, int type);
    void onListLoaded(List<GroupInfo> list);
    void onListAppended(List<GroupInfo> list);
    void onCleared();
}
