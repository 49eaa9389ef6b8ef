/*
 * Requests splash ads for the current user over the socket and hands one of them to
 * SplashCallback, picking at random when more than one comes back, and reports splash clicks with
 * a separate request whose reply is ignored.
 */
package com.galvivan.models.publish;

import Jjd.messagePush.vo.common.req.SplashReq;
import Jjd.messagePush.vo.common.resp.SplashResp;
import Jjd.messagePush.vo.reporting.req.SplashClicksReq;

import android.content.Context;

import com.galvivan.application.AppApplication;
import com.galvivan.models.publish.callback.SplashCallback;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;

import java.io.IOException;
import java.util.Random;

/**
 * 开机启动页模型
 */
public class SplashModel {
    private SplashCallback listener;
    private Context context;
    /**
     * One generator per model, used only to choose which splash entry to show.
     */
    private Random random = new Random();

    public SplashModel(SplashCallback listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    /**
     * 载入开机广告
     */
    public void loadSplash() {
        // The request carries the current user id, which is 0 when signed out.
        SplashReq req = new SplashReq.Builder()
                .userId(AppApplication.currentUser.getUserId())
                .build();
        SocketManager.getInstance(context).sendRequest(-267784170, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                // An empty reply, or one whose message type differs from the request's, is dropped
                // with no callback.
                if (msgCmdVo != null && msgCmdVo.getMsg() != null && msgCmdVo.getMsg().length > 0) {
                    if (msgCmdVo.getMsgType() == -267784170) {
                        try {
                            SplashResp resp = IoHandler.getInstance().wire.parseFrom(
                                    msgCmdVo.getMsg(), SplashResp.class);

                            // Only state 200 with at least one entry reaches the listener; any
                            // other state gives no callback at all.
                            if (resp.state.longValue() == 200L) {
                                if (resp.objSplash.size() > 0) {
                                    // With three entries nextInt(3) picks index 0, 1 or 2; a
                                    // single entry always uses index 0.
                                    int pos = 0;
                                    if (resp.objSplash.size() > 1)
                                        pos = random.nextInt(resp.objSplash.size());
                                    listener.onDownloadProgress(
                                            resp.objSplash.get(pos).splashType.longValue(),
                                            AppConfig.getFullUrl(resp.objSplash.get(pos).showPic),
                                            resp.objSplash.get(pos).jumpUrl,
                                            resp.objSplash.get(pos).splashId.longValue(),
                                            resp.objSplash.get(pos).relType.longValue(),
                                            resp.objSplash.get(pos).relId.longValue()
                                    );
                                }
                            }
                        } catch (IOException io) {
                            // A reply that cannot be parsed is reported as failure 404.
                            listener.onDownloadFailed(404);
                            io.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void failed(int i) {
                // Socket failures pass their code straight to the listener.
                listener.onDownloadFailed(i);
            }
        });
    }

    /**
     * 广告点击统计
     *
     * @param id id
     */
    public void reportSplashClick(long id) {
        // The login type sent with the click report is always 2.
        SplashClicksReq req = new SplashClicksReq.Builder()
                .splashId(id)
                .loginType(2L)
                .build();
        // Both outcomes of the report are ignored.
        SocketManager.getInstance(context).sendRequest(-267194363, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {

            }

            @Override
            public void failed(int i) {
            }
        });
    }
}
