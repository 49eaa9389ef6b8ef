/*
 * Loads a paged list of audio posts for a discovery section over the socket connection and passes
 * the accumulated list to a HotAudioInterface listener. Each call to getHotAudioDataFormSocket
 * advances page and sends it along with the server's last request time. getHotAudioData parses the
 * reply, stores the new lastReqTime and page count for the next call, and appends one Audio per
 * entry. Results build up in audioList across pages, and the whole list is reported together with
 * the current page and page count.
 */
package com.galvivan.models.audios;

import Jjd.messagePush.vo.discover.resp.SectionRelListResp;

import android.content.Context;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.Audio;
import com.galvivan.presenters.audio.HotAudioInterface;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.BasicUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HotAudioListModel {
    private Context context;
    private HotAudioInterface hotAudioInterface;

    /**
     * Grows with each successful page and is not cleared here, so the listener receives every item
     * loaded so far.
     */
    private ArrayList<Audio> audioList = new ArrayList<>();

    /**
     * Server-supplied marker sent with each request. It starts at 0 and is replaced by lastReqTime
     * from every parsed reply.
     */
    private long last_request_time = 0;
    private int page = 0;
    private long page_count = 0;
    /**
     * Page size sent with every request.
     */
    private int per_page = 30;

    public HotAudioListModel(HotAudioInterface hotAudioInterface,Context context) {
        this.hotAudioInterface = hotAudioInterface;
        this.context = context;
    }

    public void getHotAudioDataFormSocket(int section_type,int section_p_type) {
        // The page is incremented before the request, so the first call asks for page 1. A failed
        // request steps the page back so a retry asks for it again.
        page++;
        SocketManager.getInstance(context).getSection_Rel_List(AppApplication.consumer.getUserId(),
                section_p_type, section_type, last_request_time, page, per_page, new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msg) {
                getHotAudioData(msg);
            }

            @Override
            public void failed(int respCode) {
                page--;
                hotAudioInterface.requestFail(respCode);
            }
        });
    }

    private void getHotAudioData(MsgCmdVo msg) {
        // Replies with any other message type are ignored; page stays advanced and the listener
        // gets no call.
        if(msg.getMsgType() == -268242928){
            try {
                SectionRelListResp resp = IoHandler.getInstance().wire.parseFrom(
                        msg.getMsg(), SectionRelListResp.class);

                List<SectionRelListResp.ObjSectionRel> objSectionRel = resp.result.objSectionRel;

                last_request_time = resp.result.lastReqTime;
                page_count = resp.result.pageCount;

                for (SectionRelListResp.ObjSectionRel mObj : objSectionRel) {
                    Audio audio = new Audio();
                    // Marks each item as coming from the hot list page. The voice path and avatar
                    // are turned into addresses, while voicePic strings are set as they arrive.
                    audio.setFormPageName("HotAudioListActivity");
                    audio.setVoiceId(mObj.voiceId);
                    audio.setVoiceName(mObj.voiceName);
                    audio.setNickname(mObj.nickname);
                    audio.setVoicePath(BasicUtil.getVoiceAddress(mObj.voicePath));
                    audio.setPlayCount(mObj.playCount);
                    audio.setVoiceLength(mObj.voiceLength);
                    audio.setAvatar(BasicUtil.getPictureAddress(mObj.avatar));
                    audio.setFormPageName("HotAudioListActivity");
                    audio.setReleaseTime(mObj.releaseTime);
                    audio.setSmallPic(mObj.voicePic);
                    audio.setLevel(mObj.level);
                    audio.setUserId(mObj.userId);
                    // Every section item is marked public.
                    audio.setPublic(true);
                    audioList.add(audio);
                }

                // page_count arrives as a long and is narrowed to int for the listener.
                hotAudioInterface.getHotAudioInfoData(audioList,page, (int) page_count);

            } catch (IOException e) {
                // A parse failure only prints the stack trace; the listener is not told and page
                // stays advanced.
                e.printStackTrace();
            }
        }
    }
}
