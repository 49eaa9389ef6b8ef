/*
 * Single callback, logoutDevice, that receives a Long user id.
 */
package com.galvivan.presenters.device;

public interface DeviceSettingInterface {
    void logoutDevice(Long userId);
}
