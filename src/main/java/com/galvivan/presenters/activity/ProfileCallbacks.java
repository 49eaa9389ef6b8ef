/*
 * Groups the contracts for a screen built on a String-keyed map and a FollowListAdapter.
 * ProfileLoader.load takes a mode string and a lastRead flag, and answers through ProfileCallback,
 * which extends LoadView. ProfileUpdater changes the same flags and binds the adapter.
 */
package com.galvivan.presenters.activity;

import com.galvivan.entity.UserInfo;
import com.galvivan.adapter.FollowListAdapter;
import com.galvivan.contract.BaseCallback;
import com.galvivan.contract.BaseView;
import com.galvivan.contract.LoadView;
import com.galvivan.contract.Refreshable;
import com.galvivan.models.FollowModel;
import com.galvivan.models.FriendManager;

import java.util.Map;

public interface ProfileCallbacks {
    interface ProfileView extends BaseView {
        void show(Map<String, Object> data);
    }

    interface ProfileLoader extends BaseCallback {
        void load(String mode, boolean lastRead, ProfileCallback callback);
        void bind(FollowListAdapter adapter);
    }

    /**
     * Its follow operations take a callback from the caller: FriendManager.FriendCallback for
     * updateWithSource, and FollowModel.FollowCallback for remove and update, which both also take
     * a long key and the UserInfo.
     */
    interface ProfileUpdater extends Refreshable {

        void updateFlags(String mode, boolean lastRead, boolean excludeLast);
        void bind(FollowListAdapter adapter);

        void updateWithSource(UserInfo userInfo, long userId, String source, FriendManager.FriendCallback callback);
        void remove(long key, UserInfo followedUser, FollowModel.FollowCallback mCallback);
        void update(long key, UserInfo followedUser, FollowModel.FollowCallback mCallback);
    }

    interface ProfileCallback extends LoadView {
        void onMap(Map<String, Object> map);
    }
}
