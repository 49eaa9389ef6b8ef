/*
 * Fixes PhoneModel's type at 1, so its bindings are stored and matched as type 1.
 */
package com.galvivan.models.phone;

import android.content.Context;

/**
 * Free-data binding of type 1.
 */
public class PrimaryPhoneModel extends PhoneModel {

    public PrimaryPhoneModel(Context context, PhoneModelCallback callback) {
        super(context, callback, 1);
    }
}
