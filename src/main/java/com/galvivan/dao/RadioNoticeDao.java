package com.galvivan.dao;

import android.content.Context;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.FollowedUser;
import com.galvivan.bean.RadioNotice;

import java.util.ArrayList;
import java.util.List;

/**
 * The radio list (followed users and their new voices) read and written as FollowedUser. The rows
 * are the ones com.galvivan.db.RadioNoticeDao keeps in "radio_notice", one per followed user and
 * owner, where the update time holds the last pull time.
 */
public class RadioNoticeDao {
    private static RadioNoticeDao radioNoticeDao;
    private com.galvivan.db.RadioNoticeDao store;

    private RadioNoticeDao(Context context) {
        store = com.galvivan.db.RadioNoticeDao.getInstance(context);
    }

    public static synchronized RadioNoticeDao getInstance(Context context) {
        if (radioNoticeDao == null) {
            radioNoticeDao = new RadioNoticeDao(context);
        }
        return radioNoticeDao;
    }

    /**
     * Stores each user's entry; with unread true an entry already stored counts one more unread
     * voice.
     */
    public void insert(List<FollowedUser> users, boolean unread) {
        List<RadioNotice> notices = new ArrayList<RadioNotice>();
        long now = System.currentTimeMillis() / 1000;
        for (FollowedUser user : users) {
            RadioNotice notice = new RadioNotice();
            notice.setUserId(user.getId());
            notice.setNickName(user.getName());
            notice.setAvatar(user.getAvatar());
            notice.setVoiceId(user.getVoiceId());
            notice.setVoiceName(user.getVoiceName());
            notice.setReleaseTime(user.getTime());
            notice.setStatus(user.getStatus());
            notice.setOwnId(AppApplication.currentUser.getUserId());
            notice.setUpdateTime(user.getReqTime() != 0 ? user.getReqTime() : now);
            notices.add(notice);
        }
        store.insertRadioNotice(notices, unread);
    }

    /**
     * One page of the current user's radio list, newest voice first. page starts at 1.
     */
    public List<FollowedUser> query(int page, int pageSize) {
        List<FollowedUser> users = new ArrayList<FollowedUser>();
        for (RadioNotice notice : store.selectRadioNotice(page, pageSize)) {
            FollowedUser user = new FollowedUser();
            user.setUserId(notice.getUserId());
            user.setNickname(notice.getNickName());
            user.setAvatar(notice.getAvatar());
            user.setVoiceId(notice.getVoiceId());
            user.setVoiceName(notice.getVoiceName());
            // The row's second line: the newest voice's name (the store puts the signature there when there is none).
            user.setSignature(notice.getVoiceName());
            user.setReleaseTime(notice.getReleaseTime());
            user.setStatus(notice.getStatus());
            user.setOwnerId(notice.getOwnId());
            user.setUpdateTime(notice.getUpdateTime());
            users.add(user);
        }
        return users;
    }

    /**
     * The last pull time stored with the radio list, 0 when it is empty.
     */
    public int getLastReqTime() {
        return store.getUpdateTime();
    }

    /**
     * How many pages of pageSize entries the radio list fills.
     */
    public int count(int pageSize) {
        return store.getPageCount(pageSize);
    }

    /**
     * Removes the entry of the followed user userId.
     */
    public void delete(long userId) {
        store.deleteAll(userId);
    }

    /**
     * Sets the entry's status and clears its unread count.
     */
    public void updateState(long userId, int status) {
        store.updateStatus(userId, status);
    }

    public void clear() {
        store.deleteAll((String) null);
    }
}
