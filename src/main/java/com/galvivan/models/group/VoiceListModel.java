/*
 * Reads one page of a user's favourite voice records from the local database on the calling
 * thread, turns each into an AudioItem and passes the list to callback.success.
 */
package com.galvivan.models.group;

import android.content.Context;

import com.galvivan.entity.AudioItem;
import com.galvivan.entity.FavoriteVoiceRecord;
import com.galvivan.db.FavoriteVoiceRecordDao;
import com.galvivan.presenters.callback.VoiceListCallback;

import java.util.ArrayList;
import java.util.List;

public class VoiceListModel {

    FavoriteVoiceRecordDao voiceDao;

    public VoiceListModel(Context context){
        voiceDao = new FavoriteVoiceRecordDao(context);
    }

    public void loadVoices(long userId, int page, VoiceListCallback callback){
        // Page size is fixed at 20; how the page number maps to rows is left to queryVoices.
        List<FavoriteVoiceRecord> records = voiceDao.queryVoices(userId, page, 20);
        ArrayList<AudioItem> audios = new ArrayList<>();
        for (FavoriteVoiceRecord r :records){
            AudioItem item = new AudioItem();
            item.setNickname(r.getNickname());
            item.setAvatar(r.getAvatar());
            item.setLevel(r.getLevel());
            item.setVoiceId(r.getVoiceId());
            item.setForwardNickname(r.getForwardNickname());
            item.setVoiceName(r.getVoiceName());
            item.setVoiceDesc(r.getVoiceDesc());
            item.setVoiceLength(r.getVoiceLength());
            item.setVoicePath(r.getVoicePath());
            item.setVoicePic(r.getVoicePic());
            // The single stored picture is set both as voicePic and as a one-element voicePics
            // list.
            List<String> pics = new ArrayList<>();
            pics.add(r.getVoicePic());
            item.setVoicePics(pics);
            item.setShareTime(r.getShareTime());
            item.setPlayCount(r.getPlayCount());
            audios.add(item);
        }
        // The callback is called even when no records are found, with an empty list.
        callback.success(audios);
    }
}
