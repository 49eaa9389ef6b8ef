/*
 * Asks the server over the socket connection for the latest app version and hands it to a
 * GetNewVersionInterface delegate on the Handler's thread. The socket callback fills a shared
 * Version object and posts 0 for success or 1 for failure. The Handler then passes either that
 * Version or null. After destroy clears the handler, object and delegate, late replies are
 * dropped.
 */
package com.galvivan.models.common;

import Jjd.messagePush.vo.common.req.VersionDescResp;

import android.os.Handler;
import android.os.Message;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.Version;
import com.galvivan.models.common.interfaces.GetNewVersionInterface;
import com.galvivan.presenters.BasePresenter;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;

public class GetNewVersionModel extends BasePresenter {

    private GetNewVersionInterface impl;
    /**
     * Replaced on each getVersionCode call and read later by the Handler, so it holds the result
     * of the most recent request.
     */
    private Version version;

    public GetNewVersionModel(GetNewVersionInterface delegate) {
        impl = delegate;
    }

    public void getVersionCode(){
        version = new Version();
        SocketManager.getInstance(AppApplication.context).getCommon_Version_Desc(new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msg) {
                // Replies of any other message type are ignored and produce no callback.
                if (msg.getMsgType() == -267784169) {
                    VersionDescResp tResp = null;
                    try {
                        tResp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), VersionDescResp.class);
                        // Success needs both a non-null msg and state 200. If either check fails,
                        // or parsing fails, null is reported to the delegate.
                        if (tResp.msg != null) {
                            if (tResp.state == 200L) {
                                version.setVer_code(tResp.versionCode);
                                version.setVer(tResp.version);
                                version.setUpdate_desc(tResp.updDesc);
                                // The download address is a fixed pattern with the version string
                                // inserted into the file name.
                                version.setUpdate_url("http://www.appvendor.example/assets/files/app_v"+tResp.version+".apk");
                                if(handler != null) handler.sendEmptyMessage(0);
                            }else{
                                if(handler != null) handler.sendEmptyMessage(1);
                            }
                        } else {
                            if(handler != null) handler.sendEmptyMessage(1);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        if(handler != null) handler.sendEmptyMessage(1);
                    }
                }
            }

            @Override
            public void failed(int respCode) {
                if(handler != null) handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Hands results back on the Looper of the thread that built this object. Message what 0
     * delivers the filled Version, and what 1 delivers null.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    if(impl != null){
                        impl.versionMessage(version);
                    }
                    break;
                case 1:
                    if(impl != null){
                        impl.versionMessage(null);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 销毁
     */
    @Override
    public void destroy() {
        // With the handler set to null, a late socket reply sends no message, and the impl checks
        // guard messages already queued.
        handler = null;
        version = null;
        impl = null;
    }
}
