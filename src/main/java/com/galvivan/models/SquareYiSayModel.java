/*
 * Loads one activity's detail, its example voices and its paged list of entries over the socket,
 * and sends votes, turning each reply into Square and Audio beans for a SquareGalviVanInterface.
 * getDataFromSocket sends two requests at once. Their replies, and the list replies from
 * getAudioDataFromSocket, all come back to this object's success, which hands them to successData
 * to sort by message type. State is shared between list calls: two page counters, two growing
 * result lists, and the lastReqTime and page count from the latest list reply, with lastReqTime
 * sent back by the next list request. Votes use their own listener and report only the reply
 * state.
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

import com.galvivan.application.AppApplication;
import com.galvivan.bean.Audio;
import com.galvivan.bean.Square;
import com.galvivan.library.utils.LogUtil;
import com.galvivan.presenters.interfaces.SquareGalviVanInterface;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.BasicUtil;
import com.galvivan.util.TimeUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 精彩一说
 */
public class SquareYiSayModel implements OnMinaCallBackInterface {
	
	private Context context;
	
	private SquareGalviVanInterface squareGalviVanInterface;

	/**
	 * Rank-ordered entries. Each page's items are appended, so the callback receives every item
	 * loaded so far, not just the latest page.
	 */
	private ArrayList<Audio> audioList = new ArrayList<>();//排行
    /**
     * Newest-first entries, appended page by page in the same way as the rank list.
     */
    private ArrayList<Audio> new_audioList = new ArrayList<>();//最新
	
	// Rank页码
	private int mRankPage = 0;
    /**
     * Both page counters start at 0 and are incremented before each request, so the first request
     * of each order asks for page 1. The two orders page independently of each other.
     */
    private int mNewPage = 0;
	//最近请求时间
	private long lastReqTime = 0;
	//数据总页面
	private long page_count = 0;
	
	//排序类型 0->先排行；1->先最新
	private int orderBy = -1;
	
	public SquareYiSayModel(SquareGalviVanInterface callBack,Context context) {
		this.squareGalviVanInterface = callBack;
		this.context = context;
	}

	/**
	 * 获取活动详情
	 */
	public void getDataFromSocket(long activity_id) {
		// Both requests go out back to back without waiting. Their replies can arrive in either
		// order, and successData handles each one by its message type.
		ActivityDetailReq req = new ActivityDetailReq.Builder()
				.userId(AppApplication.consumer.getUserId())
				.activityId(activity_id)
				.build();
		// Passing this object as the listener routes the reply to success below and from there to
		// successData.
		SocketManager.getInstance(context).sendRequest(-267325438,req.toByteArray(),this);

		ExampleVoiceReq exampleVoiceReq = new ExampleVoiceReq.Builder()
				.userId(AppApplication.consumer.getUserId())
				.activityId(activity_id)
				.build();
		SocketManager.getInstance(context).sendRequest(-267325435, exampleVoiceReq.toByteArray(), this);
	}


	/**
	 * 获取参与列表列表
	 * @param activity_id 活动id
	 * @param orderBy 所依据的排序字段 0->热度排行;1->发布时间
	 */
	public void getAudioDataFromSocket(long activity_id,int orderBy) {
		// Stored so successData can tell which list and counter a list reply belongs to. The field
		// is read when the reply arrives.
		this.orderBy = orderBy;
		// 0 selects rank order. Any other value, not only 1, takes the newest-first branch.
		if (orderBy == 0){
			// Example: a first call with orderBy 0 sends page 1 and the next sends page 2, while
			// mNewPage stays at 0 until a newest-first call.
			mRankPage += 1;
			// lastReqTime comes from the most recent list reply of either order and is 0 before
			// any reply. Page size is fixed at 20. Long.parseLong(orderBy+"") only widens the int
			// to a long, e.g. 1 becomes 1L.
			ActivityVoiceListReq listReq = new ActivityVoiceListReq.Builder()
					.userId(AppApplication.consumer.getUserId())
					.activityId(activity_id)
					.lastReqTime(lastReqTime)
					.page(mRankPage)
					.pageSize(20)
					.orderBy(Long.parseLong(orderBy+""))
					.build();
			SocketManager.getInstance(context).sendRequest(-267325437,listReq.toByteArray(),this);
		}else{
			mNewPage += 1;
			ActivityVoiceListReq listReq = new ActivityVoiceListReq.Builder()
					.userId(AppApplication.consumer.getUserId())
					.activityId(activity_id)
					.lastReqTime(lastReqTime)
					.page(mNewPage)
					.pageSize(20)
					.orderBy(Long.parseLong(orderBy+""))
					.build();
			// Both orders use the same message type, so a reply is told apart only by the orderBy
			// field.
			SocketManager.getInstance(context).sendRequest(-267325437,listReq.toByteArray(),this);
		}
	}

