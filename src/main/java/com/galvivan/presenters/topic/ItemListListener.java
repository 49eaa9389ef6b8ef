/*
 * Listener with the same two calls as ItemListCallback: a page of notices with a state, or an
 * error type.
 */
package com.galvivan.presenters.topic;

import com.galvivan.entity.Notice;

import java.util.List;

public interface ItemListListener {

    void onLoaded(List<Notice> notices, int page, long state);

    void onError(int type);
}
