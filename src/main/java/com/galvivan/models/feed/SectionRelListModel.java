/*
 * Pages through the tracks of one discovery section and hands the accumulated list to a
 * TrackListView. Each loadSectionRels call advances pageIndex and sends the section types together
 * with the remembered lastReqTime. The reply handler appends the parsed tracks to voices, stores
 * the new lastReqTime and page count, and reports every track loaded so far along with the current
 * page number.
 */
package com.galvivan.models.feed;

import Jjd.messagePush.vo.discover.req.SectionRelListReq;
import Jjd.messagePush.vo.discover.resp.SectionRelListResp;

import android.content.Context;

import com.galvivan.entity.AudioItem;
import com.galvivan.application.AppApplication;
import com.galvivan.presenters.audio.TrackListView;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class SectionRelListModel {
    private Context context;
    private TrackListView presenter;
    private long pageCount;
    private int pageSize;
    /**
     * Never cleared, so each successful page is appended to the earlier ones, and the presenter
     * always receives the whole list.
     */
    private ArrayList<AudioItem> voices = new ArrayList<>();
    private int pageIndex;
    private long lastReqTime = 0;

    public SectionRelListModel(TrackListView presenter, Context context) {
        this.presenter = presenter;
        this.context = context;
        pageCount = 0;
        // Every request asks for 15 items; nothing in this class changes that.
        pageSize = 15;
        pageIndex = 0;
    }

    public void loadSectionRels(int sectionType, int sectionParentType) {
        // Incremented before sending, so the first call asks for page 1. A request that fails in
        // transport still uses up its index.
        pageIndex++;
        SectionRelListReq sectionRelListReq = new SectionRelListReq.Builder()
                .userId(AppApplication.currentUser.getUserId())
                .sectionParentType((long) sectionParentType).sectionType((long) sectionType)
                .lastReqTime(lastReqTime).page(pageIndex).pageSize(pageSize)
                .build();

        SocketManager.getInstance(context).sendRequest(-268242928, sectionRelListReq.toByteArray(),
                new OnMinaCallBackInterface() {
                    @Override
                    public void loading() {

                    }

                    @Override
                    public void success(MsgCmdVo msgCmdVo) {
                        handleSectionRelsResponse(msgCmdVo);
                    }

                    @Override
                    public void failed(int code) {
                        presenter.onError(code);
                    }
                });
    }

    private void handleSectionRelsResponse(MsgCmdVo msgCmdVo) {
        // Replies of any other message type are dropped without notifying the presenter.
        if (msgCmdVo.getMsgType() == -268242928) {
            try {
                SectionRelListResp sectionRelListResp =
                        IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(),
                                SectionRelListResp.class);

                List<SectionRelListResp.ObjSectionRel> sectionRelList = sectionRelListResp.result.objSectionRel;
                // Saved before the items are mapped, so the next request sends this value even if
                // mapping this page fails.
                lastReqTime = sectionRelListResp.result.lastReqTime;
                pageCount = sectionRelListResp.result.pageCount;

                for (SectionRelListResp.ObjSectionRel sectionRel : sectionRelList) {
                    AudioItem voice = new AudioItem();
                    voice.setSourcePage("HotAudioListActivity");

                    voice.setVoiceId(sectionRel.voiceId);
                    voice.setVoiceName(sectionRel.voiceName);
                    voice.setNickname(sectionRel.nickname);
                    voice.setVoicePath(AppConfig.getVoiceUrl(sectionRel.voicePath));
                    voice.setPlayCount(sectionRel.playCount);
                    voice.setVoiceLength(sectionRel.voiceLength);
                    voice.setAvatar(AppConfig.getImageUrl(sectionRel.avatar));
                    voice.setSourcePage("HotAudioListActivity");
                    voice.setReleaseTime(sectionRel.releaseTime);
                    voice.setPicUrls(sectionRel.voicePic);
                    voice.setLevel(sectionRel.level);
                    voice.setUserId(sectionRel.userId);
                    voice.setPublicState(true);

                    voices.add(voice);
                }

                // Example: after two full pages of 15, pageIndex is 2 and voices holds 30 items.
                presenter.showTracks(voices, pageIndex, (int) pageCount);
            } catch (Exception e) {
                // Errors are printed and the page index is given back; the presenter gets no
                // onError but is handed the tracks loaded so far.
                e.printStackTrace();
                // Taking the index back means the next call asks for the same page again; a
                // failure on page 3 leaves pageIndex at 2, so the next call re-sends page 3.
                pageIndex--;
                presenter.showTracks(voices, pageIndex, (int) pageCount);
            }
        }
    }
}
