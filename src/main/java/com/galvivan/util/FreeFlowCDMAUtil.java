package com.galvivan.util;

import android.content.Context;

/**
 * Records the phone number of the China Telecom free-data order and whether its code was
 * verified, in the "freeflow" preferences under "cdmaPhone" and "cdmaVerified".
 */
public class FreeFlowCDMAUtil {

    public FreeFlowCDMAUtil(String phone, boolean verified, Context context) {
        context.getSharedPreferences("freeflow", Context.MODE_PRIVATE).edit()
                .putString("cdmaPhone", phone)
                .putBoolean("cdmaVerified", verified)
                .apply();
    }
}
