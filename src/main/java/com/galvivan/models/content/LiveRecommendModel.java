/*
 * Loads the recommended live-stream list for the home screen from a local cache and a socket
 * request. start creates the cache store. loadInitial shows the cached payload if there is one
 * and, when the network is available, also requests the first 10 entries. parseResponse maps each
 * entry to a LiveInfo and hands the whole list to the HomeView through showAlbums. A fresh payload
 * is cached only when its state is 200, and request failures are not passed on.
 */
package com.galvivan.models.content;

import Jjd.messagePush.vo.live.req.LiveRecommendListReq;
import Jjd.messagePush.vo.live.resp.LiveRecommendListResp;

import android.content.Context;

import com.galvivan.application.AppApplication;
import com.galvivan.db.CacheStore;
import com.galvivan.entity.LiveInfo;
import com.galvivan.library.util.NetworkUtil2;
import com.galvivan.presenters.home.HomeView;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播推荐模型
 */

public class LiveRecommendModel {

    private HomeView presenter;
    private Context context;
    private CacheStore cache;

    public LiveRecommendModel(HomeView cl, Context context) {
        this.presenter = cl;
        this.context = context;
    }

    /**
     * Must run before loadInitial, whose offline branch calls cache.load without a null check.
     */
    public void start() {

        if (cache == null)
            cache = new CacheStore(context);

        loadInitial();
    }


    private void loadInitial() {

        if (!NetworkUtil2.isNetworkAvailable(AppApplication.appContext)) {
            // Offline with no cache entry, nothing is shown, since this model has no default list.
            byte[] result = cache.load(-266997754, 0);

            if (result != null) {
                parseResponse(result);
            }
        } else {//有网络

            if (cache != null) {
                byte[] data = cache.load(-266997754, 0);

                if (data != null) {
                    parseResponse(data);
                }
            }
            // Sent even after a cached list was shown, so showAlbums may be called twice, first
            // cached and then fresh.
            requestLiveList();
        }
    }

    /**
     * 请求直播推荐信息
     */
    public void requestLiveList() {
        LiveRecommendListReq req = new LiveRecommendListReq.Builder()
                .userId(AppApplication.account.getUserId())
                .page(1)
                .pageSize(10)
                .build();

        // -266997754 为直播推荐列表的消息类型
        SocketManager.getInstance(context).sendRequest(-266997754, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo vo) {
                if (-266997754 == vo.getMsgType()) {
                    parseResponse(vo.getMsg());
                    try {
                        // A second decode reads the state; only state 200 is cached, and a decode
                        // exception skips caching.
                        LiveRecommendListResp resp = IoHandler.getInstance().wire.parseFrom(vo.getMsg(), LiveRecommendListResp.class);
                        if (resp.state == 200) {
                            saveToCache(vo.getMsg(), 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failed(int failed) {

            }
        });
    }

    /**
     * 解析直播推荐信息
     * @param result
     */
    public void parseResponse(byte[] result) {
        try {
            LiveRecommendListResp resp = IoHandler.getInstance().wire.parseFrom(result, LiveRecommendListResp.class);
            // A non-200 state leaves the view untouched; a decode exception is caught and printed
            // below.
            if (resp.state == 200) {
                List<LiveInfo> infos = new ArrayList<>();
                List<LiveRecommendListResp.ObjLive> objLive = resp.result.objLive;

                // Every entry is mapped and none are filtered; cover and avatar paths are expanded
                // through AppConfig.getFullUrl. An empty list is still passed to the view.
                for (int i = 0; i < objLive.size(); i++) {

                    LiveInfo live = new LiveInfo();
                    live.setLiveId(objLive.get(i).liveId);
                    live.setLiveName(objLive.get(i).liveName);
                    live.setTagName(objLive.get(i).tagName);
                    live.setLiveCover(AppConfig.getFullUrl(objLive.get(i).liveCover));
                    live.setJoinTimes(objLive.get(i).joinTimes);
                    live.setUserId(objLive.get(i).userId);
                    live.setAvatar(AppConfig.getFullUrl(objLive.get(i).avatar));
                    live.setNickname(objLive.get(i).nickname);
                    live.setLevel(objLive.get(i).level);
                    live.setStatus(objLive.get(i).status);

                    infos.add(live);
                }
                presenter.showAlbums(infos, false);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Types other than 0 and 1 are ignored; both accepted types save under the live-recommend
     * message type with the current time.
     */
    public void saveToCache(byte[] data, int type) {
        if (type == 1 || type == 0) {

            if (cache != null)
                cache.save(-266997754, data, System.currentTimeMillis(), 0);
            }
    }
}
