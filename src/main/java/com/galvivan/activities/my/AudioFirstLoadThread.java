/*
 * Fetches one page of a user's voices for the voice list screen and hands them over through a
 * shared buffer. run asks for page loadedCount of size pageSize, for activity.user, or for the
 * logged-in user when that is null. A matching state-200 answer sets totalCount to the page count,
 * appends each converted voice to pendingAudios under its lock and posts LOADED. A bad answer, an
 * exception or a failed call posts FAILED. toAudio is also used by AudioLoadThread, which reads
 * the same response type.
 */
package com.galvivan.activities.my;

import Jjd.messagePush.vo.user.resp.UserVoiceListResp;

import com.galvivan.application.AppApplication;
import com.galvivan.entity.AudioItem;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.BasicUtil;

import java.util.ArrayList;

/**
 * Requests page loadedCount of the user's voices into pendingAudios, sets totalCount to the page
 * count and tells the handler (AudioMessageHandler.LOADED or FAILED).
 */
class AudioFirstLoadThread extends Thread {
    /**
     * Shared with AudioLoadThread to recognise a voice list response; answers of other types are
     * ignored without posting anything.
     */
    static final int USER_VOICE_LIST = -268111868;
    private final AudioListActivity activity;

    AudioFirstLoadThread(AudioListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A null user means the screen shows the logged-in user's own voices.
        long userId = activity.user != null ? activity.user.getUserId() : AppApplication.currentUser.getUserId();
        SocketManager.getInstance(activity).getUserVoiceList(AppApplication.currentUser.getUserId(), userId, 0L,
                activity.loadedCount, activity.pageSize, 0L, new OnMinaCallBackInterface() {
                    @Override
                    public void loading() {
                    }

                    @Override
                    public void success(MsgCmdVo msg) {
                        if (msg.getMsgType() != USER_VOICE_LIST) {
                            return;
                        }
                        try {
                            UserVoiceListResp resp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), UserVoiceListResp.class);
                            if (resp.state != null && resp.state == 200L && resp.result != null) {
                                // totalCount holds a page count, not a voice count;
                                // AudioScrollListener compares it with loadedCount to decide
                                // whether pages remain.
                                activity.totalCount = (int) (long) resp.result.pageCount;
                                // Locked on the buffer itself, so the drain in
                                // AudioMessageHandler, which takes the same lock, can't interleave
                                // with these adds.
                                synchronized (activity.pendingAudios) {
                                    for (UserVoiceListResp.ObjVoice voice : resp.result.objVoice) {
                                        activity.pendingAudios.add(toAudio(voice));
                                    }
                                }
                                activity.handler.sendEmptyMessage(AudioMessageHandler.LOADED);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reached on a null or non-200 state, a null result, or a caught
                        // exception.
                        activity.handler.sendEmptyMessage(AudioMessageHandler.FAILED);
                    }

                    @Override
                    public void failed(int code) {
                        activity.handler.sendEmptyMessage(AudioMessageHandler.FAILED);
                    }
                });
    }

    /** One voice of a user's voice list as an AudioItem. */
    static AudioItem toAudio(UserVoiceListResp.ObjVoice voice) {
        AudioItem audio = new AudioItem();
        audio.setUserId(voice.userId);
        audio.setNickname(voice.nickname);
        audio.setAvatar(BasicUtil.getPictureAddress(voice.avatar));
        audio.setLevel(voice.level);
        audio.setVoiceId(voice.voiceId);
        audio.setVoiceName(voice.voiceName);
        audio.setVoiceDesc(voice.voiceDesc);
        audio.setVoicePath(BasicUtil.getVoiceAddress(voice.voicePath));
        // Each picture path becomes a full address and the first one doubles as the cover; a voice
        // with no pictures gets an empty list and no cover.
        ArrayList<String> pics = new ArrayList<String>();
        for (String pic : voice.voicePic) {
            pics.add(BasicUtil.getPictureAddress(pic));
        }
        audio.setVoicePics(pics);
        if (!pics.isEmpty()) {
            audio.setVoicePic(pics.get(0));
        }
        audio.setVoiceLength(voice.voiceLength);
        audio.setVoiceSize(voice.voiceSize);
        audio.setVoiceType(voice.voiceType);
        audio.setPlayCount(voice.playCount);
        audio.setForwardCount(voice.forwardCount);
        audio.setLikeCount(voice.likeCount);
        audio.setCommentCount(voice.commentCount);
        audio.setReleaseTime(voice.releaseTime);
        audio.setLikeState(voice.likeState);
        audio.setPublicState(voice.publicState);
        return audio;
    }
}
