/*
 * Fetches the voices for one tag page by page and hands the growing list to a TrackListView. Each
 * loadTagVoices call advances page and sends the lastReqTime from the previous reply.
 * handleTagVoices appends the parsed voices to the shared list and stores the new lastReqTime and
 * pageCount. After a failed call page is stepped back, so calling again requests the same page.
 */
package com.galvivan.models.feed;

import Jjd.messagePush.vo.voice.req.TagVoiceListReq;
import Jjd.messagePush.vo.voice.resp.TagVoiceListResp;

import android.content.Context;

import com.galvivan.entity.AudioItem;
import com.galvivan.bean.LaudUser;
import com.galvivan.presenters.audio.TrackListView;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 通过tag获取声音列表
 */
public class TagVoiceModel {

  private TrackListView presenter;
  private Context context;

  public LinkedList<LaudUser> tagVoices = new LinkedList<LaudUser>();
  private ArrayList<AudioItem> voices = new ArrayList<AudioItem>();
  private long lastReqTime = 0;
  private int page = 0;
  private long pageCount = 0;
  private int pageSize = 50;


  public TagVoiceModel(TrackListView presenter, Context context) {
    this.presenter = presenter;
    this.context = context;
  }

  /**
   * page is raised before sending, so the first call asks for page 1.
   */
  public void loadTagVoices(String tagName) {
    page += 1;
    TagVoiceListReq tagVoiceListReq = new TagVoiceListReq.Builder().tag(tagName).lastReqTime(lastReqTime).page(page).pageSize(pageSize).build();
    SocketManager.getInstance(context).sendRequest(-268046304,tagVoiceListReq.toByteArray(),new OnMinaCallBackInterface() {
      @Override
      public void loading() {}

      @Override
      public void success(MsgCmdVo response) {
        // Replies with any other message type are ignored, leaving page advanced and the presenter
        // uncalled.
        if(response.getMsgType() == -268046304){
          handleTagVoices(response);
        }
      }

      @Override
      public void failed(int errorCode) {
        // The presenter still gets the unchanged list before page is stepped back.
        presenter.showTracks(voices, page, (int) pageCount);
        page -= 1;
      }
    });
  }


  private void handleTagVoices(MsgCmdVo msgCmdVo) {
    TagVoiceListResp tagVoiceListResp;
    try {
      tagVoiceListResp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), TagVoiceListResp.class);
      if(tagVoiceListResp.state == 200){
         lastReqTime = tagVoiceListResp.result.lastReqTime;
        pageCount = tagVoiceListResp.result.pageCount;
        List<TagVoiceListResp.VoiceInfo> voiceInfos = tagVoiceListResp.result.voiceInfo;
        for (int i = 0;i < voiceInfos.size();i++){
          AudioItem audioItem = new AudioItem();
          audioItem.setVoiceId(voiceInfos.get(i).voiceId);
          audioItem.setVoiceName(voiceInfos.get(i).voiceName);
          audioItem.setVoiceUrl(AppConfig.getVoiceUrl(voiceInfos.get(i).voicePath));
          audioItem.setPlayable(true);
          // Only the first picture becomes the cover; items without pictures get no cover URL.
          if(voiceInfos.get(i).voicePic.size() > 0){
            audioItem.setCoverUrl(AppConfig.getImageUrl(voiceInfos.get(i).voicePic.get(0)));
          }
          voices.add(audioItem);
        }
      }
      // A non-200 state still shows the current list, but page is not stepped back.
      presenter.showTracks(voices, page, (int) pageCount);
    } catch (IOException e) {
      e.printStackTrace();
      presenter.showTracks(voices, page, (int) pageCount);
      page -= 1;
    }
  }
}
