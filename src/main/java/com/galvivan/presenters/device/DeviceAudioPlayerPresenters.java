/*
 * Routes device audio-player commands between a caller and PlayDeviceAudioModel. The four load
 * methods send start, control, volume and play-mode requests to the model. The model answers
 * through the DeviceAudioPlayerInterface overrides here, which pass each recode and id to the
 * activity interface's matching method. None of the overrides checks for null, so the activity
 * interface must be non-null before any result arrives. Failure reporting is not routed through
 * this class; requestFail on the activity interface is never called here.
 */
package com.galvivan.presenters.device;

import android.content.Context;

import com.galvivan.models.device.PlayDeviceAudioModel;

public class DeviceAudioPlayerPresenters implements DeviceAudioPlayerInterface {
    private Context context;
    private DeviceAudioPlayerActivityInterface deviceAudioPlayerActivityInterface;
    /**
     * Created in the constructor with this presenter as its listener, and never replaced.
     */
    private PlayDeviceAudioModel playDeviceAudioModel;

    public DeviceAudioPlayerPresenters(Context context, DeviceAudioPlayerActivityInterface deviceAudioPlayerActivityInterface) {
        this.context = context;
        this.deviceAudioPlayerActivityInterface = deviceAudioPlayerActivityInterface;
        // Handing over this presenter lets the model call the four overrides below.
        playDeviceAudioModel = new PlayDeviceAudioModel(context,this);
    }


    @Override
    public void getStartPlayState(String recode, Long userId) {
        // The start-play result maps to getDeviceStartPlayAudio_state.
        deviceAudioPlayerActivityInterface.getDeviceStartPlayAudio_state(recode, userId);
    }

    @Override
    public void getcControlPlayState(String recode, Long userId) {
        // The id goes into the activity method's code parameter.
        deviceAudioPlayerActivityInterface.getDeviceControlAudio_state(recode, userId);
    }

    @Override
    public void getControlVolumeState(String recode, Long userId) {
        // The volume result maps to getDeviceVolume_state, with recode and id unchanged.
        deviceAudioPlayerActivityInterface.getDeviceVolume_state(recode, userId);
    }

    @Override
    public void getControlPlayModeState(String recode, Long userId) {
        // The play-mode result maps to getDevicePlayMode_state.
        deviceAudioPlayerActivityInterface.getDevicePlayMode_state(recode, userId);
    }

    /**
     * pool_id is a primitive long, so a null Long passed by a caller is unboxed and throws
     * NullPointerException before the model is reached. The other values, including a null step or
     * timing, are passed through as they are.
     */
    public void loadStartPlayAudio(String serialNum,long pool_id,Long step,Long timing, Long timingValue, String songOrderName ){
        playDeviceAudioModel.loadStartPlayAudio(serialNum,pool_id,step,timing,timingValue,songOrderName);
    }
    public void loadControlAudio(String status,Long songOrderId){
        // The status string and songOrderId go to the model's loadControlAudio unchanged.
        playDeviceAudioModel.loadControlAudio(status,songOrderId);
    }

    public void loadControlDeviceVolume(String volume,Long userId){
        // The volume stays a String here and is handed to the model's loadControlAudioVolume.
        playDeviceAudioModel.loadControlAudioVolume(volume,userId);
    }

    public void loadDevicePlayMode(String playMode,Long userId){
        // The play mode stays a String and is passed to the model with the user id.
        playDeviceAudioModel.loadDevicePlayMode(playMode,userId);
    }
}
