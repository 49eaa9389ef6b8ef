/*
 * Fetches one page of voice recordings linked to a topic over the socket connection and turns the
 * reply into a TopicDetails object for the presenter. getToicVoice sends the request along with
 * the last request time kept from the previous reply. Its callback hands replies of the expected
 * type to loadDataFromSocket, which parses them, updates the paging state and reports either
 * success or a failure code through TopicDetailsInterface.
 */
package com.galvivan.models.topic;

import Jjd.messagePush.vo.topic.resp.TopicVoiceListResp;

import android.content.Context;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.Audio;
import com.galvivan.bean.TopicDetails;
import com.galvivan.presenters.topic.TopicDetailsInterface;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.BasicUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TopicDetailsModel {
	
    /**
     * Holds the 1-based page last requested; it is passed back to the presenter along with the
     * parsed result.
     */
    private int page = 0; // 当前页
    private long pageCount = 0;
    /**
     * Server-supplied time from the latest successful reply, sent with the next request; it is 0
     * until a reply arrives.
     */
    private long lastReqTime = 0; // 操作时间
    private Context context;
    private TopicDetailsInterface topicDetailsInterface;
    
    public TopicDetailsModel(TopicDetailsInterface topicDetailsInterface, Context context) {
		this.topicDetailsInterface = topicDetailsInterface;
		this.context = context;
	}
	
    /**
     * 获取话题关联的语音列表
     * @param toic_id
     * @param page
     */
	public void getToicVoice(long toic_id, int page){
		// The caller's page counts from 0, so passing 0 requests page 1, with 20 items per page.
		this.page = page + 1;
		SocketManager.getInstance(context).getToic_Voice_List(AppApplication.consumer.getUserId(), toic_id, lastReqTime, this.page, 20, new OnMinaCallBackInterface(){

			@Override
			public void loading() {
				
			}
			
			@Override
			public void success(MsgCmdVo msg) {
				// Replies of any other message type are dropped, so the presenter gets neither a
				// success nor a failure for them.
				if (msg.getMsgType() == -267915263)
					loadDataFromSocket(msg.getMsg());
			}
			
			@Override
			public void failed(int code) {
				topicDetailsInterface.requestFailure(code);
			}
		});
	}
	
	
	
	public void loadDataFromSocket(byte[] bt_from)
	{
    	try
    	{
    		TopicVoiceListResp tResp = IoHandler.getInstance().wire.parseFrom(bt_from, TopicVoiceListResp.class);
    		// A non-200 state is reported as code 402 and leaves pageCount and lastReqTime
    		// unchanged.
    		if(tResp.state != 200)
    		{
    			topicDetailsInterface.requestFailure(402);
    		}
    		else
    		{
    			// 构造成给界面调用的数据
    			TopicDetails topicDetails = new TopicDetails();
    			
    			pageCount = tResp.result.pageCount;
    			this.lastReqTime = tResp.result.lastReqTime;
    			
    			topicDetails.setTopic_name(tResp.result.topicName);
    			topicDetails.setTopic_time(tResp.result.createTime);
    			topicDetails.setTopic_audionumber(tResp.result.totalCount);
    			topicDetails.setTopic_number(tResp.result.discussCount);
    			topicDetails.setTopic_describe(tResp.result.topicDesc);
    			topicDetails.setTopic_picture("http://www.app-host.example/uploads/images/topic/md5/"+ tResp.result.topicPic);
    			List<Audio> audiolist = new ArrayList<Audio>();
    			List<TopicVoiceListResp.ObjVoice>  objVoice = tResp.result.objVoice;
    			for (int i = 0; i < objVoice.size(); i++) {
    				Audio audio= new Audio();
    				audio.setVoiceId(objVoice.get(i).voiceId);
    				audio.setVoiceName(objVoice.get(i).voiceName);
    				audio.setVoiceLength(objVoice.get(i).voiceLength);
					audio.setPublic(true);
					audio.setVoicePath("http://www.app-host.example/uploads/audio/voice/md5/"+ objVoice.get(i).voicePath + ".mp3");
					// A voice without pictures keeps the Audio's default avatar; otherwise only
					// its first picture is used.
					if(objVoice.get(i).voicePic.size() > 0){
	    				audio.setAvatar(BasicUtil.getPictureAddress(objVoice.get(i).voicePic.get(0)));
					}
    				audiolist.add(audio);
    			}
    			topicDetails.setTopic_audio(audiolist);
    			topicDetailsInterface.successDataFromHttpSocket(topicDetails, page, pageCount);
    		}
    	}
        catch (IOException e)
        {
        	// A parse failure is logged and reported as code 402.
        	e.printStackTrace();
        	topicDetailsInterface.requestFailure(402);
        }
	}
}
