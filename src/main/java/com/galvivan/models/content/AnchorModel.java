/*
 * Loads the home screen's picked new anchor list over the socket connection. It shows a cached
 * copy first when one exists, then the server's answer. start creates the cache store and runs
 * loadInitial. Offline, only the cache is read; online, the cache is shown and a request is also
 * sent. Every payload, cached or fresh, goes through parseResponse, which keeps anchors with a
 * level above zero and passes them to the HomeView. A fresh payload is written back to the cache
 * only when its state is 200.
 */
package com.galvivan.models.content;

import Jjd.messagePush.vo.discover.req.PickedNewAnchorListReq;
import Jjd.messagePush.vo.discover.resp.PickedNewAnchorListResp;

import android.content.Context;

import com.galvivan.application.AppApplication;
import com.galvivan.db.CacheStore;
import com.galvivan.entity.UserInfo;
import com.galvivan.library.util.NetworkUtil2;
import com.galvivan.presenters.home.HomeView;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class AnchorModel {
    private HomeView presenter;
    private Context context;
    private CacheStore cache;
    private ArrayList<UserInfo> anchors;

    public AnchorModel(HomeView cl,Context context){
        this.presenter = cl;
        this.context = context;

    }

    /**
     * Must run before loadInitial, whose offline branch reads cache without a null check; later
     * calls reuse the same store.
     */
    public void start(int lastReqTime){
        if(cache == null)
            cache = new CacheStore(context);

        loadInitial(lastReqTime);
    }


    private void loadInitial(int lastReqTime){
        if(!NetworkUtil2.isNetworkAvailable(AppApplication.appContext)){
            // With no network and no cache entry, nothing reaches the view and no error is
            // reported.
            byte[] result = cache.load(-268242936,0);
            if(result != null)
                parseResponse(result);
        }else{
            if(cache != null){
                byte[] data = cache.load(-268242936,0);
                if(data != null)
                    parseResponse(data);
            }
            // The request is sent even after cached anchors were shown, so the view can receive
            // showTracks twice: first cached, then fresh.
            requestAnchors(lastReqTime);
        }
    }


    public void requestAnchors(int lastReqTime){

        // Always asks for page 1 with 50 entries; the int lastReqTime is widened to long for the
        // request.
        PickedNewAnchorListReq req = new PickedNewAnchorListReq.Builder()
                .userId(AppApplication.account.getUserId())
                .lastReqTime((long) lastReqTime)
                .page(1)
                .pageSize(50)
                .build();

        // -268242936 为精选新主播列表的消息类型
        SocketManager.getInstance(context).sendRequest(-268242936, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo vo) {
                if( vo.getMsgType() == -268242936) {

                    parseResponse(vo.getMsg());
                    try {
                        // The payload is decoded a second time only to read its state. A non-200
                        // state or a decode exception means the response is never cached.
                        PickedNewAnchorListResp resp = IoHandler.getInstance().wire.parseFrom(vo.getMsg(),PickedNewAnchorListResp.class);
                        if(resp.state == 200)
                            saveToCache(vo.getMsg(),0);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failed(int i) {
                if(presenter != null) {
                  presenter.onErrorFour(i);
                }
            }
        });
    }

    public void parseResponse(byte[] result) {
        try {
            PickedNewAnchorListResp resp = IoHandler.getInstance().wire.parseFrom(result,PickedNewAnchorListResp.class);
            if(resp.state == 200){

                List<PickedNewAnchorListResp.ObjUser> objUser = resp.result.objUser;

                // Each successful parse builds a new list, so the view gets only this payload's
                // anchors, never a merge with earlier ones.
                anchors = new ArrayList<UserInfo>();
                if(anchors.size()>0){
                    anchors.clear();
                }
                for(int i=0; i<objUser.size();i++){

                    UserInfo user = new UserInfo();

                    // Entries with level 0 or below are dropped entirely.
                    if(objUser.get(i).level >0){

                        // listState starts at -1 and becomes 0 when the userId equals any id in
                        // AppConfig.userIdList. For example, with the list [7, 9], userId 9 gives
                        // 0 and userId 5 keeps -1.
                        user.setListState(-1);

                        if(AppConfig.userIdList != null && !AppConfig.userIdList.isEmpty()
                                ){
                            for(int j=0; j<AppConfig.userIdList.size(); j++){
                                if(AppConfig.userIdList.get(j).equals(objUser.get(i).userId)){
                                    user.setListState(0);
                                }
                            }
                        }
                        user.setUserId(objUser.get(i).userId);
                        user.setAvatar(AppConfig.getFullUrl(objUser.get(i).avatar));
                        user.setNickname(objUser.get(i).nickname);
                        user.setLevel(objUser.get(i).level);
                        user.setFollowState(objUser.get(i).followState);
                        user.setSignature(objUser.get(i).signature);

                        anchors.add(user);
                    }
                }
                // Reached even when every entry was filtered out, so the view may get an empty
                // list; a non-200 state skips the view.
                presenter.showTracks(anchors,false);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Only types 0 and 1 are stored, and both write under the same message-type key with the
     * current time.
     */
    public void saveToCache(byte[] data,int type){

        if (type == 1 || type == 0) {

            if (cache != null)
                cache.save(-268242936, data, System.currentTimeMillis(), 0);

        }
    }
}
