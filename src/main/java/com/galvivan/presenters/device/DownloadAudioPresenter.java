/*
 * Sends device audio download and delete requests through DownloadAudioModel and relays the
 * outcomes. Three request methods cover downloading by id list with voice request objects,
 * deleting downloaded items given as AudioItems, and deleting SD items given by id. The model
 * reports through this class's DownloadAudioInterface overrides. Those overrides reorder the
 * arguments to recode first, then user id, for the DownDeviceAudioInterface given at construction.
 * That listener is not null-checked.
 */
package com.galvivan.presenters.device;

import Jjd.messagePush.vo.hardware.req.HwCacheVoiceReq;

import android.content.Context;

import com.galvivan.entity.AudioItem;
import com.galvivan.models.device.DownloadAudioModel;

import java.util.List;

public class DownloadAudioPresenter implements DownloadAudioInterface{
    /**
     * Built in the constructor with this presenter as its listener.
     */
    private final DownloadAudioModel downloadAudioModel;
    private Context context;
    private DownDeviceAudioInterface downDeviceAudioInterface;
    public  DownloadAudioPresenter(Context context,DownDeviceAudioInterface downDeviceAudioInterface){
        this.context=context;
        this.downDeviceAudioInterface = downDeviceAudioInterface;
        // Passing this presenter lets the model call the overrides below.
        this.downloadAudioModel = new DownloadAudioModel(context,this);
    }
    public void downloadAudioToDevice(String recode, Long userId, List<Long> idList,List<HwCacheVoiceReq.ObjVoice> ObjVoiceList){
        // The id list and the voice request object list are handed to the model together,
        // unchanged.
        downloadAudioModel.downloadAudioToDevice(recode,userId,idList,ObjVoiceList);
    }
    public void deleteDeviceDownAudio(String recode, Long userId, List<AudioItem> list){
        // Deletion here takes whole AudioItem objects.
        downloadAudioModel.deleteDeviceDownAudio(recode,userId,list);
    }
    public void deleteSDDeviceAudio(String recode, Long userId, List<Long> list){
        // SD deletion takes plain Long ids and goes to the model's deleteSDDeviceDownAudio.
        downloadAudioModel.deleteSDDeviceDownAudio(recode,userId,list);
    }

    @Override
    public void getDownloadAudioState(Long userId,String recode) {
        // Arguments arrive as userId, recode and leave as recode, userId.
        downDeviceAudioInterface.getDownloadAudioState(recode,userId);
    }

    @Override
    public void getDeleteDownAudioState(Long userId,String recode) {
        // The same reordering applies to the delete result, which maps to
        // getDeleteDwonloadAudioState.
        downDeviceAudioInterface.getDeleteDwonloadAudioState(recode,userId );
    }

    @Override
    public void requestFail(int code) {
        // The failure code passes through unchanged.
        downDeviceAudioInterface.requestFail(code);
    }
}
