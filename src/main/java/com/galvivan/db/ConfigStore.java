/*
 * Gives one shared entry point to the cached data sets' request times and refresh intervals,
 * passing every call straight to CacheControllerDao. Many methods are aliases: every string getter
 * of a family reads the same dao value, and every setter of a family writes it. The families are a
 * set name alone, a name with a group id, a name with a collection id and a name with a serial
 * number. Which family a call reaches depends on the argument's type, long or String.
 */
package com.galvivan.db;

import android.content.Context;

/**
 * Last request times and refresh intervals of the cached data sets, under the names the models
 * use. Every value lives in CacheControllerDao's "cache_controller" rows for the logged-in user;
 * a set is named by its table name and narrowed by a group id, a collection id or a serial number.
 * Times come back as text, "0" when never written.
 */
public class ConfigStore {
    /**
     * Created once; the context passed by the first getInstance call is the one kept.
     */
    private static ConfigStore configStore;
    private CacheControllerDao dao;

    private ConfigStore(Context context) {
        dao = CacheControllerDao.getInstance(context);
    }

    /**
     * Synchronized so two threads cannot each build an instance.
     */
    public static synchronized ConfigStore getInstance(Context context) {
        if (configStore == null) {
            configStore = new ConfigStore(context);
        }
        return configStore;
    }

    public String getUpdateTime(String name) {
        return dao.getUpdateTime(name);
    }

    /**
     * Same read as getUpdateTime(name); any alias returns what any name-only setter stored.
     */
    public String getString(String name) {
        return dao.getUpdateTime(name);
    }

    public String getValue(String name) {
        return dao.getUpdateTime(name);
    }

    public String getTime(String name) {
        return dao.getUpdateTime(name);
    }

    public String getSyncTime(String name) {
        return dao.getUpdateTime(name);
    }

    public String getConfig(String name) {
        return dao.getUpdateTime(name);
    }

    public String get(String name) {
        return dao.getUpdateTime(name);
    }

    public void setUpdateTime(String name, long time) {
        dao.updateUpdateTime(name, time);
    }

    /**
     * Every name-only setter writes through the same dao call, so a time saved as putLong is read
     * back by getString or getTime.
     */
    public void putLong(String name, long time) {
        dao.updateUpdateTime(name, time);
    }

    public void putValue(String name, long time) {
        dao.updateUpdateTime(name, time);
    }

    public void setValue(String name, long time) {
        dao.updateUpdateTime(name, time);
    }

    public void saveSyncTime(String name, long time) {
        dao.updateUpdateTime(name, time);
    }

    public void setLongConfig(String name, long time) {
        dao.updateUpdateTime(name, time);
    }

    /**
     * The refresh interval of the set, in seconds.
     */
    public int getInterval(String name) {
        return dao.getInterval(name);
    }

    public int getSyncInterval(String name) {
        return dao.getInterval(name);
    }

    /**
     * The int interval widened to long; no separate long value is stored.
     */
    public long getLong(String name) {
        return dao.getInterval(name);
    }

    /**
     * The refresh interval of the set in whole days.
     */
    public int getExpireDays(String name) {
        // Integer division drops the remainder: 172800 seconds gives 2, 129600 gives 1, and
        // anything under 86400 gives 0.
        return dao.getInterval(name) / (24 * 60 * 60);
    }

    /**
     * A long third argument selects the group-id overloads; a String selects the serial-number
     * ones below.
     */
    public String getUpdateTime(String name, long groupId) {
        return dao.getUpdateTime(name, groupId);
    }

    public String getGroupValue(String name, long groupId) {
        return dao.getUpdateTime(name, groupId);
    }

    public String getConfig(String name, long groupId) {
        return dao.getUpdateTime(name, groupId);
    }

    public void setUpdateTime(String name, long time, long groupId) {
        dao.updateUpdateTime(name, time, groupId);
    }

    public void putGroupValue(String name, long time, long groupId) {
        dao.updateUpdateTime(name, time, groupId);
    }

    public void setValue(String name, long time, long groupId) {
        dao.updateUpdateTime(name, time, groupId);
    }

    public void setConfig(String name, long time, long groupId) {
        dao.updateUpdateTime(name, time, groupId);
    }

    public int getUpdateInterval(String name, long groupId) {
        return dao.getInterval(name, groupId);
    }

    public int getCacheDuration(String name, long groupId) {
        return dao.getInterval(name, groupId);
    }

    /**
     * A collection id goes through the dao's getUpdateTime2 and updateUpdateTime2 pair, so it is
     * read back with getReqTime after putReqTime, not with the group-id getters.
     */
    public String getReqTime(String name, long collectId) {
        return dao.getUpdateTime2(name, collectId);
    }

    public void putReqTime(String name, long time, long collectId) {
        dao.updateUpdateTime2(name, time, collectId);
    }

    /**
     * A serial number passed as a String reaches the dao's String overload, not the group-id one.
     */
    public String getUpdateTime(String name, String serialNum) {
        return dao.getUpdateTime(name, serialNum);
    }

    public String getGroupValue(String name, String serialNum) {
        return dao.getUpdateTime(name, serialNum);
    }

    public String getTimeBySerial(String name, String serialNum) {
        return dao.getUpdateTime(name, serialNum);
    }

    public void setUpdateTime(String name, long time, String serialNum) {
        dao.updateUpdateTime(name, time, serialNum);
    }

    public void setGroupValue(String name, long time, String serialNum) {
        dao.updateUpdateTime(name, time, serialNum);
    }

    public void saveTime(String name, long time, String serialNum) {
        dao.updateUpdateTime(name, time, serialNum);
    }

    public int getUpdateInterval(String name, String serialNum) {
        return dao.getInterval(name, serialNum);
    }

    /**
     * Closes the dao's database; this instance stays cached and later calls go to the same dao.
     */
    public void close() {
        dao.closeDb();
    }
}
