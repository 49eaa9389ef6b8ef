/*
 * Delivers loading, audio items with a max time and total count, failure text, and update
 * outcomes.
 */
package com.galvivan.models.group.interfaces;

import com.galvivan.bean.Audio;

import java.util.List;

/**
 * 群组语音页面回调接口
 *
 */
public interface MPGroupVoiceInterface {

    void loading();

    void success(List<Audio> voiceInfos, long maxTime, int totalCount);

    void failed(String respMsg);

    void update(boolean success);
}
