/*
 * Adds or removes a wish for an item identified by relType and relId, each as one socket request
 * whose reply is reported through WishCallback. Both methods follow one shape: they send with a
 * command code, accept only a reply of that same message type, parse it, and call onSuccess when
 * state is 200.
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

public class WishModel {

	private Context context;
	
	public WishModel(Context context) {
		this.context = context;
	}
	
	public void addWish(long userId, long relType, long relId, final WishCallback callback) {
		WishAddReq req = new WishAddReq.Builder()
		.userId(userId)
		.relType(relType)
		.relId(relId)
		.build();

        SocketManager.getInstance(context).sendRequest(-267128823, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                // A reply of another message type is ignored, and neither callback method runs.
                if (msgCmdVo.getMsgType() == -267128823) {
                    try {
                        WishAddResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), WishAddResp.class);
                        // Any state other than 200 is a failure carrying the server's msg, unlike
                        // the comment model, which reacts only to 301.
                        if (resp.state == 200) {
                            callback.onSuccess();
                        } else {
                            callback.onFailure(resp.msg);
                        }
                    } catch (IOException e) {
                        callback.onFailure("操作失败");
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failed(int reCode) {
                // The reCode is dropped; transport failures report the fixed failure text.
                callback.onFailure("操作失败");
            }
        });
	}
	
	public void deleteWish(long userId, long relType, long relId, final WishCallback callback) {
		WishDeleteReq req = new WishDeleteReq.Builder()
		.userId(userId)
		.relType(relType)
		.relId(relId)
		.build();

        SocketManager.getInstance(context).sendRequest(-267128816, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                // Same mapping as addWish: replies of another type are ignored, 200 succeeds, and
                // any other state fails with the server's msg.
                if (msgCmdVo.getMsgType() == -267128816) {
                    try {
                        WishDeleteResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), WishDeleteResp.class);
                        if (resp.state == 200) {
                            callback.onSuccess();
                        } else {
                            callback.onFailure(resp.msg);
                        }
                    } catch (IOException e) {
                        callback.onFailure("操作失败");
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failed(int reCode) {
                callback.onFailure("操作失败");
            }
        });
	}
	
	public interface WishCallback{
		void onSuccess();
		void onFailure(String errorMsg);
	}
}
