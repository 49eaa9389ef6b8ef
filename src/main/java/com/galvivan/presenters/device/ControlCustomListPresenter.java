/*
 * Connects a caller to ControlCustomListVoiceModel for adding voices to a custom list and removing
 * them from it. Requests go out through the two set methods. The model reports back through the
 * ControlCustomListInterface methods implemented here, and each result is forwarded unchanged to
 * the BulkoperateInterface given at construction. When that listener is null, every result is
 * dropped without error.
 */
package com.galvivan.presenters.device;

import android.content.Context;

import com.galvivan.entity.AudioItem;
import com.galvivan.models.device.ControlCustomListVoiceModel;

import java.util.ArrayList;
import java.util.List;

public class ControlCustomListPresenter implements ControlCustomListInterface {

    /**
     * One model instance serves both the delete and the add requests.
     */
    private final ControlCustomListVoiceModel deleteListVoiceModel;
    private Context context;
    /**
     * May be null; every callback below checks it before forwarding.
     */
    private BulkoperateInterface bulkoperateInterface;

    public ControlCustomListPresenter(Context context, BulkoperateInterface bulkoperateInterface) {
        this.context = context;
        this.bulkoperateInterface = bulkoperateInterface;
        // The model receives this presenter as its listener, so its results return through the
        // overrides below.
        this.deleteListVoiceModel = new ControlCustomListVoiceModel(context, this);
    }

    public void setDeleteListVoiceModel(Long customListId, String serialNum, List<AudioItem> voices) {
        // The custom list id, serialNum and voice list go to the model unchanged.
        deleteListVoiceModel.deleteListVoice(customListId,serialNum, voices);
    }

    public void setAddListVoiceModel(Long customListId, String serialNum, List<AudioItem> AddVoices){
        deleteListVoiceModel.addListVoice(customListId,serialNum,AddVoices);
    }

    @Override
    public void getDeleteListVoiceState(String recode, Long workId) {
        if (bulkoperateInterface != null) {
            // The workId value lands in the listener's userId parameter.
            bulkoperateInterface.getDeleteVoiceState(recode, workId);
        }
    }

    @Override
    public void getAddListVoiceState(String recode, Long songListId, ArrayList<AudioItem> voicePoolList) {
        if (bulkoperateInterface != null) {
            // songListId becomes the listener's userId argument; the voice list the model returns
            // is passed through as is.
            bulkoperateInterface.getAddVoiceState(recode, songListId, voicePoolList);
        }
    }

    @Override
    public void customRequestFail(int code) {
        if (bulkoperateInterface != null) {
            // The integer code passes through unchanged.
            bulkoperateInterface.bulkOperateFail(code);
        }
    }
}
