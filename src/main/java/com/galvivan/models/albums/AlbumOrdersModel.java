/*
 * Requests a payment order for a set of albums and voices, using WeChat or Alipay depending on the
 * type argument, and reports the server's order data through a GetAlbumOrdersCallback. The model
 * registers itself as the socket callback, so each reply goes through success into
 * getAlbumOrdersResult. That method switches on the message type to decode the matching response
 * class. The callback from the latest getAlbumOrders call is kept in a field and used for every
 * reply, so overlapping requests report to whichever callback was stored last. Socket failures
 * produce no callback.
 */
package com.galvivan.models.albums;

import Jjd.messagePush.vo.payservice.req.PayAlbumByAliPayReq;
import Jjd.messagePush.vo.payservice.req.PayAlbumByWeixinReq;
import Jjd.messagePush.vo.payservice.resp.PayAlbumByAliPayResp;
import Jjd.messagePush.vo.payservice.resp.PayAlbumByWeixinResp;

import android.content.Context;

import com.galvivan.bean.AlbumOrders;
import com.galvivan.contracts.IAlbumOrders;
import com.galvivan.library.utils.LogUtil;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.util.List;

public class AlbumOrdersModel implements IAlbumOrders.Model,OnMinaCallBackInterface {

    private Context context;

    private IAlbumOrders.GetAlbumOrdersCallback getAlbumOrdersCallback;

    public AlbumOrdersModel(Context context){
        this.context = context;
    }

    @Override
    public void destroy() {

    }

    @Override
    public void getAlbumOrders(long userId, List<Long> albumIdList, List<Long> audioIdList, int type, IAlbumOrders.GetAlbumOrdersCallback getAlbumOrdersCallback) {

        // This must be stored before the request goes out, because replies read the callback from
        // this field.
        this.getAlbumOrdersCallback = getAlbumOrdersCallback;

        //0：微信支付，1：支付宝支付
        if (type == 0){

            PayAlbumByWeixinReq payAlbumByWeixinReq = new PayAlbumByWeixinReq.Builder()
                    .userId(userId)
                    .albumIdList(albumIdList)
                    .voiceIdList(audioIdList)
                    .build();

            // This request code is the same value getAlbumOrdersResult matches as the WeChat reply
            // type.
            SocketManager.getInstance(context).sendRequest(-267128793,payAlbumByWeixinReq.toByteArray(),this);

        }else if (type == 1){

            PayAlbumByAliPayReq payAlbumByAliPayReq = new PayAlbumByAliPayReq.Builder()
                    .userId(userId)
                    .albumIdList(albumIdList)
                    .voiceIdList(audioIdList)
                    .build();

            // This request code is the same value matched as the Alipay reply type.
            SocketManager.getInstance(context).sendRequest(-267128795,payAlbumByAliPayReq.toByteArray(),this);

        }


    }

    @Override
    public void loading() {

    }

    @Override
    public void success(MsgCmdVo msg) {
        // A null message is dropped without any callback.
        if (msg != null){
            getAlbumOrdersResult(msg);
        }
    }

    @Override
    public void failed(int respCode) {

    }

    /**
     * A non-200 state goes to onFailure, with the state narrowed to int and the server message.
     * A reply that cannot be read goes to onFailure with -1; unknown message types produce no
     * callback.
     */
    private void getAlbumOrdersResult(MsgCmdVo msg){

        try {

            // The message type picks the response class to decode, and it equals the request code
            // sent in getAlbumOrders.
            switch (msg.getMsgType()){
                case -267128793:

                    PayAlbumByWeixinResp payAlbumByWeixinResp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), PayAlbumByWeixinResp.class);
                    LogUtil.d(payAlbumByWeixinResp + "=====");
                    // The WeChat branch fills only the prepay-related fields of a new AlbumOrders,
                    // while the Alipay branch fills only orderString, so consumers must read the
                    // fields that match the payment type they requested.
                    if (payAlbumByWeixinResp.state.longValue() == 200L) {

                        AlbumOrders albumOrders = new AlbumOrders();
                        albumOrders.setPrepayid(payAlbumByWeixinResp.result.prepayId);
                        albumOrders.setNoncestr(payAlbumByWeixinResp.result.noncestr);
                        albumOrders.setTimestampStr(payAlbumByWeixinResp.result.timestampStr);
                        albumOrders.setSignStr(payAlbumByWeixinResp.result.timestampStr);
                        getAlbumOrdersCallback.onSuccess(albumOrders);

                    } else {
                        // Example: state 500 calls onFailure(500, msg); the int cast keeps any
                        // state that lies within int range.
                        getAlbumOrdersCallback.onFailure((int) payAlbumByWeixinResp.state.longValue(), payAlbumByWeixinResp.msg);
                    }

                    break;
                case -267128795:

                    PayAlbumByAliPayResp payAlbumByAliPayResp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), PayAlbumByAliPayResp.class);
                    LogUtil.d(payAlbumByAliPayResp+"=====");
                    if (payAlbumByAliPayResp.state.longValue() == 200L) {

                        AlbumOrders albumOrders = new AlbumOrders();
                        albumOrders.setOrderString(payAlbumByAliPayResp.result.orderString);
                        getAlbumOrdersCallback.onSuccess(albumOrders);

                    } else {
                        getAlbumOrdersCallback.onFailure((int) payAlbumByAliPayResp.state.longValue(), payAlbumByAliPayResp.msg);
                    }

                    break;
            }

        } catch (Exception e) {
            // Exception is caught rather than only IOException, so any error thrown while decoding
            // or handling the reply, including from onSuccess, ends as onFailure(-1, "").
            e.printStackTrace();
            getAlbumOrdersCallback.onFailure(-1, "");
        }

    }

}
