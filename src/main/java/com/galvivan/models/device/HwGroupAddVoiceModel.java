/*
 * Reads one page of collected voices from the local voice DAO, copies each VoiceRecord into an
 * AudioItem and passes the list to the callback on the calling thread.
 */
package com.galvivan.models.device;

import android.content.Context;

import com.galvivan.entity.AudioItem;
import com.galvivan.model.VoiceRecord;
import com.galvivan.dao.VoiceDao;
import com.galvivan.presenters.callback.VoiceListCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps stored collected-voice records into AudioItem objects and hands them to a callback.
 */
public class HwGroupAddVoiceModel {
    VoiceDao voiceDao;

    public HwGroupAddVoiceModel(Context context) {
        voiceDao = new VoiceDao(context);
    }


    /**
     * hid and page go straight to the DAO query with a fixed page size of 20; when the query
     * returns no records, the callback still gets success with an empty list.
     */
    public void getCollectVoice(long hid, int page, final VoiceListCallback callback) {
        // Loads one page of 20 collected voices
        List<VoiceRecord> list = voiceDao.queryCollectVoices(hid, page, 20);
        ArrayList<AudioItem> list1 = new ArrayList<>();
        for (VoiceRecord hwRecord : list) {
            AudioItem voice = new AudioItem();
            voice.setId(hwRecord.getId());
            voice.setUserId(hwRecord.getUserId());
            voice.setName(hwRecord.getName());
            voice.setVoiceDesc(hwRecord.getContent());
            voice.setCreateTime(hwRecord.getCreateTime());
            voice.setId(hwRecord.getVoiceId());
            voice.setVoiceUrl(hwRecord.getVoiceUrl());
            // The AudioItem's URL list always holds exactly one entry, the same voiceUrl set just
            // above.
            List<String> voicePublicUrlList = new ArrayList<>();
            voicePublicUrlList.add(hwRecord.getVoiceUrl());
            voice.setVoiceUrlList(voicePublicUrlList);
            voice.setCollectTime(hwRecord.getCollectTime());
            voice.setType(hwRecord.getType());
            list1.add(voice);
        }
        callback.success(list1);
    }

}
