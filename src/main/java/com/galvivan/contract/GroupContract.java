/*
 * Declares the group contract around LiveInfo lists: both Presenter methods take a Callback that
 * can receive a group's members with an id, a group-specific error or a general error. The Model
 * requests a group or its members.
 */
package com.galvivan.contract;

import com.galvivan.entity.LiveInfo;

import java.util.List;

public interface GroupContract {

    interface Callback {
        void showGroup(long orderId, List<LiveInfo> result);
        void showGroupError(int hasMore, String loadMore);
        void showError(int count, String err);
    }

    interface Model {
        void requestGroup(int orderId, String createTime);
        void requestGroupMembers(long userId, List<LiveInfo> activeState);
    }

    interface Presenter {
        void loadGroups(long talkUserId, int userId, int consultOrderItem, Callback listener);
        /**
         * Takes the same Callback type as loadGroups, plus a boolean flag that loadGroups lacks.
         */
        void loadGroupMembers(long orderId, long unComputeTantItem, boolean isAdd, Callback callback);
    }

}
