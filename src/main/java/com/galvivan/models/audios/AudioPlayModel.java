/*
 * Fetches one voice post's details over the socket connection and turns the reply into an Audio
 * object for a details screen. getVoice_InfoDataFormSocket sends the request for the current
 * voice_id. Its success callback hands the raw message to getVoiceInfoData, which parses it,
 * builds the Audio with its likers, pictures and de-duplicated tags, and passes it to the
 * AudioPlayDetailsInterface listener. A 401 state removes the post from the local release table
 * before the failure is reported. Transport failures and any exception during mapping also go to
 * requestFail. voice_id must be set before a request.
 */
package com.galvivan.models.audios;

import Jjd.messagePush.vo.voice.resp.VoiceInfoResp;

import android.content.Context;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.Audio;
import com.galvivan.bean.AudioPictures;
import com.galvivan.bean.Support;
import com.galvivan.db.ReleaseVoiceDao;
import com.galvivan.library.utils.LogUtil;
import com.galvivan.presenters.audio.AudioPlayDetailsInterface;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.BasicUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AudioPlayModel {

    private Context context;
    /**
     * Id of the voice to load. Callers set it before getVoice_InfoDataFormSocket, and the 401
     * handling uses it to find the local row to delete. It defaults to 0.
     */
    public long voice_id;
    private ReleaseVoiceDao mReleaseVoiceDao;
    private AudioPlayDetailsInterface audioPlayDetailsInterface;

    /**
     * Likers and pictures from the latest reply. Both lists are cleared and refilled on each
     * parsed response, so they hold one reply's data at a time.
     */
    public LinkedList<Support> supportList = new LinkedList<>();
    public ArrayList<AudioPictures> picList = new ArrayList<>();

    public AudioPlayModel(AudioPlayDetailsInterface audioPlayDetailsInterface,Context context) {
        this.audioPlayDetailsInterface = audioPlayDetailsInterface;
        this.context = context;
        // Local store of released voices, consulted only when the server answers with state 401.
        mReleaseVoiceDao = new ReleaseVoiceDao(context);
    }

    /**
     * Sends the request for voice_id as the current consumer, passing voiceType through unchanged.
     * On success the callback goes straight to getVoiceInfoData. On failure it forwards the
     * transport code to requestFail. Loading is ignored.
     */
    public void getVoice_InfoDataFormSocket(long voiceType) {
            SocketManager.getInstance(context).getVoice_Info(
                    AppApplication.consumer.getUserId(), voice_id,voiceType,
                    new OnMinaCallBackInterface() {
                        @Override
                        public void loading() {}

                        @Override
                        public void success(MsgCmdVo msg) {
                            getVoiceInfoData(msg);
                        }

                        @Override
                        public void failed(int respCode) {
                            audioPlayDetailsInterface.requestFail(respCode);
                        }
                    });
    }

    public void getVoiceInfoData(MsgCmdVo vo) {
        // A null or empty message produces no callback at all, so the listener hears neither
        // success nor failure.
        if (vo == null || vo.getLength() == 0) {
            return;
        }

        try {
            // Only the expected voice-info message type is handled; any other type is ignored
            // without a callback.
            if (vo.getMsgType() == -268046333) {

                VoiceInfoResp resp = IoHandler.getInstance().wire.parseFrom(
                        vo.getMsg(), VoiceInfoResp.class);

                LogUtil.d("VoiceInfoResp++" + resp);

                // For 401 the post is removed from the local release table when present, then the
                // failure is reported; no Audio is built.
                if (resp.state == 401) {
                    if (mReleaseVoiceDao.hasVoice(AppApplication.consumer.getUserId(), voice_id)) {
                        mReleaseVoiceDao.deleteVoice(AppApplication.consumer.getUserId(), voice_id);
                    }
                    audioPlayDetailsInterface.requestFail(401);
                } else {
                    Audio audio = new Audio();
                    audio.setUserId(resp.result.userId);
                    audio.setNickname(resp.result.nickname);
                    audio.setLevel(resp.result.level);
                    // Null or empty avatars are skipped, so the Audio keeps its default avatar
                    // instead of an address built from nothing.
                    if (resp.result.avatar != null && resp.result.avatar.length() > 0) {
                        audio.setAvatar(BasicUtil.getPictureAddress(resp.result.avatar));
                    }
                    audio.setVoiceId(resp.result.voiceId);
                    audio.setVoiceName(resp.result.voiceName);
                    audio.setVoicePath(BasicUtil.getVoiceAddress(resp.result.voicePath));
                    audio.setVoiceLength(resp.result.voiceLength);
                    audio.setVoiceSize(resp.result.voiceSize);
                    audio.setCommentCount(resp.result.commentCount);
                    audio.setForwardCount(resp.result.forwardCount);
                    audio.setLikeCount(resp.result.likeCount);
                    audio.setPlayCount(resp.result.playCount);
                    audio.setReleaseTime(resp.result.releaseTime);
                    audio.setVoiceTitle(resp.result.voiceDesc);
                    audio.setLikeState(resp.result.likeState);
                    audio.setPublic(resp.result.publicState);
                    audio.setVoiceType(resp.result.voiceType);

                    // The boolean public and like flags are also stored as 1/0 ints; for example,
                    // publicState true gives forward_share_state 1.
                    if(resp.result.publicState){
                        audio.setForward_share_state(1);
                    }else{
                        audio.setForward_share_state(0);
                    }

                    if(resp.result.likeState){
                        audio.setLike_state(1);
                    }else{
                        audio.setLike_state(0);
                    }

                    /**
                     * objLikeUser
                     */
                    List<VoiceInfoResp.ObjLikeUser> objLikeUser = resp.result.objLikeUser;
                    supportList.clear();
                    // setSupportList is called only when at least one liker exists; with none, the
                    // Audio's support list is left unset.
                    if (objLikeUser != null && !objLikeUser.isEmpty()) {
                        for (int i = 0; i < objLikeUser.size(); i++) {
                            Support su = new Support();
                            if (objLikeUser.get(i).avatar != null && objLikeUser.get(i).avatar.length() > 0) {
                                su.setAvatar(BasicUtil.getPictureAddress(objLikeUser.get(i).avatar));
                            }
                            su.setUserId(objLikeUser.get(i).userId);
                            su.setNickname(objLikeUser.get(i).nickname);
                            su.setLevel(objLikeUser.get(i).level);
                            supportList.add(su);
                            audio.setSupportList(supportList);
                        }
                    }

                    /**
                     * picture
                     */
                    picList.clear();
                    List<String> pList = resp.result.voicePic;
                    List<String> picUrlList = new ArrayList<>();
                    if (pList != null && !pList.isEmpty()) {
                        for (int i = 0; i < pList.size(); i++) {
                            // Every entry adds an AudioPictures with picType 0, but only non-empty
                            // paths fill its addresses and picUrlList. For voicePic ["x", "",
                            // "y"], picList gets three entries, picUrlList gets two, and the cover
                            // image is the address of "x".
                            AudioPictures pdf = new AudioPictures();
                            pdf.setPicType(0);
                            if (pList.get(i) != null && pList.get(i).length() > 0) {
                                pdf.setPicture_path(BasicUtil
                                        .getPictureAddress(pList.get(i)));
                                pdf.setSmall_picture_path(BasicUtil
                                        .getPictureAddress(pList.get(i)));

                                picUrlList.add(BasicUtil.getPictureAddress(pList.get(i)));
                            }
                            picList.add(pdf);
                            audio.setPicList(picList);
                        }
                        audio.setSmallPic(picUrlList);
                        // The first usable picture becomes the cover image; if no path is
                        // non-empty, the cover stays unset.
                        if (!picUrlList.isEmpty()) {
                            audio.setAudioImage(picUrlList.get(0));
                        }
                    }

                    /**
                     * label
                     */
                    List<String> labelList = resp.result.tag;
                    List<String> label = new ArrayList<String>();
                    // Null tags are dropped before de-duplication, so equals is never called on
                    // null.
                    for (int i = 0; i < labelList.size(); i++) {
                        if (labelList.get(i) != null) {
                            label.add(labelList.get(i));
                        }
                    }

                    // Removes repeated tags, keeping the first occurrence and the original order.
                    // The inner loop walks backwards, so a removal doesn't shift indexes still to
                    // be checked. Example: in [a, b, a, c, b], the first pass removes the a at
                    // index 2 and the second pass removes the trailing b, leaving [a, b, c].
                    for (int i = 0; i < label.size(); i++) {
                        for (int j = label.size() - 1; j > i; j--) {
                            if (label.get(i).equals(label.get(j))) {
                                label.remove(j);
                            }
                        }
                    }
                    audio.setLabel(label);

                    // Delivered only after every field has been mapped; an exception anywhere
                    // above skips this call.
                    audioPlayDetailsInterface.getVoice_InfoData(audio);

                }

            }
        } catch (Exception e) {
            // Any exception during parsing or mapping is reported to the listener as 400.
            audioPlayDetailsInterface.requestFail(400);
            e.printStackTrace();
        }
    }
}
