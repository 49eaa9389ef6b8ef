/*
 * Declares the contract for a paged buyer list of an album within a start-to-end time range. The
 * Presenter adds a refresh flag that the Model call lacks. The callback's onSuccess passes total,
 * uid, albumId and users in the same order as showBuyerList.
 */
package com.galvivan.contracts;

import com.galvivan.bean.Users;

import java.util.List;

/**
 * @Description: 买家列表接口
 */
public interface IBuyerList {
    interface Model {
        void getBuyerList(long uid, long albumId, long starTime, long endTime, int pageIndex, int orderBy, GetBuyerListCallback callback);
    }

    interface Presenter {
        void getBuyerList(long uid, long albumId, long starTime, long endTime, int pageIndex, int orderBy, boolean refresh);
    }

    interface View extends IBaseView {
        void showBuyerList(int total, long uid, long albumId, List<Users> users);

        /**
         * Redeclared from IBaseView with the parameter named msg; the override adds no new method.
         */
        @Override
        void showToast(String msg);
    }

    interface GetBuyerListCallback {
        void onLoading();

        void onSuccess(int total, long uid, long albumId, List<Users> users);

        void onFailure(int code, String msg);
    }
}
