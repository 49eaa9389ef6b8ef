/*
 * Receives an audio-item load: a loading signal, then an ArrayList of items or an error message.
 */
package com.galvivan.presenters.callback;

import com.galvivan.entity.AudioItem;

import java.util.ArrayList;

public interface VoiceListCallback {
    public void loading();

    public void success(ArrayList<AudioItem> configs);

    public void failed(String errMsg);
}
