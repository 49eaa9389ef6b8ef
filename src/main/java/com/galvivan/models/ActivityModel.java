/*
 * Loads an activity's details, its example voices and its paged voice lists over the shared socket
 * connection, and sends votes, turning each decoded reply into ActivityInfo or AudioItem objects
 * for the ItemCallback view. Replies to detail and example requests come in through this object's
 * success method and then handleResponse, which branches on the message type. Voice-list replies
 * pass through a callback made for each call, which restores that call's sort order before the
 * same handler runs, because the handler picks the latest or hot list from the orderBy field. Page
 * counters, the accumulated lists and lastReqTime last across calls, so successive loadVoiceList
 * calls fetch successive pages.
 */
package com.galvivan.models;

import Jjd.messagePush.vo.activity.req.ActivityDetailReq;
import Jjd.messagePush.vo.activity.req.ActivityVoiceListReq;
import Jjd.messagePush.vo.activity.req.ExampleVoiceReq;
import Jjd.messagePush.vo.activity.req.VoteVoiceReq;
import Jjd.messagePush.vo.activity.resp.ActivityDetailResp;
import Jjd.messagePush.vo.activity.resp.ActivityVoiceListResp;
import Jjd.messagePush.vo.activity.resp.ExampleVoiceResp;
import Jjd.messagePush.vo.activity.resp.VoteVoiceResp;

import android.content.Context;

import com.galvivan.bean.ActivityInfo;
import com.galvivan.entity.AudioItem;
import com.galvivan.application.AppApplication;
import com.galvivan.presenters.activity.ItemCallback;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;
import com.galvivan.util.TimeUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own callback for detail and example replies. Each voice-list request and each vote
 * uses a callback of its own.
 */
public class ActivityModel implements OnMinaCallBackInterface {

	
	/**
	 * Receives every result: onItem for details, onItems for voice and example lists, onRemoved
	 * for vote states and onPosition for failures.
	 */
	private ItemCallback view;
	private Context context;
	
	/**
	 * Voices gathered across all pages loaded so far, one list per sort order; replies append to
	 * them and never replace them, so the view always gets the full list.
	 */
	private ArrayList<AudioItem> latestVoices, hotVoices; 
	/**
	 * Pages already requested per order; both start at 0 and are raised before sending, so the
	 * first request asks for page 1.
	 */
	private int latestPage , hotPage;
	/**
	 * Sent with every voice-list request and overwritten by each voice-list reply, whichever order
	 * that reply belongs to.
	 */
	private long lastReqTime;
	/**
	 * Total page count from the latest voice-list reply, passed to the view as an int.
	 */
	private long pageCount;
	/**
	 * Decides which list handleResponse appends voices to; -1 until the first loadVoiceList call.
	 */
	private int orderBy;
	
	public ActivityModel(ItemCallback view, Context context){
		latestVoices = new ArrayList<>(); 
		hotVoices = new ArrayList<>();  
		latestPage = 0;
		hotPage = 0;
		lastReqTime = 0;   
		pageCount = 0; 
		orderBy = -1;
		this.view = view;
		this.context = context;
	}

	/**
	 * Sends two independent requests for the same activity with this object as callback, so the
	 * detail and the example list arrive in no fixed order and are reported separately.
	 */
	public void loadActivityDetail(long activityId){
		ActivityDetailReq req = new ActivityDetailReq.Builder().userId(AppApplication.instance.getUserId()).activityId(activityId).build();
		SocketManager.getInstance(context).sendRequest(-267325438,req.toByteArray(), this);
		ExampleVoiceReq req1 = new ExampleVoiceReq.Builder().userId(AppApplication.instance.getUserId()).activityId(activityId).build();
		SocketManager.getInstance(context).sendRequest(-267325435 ,req1.toByteArray(), this);
	}  

