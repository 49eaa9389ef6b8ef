/*
 * Loads a page of popular topics, 20 per page, and maps each topic to a Notice for an
 * ItemListCallback. The caller passes the page it already has, and the request asks for the next
 * one. lastReqTime from the latest reply is echoed in the next request. Transport errors reach
 * onError with their code; problems while reading the reply are only printed.
 */
package com.galvivan.models.topic;

import Jjd.messagePush.vo.discover.req.PopularTopicsReq;
import Jjd.messagePush.vo.discover.resp.PopularTopicsResp;

import android.content.Context;

import com.galvivan.entity.Notice;
import com.galvivan.application.AppApplication;
import com.galvivan.presenters.topic.ItemListCallback;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.util.ArrayList;
import java.util.List;

public class TopicPopularModel {
    private ItemListCallback presenter;
    private Context context;
    private int page = 0;
    private long pageCount = 0;
    /**
     * Starts at 0 and holds the value from the latest parsed reply.
     */
    private long lastReqTime = 0;

    public TopicPopularModel(ItemListCallback presenter, Context context){
        this.context = context;
        this.presenter = presenter;
    }

    public void loadPopularTopics(int reqPage){
        // reqPage 0 requests page 1, and reqPage 2 requests page 3. Nothing is rolled back on
        // failure, because page is recomputed on every call.
        this.page = reqPage + 1;
        PopularTopicsReq popularTopicsReq = new PopularTopicsReq.Builder()
                .userId(AppApplication.session.getUserId())
                .lastReqTime(this.lastReqTime)
                .page(this.page)
                .pageSize(20)
                .build();
        SocketManager.getInstance(this.context).sendRequest(-268242941,
                popularTopicsReq.toByteArray(),
                new OnMinaCallBackInterface() {
                    @Override
                    public void loading() {

                    }

                    @Override
                    public void success(MsgCmdVo cmdVo) {
                        // A reply of another type is dropped without a callback.
                        if(cmdVo.getMsgType() == -268242941){
                            parsePopularTopics(cmdVo.getMsg());
                        }
                    }

                    @Override
                    public void failed(int errCode) {
                        presenter.onError(errCode);
                    }
                });
    }

    /**
     * 处理热门话题列表
     */
    public void parsePopularTopics(byte[] byte8Arr){
        try{
            PopularTopicsResp popularTopicsResp = IoHandler.getInstance().wire.parseFrom(byte8Arr, PopularTopicsResp.class);
            // There is no state check. The result fields are read directly, and any exception
            // while reading them ends in the catch below.
            this.pageCount = popularTopicsResp.result.pageCount;
            this.lastReqTime = popularTopicsResp.result.lastReqTime;

            List<Notice> notices = new ArrayList<>();
            List<PopularTopicsResp.ObjTopic> objTopics = popularTopicsResp.result.objTopic;
            for(int i=0; i<objTopics.size(); i++){
                Notice notice = new Notice();
                notice.setTopicId(objTopics.get(i).topicId.longValue());
                // The picture is stored as a fixed image URL prefix followed by the topicPic
                // value.
                notice.setTopicPic("http://www.media-cdn.example/uploads/images/topic/md5/"+objTopics.get(i).topicPic);
                notice.setTopicName(objTopics.get(i).topicName);
                notice.setTopicDesc(objTopics.get(i).topicDesc);
                notices.add(notice);
            }
            presenter.onLoaded(notices, this.page, this.pageCount);
        }catch (Exception e){
            // Catching Exception means any failure while reading the reply leaves the presenter
            // with no callback.
            e.printStackTrace();
        }
    }
}
