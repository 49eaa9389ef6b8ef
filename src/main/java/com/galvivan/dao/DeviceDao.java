/*
 * Caches the logged-in user's device list in the "device" table through one shared instance built
 * on StoreHelper. saveDeviceList replaces the user's whole set, and update rewrites chosen columns
 * of one device. Both take the owner from AppApplication.currentUser, so a user must be logged in
 * before either is called.
 */
package com.galvivan.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.DeviceInfo;
import com.galvivan.db.StoreHelper;

import java.util.List;

/**
 * The current user's devices as last listed by the server, one row per serialNum and owner in
 * "device".
 */
public class DeviceDao {
    private static DeviceDao deviceDao;
    private StoreHelper helper;
    private SQLiteDatabase database;
    private String tableName = "device";

    private DeviceDao(Context context) {
        helper = new StoreHelper(context);
    }

    /**
     * The first caller's context builds the helper; contexts passed later are not used.
     */
    public static synchronized DeviceDao getInstance(Context context) {
        if (deviceDao == null) {
            deviceDao = new DeviceDao(context);
        }
        return deviceDao;
    }

    /**
     * Replaces the current user's stored devices with the given list.
     */
    public synchronized void saveDeviceList(List<DeviceInfo> devices) {
        // Read before the try, so with no current user the exception reaches the caller and
        // nothing is deleted.
        String ownerId = AppApplication.currentUser.getUserId() + "";
        database = helper.getWritableDatabase();
        try {
            // Deleting all of the owner's rows first makes devices missing from the new list
            // disappear, and an empty list leaves the user with none. If an insert throws, the
            // loop stops and only the devices inserted before it remain.
            database.delete(tableName, "ownerId=?", new String[]{ownerId});
            for (DeviceInfo device : devices) {
                ContentValues values = new ContentValues();
                values.put("ownerId", ownerId);
                values.put("serialNum", device.getSerialNum());
                values.put("nickname", device.getNickname());
                values.put("avatar", device.getAvatar());
                values.put("description", device.getDesc());
                values.put("masterId", device.getMasterId());
                values.put("masterNickname", device.getMasterNickname());
                values.put("state", device.getState());
                values.put("memberCount", device.getMemberCount());
                values.put("monitorPermis", device.getMonitorPermis());
                values.put("talkPermis", device.getTalkPermis());
                values.put("playPermis", device.getPlayPermis());
                database.insert(tableName, null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes values[i] into column fields[i] of the current user's device serialNum.
     */
    public synchronized void update(String serialNum, String[] fields, String[] values) {
        database = helper.getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            // fields and values are parallel arrays: fields {"nickname","state"} with values
            // {"Kid","1"} changes both columns. If values is shorter, the index error is caught
            // before update runs, so nothing is written; extra values are ignored.
            for (int i = 0; i < fields.length; i++) {
                cv.put(fields[i], values[i]);
            }
            database.update(tableName, cv, "serialNum=? and ownerId=?",
                    new String[]{serialNum, AppApplication.currentUser.getUserId() + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
