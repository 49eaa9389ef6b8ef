/*
 * Reports an add-voice request as loading, the resulting Audio list, or a failure message.
 */
package com.galvivan.presenters.group.interfaces;

import com.galvivan.bean.Audio;

import java.util.ArrayList;

public interface PVAddVoiceInterface {

    void loading();

    void success(ArrayList<Audio> audios);

    void failed(String message);

}
