/*
 * Fetches one page of activities over the socket and turns each entry into a Square for a
 * WonderfulInterface, flagging those already past their end time. Each request carries the
 * lastReqTime from the previous reply, and getActivityListData stores the new one, so paging
 * relies on that value carried between calls. When a request fails, requestFailure is called with
 * the code.
 */
package com.galvivan.models;

import Jjd.messagePush.vo.activity.req.ActivityListReq;
import Jjd.messagePush.vo.activity.resp.ActivityListResp;

import android.content.Context;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.Square;
import com.galvivan.library.utils.LogUtil;
import com.galvivan.presenters.interfaces.WonderfulInterface;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.BasicUtil;
import com.galvivan.util.TimeUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WonderfulModel {
	
	private WonderfulInterface wonderfulInterface;

	//最近请求时间
	private long lastReqTime = 0;

	private Context context;

	public WonderfulModel(WonderfulInterface callBack,Context context) {
		this.wonderfulInterface = callBack;
		this.context = context;
	}

	/**
	 * 获取活动精彩一说列表
	 * @param page 页码
	 */
	public void loadDataFromSocket(int page) {
		// The caller's page is zero-based and is sent one higher, so 2 requests page 3, at 30
		// activities per page. lastReqTime is 0 until the first reply.
		ActivityListReq activityListReq = new ActivityListReq.Builder()
				.userId(AppApplication.consumer.getUserId())
				.lastReqTime(lastReqTime)
				.page(page+1)
				.pageSize(30)
				.build();
		SocketManager.getInstance(context).sendRequest(-267325439,activityListReq.toByteArray(),new OnMinaCallBackInterface() {
			@Override
			public void loading() {

			}

			@Override
			public void success(MsgCmdVo obj) {
				getActivityListData(obj);
			}

			@Override
			public void failed(int code) {
				wonderfulInterface.requestFailure(code);
			}
		});
	}
	

	
	private void getActivityListData(MsgCmdVo obj) {
		// Other message types are ignored with no callback.
		if (obj.getMsgType() == -267325439) {
			try {

				ActivityListResp aResp = IoHandler.getInstance().wire.
						parseFrom(obj.getMsg(), ActivityListResp.class);

				LogUtil.d(aResp+"===");

				// Stored before the entries are built, for use by the next page request.
				lastReqTime = aResp.result.lastReqTime;

				List<ActivityListResp.ObjActivity> objActivity = aResp.result.objActivity;

				List<Square> squareList = new ArrayList<>();
				for (int i = 0; i < objActivity.size(); i++) {

					Square square = new Square();

					square.setActivityId(objActivity.get(i).activityId);
					square.setActivityName(objActivity.get(i).activityName);

					// A null or empty picture name leaves the picture unset instead of building an
					// address from it.
					if (objActivity.get(i).activityPic != null && objActivity.get(i).activityPic.length() > 0){
						square.setVoicePic(BasicUtil.getPictureAddress(objActivity.get(i).activityPic));
					}

					square.setActivityBrief(objActivity.get(i).activityBrief);
					square.setStartTime(objActivity.get(i).startTime);
					square.setEndTime(objActivity.get(i).endTime);

					//判断活动是否过期
					boolean overDue = objActivity.get(i).endTime < TimeUtils.getSystemTime();
					// The comparison is strict: endTime 150 with system time 150 is not overdue,
					// while endTime 149 is.
					if (overDue){
						square.setOverdue(true);
					}else{
						square.setOverdue(false);
					}

					squareList.add(square);
				}

				// Only the list is passed, with no page or page count, unlike the paged list in
				// TransceiverModel.
				wonderfulInterface.successDataFromHttpSocket(squareList);

			} catch (IOException e) {
				// A parse error is only printed, and the interface gets no call.
				e.printStackTrace();
			}
		}
	}
	
	
}
