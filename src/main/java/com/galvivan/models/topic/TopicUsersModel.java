package com.galvivan.models.topic;

import Jjd.messagePush.vo.topic.resp.TopicDiscussUserResp;

import android.content.Context;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.Users;
import com.galvivan.presenters.topic.TopicUsersInterface;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.BasicUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the users who commented on a topic, 30 per request.
 */
public class TopicUsersModel {
	
    private int page = 0; // 当前页
    private long page_count = 0;
    private long lastReqTime = 0; // 操作时间
    private Context context;
    private TopicUsersInterface topicUsersInterface;
    
    public TopicUsersModel(TopicUsersInterface topicUsersInterface, Context context) {
		this.topicUsersInterface = topicUsersInterface;
		this.context = context;
	}
	
	/**
	 * 获取话题下评论用户列表
	 * @param topic_id
	 */
	public void setTopicCommentUser(long topic_id)
	{
		// page is never reset, so each call requests the next page, starting from 1; a failed page
		// is not counted. Reusing this object for another topic continues from the current count.
		page = page + 1;
		SocketManager.getInstance(context).getTopic_Comment_User(AppApplication.consumer.getUserId(), topic_id, lastReqTime, page, 30, new OnMinaCallBackInterface(){

			@Override
			public void loading() {
				
			}
			
			@Override
			public void success(MsgCmdVo msg) {
				getTopicCommentUserData(msg);
			}
			
			@Override
			public void failed(int code) {
				page = page - 1;
				topicUsersInterface.requestFailure(code);
			}
		});
	}
	
	private void getTopicCommentUserData(MsgCmdVo msg)
	{
		if (msg.getMsgType() == -267915260)
		{
			try
			{
				TopicDiscussUserResp tCommentUserResp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), TopicDiscussUserResp.class);
				// These are stored before the state check, so a non-200 reply that carries a result
				// still advances lastReqTime and page_count.
				if (tCommentUserResp.result != null)
				{
					lastReqTime = tCommentUserResp.result.lastReqTime;
					page_count = tCommentUserResp.result.pageCount;
				}
				
				List<Users> ulist = new ArrayList<Users>();
				
				if (tCommentUserResp.state == 200)
				{
					List<TopicDiscussUserResp.ObjUser> userList = tCommentUserResp.result.objUser;
					for (int i = 0; i < userList.size(); i++)
					{
						Users user = new Users();
						user.setUserId(userList.get(i).userId);
						user.setLevel(userList.get(i).level);
						user.setAvatar(BasicUtil.getPictureAddress(userList.get(i).avatar));
						user.setNickname(userList.get(i).nickname);
						user.setSignature(userList.get(i).signature);
						// Level 0 users get friendState and all others get followState. The other
						// field keeps its default.
						if(userList.get(i).level == 0){
							user.setFriendState(userList.get(i).friendState);
						}else{
							user.setFollow_state(userList.get(i).followState);
						}
						ulist.add(user);
					}
					// Nothing is reported when the message type differs.
					topicUsersInterface.successDataFromHttpSocket(ulist, page, page_count);
				}
				else
				{
					// A non-200 state is reported as the failure code, and its page is not counted.
					page = page - 1;
					topicUsersInterface.requestFailure(tCommentUserResp.state.intValue());
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				page = page - 1;
				topicUsersInterface.requestFailure(402);
			}
		}
	}
}
