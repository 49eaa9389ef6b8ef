/*
 * Fetches one page of buyers for a user over the shared socket connection and passes the result to
 * an IBuyerList callback. getBuyerList builds a SalesUserListReq and sends it with a fixed message
 * type. The anonymous OnMinaCallBackInterface then handles the reply. It forwards loading, turns a
 * reply of the same type with state 200 into a Users list plus a page count, and routes other
 * states through failed, which maps known codes to a message. The Context is used both to look up
 * SocketManager and to read string resources.
 */
package com.galvivan.models.revenue;

import Jjd.messagePush.vo.payservice.req.SalesUserListReq;
import Jjd.messagePush.vo.payservice.resp.SalesUserListResp;

import android.content.Context;

import com.melrorio.galvivan.R;
import com.galvivan.bean.Users;
import com.galvivan.contracts.IBuyerList;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BuyerListModel implements IBuyerList.Model {
    /**
     * Sent as lastReqTime in every request; it starts at 0 and getBuyerList does not change it.
     */
    private long lastReqTime = 0;
    private Context context;

    public BuyerListModel(Context context) {
        this.context = context;
    }

    /**
     * page and pageSize are final because the reply handler reads them later to echo the page back
     * and to compute the page count.
     */
    @Override
    public void getBuyerList(long userId, long timeType, long relType, long relId, final int page, final int pageSize, final IBuyerList.GetBuyerListCallback callback) {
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
                callback.onLoading();
            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                if (msgCmdVo != null) {
                    // A reply whose type differs from the request's is dropped without any
                    // callback.
                    if (msgCmdVo.getMsgType() == -267128776) {
                        try {
                            SalesUserListResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), SalesUserListResp.class);
                            if (resp.state == 200) {
                                List<Users> userList = new ArrayList<Users>();
                                // Copies each server record into a Users bean; an empty objUser
                                // list gives an empty userList and still reports success.
                                for (SalesUserListResp.Result.ObjUser obj : resp.result.objUser) {
                                    Users users = new Users();
                                    users.setUserId(obj.userId);
                                    users.setNickname(obj.nickname);
                                    users.setAvatar(obj.avatar);
                                    users.setLevel(obj.level);
                                    users.setPayTime(obj.payTime);
                                    userList.add(users);
                                }
                                // Rounds up: totalCount 45 with pageSize 10 gives 4.5, then 5
                                // pages; totalCount 0 gives 0 pages.
                                long pageCount =(int) Math.ceil((double)resp.result.totalCount/pageSize);
                                callback.onSuccess(page, resp.result.totalCount, pageCount, userList);
                            } else {
                                // A non-200 state reuses the failure path, so the server's own
                                // state code reaches the callback.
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
                // Any code outside the switch, including an unexpected server state, reaches
                // onFailure with this empty message.
                String msg = "";
                switch (signCode) {
                    case 301:
                        // Reads "failed to fetch data"; this text is written inline, while the
                        // other cases come from string resources.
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
