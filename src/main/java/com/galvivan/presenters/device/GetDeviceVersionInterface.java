/*
 * Reports a device version check (update needed, version) and the update's success or failure
 * codes.
 */
package com.galvivan.presenters.device;

public interface GetDeviceVersionInterface {
    void checkDeviceVersion(boolean needUpdate, long version);
    void checkDeviceVersionFail(int errorCode);
    void upDataDeviceVersionFail(int errorCode);
    void upDataDeviceVersionSuccess(long sign, String md5);
}
