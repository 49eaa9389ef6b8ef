/*
 * View-side callback receiving the liking users list or a failure type.
 */
package com.galvivan.presenters.audio;

import com.galvivan.bean.Users;

import java.util.List;

/**
 * 音轨赞过的用户
 */
public interface PlayAudioLaudUserInterface {
	void getPlayAudioLaudData(List<Users> list, int maxSize, int base_url);
	void requestFail(int type);
}
