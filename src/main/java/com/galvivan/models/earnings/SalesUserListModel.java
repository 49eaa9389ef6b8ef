/*
 * Builds a SalesUserListReq from the caller's arguments, including relType and relId, which select
 * the item whose buyers are listed. It sends the request over the SocketManager singleton with an
 * anonymous SalesListReply. That base class filters replies by type and state and turns error
 * codes into tips; this class supplies the SalesUserListResp parse and the mapping onto
 * WatchContract callbacks. Results arrive later through the callback, not as a return value.
 */
package com.galvivan.models.earnings;

import Jjd.messagePush.vo.payservice.req.SalesUserListReq;
import Jjd.messagePush.vo.payservice.resp.SalesUserListResp;

import android.content.Context;

import com.galvivan.contract.WatchContract;
import com.galvivan.entity.UserInfo;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.SocketManager;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Loads pages of buyers of an album or voice for a time range. The reply carries only its state,
 * so a page that loads reports no users and zero totals.
 */
public class SalesUserListModel implements WatchContract.Presenter {

    private Context context;
    /**
     * Sent as lastReqTime with every request. It starts at 0 and no method here assigns it, so
     * each request sends 0.
     */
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
        // One number serves as the request type and as the reply type SalesListReply accepts;
        // replies of other types are dropped.
        SocketManager.getInstance(context).sendRequest(-267128776, req.toByteArray(), new SalesListReply(context, -267128776) {
            @Override
            public void loading() {
                callback.showLoading();
            }

            @Override
            Long parseState(byte[] msg) throws IOException {
                return IoHandler.getInstance().wire.parseFrom(msg, SalesUserListResp.class).state;
            }

            @Override
            void loaded() {
                // The requested page is echoed back with two zero totals: page 1 gives
                // showWatchList(1, 0, 0, empty list).
                callback.showWatchList(page, 0, 0, new ArrayList<UserInfo>());
            }

            @Override
            void showError(int code, String tips) {
                // tips has already been resolved by SalesListReply and is empty for codes it has
                // no text for.
                callback.showError(code, tips);
            }
        });
    }
}
