/*
 * Manages a hardware group's members: listing them through HwGroupMemberModel with this presenter
 * as the status callback, deleting members and adding friends through the same model, and loading
 * a friend list for the group through the lesson-contract model from ModelFactory. Each operation
 * reports to the caller's own callback; the member list goes through the memberInterface field, so
 * getGroupMembers must set it before its results arrive.
 */
package com.galvivan.presenters.device;

import android.content.Context;

import com.melrorio.galvivan.R;
import com.galvivan.entity.GroupInfo;
import com.galvivan.bean.GroupMember;
import com.galvivan.entity.UserInfo;
import com.galvivan.application.AppApplication;
import com.galvivan.contract.LessonContract;
import com.galvivan.models.device.HwGroupMemberModel;
import com.galvivan.models.callback.FailureCallback;
import com.galvivan.models.callback.ListStatusCallback;
import com.galvivan.models.callback.SimpleCallback;
import com.galvivan.presenters.callback.ActionCallback;
import com.galvivan.presenters.group.callback.MemberListCallback;
import com.galvivan.presenters.group.callback.FriendListCallback;
import com.galvivan.presenters.callback.SimpleLoadCallback;
import com.galvivan.util.ModelFactory;

import java.util.ArrayList;
import java.util.List;

public class HwGroupMemberPresenter implements ListStatusCallback {
    private Context context;
    private HwGroupMemberModel model;
    private LessonContract.Presenter iModel;
    /**
     * Set by getGroupMembers and overwritten on each call; the status callbacks at the bottom use
     * it without a null check.
     */
    private MemberListCallback memberInterface;

    public HwGroupMemberPresenter(Context context) {
        this.context = context;
        model = new HwGroupMemberModel(context);
        iModel = ModelFactory.createMyDraftModel(context);
    }

    public void getGroupMembers(long id, GroupInfo groupInfo, MemberListCallback memberInterface) {
        this.memberInterface = memberInterface;
        model.getGroupMembers(id, groupInfo, this);
    }

    public void delMember(final GroupInfo groupInfo, final List<GroupMember> deleteList, final SimpleLoadCallback groupInterface) {
        // The current user's id is sent along with the group and the members to delete.
        model.deleteMember(groupInfo, AppApplication.user.getUserId(), deleteList, new FailureCallback() {
            @Override
            public void loading() {
                groupInterface.loading();
            }

            @Override
            public void success() {
                groupInterface.success();
            }

            @Override
            public void failed(String error) {
                groupInterface.failed(error);
            }
        });
    }

    public void getFriendList(long hwGroupId, int page, final FriendListCallback getFriendListInterface) {
        // Requests page size 300 for the given group id.
        iModel.loadLessons(hwGroupId, page, 300, new LessonContract.Callback() {
            @Override
            public void onLoading() {
                getFriendListInterface.loading();
            }

            @Override
            public void onSuccess(int requestCounter, long orderType, long listType, ArrayList<UserInfo> datas, boolean hasAllDatas) {
                getFriendListInterface.success(datas);
            }

            @Override
            public void onForSearchSuccess(ArrayList<UserInfo> datas) {

            }

            @Override
            public void updateSuccess() {

            }

            @Override
            public void onFailure(int requestCounter, String error) {
                // Switches on the first argument, which this contract calls requestCounter, as an
                // error code: 504, 503 and 501 become the noNetwork, overTime and connectFail
                // strings; any other value or a null context produces no callback.
                switch (requestCounter) {
                    case 504:
                        if (context != null)
                            getFriendListInterface.failed(context.getString(R.string.noNetwork));
                        break;
                    case 503:
                        if (context != null)
                            getFriendListInterface.failed(context.getString(R.string.overTime));
                        break;
                    case 501:
                        if (context != null)
                            getFriendListInterface.failed(context.getString(R.string.connectFail));
                        break;
                }
            }
        });
    }

    public void addFriendIntoGroup(final long toId, GroupInfo groupInfo, List<GroupMember> list, final ActionCallback friendInterface) {
        model.addFriendIntoGroup(toId, groupInfo, list, new SimpleCallback() {
            @Override
            public void loading() {
                friendInterface.loading();
            }

            @Override
            public void success() {
                friendInterface.success();
            }

            @Override
            public void failed(String error) {
                friendInterface.failed(error);
            }
        });
    }

    /**
     * These three overrides are the model's status callbacks for getGroupMembers and forward to
     * memberInterface.
     */
    @Override
    public void loading() {
        memberInterface.loading();
    }

    @Override
    public void success(List<GroupMember> result) {
        memberInterface.success(result);
    }

    /**
     * Same code mapping as the friend list, but context is used without a null check; codes other
     * than 504, 503 and 501 give the member callback no result.
     */
    @Override
    public void failed(int failCode) {
        switch (failCode) {
            case 504:
                memberInterface.failed(context.getString(R.string.noNetwork));
                break;
            case 503:
                memberInterface.failed(context.getString(R.string.overTime));
                break;
            case 501:
                memberInterface.failed(context.getString(R.string.connectFail));
                break;
        }
    }
}
