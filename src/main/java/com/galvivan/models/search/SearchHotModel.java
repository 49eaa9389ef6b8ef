/*
 * Fetches hot search keywords over the socket and hands each outcome to a Handler as a status
 * code, 200, 400 or 504, which turns it into one callback call. The callback and the keyword list
 * are fields shared between the socket callback and the Handler; each getHotKeywords call replaces
 * the callback, and destroy clears it so results still queued are dropped.
 */
package com.galvivan.models.search;

import Jjd.messagePush.vo.discover.req.HotSearchListReq;
import Jjd.messagePush.vo.discover.resp.HotSearchListResp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galvivan.application.AppApplication;
import com.galvivan.library.util.NetworkUtil2;
import com.galvivan.presenters.interfaces.SearchMain;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : 获取搜索界面的热门搜索Model. Results reach the callback on the main thread: the
 * keywords through onSuccess, an empty list or server failure through onFailure, and no network
 * through onError.
 */
public class SearchHotModel implements SearchMain.IHotModel {

    private Context context;
    private SearchMain.GetHotCallback callback;
    /**
     * Replaced by the reply's list on a 200 state; the Handler treats null or empty as failure.
     */
    private List<String> hotList = new ArrayList<>();

    public SearchHotModel(Context context) {
        this.context = context;
    }

    @Override
    public void getHotKeywords(SearchMain.GetHotCallback callback) {
        this.callback = callback;
        // Without a network no request is sent and 504 is queued straight to the Handler, giving
        // onError.
        if (!NetworkUtil2.isNetworkAvailable(context)) {
            handler.sendEmptyMessage(504);
            return;
        }
        // AppApplication.userInfo must be set when this runs.
        HotSearchListReq req = new HotSearchListReq.Builder().userId(AppApplication.userInfo.getUserId()).build();
        SocketManager.getInstance(context).sendRequest(-268242943, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                // Replies of another message type are ignored and produce no callback.
                if (msgCmdVo.getMsgType() == -268242943) {
                    try {
                        HotSearchListResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), HotSearchListResp.class);
                        if (resp.state == 200) {
                            hotList = resp.hotSearch;
                            handler.sendEmptyMessage(200);
                        } else {
                            handler.sendEmptyMessage(400);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(400);
                    }
                }
            }

            @Override
            public void failed(int state) {
                // Only 504 keeps its meaning; every other failure code becomes 400, so 503 ends in
                // onFailure.
                handler.sendEmptyMessage(state == 504 ? 504 : 400);
            }
        });
    }

    @Override
    public void destroy() {
        callback = null;
    }

    /**
     * Created when the model is built, so it handles messages on that thread's Looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (callback == null) {
                return;
            }
            // Example: a 200 reply with an empty hotSearch list lands in case 200 but still calls
            // onFailure.
            switch (msg.what) {
                case 200:
                    if (hotList != null && !hotList.isEmpty()) {
                        callback.onSuccess(hotList);
                    } else {
                        callback.onFailure();
                    }
                    break;
                case 504:
                    callback.onError();
                    break;
                default:
                    callback.onFailure();
                    break;
            }
        }
    };
}
