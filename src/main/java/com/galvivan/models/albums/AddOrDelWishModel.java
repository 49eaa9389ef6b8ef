/*
 * Sends wish-list add and delete requests over the shared socket and reports each outcome through
 * a callback that carries no data. Each method builds a request from the three values, sends it
 * under its own command code, and in success ignores responses of another type before parsing the
 * body. A state of 200 calls onSuccess; anything else calls onFailure. Unlike the comment model,
 * this class keeps no state between calls apart from the context.
 */
package com.galvivan.models.albums;

import Jjd.messagePush.vo.payservice.req.WishAddReq;
import Jjd.messagePush.vo.payservice.req.WishDeleteReq;
import Jjd.messagePush.vo.payservice.resp.WishAddResp;
import Jjd.messagePush.vo.payservice.resp.WishDeleteResp;

import android.content.Context;

import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;

/**
 * Adds or removes an item in a user's wish list. relType and relId are passed through unchanged.
 * Each response handler reports to the callback passed with its own request.
 */
public class AddOrDelWishModel {
    /**
     * Only used to reach the SocketManager instance.
     */
    private Context context;

    public AddOrDelWishModel(Context context) {
        this.context = context;
    }

    /**
     * Sends a WishAddReq built from the three values as given; the method returns nothing, so the
     * outcome is reported only through addOrDelWishCallback.
     */
    public void addWishList(long userId, long relType, long relId, final AddOrDelWishCallback addOrDelWishCallback) {
        WishAddReq tRep = new WishAddReq.Builder()
                .userId(userId)
                .relType(relType)
                .relId(relId)
                .build();
        // The same code is checked again in success; a response with any other type never reaches
        // the callback.
        SocketManager.getInstance(context).sendRequest(-267128823,
                tRep.toByteArray(), new OnMinaCallBackInterface() {
                    // Empty, so no loading state reaches the caller.
                    @Override
                    public void loading() {

                    }

                    @Override
                    public void success(MsgCmdVo msg) {
                        if (msg.getMsgType() == -267128823) {
                            WishAddResp tResp;
                            try {
                                tResp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(),
                                        WishAddResp.class);
                                // Any state other than 200 counts as failure and forwards the
                                // server's message text. This differs from the comment model,
                                // which forwards the server's text only for 301.
                                if (tResp.state.longValue() == 200L) {
                                    // 专辑加入心愿单成功
                                    addOrDelWishCallback.onSuccess();
                                } else {
                                    // 专辑加入心愿单失败
                                    addOrDelWishCallback.onFailure(tResp.msg);
                                }
                            } catch (IOException e) {
                                // A body that fails to parse gets the fixed failure text instead
                                // of a server message.
                                addOrDelWishCallback.onFailure("操作失败");
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void failed(int respCode) {
                        // respCode is dropped, so every transport failure reads the same to the
                        // caller.
                        addOrDelWishCallback.onFailure("操作失败");
                    }
                });
    }

    /**
     * 取消收藏的专辑
     *
     * @param userId
     * @param relType
     * @param relId
     * @param addOrDelWishCallback
     */
    public void delWishList(long userId, long relType, long relId, final AddOrDelWishCallback addOrDelWishCallback) {
        // Same fields as the add request; only the request type and command code differ.
        WishDeleteReq deleteReq = new WishDeleteReq.Builder()
                .userId(userId)
                .relType(relType)
                .relId(relId)
                .build();
        // Uses a separate command code, which must match the check in success below.
        SocketManager.getInstance(context).sendRequest(-267128816,
                deleteReq.toByteArray(), new OnMinaCallBackInterface() {
                    @Override
                    public void loading() {

                    }

                    @Override
                    public void success(MsgCmdVo msg) {
                        if (msg.getMsgType() == -267128816) {
                            WishDeleteResp deleteResp;
                            try {
                                deleteResp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(),
                                        WishDeleteResp.class);
                                if (deleteResp.state.longValue() == 200L) {
                                    // 专辑移出心愿单成功
                                    addOrDelWishCallback.onSuccess();
                                } else {
                                    // 专辑移出心愿单失败
                                    addOrDelWishCallback.onFailure(deleteResp.msg);
                                }
                            } catch (IOException e) {
                                // Parse errors again fall back to the fixed text.
                                addOrDelWishCallback.onFailure("操作失败");
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void failed(int respCode) {
                        // As with adding, the response code is not forwarded.
                        addOrDelWishCallback.onFailure("操作失败");
                    }
                });
    }

    /**
     * onSuccess carries no data, so a caller that needs the affected ids must keep the values it
     * passed to the request.
     */
    public interface AddOrDelWishCallback {
        void onSuccess();

        void onFailure(String msg);
    }
}
