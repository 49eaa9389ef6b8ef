/*
 * Requests one page of activities over the shared socket and turns the reply into ActivityInfo
 * items for a PagedResultCallback. loadPage sends the request with an inline callback that passes
 * a reply to handleResponse, which converts the items and hands the list to showItems, while a
 * send failure goes to showTotal. lastReqTime is the only state kept between calls: each parsed
 * reply replaces it, and the next request sends it back.
 */
package com.galvivan.models;

import Jjd.messagePush.vo.activity.req.ActivityListReq;
import Jjd.messagePush.vo.activity.resp.ActivityListResp;

import android.content.Context;

import com.galvivan.bean.ActivityInfo;
import com.galvivan.application.AppApplication;
import com.galvivan.presenters.activity.PagedResultCallback;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;
import com.galvivan.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityListModel {

    private PagedResultCallback listener;
    /**
     * Starts at 0 for the first request; each parsed reply overwrites it, so only this instance
     * carries the value from one page request to the next.
     */
    private long lastReqTime=0;
    private Context context;


    public ActivityListModel(PagedResultCallback listener,Context context) {
        this.listener = listener;
        this.context=context;
    }


   public void loadPage(int page){
       // The caller's page index is shifted by one, so page 0 goes out as page 1, page 1 as page
       // 2; the page size is fixed at 30.
       ActivityListReq req=new ActivityListReq.Builder().
               userId(AppApplication.account.getUserId())
               .lastReqTime(lastReqTime).page(page+1).pageSize(30).build();
       SocketManager.getInstance(context).sendRequest(-267325439, req.toByteArray(),
               new OnMinaCallBackInterface() {
           @Override
           public void loading() {
           }

           @Override
           public void success(MsgCmdVo response) {
                handleResponse(response);
           }

           @Override
           public void failed(int state) {
               // A send failure reports its state through showTotal, not showItems, so the
               // listener gets no list for that page.
               listener.showTotal(state);
           }
       });
   }

   private void handleResponse(MsgCmdVo response){
       // A reply with any other message type is ignored, and the listener hears nothing for it.
       if (response.getMsgType() == -267325439) {
           // Any exception, such as a missing field, drops the whole page and the listener is given
           // an empty list.
           try {
               ActivityListResp returnResponse = IoHandler.getInstance().wire.parseFrom(response.getMsg(), ActivityListResp.class);
               lastReqTime=returnResponse.result.lastReqTime;
               List<ActivityListResp.ObjActivity> result=returnResponse.result.objActivity;
               List<ActivityInfo> list=new ArrayList<>();
               for(int i=0;i<result.size();i++){
                   ActivityInfo item=new ActivityInfo();
                   item.setId(result.get(i).activityId.longValue());
                   item.setName(result.get(i).activityName);
                   // A null or empty picture path leaves picUrl unset instead of building a full
                   // URL from it.
                   if(result.get(i).activityPic!=null&&result.get(i).activityPic.length()>0){
                       item.setPicUrl(AppConfig.getFullUrl(result.get(i).activityPic));
                   }
                   item.setBrief(result.get(i).activityBrief);
                   item.setStartTime(result.get(i).startTime.longValue());
                   item.setEndTime(result.get(i).endTime.longValue());
                   // An activity is marked ended only when its end time is strictly before
                   // TimeUtil.now(); an end time equal to now still counts as open.
                   if(result.get(i).endTime< TimeUtil.now()){
                         item.setEnded(true);
                   }else{
                       item.setEnded(false);
                   }
                   list.add(item);
               }
               listener.showItems(list);
           } catch (Exception e) {
               e.printStackTrace();
               listener.showItems(new ArrayList<ActivityInfo>());
           }
       }
   }

}
