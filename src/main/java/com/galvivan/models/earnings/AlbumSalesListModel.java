/*
 * Builds an AlbumSalesListReq from the caller's arguments and sends it over the SocketManager
 * singleton, handing it an anonymous SalesListReply. That shared base checks the reply type and
 * state and turns error codes into tips. This class supplies only the AlbumSalesListResp parse and
 * the mapping onto ProgressContract callbacks. The call returns at once, and results arrive later
 * through the callback.
 */
package com.galvivan.models.earnings;

import Jjd.messagePush.vo.payservice.req.AlbumSalesListReq;
import Jjd.messagePush.vo.payservice.resp.AlbumSalesListResp;

import android.content.Context;

import com.galvivan.contract.ProgressContract;
import com.galvivan.entity.Album;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.SocketManager;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Loads pages of sold albums for a time range. The reply carries only its state, so a page that
 * loads reports no albums and zero totals.
 */
public class AlbumSalesListModel implements ProgressContract.Presenter {

    private Context context;
    /**
     * Sent as lastReqTime with every request. It starts at 0 and no method here assigns it, so
     * each request sends 0.
     */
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
        // The same number is passed as the request type and to SalesListReply, which drops replies
        // of any other type.
        SocketManager.getInstance(context).sendRequest(-267128778, req.toByteArray(), new SalesListReply(context, -267128778) {
            @Override
            public void loading() {
                callback.showLoading();
            }

            @Override
            Long parseState(byte[] msg) throws IOException {
                return IoHandler.getInstance().wire.parseFrom(msg, AlbumSalesListResp.class).state;
            }

            @Override
            void loaded() {
                // page is captured final, so the requested page is echoed back: page 2 gives
                // showProgress(2, 0, 0, 0, empty list).
                callback.showProgress(page, 0, 0, 0, new ArrayList<Album>());
            }

            @Override
            void showError(int code, String tips) {
                callback.showError(code, tips);
            }
        });
    }
}
