/*
 * Sends follow-list writes to the shared RadioNoticeDao, so a followed user is stored and removed
 * as a radio-list entry; it holds nothing but that reference.
 */
package com.galvivan.dao;

import android.content.Context;

import com.galvivan.bean.FollowedUser;

import java.util.List;

/**
 * The users the current user follows, as entries of the radio list (RadioNoticeDao).
 */
public class UserDao {
    private static UserDao userDao;
    private RadioNoticeDao radioNoticeDao;

    private UserDao(Context context) {
        radioNoticeDao = RadioNoticeDao.getInstance(context);
    }

    /**
     * Lazily builds the one instance; only the first caller's context is used.
     */
    public static synchronized UserDao getInstance(Context context) {
        if (userDao == null) {
            userDao = new UserDao(context);
        }
        return userDao;
    }

    public void insert(List<FollowedUser> users, boolean unread) {
        radioNoticeDao.insert(users, unread);
    }

    public void delete(long userId) {
        radioNoticeDao.delete(userId);
    }
}
