/*
 * Connects a group voice list screen to HwGroupVoiceListModel. The presenter passes itself to the
 * model as the paged-list callback. It relays loading, success and failure to the
 * PagedVoiceCallback given with the latest request. Update and delete calls go straight to the
 * model.
 */
package com.galvivan.presenters.device;

import android.content.Context;

import com.galvivan.entity.AudioItem;
import com.galvivan.entity.GroupInfo;
import com.galvivan.models.callback.PagedListCallback;
import com.galvivan.models.callback.ResultCallback;
import com.galvivan.models.device.HwGroupVoiceListModel;
import com.galvivan.presenters.callback.PagedVoiceCallback;

import java.util.List;

public class HwGroupVoiceListPresenter implements PagedListCallback {
    private PagedVoiceCallback groupVoiceInterface;
    private HwGroupVoiceListModel model;

    public HwGroupVoiceListPresenter(Context context, GroupInfo gp) {
        model = new HwGroupVoiceListModel(context);
    }

    public void getGroupVoiceList(long groupId, GroupInfo group, int page, boolean isUpdate, PagedVoiceCallback groupVoiceInterface) {
        // Only one view callback is held, so a second request made before the first one answers
        // sends both answers to the newer callback.
        this.groupVoiceInterface = groupVoiceInterface;
        model.getGroupVoiceList(groupId, group, page, isUpdate, this);
    }

    public void groupUptate(String uptateString) {
        model.groupUptate(uptateString);
    }

    public void delGroupVoice(GroupInfo group, AudioItem audio, ResultCallback resultInterface) {
        model.delGroupVoice(group, audio, resultInterface);
    }

    @Override
    public void loading() {
        groupVoiceInterface.loading();
    }

    @Override
    public void success(List<AudioItem> list, long size, int page) {
        // The total size from the model is dropped here. The view gets only the page's items and
        // the page number.
        groupVoiceInterface.success(list, page);
    }

    @Override
    public void failed(String info) {
        groupVoiceInterface.failed(info);
    }

    public void update(boolean unUpdate) {
        groupVoiceInterface.update(unUpdate);
    }
}
