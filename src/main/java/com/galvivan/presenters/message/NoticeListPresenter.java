/*
 * Pages through notices. resetPage and nextPage move the page counter, loadItems asks
 * MessageSyncHelper for that page, and the helper answers through the LoadCallback methods here
 * because the constructor passes this. onResult builds the kept list, emptied when page is 1, but
 * hands the view only the new batch, while getItems exposes the full list.
 */
package com.galvivan.presenters.message;

import com.galvivan.entity.NoticeItem;
import com.galvivan.models.Message.MessageSyncHelper;
import com.galvivan.presenters.activity.ListFetchCallback;
import com.galvivan.presenters.activity.LoadCallback;

import java.util.ArrayList;
import java.util.List;

public class NoticeListPresenter implements LoadCallback {

    private List<NoticeItem> items = new ArrayList<>();
    private ListFetchCallback view;
    private MessageSyncHelper model;
    private int page = 1;

    public NoticeListPresenter(ListFetchCallback view) {
        this.view = view;
        model = new MessageSyncHelper(this);
    }

    /**
     * 返回消息列表
     */
    public List<NoticeItem> getItems() {
        return items;
    }

    /**
     * 拿到未读数量
     */
    public int getUnreadCount() {
        return model.countUnread();
    }

    /**
     * 加载当前页的数据
     */
    public void loadItems(boolean next) {
        model.reloadMessages(page, next);
    }

    public int getPage() {
        return page;
    }

    public void resetPage() {
        page = 1;
    }

    public void nextPage() {
        page++;
    }

    /**
     * 删除一个通知，twitterId为null时清空通知
     */
    public void removeItem(String twitterId, int index) {
        // The model call runs for both cases. Then a null twitterId empties the local list,
        // otherwise only the entry at index goes, so index must match the list getItems returns.
        model.removeNoticesOfUser(twitterId);
        if (twitterId == null)
            items.clear();
        else
            items.remove(index);
    }

    /**
     * 更新通知已读
     */
    public void markRead(NoticeItem item, long currentTime) {
        model.dealGroupApply(item, currentTime);
    }

    public void deleteNotice(long noticeId) {
        model.deleteRemoteNotices(noticeId);
    }

    @Override
    public void onResult(Object data, boolean next) {
        if (page == 1) {
            items.clear();
        }
        items.addAll((List<NoticeItem>) data);
        view.onSuccess((List<NoticeItem>) data, next);
    }

    @Override
    public void onError(int type) {
        view.onFailure(type);
    }

    @Override
    public void onFailure(int status, String msg) {
        view.onFailureMessage(status, msg);
    }

    public void destroy() {
        // loadItems, removeItem, markRead, deleteNotice and getUnreadCount all dereference model,
        // so none of them may run after destroy.
        model = null;
    }

}
