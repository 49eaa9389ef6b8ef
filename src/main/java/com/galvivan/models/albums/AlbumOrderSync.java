/*
 * Keeps a local cache of the user's ordered albums in step with the server and hands the cached
 * list, updated albums first, to the caller. onAddedWith shows cached data at once, then asks for
 * changes since the timestamp stored under "albumorder". When album ids come back,
 * fetchAlbumDetails requests their details and saves them with update counts taken from
 * albumUpdates. Network failures, decoding exceptions and accepted replies each lead back to
 * loadLocalAlbums, so the callback can receive the list more than once per call. onAdded resets
 * one album's stored update voice count to zero.
 */
package com.galvivan.models.albums;

import Jjd.messagePush.vo.payservice.req.AlbumOrderIncReq;
import Jjd.messagePush.vo.payservice.req.AlbumOrderReq;
import Jjd.messagePush.vo.payservice.resp.AlbumOrderIncResp;
import Jjd.messagePush.vo.payservice.resp.AlbumOrderResp;

import android.content.Context;

import com.galvivan.entity.Album;
import com.galvivan.db.AlbumCache;
import com.galvivan.db.ConfigStore;
import com.galvivan.contract.AnswerContract;
import com.galvivan.contract.FavoriteContract;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 专辑订单列表同步加载（更新的专辑优先显示）
 */
public class AlbumOrderSync implements FavoriteContract.Callback {

    private Context context;
    private ConfigStore preferences;

    /**
     * Set from the incremental reply before fetchAlbumDetails runs, and read there to attach
     * update counts to the fetched albums.
     */
    private List<AlbumOrderIncResp.Result.ObjAlbumUpd> albumUpdates;
    /**
     * This list and staleAlbums are rebuilt on every sortAndDeliver call and only hold the two
     * groups for the reorder.
     */
    private List<Album> updatedAlbums;
    private List<Album> staleAlbums;
    private long lastReqTime=0;
    private AlbumCache albumCache;
    private AnswerContract.Callback callback;

    public AlbumOrderSync(Context context){
        this.context=context;
        albumCache=new AlbumCache(context);
        preferences = ConfigStore.getInstance(context);
    }

    @Override
    public void onAddedWith(final long userId, AnswerContract.Callback callback) {
        // Must be stored before loadLocalAlbums, because sortAndDeliver reports straight to this
        // callback.
        this.callback = callback;
        // 先显示本地数据，再请求增量更新
        loadLocalAlbums(userId);
        // Long.parseLong needs a decimal string under "albumorder". A value that cannot be parsed
        // throws here, outside the try block, before any request is sent.
        lastReqTime=Long.parseLong(preferences.getString("albumorder"));
        AlbumOrderIncReq albumOrderReq=new AlbumOrderIncReq.Builder().userId(userId).lastReqTime(lastReqTime).build();
        SocketManager.getInstance(context).sendRequest(-267128828, albumOrderReq.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo arg0) {
                if(arg0.getMsgType()== -267128828){
                    try {
                        AlbumOrderIncResp albumOrderResp=IoHandler.getInstance().wire.parseFrom(arg0.getMsg(), AlbumOrderIncResp.class);
                        if(albumOrderResp.state==200) {
                            // The new timestamp is stored before the detail request, so ids whose
                            // details fail to arrive are not listed again on the next sync.
                            preferences.putValue("albumorder",albumOrderResp.result.lastReqTime);
                            List<Long> albumIds = albumOrderResp.result.albumIdArray;
                            albumUpdates = albumOrderResp.result.objAlbumUpd;
                            if (albumIds.size() > 0)
                                fetchAlbumDetails(userId, albumIds);
                        }
                        // Runs right after the detail request is sent, so it shows the cache
                        // before those details are saved, and the detail reply triggers another
                        // reload.
                        loadLocalAlbums(userId);
                    } catch (Exception e) {
                        loadLocalAlbums(userId);
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failed(int ishave) {
                loadLocalAlbums(userId);
            }
        });
    }

    @Override
    public void onAdded(long uid,long albumId) {
        // The field names and values are parallel arrays, and this pair sets updateVoiceCount to 0
        // for one user and album.
        String[] items={"updateVoiceCount"};
        String[] datas={"0"};
        albumCache.updateFields(uid, albumId, items, datas);
    }

    private void fetchAlbumDetails(final long userId, List<Long> albumIds) {
        AlbumOrderReq albumOrderReq = new AlbumOrderReq.Builder().userId(userId).albumIdArray(albumIds).build();
        SocketManager.getInstance(context).sendRequest(-267128827, albumOrderReq.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo arg0) {
                if(arg0.getMsgType()== -267128827){
                    try {
                        AlbumOrderResp albumOrderResp=IoHandler.getInstance().wire.parseFrom(arg0.getMsg(), AlbumOrderResp.class);
                        if(albumOrderResp.state==200) {
                            List<AlbumOrderResp.Result.ObjAlbum> albums = albumOrderResp.result.objAlbum;
                            for (int j = 0; j < albums.size(); j++) {
                                Album album = new Album();
                                album.setUserId(userId);
                                album.setAlbumId(albums.get(j).albumId);
                                album.setAlbumName(albums.get(j).albumName);
                                album.setAlbumDesc(albums.get(j).albumDesc);
                                album.setVoiceCount(albums.get(j).voiceCount);
                                // The raw picture name is appended to the same fixed base address
                                // used by AlbumDetailLoader.
                                album.setAlbumPic("http://www.media.example/uploads/audio/voice_album/" + albums.get(j).albumPic);
                                album.setFinishedStatus(albums.get(j).finishedStatus);
                                album.setOff(albums.get(j).isOff);
                                album.setCreateTime(albums.get(j).createTime);
                                // Matches by album id, and the last matching entry wins. For
                                // example, album 7 with updates [{3,2},{7,5}] gets update count 5.
                                // With no match, the count stays at whatever Album starts with.
                                for (int k = 0; k < albumUpdates.size(); k++) {
                                    if (albums.get(j).albumId.longValue() == albumUpdates.get(k).albumId.longValue())
                                        album.setUpdateCount(albumUpdates.get(k).updCount);
                                }
                                // Each album is saved on its own, so albums already saved stay
                                // cached if a later entry throws.
                                albumCache.save(album);
                            }
                            loadLocalAlbums(userId);
                        }
                    } catch (Exception e) {
                        loadLocalAlbums(userId);
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failed(int ishave) {
                loadLocalAlbums(userId);
            }
        });
    }

    private void loadLocalAlbums(long userId){
        // The user id is passed as text.
        List<Album> dbAlbums = albumCache.findByUser("" + userId);
        sortAndDeliver(dbAlbums);
    }

    /**
     * Splits the list into a group with updateCount above 0 and a group without, keeping the
     * original order inside each group. For example, counts [0,3,0,1] become [3,1,0,0].
     */
    private void sortAndDeliver(List<Album> albums) {
        updatedAlbums=new ArrayList<>();
        staleAlbums=new ArrayList<>();
        for(int i=0;i<albums.size();i++) {
            // Every album handed to the callback is tagged with type 2, including albums read from
            // the cache.
            albums.get(i).setItemType(2L);
            if (albums.get(i).getUpdateCount() > 0) {
                updatedAlbums.add(albums.get(i));
            } else {
                staleAlbums.add(albums.get(i));
            }

        }
        // The list from the cache is rewritten in place. An empty list is passed on unchanged.
        if(albums.size()>0) {
            albums.clear();
            albums.addAll(updatedAlbums);
            albums.addAll(staleAlbums);
        }
        callback.showAnswers(albums);
    }
}
