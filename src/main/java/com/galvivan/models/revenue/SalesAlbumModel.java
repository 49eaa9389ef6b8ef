/*
 * Loads one page of album sales for a user over the shared socket connection. getSalesAlbumList
 * sends an AlbumSalesListReq. The reply handler keeps only replies of the same message type and
 * converts each ObjAlbum into an Album bean. It then derives the page count from totalCount and
 * pageSize and passes totalPay along with the list. Non-200 states and parse errors both end in
 * failed, which maps a code to display text for the ISalesAlbum callback.
 */
package com.galvivan.models.revenue;

import Jjd.messagePush.vo.payservice.req.AlbumSalesListReq;
import Jjd.messagePush.vo.payservice.resp.AlbumSalesListResp;

import android.content.Context;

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
    /**
     * Sent as lastReqTime with each request; it starts at 0 and is not changed in this class.
     */
    private long lastReqTime = 0;
    private Context context;

    public SalesAlbumModel(Context context) {
        this.context = context;
    }

    /**
     * page and pageSize are final so the reply handler can echo the page back and compute the page
     * count from them.
     */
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
                                List<Album> videoList = new ArrayList<Album>();
                                // Copies every returned album field by field; an empty objAlbum
                                // list still reports success with an empty list.
                                for (AlbumSalesListResp.Result.ObjAlbum obj : resp.result.objAlbum) {
                                    Album album = new Album();
                                    album.setAlbum_id(obj.albumId);
                                    album.setAlbum_name(obj.albumName);
                                    album.setAlbum_desc(obj.albumDesc);
                                    album.setAlbum_voice_count(obj.voiceCount);
                                    // The server's albumPic value goes into the album's cover
                                    // field.
                                    album.setAlbum_cover(obj.albumPic);
                                    album.setAlbumPrice(obj.albumPrice);
                                    album.setAlbumSpecial(obj.albumSpecial);
                                    album.setSpecial(obj.isSpecial);
                                    album.setPayCount(obj.payCount);
                                    videoList.add(album);
                                }
                                // Rounds up: 21 albums at 10 per page gives 2.1, so 3 pages. A
                                // pageSize of 0 makes the double division infinite, and the int
                                // cast turns that into Integer.MAX_VALUE, or into 0 when
                                // totalCount is also 0.
                                long pageCount =(int) Math.ceil((double)resp.result.totalCount/pageSize);
                                // totalPay is taken straight from the response; it is not summed
                                // from the list.
                                callback.onSuccess(page, resp.result.totalCount, pageCount, resp.result.totalPay, videoList);
                            } else {
                                failed(resp.state.intValue());
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // An unparseable reply reports 301, the "failed to fetch data" code.
                            failed(301);
                        }
                    }
                }
            }

            @Override
            public void failed(int signCode) {
                // Any code outside the switch is forwarded with an empty message.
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
