/*
 * Fixes PhoneModel's type at 2, so its bindings are stored and matched as type 2.
 */
package com.galvivan.models.phone;

import android.content.Context;

/**
 * Free-data binding of type 2.
 */
public class SecondaryPhoneModel extends PhoneModel {

    public SecondaryPhoneModel(Context context, PhoneModelCallback callback) {
        super(context, callback, 2);
    }
}
