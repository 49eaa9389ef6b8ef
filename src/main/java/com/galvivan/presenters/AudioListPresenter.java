/*
 * Sits between a page view and an ActivityModel. Load calls go to the model, which reports back
 * through the ItemCallback methods below, and each result is forwarded to the PageCallback view.
 */
package com.galvivan.presenters;

import android.content.Context;

import com.galvivan.bean.ActivityInfo;
import com.galvivan.entity.AudioItem;
import com.galvivan.models.ActivityModel;
import com.galvivan.presenters.activity.ItemCallback;
import com.galvivan.presenters.activity.PageCallback;

import java.util.List;

public class AudioListPresenter  implements ItemCallback {

    private PageCallback view;
    private ActivityModel model;


    public AudioListPresenter(PageCallback view, Context context) {
        this.view = view;
        // Passing this means the model's results come back through the overrides below.
        model = new ActivityModel(this, context);
    }


    public void loadAlbum(long albumId) {
        model.loadActivityDetail(albumId);
    }


    public void loadAlbumPage(long albumId, int pageId, String tag) {
        model.loadVoiceList(albumId, pageId, tag);
    }

    public void loadAlbumByTime(long albumId, long lastTime, String tag) {
        // Calls the model's voteVoice with the album id, the last time and the tag.
        model.voteVoice(albumId, lastTime, tag);
    }

    @Override
    public void onItems(List<AudioItem> voiceData, int pageNo, int total) {
        view.onItems(voiceData,pageNo,total);
    }

    @Override
    public void onItem(ActivityInfo activity) {
        view.onItem(activity);
    }

    @Override
    public void onPosition(int position) {
        // The position arrives as onPosition and reaches the view as onCount, with its value
        // unchanged.
        view.onCount(position);
    }

    @Override
    public void onRemoved(long voiceId){
        view.onId(voiceId);
    }

}
