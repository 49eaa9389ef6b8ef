package com.galvivan.models.revenue;

import Jjd.messagePush.vo.payservice.req.AlbumSalesListReq;
import Jjd.messagePush.vo.payservice.resp.AlbumSalesListResp;

import android.content.Context;
import android.os.Handler;

import com.melrorio.galvivan.R;
import com.galvivan.bean.Album;
import com.galvivan.contracts.ISalesAlbum;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SalesAlbumModel implements ISalesAlbum.Model {
    private long lastReqTime = 0;
    private Context context;

    public SalesAlbumModel(Context context) {
        this.context = context;
    }

    @Override
    public void getSalesAlbumList(long userId, long timeType, final int page, final int pageSize, final ISalesAlbum.GetSalesAlbumCallback callback) {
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
                callback.onLoading();
            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                if (msgCmdVo != null) {
                    if (msgCmdVo.getMsgType() == -267128778) {
                        try {
                            AlbumSalesListResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), AlbumSalesListResp.class);
                            if (resp.state == 200) {
                                final List<Album> videoList = new ArrayList<Album>();
                                // 模拟专辑列表
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        long totalCount = 40;
                                        for (int i = 0; i < 10; i++) {
                                            Album album = new Album();
                                            album.setAlbum_id(i + 1);
                                            album.setAlbum_name("BIGBANG最新原创单曲抢先收听，今日特惠抢购绝版发售");
                                            album.setAlbum_desc("跟我一起流浪，倾听他的内心世界，王菲新专辑《非你不可》火热发售");
                                            album.setAlbum_voice_count(30);
                                            album.setAlbum_cover("");
                                            album.setAlbumPrice(45);
                                            album.setAlbumSpecial(35);
                                            album.setSpecial(true);
                                            album.setPayCount(20);
                                            videoList.add(album);
                                        }
                                        long pageCount =(int) Math.ceil((double)totalCount/pageSize);
                                        long totalPay = 800;
                                        callback.onSuccess(page, totalCount, pageCount, totalPay, videoList);
                                    }
                                }, 2000);
                            } else {
                                failed(resp.state.intValue());
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void failed(int signCode) {
                String msg = "";
                switch (signCode) {
                    case 301:
                        msg = "数据获取失败";
                        break;
                    case 504:
                        msg = context.getResources().getString(R.string.noNetwork);
                        break;
                    case 503:
                        msg = context.getResources().getString(R.string.overTime);
                        break;
                    case 501:
                        msg = context.getResources().getString(R.string.connectFail);
                        break;
                }
                callback.onFailure(signCode, msg);
            }
        });
    }
}
