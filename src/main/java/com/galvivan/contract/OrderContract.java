/*
 * Declares the order contract around LiveInfo and UserInfo. The Model requests items, orders by
 * id, user or code, details, counts, payment, cancellation and entry. The Presenter exposes a
 * subset, with pay, cancel and three of the loads taking a Callback; results arrive as a single
 * LiveInfo, an order with id and mode, or an error.
 */
package com.galvivan.contract;

import com.galvivan.entity.LiveInfo;
import com.galvivan.entity.UserInfo;

public interface OrderContract {

    interface Callback {
        void showOrderItem(LiveInfo localWeiboObj);
        void showOrder(long blogId, int mode, LiveInfo feedObjs);
        /**
         * Carries a third int id beyond the code and message used by most contracts' showError.
         */
        void showError(int count, String err, int id);
    }

    interface Model {
        void requestOrderItem(long groupId, UserInfo groupItems);
        /**
         * Same as requestOrderItem with an extra String.
         */
        void requestOrderItemNamed(long groupId, UserInfo groupItems, String content);
        void requestOrder(long orderId, long liveInfo);
        void requestOrderByUser(long userId, long groupId, String sort, long subjectObjs, boolean id);
        void requestOrderByCode(long groupId, long orderId, long subjectObjs, String prop, long iPropVip);
        void requestOrderDetail(long groupId, long orderId, long subjectObjs, long iPropVip);
        void requestOrderCount(long page, long groupId, long iPropVip);
        void requestOrderPay(long groupId, long orderId, long prop);
        void requestOrderCancel(long groupId, long orderId, long prop);

        /**
         * Takes a UserInfo object directly instead of numeric ids.
         */
        void requestOrderEntry(UserInfo user);
    }

    interface Presenter {
        void loadOrderItem(long subjectId, long groupItems, long isLike, Callback callback);
        /**
         * This method and loadOrderDetail take no Callback, unlike the other Presenter methods.
         */
        void loadOrder(long userId, long subjectObjs);
        void loadOrderByCode(long groupId, long orderId, long localWeiboObjs, String prop, long iPropVip, Callback callback);
        void loadOrderByUser(long userId, long groupId, String sort, long feedObjs, Callback callback);
        void loadOrderDetail(long groupId, long orderId, long prop, long feedObjs);
        void payOrder(long groupId, long orderId, long prop, Callback callback);
        void cancelOrder(long groupId, long orderId, long prop, Callback callback);
    }

    /**
     * View2 does not extend BaseView and declares no toast or loading methods.
     */
    interface View2 {
        void showOrderStatus(long likeItemList, LiveInfo zanItems, boolean zanItemList);
        void showOrderDetail(LiveInfo mBoardItem);
        void showOrderTotal(int hasMore);
        void showOrderCount(int total);
        void showOrderSummary(LiveInfo localWeiboObj);
        void showOrderPage(int page, int count);
        void showOrderEntry(UserInfo result);
    }

}
