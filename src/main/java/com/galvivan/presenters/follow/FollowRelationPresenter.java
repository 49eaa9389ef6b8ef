/*
 * Implements OrderContract.Model by turning each request into a call on one of four collaborators
 * and routing selected callback results to the View2. The order calls go to the
 * OrderContract.Presenter named model, user info comes from the ItemLoader named messageModel,
 * friend requests go to FriendManager, and follows go to FollowModel. Each asynchronous call gets
 * its own anonymous callback, so results from different requests share no state. Only the methods
 * whose callbacks call the view produce visible output. requestOrder and requestOrderDetail pass
 * no callback, so this class forwards nothing from them.
 */
package com.galvivan.presenters.follow;

import com.galvivan.entity.LiveInfo;
import com.galvivan.entity.UserInfo;
import com.galvivan.contract.OrderContract;
import com.galvivan.models.FollowModel;
import com.galvivan.models.FriendManager;
import com.galvivan.presenters.activity.ItemContracts;

public class FollowRelationPresenter implements OrderContract.Model {
    private OrderContract.View2 view;
    private OrderContract.Presenter model;
    private ItemContracts.ItemLoader messageModel;
    private FriendManager chatModel;
    private FollowModel followModel;

    public FollowRelationPresenter(OrderContract.View2 view, OrderContract.Presenter model, ItemContracts.ItemLoader messageModel,
                                   FriendManager chatModel, FollowModel followModel) {
        this.view = view;
        this.model = model;
        this.messageModel = messageModel;
        this.chatModel = chatModel;
        this.followModel = followModel;
    }

    @Override
    public void requestOrderCount(long userId, long sellerId, long courseId) {
        // A successful load shows the order item as a detail. An error passes only its type and
        // orderId to showOrderPage and drops the message.
        model.loadOrderItem(userId, sellerId, courseId, new OrderContract.Callback() {
            @Override
            public void showOrder(long sellerId, int courseId, LiveInfo orderInfo) {

            }

            @Override
            public void showOrderItem(LiveInfo orderItem) {
                view.showOrderDetail(orderItem);
            }

            @Override
            public void showError(int type, String msg, int orderId) {
                view.showOrderPage(type, orderId);
            }
        });
    }

    @Override
    public void requestOrderCancel(long userId, long sellerId, long orderId) {
        // After a cancel, the returned item goes to showOrderSummary rather than showOrderDetail.
        // Errors take the same showOrderPage path as requestOrderCount.
        model.cancelOrder(userId, sellerId, orderId, new OrderContract.Callback() {
            @Override
            public void showOrder(long sellerId, int courseId, LiveInfo orderInfo) {

            }

            @Override
            public void showOrderItem(LiveInfo orderItem) {
                view.showOrderSummary(orderItem);
            }

            @Override
            public void showError(int type, String msg, int orderId) {
                view.showOrderPage(type, orderId);
            }
        });
    }

    @Override
    public void requestOrderEntry(UserInfo userInfo) {
        // Loads user info through messageModel. Only onSuccess reaches the view, which passes the
        // loaded UserInfo to showOrderEntry.
        messageModel.load(userInfo, new ItemContracts.ItemActionCallback() {
            @Override
            public void finish() {

            }

            @Override
            public void onSuccess(UserInfo item) {
                view.showOrderEntry(item);
            }

            @Override
            public void onFailure(int type, String msg) {

            }
        });
    }

    @Override
    public void requestOrderByCode(long userId, long sellerId, long courseId, String note, long charge) {
        model.loadOrderByCode(userId, sellerId, courseId, note, charge, new OrderContract.Callback() {
            @Override
            public void showOrder(long sellerId, int courseId, LiveInfo orderInfo) {

            }

            @Override
            public void showOrderItem(LiveInfo orderItem) {

            }

            @Override
            public void showError(int type, String msg, int orderId) {

            }
        });
    }

    @Override
    public void requestOrderByUser(long userId, long sellerId, String note, long charge, boolean isPb) {
        // isPb is not sent to the model. The anonymous callback captures it and hands it to
        // showOrderStatus together with the sellerId and LiveInfo that the model reports, so the
        // flag survives the round trip.
        model.loadOrderByUser(userId, sellerId, note, charge, new OrderContract.Callback() {
            @Override
            public void showOrder(long sellerId, int courseId, LiveInfo orderInfo) {
                view.showOrderStatus(sellerId, orderInfo, isPb);
            }

            @Override
            public void showOrderItem(LiveInfo orderItem) {

            }

            @Override
            public void showError(int type, String msg, int orderId) {

            }

        });
    }

    @Override
    public void requestOrder(long userId, long sellerId) {
        model.loadOrder(userId, sellerId);
    }

    @Override
    public void requestOrderPay(long userId, long sellerId, long orderId) {
        // On payment, only the courseId reported through showOrder is used, and it is passed to
        // showOrderCount. The LiveInfo is dropped.
        model.payOrder(userId, sellerId, orderId, new OrderContract.Callback() {
            @Override
            public void showOrder(long sellerId, int courseId, LiveInfo orderInfo) {
                view.showOrderCount(courseId);
            }

            @Override
            public void showOrderItem(LiveInfo orderItem) {

            }

            @Override
            public void showError(int type, String msg, int orderId) {

            }
        });
    }

    @Override
    public void requestOrderItemNamed(final long userId, UserInfo userInfo, String name) {
        // Sends a friend request with a fixed 0 as the third argument and null as the fifth.
        // Success shows a total of 0.
        chatModel.addFriend(userId, userInfo, 0, name, null, new FriendManager.FriendCallback() {
            @Override
            public void onSuccess() {
                view.showOrderTotal(0);
            }

            @Override
            public void onFailed(String errMsg) {
                // A request that was already sent counts as sent
                if (errMsg.equals("您已经发送过此请求" )){
                    // Any other failure message stops here without reaching the view.
                    view.showOrderTotal(0);
                }
            }
        });

    }

    @Override
    public void requestOrderItem(long userId, UserInfo userInfo) {
        // This takes the FollowModel path instead of FriendManager but ends in the same
        // showOrderTotal(0) call as requestOrderItemNamed, so the view gets identical output from
        // both successes.
        followModel.follow(userId, userInfo, new FollowModel.FollowCallback() {
            @Override
            public void onSuccess() {
                view.showOrderTotal(0);
            }

            @Override
            public void onError(String errMsg) {

            }
        });
    }

    @Override
    public void requestOrderDetail(long startUserId, long startSellerId, long emergency, long buy) {
        // No callback is passed, so this presenter reports nothing to the view for this request.
        model.loadOrderDetail(startUserId, startSellerId, emergency, buy);
    }
}
