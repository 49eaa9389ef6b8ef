/*
 * Loads the dissertation list, each entry carrying its albums, through a socket request backed by
 * a local cache and a built-in fallback. start creates the cache store. loadInitial then shows the
 * cached payload, or the defaults when offline with no cache; when online, it also requests page 1
 * of 10. parseResponse converts a payload into DissertationItem objects, stores the payload's
 * lastReqTime for the next request, and sets lastParseOk. The success handler reads lastParseOk
 * right after the call to decide whether to cache the raw bytes. Results and failures both go to
 * an HttpListCallback.
 */
package com.galvivan.models.content;

import Jjd.messagePush.vo.discover.req.DissertationListReq;
import Jjd.messagePush.vo.discover.resp.DissertationListResp;

import android.content.Context;

import com.galvivan.application.AppApplication;
import com.galvivan.db.CacheStore;
import com.galvivan.entity.AlbumItem;
import com.galvivan.bean.DissertationItem;
import com.galvivan.library.util.NetworkUtil2;
import com.galvivan.presenters.activity.HttpListCallback;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class DissertationModel {

    private HttpListCallback presenter;
    /**
     * Rebuilt on every successful parse or default load; earlier results are never merged in.
     */
    private List<DissertationItem> dissertations;
    private Context context;

    private CacheStore cache;


    /**
     * Set before a cached payload is parsed and never cleared; it stops an empty response from
     * replacing a shown cache with the defaults.
     */
    private boolean cacheLoaded;


    /**
     * Starts at 0 and takes the value from every decoded payload, cached or fresh. For example, a
     * cache entry with lastReqTime 1000 makes the following requestDissertations send 1000 rather
     * than 0.
     */
    private long lastReqTime = 0;

    /**
     * True when the last call to parseResponse read the whole response.
     */
    private boolean lastParseOk;

    public DissertationModel(HttpListCallback callback, Context context) {
        this.presenter = callback;
        this.context = context;
    }

    /**
     * Must run before loadInitial, whose offline branch reads cache without a null check.
     */
    public void start() {
        if (cache == null) {
            cache = new CacheStore(context);
        }
        loadInitial();
    }

    private void loadInitial() {


        if (!NetworkUtil2.isNetworkAvailable(AppApplication.appContext)) {

            byte[] result = cache.load(-268242938, 0);
            if (result != null) {
                cacheLoaded = true;

                parseResponse(result);
            } else {
                // Offline with no cache entry, the two built-in dissertations are shown.
                loadDefaultDissertations();

            }

        }
        else {

            if (cache != null) {
                byte[] data = cache.load(-268242938, 0);
                if (data != null) {
                    cacheLoaded = true;
                    parseResponse(data);
                }
            }
            // Sent after any cache parse, so lastReqTime already carries the cached payload's
            // value.
            requestDissertations();
        }
    }


    public void requestDissertations() {

        // Always page 1 with 10 items, using lastReqTime from the most recent parse or 0 if none
        // happened.
        DissertationListReq req = new DissertationListReq.Builder()
                .userId(AppApplication.account.getUserId())
                .lastReqTime(lastReqTime)
                .page(1)
                .pageSize(10)
                .build();

        // -268242938 为专题列表的消息类型
        SocketManager.getInstance(AppApplication.appContext).sendRequest(-268242938, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo vo) {
                if (vo.getMsgType() == -268242938) {
                    parseResponse(vo.getMsg());
                    // Relies on parseResponse having run just above on this same thread.
                    // lastParseOk is true only if the whole payload converted without an
                    // exception; resp.state is not checked before caching.
                    if (lastParseOk) {
                        saveToCache(vo.getMsg(), 0);
                    }
                }
            }

            @Override
            public void failed(int i) {
                // The socket error code is passed to the callback's onError unchanged.
                presenter.onError(i);
            }
        });

    }


    private void parseResponse(byte[] result) {
        // Cleared first, so a null payload or any exception during conversion leaves it false.
        lastParseOk = false;

        if (result != null) {
            try {
                DissertationListResp resp = IoHandler.getInstance().wire.parseFrom(result, DissertationListResp.class);

                // Read before anything else in the result; this parser never looks at resp.state.
                lastReqTime = resp.result.lastReqTime;

                List<DissertationListResp.ObjDissertation> objDissertation = resp.result.objDissertation;
                dissertations  = new ArrayList<DissertationItem>();



                for (int i = 0; i < objDissertation.size(); i++) {

                    DissertationItem disse = new DissertationItem();

                    disse.setDissertationId(objDissertation.get(i).dissertationId);
                    disse.setDissertationName(objDissertation.get(i).dissertationName);

                    List<DissertationListResp.ObjAlbum> objAlbum = objDissertation.get(i).objAlbum;


                    // A dissertation without an album list is still added; only the album loop is
                    // skipped.
                    if (objAlbum != null) {

                        //专辑li表
                        List<AlbumItem> albums = disse.getAlbumGroup().getAlbums();//albumItem 集合


                        // Albums are appended in response order to the list that getAlbums
                        // returns, with covers expanded by AppConfig.getFullUrl.
                        for (int j = 0; j < objAlbum.size(); j++) {
                            AlbumItem album = new AlbumItem();


                            album.setAlbumId(objAlbum.get(j).albumId);
                            album.setAlbumCover(AppConfig.getFullUrl(objAlbum.get(j).albumCover));
                            album.setAlbumName(objAlbum.get(j).albumName);

                            albums.add(album);

                        }
                    }


                    dissertations.add(disse);
                }
                // Set before the callback runs, so an exception thrown from onSuccess is caught
                // below yet still leaves the payload marked as cacheable.
                lastParseOk = true;


                if (dissertations != null && dissertations.size() > 0) {
                    presenter.onSuccess(dissertations);
                } else {

                    // For an empty result, defaults appear only when no cached payload was used.
                    // For example, a first online run with no cache and an empty server list shows
                    // the two defaults.
                    if (!cacheLoaded) {


                        loadDefaultDissertations();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Builds two fixed dissertations with four albums each and sends them to the callback;
     * lastReqTime, lastParseOk and the cache are left untouched.
     */
    private void loadDefaultDissertations() {
        dissertations = new ArrayList<DissertationItem>();

        DissertationItem disse1 = new DissertationItem();

        List<AlbumItem> albums1 = disse1.getAlbumGroup().getAlbums();

        disse1.setDissertationId(15);
        disse1.setDissertationName("我家主播要上天啦\\(≧▽≦)/");

        AlbumItem album11 = new AlbumItem();
        album11.setAlbumId(34162);
        album11.setAlbumCover(AppConfig.getFullUrl("uploads/audio/voice_album_thumb/1461895223_8745.jpeg"));

        album11.setAlbumName("治愈系文章");

        AlbumItem album12 = new AlbumItem();
        album12.setAlbumId(32939);
        album12.setAlbumCover(AppConfig.getFullUrl("uploads/audio/voice_album_thumb/1461047397_4877.jpeg"));

        album12.setAlbumName("【林溪·翻唱】");

        AlbumItem album13 = new AlbumItem();
        album13.setAlbumId(17785);
        album13.setAlbumCover(AppConfig.getFullUrl("uploads/audio/voice_album_thumb/1459304941_5392_17785.jpg"));

        album13.setAlbumName("对你说晚安");

        AlbumItem album14 = new AlbumItem();
        album14.setAlbumId(45006);
        album14.setAlbumCover(AppConfig.getFullUrl("uploads/audio/voice_album_thumb/1465199344_836.png"));

        album14.setAlbumName("好难人槽报");


        albums1.add(album11);
        albums1.add(album12);
        albums1.add(album13);
        albums1.add(album14);

        DissertationItem disse2 = new DissertationItem();

        List<AlbumItem> albums2 = disse2.getAlbumGroup().getAlbums();
        disse2.setDissertationId(12);
        disse2.setDissertationName("孩子们都爱听");
        AlbumItem album22 = new AlbumItem();
        album22.setAlbumId(32499);
        album22.setAlbumCover(AppConfig.getFullUrl("uploads/audio/voice_album_thumb/1460687534_812.jpg"));

        album22.setAlbumName("朵朵の电台");

        AlbumItem album21 = new AlbumItem();
        album21.setAlbumId(32501);
        album21.setAlbumCover(AppConfig.getFullUrl("uploads/audio/voice_album_thumb/1460688621_196.jpg"));

        album21.setAlbumName("主播妈妈讲故事");

        AlbumItem album23 = new AlbumItem();
        album23.setAlbumId(34062);
        album23.setAlbumCover(AppConfig.getFullUrl("uploads/audio/voice_album_thumb/1461652195_345.jpg"));
        album23.setAlbumName("晚安故事盒子");

        AlbumItem album24 = new AlbumItem();
        album24.setAlbumId(34160);
        album24.setAlbumCover(AppConfig.getFullUrl("uploads/audio/voice_album_thumb/1461895565_6586.jpeg"));
        album24.setAlbumName("童话故事");

        // The second group's albums are added in this order, not by their variable suffixes.
        albums2.add(album22);
        albums2.add(album21);
        albums2.add(album23);
        albums2.add(album24);

        dissertations.add(disse1);
        dissertations.add(disse2);

        presenter.onSuccess(dissertations);


    }


    /**
     * Types other than 0 and 1 are ignored; both accepted types save under the dissertation
     * message type with the current time.
     */
    public void saveToCache(byte[] data, int type) {
        if (type == 1 || type == 0) {

            if (cache != null)
                cache.save(-268242938, data, System.currentTimeMillis(), 0);
        }
    }
}
