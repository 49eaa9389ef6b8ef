package com.galvivan.models.earnings;

import Jjd.messagePush.vo.payservice.req.VoiceSalesListReq;
import Jjd.messagePush.vo.payservice.resp.VoiceSalesListResp;

import android.content.Context;

import com.melrorio.galvivan.R;
import com.galvivan.contract.RankContract;
import com.galvivan.entity.AudioItem;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Loads pages of sold voices for a time range. The reply carries only its state, so a page that
 * loads reports no voices and zero totals.
 */
public class VoiceSalesListModel implements RankContract.Presenter {

    private Context context;
    private long lastReqTime = 0;

    public VoiceSalesListModel(Context context) {
        this.context = context;
    }

    @Override
    public void loadRanking(long userId, long timeType, final int page, int pageSize, final RankContract.Callback callback) {
        VoiceSalesListReq req = new VoiceSalesListReq.Builder()
                .userId(userId)
                .timeType(timeType)
                .lastReqTime(lastReqTime)
                .page(page)
                .pageSize(pageSize)
                .build();
        SocketManager.getInstance(context).sendRequest(-267128777, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
                callback.showLoading();
            }

            @Override
            public void success(MsgCmdVo cmdVo) {
                if (cmdVo != null && cmdVo.getMsgType() == -267128777) {
                    try {
                        VoiceSalesListResp resp = IoHandler.getInstance().wire.parseFrom(cmdVo.getMsg(), VoiceSalesListResp.class);
                        if (resp.state.longValue() == 200L) {
                            callback.showRanking(page, 0, 0, 0, new ArrayList<AudioItem>());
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