	public void loadVoiceList(long activityId, int orderBy, String serialNum){
		// Records the order of the most recent call. Each reply is filed by the order of its own call.
		this.orderBy = orderBy;
		// each sort order keeps its own page counter
		if(orderBy == 0) {
			// Example: the first call with order 0 raises latestPage from 0 to 1 and asks for page
			// 1 of 20 items with lastReqTime 0; the next call asks for page 2 with lastReqTime
			// taken from the first reply.
			latestPage++;
			ActivityVoiceListReq req = new ActivityVoiceListReq.Builder().userId(AppApplication.instance.getUserId()).activityId(activityId)
					.lastReqTime(lastReqTime).page(latestPage).pageSize(20).orderBy((long)orderBy).serialNum(serialNum).build();
			SocketManager.getInstance(context).sendRequest(-267325437,req.toByteArray(), voiceListCallback(orderBy));
		} else {
			hotPage++;
			ActivityVoiceListReq req = new ActivityVoiceListReq.Builder().userId(AppApplication.instance.getUserId()).activityId(activityId)
					.lastReqTime(lastReqTime).page(hotPage).pageSize(20).orderBy((long)orderBy).serialNum(serialNum).build();
			SocketManager.getInstance(context).sendRequest(-267325437,req.toByteArray(), voiceListCallback(orderBy));
			
		}
	}

	/**
	 * The returned callback captures the order, so a reply is filed under the order it was
	 * requested with even if a later call changed the field meanwhile.
	 */
	private OnMinaCallBackInterface voiceListCallback(final int order) {
		return new OnMinaCallBackInterface() {
			@Override
			public void loading() {}

			@Override
			public void success(MsgCmdVo msgCmdVo) {
				// Must run before handleResponse, which reads the field rather than taking the
				// order as an argument.
				orderBy = order;
				handleResponse(msgCmdVo);
			}

			@Override
			public void failed(int position) {
				ActivityModel.this.failed(position);
			}
		};
	}

