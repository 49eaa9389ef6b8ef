/*
 * Keeps one shared RadioDao per process that hands followed users, with their unread flag, to
 * RadioNoticeDao for the radio list.
 */
package com.galvivan.db;

import android.content.Context;

import com.galvivan.bean.FollowedUser;
import com.galvivan.dao.RadioNoticeDao;

import java.util.List;

/**
 * New voices of followed users as pushed, stored in the radio list (RadioNoticeDao).
 */
public class RadioDao {
    private static RadioDao radioDao;
    private RadioNoticeDao radioNoticeDao;

    private RadioDao(Context context) {
        radioNoticeDao = RadioNoticeDao.getInstance(context);
    }

    /**
     * The first caller's context builds the only instance; contexts passed by later calls are
     * ignored.
     */
    public static synchronized RadioDao getInstance(Context context) {
        if (radioDao == null) {
            radioDao = new RadioDao(context);
        }
        return radioDao;
    }

    public void insertAll(List<FollowedUser> users, boolean unread) {
        radioNoticeDao.insert(users, unread);
    }
}
