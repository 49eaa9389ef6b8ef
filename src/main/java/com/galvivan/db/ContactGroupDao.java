package com.galvivan.db;

import android.content.Context;

/**
 * The groups in the user's contacts: the joined groups GroupInfoDao keeps, removed by group id when
 * the user leaves or is removed.
 */
public class ContactGroupDao {
    private static ContactGroupDao contactGroupDao;
    private GroupInfoDao groupDao;

    private ContactGroupDao(Context context) {
        groupDao = GroupInfoDao.getInstance(context);
    }

    public static synchronized ContactGroupDao getInstance(Context context) {
        if (contactGroupDao == null) {
            contactGroupDao = new ContactGroupDao(context);
        }
        return contactGroupDao;
    }

    public void deleteByRelId(String groupId, String ownerId) {
        groupDao.deleteGroup(groupId, ownerId);
    }
}
