/*
 * Uses the same paging flow for system notices. refreshSystemNotice or loadSystemNotice sets the
 * page, and getDataFromSocket asks SystemNoticeModel for that page. The model's callback clears
 * the cached list on page 1, appends, and passes only the new items to the IMessageNotice view.
 * Deletes go to the model first and then mirror into the cached list.
 */
package com.galvivan.presenters.message;

import com.galvivan.bean.SystemNotice;
import com.galvivan.models.Message.SystemNoticeModel;
import com.galvivan.presenters.interfaces.BaseInterface;
import com.galvivan.presenters.interfaces.IMessageNotice;

import java.util.ArrayList;
import java.util.List;

public class SystemNoticePresenter implements BaseInterface {

    private IMessageNotice impl;
    private SystemNoticeModel mModel;

    private List<SystemNotice> mSystemNoticeList = new ArrayList<>();
    private int page = 1;

    public SystemNoticePresenter(IMessageNotice impl) {
        this.impl = impl;
        mModel = new SystemNoticeModel(this);
    }

    public List<SystemNotice> getmSystemNoticeList() {
        return mSystemNoticeList;
    }

    public int getPageCount() {
        return mModel.getPageCount();
    }

    public void getDataFromSocket() {
        mModel.loadDataFromLocal(page);
    }

    public int getPage() {
        return page;
    }

    public void refreshSystemNotice() {
        this.page = 1;
    }

    public void loadSystemNotice() {
        this.page += 1;
    }

    public void clearSystemNotice(String releaseTime, int position) {
        mModel.deleteSystemNotice(releaseTime);
        // 未指定时间时删除全部
        if (releaseTime == null) {
            mSystemNoticeList.clear();
        } else {
            mSystemNoticeList.remove(position);
        }
    }


    public void updateReadState(long ownerId) {
        mModel.updateReadState(ownerId);
    }

    @Override
    public void successDataFromHttpSocket(Object o, boolean isLoad) {
        // Page 1 means a refresh, so earlier entries are dropped before appending.
        if (page == 1) {
            mSystemNoticeList.clear();
        }
        mSystemNoticeList.addAll((List<SystemNotice>) o);
        impl.successDataFromHttpSocket((List<SystemNotice>) o, isLoad);
    }

    @Override
    public void requestFailure(int errorCode, String msgError) {
        impl.requestFailure(errorCode, msgError);
    }

    public void destroy() {
        // Calls that use mModel must not follow this.
        mModel = null;
    }

}
