/*
 * Bridges the create-group screen and its models. It pages the current user's friends as
 * GroupMember entries for picking, checks the group name and the chosen members, then asks
 * CreateGroupModel to create the group. createGroup stores the view callback in a field, and the
 * MPCreateGroupInterface methods loading, success and failed forward to that field, so those
 * methods work only after createGroup has run. Friend loading is separate: its results go straight
 * to the MPGroupMemberInterface passed on each call and never touch the stored view.
 */
package com.galvivan.presenters.group;

import android.content.Context;
import android.text.TextUtils;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.Group;
import com.galvivan.bean.GroupMember;
import com.galvivan.contract.LessonContract;
import com.galvivan.entity.UserInfo;
import com.galvivan.entity.GroupInfo;
import com.galvivan.models.callback.ItemCallback;
import com.galvivan.customview.dialog.NoTitleWhiteDialog;
import com.galvivan.models.group.CreateGroupModel;
import com.galvivan.models.group.interfaces.MPCreateGroupInterface;
import com.galvivan.models.group.interfaces.MPGroupMemberInterface;
import com.galvivan.presenters.group.interfaces.PVCreateGroupInterface;
import com.galvivan.util.Injection;

import java.util.ArrayList;
import java.util.List;

/**
 * FileName: CreateGroupPresenter
 */
public class CreateGroupPresenter implements MPCreateGroupInterface {

    /**
     * Used to build the validation dialogs that createGroup shows.
     */
    private Context context;
    /**
     * Friend-list source obtained from Injection; getFriendList pages through it.
     */
    private LessonContract.Presenter memberModel;
    private CreateGroupModel model;
    /**
     * View callback for the latest createGroup call. It is null until that call runs, and each
     * later call replaces it.
     */
    private PVCreateGroupInterface createGroupInterface;

    public CreateGroupPresenter(Context context) {
        this.context = context;
        memberModel = Injection.injectFriendListModel(context);
        model = new CreateGroupModel(context);
    }

    /**
     * Loads one page of the current user's friends, 50 per page, and converts each UserInfo entry
     * into a GroupMember.
     */
    public void getFriendList(int page, final MPGroupMemberInterface groupMemberInterface) {
        // The user id comes from the global AppApplication.consumer, so the caller chooses only
        // the page; the page size is fixed at 50.
        memberModel.loadLessons(AppApplication.consumer.getUserId(), page, 50, new LessonContract.Callback() {

            @Override
            public void onSuccess(int friendId, long startIndex, long resultCount, ArrayList<UserInfo> dataList, boolean isFromNet) {
                List<GroupMember> users = new ArrayList<>();
                // A null list still produces a success callback, with an empty list.
                if (!(dataList == null)) {
                    for (UserInfo user : dataList) {
                        GroupMember groupMember = new GroupMember();
                        groupMember.setUserId(user.getUserId());
                        groupMember.setNickName(user.getNickname());
                        groupMember.setAvatar(user.getAvatar());
                        groupMember.setLevel(user.getLevel());
                        users.add(groupMember);
                    }
                }
                groupMemberInterface.success(users);
            }

            @Override
            public void onForSearchSuccess(ArrayList<UserInfo> dataList) {

            }

            @Override
            public void updateSuccess() {

            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // Only the numeric code reaches the caller; errorMsg is dropped.
                groupMemberInterface.failed(errorCode);
            }

            @Override
            public void onLoading() {
                groupMemberInterface.loading();
            }
        });
    }

    public void createGroup(String picPath, String groupName, List<GroupMember> chooseMembers, PVCreateGroupInterface createGroupInterface) {
        this.createGroupInterface = createGroupInterface;
        // A null name is caught by TextUtils.isEmpty before length() is called. A one-character
        // name such as "A" is refused here and nothing is sent.
        if (TextUtils.isEmpty(groupName) || groupName.length() < 2) {
            NoTitleWhiteDialog noTitleWhiteDialog = new NoTitleWhiteDialog(context);
            noTitleWhiteDialog.setOnSureClickListener(null);
            noTitleWhiteDialog.show("亲，要先填好群组名称(2到12个字)并拉\n好友进群才能创建成功哦~");
            // A validation failure fires no loading callback, so the view sees no request.
            return;
        }
        // Zero or one chosen member stops here, while two or more pass; chooseMembers must be
        // non-null.
        if (chooseMembers.size() < 2) {
            NoTitleWhiteDialog noTitleWhiteDialog = new NoTitleWhiteDialog(context);
            noTitleWhiteDialog.setOnSureClickListener(null);
            noTitleWhiteDialog.show("群组成员必须大于2个哦");
            return;
        }
        Group group = new Group();
        group.setGroupName(groupName);
        group.setPicturePath(picPath);
        // Every group created here gets group type 0 and no join audit.
        group.setGroupType(0L);
        group.setJoinAudit(false);

        // Member ids keep the order of chooseMembers, and duplicates are not removed.
        List<Long> idList = new ArrayList<>();
        for (GroupMember groupMember : chooseMembers) {
            idList.add(groupMember.getUserId());
        }
        group.setMemberUserId(idList);
        // The model creates from a GroupInfo; its result fills in this Group.
        final Group created = group;
        GroupInfo info = new GroupInfo();
        info.setGroupName(groupName);
        info.setGroupLogo(picPath);
        info.setGroupType(0L);
        info.setMemberIds(idList);
        // Goes through this class's loading(), which needs createGroupInterface set at the top of
        // this method.
        loading();
        model.createGroup(info, new ItemCallback() {
            @Override
            public void onItem(GroupInfo item) {
                // The server's id, creation time and logo path overwrite the local values, so the
                // picture path the view receives comes from the model rather than from picPath.
                created.setGroupId(item.getGroupId());
                created.setCreateTime(item.getCreateTime());
                created.setPicturePath(item.getLogoPath());
                success(created);
            }

            @Override
            public void onMessage(String message) {
                // The model's message text is passed to failed, whose parameter is named
                // errorCode.
                failed(message);
            }
        });
    }

    @Override
    public void loading() {
        createGroupInterface.loading();
    }

    @Override
    public void success(Group group) {
        createGroupInterface.success(group);
    }

    @Override
    public void failed(String errorCode) {
        createGroupInterface.failed(errorCode);
    }
}
