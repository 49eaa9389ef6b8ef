/*
 * Fetches one album's details over the socket connection for the current consumer and turns the
 * decoded reply into an Album bean with its list of subscriber Users. It copies the reply's
 * subscribe state into the local AlbumSubscribeDao table, then hands the Album to the
 * AlbumDetailInterface. loadServer starts the request, and its success path feeds the raw bytes to
 * getAlbumInfoData, which can also be called directly. Socket failures reach requestFail with the
 * response code. A reply of another type, one that fails to parse, or one with a state other than
 * 200 produces no callback.
 */
package com.galvivan.models.albums;

import Jjd.messagePush.vo.album.resp.AlbumInfoResp;

import android.content.Context;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.Album;
import com.galvivan.bean.Users;
import com.galvivan.db.AlbumSubscribeDao;
import com.galvivan.presenters.album.AlbumDetailInterface;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.BasicUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AlbumDetailCacheModel {

    private Context context;

    private AlbumDetailInterface albumDetailInterface;

    public String order;

    public int last_request_time;

    public int page_count;

    private AlbumSubscribeDao albumSubscribeDao;

    /**
     * The subscription DAO is created once per model from the given context and reused for every
     * reply this instance handles.
     */
    public AlbumDetailCacheModel(AlbumDetailInterface albumDetailInterface, Context context) {
        this.albumDetailInterface = albumDetailInterface;
        this.context = context;
        albumSubscribeDao = new AlbumSubscribeDao(context);
    }

    /**
     * The user id is read from AppApplication.consumer when the request is made, so the consumer
     * must already be set.
     */
    public void  loadServer(long albumId){
        SocketManager.getInstance(context).getAlbume_Info(AppApplication.consumer.getUserId(), albumId, new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msg) {
                // Only replies of this message type are decoded; any other type is dropped without
                // a success or failure callback.
                if (msg.getMsgType() == -267849709){
                    getAlbumInfoData(msg.getMsg());
                }

            }

            @Override
            public void failed(int respCode) {
                // Transport failures are passed on with the response code unchanged.
                albumDetailInterface.requestFail(respCode);
            }
        });
    }

    /**
     * Null bytes are ignored. Otherwise the reply is decoded, and only when state is 200 is the
     * Album built, the local subscription row synced and the interface notified. An IOException is
     * printed and swallowed.
     */
    public void getAlbumInfoData(byte[] msg) {
        if (msg != null){
            try {
                AlbumInfoResp parseFrom = IoHandler.getInstance().wire.parseFrom(msg, AlbumInfoResp.class);
                if (parseFrom.state==200){

                    Album album = new Album();
                    album.setAlbumId(parseFrom.result.albumId);
                    album.setAlbum_name(parseFrom.result.albumName);
                    album.setAlbum_desc(parseFrom.result.albumDesc);
                    album.setAlbum_voice_count(parseFrom.result.albumVoiceCount);
                    album.setCreate_time(parseFrom.result.createTime);
                    // Cover and avatar values go through BasicUtil.getPictureAddress before being
                    // stored, instead of being kept as sent.
                    album.setAlbum_cover(BasicUtil.getPictureAddress(parseFrom.result.albumCover));
                    album.setLevel(parseFrom.result.level);
                    album.setSubscribe_count(parseFrom.result.subscribeCount);
                    album.setSubscribe_state(parseFrom.result.subscribeState);
                    album.setUser_name(parseFrom.result.nickname);
                    album.setUser_avatar(BasicUtil.getPictureAddress(parseFrom.result.avatar));
                    album.setUserId(parseFrom.result.userId);
                    album.setUser_level(parseFrom.result.level);
                    List<AlbumInfoResp.SubscribeUser> subscribeUser = parseFrom.result.subscribeUser;
                    ArrayList<Users> userList = new ArrayList<>();
                    // Each subscriber becomes one Users entry in reply order; an empty subscriber
                    // list gives the album an empty user list.
                    for (AlbumInfoResp.SubscribeUser user : subscribeUser) {
                        Users users = new Users();
                        users.setUserId(user.userId);
                        users.setAvatar(BasicUtil.getPictureAddress(user.avatar));
                        users.setNickname(user.nickname);
                        users.setLevel(user.level);
                        users.setSignature(user.signature);
                        // profile, followState and friendState are boxed fields that may be
                        // absent, so they are copied only when present and the Users defaults are
                        // kept otherwise.
                        if (user.profile != null)
                            users.setProfile(user.profile);
                        if (user.followState != null)
                            users.setFollow_state(user.followState);
                        if (user.friendState != null)
                            users.setFriendState(user.friendState);
                        userList.add(users);
                    }
                    album.setUsers(userList);

                    //本地缓存，方便查看：更新专辑收藏
                    if (parseFrom.result.subscribeState){
                        // Rows are keyed by album id and consumer id as strings, and checking
                        // first keeps duplicates out. Example: subscribeState true with no row for
                        // album 42 inserts it, and a second reply for 42 finds the row and inserts
                        // nothing.
                        if (!albumSubscribeDao.isHasAlbum(parseFrom.result.albumId+"", AppApplication.consumer.getUserId()+"")){
                            albumSubscribeDao.insertAlbum(album);
                        }
                    }else {
                        // An unsubscribed album is removed only if a row for it exists, so a
                        // repeated unsubscribed reply is a no-op.
                        if (albumSubscribeDao.isHasAlbum(parseFrom.result.albumId+"", AppApplication.consumer.getUserId()+"")){
                            albumSubscribeDao.deleteAlbum(album.getAlbumId()+"", AppApplication.consumer.getUserId()+"");
                        }
                    }

                    // The interface is notified only after the local table has been brought in
                    // line with the server.
                    albumDetailInterface.getAlbum_InfoData(album);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
}
