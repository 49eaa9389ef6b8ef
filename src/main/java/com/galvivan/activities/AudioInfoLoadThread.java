/*
 * Asks the server for one voice's details and writes the reply into the AudioPlayActivity that
 * started it. run only sends the request; the callback parses the reply, checks that it still
 * belongs to the shown audio, copies it into the page's audio, pictures, laudUsers and
 * audioDetail, then posts a refresh for handleMessage. Errors and failures are reported to the
 * same handler as toast text.
 */
package com.galvivan.activities;

import Jjd.messagePush.vo.voice.resp.VoiceInfoResp;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.AudioDetail;
import com.galvivan.bean.LaudUser;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.UserInfo;
import com.galvivan.model.Picture;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.BasicUtil;

import java.util.ArrayList;

/**
 * Loads the audio's details: the audio itself is brought up to date, its pictures go into
 * pictures, the users who lauded it into laudUsers and the page's flags into audioDetail; then the
 * page is asked to refresh (message 200). A voice the server does not have gives the
 * "VOICE_NOT_EXIST" toast (message 11).
 */
class AudioInfoLoadThread extends Thread {
    /**
     * Replies with any other message type are skipped in success, without a toast.
     */
    private static final int VOICE_INFO = -268046333;
    /**
     * Both codes match the page's MSG_TOAST and MSG_REFRESH cases in handleMessage.
     */
    private static final int MSG_TOAST = 11;
    private static final int MSG_REFRESH = 200;
    private final AudioPlayActivity activity;
    private final long rfid;
    private final long audioId;
    private final long sourceId;

    AudioInfoLoadThread(AudioPlayActivity activity, long rfid, long audioId, long sourceId) {
        this.activity = activity;
        this.rfid = rfid;
        this.audioId = audioId;
        this.sourceId = sourceId;
    }

    @Override
    public void run() {
        // The user id is read once and serves both the request and the owner checks in fill.
        final long userId = AppApplication.currentUser.getUserId();
        SocketManager.getInstance(activity).getVoice_Info(userId, audioId, sourceId, new OnMinaCallBackInterface() {
            @Override
            public void loading() {
            }

            @Override
            public void success(MsgCmdVo msg) {
                if (msg.getMsgType() != VOICE_INFO) {
                    return;
                }
                try {
                    VoiceInfoResp resp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), VoiceInfoResp.class);
                    // Only state 200 with a result counts; a null state, any other code or a
                    // missing result all give the VOICE_NOT_EXIST text, on which the page closes
                    // with RESULT_DELETED.
                    if (resp.state == null || resp.state != 200L || resp.result == null) {
                        activity.handler.obtainMessage(MSG_TOAST, "VOICE_NOT_EXIST").sendToTarget();
                        return;
                    }
                    // A reply for an audio the page has left (previous/next) is dropped.
                    if (activity.audio.getVoiceId() != rfid) {
                        return;
                    }
                    fill(resp.result, userId);
                    activity.handler.sendEmptyMessage(MSG_REFRESH);
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.handler.obtainMessage(MSG_TOAST, "获取声音信息失败").sendToTarget();
                }
            }

            @Override
            public void failed(int code) {
                activity.handler.obtainMessage(MSG_TOAST, "获取声音信息失败").sendToTarget();
            }
        });
    }

    /**
     * Appends to pictures and laudUsers without clearing them; playPrevious and playNext clear
     * both before asking again.
     */
    private void fill(VoiceInfoResp.Result result, long userId) {
        AudioItem audio = activity.audio;
        audio.setVoiceName(result.voiceName);
        audio.setVoiceDesc(result.voiceDesc);
        audio.setVoicePath(BasicUtil.getVoiceAddress(result.voicePath));
        audio.setVoiceLength(result.voiceLength);
        audio.setVoiceSize(result.voiceSize);
        audio.setVoiceType(result.voiceType);
        // A paid voice (type 1) plays when free or bought; the uploader counts as having bought it.
        if (result.voiceType == 1) {
            audio.setFree(result.isFree);
            audio.setOrder(result.userId == userId || result.isOrder);
        }
        audio.setUserId(result.userId);
        audio.setNickname(result.nickname);
        audio.setAvatar(BasicUtil.getPictureAddress(result.avatar));
        audio.setLevel(result.level);
        audio.setPlayCount(result.playCount);
        audio.setLikeCount(result.likeCount);
        audio.setCommentCount(result.commentCount);
        audio.setForwardCount(result.forwardCount);
        audio.setReleaseTime(result.releaseTime);
        audio.setLikeState(result.likeState);
        audio.setPublicState(result.publicState);
        audio.setAlbumId(result.albumId);
        audio.setTags(result.tag);
        // Each path is resolved once and used both in the audio's picture list and as a type-0
        // Picture, which showPictures loads by URL.
        ArrayList<String> pics = new ArrayList<String>();
        for (String pic : result.voicePic) {
            String url = BasicUtil.getPictureAddress(pic);
            pics.add(url);
            Picture picture = new Picture();
            picture.setType(0);
            picture.setPath(url);
            activity.pictures.add(picture);
        }
        audio.setVoicePics(pics);
        for (VoiceInfoResp.ObjLikeUser likeUser : result.objLikeUser) {
            LaudUser laudUser = new LaudUser();
            laudUser.setUserId(likeUser.userId);
            laudUser.setNickname(likeUser.nickname);
            laudUser.setAvatar(BasicUtil.getPictureAddress(likeUser.avatar));
            laudUser.setLevel(likeUser.level);
            activity.laudUsers.add(laudUser);
        }
        UserInfo author = new UserInfo();
        author.setUserId(result.userId);
        author.setNickname(result.nickname);
        author.setAvatar(BasicUtil.getPictureAddress(result.avatar));
        author.setLevel(result.level);
        author.setLikeCount(result.likeCount);
        AudioDetail detail = new AudioDetail();
        detail.setAuthor(author);
        // Public voices may be shared and forwarded.
        detail.setForwardFlag(result.publicState ? 1 : 0);
        detail.setLaudState(result.likeState ? 1 : 0);
        // An owner flag of 1 makes the page hide the follow button for the author.
        detail.setOwnerFlag(result.userId == userId ? 1 : 0);
        String followIds = AppApplication.currentUser.getFollowUserIds();
        // Wrapping the list in commas makes ids match whole: with "12,345" and author 34 the
        // search for ",34," in ",12,345," fails, while author 345 matches.
        boolean following = followIds != null && ("," + followIds + ",").contains("," + result.userId + ",");
        detail.setFollowState(following ? 1 : 0);
        // The detail is replaced, not updated, so flags from the previous audio do not carry over.
        activity.audioDetail = detail;
    }
}
