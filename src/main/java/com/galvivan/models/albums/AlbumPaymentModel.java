/*
 * Requests a payment order for albums, voices and promotions through one of three request types,
 * and acts as its own socket listener so each reply comes back through success. loadProfile picks
 * the request by type (0, 1 or 2), stores the callback and sends. handlePaymentResponse picks the
 * parser by message type and turns a 200 state into a PayOrder for showProfile, or passes the
 * server state and message to showError.
 */
package com.galvivan.models.albums;

import Jjd.messagePush.vo.payservice.req.PayAlbumByAliPayReq;
import Jjd.messagePush.vo.payservice.req.PayAlbumByVirtualReq;
import Jjd.messagePush.vo.payservice.req.PayAlbumByWeixinReq;
import Jjd.messagePush.vo.payservice.resp.PayAlbumByAliPayResp;
import Jjd.messagePush.vo.payservice.resp.PayAlbumByVirtualResp;
import Jjd.messagePush.vo.payservice.resp.PayAlbumByWeixinResp;

import android.content.Context;

import com.galvivan.entity.PayOrder;
import com.galvivan.contract.ProfileContract;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.util.List;

public class AlbumPaymentModel implements ProfileContract.Presenter, OnMinaCallBackInterface {
    /**
     * Set on each loadProfile call and used when any of the three responses arrives.
     */
    private ProfileContract.Callback callback;
    private Context context;

    public AlbumPaymentModel(Context context) {
        this.context = context;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void loadProfile(long userId, List<Long> albumId, List<Long> voiceIds, List<Long> promoIds, int type, ProfileContract.Callback callback) {
        this.callback = callback;
        // A type other than 0, 1 or 2 sends nothing, and the callback is never called.
        if (type == 0) {
            PayAlbumByWeixinReq req = new PayAlbumByWeixinReq.Builder().userId(userId)
                    .albumIdList(albumId).voiceIdList(voiceIds).promoIdList(promoIds)
                    .loginType((long) 1).build();
            // Passing this model as the listener routes the reply to success and failed below.
            SocketManager.getInstance(context).sendRequest(-267128793, req.toByteArray(),AlbumPaymentModel.this);
        } else if (type == 1) {
            PayAlbumByAliPayReq req = new PayAlbumByAliPayReq.Builder().userId(userId)
                    .albumIdList(albumId).voiceIdList(voiceIds).promoIdList(promoIds)
                    .loginType((long) 1).build();
            SocketManager.getInstance(context).sendRequest(-267128795, req.toByteArray(),AlbumPaymentModel.this);
        }else if (type == 2) {
            PayAlbumByVirtualReq req = new PayAlbumByVirtualReq.Builder().userId(userId)
                    .albumIdList(albumId).voiceIdList(voiceIds).promoIdList(promoIds)
                    .loginType((long) 1).build();
            SocketManager.getInstance(context).sendRequest(-267128782, req.toByteArray(),AlbumPaymentModel.this);
        }
    }

    @Override
    public void loading() {

    }

    @Override
    public void success(MsgCmdVo cmd) {
        // A null message is ignored.
        if (cmd != null) {
            handlePaymentResponse(cmd);
        }
    }

    @Override
    public void failed(int i) {

    }

    private void handlePaymentResponse(MsgCmdVo cmd)  {
        try{
            switch (cmd.getMsgType()) {
                case -267128793:
                    PayAlbumByWeixinResp resp = IoHandler.getInstance().wire.
                            parseFrom(cmd.getMsg(), PayAlbumByWeixinResp.class);
                    if (resp.state == 200) {
                        // For the first type, the order is filled with the prepay id, nonce
                        // string, timestamp, signature and package value from the result.
                        PayOrder order = new PayOrder();
                        order.setPrepayId(resp.result.prepayId);
                        order.setNonceStr(resp.result.noncestr);
                        order.setTimestamp(resp.result.timestampStr);
                        order.setSign(resp.result.signStr);
                        order.setPackageValue(resp.result.packageStr);
                        callback.showProfile(order);
                    }else
                        callback.showError((int) resp.state.longValue(), resp.msg);
                    break;
                case -267128795:
                    PayAlbumByAliPayResp sp = IoHandler.getInstance().wire.
                            parseFrom(cmd.getMsg(), PayAlbumByAliPayResp.class);
                    if (sp.state == 200) {
                        PayOrder order = new PayOrder();
                        // The second type needs only the server's order string.
                        order.setOrderString(sp.result.orderString);
                        callback.showProfile(order);
                    }else
                        callback.showError((int) sp.state.longValue(), sp.msg);
                    break;
                case -267128782:
                    PayAlbumByVirtualResp virtual = IoHandler.getInstance().wire.
                            parseFrom(cmd.getMsg(), PayAlbumByVirtualResp.class);
                    if (virtual.state == 200) {
                        // A PayAlbumByVirtualResp success carries no order data, and an empty
                        // PayOrder signals it.
                        PayOrder order = new PayOrder();
                        callback.showProfile(order);
                    }else
                        callback.showError((int) virtual.state.longValue(), virtual.msg);
                    break;
            }
        }catch (Exception e) {
            // Parse failures are logged and reported to the callback.
            e.printStackTrace();
            // Code -1 with an empty message marks a local parse failure rather than a server
            // state.
            callback.showError(-1, "");
        }
    }
}
