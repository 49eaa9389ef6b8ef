/*
 * Receives a list of audio items together with a cursor, or a failure code.
 */
package com.galvivan.presenters.device;

import com.galvivan.entity.AudioItem;

import java.util.List;

public interface GetDeviceTagListInterface {
    void getDeviceTagListInterface(List<AudioItem> itemList,Long cursor);
    void requestfail(int failCode);
}
