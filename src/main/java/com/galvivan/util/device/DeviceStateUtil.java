package com.galvivan.util.device;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvivan.application.AppApplication;

/**
 * The last known state of each device, by serial number, kept in the preferences: sleep mode,
 * battery, charging, and the shutdown timer.
 */
public class DeviceStateUtil {

    private static final String PREFS = "device_state";

    /** The shutdown choice in ms; -2 when no timer is set. */
    public static long getShutdownSetting(String serialNum) {
        return prefs().getLong(serialNum + "_shutdown_setting", -2L);
    }

    public static void saveShutdownSetting(String serialNum, long setting) {
        prefs().edit().putLong(serialNum + "_shutdown_setting", setting).apply();
    }

    /** The shutdown timer's value from the device: its setting goes back to -2 (no timer). */
    public static void resetPowerStatus(String serialNum, long setting) {
        saveShutdownSetting(serialNum, -2L);
    }

    /** When the device shuts down, in epoch ms. */
    public static long getShutdownTime(String serialNum) {
        return prefs().getLong(serialNum + "_shutdown_time", 0L);
    }

    public static void saveShutdownTime(String serialNum, long time) {
        prefs().edit().putLong(serialNum + "_shutdown_time", time).apply();
    }

    public static void setTiming(String serialNum, int timing) {
        prefs().edit().putInt(serialNum + "_timing", timing).apply();
    }

    /** 1 when sleep mode is on, 0 when off. */
    public static int getSleepMode(String serialNum) {
        return prefs().getInt(serialNum + "_sleep_mode", 0);
    }

    public static void saveSleepMode(String serialNum, int mode) {
        prefs().edit().putInt(serialNum + "_sleep_mode", mode).apply();
    }

    public static void setSleepMode(String serialNum, int mode) {
        saveSleepMode(serialNum, mode);
    }

    /** Battery level from 0 to 100; 0 when unknown. */
    public static int getBatteryCapacity(String serialNum) {
        return prefs().getInt(serialNum + "_power", 0);
    }

    public static void setPower(String serialNum, int power) {
        prefs().edit().putInt(serialNum + "_power", power).apply();
    }

    /** 1 while the device charges. */
    public static int getChargeState(String serialNum) {
        return prefs().getInt(serialNum + "_power_status", 0);
    }

    public static void setPowerStatus(String serialNum, int powerStatus) {
        prefs().edit().putInt(serialNum + "_power_status", powerStatus).apply();
    }

    private static SharedPreferences prefs() {
        return AppApplication.appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
