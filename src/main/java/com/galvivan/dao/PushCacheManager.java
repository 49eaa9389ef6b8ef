package com.galvivan.dao;

import android.database.Cursor;

import com.galvivan.application.AppApplication;
import com.galvivan.db.DBHelper;

import java.util.List;

/**
 * Fills the in-memory id lists of the objects that came in private letters (voices, lives,
 * packages, gifts) from the stored letters in "dialogue".
 */
public class PushCacheManager {
    private DBHelper helper;

    public PushCacheManager() {
        helper = new DBHelper(AppApplication.context);
    }

    /**
     * Replaces items with the object ids of the owner's letters of letter type msgType.
     */
    public synchronized void refreshCache(List<Long> items, long msgType, long ownerId) {
        items.clear();
        try {
            Cursor cursor = helper.getReadableDatabase().query(true, "dialogue", new String[]{"voiceId"},
                    "dialogueType=? and ownId=?", new String[]{msgType + "", ownerId + ""}, null, null, null, null);
            while (cursor.moveToNext()) {
                items.add(cursor.getLong(0));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
