/*
 * Receives a recode and user id after a device master change, or an integer failure code.
 */
package com.galvivan.presenters.device;

public interface ChangeDeviceMasterInterface {
    void getChangeDeviceState(Long userId, String recode);

    void requestFail(int code);
}
