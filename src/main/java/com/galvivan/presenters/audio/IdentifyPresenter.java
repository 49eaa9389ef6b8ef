/*
 * Starts audio identification for a section through LocalAudioModel and passes the resulting name
 * to AudioView. The model is built with this presenter as its IdentifyView, so results come back
 * through onIdentifyResult.
 */
package com.galvivan.presenters.audio;

import android.content.Context;

import com.galvivan.models.LocalAudioModel;

public class IdentifyPresenter implements IdentifyView {
    private AudioView view;
    private LocalAudioModel identifyModel;

    public IdentifyPresenter(AudioView view, Context context) {
        super();
        this.view = view;
        identifyModel = new LocalAudioModel(this, context);
    }

    public void startIdentify(long sectionId) {
        identifyModel.playAudioById(sectionId);
    }

    @Override
    public void onIdentifyResult(String name) {
        view.onIdentifyResult(name);
    }
}
