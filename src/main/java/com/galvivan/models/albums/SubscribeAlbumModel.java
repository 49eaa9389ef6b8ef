/*
 * Subscribes to and unsubscribes from albums over the socket connection, reports the outcome to a
 * SubscribeAlbumInterface and mirrors it in the local AlbumSubscribeDao. loadSubscribeAlbum and
 * loadCancelSubscribeAlbum send the requests and keep the album or its id in fields. Both success
 * paths go to getSubscribeAlbumData, which tells the two replies apart by message type. The first
 * argument to getSubscribeData is 0 for a subscribe outcome and 1 for a cancel outcome. Each
 * successful reply also sets MainPage_TrendsFragment.GLOBE_REFRESH_SUBSCRIBE.
 */
package com.galvivan.models.albums;

import Jjd.messagePush.vo.album.resp.CancelSubscriptionResp;
import Jjd.messagePush.vo.album.resp.SubscribeAlbumResp;

import android.content.Context;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.Album;
import com.galvivan.db.AlbumSubscribeDao;
import com.galvivan.fragment.MainPage_TrendsFragment;
import com.galvivan.presenters.interfaces.SubscribeAlbumInterface;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;

public class SubscribeAlbumModel {
    private SubscribeAlbumInterface subscribeAlbumInterface;
    /**
     * Read by the subscribe reply branch to insert the local row; set by loadSubscribeAlbum.
     */
    private Album album;
    /**
     * Read by the cancel reply branch to delete the local row; set by loadCancelSubscribeAlbum.
     */
    private long albumid;
    private AlbumSubscribeDao albumSubscribeDao;

    public SubscribeAlbumModel(SubscribeAlbumInterface subscribeAlbumInterface, Context context) {
        this.subscribeAlbumInterface = subscribeAlbumInterface;
        this.albumSubscribeDao = new AlbumSubscribeDao(context);
    }

    /**
     * 订阅专辑接口
     *
     * @param vo MsgCmdVo
     */
    public void getSubscribeAlbumData(MsgCmdVo vo) {
        // Only the two reply types below are handled and any other type is ignored; an IOException
        // while parsing is only printed.
        try {
            if (vo.getMsgType() == -267849719) {
                SubscribeAlbumResp subscribeResp = IoHandler.getInstance().wire.
                        parseFrom(vo.getMsg(), SubscribeAlbumResp.class);
                if (subscribeResp.state == 200) {
                    // The global refresh flag is raised before the interface is told of success.
                    MainPage_TrendsFragment.GLOBE_REFRESH_SUBSCRIBE = true;
                    subscribeAlbumInterface.getSubscribeData(0, "成功");
                    // album is the one whose request this reply answers. The row is tagged with
                    // the current consumer as owner.
                    album.setOwnerId(AppApplication.consumer.getUserId());
                    // The local row is inserted only after the server reports state 200, so a
                    // rejected subscribe leaves the table unchanged.
                    albumSubscribeDao.insertAlbum(album);
                } else {
                    subscribeAlbumInterface.getSubscribeData(0, subscribeResp.msg);
                }
            } else if (vo.getMsgType() == -267849712) {//取消订阅专辑接口
                CancelSubscriptionResp cancelResp = IoHandler.getInstance().wire.
                        parseFrom(vo.getMsg(), CancelSubscriptionResp.class);
                if (cancelResp.state == 200) {
                    MainPage_TrendsFragment.GLOBE_REFRESH_SUBSCRIBE = true;
                    subscribeAlbumInterface.getSubscribeData(1, "成功");
                    // Both ids are turned into strings by concatenation, for example album 42
                    // becomes "42", and matched against the stored row.
                    albumSubscribeDao.deleteAlbum("" + albumid, "" + AppApplication.consumer.getUserId());
                } else {
                    subscribeAlbumInterface.getSubscribeData(1, cancelResp.msg);
                }

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 订阅专辑
     *
     * @param album Album
     */
    public void loadSubscribeAlbum(final Album album) {
        // Kept for the reply handler, and set again from this call's album when its reply arrives.
        this.album = album;
        // Uses AppApplication.context rather than the context given to the constructor.
        SocketManager.getInstance(AppApplication.context).getAlbume_Subscribe(AppApplication.consumer.getUserId(),
                album.getAlbumId(), new OnMinaCallBackInterface() {
                    @Override
                    public void loading() {
                    }

                    @Override
                    public void success(MsgCmdVo msg) {
                        SubscribeAlbumModel.this.album = album;
                        getSubscribeAlbumData(msg);
                    }

                    @Override
                    public void failed(int respCode) {
                        // A socket failure reports kind 0 with an empty message, and the response
                        // code is discarded.
                        subscribeAlbumInterface.getSubscribeData(0, "");
                    }
                });
    }

    /**
     * 取消订阅专辑
     *
     * @param albumId long
     */
    public void loadCancelSubscribeAlbum(long albumId) {
        // Kept so the cancel reply branch knows which local row to delete.
        albumid = albumId;
        SocketManager.getInstance(AppApplication.context).getAlbume_Cancel_Subscription(AppApplication.
                consumer.getUserId(), albumId, new OnMinaCallBackInterface() {
            @Override
            public void loading() {
            }

            @Override
            public void success(MsgCmdVo msg) {
                getSubscribeAlbumData(msg);
            }

            @Override
            public void failed(int respCode) {
                // The failure path for cancelling reports kind 1 with an empty message.
                subscribeAlbumInterface.getSubscribeData(1, "");
            }
        });
    }
}
