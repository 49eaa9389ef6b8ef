/*
 * Pages through friend requests. setPage stores the page and asks FriendRequestModel to load it;
 * the model was built with this as its LoadCallback. onResult adds the batch to a kept list,
 * emptied first when page is 1, and shows the whole list. setItemState picks an entry of that list
 * by index, so a result must have filled it first.
 */
package com.galvivan.presenters.message;

import com.galvivan.entity.MessageItem;
import com.galvivan.models.Message.FriendRequestModel;
import com.galvivan.presenters.activity.LoadCallback;
import com.galvivan.presenters.message.callback.MessageListCallback;

import java.util.ArrayList;
import java.util.List;

public class MessagePresenter implements LoadCallback {
    private MessageListCallback view;
    private List<MessageItem> items = new ArrayList<>();
    private FriendRequestModel model;
    private int page = 1;

    public MessagePresenter(MessageListCallback view) {
        this.view = view;
        model = new FriendRequestModel(this);
    }

    /**
     * 获取未读数量
     */
    public int getUnreadCount() {
        return model.countRequests();
    }

    /**
     * 设置当前页码，并获取数据
     */
    public void setPage(int page) {
        this.page = page;
        model.loadFriendRequests(page);
    }

    /**
     * 处理一条请求
     */
    public void setItemState(int i, int state) {
        // Action 3 becomes 2 when the entry's relation is 0 or 2. For example, state 3 with
        // relation 2L sends 2, while with relation 1L it stays 3.
        if (state == 3 &&
                (items.get(i).getRelation() == 2L ||
                        items.get(i).getRelation() == 0L)) {
            state = 2;
        }
        model.sendFriendAction(items.get(i), state, "");
    }

    @Override
    public void onResult(Object data, boolean next) {
        if (page == 1) {
            items.clear();
        }
        items.addAll((List<MessageItem>) data);
        view.showMessages(items, next);
    }

    @Override
    public void onError(int type) {
    }

    @Override
    public void onFailure(int status, String msg) {
        view.showError(status, msg);
    }

    public void destroy() {
        model.clearRequests();
        model = null;
    }
}
