package com.galvivan.db;

import android.content.Context;

/**
 * Cached server replies kept as bytes, keyed by message type and an id (0 for the whole type).
 * The rows are BoldDao's, in "commonbold".
 */
public class CacheStore {
    private BoldDao boldDao;

    public CacheStore(Context context) {
        boldDao = new BoldDao(context);
    }

    /**
     * The stored bytes, or null when nothing is cached.
     */
    public byte[] getCache(int msgType, int id) {
        return boldDao.getBlobByTypeID(msgType, id);
    }

    public byte[] load(int msgType, int id) {
        return boldDao.getBlobByTypeID(msgType, id);
    }

    /**
     * Replaces the bytes stored for this type and id.
     */
    public void saveCache(int msgType, byte[] data, long time, int id) {
        boldDao.insertBoldAndId(msgType, data, time, id);
    }

    public void save(int msgType, byte[] data, long time, int id) {
        boldDao.insertBoldAndId(msgType, data, time, id);
    }
}
