package com.galvivan.util;

import android.content.Context;

/**
 * Records the phone number of the first free-data package and whether its code was verified, in
 * the "freeflow" preferences under "primaryPhone" and "primaryVerified".
 */
public class PrimaryFlowRecorder {

    public PrimaryFlowRecorder(String phone, boolean verified, Context context) {
        context.getSharedPreferences("freeflow", Context.MODE_PRIVATE).edit()
                .putString("primaryPhone", phone)
                .putBoolean("primaryVerified", verified)
                .apply();
    }
}
