/*
 * Model-facing callbacks for custom-list edits: a delete state, an add state carrying the
 * resulting voice list, or an integer failure code. ControlCustomListPresenter implements it.
 */
package com.galvivan.presenters.device;

import com.galvivan.entity.AudioItem;

import java.util.ArrayList;

public interface ControlCustomListInterface {

    public void getDeleteListVoiceState(String recode, Long workId);

    public void getAddListVoiceState(String recode, Long songListId, ArrayList<AudioItem> voicePoolList);

    public void customRequestFail(int code);
}
