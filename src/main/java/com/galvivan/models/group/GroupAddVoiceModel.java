/*
 * Loads one page of up to 20 of the user's collected voices from the local database and converts
 * each into an Audio for the channel's add-voice list. The result goes to the listener
 * synchronously on the calling thread.
 */
package com.galvivan.models.group;

import android.content.Context;

import com.galvivan.bean.Audio;
import com.galvivan.bean.CollectVoice;
import com.galvivan.db.CollectVoiceDao;
import com.galvivan.presenters.group.interfaces.PVAddVoiceInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * 群频道添加音频
 */
public class GroupAddVoiceModel {

	CollectVoiceDao voiceDao;
	
	public GroupAddVoiceModel(Context context) {
		voiceDao = new CollectVoiceDao(context);
	}
	
	/**
	 * 获取私藏音频
	 * @param userId 用户id
	 * @param loadingCount 加载页数
	 */
	public void getCollectVoice(long userId, int loadingCount,PVAddVoiceInterface voiceInterface ) {
		// loadingCount goes straight to the DAO as the page argument, with a fixed page size of
		// 20.
		List<CollectVoice> collectVoiceList = voiceDao.selectAllVoiceList(userId, loadingCount, 20);
		ArrayList<Audio> list = new  ArrayList<>();
		for(CollectVoice vo :collectVoiceList){
			Audio audio = new Audio();
			audio.setNickname(vo.getNickname());
			audio.setAvatar(vo.getAvatar());
			audio.setLevel(vo.getLevel());
			audio.setVoiceId(vo.getVoiceId());
			audio.setOwnerId(vo.getOwnerId());
			audio.setVoiceName(vo.getVoiceName());
			audio.setVoiceDesc(vo.getVoiceDesc());
			audio.setVoiceLength(vo.getVoiceLength());
			audio.setVoicePath(vo.getVoicePath());
			// The voice picture fills both the cover image and a one-element thumbnail list, and
			// the update time becomes the release time.
			audio.setAudioImage(vo.getVoicePic());
			List<String> smallPic = new ArrayList<>();
			smallPic.add(vo.getVoicePic());
			audio.setSmallPic(smallPic);
			audio.setReleaseTime(vo.getUpdateTime());
			audio.setPlayCount(vo.getPlayCount());
			list.add(audio);
		}
		// Called even when the page is empty, with an empty list.
		voiceInterface.success(list);
	}


	
}
