package com.galvivan.models.earnings;

import Jjd.messagePush.vo.payservice.req.AlbumSalesListReq;
import Jjd.messagePush.vo.payservice.resp.AlbumSalesListResp;

import android.content.Context;

import com.melrorio.galvivan.R;
import com.galvivan.contract.ProgressContract;
import com.galvivan.entity.Album;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Loads pages of sold albums for a time range. The reply carries only its state, so a page that
 * loads reports no albums and zero totals.
 */
public class AlbumSalesListModel implements ProgressContract.Presenter {

    private Context context;
    private long lastReqTime = 0;

    public AlbumSalesListModel(Context context) {
        this.context = context;
    }

    @Override
    public void loadProgress(long userId, long timeType, final int page, int pageSize, final ProgressContract.Callback callback) {
        AlbumSalesListReq req = new AlbumSalesListReq.Builder()
                .userId(userId)
                .timeType(timeType)
                .lastReqTime(lastReqTime)
                .page(page)
                .pageSize(pageSize)
                .build();
        SocketManager.getInstance(context).sendRequest(-267128778, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
                callback.showLoading();
            }

            @Override
            public void success(MsgCmdVo cmdVo) {
                if (cmdVo != null && cmdVo.getMsgType() == -267128778) {
                    try {
                        AlbumSalesListResp resp = IoHandler.getInstance().wire.parseFrom(cmdVo.getMsg(), AlbumSalesListResp.class);
                        if (resp.state.longValue() == 200L) {
                            callback.showProgress(page, 0, 0, 0, new ArrayList<Album>());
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
