/*
 * Loads a topic's details and one page of its voice items, 20 per page, and gives them to a
 * TrackEventListener as a single TopicDetail. The requested page is one past the caller's current
 * page. lastReqTime from the latest successful reply is echoed in the next request. A server state
 * other than 200 is reported as the fixed code 402, transport failures pass their own code, and
 * exceptions while reading a reply are only printed.
 */
package com.galvivan.models.topic;

import Jjd.messagePush.vo.topic.req.TopicVoiceListReq;
import Jjd.messagePush.vo.topic.resp.TopicVoiceListResp;

import android.content.Context;

import com.galvivan.entity.AudioItem;
import com.galvivan.bean.TopicDetail;
import com.galvivan.application.AppApplication;
import com.galvivan.presenters.topic.TrackEventListener;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class TopicVoiceListModel {
    private TrackEventListener presenter;
    /**
     * Starts at 0 and is replaced only by a reply with state 200.
     */
    private long lastReqTime = 0;
    private Context context;
    private int page = 0;
    private long pageCount = 0;

    public TopicVoiceListModel(TrackEventListener presenter, Context context){
        this.presenter = presenter;
        this.context = context;
    }

    public void loadVoiceList(long topicId, int curPage){
        // curPage 0 requests page 1, and curPage 3 requests page 4.
        this.page = curPage + 1;
        TopicVoiceListReq topicVoiceListReq = new TopicVoiceListReq.Builder()
                .userId(AppApplication.session.getUserId())
                .topicId(topicId)
                .lastReqTime(lastReqTime)
                .page(page)
                .pageSize(20)
                .build();
        SocketManager.getInstance(this.context).sendRequest(-267915263, topicVoiceListReq.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo cmdVo) {
                // A reply of another type is dropped without a callback.
                if(cmdVo.getMsgType() == -267915263){
                    parseVoiceList(cmdVo.getMsg());
                }
            }

            @Override
            public void failed(int errCode) {
                presenter.onError(errCode);
            }
        });
    }

    /**
     * 处理语音列表
     */
    public void parseVoiceList(byte[] byte8Arr){
        try{
            TopicVoiceListResp topicVoiceListResp = IoHandler.getInstance().wire
                    .parseFrom(byte8Arr,TopicVoiceListResp.class);
            if(topicVoiceListResp.state.longValue() == 200L){
                TopicDetail topicDetail = new TopicDetail();

                // Paging values are stored only on state 200, so a failed reply leaves the
                // previous ones in place.
                this.pageCount = topicVoiceListResp.result.pageCount;
                this.lastReqTime = topicVoiceListResp.result.lastReqTime;
                topicDetail.setTopicName(topicVoiceListResp.result.topicName);
                topicDetail.setCreateTime(topicVoiceListResp.result.createTime.longValue());
                topicDetail.setTotalCount(topicVoiceListResp.result.totalCount.longValue());
                topicDetail.setDiscussCount(topicVoiceListResp.result.discussCount.longValue());
                topicDetail.setTopicDesc(topicVoiceListResp.result.topicDesc);
                // The topic picture is a fixed image URL prefix followed by the topicPic value.
                topicDetail.setTopicPic("http://www.media-cdn.example/uploads/images/topic/md5/"
                        +topicVoiceListResp.result.topicPic);

                List<AudioItem> audioItems = new ArrayList<>();
                List<TopicVoiceListResp.ObjVoice> objVoices = topicVoiceListResp.result.objVoice;
                for(int i=0; i<objVoices.size(); i++){
                    AudioItem audioItem = new AudioItem();
                    audioItem.setVoiceId(objVoices.get(i).voiceId.longValue());
                    audioItem.setVoiceName(objVoices.get(i).voiceName);
                    audioItem.setVoiceLength(objVoices.get(i).voiceLength.longValue());
                    // Every item is marked playable when it is built.
                    audioItem.setPlayable(true);
                    audioItem.setVoicePath(AppConfig.toAudioUrl(objVoices.get(i).voicePath));
                    // Only the first picture is used, and an empty picture list leaves voicePic
                    // unset.
                    if(objVoices.get(i).voicePic.size() > 0)
                        audioItem.setVoicePic(AppConfig.toImageUrl(objVoices.get(i).voicePic.get(0)));
                    audioItems.add(audioItem);
                }
                topicDetail.setVoices(audioItems);
                presenter.onTrackLoaded(topicDetail, this.page, this.pageCount);
            }else{
                // Any non-200 state reaches the presenter as 402, not as the state itself.
                presenter.onError(402);
            }
        }catch (Exception e){
            // Catching Exception means a failure while reading the reply sends the presenter no
            // callback.
            e.printStackTrace();
        }
    }
}
