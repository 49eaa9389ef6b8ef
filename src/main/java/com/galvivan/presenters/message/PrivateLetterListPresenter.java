/*
 * Loads, marks read and deletes radio notices, keeping a local list of FollowedUser entries next
 * to RadioNoticeModel. reload asks the model for the stored page, and results return through
 * onResult because the constructor registers this as the model's LoadCallback. Page 1 replaces the
 * local list and later pages append, while the view receives only the new batch.
 */
package com.galvivan.presenters.message;

import com.galvivan.bean.FollowedUser;
import com.galvivan.models.Message.RadioNoticeModel;
import com.galvivan.presenters.activity.ListStateCallback;
import com.galvivan.presenters.activity.LoadCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理电台通知的加载、清空、删除
 */
public class PrivateLetterListPresenter implements LoadCallback {

    private ListStateCallback view;
    private RadioNoticeModel model;

    private List<FollowedUser> items = new ArrayList<>();

    private int page = 1;

    public PrivateLetterListPresenter(ListStateCallback view) {
        this.view = view;
        model = new RadioNoticeModel(this);
    }

    public int getCurrentPage() {
        return page;
    }

    public List<FollowedUser> getItems() {
        return items;
    }

    public int getUnreadCount() {
        return model.countRadioNotices();
    }

    public void resetPage() {
        page = 1;
    }

    public void reload() {
        model.showRadioPage(page);
    }

    /**
     * 删除一个电台通知
     */
    public void deleteItem(long twitterId, int index) {
        model.deleteRadioNotice(twitterId);
        // The local entry is removed at once without waiting on the model, so index must point
        // into getItems as it stands now.
        items.remove(index);
    }

    /**
     * 更新通知已读
     */
    public void markItemRead(long twitterId, int userStatus, int index) {
        model.updateRadioStatus(twitterId, userStatus);
        // Status 0 is written locally whatever userStatus was sent, so the row shows as read
        // immediately.
        items.get(index).setStatus(0);
    }

    /**
     * 成功拿到电台列表
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onResult(Object data, boolean next) {
        if (page == 1) {
            items.clear();
        }
        items.addAll((List<FollowedUser>) data);
        view.onResult((List<FollowedUser>) data, next);
    }

    @Override
    public void onError(int type) {
    }

    @Override
    public void onFailure(int status, String msg) {
        view.onError(status, msg);
    }

    public void destroy() {
        model.clearRadioNotices();
        model = null;
    }

}