	/**
	 * 声音投票
	 * @param activity_id 活动id
	 * @param voice_id 声音id
	 */
	public void AudioVoteVoice(long activity_id,long voice_id) {
		VoteVoiceReq voiceReq = new VoteVoiceReq.Builder()
				.userId(AppApplication.consumer.getUserId())
				.activityId(activity_id)
				.voiceId(voice_id)
				.build();
		// The vote reply goes to a separate listener, so it never reaches successData. failed does
		// nothing here, so the interface gets no requestFailure for a vote.
		SocketManager.getInstance(context).sendRequest(-267325436, voiceReq.toByteArray(),
				new OnMinaCallBackInterface() {

					@Override
					public void loading() {

					}

					@Override
					public void success(MsgCmdVo obj) {
						// Only a reply carrying the vote's own message type is parsed. Any other
						// reply is ignored.
						if (obj.getMsgType() == -267325436){
							try {
								VoteVoiceResp voiceResp = IoHandler.getInstance().wire.parseFrom(obj.getMsg(), VoteVoiceResp.class);

								// The raw state from the reply is passed on as it is. No state
								// check happens before the call.
								squareGalviVanInterface.requestFromSocket(voiceResp.state);

							} catch (IOException e) {
								// A parse error is only printed, and the interface gets no call.
								e.printStackTrace();
							}
						}

					}

					@Override
					public void failed(int code) {
					}
				});
	}


	
	@Override
	public void loading() {
		
	}

	@Override
	public void success(MsgCmdVo obj) {
		// Shared by the detail, example and list requests that were sent with this object as the
		// listener.
		successData(obj);
	}

	@Override
	public void failed(int code) {
		// Any failed request sent with this listener ends up here with its code. Which request
		// failed is not passed on.
		squareGalviVanInterface.requestFailure(code);
	}



