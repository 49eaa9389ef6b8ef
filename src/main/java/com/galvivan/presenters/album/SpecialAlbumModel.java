/*
 * Turns pushed protocol messages into Album lists. onEventMainThread parses one message type into
 * DissertationAlbumListResp and maps each album record. It stores the page count and last request
 * time in public fields that callers can read or set, then sends the list to the
 * AlbumListCallback.
 */
package com.galvivan.presenters.album;

import Jjd.messagePush.vo.discover.resp.DissertationAlbumListResp;

import com.galvivan.entity.Album;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class SpecialAlbumModel{
    private AlbumListCallback listener;
    public long pageCount;
    public long lastReqTime;

    public SpecialAlbumModel(AlbumListCallback listener) {
        this.listener = listener;
    }

    public void onEventMainThread(MsgCmdVo event){
        int Msgtype = event.getMsgType();
        try {
            // Other message types are ignored. If the result has no album list, nothing is sent
            // and the paging fields keep their old values.
            if(Msgtype==-268242937){
                DissertationAlbumListResp dissertationResp = IoHandler.getInstance().wire
                        .parseFrom(event.getMsg(), DissertationAlbumListResp.class);
                ArrayList<Album> albums = new ArrayList<>();
                if(dissertationResp.result.objAlbum!=null) {
                    List<DissertationAlbumListResp.ObjAlbum> obj = dissertationResp.result.objAlbum;
                    this.pageCount = dissertationResp.result.pageCount;
                    this.lastReqTime = dissertationResp.result.lastReqTime;
                    for (DissertationAlbumListResp.ObjAlbum item : obj) {
                        Album album = new Album();
                        album.setId(item.albumId);
                        album.setName(item.albumName);
                        // Every album gets the result's shared dissertation name.
                        album.setDissertationName(dissertationResp.result.dissertationName);
                        // Cover and avatar paths are turned into URLs with AppConfig.buildUrl.
                        album.setCover(AppConfig.buildUrl(item.albumCover));
                        album.setUserId(item.userId);
                        album.setVoiceCount(item.albumVoiceCount);
                        // The same count fills both voice count fields.
                        album.setTotalVoiceCount(item.albumVoiceCount);
                        album.setDesc(item.albumDesc);
                        album.setLevel(item.level);
                        album.setNickname(item.nickname);
                        album.setAvatar(AppConfig.buildUrl(item.avatar));
                        albums.add(album);
                    }
                    // The page number is always 0 here, and pageCount is cast to int for the count
                    // argument.
                    this.listener.onAlbums(albums, 0, (int) pageCount);
                }
            }
        } catch (Exception e){
            // Parse and mapping errors are printed and dropped, so the listener gets no error
            // call.
            e.printStackTrace();
        }
    }
}