	/**
	 * The vote reply gets its own callback; the view only sees the reply's state code, and a
	 * transport failure is ignored.
	 */
	public void voteVoice(final long activityId, final long voiceId, String serialNum){
		VoteVoiceReq req = new VoteVoiceReq.Builder().userId(AppApplication.instance.getUserId()).activityId(activityId)
				.voiceId(voiceId).serialNum(serialNum).build();
		SocketManager.getInstance(context).sendRequest(-267325436,req.toByteArray(), new OnMinaCallBackInterface() {

			@Override
			public void loading() {}

			@Override
			public void success(MsgCmdVo msgCmdVo) {
				// Replies of any other message type are ignored here.
				if(msgCmdVo.getMsgType() == -267325436) {
					try {
						VoteVoiceResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), VoteVoiceResp.class);
						view.onRemoved(resp.state);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void failed(int position) {}
		});
	}

	@Override
	public void loading() {}

	@Override
	public void success(MsgCmdVo msgCmdVo) {
		handleResponse(msgCmdVo);
	}

	@Override
	public void failed(int position) {
		// Failures of detail, example and voice-list requests all end up here and pass the socket
		// layer's position value straight to the view.
		view.onPosition(position);
	}
	
	/**
	 * Does nothing for a null message or an unknown type; a decode IOException is printed and no
	 * view method is called.
	 */
	public void handleResponse(MsgCmdVo msgCmdVo){
		if(msgCmdVo!=null){
			try {
				switch (msgCmdVo.getMsgType()) {
				case -267325438:
				{
					ActivityDetailResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), ActivityDetailResp.class);
					List<AudioItem> audioList = new ArrayList<>();
					// Any other state yields no call to the view at all.
					if (resp.state==200) {
						ActivityInfo actInfo = new ActivityInfo();
						actInfo.setActivityId(resp.result.activityId);
						actInfo.setActivityName(resp.result.activityName);
						actInfo.setActivityDesc(resp.result.activityDesc);
						actInfo.setActivityPic(AppConfig.toFullUrl(resp.result.activityPic));
						actInfo.setActivityType(resp.result.activityType);
						actInfo.setActivityBrief(resp.result.activityBrief);
						actInfo.setParticipationWay(resp.result.participationWay);
						actInfo.setAwards(resp.result.awards);
						actInfo.setStartTime(resp.result.startTime);
						actInfo.setEndTime(resp.result.endTime);
						actInfo.setActivityFlow(resp.result.activityFlow);
						actInfo.setVoiceUplStatus(resp.result.voiceUplStatus);
						actInfo.setVoteStatus(resp.result.votStatus);
						// An activity counts as ended once its endTime is earlier than
						// TimeUtil.now(); an equal time is not ended.
						if (resp.result.endTime < TimeUtil.now()) {
							actInfo.setEnded(true);
						} else {
							actInfo.setEnded(false);
						}
						// Each award becomes an AudioItem holding only its picture URL and name.
						for (int i=0; i < resp.result.objaward.size() ; i++ ){
							AudioItem audio = new AudioItem();
							audio.setCoverPic(AppConfig.toFullUrl(resp.result.objaward.get(i).awardsPic));
							audio.setVoiceName(resp.result.objaward.get(i).awardsName);
							audioList.add(audio);
						}
						actInfo.setAwardList(audioList);
						view.onItem(actInfo);
					}
					break;
				}
				case -267325437: {
					ActivityVoiceListResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), ActivityVoiceListResp.class);
					if (resp.result == null) break;
					// This reply has no state; one without a result is dropped. lastReqTime and
					// pageCount are taken from every other reply.
					lastReqTime = resp.result.lastReqTime;
					pageCount = resp.result.pageCount;
					List<ActivityVoiceListResp.ObjVoice> voiceList = resp.result.objVoice;
					for (int i = 0; i < voiceList.size(); i++) {
						AudioItem audio = new AudioItem();
						audio.setUserId(voiceList.get(i).userId);
						audio.setAvatar(AppConfig.toFullUrl(voiceList.get(i).avatar));
						audio.setNickname(voiceList.get(i).nickname);
						audio.setVoiceId(voiceList.get(i).voiceId);
						audio.setVoiceName(voiceList.get(i).voiceName);
						audio.setVoicePath(AppConfig.toFullPath(voiceList.get(i).voicePath));
						audio.setVoiceLength(voiceList.get(i).voiceLength);//语音时间长度
						audio.setPlayCount(voiceList.get(i).playCount);
						audio.setCommentCount(voiceList.get(i).commentCount);
						audio.setForwardCount(voiceList.get(i).forwardCount);
						audio.setLikeCount(voiceList.get(i).likeCount);
						audio.setSource("SquareYiSayActivity");
						audio.setVoiceSize(voiceList.get(i).voiceSize);
						audio.setLevel(voiceList.get(i).level);
						audio.setVoteCount(voiceList.get(i).voteCount);
						audio.setVoted(voiceList.get(i).isVoted);
						audio.setCanPlay(true);
						// Only the first picture is used as the cover; with none, the cover stays
						// unset.
						if (voiceList.get(i).voicePic.size() > 0) {
							audio.setCoverPic(AppConfig.toFullUrl(voiceList.get(i).voicePic.get(0)));
						}
						audio.setReleaseTime(voiceList.get(i).releaseTime);   //发布时间

						if (orderBy == 0) latestVoices.add(audio);
						else hotVoices.add(audio);
					}
					// Passes the whole accumulated list with the current page, e.g. after two
					// pages of 20 the view gets 40 items, page 2 and the reported page count.
					if(orderBy == 0) view.onItems(latestVoices, latestPage, (int)pageCount);
					else view.onItems(hotVoices, hotPage, (int)pageCount);
					break;
				}
				case -267325435:
					ExampleVoiceResp exampleVoiceResp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), ExampleVoiceResp.class);
					List<AudioItem> audioItems = new ArrayList<>();
					// Any state other than 200 still reaches the view, as an empty list.
					if (exampleVoiceResp.state == 200) {
						List<ExampleVoiceResp.ObjVoice> objVoices = exampleVoiceResp.result.objVoice;
						for (int i = 0; i < objVoices.size(); i++) {
							AudioItem item = new AudioItem();
							item.setVoiceId(objVoices.get(i).voiceId);
							item.setVoiceName(objVoices.get(i).voiceName);
							if (objVoices.get(i).voicePic != null && objVoices.get(i).voicePic.size() > 0){
								item.setCoverPic(AppConfig.toFullUrl(objVoices.get(i).voicePic.get(0)));
							}
							item.setVoicePath(AppConfig.toFullPath(objVoices.get(i).voicePath));
							item.setAvatar(AppConfig.toFullUrl(objVoices.get(i).avatar));
							item.setUserId(objVoices.get(i).userId);
							item.setNickname(objVoices.get(i).nickname);//用户昵称
							item.setReleaseTime(objVoices.get(i).releaseTime);   //发布时间
							item.setVoiceLength(objVoices.get(i).voiceLength);//语音时间长度
							item.setLevel(objVoices.get(i).level);
							audioItems.add(item);
						}
					}
					// Page and page count are always 0 for examples, which tells this call apart
					// from voice-list pages.
					view.onItems(audioItems, 0,0);
					break;
				default:
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
