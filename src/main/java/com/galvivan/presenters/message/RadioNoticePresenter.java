/*
 * Pages through radio notices loaded by RadioNoticeModel, which reports back to this presenter as
 * its BaseInterface. Callers set the page with refreshNotice or loadNotice and then call
 * getDataFromSocket. The callback clears the cached list on page 1 and appends, but hands the view
 * only the newly loaded items. Deletes and status updates change both the model and the cached
 * list at the given position, which must be a valid index into it.
 */
package com.galvivan.presenters.message;

import com.galvivan.bean.RadioNotice;
import com.galvivan.models.Message.RadioNoticeModel;
import com.galvivan.presenters.interfaces.BaseInterface;
import com.galvivan.presenters.interfaces.RadioNoticeInterface;

import java.util.ArrayList;
import java.util.List;

public class RadioNoticePresenter implements BaseInterface {

    private RadioNoticeInterface impl;
    /**
     * Starts at 1; loadNotice only increments it, so callers pair it with getDataFromSocket to
     * fetch the next page.
     */
    private int page = 1;

    private RadioNoticeModel mModel;
    private List<RadioNotice> mRadioNoticeList = new ArrayList<>();

    public RadioNoticePresenter(RadioNoticeInterface impl) {
        this.impl = impl;
        mModel = new RadioNoticeModel(this);
    }

    public int getPage() {
        return page;
    }

    public List<RadioNotice> getmRadioNoticeList() {
        return mRadioNoticeList;
    }

    public int getPageCount() {
        return mModel.getPageCount();
    }

    public void refreshNotice() {
        this.page = 1;
    }

    public void loadNotice() {
        this.page += 1;
    }

    public void getDataFromSocket() {
        mModel.loadDataFromLocal(page);
    }

    public void clearNotice(long fromId, int position) {
        mModel.deleteRadioNotice(fromId);
        mRadioNoticeList.remove(position);
    }


    public void clearNotice(String releaseTime, int position) {
        mModel.deleteRadioNotice(releaseTime);
        mRadioNoticeList.remove(position);
    }

    @Override
    public void successDataFromHttpSocket(Object o, boolean isLoad) {
        if (page == 1) {
            mRadioNoticeList.clear();
        }
        mRadioNoticeList.addAll((List<RadioNotice>) o);
        impl.successDataFromHttpSocket((List<RadioNotice>) o, isLoad);
    }

    @Override
    public void requestFailure(int errorCode, String msgError) {
        impl.requestFailure(errorCode, msgError);
    }

    public void destory() {
        mModel.release();
        mModel = null;
    }

    public void updateStatus(long fromId, int status, int position) {
        mModel.updateStatus(fromId, status);
        // Only the in-memory entry's unread count is zeroed here, whatever status is passed.
        mRadioNoticeList.get(position).setUnreadCount(0);
    }

}
