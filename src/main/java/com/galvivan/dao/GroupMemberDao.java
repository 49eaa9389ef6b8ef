package com.galvivan.dao;

import android.content.Context;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.GroupMember;

import java.util.List;

/**
 * Members of the user's groups under the names the group screens use; the rows are the ones
 * com.galvivan.db.GroupMemberDao keeps in "group_member", keyed by groupId and owner.
 */
public class GroupMemberDao {
    private static GroupMemberDao memberDao;
    private com.galvivan.db.GroupMemberDao store;

    private GroupMemberDao(Context context) {
        store = com.galvivan.db.GroupMemberDao.getInstance(context);
    }

    public static synchronized GroupMemberDao getInstance(Context context) {
        if (memberDao == null) {
            memberDao = new GroupMemberDao(context);
        }
        return memberDao;
    }

    public List<GroupMember> queryMembers(String groupId, String ownerId) {
        return store.selectMember(groupId, ownerId);
    }

    public List<GroupMember> queryMembers(long groupId, long ownerId) {
        return store.selectMember(groupId + "", ownerId + "");
    }

    /**
     * The current user's stored row of the member userId in the group, or null.
     */
    public GroupMember queryMember(String groupId, String userId) {
        for (GroupMember member : store.selectMember(groupId, AppApplication.currentUser.getUserId() + "")) {
            if ((member.getUserId() + "").equals(userId)) {
                return member;
            }
        }
        return null;
    }

    public void saveMembers(List<GroupMember> members, long ownerId) {
        store.insertMember(members, ownerId);
    }

    public List<Long> getMemberIds(String groupId, String ownerId) {
        return store.getIdArray(groupId, ownerId);
    }

    public boolean hasMember(String userId, String groupId, String ownerId) {
        return store.getIdArray(groupId, ownerId).contains(Long.parseLong(userId));
    }

    public void deleteMember(String userId, String groupId, String ownerId) {
        store.deleteMember(userId, groupId, ownerId);
    }

    /**
     * Writes values[i] into column fields[i] of the member userId of the group.
     */
    public void update(String[] fields, String[] values, String groupId, String userId) {
        store.updateDate(fields, values, groupId, userId);
    }

    public void clearMembers(String ownerId, String groupId) {
        store.deleteAll(ownerId, groupId);
    }

    /**
     * Removes every member of the group stored for the owner, as when the owner leaves it.
     */
    public void remove(String ownerId, String groupId) {
        store.deleteAll(ownerId, groupId);
    }
}
