/*
 * Loads one page of the viewed user's albums for the user home screen. run asks the socket manager
 * for page albumPage.getPage() of size getPageSize, for the logged-in user. On a matching answer
 * the callback stores the page count in albumPage, copies each entry into an Album and posts the
 * list to the activity's handler. A state other than 200, a missing result, an exception while
 * parsing or copying, or a failed call posts ALBUM_FAILED instead.
 */
package com.galvivan.activities.my;

import Jjd.messagePush.vo.album.resp.AlbumListResp;

import com.galvivan.application.AppApplication;
import com.galvivan.entity.Album;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.BasicUtil;

import java.util.ArrayList;

/**
 * Requests the user's albums (one page of albumPage's size) and hands them to the handler in obj
 * (UserHomeHandler.ALBUM_LOADED or ALBUM_FAILED).
 */
class AlbumLoadThread extends Thread {
    /**
     * Message type of an album list response; answers of any other type are ignored.
     */
    private static final int ALBUME_LIST = -267849722;
    private final UserHomePageActivity activity;

    AlbumLoadThread(UserHomePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SocketManager.getInstance(activity).getUserAlbumList(AppApplication.currentUser.getUserId(), activity.user.getId(),
                0L, activity.albumPage.getPage(), activity.albumPage.getPageSize(), new OnMinaCallBackInterface() {
                    @Override
                    public void loading() {
                    }

                    @Override
                    public void success(MsgCmdVo msg) {
                        // Returns without posting anything, so the handler hears neither success
                        // nor failure for this answer.
                        if (msg.getMsgType() != ALBUME_LIST) {
                            return;
                        }
                        try {
                            AlbumListResp resp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), AlbumListResp.class);
                            if (resp.state != null && resp.state == 200L && resp.result != null) {
                                // Unboxes the Long and narrows it to int; a null pageCount throws
                                // here, is caught below and ends as ALBUM_FAILED.
                                activity.albumPage.setTotal((int) (long) resp.result.pageCount);
                                ArrayList<Album> albums = new ArrayList<Album>();
                                for (AlbumListResp.ObjAlbum item : resp.result.objAlbum) {
                                    Album album = new Album();
                                    album.setAlbumId(item.albumId);
                                    album.setAlbumName(item.albumName);
                                    album.setAlbumDesc(item.albumDesc);
                                    // Cover and avatar are stored as full picture addresses built
                                    // by BasicUtil, not as the raw values.
                                    album.setCoverUrl(BasicUtil.getPictureAddress(item.albumCover));
                                    album.setAlbumType(item.albumType);
                                    album.setAudioCount(item.albumVoiceCount);
                                    album.setUserId(item.userId);
                                    album.setNickname(item.nickname);
                                    album.setAvatar(BasicUtil.getPictureAddress(item.avatar));
                                    album.setCreateTime(item.createTime);
                                    album.setLastUpdTime(item.lastUpdTime);
                                    album.setSubscribeCount(item.subscribeCount);
                                    album.setSubscribed(item.subscribeState);
                                    album.setOrdered(item.isOrder);
                                    albums.add(album);
                                }
                                // Returning here means the failure message after the try is sent
                                // only when this line is not reached.
                                activity.handler.obtainMessage(UserHomeHandler.ALBUM_LOADED, albums).sendToTarget();
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reached on a null or non-200 state, a null result, or a caught
                        // exception.
                        activity.handler.sendEmptyMessage(UserHomeHandler.ALBUM_FAILED);
                    }

                    @Override
                    public void failed(int code) {
                        activity.handler.sendEmptyMessage(UserHomeHandler.ALBUM_FAILED);
                    }
                });
    }
}
