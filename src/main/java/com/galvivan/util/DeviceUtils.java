/*
 * Static helpers reading device and process facts from Android system services: the current
 * process name, the OS release string and the telephony device id.
 */
package com.galvivan.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class DeviceUtils {

    public static final String getCurrentProcessName(Context context) {
        String processName = null;

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans running app processes for the entry whose pid equals this process's pid; if no
        // non-empty name is found it waits 100 ms and scans again, so the call blocks until a name
        // turns up and never returns null.
        while (true) {
            for (ActivityManager.RunningAppProcessInfo process : activityManager.getRunningAppProcesses()) {
                if (process.pid == android.os.Process.myPid()) {
                    processName = process.processName;
                    break;
                }
            }

            if (!TextUtils.isEmpty(processName)) {
                return processName;
            }

            // Not found yet: pause briefly before looking again
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getDeviceId2(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returned exactly as TelephonyManager gives it, with no fallback value.
        String deviceId = tm.getDeviceId();
        return deviceId;
    }
}
