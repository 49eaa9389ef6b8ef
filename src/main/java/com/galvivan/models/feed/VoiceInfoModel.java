/*
 * Loads the full details of one track and turns them into an AudioItem for the player view,
 * keeping local caches in step. Callers set the public voiceInfo field first. loadVoiceInfo sends
 * that track's id with the requested voice type. handleVoiceInfoResponse then parses the reply,
 * builds a new AudioItem with like users, pictures and de-duplicated tags, and passes it to the
 * presenter. A 401 state removes the track from the published-voice cache. An ordered paid track
 * opened from the group list also has its stored group records updated through updateVoiceCache.
 */
package com.galvivan.models.feed;

import Jjd.messagePush.vo.voice.req.VoiceInfoReq;
import Jjd.messagePush.vo.voice.resp.VoiceInfoResp;

import android.content.Context;

import com.galvivan.entity.AudioItem;
import com.galvivan.bean.LaudUser;
import com.galvivan.model.PicItem;
import com.galvivan.application.AppApplication;
import com.galvivan.dao.GroupDao;
import com.galvivan.dao.VoiceDao;
import com.galvivan.db.PublishedVoiceDao;
import com.galvivan.library.log.Logger2;
import com.galvivan.presenters.audio.AudioPlayView;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class VoiceInfoModel {
    private Context context;
    private GroupDao voiceDao;
    private VoiceDao voiceRecordDao;
    /**
     * Checked and cleared for the current track when the server answers 401.
     */
    private PublishedVoiceDao voiceCache;
    /**
     * Must be set by the caller before loadVoiceInfo, which reads its id. The reply handler reads
     * its source page and type but never replaces it with the parsed item.
     */
    public AudioItem voiceInfo;
    private AudioPlayView presenter;
    /**
     * This one list instance is cleared and refilled on each reply and handed to the built
     * AudioItem, so an item from an earlier reply shares the newer contents; voicePics below is
     * handled the same way.
     */
    public LinkedList<LaudUser> likeUsers = new LinkedList<>();

    public ArrayList<PicItem> voicePics = new ArrayList<>();

    public VoiceInfoModel(AudioPlayView presenter, Context context) {
        this.presenter = presenter;
        this.context = context;
        voiceCache = new PublishedVoiceDao(context);

        voiceDao = GroupDao.getInstance(context);
        voiceRecordDao = VoiceDao.getInstance(context);
    }

    // 语音详情(是否喜欢)
    public void loadVoiceInfo(long voiceType) {

        VoiceInfoReq voiceInfoReq = new VoiceInfoReq.Builder().userId(AppApplication.currentUser.getUserId())
                .voiceId(voiceInfo.getVoiceId())
                .voiceType(voiceType).build();

        SocketManager.getInstance(context).sendRequest(-268046333, voiceInfoReq.toByteArray(),
                new OnMinaCallBackInterface() {

                    @Override
                    public void loading() {

                    }

                    @Override
                    public void success(MsgCmdVo msgCmdVo) {
                        handleVoiceInfoResponse(msgCmdVo);
                    }

                    @Override
                    public void failed(int code) {
                        // Transport failures go to onProgress with their raw code, the same
                        // channel used below for 401 and 400.
                        presenter.onProgress(code);
                    }
                });
    }

    public void handleVoiceInfoResponse(MsgCmdVo msgCmdVo) {
        // Null or empty replies, and replies of other message types, are ignored without notifying
        // the presenter.
        if (msgCmdVo != null && msgCmdVo.getLength() != 0) {
            if (msgCmdVo.getMsgType() == -268046333) {
                try {
                    VoiceInfoResp voiceInfoResp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(),
                            VoiceInfoResp.class);
                    Logger2.log("VoiceInfoResp++" + voiceInfoResp);

                    // On 401 the track is removed from the published-voice cache for the current
                    // user if it is there, the presenter is told 401, and no AudioItem is built.
                    if (voiceInfoResp.state == 401) {

                        if (voiceCache.exists(AppApplication.currentUser.getUserId(), voiceInfo.getVoiceId(),
                                voiceInfo.getVoiceType())) {
                            voiceCache.delete(AppApplication.currentUser.getUserId(),
                                    voiceInfo.getVoiceId(), voiceInfo.getVoiceType());
                        }
                        presenter.onProgress(401);
                    } else {
                        // This new local item shadows the voiceInfo field; the lines below fill
                        // the new item, while this.voiceInfo keeps the caller's copy.
                        AudioItem voiceInfo = new AudioItem();
                        voiceInfo.setUserId(voiceInfoResp.result.userId);
                        voiceInfo.setNickname(voiceInfoResp.result.nickname);
                        voiceInfo.setLevel(voiceInfoResp.result.level);

                        // A null or empty avatar leaves the item's avatar unset instead of
                        // building an image URL from nothing.
                        if (voiceInfoResp.result.avatar != null && voiceInfoResp.result.avatar.length() > 0) {

                            voiceInfo.setAvatar(AppConfig.getImageUrl(voiceInfoResp.result.avatar));
                        }
                        voiceInfo.setVoiceId(voiceInfoResp.result.voiceId);
                        voiceInfo.setVoiceName(voiceInfoResp.result.voiceName);

                        voiceInfo.setVoicePath(AppConfig.getVoiceUrl(voiceInfoResp.result.voicePath));
                        voiceInfo.setVoiceLength(voiceInfoResp.result.voiceLength);
                        voiceInfo.setVoiceSize(voiceInfoResp.result.voiceSize);
                        voiceInfo.setCommentCount(voiceInfoResp.result.commentCount);
                        voiceInfo.setForwardCount(voiceInfoResp.result.forwardCount);
                        voiceInfo.setLikeCount(voiceInfoResp.result.likeCount);
                        voiceInfo.setPlayCount(voiceInfoResp.result.playCount);
                        voiceInfo.setReleaseTime(voiceInfoResp.result.releaseTime);
                        voiceInfo.setVoiceDesc(voiceInfoResp.result.voiceDesc);
                        voiceInfo.setLikeState(voiceInfoResp.result.likeState);
                        voiceInfo.setPublicState(voiceInfoResp.result.publicState);
                        voiceInfo.setVoiceType(voiceInfoResp.result.voiceType);

                        // haveSubtitle and albumId may be absent from the reply, so they are
                        // copied only when present.
                        if (voiceInfoResp.result.haveSubtitle != null)
                            voiceInfo.setHaveSubtitle(voiceInfoResp.result.haveSubtitle);

                        if (voiceInfoResp.result.albumId != null)
                            voiceInfo.setAlbumId(voiceInfoResp.result.albumId);

                        // For voice type 1 the price is stored as text, and the track is always
                        // made public and marked paid. It counts as ordered when the current user
                        // owns it; otherwise it takes the server's isOrder flag.
                        if (voiceInfoResp.result.voiceType == 1) {
                            voiceInfo.setVoicePrice(voiceInfoResp.result.voicePrice + "");
                            voiceInfo.setFree(voiceInfoResp.result.isFree);
                            voiceInfo.setPublicState(true);

                            if (voiceInfoResp.result.userId == AppApplication.currentUser.getUserId()) {
                                voiceInfo.setOrdered(true);
                            } else {
                                voiceInfo.setOrdered(voiceInfoResp.result.isOrder);
                            }
                            voiceInfo.setPaid(1L);
                        }

                        if (voiceInfoResp.result.likeState) {
                            voiceInfo.setLikeFlag(1);
                        } else {
                            voiceInfo.setLikeFlag(0);
                        }

                        List<VoiceInfoResp.ObjLikeUser> objLikeUser = voiceInfoResp.result.objLikeUser;
                        // Cleared before refilling so the shared list holds only this reply's
                        // users.
                        if (likeUsers.size() > 0) {
                            likeUsers.clear();
                        }
                        if (objLikeUser != null && !objLikeUser.isEmpty()) {
                            for (int i = 0; i < objLikeUser.size(); i++) {
                                LaudUser laudUserLib = new LaudUser();

                                if (objLikeUser.get(i).avatar != null && objLikeUser.get(i).avatar.length() > 0) {

                                    laudUserLib.setAvatar(AppConfig.getImageUrl(objLikeUser.get(i).avatar));
                                }
                                laudUserLib.setUserId(objLikeUser.get(i).userId);
                                laudUserLib.setNickname(objLikeUser.get(i).nickname);
                                laudUserLib.setLevel(objLikeUser.get(i).level);

                                likeUsers.add(laudUserLib);
                                // Set on every pass with the same list, so after the loop the item
                                // holds every like user; with no like users, the item's list is
                                // never set.
                                voiceInfo.setLikeUsers(likeUsers);
                            }
                        }

                        if (voicePics.size() > 0) {
                            voicePics.clear();
                        }

                        List<String> voicePic = voiceInfoResp.result.voicePic;
                        List<String> voicePath = new ArrayList<>();
                        if (voicePic != null && !voicePic.isEmpty()) {
                            for (int i = 0; i < voicePic.size(); i++) {

                                PicItem picLib = new PicItem();
                                picLib.setType(0);

                                // A blank picture name still adds a PicItem, but one with no URL,
                                // and that name is left out of voicePath. Example: names "a", "",
                                // "b" give three PicItems but two URLs, and the cover is the URL
                                // built from "a".
                                if (voicePic.get(i) != null && voicePic.get(i).length() > 0) {
                                    picLib.setUrl(AppConfig.getImageUrl(voicePic.get(i)));
                                    picLib.setThumbnailUrl(AppConfig.getImageUrl(voicePic.get(i)));
                                    voicePath.add(AppConfig.getImageUrl(voicePic.get(i)));
                                }

                                voicePics.add(picLib);
                                voiceInfo.setPics(voicePics);
                            }
                            voiceInfo.setPicUrls(voicePath);
                            // The first usable URL becomes the cover; if every name is blank, an
                            // empty URL list is set and no cover.
                            if (!voicePath.isEmpty() && voicePath.get(0) != null) {
                                voiceInfo.setCoverPic(voicePath.get(0));
                            }
                        }

                        List<String> tag = voiceInfoResp.result.tag;
                        List<String> tagStr = new ArrayList<>();
                        if (tag != null && !tag.isEmpty()) {
                            for (int i = 0; i < tag.size(); i++) {
                                if (tag.get(i) != null) {
                                    tagStr.add(tag.get(i));
                                }
                            }

                            // 去除重复的标签
                            for (int i = 0; i < tagStr.size(); i++) {
                                for (int j = tagStr.size() - 1; j > i; j--) {
                                    if (tagStr.get(i).equals(tagStr.get(j))) {
                                        tagStr.remove(j);
                                    }
                                }
                            }
                        }
                        // Always set, as an empty list when the reply has no tags.
                        voiceInfo.setTags(tagStr);

                        presenter.onTrackChanged(voiceInfo);

                        // 更新缓存
                        if ("HwGroupVoiceListFragment".equals(this.voiceInfo
                                .getSourcePage())
                                && voiceInfo.getVoiceType() == 1
                                && voiceInfo.isOrdered()) {
                            updateVoiceCache(
                                    AppApplication.currentUser.getUserId(),
                                    voiceInfo);
                        }
                    }

                } catch (Exception e) {
                    // Any parse or mapping error is reported as 400 through onProgress.
                    presenter.onProgress(400);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 更新缓存列表
     */
    public void updateVoiceCache(long userId, AudioItem voi) {
        List<String> selectedGroup = voiceDao.getSelectedGroups(userId);

        if (selectedGroup != null) {
            if (selectedGroup.size() > 0) {
                // Only groups that already hold a record of this voice are updated: the order flag
                // becomes "1" and the path becomes the new voice URL. A null or empty group list
                // does nothing.
                for (int i = 0; i < selectedGroup.size(); i++) {
                    if (voiceRecordDao.exists(
                            voi.getVoiceId(),
                            selectedGroup.get(i),
                            userId)) {
                        // The two arrays are passed side by side, so each name pairs with the
                        // value at the same position.
                        String[] wheres = { "isOrder", "voicePath" };
                        String[] values = { 1 + "", voi.getVoicePath() };
                        voiceRecordDao.update(wheres, values,
                                voi.getVoiceId(),
                                selectedGroup.get(i),
                                userId);
                    }
                }
            }
        }
    }
}
