/*
 * Loads LiveInfo lists for a follower through GroupContract.Presenter and reports outcomes to the
 * GroupContract.Model held in the field view. Both methods feed errors into the same requestGroup
 * call. Each method listens to a different error callback: loadList to showError, and setFollowed
 * to showGroupError.
 */
package com.galvivan.presenters.follow;

import com.galvivan.entity.LiveInfo;
import com.galvivan.contract.GroupContract;

import java.util.List;

public class SearchListPresenter {
    private GroupContract.Model view;
    private GroupContract.Presenter model;

    public SearchListPresenter(GroupContract.Model view, GroupContract.Presenter model) {
        this.view = view;
        this.model = model;
    }

    public void loadList(long followerId, int id, int userId) {
        // The followerId passed to requestGroupMembers is the one the model reports back. The
        // callback parameter shadows the method argument of the same name.
        model.loadGroups(followerId, id, userId, new GroupContract.Callback() {
            @Override
            public void showGroup(long followerId, List<LiveInfo> groupList) {
                view.requestGroupMembers(followerId, groupList);
            }

            @Override
            public void showError(int type, String msg) {
                view.requestGroup(type, msg);
            }

            @Override
            public void showGroupError(int type, String msg) {

            }
        });
    }

    public void setFollowed(long trigger, long followerId, final boolean isSuccess) {
        // isSuccess is forwarded unchanged. Only failures through showGroupError reach the view,
        // so a successful call produces no output here.
        model.loadGroupMembers(trigger, followerId, isSuccess, new GroupContract.Callback() {
            @Override
            public void showGroup(long followerId, List<LiveInfo> groupList) {

            }

            @Override
            public void showError(int type, String msg) {

            }

            @Override
            public void showGroupError(int type, String msg) {
                view.requestGroup(type, msg);
            }
        });
    }
}
