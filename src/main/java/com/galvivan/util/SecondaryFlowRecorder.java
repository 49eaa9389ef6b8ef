package com.galvivan.util;

import android.content.Context;

/**
 * Records the phone number of the second free-data package and whether its code was verified, in
 * the "freeflow" preferences under "secondaryPhone" and "secondaryVerified".
 */
public class SecondaryFlowRecorder {

    public SecondaryFlowRecorder(String phone, boolean verified, Context context) {
        context.getSharedPreferences("freeflow", Context.MODE_PRIVATE).edit()
                .putString("secondaryPhone", phone)
                .putBoolean("secondaryVerified", verified)
                .apply();
    }
}
