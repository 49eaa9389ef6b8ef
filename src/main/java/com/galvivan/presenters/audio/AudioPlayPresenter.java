/*
 * Plays voice items through VoiceInfoModel and relays progress, track changes and bus events to
 * AudioView. The presenter registers itself on the default EventBus when built, so unregister must
 * be called when it is done or the bus keeps delivering to it.
 */
package com.galvivan.presenters.audio;

import android.content.Context;

import de.greenrobot.event.EventBus;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.AudioUpdateEvent;
import com.galvivan.models.feed.VoiceInfoModel;
import com.galvivan.presenters.BasePresenter;

public class AudioPlayPresenter extends BasePresenter implements AudioPlayView {
    private final VoiceInfoModel playerModel;
    private AudioView view;

    public AudioPlayPresenter(AudioView view, Context context) {
        super();
        //注册的是自身
        EventBus.getDefault().register(this);
        this.view = view;
        playerModel = new VoiceInfoModel(this, context);
    }

    public void play(AudioItem audioItem, long id) {
        // The item is stored on the model before the load for the given id is started.
        playerModel.voiceInfo = audioItem;
        playerModel.loadVoiceInfo(id);
    }

    /**
     * EventBus calls this on the main thread for each posted AudioUpdateEvent.
     */
    public void onEventMainThread(AudioUpdateEvent event) {
        view.onPublishEvent(event);
    }

    public void playFrom(long track, AudioItem audioItem) {
        playerModel.updateVoiceCache(track, audioItem);
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onTrackChanged(AudioItem audioItem) {
        view.onTrackChanged(audioItem);
    }

    @Override
    public void onProgress(int secs) {
        view.onProgress(secs);
    }
}
