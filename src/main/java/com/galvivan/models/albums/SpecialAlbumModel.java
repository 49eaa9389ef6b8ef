/*
 * Requests one page of a dissertation's albums from the socket server and converts each returned
 * entry into an Album for the AlbumListCallback presenter. loadAlbums sends the request with the
 * stored lastReqTime, and the success callback calls onEventMainThread directly. onEventMainThread
 * parses the reply, updates lastReqTime and pageCount for the next request and hands the list
 * over. Transport failures go to presenter.onError.
 */
package com.galvivan.models.albums;

import Jjd.messagePush.vo.discover.req.DissertationAlbumListReq;
import Jjd.messagePush.vo.discover.resp.DissertationAlbumListResp;

import android.content.Context;

import com.galvivan.entity.Album;
import com.galvivan.application.AppApplication;
import com.galvivan.presenters.album.AlbumListCallback;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class SpecialAlbumModel {

    private AlbumListCallback presenter;
    private Context context;

    public SpecialAlbumModel(AlbumListCallback presenter, Context context) {
        this.presenter = presenter;
        this.context = context;
    }
    /**
     * Public paging cursor, sent with each request and replaced by the server's value whenever a
     * reply contains an album list.
     */
    public long lastReqTime=0;
    /**
     * Stored from each reply that has an album list, including an empty one.
     */
    public long pageCount=0;
    /**加载专辑*/
    public void loadAlbums(int page, long dissertationId) {
        // Page size is fixed at 30; the caller chooses only the page and the dissertation.
        final DissertationAlbumListReq req = new DissertationAlbumListReq.Builder()
                .userId(AppApplication.userInfo.getUserId())
                .lastReqTime(lastReqTime)
                .page(page)
                .pageSize(30)
                .dissertationId(dissertationId)
                .build();
        SocketManager.getInstance(context).sendRequest(-268242937, req.toByteArray(), new OnMinaCallBackInterface() {
                @Override
                public void loading() {

                }

                @Override
                public void success(MsgCmdVo msgCmdVo) {
                    onEventMainThread(msgCmdVo);
                }

                @Override
                public void failed(int reCode) {
                    presenter.onError(reCode);
                }
            });
    }


    public void onEventMainThread(MsgCmdVo msgCmdVo) {
        final DissertationAlbumListResp resp;
        int msgType = msgCmdVo.getMsgType();
        try {
            // Other message types, and replies whose objAlbum is null, produce no presenter call.
            if (msgType == -268242937) {
                resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), DissertationAlbumListResp.class);
                ArrayList<Album> albums = new ArrayList<>();
                if (resp.result.objAlbum != null) {
                    List<DissertationAlbumListResp.ObjAlbum> objAlbum = resp.result.objAlbum;
                    pageCount = resp.result.pageCount;
                    lastReqTime = resp.result.lastReqTime;
                    for (DissertationAlbumListResp.ObjAlbum album1 : objAlbum) {
                        Album album = new Album();
                        album.setAlbumId(album1.albumId);
                        album.setAlbumName(album1.albumName);
                        // The dissertation name comes from the result itself and is copied onto
                        // every album.
                        album.setDissertationName(resp.result.dissertationName);
                        album.setAlbumCover(AppConfig.buildImageUrl(album1.albumCover));
                        album.setUserId(album1.userId);
                        // The voice count and the total voice count are both set from the same
                        // albumVoiceCount field.
                        album.setVoiceCount(album1.albumVoiceCount);
                        album.setTotalVoiceCount(album1.albumVoiceCount);
                        album.setAlbumDesc(album1.albumDesc);
                        album.setLevel(album1.level);
                        album.setNickname(album1.nickname);
                        album.setAvatar(AppConfig.buildImageUrl(album1.avatar));
                        albums.add(album);
                    }
                    // pageCount is narrowed to int here, and the second argument is always 0.
                    presenter.onAlbums(albums, 0, (int)pageCount);
                }
            }
        } catch (Exception e) {
            // Parse or mapping errors are only printed; the presenter is not told.
            e.printStackTrace();
        }
    }
}
