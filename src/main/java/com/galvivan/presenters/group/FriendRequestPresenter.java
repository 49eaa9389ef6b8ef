/*
 * Turns item actions into calls on ItemLoader, FollowModel and FriendManager, and maps each result
 * back to the ItemView. update follows and add unfollows, and both clear the view with showEmpty
 * on success. updateWithReason and save send friend requests and report success through showError
 * codes 0 and 1.
 */
package com.galvivan.presenters.group;

import com.galvivan.entity.UserInfo;
import com.galvivan.models.FollowModel;
import com.galvivan.models.FriendManager;
import com.galvivan.presenters.activity.ItemContracts;

public class FriendRequestPresenter implements ItemContracts.ItemUpdater {
    private ItemContracts.ItemView view;
    private ItemContracts.ItemLoader model;
    private FollowModel followModel;
    private FriendManager friendManager;

    public FriendRequestPresenter(ItemContracts.ItemView view, ItemContracts.ItemLoader model
            , FollowModel followModel, FriendManager friendManager) {
        this.view = view;
        this.model = model;
        this.followModel = followModel;
        this.friendManager = friendManager;
    }

    @Override
    public void refresh() {
        model.onStart();
    }

    @Override
    public void remove(UserInfo entity) {
        // remove asks the loader for the entity and shows whatever item the loader returns; an
        // error becomes a message.
        model.load(entity, new ItemContracts.ItemActionCallback() {
            @Override
            public void finish() {

            }

            @Override
            public void onSuccess(UserInfo result) {
                view.showItem(result);
            }

            @Override
            public void onFailure(int code, String error) {
                view.showMessage(error);
            }
        });
    }

    @Override
    public void update(long receiverId, UserInfo item) {
        followModel.follow(receiverId,item ,new FollowModel.FollowCallback(){

            @Override
            public void onSuccess() {
                view.showEmpty();
            }

            @Override
            public void onError(String msg) {
                view.showMessage(msg);
            }
        });
    }

    @Override
    public void add(long receiverId, UserInfo item) {
        followModel.unfollow(receiverId,item ,new FollowModel.FollowCallback(){

            @Override
            public void onSuccess() {
                view.showEmpty();
            }

            @Override
            public void onError(String msg) {
                view.showMessage(msg);
            }
        });
    }

    @Override
    public void updateWithReason(long ownerId, UserInfo entity, String reason) {
        // This request carries 0L and the user's reason, while save below sends 3L with an empty
        // reason. Both pass null as the fifth argument.
        friendManager.addFriend(ownerId, entity, 0L, reason, null, new FriendManager.FriendCallback() {
            @Override
            public void onSuccess() {
                view.showError(0);
            }

            @Override
            public void onFailed(String error) {
                // A duplicate request is treated like success, so the view gets code 0 instead of
                // the error text. Any other error is shown as a message. equals is called on
                // error, so a null error would throw.
                if (error.equals("您已经发送过此请求"))
                    view.showError(0);
                else
                    view.showMessage(error);
            }
        });
    }

    @Override
    public void save(long ownerId, UserInfo entity) {
        friendManager.addFriend(ownerId, entity, 3L, "", null, new FriendManager.FriendCallback() {
            @Override
            public void onSuccess() {
                view.showError(1);
            }

            @Override
            public void onFailed(String error) {
                view.showMessage(error);
            }
        });
    }

}