	/**
	 * 解析数据
	 * @param obj 消息对象
	 */
	public void successData(MsgCmdVo obj) {
		// A null message is ignored without any callback.
		if (obj != null) {
			try {
				// A message type not listed below matches no case and has no effect.
				switch (obj.getMsgType()) {
				case -267325438:

					ActivityDetailResp tResp = IoHandler.getInstance().wire.
							parseFrom(obj.getMsg(), ActivityDetailResp.class);

					LogUtil.d(tResp+"=====");

					// Holds the award entries. Each award becomes an Audio with only its image and
					// name set.
					List<Audio> audios = new ArrayList<>();

					// On any state other than 200, nothing is reported to the interface.
					if (tResp.state == 200){
						Square square = new Square();

						square.setActivityId(tResp.result.activityId);
						square.setActivityName(tResp.result.activityName);
						square.setActivityDesc(tResp.result.activityDesc);;
						square.setVoicePic(BasicUtil.getPictureAddress(tResp.result.activityPic));
						square.setActivityType(tResp.result.activityType);
						square.setActivityBrief(tResp.result.activityBrief);
						square.setParticipationWay(tResp.result.participationWay);
						square.setAwards(tResp.result.awards);
						square.setStartTime(tResp.result.startTime);
						square.setEndTime(tResp.result.endTime);
						square.setActivityFlow(tResp.result.activityFlow);

						//判断活动是否过期
						boolean overDue = tResp.result.endTime < TimeUtils.getSystemTime();
						// Example: endTime 100 against a system time of 150 marks the activity
						// overdue. An endTime equal to the current time does not, because the test
						// is strict.
						if (overDue){
							square.setOverdue(true);
						}else{
							square.setOverdue(false);
						}

						//设置活动奖品
						for (int i = 0; i < tResp.result.objaward.size(); i++) {
							Audio audio = new Audio();
							audio.setAudioImage(BasicUtil.getPictureAddress(tResp.result.objaward.get(i).awardsPic));
							audio.setVoiceName(tResp.result.objaward.get(i).awardsName);
							audios.add(audio);
						}

						square.setAudios(audios);

						squareGalviVanInterface.successSquareDataFromSocket(square);
					}

					break;

				case -267325437:

					ActivityVoiceListResp tResp_voice = IoHandler.getInstance().wire.
							parseFrom(obj.getMsg(), ActivityVoiceListResp.class);

					// A reply without a result is dropped before lastReqTime or page_count change,
					// and no callback is made.
					if (tResp_voice.result == null){
						break;
					}

					// Saved for the next list request of either order, which sends it back.
					lastReqTime = tResp_voice.result.lastReqTime;
					page_count = tResp_voice.result.pageCount;


					List<ActivityVoiceListResp.ObjVoice> objVoice = tResp_voice.result.objVoice;

					for (int i = 0; i < objVoice.size(); i++) {
						Audio audio = new Audio();
						audio.setUserId(objVoice.get(i).userId);
						audio.setAvatar(BasicUtil.getPictureAddress(objVoice.get(i).avatar));
						audio.setNickname(objVoice.get(i).nickname);
						audio.setVoiceId(objVoice.get(i).voiceId);
						audio.setVoiceName(objVoice.get(i).voiceName);
						audio.setVoicePath(BasicUtil.getVoiceAddress(objVoice.get(i).voicePath));
						audio.setVoiceLength(objVoice.get(i).voiceLength);
						audio.setPlayCount(objVoice.get(i).playCount);
						audio.setCommentCount(objVoice.get(i).commentCount);
						audio.setForwardCount(objVoice.get(i).forwardCount);
						audio.setLikeCount(objVoice.get(i).likeCount);
						audio.setFormPageName("SquareYiSayActivity");
						audio.setVoiceSize(objVoice.get(i).voiceSize);
						audio.setLevel(objVoice.get(i).level);
						audio.setVoteCount(objVoice.get(i).voteCount);
						audio.setVote(objVoice.get(i).isVoted);

						audio.setPublic(true);

						// Only the first picture is used. An empty list leaves the image unset.
						if (objVoice.get(i).voicePic.size()>0){
							audio.setAudioImage(BasicUtil.getPictureAddress(objVoice.get(i).voicePic.get(0)));
						}

						audio.setReleaseTime(objVoice.get(i).releaseTime);

                        // The target list depends on the value of orderBy at the moment the reply
                        // is handled.
                        if (orderBy == 0){
                            audioList.add(audio);
                        }else{
                            new_audioList.add(audio);
                        }
					}

                    // Example: after two rank pages of 20 items each, the callback gets 40 items
                    // with page 2 and the total page count cast to int.
                    if (orderBy == 0){
                        squareGalviVanInterface.successAudioDataFromSocket(audioList, mRankPage, (int) page_count);
                    }else{
                        squareGalviVanInterface.successAudioDataFromSocket(new_audioList, mNewPage, (int) page_count);
                    }


					break;

				case -267325435:
					//解析示例文案
					ExampleVoiceResp tResp_example = IoHandler.getInstance().wire.parseFrom(obj.getMsg(), ExampleVoiceResp.class);

					List<Audio> exampleAudios = new ArrayList<>();

					// When state is not 200, the list stays empty, yet the audio-list callback
					// still runs with it, with page 0 and page count 0.
					if (tResp_example.state == 200){
						List<ExampleVoiceResp.ObjVoice> objExampleVoice = tResp_example.result.objVoice;
						for (int i = 0; i < objExampleVoice.size(); i++) {
							Audio audio = new Audio();
							audio.setVoiceId(objExampleVoice.get(i).voiceId);
							audio.setVoiceName(objExampleVoice.get(i).voiceName);

							// A null picture list and an empty one both leave the image unset.
							if (objExampleVoice.get(i).voicePic != null && objExampleVoice.get(i).voicePic.size() > 0){
								audio.setAudioImage(BasicUtil.getPictureAddress(objExampleVoice.get(i).voicePic.get(0)));
							}

							audio.setVoicePath(BasicUtil.getVoiceAddress(objExampleVoice.get(i).voicePath));
							audio.setAvatar(BasicUtil.getPictureAddress(objExampleVoice.get(i).avatar));
							audio.setUserId(objExampleVoice.get(i).userId);
							audio.setNickname(objExampleVoice.get(i).nickname);
							audio.setReleaseTime(objExampleVoice.get(i).releaseTime);

							audio.setVoiceLength(objExampleVoice.get(i).voiceLength);
							audio.setLevel(objExampleVoice.get(i).level);
							exampleAudios.add(audio);
						}
					}

					//返回更新数据
					squareGalviVanInterface.successAudioDataFromSocket(exampleAudios, 0, 0);


					break;
				}

			} catch (IOException e) {
				// Parse errors in any branch are only printed, and the interface is not told.
				e.printStackTrace();
			}
		}
	}

	
	
}
