/*
 * Callbacks of a PhoneModel: onLoading and onLoaded bracket bindPhone and login, onNotice and
 * onFlowResult answer requestCode, and onVerified or onVerifyError answer checkCode.
 */
package com.galvivan.models.phone;

import com.galvivan.db.FreeFlowMessage;

/**
 * Results of a PhoneModel.
 */
public interface PhoneModelCallback {

    void onError(String error);

    void onPhoneError(String error);

    void onLoading();

    void onLoaded();

    void onFinish();

    void onErrorCode(int code);

    void onResult(int code, String msg, FreeFlowMessage result);

    void onVerifyError(String error);

    void onVerified();

    void onNotice(String phone);

    void onFlowResult(FreeFlowMessage result);
}
