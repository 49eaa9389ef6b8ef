/*
 * Implemented by IdentifyPresenter, which LocalAudioModel calls with the result.
 */
package com.galvivan.presenters.audio;

/**
 * 识别音频
 */
public interface IdentifyView {
    void onIdentifyResult(String result);
}
