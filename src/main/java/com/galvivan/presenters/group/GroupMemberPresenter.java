/*
 * Drives the group member screen: listing members, removing them, listing friends to invite and
 * inviting them. Member listing goes through GroupMemberManager with this presenter as the
 * ListStatusCallback. The view is stored in memberInterface so that the three ListStatusCallback
 * methods can forward to it. The other actions wrap their own callbacks on each call and keep no
 * state. Numeric failures 501, 503 and 504 become localized strings through the stored Context,
 * and text failures pass through unchanged.
 */
package com.galvivan.presenters.group;

import android.content.Context;

import com.melrorio.galvivan.R;
import com.galvivan.application.AppApplication;
import com.galvivan.entity.GroupInfo;
import com.galvivan.bean.GroupMember;
import com.galvivan.contract.LessonContract;
import com.galvivan.entity.UserInfo;
import com.galvivan.models.group.GroupMemberManager;
import com.galvivan.models.callback.FailureCallback;
import com.galvivan.models.callback.ListStatusCallback;
import com.galvivan.models.callback.SimpleCallback;
import com.galvivan.presenters.group.interfaces.PVDelOrOutGroupInterface;
import com.galvivan.presenters.group.callback.FriendListCallback;
import com.galvivan.presenters.group.interfaces.PVGroupMemberInterface;
import com.galvivan.presenters.group.interfaces.PVInviteFriendInterface;
import com.galvivan.util.Injection;

import java.util.ArrayList;
import java.util.List;

/**
 * Group members of presenter
 */
public class GroupMemberPresenter implements ListStatusCallback {

    private Context context;
    private GroupMemberManager model;
    /**
     * Set by getGroupMembers and read by loading, success and failed. It is null until the first
     * call and replaced by each later one.
     */
    private PVGroupMemberInterface memberInterface;
    /**
     * Friend-list source from Injection, used only by getFriendList.
     */
    private LessonContract.Presenter iModel;

    public GroupMemberPresenter(Context context) {
        this.context = context;
        model = new GroupMemberManager(context);
        iModel = Injection.injectFriendListModel(context);
    }

    public void getGroupMembers(long userId, GroupInfo group, PVGroupMemberInterface memberInterface) {
        this.memberInterface = memberInterface;
        // Passing this routes the manager's callbacks to the overrides below, which rely on
        // memberInterface being set on the line above.
        model.loadMembers(userId, group, this);
    }

    public void delMember(GroupInfo group, List<GroupMember> groupMemberList, final PVDelOrOutGroupInterface groupInterface) {
        // The acting user is the signed-in consumer, not a caller-supplied id, unlike
        // getGroupMembers.
        model.deleteMembers(group, AppApplication.consumer.getUserId(), groupMemberList, new FailureCallback() {
            @Override
            public void loading() {
                groupInterface.loading();
            }

            @Override
            public void success() {
                groupInterface.success();
            }

            @Override
            public void failed(String result) {
                groupInterface.failed(result);
            }
        });
    }

    public void getFriendList(long userId, int page, final FriendListCallback getFriendListInterface) {
        // Friends are fetched 100 per page and handed to the view as raw UserInfo, without conversion
        // to GroupMember.
        iModel.loadLessons(userId, page, 100, new LessonContract.Callback() {

            @Override
            public void onSuccess(int friendId, long startIndex, long resultCount, ArrayList<UserInfo> dataList, boolean isFromNet) {
                // A null dataList reaches the view as null; no empty list is substituted here.
                getFriendListInterface.success(dataList);
            }

            @Override
            public void onForSearchSuccess(ArrayList<UserInfo> dataList) {

            }

            @Override
            public void updateSuccess() {

            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // Codes other than 501, 503 and 504, or a null context, end the request with no
                // failure callback.
                switch (errorCode) {
                    case 501:
                        if (context != null) {
                            getFriendListInterface.failed(context.getString(R.string.connectFail));
                        }
                        break;
                    case 503:
                        if (context != null) {
                            getFriendListInterface.failed(context.getString(R.string.overTime));
                        }
                        break;
                    case 504:
                        if (context != null) {
                            getFriendListInterface.failed(context.getString(R.string.noNetwork));
                        }
                        break;
                }
            }

            @Override
            public void onLoading() {
                getFriendListInterface.loading();
            }
        });
    }

    public void addFriendIntoGroup(long ownerId, GroupInfo group, List<GroupMember> chooseMembers, final PVInviteFriendInterface friendInterface) {
        // ownerId and the chosen GroupMember list go to the manager unchanged, and its text
        // failures are forwarded as they are.
        model.inviteMembers(ownerId, group, chooseMembers, new SimpleCallback() {
            @Override
            public void loading() {
                friendInterface.loading();
            }

            @Override
            public void success() {
                friendInterface.success();
            }

            @Override
            public void failed(String result) {
                friendInterface.failed(result);
            }
        });
    }

    @Override
    public void loading() {
        memberInterface.loading();
    }

    @Override
    public void success(List<GroupMember> groupMembers) {
        memberInterface.success(groupMembers);
    }

    @Override
    public void failed(int eCode) {
        // context is used here without a null check, so it must be non-null when a mapped code
        // arrives. Any other code gives the view no callback.
        switch (eCode) {
            case 501:
                memberInterface.failed(context.getString(R.string.connectFail));
                break;
            case 503:
                memberInterface.failed(context.getString(R.string.overTime));
                break;
            case 504:
                memberInterface.failed(context.getString(R.string.noNetwork));
                break;
        }
    }
}
