/*
 * Asks a device to download local audio items by id, using a download rule, over the shared socket
 * connection. downloadLocalAlbum sends the request, and parseData acts only on the matching
 * message type. It passes the reply's state and message to downLocalAlbumSucess. Send and parse
 * failures go to downLocalAlbumFail.
 */
package com.galvivan.models.device;

import Jjd.messagePush.vo.hardware.req.HwDLLocalReq;
import Jjd.messagePush.vo.hardware.resp.HwDLLocalResp;

import android.content.Context;

import com.galvivan.presenters.device.DownLocalAlbumInterface;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.util.List;

/**
 * 本地音频下载
 *
 */
public class DownLocalAlbumModel {
    private Context context;
    private DownLocalAlbumInterface downLocalAlbumInterface;

    public DownLocalAlbumModel(Context context, DownLocalAlbumInterface downLocalAlbumInterface) {
        this.downLocalAlbumInterface = downLocalAlbumInterface;
        this.context = context;
    }

    /**
     * @param encryptKey   设备唯一码
     * @param userId       用户id
     * @param voiceId      本地音频id
     * @param downloadRule 下载规则
     */
    public void downloadLocalAlbum(String encryptKey, long userId, List<Long> voiceId, long downloadRule) {
        // The whole voiceId list travels in one request, so one reply covers every id.
        HwDLLocalReq hwDLLocalReq = new HwDLLocalReq(userId, encryptKey, voiceId, downloadRule);
        SocketManager.getInstance(context).sendRequest(-267259801, hwDLLocalReq.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                parseData(msgCmdVo);
            }

            @Override
            public void failed(int cmd) {
                if (downLocalAlbumInterface != null) {
                    downLocalAlbumInterface.downLocalAlbumFail(cmd);
                }
            }
        });
    }

    /*******************本地音频下载返回******************/
    private void parseData(MsgCmdVo msgCmdVo) {
        // Replies with any other message type produce no callback.
        if (msgCmdVo.getMsgType() == -267259801) {
            try {
                HwDLLocalResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), HwDLLocalResp.class);
                Long status = resp.state;
                String msg = resp.msg;
                if (downLocalAlbumInterface != null) {
                    // The state is forwarded without being checked, so this call only means a
                    // reply arrived and parsed; the listener must inspect the state.
                    downLocalAlbumInterface.downLocalAlbumSucess(status, msg);
                }
            } catch (Exception e) {
                // Exception is caught, so a parse error or an exception thrown by the listener is
                // logged and reported to the listener as a failure.
                e.printStackTrace();
                if (downLocalAlbumInterface != null) {
                    // The fail code is the request's command id, which differs from the codes the
                    // socket layer passes to failed.
                    downLocalAlbumInterface.downLocalAlbumFail(-267259801);
                }
            }
        }
    }

}
