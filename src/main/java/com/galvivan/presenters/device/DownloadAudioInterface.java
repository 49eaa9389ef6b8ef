/*
 * Model-facing callbacks that take userId before recode; DownloadAudioPresenter swaps the order
 * when forwarding.
 */
package com.galvivan.presenters.device;

public interface DownloadAudioInterface {
    void getDownloadAudioState(Long userId,String recode);
    void getDeleteDownAudioState(Long userId,String recode);
    void requestFail(int code);
}
