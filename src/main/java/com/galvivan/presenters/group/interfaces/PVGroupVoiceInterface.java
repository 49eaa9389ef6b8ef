/*
 * Delivers loading, Audio items with a separate total, a failure message, or an update flagged by
 * isDelete.
 */
package com.galvivan.presenters.group.interfaces;

import com.galvivan.bean.Audio;

import java.util.List;

public interface PVGroupVoiceInterface {

    void loading();

    void success(List<Audio> audioList, int total);

    void failed(String message);

    void update(boolean isDelete);

}
