package com.galvivan.models.earnings;

import Jjd.messagePush.vo.payservice.req.SalesUserListReq;
import Jjd.messagePush.vo.payservice.resp.SalesUserListResp;

import android.content.Context;

import com.melrorio.galvivan.R;
import com.galvivan.contract.WatchContract;
import com.galvivan.entity.UserInfo;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Loads pages of buyers of an album or voice for a time range. The reply carries only its state,
 * so a page that loads reports no users and zero totals.
 */
public class SalesUserListModel implements WatchContract.Presenter {

    private Context context;
    private long lastReqTime = 0;

    public SalesUserListModel(Context context) {
        this.context = context;
    }

    @Override
    public void loadWatch(long userId, long timeType, long relType, long relId, final int page, int pageSize, final WatchContract.Callback callback) {
        SalesUserListReq req = new SalesUserListReq.Builder()
                .userId(userId)
                .timeType(timeType)
                .relType(relType)
                .relId(relId)
                .lastReqTime(lastReqTime)
                .page(page)
                .pageSize(pageSize)
                .build();
        SocketManager.getInstance(context).sendRequest(-267128776, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
                callback.showLoading();
            }

            @Override
            public void success(MsgCmdVo cmdVo) {
                if (cmdVo != null && cmdVo.getMsgType() == -267128776) {
                    try {
                        SalesUserListResp resp = IoHandler.getInstance().wire.parseFrom(cmdVo.getMsg(), SalesUserListResp.class);
                        if (resp.state.longValue() == 200L) {
                            callback.showWatchList(page, 0, 0, new ArrayList<UserInfo>());
                        } else {
                            failed(resp.state.intValue());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failed(int i) {
                String tips = "";
                switch (i) {
                    case 301:
                        tips = "数据获取失败";
                        break;
                    case 501:
                        tips = context.getResources().getString(R.string.connectFail);
                        break;
                    case 503:
                        tips = context.getResources().getString(R.string.overTime);
                        break;
                    case 504:
                        tips = context.getResources().getString(R.string.noNetwork);
                        break;
                }
                callback.showError(i, tips);
            }
        });
    }
}
