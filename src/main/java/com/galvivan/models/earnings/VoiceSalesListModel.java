/*
 * Builds a VoiceSalesListReq from the caller's arguments and sends it over the SocketManager
 * singleton with an anonymous SalesListReply. That shared base filters the reply by type and state
 * and maps error codes to tips; this class supplies only the VoiceSalesListResp parse and the
 * routing onto RankContract callbacks. The method returns at once, and results arrive later
 * through the callback.
 */
package com.galvivan.models.earnings;

import Jjd.messagePush.vo.payservice.req.VoiceSalesListReq;
import Jjd.messagePush.vo.payservice.resp.VoiceSalesListResp;

import android.content.Context;

import com.galvivan.contract.RankContract;
import com.galvivan.entity.AudioItem;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.SocketManager;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Loads pages of sold voices for a time range. The reply carries only its state, so a page that
 * loads reports no voices and zero totals.
 */
public class VoiceSalesListModel implements RankContract.Presenter {

    private Context context;
    /**
     * Sent as lastReqTime with every request. It starts at 0 and no method here assigns it, so
     * each request sends 0.
     */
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
        // The same number is passed as the request type and to SalesListReply, which drops replies
        // of any other type.
        SocketManager.getInstance(context).sendRequest(-267128777, req.toByteArray(), new SalesListReply(context, -267128777) {
            @Override
            public void loading() {
                callback.showLoading();
            }

            @Override
            Long parseState(byte[] msg) throws IOException {
                return IoHandler.getInstance().wire.parseFrom(msg, VoiceSalesListResp.class).state;
            }

            @Override
            void loaded() {
                // page is captured final, so the requested page is echoed back: page 3 gives
                // showRanking(3, 0, 0, 0, empty list).
                callback.showRanking(page, 0, 0, 0, new ArrayList<AudioItem>());
            }

            @Override
            void showError(int code, String tips) {
                callback.showError(code, tips);
            }
        });
    }
}
