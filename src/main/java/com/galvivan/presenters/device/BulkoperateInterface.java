/*
 * Receives bulk voice edit outcomes: a delete state, an add state with the resulting voice list,
 * or an integer failure code. ControlCustomListPresenter forwards its model results here.
 */
package com.galvivan.presenters.device;

import com.galvivan.entity.AudioItem;

import java.util.ArrayList;

public interface BulkoperateInterface {
    void getDeleteVoiceState(String recode, Long userId);

    void getAddVoiceState(String recode, Long userId, ArrayList<AudioItem> voicePoolList);

    void bulkOperateFail(int code);
}
