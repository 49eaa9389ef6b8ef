package com.galvivan.dao;

import android.content.Context;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.Friend;
import com.galvivan.entity.FriendRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The current user's friends under the names the friend and notice models use, taking
 * FriendRecord as well as Friend. The rows are com.galvivan.db.FriendDao's, in "friend", one per
 * friend userId and owner.
 */
public class FriendDao extends com.galvivan.db.FriendDao {

    public FriendDao(Context context) {
        super(context);
    }

    /**
     * Stores the record as a friend of the current user. The friend is the record's friend id,
     * or its user id when it has none.
     */
    public void insert(FriendRecord record) {
        Friend friend = new Friend();
        friend.setOwnerId(AppApplication.currentUser.getUserId());
        friend.setUserId(record.getFriendId() != 0 ? record.getFriendId() : record.getUserId());
        friend.setNickname(record.getNickname());
        friend.setAvatar(record.getAvatar());
        friend.setLevel(record.getLevel());
        friend.setSignature(record.getSignature());
        friend.setCommonFriendCount(record.getCommonFriendCount());
        friend.setFriendState(record.getFriendState());
        friend.setFollowState(record.getFollowState() == 1);
        friend.setFriendTime(record.getFriendTime());
        friend.setUpdateTime(System.currentTimeMillis() / 1000);
        insertFriend(friend);
    }

    public void insertFriend(FriendRecord record) {
        insert(record);
    }

    public void insertAll(List<FriendRecord> records) {
        for (FriendRecord record : records) {
            insert(record);
        }
    }

    /**
     * One page of the owner's friends in friendState, the last updated first. page starts at 1.
     */
    public List<FriendRecord> query(long ownerId, long friendState, int page, int pageSize) {
        List<FriendRecord> records = new ArrayList<FriendRecord>();
        for (Friend friend : selectFriendList(ownerId, friendState, page, pageSize)) {
            records.add(toRecord(friend));
        }
        return records;
    }

    /**
     * The owner's friend friendUserId, or null.
     */
    public FriendRecord getFriend(long ownerId, long friendUserId) {
        Friend friend = selectFriend(ownerId, friendUserId);
        return friend == null ? null : toRecord(friend);
    }

    public int count(long ownerId, long friendState) {
        return getFriendCount(ownerId, friendState);
    }

    private FriendRecord toRecord(Friend friend) {
        FriendRecord record = new FriendRecord();
        record.setUserId(friend.getUserId());
        record.setLoginUserId(friend.getOwnerId());
        record.setNickname(friend.getNickname());
        record.setAvatar(friend.getAvatar());
        record.setLevel(friend.getLevel());
        record.setSignature(friend.getSignature());
        record.setCommonFriendCount(friend.getCommonFriendCount());
        record.setFriendState(friend.getFriendState());
        record.setFollowState(friend.getFollowState());
        record.setFriendTime(friend.getFriendTime());
        return record;
    }

    public boolean isFriend(long ownerId, long friendUserId) {
        return hasFriend(ownerId, friendUserId);
    }

    public boolean exists(long ownerId, long friendUserId) {
        return hasFriend(ownerId, friendUserId);
    }

    public void update(long ownerId, long friendUserId, String[] fields, String[] values) {
        updateFriend(ownerId, friendUserId, fields, values);
    }

    public void updateFields(long ownerId, long friendUserId, String[] fields, String[] values) {
        updateFriend(ownerId, friendUserId, fields, values);
    }

    public void delete(long ownerId, long friendUserId) {
        deleteFriend(ownerId, friendUserId);
    }

    public void removeFriend(long ownerId, long friendUserId) {
        deleteFriend(ownerId, friendUserId);
    }

    public List<Long> getFriendIds(long ownerId) {
        return selectFriendIds(ownerId);
    }
}
