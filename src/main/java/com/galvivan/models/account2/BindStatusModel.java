/*
 * Fetches the current user's binding status from the server and hands it to a ResultView as a
 * UserInfo. loadBindStatus sends a request keyed by AppApplication.currentUser's id. A successful
 * reply is parsed in handleBindStatusResponse, copied into a new UserInfo and passed to
 * showUserInfo. A transport failure goes to showError.
 */
package com.galvivan.models.account2;

import Jjd.messagePush.vo.account.req.BindStatusReq;
import Jjd.messagePush.vo.account.resp.BindStatusResp;

import android.content.Context;

import com.galvivan.entity.UserInfo;
import com.galvivan.application.AppApplication;
import com.galvivan.presenters.ResultView;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;

/**
 * 获取绑定状态的model
 */
public class BindStatusModel {

    private Context context;
    private ResultView presenter;

    public BindStatusModel(Context context, ResultView presenter) {
        this.context = context;
        this.presenter = presenter;
    }


    public void loadBindStatus() {
        // AppApplication.currentUser must be set before this is called, because its user id is
        // read here when the request is built.
        byte[] reqBytes = new BindStatusReq(AppApplication.currentUser.getUserId()).toByteArray();
        SocketManager.getInstance(context).sendRequest(-268308440, reqBytes, new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo vo) {
                handleBindStatusResponse(vo);
            }

            @Override
            public void failed(int errorCode) {
                presenter.showError(errorCode);
            }
        });
    }

    private void handleBindStatusResponse(MsgCmdVo vo) {
        // Only replies carrying the same type code as the request are handled; other types, and
        // replies that throw IOException while parsing, are dropped without any presenter call.
        if (vo.getMsgType() == -268308440) {
            try {
                BindStatusResp resp =
                        IoHandler.getInstance().wire.parseFrom(vo.getMsg(), BindStatusResp.class);
                BindStatusResp.Result result = resp.result;
                String phone = result.phoneNum;
                Boolean bindQQ = result.qqStatus;
                Boolean bindWeibo = result.weiboStatus;
                Boolean bindWeixin = result.weixinStatus;

                // A fresh UserInfo is filled with only the phone number and the three bound flags;
                // the shared AppApplication.currentUser is left unchanged.
                UserInfo userInfo = new UserInfo();
                userInfo.setPhoneNum(phone);
                userInfo.setWeiboBound(bindWeibo);
                userInfo.setWeixinBound(bindWeixin);
                userInfo.setQqBound(bindQQ);

                presenter.showUserInfo(userInfo);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
