/*
 * Holds a growing list of friend requests and relays agree actions on one of them to
 * FriendIsAgreeModel, which calls back into this presenter as its BaseInterface. getDataFromSocket
 * records the page and asks the model for local data. The callback clears the list on page 1,
 * appends the new items and passes the whole list to the view, so requestType's index must match
 * that list.
 */
package com.galvivan.presenters.message;

import com.galvivan.bean.FriendRequest;
import com.galvivan.models.Message.FriendIsAgreeModel;
import com.galvivan.presenters.interfaces.BaseInterface;
import com.galvivan.presenters.message.interfaces.IFriendIsAgreeInterface;

import java.util.ArrayList;
import java.util.List;

public class FriendIsAgreePresenter implements BaseInterface {

    /**
     * Page last requested; successDataFromHttpSocket reads it to decide whether to clear before
     * appending.
     */
    private int page = 1;
    private FriendIsAgreeModel mModel;
    private IFriendIsAgreeInterface impl;

    private List<FriendRequest> mFriendRequestList = new ArrayList<>();

    public FriendIsAgreePresenter(IFriendIsAgreeInterface impl) {
        this.impl = impl;
        mModel = new FriendIsAgreeModel(this);
    }

    public int getPageCount() {
        return mModel.getPageCount();
    }

    public void getDataFromSocket(int items) {
        this.page = items;
        mModel.loadDataFromLocal(page);
    }

    /**
     * @param items    条目
     * @param is_agree 请求类型，为3且状态为0或2时改为2
     **/
    public void requestType(int items, int is_agree) {
        // Example: is_agree 3 on an entry with status 0 or 2 is sent as 2, while status 1 keeps 3.
        if (is_agree == 3) {
            if (mFriendRequestList.get(items).getStatus() == 2 || mFriendRequestList.get(items).getStatus() == 0) {
                is_agree = 2;
            }
        }
        mModel.requestIsAgree(mFriendRequestList.get(items), is_agree, "");
    }

    public void setsuccessDataFromOnLine(List<FriendRequest> ds) {
        // Appends without clearing, unlike the page-1 reset in the callback.
        mFriendRequestList.addAll(ds);
    }

    @Override
    public void successDataFromHttpSocket(Object str, boolean isLoad) {
        if (page == 1) {
            mFriendRequestList.clear();
        }
        mFriendRequestList.addAll((List<FriendRequest>) str);
        impl.successDataFromHttpSocket(mFriendRequestList, isLoad);
    }

    @Override
    public void requestFailure(int errorCode, String msgError) {
        impl.requestFailure(errorCode, msgError);
    }

    public void destory() {
        mModel.release();
        mModel = null;
    }
}
