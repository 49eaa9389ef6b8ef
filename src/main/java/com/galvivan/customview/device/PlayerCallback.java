package com.galvivan.customview.device;

import com.galvivan.entity.AudioItem;

import java.util.List;

/**
 * What the device player bar tells the screen showing it.
 */
public interface PlayerCallback {
    /**
     * The device started playing an item.
     */
    void startPlayState();

    /**
     * A play control took effect (2 pause, 3 resume, 7 stop).
     */
    void controlState(int type);

    /**
     * The device's play list changed.
     */
    void voiceListChange(List<AudioItem> list);
}
