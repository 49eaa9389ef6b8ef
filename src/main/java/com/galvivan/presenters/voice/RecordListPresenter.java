/*
 * Backs the group-creation flow: it loads the user's drafts and collections as lists of
 * GroupMember, and creates a group from a name, summary, language id, logo key and chosen members.
 * Both loaders convert each UserInfo into a GroupMember by copying id, nickname, avatar and
 * signature. createGroup stores its callback in a field and passes this presenter to
 * CreateGroupModel, which answers through onItem and onMessage.
 */
package com.galvivan.presenters.voice;

import android.content.Context;

import com.galvivan.application.AppApplication;
import com.galvivan.contract.LessonContract;
import com.galvivan.entity.GroupInfo;
import com.galvivan.bean.GroupMember;
import com.galvivan.entity.UserInfo;
import com.galvivan.models.group.CreateGroupModel;
import com.galvivan.models.callback.ItemCallback;
import com.galvivan.models.callback.ListStatusCallback;
import com.galvivan.presenters.callback.VoiceActionCallback;
import com.galvivan.util.ModelFactory;

import java.util.ArrayList;
import java.util.List;

public class RecordListPresenter implements ItemCallback {
    private Context context;

    /**
     * Draft source from ModelFactory; secondPresenter below is the collection source.
     */
    private LessonContract.Presenter presenter;
    private LessonContract.Presenter secondPresenter;
    private CreateGroupModel groupModel;
    /**
     * Set by createGroup and read by onItem and onMessage. A second createGroup before the first
     * answers replaces it, so both answers then go to the newer callback.
     */
    private VoiceActionCallback callback;

    public RecordListPresenter(Context context) {
        this.context = context;

        presenter = ModelFactory.createMyDraftModel(context);
        secondPresenter = ModelFactory.createMyCollectModel(context);
        groupModel = new CreateGroupModel(context);
    }

    public void loadDrafts(int page, final ListStatusCallback callback) {
        // Always loads for the current user with a page size of 500.
        presenter.loadLessons(AppApplication.currentUser.getUserId(), page, 500, new LessonContract.Callback() {
            @Override
            public void onLoading() {
                callback.loading();
            }

            @Override
            public void onSuccess(int type, long f, long pageSize, ArrayList<UserInfo> mDraft, boolean isLastPage) {
                // A null list yields an empty member list, so success is still called rather than
                // failed.
                List<GroupMember> members = new ArrayList<>();
                if (mDraft != null) {
                    for (UserInfo userInfo : mDraft) {
                        GroupMember member = new GroupMember();
                        member.setUserId(userInfo.getUserId());
                        member.setNickname(userInfo.getNickname());
                        member.setAvatar(userInfo.getAvatar());
                        member.setSignature(userInfo.getSignature());
                        members.add(member);
                    }
                }
                callback.success(members);
            }

            // Search results and updateSuccess are ignored by this flow.
            @Override
            public void onForSearchSuccess(ArrayList<UserInfo> mForSearchList) {

            }

            @Override
            public void updateSuccess() {

            }

            @Override
            public void onFailure(int errorCode, String error) {
                // Only the numeric code reaches the caller; the error text is dropped.
                callback.failed(errorCode);
            }
        });
    }

    public void loadCollections(long mine, int page, final ListStatusCallback callback) {
        // Unlike loadDrafts, this uses the given user id and a page size of 50, and it does not
        // report loading.
        secondPresenter.loadLessons(mine, page, 50, new LessonContract.Callback() {
            @Override
            public void onLoading() {
            }

            @Override
            public void onSuccess(int type, long f, long pageSize, ArrayList<UserInfo> mDraft,
                                  boolean isLastPage) {
                // Same copy as in loadDrafts: three users give three members with the same ids,
                // and the order is kept.
                List<GroupMember> members = new ArrayList<>();
                if (mDraft != null) {
                    for (UserInfo userInfo : mDraft) {
                        GroupMember member = new GroupMember();
                        member.setUserId(userInfo.getUserId());
                        member.setNickname(userInfo.getNickname());
                        member.setAvatar(userInfo.getAvatar());
                        member.setSignature(userInfo.getSignature());
                        members.add(member);
                    }
                }
                callback.success(members);
            }

            @Override
            public void onForSearchSuccess(ArrayList<UserInfo> mForSearchList) {

            }

            @Override
            public void updateSuccess() {

            }

            @Override
            public void onFailure(int errorCode, String error) {
                callback.failed(errorCode);
            }
        });
    }

    public void createGroup(String name, String summary, long languageId, String logoKey,
                  List<GroupMember> members, VoiceActionCallback callback) {
        this.callback = callback;

        // setGroupType receives the language id, and the new group starts as not joined.
        GroupInfo group = new GroupInfo();
        group.setSummary(summary);
        group.setName(name);
        group.setGroupType(languageId);
        group.setJoined(false);
        group.setGroupLogo(logoKey);
        List<Long> ids = new ArrayList<>();
        // Only member ids are sent to the model; an empty list gives a group with no member ids.
        for (GroupMember member : members) {
            ids.add(member.getUserId());
        }
        group.setMemberIds(ids);
        groupModel.createGroup(group, this);
    }

    /**
     * Relies on createGroup having run first so that callback is set.
     */
    @Override
    public void onItem(GroupInfo groupInfo) {
        callback.onVoiceResult(groupInfo);
    }

    @Override
    public void onMessage(String message) {
        callback.onVoiceError(message);
    }

}
