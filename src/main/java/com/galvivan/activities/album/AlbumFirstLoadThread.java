/*
 * Runs one socket request off the main thread and parses the reply inside the callback. Parsing
 * writes albums into the activity's pendingAlbums under a lock and sets totalCount. It then posts
 * LOADED or FAILED to the activity's handler, which merges the list and updates the views. The
 * callback touches no views itself. It shares pendingAlbums, totalCount and loadedCount with
 * AlbumMessageHandler and the list screen.
 */
package com.galvivan.activities.album;

import Jjd.messagePush.vo.common.req.RecommendAlbumReq;
import Jjd.messagePush.vo.common.resp.RecommendAlbumResp;
import Jjd.messagePush.vo.discover.resp.SectionRelListResp;

import com.galvivan.application.AppApplication;
import com.galvivan.entity.Album;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.BasicUtil;

/**
 * Requests page loadedCount of the section's albums (or the recommended albums, one page, when no
 * section was given) into pendingAlbums, sets totalCount to the page count and tells the handler.
 */
class AlbumFirstLoadThread extends Thread {
    /**
     * Compared with the reply's message type to choose the parser for the section listing.
     */
    private static final int SECTION_REL_LIST = -268242928;
    /**
     * Used both as the command sent for recommended albums and as the reply type that parse
     * matches.
     */
    private static final int COMMON_RECOMMEND_ALBUM = -267784159;
    private final AlbumListActivity activity;

    AlbumFirstLoadThread(AlbumListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Read once per run; both request branches send this same user id.
        long userId = AppApplication.currentUser.getUserId();
        OnMinaCallBackInterface callback = new OnMinaCallBackInterface() {
            @Override
            public void loading() {
            }

            @Override
            public void success(MsgCmdVo msg) {
                // parse returns false for a null result, a state other than 200, an unknown
                // message type or any exception, and each of these posts FAILED.
                if (parse(msg)) {
                    activity.handler.sendEmptyMessage(AlbumMessageHandler.LOADED);
                } else {
                    activity.handler.sendEmptyMessage(AlbumMessageHandler.FAILED);
                }
            }

            @Override
            public void failed(int code) {
                activity.handler.sendEmptyMessage(AlbumMessageHandler.FAILED);
            }
        };
        // A non-negative sectionType selects the section listing; any negative value, e.g. -1,
        // selects the recommended albums.
        if (activity.sectionType >= 0) {
            // The page argument is the current loadedCount, and 40 is the same count the other
            // branch sends as reqNum.
            SocketManager.getInstance(activity).getSection_Rel_List(userId, activity.sectionParentType,
                    activity.sectionType, 0L, activity.loadedCount, 40, callback);
        } else {
            // No page number is sent, so this branch always reports a single page.
            RecommendAlbumReq req = new RecommendAlbumReq.Builder().userId(userId).reqNum(40).build();
            SocketManager.getInstance(activity).sendRequest(COMMON_RECOMMEND_ALBUM, req.toByteArray(), callback);
        }
    }

    private boolean parse(MsgCmdVo msg) {
        try {
            if (msg.getMsgType() == SECTION_REL_LIST) {
                SectionRelListResp resp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), SectionRelListResp.class);
                // A null result fails the load and leaves totalCount unchanged.
                if (resp.result == null) {
                    return false;
                }
                // The boxed pageCount is unboxed and then narrowed to int.
                activity.totalCount = (int) (long) resp.result.pageCount;
                // Same lock the handler takes while it drains pendingAlbums into the visible list.
                synchronized (activity.pendingAlbums) {
                    for (SectionRelListResp.ObjSectionRel rel : resp.result.objSectionRel) {
                        Album album = new Album();
                        album.setAlbumId(rel.albumId);
                        album.setAlbumName(rel.albumName);
                        album.setAlbumDesc(rel.albumDesc);
                        // Cover and avatar values are converted through getPictureAddress before
                        // they are stored.
                        album.setCoverUrl(BasicUtil.getPictureAddress(rel.albumCover));
                        album.setAudioCount(rel.albumVoiceCount);
                        album.setSubscribeCount(rel.subscribeCount);
                        album.setUserId(rel.userId);
                        album.setNickname(rel.nickname);
                        album.setAvatar(BasicUtil.getPictureAddress(rel.avatar));
                        album.setLevel(rel.level);
                        activity.pendingAlbums.add(album);
                    }
                }
                return true;
            }
            if (msg.getMsgType() == COMMON_RECOMMEND_ALBUM) {
                RecommendAlbumResp resp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), RecommendAlbumResp.class);
                // The reply must carry state 200 and a result; a reply with state 500 returns
                // false and posts FAILED.
                if (resp.state == null || resp.state != 200L || resp.result == null) {
                    return false;
                }
                activity.totalCount = 1;
                synchronized (activity.pendingAlbums) {
                    for (RecommendAlbumResp.ObjAlbum item : resp.result.objAlbum) {
                        Album album = new Album();
                        album.setAlbumId(item.albumId);
                        album.setAlbumName(item.albumName);
                        album.setAlbumDesc(item.albumDesc);
                        album.setCoverUrl(BasicUtil.getPictureAddress(item.albumCover));
                        album.setAudioCount(item.albumVoiceCount);
                        album.setSubscribeCount(item.subscribeCount);
                        // Only recommended albums get a subscribe state. Section albums get owner
                        // fields (user id, nickname, avatar, level) instead.
                        album.setSubscribed(item.subscribeState);
                        activity.pendingAlbums.add(album);
                    }
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
