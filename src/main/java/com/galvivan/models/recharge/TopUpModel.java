/*
 * Requests a top-up payment order from the server over the socket and hands the order data or an
 * error to a callback. loadTopic stores the callback and sends a WeChat or Alipay request chosen
 * by payType. The reply arrives in success or failed on this same object, which reads the message
 * type to pick the parser. Only one callback is held, so a second loadTopic before a reply sends
 * that reply to the newer callback.
 */
package com.galvivan.models.recharge;

import Jjd.messagePush.vo.payservice.req.TopUpByAliPayReq;
import Jjd.messagePush.vo.payservice.req.TopUpByWeixinReq;
import Jjd.messagePush.vo.payservice.resp.TopUpByAliPayResp;
import Jjd.messagePush.vo.payservice.resp.TopUpByWeixinResp;

import android.content.Context;

import com.galvivan.contract.TopicContract;
import com.galvivan.entity.PayOrder;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;

public class TopUpModel implements TopicContract.Presenter,OnMinaCallBackInterface{
	private TopicContract.Callback callback;
	private Context context;

	public TopUpModel(Context context){
		this.context=context;
	}

	@Override
	public void loadTopic(long userId,long amount,int payType,TopicContract.Callback callback) {
		this.callback=callback;
		// payType 0 selects WeChat and 1 selects Alipay; any other value sends nothing and the
		// callback is never called.
		if (payType==0){
			TopUpByWeixinReq request=new TopUpByWeixinReq.Builder()
					.userId(userId)
					.amount(amount)
					.loginType(1L)
					.build(); 
			  // -267128766: WeChat top-up command
			  SocketManager.getInstance(context).sendRequest(-267128766, request.toByteArray(), this);
		}else if(payType==1){
			TopUpByAliPayReq request=new TopUpByAliPayReq.Builder()
					.userId(userId)
					.amount(amount)
					.loginType(1L)
					.build(); 
            // -267128768: Alipay top-up command
            SocketManager.getInstance(context).sendRequest(-267128768, request.toByteArray(), this);
		}
	}
	@Override
	public void loading() {
		
	}
	@Override
	public void success(MsgCmdVo vo) {
		 // Replies with other message types are ignored.
		 switch (vo.getMsgType()) {
	       case -267128766:
	                try {
	                     TopUpByWeixinResp resp=IoHandler.getInstance().wire.parseFrom(vo.getMsg(), TopUpByWeixinResp.class);
	                     if (resp.state==200){
								// A 200 reply carries the prepay id, nonce, timestamp, sign and
								// package strings, copied into one PayOrder for showTopic; other
								// states pass the server's code and message to showError.
								PayOrder pay=new PayOrder();
								pay.setPrepayId(resp.result.prepayId);
								pay.setNonceStr(resp.result.noncestr);
								pay.setTimestamp(resp.result.timestampStr);
								pay.setSign(resp.result.signStr);
								pay.setPackageValue(resp.result.packageStr);
								callback.showTopic(pay);
	                     }else{
	                         callback.showError((int)resp.state.longValue(),resp.msg);
	                     }
	                } catch (IOException e) {
	                    // A parse failure is logged and reported through showError.
	                    e.printStackTrace();
	                    callback.showError(-1, "");
	                } 
	                break;
		       case -267128768:
	                try {
	                     TopUpByAliPayResp resp=IoHandler.getInstance().wire.parseFrom(vo.getMsg(), TopUpByAliPayResp.class);
	                     if (resp.state==200){
								// Alipay returns a single order string, the only PayOrder field
								// set on this path.
								PayOrder pay=new PayOrder();
	                    		pay.setOrderString(resp.result.orderString);
	                     		callback.showTopic(pay);
	                     }else{
	                         callback.showError((int)resp.state.longValue(),resp.msg);
	                     }
	                } catch (IOException e) {
	                    e.printStackTrace();
	                    callback.showError(-1, "");
	                } 
	                break;
		 }
	}
	@Override
	public void failed(int resultCode) {
		 // Transport failures give the result code with an empty message.
		 callback.showError(resultCode, "");
	}
}
