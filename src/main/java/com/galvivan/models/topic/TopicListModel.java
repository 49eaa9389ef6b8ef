/*
 * Fetches one page of popular topics for the discover screen over the socket connection and
 * converts each entry into a TopicList item. getDiscoverPopulartopics sends the request along with
 * the last request time kept from the previous reply. Replies of the expected type go to
 * loadDataFromSocket, which stores the new paging state and passes the list to TopicInterface.
 */
package com.galvivan.models.topic;

import Jjd.messagePush.vo.discover.resp.PopularTopicsResp;

import android.content.Context;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.TopicList;
import com.galvivan.presenters.topic.TopicInterface;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TopicListModel {
	
    private int page = 0; // 当前页
    private long pageCount = 0;
    private long lastReqTime = 0; // 操作时间
    private Context context;
    private TopicInterface topicInterface;
    
    public TopicListModel(TopicInterface topicInterface, Context context) {
		this.context = context;
		this.topicInterface = topicInterface;
	}

	/**
	 * 发现页获取热门话题
	 * @param page
	 */
	public void getDiscoverPopulartopics(int page){
		// Converts the caller's 0-based page into the 1-based page sent to the server, 20 topics
		// per page; for example, 2 requests page 3.
		this.page = page + 1;
		SocketManager.getInstance(context).getDiscover_Populartopics(AppApplication.consumer.getUserId(), lastReqTime, this.page, 20, new OnMinaCallBackInterface(){

			@Override
			public void loading() {
				
			}
			
			@Override
			public void success(MsgCmdVo msg) {
				// Other message types are dropped without notifying the presenter.
				if (msg.getMsgType() == -268242941)
					loadDataFromSocket(msg.getMsg());
			}
			
			@Override
			public void failed(int code) {
              topicInterface.requestFailure(code);  
			}
		});
	}
	
	public void loadDataFromSocket(byte[] bt_from)
	{
    	try
    	{
    		// The reply's state is not checked here; its result is read directly.
    		PopularTopicsResp tResp = IoHandler.getInstance().wire.parseFrom(bt_from, PopularTopicsResp.class);
    		
    		pageCount = tResp.result.pageCount;
			this.lastReqTime = tResp.result.lastReqTime;
			
			List<TopicList> topicList = new ArrayList<TopicList>();
    		List<PopularTopicsResp.ObjTopic> objtopic = tResp.result.objTopic;
    		
    		for (int i = 0; i < objtopic.size(); i++) {
    			TopicList topic = new TopicList();
    			
    			topic.setTopic_id(objtopic.get(i).topicId);
    			topic.setTopic_pic("http://www.app-host.example/" + "uploads/images/topic/md5/" + objtopic.get(i).topicPic);
    			topic.setTopic_name(objtopic.get(i).topicName);
    			topic.setTopic_describe(objtopic.get(i).topicDesc);
				topicList.add(topic);
			}
    		topicInterface.successDataFromHttpSocket(topicList, page, pageCount);
    		
    	}
        catch (IOException e)
        {
        	// A parse failure is only logged, and the presenter receives no failure callback for
        	// it.
        	e.printStackTrace();
        }
	}
}
