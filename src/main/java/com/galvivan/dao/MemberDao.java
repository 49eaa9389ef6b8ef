package com.galvivan.dao;

import android.content.Context;

import com.galvivan.bean.GroupMember;
import com.galvivan.db.HwGroupDiscussDao;
import com.galvivan.db.HwGroupMemberDao;

import java.util.List;

/**
 * Members of a device group under the names the device screens use. The rows are the ones
 * HwGroupMemberDao keeps in "hwgroup_member", keyed by serialNum and owner.
 */
public class MemberDao {
    private static MemberDao memberDao;
    private HwGroupMemberDao store;
    private HwGroupDiscussDao discussStore;

    private MemberDao(Context context) {
        store = HwGroupMemberDao.getInstance(context);
        discussStore = HwGroupDiscussDao.getInstance(context);
    }

    public static synchronized MemberDao getInstance(Context context) {
        if (memberDao == null) {
            memberDao = new MemberDao(context);
        }
        return memberDao;
    }

    public void saveMembers(List<GroupMember> members, long ownerId, String serialNum) {
        store.insertMember(members, ownerId, serialNum);
    }

    public List<GroupMember> queryMembers(String serialNum, long ownerId) {
        return store.selectMember(serialNum, ownerId);
    }

    public List<GroupMember> queryMembers(long serialNum, long ownerId) {
        return store.selectMember(serialNum + "", ownerId);
    }

    /**
     * Members that have a position, in position order.
     */
    public List<GroupMember> getRecentMembers(String serialNum, long ownerId) {
        return store.selectPositionMember(serialNum, ownerId);
    }

    /**
     * The owner's own member row in the device group, or null.
     */
    public GroupMember getMember(String serialNum, long ownerId) {
        for (GroupMember member : store.selectMember(serialNum, ownerId)) {
            if (member.getUserId() == ownerId) {
                return member;
            }
        }
        return null;
    }

    public GroupMember getMember(long serialNum, long ownerId) {
        return getMember(serialNum + "", ownerId);
    }

    public List<Long> queryMemberIds(String serialNum, long ownerId) {
        return store.getIdArray(serialNum, ownerId);
    }

    /**
     * Number of stored discussion messages of the device group.
     */
    public int getChatCount(String serialNum, long ownerId) {
        return discussStore.getDiscussIdArray(serialNum, ownerId).size();
    }

    /**
     * Writes values[i] into column fields[i] of the member userId.
     */
    public void update(String[] fields, String[] values, String serialNum, long userId) {
        store.updateDate(fields, values, serialNum, userId);
    }

    public void deleteMembers(List<Long> userIds, String serialNum, long ownerId) {
        store.deleteMember(userIds, serialNum, ownerId);
    }

    /**
     * Removes every member of the device group for the owner.
     */
    public void deleteMembers(String serialNum, long ownerId) {
        store.deleteAll(serialNum, ownerId);
    }

    public void deleteByGroup(String serialNum, long ownerId) {
        store.deleteAll(serialNum, ownerId);
    }

    public void deleteByLink(String serialNum, long ownerId) {
        store.deleteAll(serialNum, ownerId);
    }
}
