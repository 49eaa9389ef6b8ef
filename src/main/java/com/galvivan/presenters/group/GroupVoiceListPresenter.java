/*
 * Relays a group's voice list between GroupVoiceListModel and the view. The model is built for one
 * Group at construction, yet each list request also passes a Group. The view given to
 * getGroupVoiceList is stored and receives loading, success, failure and update events through
 * this presenter's MPGroupVoiceInterface methods. Deleting a voice does not use the stored view
 * and reports straight to the caller's interface.
 */
package com.galvivan.presenters.group;

import android.content.Context;

import com.galvivan.bean.Audio;
import com.galvivan.bean.Group;
import com.galvivan.models.group.GroupVoiceListModel;
import com.galvivan.models.group.interfaces.MPDelGroupVoiceInterface;
import com.galvivan.models.group.interfaces.MPGroupVoiceInterface;
import com.galvivan.presenters.group.interfaces.PVGroupVoiceInterface;

import java.util.List;

/**
 * group voice
 */
public class GroupVoiceListPresenter implements MPGroupVoiceInterface {


    private GroupVoiceListModel model;
    /**
     * Null until getGroupVoiceList runs; each later call replaces it.
     */
    private PVGroupVoiceInterface groupVoiceInterface;

    public GroupVoiceListPresenter(Context context, Group group) {
        model = new GroupVoiceListModel(context, group);
    }

    public void getGroupVoiceList(long userId, Group group, int page, PVGroupVoiceInterface groupVoiceInterface) {
        this.groupVoiceInterface = groupVoiceInterface;
        model.getGroupVoiceList(userId, group, page, this);
    }

    public void delGroupVoice(Group group, long voiceId, MPDelGroupVoiceInterface voiceInterface) {
        model.delGroupVoice(group, voiceId, voiceInterface);
    }

    @Override
    public void loading() {
        groupVoiceInterface.loading();
    }

    @Override
    public void success(List<Audio> groupVoices, long lastReqTime, int result) {
        // lastReqTime is dropped; the view gets only the list and the result code.
        groupVoiceInterface.success(groupVoices, result);
    }

    @Override
    public void failed(String result) {
        groupVoiceInterface.failed(result);
    }

    @Override
    public void update(boolean result) {
        groupVoiceInterface.update(result);
    }
}
