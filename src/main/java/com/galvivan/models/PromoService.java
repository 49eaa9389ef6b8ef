/*
 * Asks the server for the current user's paused live session and two promotion states, passing
 * each decoded result to a ContentView. Each query builds a request holding only the user id from
 * AppApplication, sends it through SocketManager and handles the reply in an anonymous callback
 * that first checks the reply's message type. Only queryPromoFirst reports the unsuccessful cases,
 * through onEmpty; the other two stay silent when the state is not 200, decoding fails or the call
 * fails.
 */
package com.galvivan.models;

import Jjd.messagePush.vo.live.req.LiveHasPausedReq;
import Jjd.messagePush.vo.live.resp.LiveHasPausedResp;
import Jjd.messagePush.vo.payservice.req.PromoFirstGetReq;
import Jjd.messagePush.vo.payservice.req.PromoFirstLoginReq;
import Jjd.messagePush.vo.payservice.resp.PromoFirstGetResp;
import Jjd.messagePush.vo.payservice.resp.PromoFirstLoginResp;

import android.content.Context;

import com.galvivan.entity.LiveInfo;
import com.galvivan.application.AppApplication;
import com.galvivan.presenters.ContentView;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;

public class PromoService {

	private Context context;
	
	public PromoService(Context context){
		this.context = context;
	}
	
	/**
	 * Reports a live session only when the state is 200; the LiveInfo gets the current user's id
	 * plus the returned live id and time.
	 */
	public void queryLive(final ContentView contentView){
		LiveHasPausedReq req = new LiveHasPausedReq.Builder().userId(AppApplication.instance.getUserId()).build();
		SocketManager.getInstance(context).sendRequest(-266997726, req.toByteArray(), new OnMinaCallBackInterface() {

			@Override
			public void loading() {

			}

			@Override
			public void success(MsgCmdVo msgCmdVo) {
				if(msgCmdVo.getMsgType() == -266997726){
					try {
						LiveHasPausedResp liveHasPausedResp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), LiveHasPausedResp.class);
						if(liveHasPausedResp.state == 200){
							LiveInfo liveInfo = new LiveInfo();
							liveInfo.setUserId(AppApplication.instance.getUserId());
							liveInfo.setLiveId(liveHasPausedResp.result.liveId);
							liveInfo.setLiveTime(liveHasPausedResp.result.liveTime);
							contentView.onLiveLoaded(liveInfo);
						}
					} catch (IOException e) {
						// Only decode IOExceptions are caught here, unlike the two promotion
						// queries, which catch every Exception.
						e.printStackTrace();
					}
				}
			}

			@Override
			public void failed(int position) {

			}
		});
	}

	/**
	 * Passes only the returned endTime to the view, and only for state 200.
	 */
	public void queryPromoLogin(final ContentView contentView){
		PromoFirstLoginReq req = new PromoFirstLoginReq.Builder().userId(AppApplication.instance.getUserId()).build();
		SocketManager.getInstance(context).sendRequest(-267128715, req.toByteArray(), new OnMinaCallBackInterface() {

			@Override
			public void loading() {

			}

			@Override
			public void success(MsgCmdVo msgCmdVo) {
				if(msgCmdVo.getMsgType() == -267128715){
					try{
						PromoFirstLoginResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), PromoFirstLoginResp.class);
						if(resp.state == 200){
							contentView.onTimeLoaded(resp.result.endTime);
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}

			@Override
			public void failed(int position) {

			}
		});
	}

	/**
	 * Every outcome reaches the view once: onPromoLoaded with end time, promo price and limit
	 * price for state 200, otherwise onEmpty.
	 */
	public void queryPromoFirst(final ContentView contentView){
		PromoFirstGetReq req = new PromoFirstGetReq.Builder().userId(AppApplication.instance.getUserId()).build();
		SocketManager.getInstance(context).sendRequest(-267128714, req.toByteArray(), new OnMinaCallBackInterface() {

			@Override
			public void loading() {

			}

			@Override
			public void success(MsgCmdVo msgCmdVo) {
				if(msgCmdVo.getMsgType() == -267128714){
					try{
						PromoFirstGetResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), PromoFirstGetResp.class);
						if(resp.state == 200){
							contentView.onPromoLoaded(resp.result.endTime, resp.result.promoPrice, resp.result.limitPrice);
						}else {
							contentView.onEmpty();
						}
					}catch (Exception e){
						// onEmpty comes before the stack trace, so an exception thrown by
						// onPromoLoaded itself also leads to onEmpty after the promotion was
						// shown.
						contentView.onEmpty();
						e.printStackTrace();
					}
				}
			}

			@Override
			public void failed(int position) {
				// A transport failure is reported the same way as a non-200 state.
				contentView.onEmpty();
			}
		});
	}
}
