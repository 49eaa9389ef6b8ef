/*
 * Loads launch-screen data from the server for the current user through SocketManager and passes
 * one entry to a LogoInterface. An answer is used only when its message type matches the expected
 * value, its state is 200 and it holds at least one entry. If there is more than one entry, one is
 * picked at random. A parse error is reported as 404 and a server failure with its own code. Any
 * other answer produces no callback.
 */
package com.galvivan.models.common;

import Jjd.messagePush.vo.common.resp.SplashResp;

import android.content.Context;

import com.galvivan.application.AppApplication;
import com.galvivan.models.common.interfaces.LogoInterface;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.BasicUtil;

import java.io.IOException;
import java.util.Random;

public class LogoModel {
    private LogoInterface logoInterface;
    private Context context;
    private Random random=new Random();
    public LogoModel(LogoInterface logoInterface,Context context){
        this.logoInterface=logoInterface;
        this.context=context;
    }

    /**
     * 从服务器拉取启动页数据
     */
    public void getLogoActivityData(){
        SocketManager.getInstance(context).getCommon_Splash(AppApplication.consumer.getUserId(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @SuppressWarnings("all")
            @Override
            public void success(MsgCmdVo msg) {
                if (msg.getMsgType() == -267784170){
                    try {
                        SplashResp tResp=IoHandler.getInstance().wire.parseFrom(msg.getMsg(),SplashResp.class);
                        // Empty lists and non-200 states are dropped without calling the
                        // interface.
                        if (tResp.state==200&&tResp.objSplash.size()>0){
                            int i = 0;
                            // 多张启动页时随机选取一张
                            if (tResp.objSplash.size()>1){
                                // nextInt(size) gives an index from 0 to size - 1, e.g. 3 entries
                                // give 0, 1 or 2.
                                i = random.nextInt(tResp.objSplash.size());
                            }
                            // The picture path is resolved through getPictureAddress, while the
                            // type and jump url are passed as received.
                            logoInterface.getLogoData(tResp.objSplash.get(i).splashType,BasicUtil.getPictureAddress(tResp.objSplash.get(i).showPic),tResp.objSplash.get(i).jumpUrl);
                        }
                    } catch (IOException e) {
                        logoInterface.requestFailure(404);
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failed(int respCode) {
                logoInterface.requestFailure(respCode);
            }
        });
    }
}
