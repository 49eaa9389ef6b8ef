/*
 * Fetches one album's details for the current user and maps them, with the subscriber list, into
 * an Album. It then brings the local AlbumDao subscription cache in line with the server's
 * subscribe state and hands the album to the AlbumItemView. loadAlbumInfo sends the request and
 * routes a matching response to handleAlbumInfo, which is public and can also be given raw
 * response bytes directly.
 */
package com.galvivan.models.albums;

import Jjd.messagePush.vo.album.req.AlbumInfoReq;
import Jjd.messagePush.vo.album.resp.AlbumInfoResp;

import android.content.Context;

import com.galvivan.entity.Album;
import com.galvivan.entity.UserInfo;
import com.galvivan.application.AppApplication;
import com.galvivan.db.AlbumDao;
import com.galvivan.presenters.album.AlbumItemView;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class AlbumInfoModel {
    private AlbumItemView presenter;
    private Context context;
    /**
     * Local record of the current user's subscribed albums, looked up by album id and user id as
     * decimal strings.
     */
    private AlbumDao cache;

    public AlbumInfoModel(AlbumItemView presenter, Context context) {
        this.presenter = presenter;
        this.context = context;
        cache = new AlbumDao(context);
    }

    public void loadAlbumInfo(long albumId) {
        // The request always uses the logged-in user's id from AppApplication, not a
        // caller-supplied id.
        AlbumInfoReq reqBuilder = new AlbumInfoReq.Builder().userId(AppApplication.currentUser.getUserId())
                .albumId(albumId).build();
        SocketManager.getInstance(context).sendRequest(-267849709,
                reqBuilder.toByteArray(), new OnMinaCallBackInterface() {
                    @Override
                    public void loading() {

                    }

                    @Override
                    public void success(MsgCmdVo cmd) {
                        // A response with another message type is ignored, and nothing reaches the
                        // presenter.
                        if (cmd.getMsgType() == -267849709) {
                            handleAlbumInfo(cmd.getMsg());
                        }
                    }

                    @Override
                    public void failed(int resultCode) {
                        // Transport failures pass the raw result code to the presenter.
                        presenter.onError(resultCode);
                    }
                });
    }

    public void handleAlbumInfo(byte[] data) {
        // A null payload returns silently without notifying the presenter.
        if (data == null)
            return;
        try {
            AlbumInfoResp resp = IoHandler.getInstance().wire.parseFrom(data, AlbumInfoResp.class);
            // Non-200 states also return without calling the presenter.
            if (resp.state == 200) {
                Album album = new Album();
                album.setAlbumId(resp.result.albumId);
                album.setAlbumName(resp.result.albumName);
                album.setDescription(resp.result.albumDesc);
                album.setVoiceCount(resp.result.albumVoiceCount);
                album.setCreateTime(resp.result.createTime);
                album.setCoverUrl(AppConfig.getImageUrl(resp.result.albumCover));
                // Author level and level are both filled from the same response field.
                album.setAuthorLevel(resp.result.level);
                album.setSubscribeCount(resp.result.subscribeCount);//订阅人数
                album.setSubscribed(resp.result.subscribeState);
                album.setNickname(resp.result.nickname);
                album.setAvatarUrl(AppConfig.getImageUrl(resp.result.avatar));
                album.setUserId(resp.result.userId);
                album.setLevel(resp.result.level);

                List<AlbumInfoResp.SubscribeUser> subscribeList = resp.result.subscribeUser;
                ArrayList<UserInfo> userInfos = new ArrayList<>();
                UserInfo userInfo;
                // Each subscriber becomes a UserInfo. The optional profile, follow and friend
                // fields are copied only when present, so otherwise the entity's defaults stay.
                for (AlbumInfoResp.SubscribeUser item : subscribeList) {
                    userInfo = new UserInfo();
                    userInfo.setUserId(item.userId);
                    userInfo.setAvatarUrl(AppConfig.getImageUrl(item.avatar));
                    userInfo.setNickname(item.nickname);
                    userInfo.setLevel(item.level);
                    userInfo.setSignature(item.signature);
                    if (item.profile != null)
                        userInfo.setProfile(item.profile);
                    if (item.followState != null)
                        userInfo.setFollowed(item.followState);
                    if (item.friendState != null)
                        userInfo.setFriendState(item.friendState);
                    userInfos.add(userInfo);
                }
                album.setSubscribeUsers(userInfos);
                // Syncs the cache with the server. A subscribed album missing from the cache is
                // added, and an unsubscribed one still in it is removed. For example, album 42 and
                // user 7 are looked up as "42" and "7".
                if (resp.result.subscribeState) {
                    if (!cache.isSubscribed(resp.result.albumId + "", AppApplication.currentUser.getUserId() + "")) {//如果缓存没有
                        cache.addAlbum(album);//添加到缓存
                    }
                } else {
                    if (cache.isSubscribed(resp.result.albumId + "", AppApplication.currentUser.getUserId() + "")) {//如果缓存有
                        cache.removeAlbum(album.getAlbumId() + "", AppApplication.currentUser.getUserId() + "");//移除订阅
                    }
                }
                // Reached only after the cache sync. A cache exception falls into the same catch,
                // so the presenter is then not called.
                presenter.showAlbum(album);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
