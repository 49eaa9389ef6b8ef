/*
 * Loads the hot search terms for the search screen over the app's socket and hands them to a
 * TagListCallback. load stores the callback and clears the list, then sends a request built from
 * the current user id when the network is up. The socket callback parses the reply, stores its
 * list in a field and posts a message to handler, which calls the view. The view and the list are
 * shared through fields, so results reach the view on the handler's looper and not on the socket's
 * thread. Without network, no request is sent and showLoading fires after two seconds.
 */
package com.galvivan.models.search;

import Jjd.messagePush.vo.discover.req.HotSearchListReq;
import Jjd.messagePush.vo.discover.resp.HotSearchListResp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galvivan.application.AppApplication;
import com.galvivan.library.util.NetworkUtil2;
import com.galvivan.presenters.activity.TagCallbacks;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : 获取搜索界面的热门搜索Model
 */
public class HotSearchModel implements TagCallbacks.TagLoader {
    /**
     * Set by each load call and read by handler and by the offline runnable, so every later
     * message goes to the latest load's callback.
     */
    private TagCallbacks.TagListCallback view;
    private Context context;
    /**
     * Replaced by the reply's list on success rather than filled; handleMessage treats a null list
     * and an empty one alike.
     */
    private List<String> hotSearchList = new ArrayList<>();

    public HotSearchModel(Context context) {
        this.context = context;
    }

    @Override
    public void load(TagCallbacks.TagListCallback callback) {
        this.view = callback;
        // Cleared before the request, so a load that fails leaves no terms from an earlier load.
        hotSearchList.clear();


        if (!NetworkUtil2.isNetworkAvailable(context)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.showLoading();
                }
            }, 2000);
            return;
        }

        HotSearchListReq hotSearch = new HotSearchListReq.Builder().userId(AppApplication.userInfo.getUserId()).build();
        // The same command number is sent here and checked on the reply below, so a reply of
        // another type is ignored.
        SocketManager.getInstance(context).sendRequest(-268242943, hotSearch.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void success(MsgCmdVo msgCmdVo) {

                if (msgCmdVo.getMsgType() == -268242943) {
                    try {

                        HotSearchListResp hotSearchListResp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), HotSearchListResp.class);

                        // Only state 200 posts to the handler; another state or a parse exception
                        // makes no call to the view.
                        if (hotSearchListResp.state == 200) {
                            hotSearchList = hotSearchListResp.hotSearch;
                            if (handler != null)
                                handler.sendEmptyMessage(200);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            }

            @Override
            public void loading() {

            }

            @Override
            public void failed(int state) {

                // Posts what 1 and then 400, in that order: the first passes its obj, left null by
                // obtainMessage, to showToast, and the second hides the loading indicator.
                if (handler != null) {
                    Message failedMsg = handler.obtainMessage();
                    failedMsg.what = 1;
                    handler.sendMessage(failedMsg);
                    handler.sendEmptyMessage(400);
                }

            }
        });


    }

    @Override
    public void onStart() {
    }


    /**
     * Built with the no-argument Handler constructor while the model is constructed, so it runs on
     * the looper of the thread that creates the model; that thread must have a looper, such as the
     * main thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200: // 加载成功
                    // A null or empty list has nothing to show, so only the loading indicator is
                    // hidden.
                    if (hotSearchList != null && !hotSearchList.isEmpty()) {
                        view.onTags(hotSearchList);
                    } else {
                        view.hideLoading();
                    }

                    break;
                case 400: // 加载失败
                    view.hideLoading();
                    break;

                case 1: // 加载失败
                    String failed = (String) msg.obj;
                    view.showToast(failed);
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
