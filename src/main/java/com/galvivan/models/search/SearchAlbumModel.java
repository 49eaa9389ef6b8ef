/*
 * Loads album lists for a search screen: paged keyword search results and a one-shot list of
 * recommended albums. Both requests go over the socket, and their replies meet in
 * onEventMainThread, which tells them apart by command code. Search results are kept in fields and
 * reach the view through the handler (200 with a map of page, page count and list, 400 for the
 * loading state, 1 for a toast). Recommended albums are converted and passed to view.onMap at
 * once, with only a list entry. The requesting flag and the page counter tie each search request
 * to its reply.
 */
package com.galvivan.models.search;

import Jjd.messagePush.vo.album.req.SearchAlbumReq;
import Jjd.messagePush.vo.album.resp.SearchAlbumResp;
import Jjd.messagePush.vo.common.req.RecommendAlbumReq;
import Jjd.messagePush.vo.common.resp.RecommendAlbumResp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import android.widget.Adapter;
import com.galvivan.application.AppApplication;
import com.galvivan.entity.Album;
import com.galvivan.library.util.NetworkUtil2;
import com.galvivan.presenters.activity.MapCallbacks.MapCallback;
import com.galvivan.presenters.activity.MapCallbacks.MapLoader;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;
import com.galvivan.util.FriendConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchAlbumModel implements MapLoader {

    /**
     * page counts pages already requested: a refresh resets it to 0 and each sent search raises it
     * first, so the first request asks for page 1. lastReqTime and pageCount come from the last
     * good reply and go back in the next request.
     */
    private int page = 0;
    private int pageSize = 10;
    private long pageCount;
    private long lastReqTime = 0;

    private Adapter adapter;
    private Context context;
    private MapCallback view;
    
    private String keywords;
    private boolean requesting;
    /**
     * Counts retries over the life of this model; nothing here resets it.
     */
    private int recommendRetries;
    private ArrayList<Album> albums = new ArrayList<Album>();
    
    public SearchAlbumModel(Context context) {
        this.context = context;
    }

    @Override
    public void bind(Adapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void loadWithFlag(String keywords, boolean isRefresh, final MapCallback view) {
        // A search started while another is pending is dropped. The offline delay, a search
        // response and failed() clear this flag.
        if (!requesting) {
            requesting = true;
            this.view = view;
            this.keywords = keywords;
            
            // clear() empties the same list object held by the last map handed to the view, unless
            // a reply has since replaced the field.
            albums.clear();
            if (isRefresh) {
                page = 0;
                pageCount = 0;
                lastReqTime = 0;
            }
            
            // Offline, page is not advanced and no request goes out; the view is only told to show
            // loading after 2 s.
            if (!NetworkUtil2.isNetworkAvailable(context)) {
                handler.postDelayed(new Runnable(){
                    public void run() {
                        view.showLoading();
                        requesting = false;
                    }
                }, 2000);
            }else {
                page++;
                
                SearchAlbumReq req = new SearchAlbumReq.Builder()
                .userId(AppApplication.currentUser.getUserId())
                .keywords(this.keywords)
                .lastReqTime(lastReqTime)
                .page(page)
                .pageSize(pageSize)
                .build();
                
                SocketManager.getInstance(context).sendRequest(-267849705, req.toByteArray(), new OnMinaCallBackInterface() {
                    
                    @Override
                    public void success(MsgCmdVo vo) {
                        onEventMainThread(vo);
                    }
                    
                    @Override
                    public void loading() {
                        
                    }
                    
                    @Override
                    public void failed(int statusCode) {
                        // The failed page is not counted, so a retry asks for it again.
                        page--;
                        requesting = false;
                        handler.sendEmptyMessage(400);
                    }
                });
            }
        }
    } 

    @Override
    public void load(MapCallback view) {
        this.view = view;
        RecommendAlbumReq req = new RecommendAlbumReq.Builder()
        .reqNum(20)
        .userId(AppApplication.currentUser.getUserId())
        .build();
        SocketManager.getInstance(context).sendRequest(-267784159, req.toByteArray(), new OnMinaCallBackInterface() {
            
            @Override
            public void success(MsgCmdVo vo) {
                onEventMainThread(vo);
            }
            
            @Override
            public void loading() {
                
            }
            
            @Override
            public void failed(int statusCode) {
                // Status 501 or 503 reissues the request after the same 2 s delay used when offline,
                // at most 3 times.
                if((statusCode == 501 || statusCode == 503) && recommendRetries++ < 3){
                    // Example: the count reads 0, 1 and 2 on the first three such failures, which
                    // retry; the fourth reads 3 and stops. Other codes get no retry and no call to
                    // the view. The retry reads the view field, which a later search may have
                    // replaced.
                    handler.postDelayed(new Runnable(){
                        public void run() {
                            load(SearchAlbumModel.this.view);
                        }
                    }, 2000);
                }
            }
        });
    }

    @Override
    public void onStart() {
        
    }
    
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                String errorMsg = (String) msg.obj;
                view.showToast(errorMsg);
                break;
            case 200:
                // A first page with no albums hides loading instead of passing a map. A refused
                // search also ends here, after codes 1 and 400, with albums still empty from the
                // clear in loadWithFlag: on page 1 it hides loading, on a later page the view gets
                // an empty list.
                if (page == 1 && albums.isEmpty()) {
                    view.hideLoading();
                }else {
                    
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("page", page);
                    map.put("page_count", pageCount);
                    map.put("list", albums);
                    
                    view.onMap(map);
                }
                break;
            case 400:
                view.showLoading();
                break;
            }      
        };
    };
    
    /**
     * Both socket callbacks route here. Recommended albums go to the view at once, without page
     * data and not through the handler; a non-200 recommend state gives the view nothing.
     */
    public void onEventMainThread(MsgCmdVo vo) {
        try {
            if (vo != null) {
                switch (vo.getMsgType()) {
                case -267784159:
                    RecommendAlbumResp recommendAlbumResp = IoHandler.getInstance().wire.parseFrom(vo.getMsg(), RecommendAlbumResp.class);
                    if (recommendAlbumResp.state == 200) {
                        List<RecommendAlbumResp.ObjAlbum> list = recommendAlbumResp.result.objAlbum;
                        // The recommended albums go to HotAlbumRecommendFragment, whose list reads com.galvivan.bean.Album.
                        ArrayList<com.galvivan.bean.Album> albums = new ArrayList<com.galvivan.bean.Album>();
                        for (int i = 0; i < list.size(); i++) {
                            com.galvivan.bean.Album album = new com.galvivan.bean.Album();
                            album.setType(0);
                            album.setAlbumId(list.get(i).albumId);
                            album.setAlbum_name(list.get(i).albumName);
                            // A null or empty cover is left unset; otherwise the path is expanded
                            // by AppConfig.getFullUrl.
                            if (list.get(i).albumCover != null && list.get(i).albumCover.length() > 0) {
                                album.setAlbum_cover(AppConfig.getFullUrl(list.get(i).albumCover));
                            }
                            album.setSubscribe_count(list.get(i).subscribeCount);
                            album.setAlbum_voice_count(list.get(i).albumVoiceCount);
                            album.setSubscribe_state(list.get(i).subscribeState);
                            album.setAlbum_desc(list.get(i).albumDesc);
                            
                            albums.add(album);
                        }
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("list", albums);
                        view.onMap(map);
                    }
                    break;
                case -267849705:
                    // Cleared before parsing, so a reply that fails to parse still lets the next
                    // search start.
                    requesting = false;
                    SearchAlbumResp searchAlbumResp = IoHandler.getInstance().wire.parseFrom(vo.getMsg(), SearchAlbumResp.class);
                    if (searchAlbumResp.state == 200) {
                        List<SearchAlbumResp.ObjAlbum> list = searchAlbumResp.result.objAlbum;
                        lastReqTime = searchAlbumResp.result.lastReqTime;
                        pageCount = searchAlbumResp.result.pageCount;
                        // Replaces the list object; the handler reads whatever this field holds
                        // when it runs.
                        albums = FriendConverter.toAlbums(list);
                    }else {
                        if (handler != null) {
                            Message message = handler.obtainMessage();
                            message.what = 1;
                            message.obj = searchAlbumResp.msg;
                            handler.sendMessage(message);
                            handler.sendEmptyMessage(400);
                        }
                    }
                    if (handler != null) {
                        handler.sendEmptyMessage(200);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A search reply that cannot be parsed is handled as a failed request.
            if (handler != null && vo != null && vo.getMsgType() == -267849705) {
                page--;
                handler.sendEmptyMessage(400);
            }
        }
    }
}
